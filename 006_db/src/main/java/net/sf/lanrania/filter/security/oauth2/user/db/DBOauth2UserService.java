/*
 * Keeps per-user data as JSON text in a database, using a data source name and two SQL statements
 * read once from a properties resource beside this class. The static block loads that resource,
 * and an IOException or a missing or empty key stops the class from initializing. userData runs
 * the read statement with the id and parses the first column of the first row into a map. store
 * serializes the map and runs the save statement with the id and the JSON. Each call opens its own
 * connection and closes the statement and the connection before it returns.
 */
package net.sf.lanrania.filter.security.oauth2.user.db;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import net.sf.lanrania.filter.security.oauth2.Oauth2UserService;
import net.sf.lanrania.util.config.database.DatabaseBridge;
import net.sf.lanrania.util.config.database.DatabaseCoupling;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Database implementation of user details
 */
public class DBOauth2UserService implements Oauth2UserService {
	private static final Logger LOGGER = LogManager.getLogger(DBOauth2UserService.class);

	private static final String FILENAME = "user-database.properties";
	private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

	/**
	 * Each is set exactly once in the static block, and any failure there throws, so the class is
	 * never usable with one of them unset.
	 */
	private static final String DATASOURCE, SAVE, READ;

	static {
		InputStream inputStream = null;
		try {
			// Both branches resolve FILENAME relative to this class's package, because it has no
			// leading slash; the trace branch also logs the resolved URL.
			if (LOGGER.isTraceEnabled()) {
				URL url = DBOauth2UserService.class.getResource(FILENAME);
				LOGGER.trace("{}: {}", FILENAME, url);
				inputStream = url.openStream();
			} else {
				inputStream = DBOauth2UserService.class.getResourceAsStream(FILENAME);
			}

			Properties properties = new Properties();
			// The reader decodes the file as UTF-8, where Properties.load on a raw stream would
			// read it as ISO-8859-1.
			properties.load(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			DATASOURCE = readProperty(properties, "datasource");
			SAVE = readProperty(properties, "save");
			READ = readProperty(properties, "read");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					LOGGER.warn(FILENAME, e);
				}
			}
		}
	}

	@Override
	public Map<String, Object> userData(String eid) {
		DatabaseBridge databaseBridge = DatabaseCoupling.getDatabaseBridge(DATASOURCE);
		try {
			Connection connection = databaseBridge.getDataSource().getConnection();
			try {
				// check if exists
				PreparedStatement statement = connection.prepareStatement(READ);
				statement.setString(1, eid);
				try {
					ResultSet resultSet = statement.executeQuery();
					try {
						// Only the first row is used and any further rows are ignored; with no row
						// the method falls through to return null.
						if (resultSet.next()) {
							try {
								String stringValue = resultSet.getString(1);
								LOGGER.trace(stringValue);
								@SuppressWarnings("unchecked")
								Map<String, Object> temp = OBJECT_MAPPER.readValue(stringValue, Map.class);
								return temp;
							} catch (IOException e) {
								throw new IllegalStateException(e);
							}
						}
					} finally {
						try {
							resultSet.close();
						} catch (SQLException e) {
							LOGGER.warn("resultSet", e);
						}
					}
				} finally {
					try {
						statement.close();
					} catch (SQLException e) {
						LOGGER.warn("statement", e);
					}
				}
			} finally {
				try {
					connection.close();
				} catch (SQLException e) {
					LOGGER.warn("connection", e);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}

		// Reached only when no row matched eid.
		return null;
	}

	@Override
	public void store(String eid, Map<String, Object> data) {
		DatabaseBridge databaseBridge = DatabaseCoupling.getDatabaseBridge(DATASOURCE);
		try {
			Connection connection = databaseBridge.getDataSource().getConnection();
			try {
				// insert
				PreparedStatement statement = connection.prepareStatement(SAVE);
				try {
					// SAVE receives two parameters in this order: parameter 1 is the id and
					// parameter 2 is the JSON text.
					statement.setString(1, eid);

					String stringValue = OBJECT_MAPPER.writeValueAsString(data);
					LOGGER.trace(stringValue);
					statement.setString(2, stringValue);

					int updateCount = statement.executeUpdate();
					if (LOGGER.isDebugEnabled()) {
						// The value logged is the row count returned by executeUpdate.
						LOGGER.debug("eid: {}", updateCount);
					}
				} finally {
					try {
						statement.close();
					} catch (SQLException e) {
						LOGGER.warn("statement", e);
					}
				}
			} catch (JsonProcessingException e) {
				throw new IllegalStateException(e);
			} finally {
				try {
					connection.close();
				} catch (SQLException e) {
					LOGGER.warn("connection", e);
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String readProperty(Properties properties, String name) {
		// A value that is present but blank passes the check below; only null or a zero-length
		// string is rejected.
		String temp = (String) properties.get(name);
		LOGGER.trace("{}: {}", name, temp);
		if (temp == null || temp.isEmpty()) {
			throw new IllegalStateException("empty or null " + name);
		}
		return temp;
	}
}
