/*
 * Decodes a request body into a map, but only for content types starting with application/json,
 * compared in lowercase. Any other type is rejected with IllegalArgumentException carrying the
 * lowercased type.
 */
package net.sf.lanrania.http.impl;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.lanrania.http.HttpBodyParser;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpBodyParserImpl implements HttpBodyParser {

	private static final Logger LOGGER = LogManager.getLogger(HttpBodyParserImpl.class);

	private static final String MIME_TYPE = "application/json";
	
	@Override
	public Map<String, Object> parse(HttpServletRequest request) throws IOException {
		// A request without a content type fails here on toLowerCase. Prefix matching lets
		// parameters such as a charset follow the type.
		String contentType = request.getContentType().toLowerCase();
		if (contentType.startsWith(MIME_TYPE)) {
			Reader reader = request.getReader();
			try {
				return CodecCoupling.jsonCodecBridge().decodeMap(reader);
			}
			finally {
				try {
					// A failure to close the reader is only logged, so it never replaces the
					// decoded map or an exception thrown by decoding.
					reader.close();
				}
				catch(IOException e) {
					LOGGER.error("On closing reader", e);
				}
			}
		}
		else{
			throw new IllegalArgumentException(contentType);
		}
	}

}
