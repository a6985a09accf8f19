package net.sf.lanrania.http;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.field.format.FieldFormat;

/**
 * Writes a response body from in-memory data.
 */
public interface HttpBodyBuiler {
	
	/**
	 * Fill {@link HttpServletResponse} with body.
	 * @param response - {@link HttpServletResponse} to fill
	 * @param bodyData - Do not accepts data null
	 * @throws IOException On write to {@link HttpServletResponse} output stream
	 */
	
	void build(HttpServletResponse response, Object bodyData) throws IOException;
	
	/**
	 * Like build above, but only the keys listed in outputFields are written, each formatted by
	 * its FieldFormat.
	 */
	void build(HttpServletResponse response, Object bodyData, Map<String, FieldFormat> outputFields) throws IOException;

}
