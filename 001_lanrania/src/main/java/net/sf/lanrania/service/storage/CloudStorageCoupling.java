package net.sf.lanrania.service.storage;

import net.sf.lanrania.service.ServiceFinder;

/**
 * Finds the CloudStorage implementation with ServiceLoader, once.
 */
public final class CloudStorageCoupling {

	private static final CloudStorage INSTANCE = ServiceFinder.first(CloudStorage.class);

	private CloudStorageCoupling() {
		// Unaccessible.
	}

	public static CloudStorage service() {
		return INSTANCE;
	}

}
