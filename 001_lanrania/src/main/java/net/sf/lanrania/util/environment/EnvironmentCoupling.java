package net.sf.lanrania.util.environment;

import java.util.HashMap;
import java.util.Map;

/**
 * The process environment, as data for the functions.
 */
public final class EnvironmentCoupling {

	private EnvironmentCoupling() {
	}

	public static Map<String, Object> get(final String name) {
		return new HashMap<>(System.getenv());
	}

}
