/*
 * Number helpers: parse a text as a non-negative long, and test a number for zero.
 */
package net.sf.lanrania.util.type;

import java.math.BigDecimal;

public final class Num {

	private Num() {
	}

	/**
	 * Null for a missing, malformed or negative value.
	 */
	public static Long parseLongPositive(final String value) {
		if (value == null) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed, and zero is accepted.
			final long parsed = Long.parseLong(value.trim());
			return parsed < 0 ? null : parsed;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static boolean isZero(final Number value) {
		// Comparing signs through BigDecimal treats 0, 0.0 and -0.0 alike.
		return new BigDecimal(value.toString()).signum() == 0;
	}

}
