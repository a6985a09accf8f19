package net.sf.lanrania.util.parameter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Names one value of the data map, found by walking the nested maps of its context path.
 */
public class Parameter {

	private final String[] context;
	private final String name;

	public Parameter(final List<String> context, final String name) {
		this.context = context.toArray(new String[context.size()]);
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * The map that holds this parameter: the data itself for an empty path, else the nested map
	 * the path names, or an empty map where a step is missing.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, Object> calculateContext(final Map<String, Object> data) {
		Map<String, Object> current = data;
		for (final String step : context) {
			current = (Map<String, Object>) current.get(step);
			if (current == null) {
				return Collections.emptyMap();
			}
		}
		return current;
	}

}
