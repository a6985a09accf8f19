/*
 * Holds the shared request key constant KEY_USER; the class cannot be instantiated.
 */
package net.sf.lanrania.filter.security;

public final class HttpRequestKeys {

	public static final String KEY_USER = "user";

	private HttpRequestKeys() {
		// Unaccessible.
	}

}
