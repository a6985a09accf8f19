/*
 * Contract for a named SQL step. It runs with a connection and a shared context map, reports its
 * kind, filters by method name and may name an output.
 */
package net.sf.lanrania.context.spi.sql;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import net.sf.lanrania.util.config.database.DatabaseInterface;

public abstract interface SentenceSql {

    String getName();

    SentenceSqlType getType();

    SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection, Map<String, Object> context) throws SQLException;

    boolean validFor(String method);

    String outputName();

}
