package net.sf.lanrania.http;

import java.io.IOException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Turns a request body into a map of field names to values.
 */
public interface HttpBodyParser {
	
	/**
	 * Request parser
	 * 
	 * @param request - {@link HttpServletRequest} to parse, must not be null
	 * @return Parseado en {@link Map}
	 * @throws IOException Asociado al lector de entrada
	 */
	
	Map<String, Object> parse(HttpServletRequest request) throws IOException;

}
