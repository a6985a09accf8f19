/*
 * Holds one static select: the sql, the required and optional parameter arrays, and the context
 * key for its result. execute hands these, with the sentence's own name and message, to
 * DatabaseInterface.executeSqlSelectList and wraps the returned value. outputName tells the caller
 * under which key that value goes, while outputContext is passed to the superclass.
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
 * Runs the given select sql and yields the first column of every row as a list. Required and
 * optional name the context keys supplied to it.
 */
public class SentenceSqlStaticSelectList extends AbstractSentenceSql {

	private final String sql;
	private final Parameter[] required;
	private final Parameter[] optional;
	private final String outputName;

	public SentenceSqlStaticSelectList(String name, String message, String sql, List<String> methods,
			List<Parameter> required, List<Parameter> optional, List<String> outputContext, String outputName) {
		super(name, message, methods, outputContext);
		this.sql = sql;
		// The lists become arrays once here, so every execution reuses them.
		this.required = Prm.toArray(required);
		this.optional = Prm.toArray(optional);
		this.outputName = outputName;
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.SELECT_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// The success flag is always true here; a database error leaves as the SQLException
		// instead.
		return new SentenceExecutionResult(true,
				databaseInterface.executeSqlSelectList(getName(), getMessage(), connection, sql, context,
						required, optional));
	}

	@Override
	public String outputName() {
		return outputName;
	}

}
