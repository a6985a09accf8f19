/*
 * Turns each sentence into one prepared statement. Table sentences assemble their SQL from the
 * table name and the parameter names; static ones use their SQL as given. Every path ends in
 * execute, which binds the context values in list order and hands the statement to a callback that
 * runs it and shapes the answer. Select callbacks pass the result set to read. Statements and
 * result sets are closed here; the connection is left to the caller.
 */
package net.sf.lanrania.util.config.database.impl;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import net.sf.lanrania.util.config.database.DatabaseInterface;
import net.sf.lanrania.util.parameter.Parameter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the sentences with prepared statements: table sentences build their SQL from the table and
 * the parameter names (one column each), static sentences keep their SQL; every value is bound.
 */
public class DatabaseInterfaceImpl implements DatabaseInterface {
	/**
	 * Receives every SQL text at trace level before it is prepared, and records failures to close
	 * as warnings.
	 */
	private static final Logger LOGGER = LogManager.getLogger(DatabaseInterfaceImpl.class);

	/**
	 * Runs an already bound statement and turns it into the method's result. An SQLException it
	 * throws passes through execute after the statement is closed.
	 */
	private interface Execution<T> {
		T run(PreparedStatement statement) throws SQLException;
	}

	@Override
	public int executeInsert(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		List<Parameter> columns = present(context, required, optional);
		// Example: table item, required name, optional price present gives INSERT INTO item (name,
		// price) VALUES (?, ?). An optional parameter absent from its context leaves its column
		// out of the statement.
		return execute(connection, insertSql(table, columns), null, context, columns, PreparedStatement::executeUpdate);
	}

	@Override
	public BigInteger executeInsertWithId(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional, String[] columns) throws SQLException {
		List<Parameter> parameters = present(context, required, optional);
		// The generated keys asked for are those of the given columns, which need not be among the
		// parameters.
		return insertWithId(connection, insertSql(table, parameters), context, parameters, columns);
	}

	@Override
	public int executeUpdate(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		// The SET list takes only the optional parameters present in the context; required ones go
		// to the WHERE clause instead.
		List<Parameter> parameters = present(context, new Parameter[0], optional);
		// Example: table item, optional price present, required id gives UPDATE item SET price = ?
		// WHERE id = ?.
		String sql = "UPDATE " + table + " SET " + join(parameters, " = ?", ", ") + where(Arrays.asList(required));
		// Appending after the SET parameters makes the binding order match the placeholders: SET
		// values first, then WHERE values. present returns a growable ArrayList, which this call
		// needs.
		parameters.addAll(Arrays.asList(required));
		return execute(connection, sql, null, context, parameters, PreparedStatement::executeUpdate);
	}

	@Override
	public int executeDelete(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		List<Parameter> parameters = Arrays.asList(required);
		// Each required value is compared with equality and the conditions are joined by AND.
		return execute(connection, "DELETE FROM " + table + where(parameters), null, context, parameters, PreparedStatement::executeUpdate);
	}

