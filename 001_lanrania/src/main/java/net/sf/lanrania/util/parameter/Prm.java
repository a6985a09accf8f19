package net.sf.lanrania.util.parameter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.util.type.Str;

/**
 * Builds parameters from their definition: a string names a top-level value; a map gives "name"
 * and an optional "context" path.
 */
public final class Prm {

	private Prm() {
	}

	@SuppressWarnings("unchecked")
	public static Parameter toParameter(final Object definition) {
		if (definition instanceof Map) {
			final Map<String, Object> map = (Map<String, Object>) definition;
			return new Parameter(Str.toList(map.get("context")), (String) map.get("name"));
		}
		return new Parameter(Collections.emptyList(), (String) definition);
	}

	public static List<Parameter> toList(final List<?> definitions) {
		return toList(definitions, 0);
	}

	/**
	 * A missing list gives an empty one.
	 */
	public static List<Parameter> toList(final List<?> definitions, final int from) {
		final List<Parameter> result = new ArrayList<>();
		if (definitions != null) {
			for (int i = from; i < definitions.size(); i++) {
				result.add(toParameter(definitions.get(i)));
			}
		}
		return result;
	}

	public static Parameter[] toArray(final Collection<Parameter> parameters) {
		return parameters.toArray(new Parameter[parameters.size()]);
	}

}
