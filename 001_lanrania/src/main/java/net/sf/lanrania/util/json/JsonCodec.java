/*
 * Converts between Java values and JSON text, encoding any object and decoding JSON objects into
 * string-keyed maps.
 */
package net.sf.lanrania.util.json;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

public interface JsonCodec {

    String encode(Object data);

    String encode(Map<String, Object> data);

    void encode(Writer writer, Object data) throws IOException;

    Map<String, Object> decode(String data);

    Map<String, Object> decode(Reader data);

}
