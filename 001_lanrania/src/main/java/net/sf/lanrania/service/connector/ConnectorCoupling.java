package net.sf.lanrania.service.connector;

import net.sf.lanrania.service.ServiceFinder;

/**
 * Finds the Connector implementation with ServiceLoader, once.
 */
public final class ConnectorCoupling {

	private static final Connector INSTANCE = ServiceFinder.first(Connector.class);

	private ConnectorCoupling() {
		// Unaccessible.
	}

	public static Connector service() {
		return INSTANCE;
	}

}
