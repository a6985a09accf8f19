package net.sf.lanrania.util.codec.bridge;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

/**
 * Encodes data to, and decodes a map from, one text format.
 */
public interface CodecBridge {

	String mimetype();

	String encode(Object data);

	void encode(Writer writer, Object data) throws IOException;

	Map<String, Object> decodeMap(Reader reader);

}
