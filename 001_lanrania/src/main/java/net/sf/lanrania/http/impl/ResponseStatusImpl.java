/*
 * Maps a method and outcome to an HTTP status. On success, PUT gives 201, GET gives 200 with a
 * body or 404 without one, and DELETE, GET0, PATCH and POST give 200 whatever hasBody is. A failed
 * operation or an unlisted method gives 500.
 */
package net.sf.lanrania.http.impl;

import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.http.HttpMethods;
import net.sf.lanrania.http.ResponseStatus;

public class ResponseStatusImpl implements ResponseStatus {

	@Override
	public int status(String method, boolean success, boolean hasBody) {
		switch (method) {
		case HttpMethods.M_DELETE:
			if (success) {
				return HttpServletResponse.SC_OK;
			}
			break;
		case HttpMethods.M_GET0:
			if (success) {
				return HttpServletResponse.SC_OK;
			}
			break;
		case HttpMethods.M_GET:
			if (success) {
				if (hasBody) {
					return HttpServletResponse.SC_OK;
				}
				else {
					return HttpServletResponse.SC_NOT_FOUND;
				}
			}
			break;
		case HttpMethods.M_PATCH:
			if (success) {
				return HttpServletResponse.SC_OK;
			}
			break;
		case HttpMethods.M_POST:
			if (success) {
				return HttpServletResponse.SC_OK;
			}
			break;
		case HttpMethods.M_PUT:
			if (success) {
				return HttpServletResponse.SC_CREATED;
			}
			break;
		default:
			break;
		}
		// Reached by every unsuccessful case through break and by unknown methods through default.
		return HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
	}

}
