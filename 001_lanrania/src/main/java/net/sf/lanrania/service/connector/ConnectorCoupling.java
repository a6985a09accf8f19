package net.sf.lanrania.service.connector;

import java.util.Iterator;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Finds the Connector implementation with ServiceLoader, once.
 */
public final class ConnectorCoupling {

	private static final Logger LOGGER = LogManager.getLogger(ConnectorCoupling.class);

	private static final Connector INSTANCE;

	static {
		Iterator<Connector> iterator = ServiceLoader.load(Connector.class).iterator();

		// Without a provider, class initialization fails and every later use of this class throws.
		if (!iterator.hasNext()) {
			throw new IllegalStateException("No instance of " + Connector.class.getName());
		}

		INSTANCE = iterator.next();

		// Only the first provider found is used; the rest are just logged.
		while (iterator.hasNext()) {
			Connector temp = iterator.next();
			LOGGER.warn("Unused instance of {}", temp.getClass().getName());
		}
	}

	private ConnectorCoupling() {
		// Unaccessible.
	}

	public static Connector service() {
		return INSTANCE;
	}

}
