/*
 * Keeps one bridge per database name. The first request for a name looks up its data source
 * through JNDI, and later requests get the cached bridge. All bridges share a single
 * statement-running interface.
 */
package net.sf.lanrania.util.config.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import net.sf.lanrania.util.config.database.impl.DatabaseInterfaceImpl;

/**
 * Access to the named databases: one bridge per name, whose data source is the container's JNDI
 * resource java:comp/env/jdbc/&lt;name&gt;.
 */
public final class DatabaseCoupling {

	private static final DatabaseInterface DATABASE_INTERFACE = new DatabaseInterfaceImpl();

	private static final Map<String, DatabaseBridge> BRIDGES = new ConcurrentHashMap<>();

	private DatabaseCoupling() {
		super();
	}

	public static DatabaseBridge getDatabaseBridge(final String name) {
		// computeIfAbsent runs the lookup at most once per name. A lookup that throws records
		// nothing, so the next call for that name tries again.
		return BRIDGES.computeIfAbsent(name, DatabaseCoupling::lookup);
	}

	private static DatabaseBridge lookup(final String name) {
		try {
			final DataSource dataSource = (DataSource) new InitialContext().lookup("java:comp/env/jdbc/" + name);
			return new DatabaseBridge() {

				@Override
				public DataSource getDataSource() {
					return dataSource;
				}

				@Override
				public DatabaseInterface getDatabaseInterface() {
					return DATABASE_INTERFACE;
				}
			};
		} catch (NamingException e) {
			// A name with no JNDI resource reaches the caller as an unchecked exception.
			throw new IllegalStateException(e);
		}
	}

}
