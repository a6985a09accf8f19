/*
 * Implements JSON encoding and decoding with one Jackson ObjectMapper, and also serves the
 * CodecBridge interface through mimetype and decodeMap. The String encode methods and both decode
 * methods rethrow Jackson's checked errors as IllegalArgumentException, while encode to a Writer
 * passes IOException through to the caller.
 */
package net.sf.lanrania.util.json.impl;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Map;

import net.sf.lanrania.util.codec.bridge.CodecBridge;
import net.sf.lanrania.util.json.JsonCodec;

public class JsonCodecImpl implements JsonCodec, CodecBridge {

    /**
     * ObjectMapper can be shared across threads once configured, so one static instance serves all
     * callers. It leaves the writer open, so callers can write more than one value to it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false);

    @Override
    public String encode(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String encode(Map<String,Object> object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (JsonProcessingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public void encode(Writer writer, Object object) throws IOException {
        MAPPER.writeValue(writer, object);
    }

    @Override
    public Map<String, Object> decode(String json) {
        try {
            // Reading into the raw Map type means JSON whose top level is not an object, such as
            // [1,2], fails and becomes IllegalArgumentException; nested values come back as
            // Jackson's default maps, lists, strings, numbers and booleans.
            return MAPPER.readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public Map<String, Object> decode(Reader json) {
        try {
            return MAPPER.readValue(json, Map.class);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    public String mimetype() {
        return "application/json";
    }

    /**
     * Delegates to decode, so it has the same error handling.
     */
    @Override
    public Map<String, Object> decodeMap(Reader json) {
        return decode(json);
    }

}
