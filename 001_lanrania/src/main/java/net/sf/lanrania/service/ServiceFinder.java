package net.sf.lanrania.service;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the implementation of an outside service with ServiceLoader, for the Coupling classes.
 */
public final class ServiceFinder {

	private static final Logger LOGGER = LogManager.getLogger(ServiceFinder.class);

	private ServiceFinder() {
		// Unaccessible.
	}

	/**
	 * The first provider found; the rest are just logged. Without a provider it throws, so the
	 * Coupling class calling it fails to initialize and every later use of it throws.
	 */
	public static <T> T first(Class<T> service) {
		Iterator<T> iterator = ServiceLoader.load(service).iterator();

		if (!iterator.hasNext()) {
			throw new IllegalStateException("No instance of " + service.getName());
		}

		T instance = iterator.next();

		while (iterator.hasNext()) {
			LOGGER.warn("Unused instance of {}", iterator.next().getClass().getName());
		}
		return instance;
	}

}
