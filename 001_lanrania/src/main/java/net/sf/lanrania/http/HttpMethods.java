/*
 * Holds string constants for the HTTP methods, including the extra GET0 name, and switch-based
 * rules for whether a method takes a request body, sends a response body, or takes path
 * parameters. Each rule throws IllegalArgumentException for a method it does not list, and a null
 * method fails in the switch. The lists differ, so check each one when adding a method.
 */
package net.sf.lanrania.http;

public final class HttpMethods {
	
	public static final String M_DELETE = "DELETE";

	public static final String M_PUT = "PUT";

	public static final String M_POST = "POST";

	public static final String M_GET = "GET";
	
	public static final String M_GET0 = "GET0";
	
	public static final String M_PATCH = "PATCH";
	
	private HttpMethods() {
		super();
	}
	
	public static boolean acceptsBodyRequest(String method) {
		switch (method) {
		case M_GET:
		case M_DELETE:
		case M_GET0:
			return false;
		case M_POST:
		case M_PUT:
		case M_PATCH:
			return true;
		default:
			throw new IllegalArgumentException(method);
		}
	}
	
	public static boolean acceptsBodyResponse(String method) {
		switch (method) {
		case M_GET0:
		case M_GET:
		case M_POST:
		case M_PATCH:
			return true;
		case M_DELETE:
		case M_PUT:
			return false;
		default:
			throw new IllegalArgumentException(method);
		}
	}
	
	/**
	 * OPTIONS is matched as a literal because it has no constant; GET0 is not listed and throws.
	 */
	public static boolean acceptsPathParameters(String method) {
		switch (method) {
		case M_DELETE:
		case M_GET:
		case M_POST:
		case M_PATCH:
			return true;
		case M_PUT:
		case "OPTIONS":
			return false;
		default:
			throw new IllegalArgumentException(method);
		}
	}

	/**
	 * Only GET has optional path parameters; PUT, GET0 and OPTIONS are not listed and throw.
	 */
	public static boolean optionalPathParameters(String method) {
		switch (method) {
		case M_DELETE:
		case M_POST:
		case M_PATCH:
			return false;
		case M_GET:
			return true;
		default:
			throw new IllegalArgumentException(method);
		}
	}

}
