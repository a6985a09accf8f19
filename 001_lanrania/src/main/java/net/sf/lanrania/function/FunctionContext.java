/*
 * Gives a running function database connections, the current method, named data maps, rollback,
 * and hooks for empty, not-found and ok outcomes. Because it is Closeable, it can be closed with
 * try-with-resources.
 */
package net.sf.lanrania.function;

import java.io.Closeable;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import net.sf.lanrania.util.config.database.DatabaseInterface;

public interface FunctionContext extends Closeable
{
  Connection acquireConnection() throws SQLException;

  String getMethod();

  DatabaseInterface databaseInterface();

  Map<String, Object> get(final String name);

  void rollback();

  void handleEmpty();

  void handleNotFound();

  void handleOk(final Object object);
}
