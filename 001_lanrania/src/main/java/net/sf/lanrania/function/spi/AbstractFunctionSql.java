/*
 * Base class for functions that run one fixed SQL statement and read back a single value.
 * Subclasses supply the query and its required and optional parameters when constructed, then call
 * selectSingle from evaluate. selectSingle passes these, along with the function name, the message
 * and a connection acquired from the function context, to the database interface.
 */
package net.sf.lanrania.function.spi;

import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.util.parameter.Parameter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class AbstractFunctionSql extends AbstractFunction {

  private static final Logger LOGGER = LogManager.getLogger(AbstractFunctionSql.class);

  private final String sql;
  private final Parameter[] required;
  private final Parameter[] optional;
  private final String message;

  public AbstractFunctionSql(Collection<String> methods, String name, String message, String sql, Parameter[] required, Parameter[] optional) {
    super(methods, name);
    this.sql = sql;
    this.required = required;
    this.optional = optional;
    this.message = message;
  }

  protected Object selectSingle(FunctionContext internalContext, Map<String, Object> context) {
    try {
      LOGGER.trace(sql);
      return internalContext.databaseInterface().executeSqlSelectValue(getName(), message, internalContext.acquireConnection(), sql, context, required,
          optional);
    } catch (SQLException e) {
      throw new IllegalStateException(e);
    }
  }

}
