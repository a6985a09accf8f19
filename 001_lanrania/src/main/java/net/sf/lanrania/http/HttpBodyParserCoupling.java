/*
 * Creates one HttpBodyParserImpl when the class loads and gives that same shared instance to every
 * caller.
 */
package net.sf.lanrania.http;

import net.sf.lanrania.http.impl.HttpBodyParserImpl;

public final class HttpBodyParserCoupling {
	
	private static final HttpBodyParser INSTANCE = new HttpBodyParserImpl();
	
	private HttpBodyParserCoupling() {
		super();
	}
	
	public final static HttpBodyParser defaultInstance() {
		return INSTANCE;
	}

}
