/*
 * Decodes JSON from a reader into a map through the codec bridge; application/json is its single
 * MIME type.
 */
package net.sf.lanrania.document.json;

import java.io.IOException;
import java.io.Reader;
import java.util.Map;

import net.sf.lanrania.document.DocumentParser;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;

public class JsonDocumentParser implements DocumentParser {

    /**
     * Returned as is by getMimeTypes, so writes into it reach every instance.
     */
    private static final String[] MIME_TYPES = new String[]{"application/json",};

    @Override
    public Map<String, Object> parse(final Reader reader) throws IOException {
        return CodecCoupling.jsonCodecBridge().decodeMap(reader);
    }

    @Override
    public String[] getMimeTypes() {
        return MIME_TYPES;
    }

}
