package net.sf.lanrania.service.messaging;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the CloudMessaging implementation with ServiceLoader, once.
 */
public final class CloudMessagingCoupling {

	private static final Logger LOGGER = LogManager.getLogger(CloudMessagingCoupling.class);

	private static final CloudMessaging INSTANCE;

	static {
		Iterator<CloudMessaging> iterator = ServiceLoader.load(CloudMessaging.class).iterator();

		// Without a provider, class initialization fails and every later use of this class throws.
		if (!iterator.hasNext()) {
			throw new IllegalStateException("No instance of " + CloudMessaging.class.getName());
		}

		INSTANCE = iterator.next();

		// Only the first provider found is used; the rest are just logged.
		while (iterator.hasNext()) {
			CloudMessaging temp = iterator.next();
			LOGGER.warn("Unused instance of {}", temp.getClass().getName());
		}
	}

	private CloudMessagingCoupling() {
		// Unaccessible.
	}

	public static CloudMessaging service() {
		return INSTANCE;
	}

}
