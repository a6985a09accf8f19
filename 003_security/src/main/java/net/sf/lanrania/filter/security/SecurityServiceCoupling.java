/*
 * Binds one SecurityService implementation found through ServiceLoader during class initialization
 * and exposes it statically, with validateToken forwarding straight to it. If no provider is
 * registered, class initialization fails with IllegalStateException. Any further providers are
 * logged as warnings and never used.
 */
package net.sf.lanrania.filter.security;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class SecurityServiceCoupling {

	private static final Logger LOGGER = LogManager.getLogger(SecurityServiceCoupling.class);

	private static final SecurityService INSTANCE;

	static {
		Iterator<SecurityService> iterator = ServiceLoader.load(SecurityService.class).iterator();

		if (!iterator.hasNext()) {
			throw new IllegalStateException("No instance of " + SecurityService.class.getName());
		}

		// The first provider in ServiceLoader iteration order is the one kept.
		INSTANCE = iterator.next();

		while (iterator.hasNext()) {
			SecurityService temp = iterator.next();
			LOGGER.warn("Unused instance of {}", temp.getClass().getName());
		}
	}

	private SecurityServiceCoupling() {
		// Unaccessible.
	}

	public static SecurityService service() {
		return INSTANCE;
	}

	public static SecurityValidationResponse validateToken(String token, String method, String resource) {
		return INSTANCE.isValid(token, method, resource);
	}

}