	@Override
	public Object executeSelectValue(String name, String message, Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		// value true and all false: the first column of the first row, or null through first when
		// there is no row.
		return first(selectTable(connection, table, context, required, optional, true, false));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> executeSelectSingleRow(String name, String message, Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		// Only the first row is read. The cast holds because read builds a map for each row when
		// value is false.
		return (Map<String, Object>) first(selectTable(connection, table, context, required, optional, false, false));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<Map<String, Object>> executeSelectMultipleRow(String name, String message, Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		// The raw cast holds for the same reason: every element read is a row map.
		return (List) selectTable(connection, table, context, required, optional, false, true);
	}

	@Override
	public int executeSqlUpdate(Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		// Every required and optional parameter is bound, present or not. An absent one binds null
		// because its context map lacks the key.
		return execute(connection, sql, null, context, all(required, optional), PreparedStatement::executeUpdate);
	}

	@Override
	public BigInteger executeSqlInsertWithId(Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional, String column) throws SQLException {
		return insertWithId(connection, sql, context, all(required, optional), new String[] { column });
	}

	@Override
	public Object executeSqlSelectValue(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		return first(select(connection, sql, context, all(required, optional), true, false));
	}

	@SuppressWarnings("unchecked")
	@Override
	public Map<String, Object> executeSqlSelectSingleRow(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		return (Map<String, Object>) first(select(connection, sql, context, all(required, optional), false, false));
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public List<Map<String, Object>> executeSqlSelectMultipleRow(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		return (List) select(connection, sql, context, all(required, optional), false, true);
	}

	@Override
	public List<Object> executeSqlSelectList(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException {
		// value and all both true: the first column of every row.
		return select(connection, sql, context, all(required, optional), true, true);
	}

	/** The required parameters, then the optional ones present in the context. */
	private static List<Parameter> present(Map<String, Object> context, Parameter[] required, Parameter[] optional) {
		// Copied into an ArrayList so that callers such as executeUpdate can append to the result.
		List<Parameter> parameters = new ArrayList<>(Arrays.asList(required));
		for (Parameter parameter : optional) {
			// An optional parameter counts as present when its context map holds the key, even if
			// the value there is null; that null is then bound.
			if (parameter.calculateContext(context).containsKey(parameter.getName())) {
				parameters.add(parameter);
			}
		}
		return parameters;
	}

	private static List<Parameter> all(Parameter[] required, Parameter[] optional) {
		List<Parameter> parameters = new ArrayList<>(Arrays.asList(required));
		parameters.addAll(Arrays.asList(optional));
		return parameters;
	}

	private static String join(List<Parameter> parameters, String suffix, String separator) {
		// Example: names id and name with suffix " = ?" and separator " AND " give id = ? AND name
		// = ?. Names go into the SQL text as they are; only values are bound.
		return parameters.stream().map(parameter -> parameter.getName() + suffix).collect(Collectors.joining(separator));
	}

	private static String where(List<Parameter> parameters) {
		// An empty list gives no clause at all, so selects and deletes cover the whole table.
		return parameters.isEmpty() ? "" : " WHERE " + join(parameters, " = ?", " AND ");
	}

	private static String insertSql(String table, List<Parameter> columns) {
		// One placeholder per column keeps the VALUES list aligned with the order in which execute
		// binds the values.
		return "INSERT INTO " + table + " (" + join(columns, "", ", ") + ") VALUES (" + String.join(", ", Collections.nCopies(columns.size(), "?")) + ")";
	}

	private static Object first(List<Object> values) {
		// Null stands for no row.
		return values.isEmpty() ? null : values.get(0);
	}

	private List<Object> selectTable(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional, boolean value, boolean all) throws SQLException {
		List<Parameter> parameters = present(context, required, optional);
		// Filters with equality on every required parameter and on every optional parameter
		// present in the context.
		return select(connection, "SELECT * FROM " + table + where(parameters), context, parameters, value, all);
	}

	private List<Object> select(Connection connection, String sql, Map<String, Object> context, List<Parameter> parameters, boolean value, boolean all) throws SQLException {
		// The result set is read inside the callback, so it is fully consumed before execute
		// closes the statement.
		return execute(connection, sql, null, context, parameters, statement -> read(statement.executeQuery(), value, all));
	}

	private BigInteger insertWithId(Connection connection, String sql, Map<String, Object> context, List<Parameter> parameters, String[] columns) throws SQLException {
		return execute(connection, sql, columns, context, parameters, statement -> {
			// The update count is ignored; only the generated key is returned.
			statement.executeUpdate();
			// The key is the first column of the first row of the generated-keys result set.
			Object key = first(read(statement.getGeneratedKeys(), true, false));
			// Going through toString lets a Long or BigDecimal key become a BigInteger. A key text
			// with a fraction makes the constructor throw NumberFormatException.
			return key == null ? null : new BigInteger(key.toString());
		});
	}

	/** Prepares the statement (returning the keys of columns when given), binds the values in order and runs it. */
	private static <T> T execute(Connection connection, String sql, String[] columns, Map<String, Object> context, List<Parameter> parameters, Execution<T> execution) throws SQLException {
		LOGGER.trace(sql);
		// With columns, the driver is asked to make the generated values of those columns
		// available after the update.
		PreparedStatement statement = columns == null ? connection.prepareStatement(sql) : connection.prepareStatement(sql, columns);
		try {
			// JDBC parameter indexes start at 1, hence the pre-increment from 0.
			int index = 0;
			for (Parameter parameter : parameters) {
				// Each value is looked up in that parameter's own context map, and a missing key
				// binds null.
				statement.setObject(++index, parameter.calculateContext(context).get(parameter.getName()));
			}
			return execution.run(statement);
		} finally {
			// A failure on close is only logged, so it never replaces the result or the exception
			// from running the statement.
			try {
				statement.close();
			} catch (SQLException e) {
				LOGGER.warn("statement", e);
			}
		}
	}

	/**
	 * Reads the first row, or every row when all: each as its first column when value, else as a map
	 * of lower-case column label to value.
	 */
	private static List<Object> read(ResultSet resultSet, boolean value, boolean all) throws SQLException {
		try {
			List<Object> rows = new ArrayList<>();
			ResultSetMetaData metaData = resultSet.getMetaData();
			// Without all the loop stops after the first row; with all it runs until next returns
			// false.
			while ((all || rows.isEmpty()) && resultSet.next()) {
				Map<String, Object> row = new LinkedHashMap<>();
				// When value is set the column loop is skipped and only column 1 is taken.
				for (int i = 1; !value && i <= metaData.getColumnCount(); i++) {
					// Labels that differ only by case collapse into one key, and the later column
					// wins.
					row.put(metaData.getColumnLabel(i).toLowerCase(Locale.ROOT), resultSet.getObject(i));
				}
				rows.add(value ? resultSet.getObject(1) : row);
			}
			return rows;
		} finally {
			try {
				// Closing here means no select leaves a result set open.
				resultSet.close();
			} catch (SQLException e) {
				LOGGER.warn("resultSet", e);
			}
		}
	}

}
