/*
 * Inserts a row with a fixed SQL statement and makes the key the database generates the sentence's
 * value. execute passes the sql, the context and the parameter arrays to the database interface,
 * asking for the key of column. Because outputName returns column and the three-argument super
 * constructor leaves the output context null, store puts the key at the top level of the context
 * under the column name, where later sentences can read it.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.math.BigInteger;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Runs the given insert sql and yields the generated key of column, stored under the column's
 * name.
 */
public class SentenceSqlStaticInsertWithId extends AbstractSentenceSql {

	private static final Logger LOGGER = LogManager.getLogger(SentenceSqlStaticInsertWithId.class);

	private final String sql;
	private final Parameter[] required;
	private final Parameter[] optional;
	private final String column;

	public SentenceSqlStaticInsertWithId(String name, String message, String sql, List<String> methods,
			List<Parameter> required, List<Parameter> optional, String column) {
		super(name, message, methods);
		this.sql = sql;
		this.required = Prm.toArray(required);
		this.optional = Prm.toArray(optional);
		this.column = column;
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.UPDATE_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// For example, with column id and a generated key of 42, the context gains the entry id =
		// 42.
		BigInteger id = databaseInterface.executeSqlInsertWithId(connection, sql, context, required, optional, column);
		LOGGER.debug("id: {}", id);
		// As SentenceSqlInsertWithId, only a SQLException signals failure.
		return new SentenceExecutionResult(true, id);
	}

	@Override
	public String outputName() {
		return column;
	}

}
