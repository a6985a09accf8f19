/*
 * Supplies a JNDI context whose lookups of java:comp/env/jdbc/<name> each yield an H2 in-memory
 * data source for <name>. Any other call throws, and because the data sources are cached
 * statically, every context returns the same data source for a given name.
 */
package net.sf.lanrania.test;

import java.lang.reflect.Proxy;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Test JNDI: every lookup of java:comp/env/jdbc/&lt;name&gt; gives the H2 in-memory database
 * &lt;name&gt;; every other call is unsupported.
 */
public class TestContextFactory implements InitialContextFactory {

	private static final String PREFIX = "java:comp/env/jdbc/";

	/**
	 * Keyed by the database name after the prefix. It is static, so separate contexts share it.
	 */
	private static final Map<String, DataSource> DATA_SOURCES = new ConcurrentHashMap<>();

	@Override
	public Context getInitialContext(Hashtable<?, ?> environment) {
		return (Context) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Context.class }, (proxy, method, args) -> {
			// Context methods without arguments, such as close, get an empty name and so fall into
			// the unsupported branch.
			String name = args == null ? "" : String.valueOf(args[0]);
			if (!"lookup".equals(method.getName()) || !name.startsWith(PREFIX)) {
				throw new UnsupportedOperationException(method.getName() + " " + name);
			}
			return DATA_SOURCES.computeIfAbsent(name.substring(PREFIX.length()), database -> {
				JdbcDataSource dataSource = new JdbcDataSource();
				// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after its last connection
				// closes, so tables created in setup survive later connections.
				dataSource.setURL("jdbc:h2:mem:" + database + ";DB_CLOSE_DELAY=-1");
				return dataSource;
			});
		});
	}

}
