/*
 * Adapts one servlet request and response to the function context that functions are evaluated
 * against. It looks up the database bridge for the configured datasource on first use, opens one
 * connection lazily and reuses it until close, and serves named data maps: the signed-in user's
 * data, environment values and pagination. Results are written as an HTTP status plus a body
 * filtered by the output fields for this method. The bridge, connection and pagination map are
 * cached per instance, so an instance belongs to the single request it wraps.
 */
package net.sf.lanrania.function;

import java.io.IOException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.configuration.Configuration;
import net.sf.lanrania.field.format.FieldFormat;
import net.sf.lanrania.http.HttpBodyBuilerCoupling;
import net.sf.lanrania.util.config.database.DatabaseBridge;
import net.sf.lanrania.util.config.database.DatabaseCoupling;
import net.sf.lanrania.util.config.database.DatabaseInterface;
import net.sf.lanrania.util.environment.EnvironmentCoupling;
import net.sf.lanrania.util.type.Num;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionContextServlet implements FunctionContext {

	private static final Logger LOGGER = LogManager.getLogger(FunctionContextServlet.class);

	private final String method;

	private final String datasource;

	private DatabaseBridge databaseBridge;

	private final HttpServletRequest request;

	private final HttpServletResponse response;
	
	private final Map<String, FieldFormat> outputFields;

	/**
	 * Opened by the first acquireConnection and shared by later calls, rollback and close; null
	 * means no connection is open.
	 */
	private Connection connection;

	/**
	 * Built from the request parameters on the first pagination call, then returned as the same
	 * map.
	 */
	private Map<String, Object> paginationData;

	public FunctionContextServlet(Configuration configuration, String method, HttpServletRequest request, HttpServletResponse response) {
		super();
		this.method = method;
		this.datasource = configuration.getDatasource();
		this.request = request;
		this.response = response;
		// Resolved once for this method; handleOk passes them to the body builder, which keeps
		// only these keys.
		this.outputFields = configuration.getOutputFields(method);
	}
	
	@Override
	public Connection acquireConnection() throws SQLException {
		if (connection == null) {
			connection = getDatabaseBridge().getDataSource().getConnection();
		}
		// Reads connection metadata on every call, but only when trace logging is on.
		if (LOGGER.isTraceEnabled()) {
			LOGGER.trace("using url: {}", connection.getMetaData().getURL());
		}
		return connection;
	}

	@Override
	public String getMethod() {
		return method;
	}
	
	@Override
	public DatabaseInterface databaseInterface() {
		return getDatabaseBridge().getDatabaseInterface();
	}
	
	@Override
	public Map<String, Object> get(String name) {
		switch (name) {
		case "metadata" :
			// The security filters store the signed-in user's data as the attribute "user".
			return (Map<String, Object>) request.getAttribute("user");
		// The lookup key passed on is the literal name "environment".
		case "environment" :
			return EnvironmentCoupling.get(name);
		case "pagination" :
			return pagination(name, request);
		default :
			// Any other name is rejected rather than answered with an empty map.
			throw new IllegalArgumentException(name);
		}
	}
	
	@Override
	public void rollback() {
		// Does nothing when no connection was ever acquired; SQL failures are rethrown unchecked.
		if (connection != null) {
			try {
				connection.rollback();
			} catch (SQLException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	@Override
	public void close() {
		if (connection != null) {
			// The field is cleared before closing, so a failed close still leaves the context
			// without the old connection, and the failure is only logged.
			Connection temp = connection;
			connection = null;
			try {
				temp.close();
			} catch (SQLException e) {
				LOGGER.warn("On close connection", e);
			}
		}
	}

	@Override
	public void handleEmpty() {
		// Sets 200 without writing a body.
		response.setStatus(HttpServletResponse.SC_OK);
	}
	
	@Override
	public void handleNotFound() {
		response.setStatus(HttpServletResponse.SC_NOT_FOUND);
	}
	
	@Override
	public void handleOk(Object object) {
		try {
			response.setStatus(HttpServletResponse.SC_OK);
			HttpBodyBuilerCoupling.defaultInstance().build(response, object, outputFields);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	DatabaseBridge getDatabaseBridge() {
		if (databaseBridge == null) {
			databaseBridge = DatabaseCoupling.getDatabaseBridge(datasource);
		}
		return databaseBridge;
	}

	/**
	 * Missing or unparsed values default to page 0 and size 10. For example, page=2 and size=25
	 * give offset and begin 50, end 75 and count 25. Here count always equals size.
	 */
	Map<String, Object> pagination(String name, HttpServletRequest request) {
		if (paginationData == null) {
			Map<String, Object> data = new LinkedHashMap<>();
			
			Long page = Num.parseLongPositive(request.getParameter("page"));
			if (page == null) {
				page = 0l;
			}
			data.put("page", page);

			Long items = Num.parseLongPositive(request.getParameter("size"));
			if (items == null) {
				items = 10l;
			}
			data.put("size", items);
			data.put("count", items);

			Long begin = page * items;
			data.put("offset", begin);
			data.put("begin", begin);
			data.put("end", begin + items);
			paginationData = data;
		}
		return paginationData;
	}

}
