package net.sf.lanrania.service.storage;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the CloudStorage implementation with ServiceLoader, once.
 */
public final class CloudStorageCoupling {

	private static final Logger LOGGER = LogManager.getLogger(CloudStorageCoupling.class);

	private static final CloudStorage INSTANCE;

	static {
		Iterator<CloudStorage> iterator = ServiceLoader.load(CloudStorage.class).iterator();

		// Without a provider, class initialization fails and every later use of this class throws.
		if (!iterator.hasNext()) {
			throw new IllegalStateException("No instance of " + CloudStorage.class.getName());
		}

		INSTANCE = iterator.next();

		// Only the first provider found is used; the rest are just logged.
		while (iterator.hasNext()) {
			CloudStorage temp = iterator.next();
			LOGGER.warn("Unused instance of {}", temp.getClass().getName());
		}
	}

	private CloudStorageCoupling() {
		// Unaccessible.
	}

	public static CloudStorage service() {
		return INSTANCE;
	}

}
