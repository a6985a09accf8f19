package net.sf.lanrania.function;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.configuration.field.format.FieldFormat;
import net.sf.lanrania.util.config.database.DatabaseBridge;
import net.sf.lanrania.util.config.database.DatabaseInterface;
import net.sf.lanrania.util.servlet.ServletUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Per-call state shared by the functions of one request; holds at most one database connection.
 */
public class FunctionContext implements Closeable
{
  private final static Logger LOGGER = LogManager.getLogger(FunctionContext.class);
  
  private final String method;
  private final DatabaseBridge databaseBridge;
  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final Map<String, FieldFormat> outputFields;
  private Connection connection;

  /**
   * Used when validating, so response() and getOutputFields() return null.
   */
  public FunctionContext(final String method, final DatabaseBridge databaseBridge, final HttpServletRequest request)
  {
    this(method, databaseBridge, request, null, null);
  }

  public FunctionContext(final String method, final DatabaseBridge databaseBridge, final HttpServletRequest request, final HttpServletResponse response, final Map<String, FieldFormat> outputFields)
  {
    this.method = method;
    this.databaseBridge = databaseBridge;
    this.request = request;
    this.response = response;
    this.outputFields = outputFields;
  }

  /**
   * Opens the connection on first use and returns the same one afterwards, so all functions share
   * its transaction.
   */
  public Connection acquireConnection() throws SQLException
  {
    if (connection == null)
      connection = databaseBridge.getDataSource().getConnection();
    if (LOGGER.isTraceEnabled())
      LOGGER.trace("using url: {}", connection.getMetaData().getURL());
    return connection;
  }

  public String getMethod()
  {
    return method;
  }

  public DatabaseInterface databaseInterface()
  {
    return databaseBridge.getDatabaseInterface();
  }

  public Map<String, Object> get(final String name)
  {
    return (Map<String, Object>) request.getAttribute(ServletUtil.REQ_METADATA);
  }

  public HttpServletResponse response()
  {
    return response;
  }

  public Map<String, FieldFormat> getOutputFields()
  {
    return outputFields;
  }

  /**
   * A no-op when no function acquired a connection.
   */
  public void rollback()
  {
    if (connection != null)
    {
      try
      {
        connection.rollback();
      }
      catch (SQLException e)
      {
        throw new IllegalStateException(e);
      }
    }
  }

  @Override
  public void close()
  {
    if (connection != null)
    {
      final Connection temp = connection;
      // Cleared before closing, so a second close does nothing and a later acquireConnection opens
      // a new connection.
      connection = null;
      try
      {
        temp.close();
      }
      catch (SQLException e)
      {
        // A close failure is only logged so it never hides the caller's result or exception.
        LOGGER.warn("On close connection", e);
      }
    }
  }
}
