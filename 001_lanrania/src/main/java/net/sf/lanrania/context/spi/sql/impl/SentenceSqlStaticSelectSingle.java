package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;

/**
 * Reads one value with the given sql text. Required and optional name the context keys supplied to
 * it.
 */
public class SentenceSqlStaticSelectSingle extends AbstractSentenceSql {

	private final String sql;
	private final String[] required;
	private final String[] optional;
	private final String outputName;

	public SentenceSqlStaticSelectSingle(String name, String message, String sql, List<String> methods,
			List<String> required, List<String> optional, String outputName) {
		super(name, message, methods);
		this.sql = sql;
		this.required = required.toArray(new String[required.size()]);
		this.optional = optional.toArray(new String[optional.size()]);
		this.outputName = outputName;
	}

	@Override
	public SentenceSqlType getType() {
		// SELECT_STATIC marks fixed sql, as opposed to the table-based SELECT.
		return SentenceSqlType.SELECT_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// Always successful unless SQLException is thrown. The value is passed on unchanged.
		return new SentenceExecutionResult(true,
				databaseInterface.executeSqlSelectValue(getName(), getMessage(), connection, sql, context, required,
						optional));
	}

	@Override
	public String outputName() {
		return outputName;
	}

}
