/*
 * Creates one HttpBodyBuilerImpl when the class loads and gives that same shared instance to every
 * caller.
 */
package net.sf.lanrania.http;

import net.sf.lanrania.http.impl.HttpBodyBuilerImpl;

public final class HttpBodyBuilerCoupling {
	
	private static final HttpBodyBuiler INSTANCE = new HttpBodyBuilerImpl();
	
	private HttpBodyBuilerCoupling() {
		super();
	}
	
	public final static HttpBodyBuiler defaultInstance() {
		return INSTANCE;
	}

}
