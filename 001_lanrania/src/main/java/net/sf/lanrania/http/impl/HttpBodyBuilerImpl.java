/*
 * Writes a response body through the codec bridge. It sets the codec's MIME type and UTF-8
 * encoding, encodes the data, and closes the writer even when encoding fails. The filtering
 * variant cuts each map down to the configured output fields and formats each kept value. A list
 * is written as a bracketed, comma-separated sequence of maps, each encoded on its own.
 */
package net.sf.lanrania.http.impl;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.http.HttpBodyBuiler;
import net.sf.lanrania.util.codec.bridge.CodecBridge;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;

public class HttpBodyBuilerImpl implements HttpBodyBuiler {

	@Override
	public void build(HttpServletResponse response, Object bodyData) throws IOException {
		CodecBridge codec = CodecCoupling.jsonCodecBridge();
		response.setContentType(codec.mimetype());
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		PrintWriter writer = response.getWriter();
		try {
			codec.encode(writer, bodyData);
		}
		finally {
			writer.close();
		}
	}

	@Override
	public void build(HttpServletResponse response, Object bodyData, Map<String, FieldFormat> outputFields) throws IOException {
		CodecBridge codec = CodecCoupling.jsonCodecBridge();
		response.setContentType(codec.mimetype());
		response.setCharacterEncoding(StandardCharsets.UTF_8.name());
		PrintWriter writer = response.getWriter();
		try {
			// bodyData must not be null, since getClass would throw. Only Map and List bodies are
			// handled; anything else throws IllegalStateException naming the class, after the
			// content type has been set.
			Class<?> klass = bodyData.getClass();
			if (Map.class.isAssignableFrom(klass)) {
				Map<String, Object> map = (Map<String, Object>) bodyData;
				Map<String, Object> temp = new HashMap<>();
				process(outputFields, map, temp);
				codec.encode(writer, temp);
			}
			else if (List.class.isAssignableFrom(klass)) {
				// Each list element is assumed to be a map from field name to value.
				List<Map<String, Object>> list = (List<Map<String, Object>>) bodyData;
				int size = list.size();
				writer.write('[');
				if (size > 0) {
					Map<String, Object> temp = new HashMap<>();
					process(outputFields, list.get(0), temp);
					codec.encode(writer, temp);
					for (int i = 1; i < size; i++) {
						// One scratch map is reused, and it must be cleared for each row. process
						// only adds non-null values, so a key from the previous row would
						// otherwise stay in a row that lacks it.
						temp.clear();
						writer.write(',');
						process(outputFields, list.get(i), temp);
						codec.encode(writer, temp);
					}
				}
				writer.write(']');
			}
			else {
				throw new IllegalStateException(klass.getName());
			}
		}
		finally {
			writer.close();
		}
	}
	
	/**
	 * Copies only keys listed in outputFields, formatting each value with its FieldFormat; keys
	 * missing or null in the source are dropped, and extra source keys never appear. For example,
	 * fields {id, name} and source {id=1, secret=x} give {id=formatted 1}.
	 */
	void process(Map<String, FieldFormat> outputFields, Map<String, Object> source, Map<String, Object> target) {
		for (Map.Entry<String, FieldFormat> entry : outputFields.entrySet()) {
			String outputField = entry.getKey();
			Object value = source.get(outputField);
			if (value != null) {
				target.put(outputField, entry.getValue().format(value));
			}
		}
	}

}
