/*
 * Declares the statements the database layer can run on a connection the caller supplies: insert,
 * update, delete and select by table, and the same kinds from static SQL. Each method takes the
 * data map and the parameter definitions that pick its values out of that map. The implementation
 * closes its own statements and result sets but leaves the connection to the caller.
 */
package net.sf.lanrania.util.config.database;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.util.parameter.Parameter;

/**
 * Runs the sentences on a connection. Every value goes in as a statement parameter; table and
 * column names come from the definition. Table sentences use the required columns and those
 * optional ones present in the context; static SQL binds every required value, then every optional
 * one, in order.
 */
public interface DatabaseInterface {

	/**
	 * Returns the update count the driver reports for the insert.
	 */
	int executeInsert(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * columns names the generated-key columns to return. The result is the first key as a
	 * BigInteger, or null when the driver gives none.
	 */
	BigInteger executeInsertWithId(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional, String[] columns) throws SQLException;

	/**
	 * Required parameters form the WHERE clause that picks the rows. Optional ones present in the
	 * context form the SET list.
	 */
	int executeUpdate(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * Deletes by the required parameters only. With none there is no WHERE clause, so every row of
	 * the table is deleted.
	 */
	int executeDelete(Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * Returns the first column of the first row, or null when no row matches.
	 */
	Object executeSelectValue(String name, String message, Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * Returns the first row as a map of lower-case column label to value, or null when no row
	 * matches.
	 */
	Map<String, Object> executeSelectSingleRow(String name, String message, Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * Returns every matching row as such a map, or an empty list when nothing matches.
	 */
	List<Map<String, Object>> executeSelectMultipleRow(String name, String message, Connection connection, String table, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * The SQL must hold one placeholder per required and optional parameter, in that order.
	 */
	int executeSqlUpdate(Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * column is the single generated-key column whose value is returned.
	 */
	BigInteger executeSqlInsertWithId(Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional, String column) throws SQLException;

	Object executeSqlSelectValue(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	Map<String, Object> executeSqlSelectSingleRow(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	List<Map<String, Object>> executeSqlSelectMultipleRow(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

	/**
	 * Returns the first column of every row.
	 */
	List<Object> executeSqlSelectList(String name, String message, Connection connection, String sql, Map<String, Object> context, Parameter[] required, Parameter[] optional) throws SQLException;

}
