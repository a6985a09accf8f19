package net.sf.lanrania.util.type;

public final class Bool {

	private Bool() {
	}

	/**
	 * True for Boolean.TRUE or the text "true" in any case; false otherwise, null included.
	 */
	public static boolean valueOf(final Object value) {
		return value != null && Boolean.parseBoolean(value.toString());
	}

}
