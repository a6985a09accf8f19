/*
 * JSON builder that hands the writer and data to the JSON codec bridge and reports
 * application/json as its MIME type.
 */
package net.sf.lanrania.document.json;

import java.io.IOException;
import java.io.Writer;

import net.sf.lanrania.document.DocumentBuilder;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;

public class JsonDocumentBuilder implements DocumentBuilder {

    @Override
    public void build(Writer output, Object data) throws IOException {
        CodecCoupling.jsonCodecBridge().encode(output, data);
    }

    @Override
    public String getMimeType() {
        return "application/json";
    }

}
