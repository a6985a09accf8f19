/*
 * Contract for reading a character stream into a string-keyed map, while listing each MIME type it
 * accepts.
 */
package net.sf.lanrania.document;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

public interface DocumentParser {

    public Map<String, Object> parse(Reader input) throws IOException;

    public String[] getMimeTypes();

}
