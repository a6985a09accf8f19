package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;

/**
 * Runs the given update sql with the context keys in required and optional. Its result becomes the
 * value for outputName.
 */
public class SentenceSqlStaticUpdate extends AbstractSentenceSql {

	private final String sql;
	private final String[] required;
	private final String[] optional;
	private final String outputName;

	public SentenceSqlStaticUpdate(String name, String message, String sql, List<String> methods,
			List<String> required, List<String> optional, String outputName) {
		super(name, message, methods);
		this.sql = sql;
		this.required = required.toArray(new String[required.size()]);
		this.optional = optional.toArray(new String[optional.size()]);
		this.outputName = outputName;
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.UPDATE_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// Unlike SentenceSqlInsert, there is no affected-count check. Success is true whatever is
		// returned, and only SQLException signals failure.
		return new SentenceExecutionResult(true,
				databaseInterface.executeSqlUpdate(connection, sql, context, required, optional));
	}

	@Override
	public String outputName() {
		return outputName;
	}

}
