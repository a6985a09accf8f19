/*
 * Reads a single row from a table named at construction. Execute forwards the inherited name and
 * message, the connection, the table, the context map and both parameter arrays to
 * DatabaseInterface.executeSelectSingleRow. It returns that row as data with a true flag. Its type
 * is SELECT and its output name is the one passed to the constructor.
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

public class SentenceSqlSelectSingleRow extends AbstractSentenceSql {

	private final String table;
	private final Parameter[] required;
	private final Parameter[] optional;
	private final String outputName;

	public SentenceSqlSelectSingleRow(String name, String message, String table, List<String> methods, List<Parameter> required,
			List<Parameter> optional, List<String> outputContext, String outputName) {
		super(name, message, methods, outputContext);
		this.table = table;
		this.required = Prm.toArray(required);
		this.optional = Prm.toArray(optional);
		this.outputName = outputName;
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.SELECT;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// Whatever executeSelectSingleRow returns is wrapped with a true flag, so failure can
		// reach the caller only as an exception, never through the result.
		return new SentenceExecutionResult(true,
				databaseInterface.executeSelectSingleRow(getName(), getMessage(), connection, table, context, required, optional));
	}

	@Override
	public String outputName() {
		return outputName;
	}

}
