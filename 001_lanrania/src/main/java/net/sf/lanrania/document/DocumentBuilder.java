/*
 * Contract for writing a data object to a character stream in one MIME type.
 */
package net.sf.lanrania.document;

import java.io.IOException;
import java.io.Writer;

public interface DocumentBuilder {

    public void build(Writer output, Object data) throws IOException;

    public String getMimeType();

}
