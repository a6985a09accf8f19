/*
 * Closes the transaction a begin sentence opened: it commits on the function context's connection,
 * turns auto-commit back on, yields no value and stores nothing in the context.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;

/**
 * Commits the transaction that SentenceSqlBeginTransaction opened and puts the connection back in
 * auto-commit.
 */
public class SentenceSqlEndTransaction extends AbstractSentenceSql {

	public SentenceSqlEndTransaction(String name, String message, List<String> methods) {
		super(name, message, methods);
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.UPDATE_STATIC;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		// Commit comes first; if it throws, the SQLException surfaces as IllegalStateException
		// before auto-commit is restored, so the connection stays in manual-commit mode.
		connection.commit();
		connection.setAutoCommit(true);
		return SUCCESS;
	}

	@Override
	public String outputName() {
		return null;
	}

}
