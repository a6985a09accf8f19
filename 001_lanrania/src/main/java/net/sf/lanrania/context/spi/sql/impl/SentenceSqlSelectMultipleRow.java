/*
 * Selects multiple rows from a table named at construction. Execute passes the inherited name and
 * message, the connection, the table, the context map and both parameter arrays to
 * DatabaseInterface.executeSelectMultipleRow. It wraps the result as data with a true flag. It
 * holds only a table name, not SQL text, which separates it from the SELECT_STATIC variants.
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

public class SentenceSqlSelectMultipleRow extends AbstractSentenceSql {

	private final String table;
	private final Parameter[] required;
	private final Parameter[] optional;
	private final String outputName;

	public SentenceSqlSelectMultipleRow(String name, String message, String table, List<String> methods,
			List<Parameter> required, List<Parameter> optional, List<String> outputContext, String outputName) {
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

	/**
	 * Whatever executeSelectMultipleRow returns is wrapped with a true flag, so this method itself
	 * never reports failure through the result, only through exceptions it lets pass.
	 */
	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		return new SentenceExecutionResult(true,
				databaseInterface.executeSelectMultipleRow(getName(), getMessage(), connection, table, context, required,
						optional));
	}

	@Override
	public String outputName() {
		// The name given at construction, returned unchanged.
		return outputName;
	}

}
