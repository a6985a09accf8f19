package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;

/**
 * Takes the connection out of auto-commit, so the following sentences run in one transaction that
 * a failure rolls back.
 */
public class SentenceSqlBeginTransaction extends AbstractSentenceSql {

	public SentenceSqlBeginTransaction(String name, String message, List<String> methods) {
		super(name, message, methods);
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.UPDATE_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		connection.setAutoCommit(false);
		return SUCCESS;
	}

	@Override
	public String outputName() {
		return null;
	}

}
