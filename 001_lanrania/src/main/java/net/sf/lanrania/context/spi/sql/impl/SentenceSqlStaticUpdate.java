/*
 * Uses the superclass constructor without output context, as the table insert does. Execute
 * forwards the connection, the SQL, the context map and both parameter arrays to
 * DatabaseInterface.executeSqlUpdate. It returns that result with a true flag under type
 * UPDATE_STATIC.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;

/**
 * Runs the given update sql with the context keys in required and optional. Its result, the
 * count, is the data; it has no output name.
 */
public class SentenceSqlStaticUpdate extends AbstractSentenceSql {

	private final String sql;
	private final Parameter[] required;
	private final Parameter[] optional;

	public SentenceSqlStaticUpdate(String name, String message, String sql, List<String> methods,
			List<Parameter> required, List<Parameter> optional) {
		super(name, message, methods);
		this.sql = sql;
		// Converted once, so each execute passes the same arrays.
		this.required = Prm.toArray(required);
		this.optional = Prm.toArray(optional);
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.UPDATE_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// Unlike the table insert, no count is checked here. A count of 0 still comes back with a
		// true flag and that 0 as its data.
		return new SentenceExecutionResult(true,
				databaseInterface.executeSqlUpdate(connection, sql, context, required, optional));
	}

	@Override
	public String outputName() {
		// Null matches the constructor, which gives the superclass no output context.
		return null;
	}

}
