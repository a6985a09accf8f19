package net.sf.lanrania.service.messaging;

import net.sf.lanrania.service.ServiceFinder;

/**
 * Finds the CloudMessaging implementation with ServiceLoader, once.
 */
public final class CloudMessagingCoupling {

	private static final CloudMessaging INSTANCE = ServiceFinder.first(CloudMessaging.class);

	private CloudMessagingCoupling() {
		// Unaccessible.
	}

	public static CloudMessaging service() {
		return INSTANCE;
	}

}
