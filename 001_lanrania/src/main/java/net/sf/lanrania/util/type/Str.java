/*
 * Helpers for lists of strings taken from loosely typed data.
 */
package net.sf.lanrania.util.type;

import java.util.ArrayList;
import java.util.List;

public final class Str {

	private Str() {
	}

	/**
	 * A missing value gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public static List<String> toList(final Object value) {
		if (value == null) {
			return new ArrayList<>();
		}
		// The cast is unchecked. A value that is not a list fails here with ClassCastException;
		// wrong element types fail only when an element is used.
		return (List<String>) value;
	}

	public static String[] toArray(final List<String> list) {
		return list.toArray(new String[list.size()]);
	}

}
