/*
 * Wraps a table insert as a runnable sentence. The constructor fixes the table and both parameter
 * lists and uses the superclass constructor that takes no output context. Execute hands these,
 * with the caller's context map, to DatabaseInterface.executeInsert, and the returned row count
 * chooses between the inherited SUCCESS and FAILURE results.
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

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SentenceSqlInsert extends AbstractSentenceSql {

	private static final Logger LOGGER = LogManager.getLogger(SentenceSqlInsert.class);

	private final String table;
	private final Parameter[] required;
	private final Parameter[] optional;

	public SentenceSqlInsert(String name, String message, String table, List<String> methods, List<Parameter> required,
			List<Parameter> optional) {
		super(name, message, methods);
		this.table = table;
		// The lists are turned into arrays once, so every execute call passes the same arrays to
		// the database layer.
		this.required = Prm.toArray(required);
		this.optional = Prm.toArray(optional);
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.INSERT;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		int count = databaseInterface.executeInsert(connection, table, context, required, optional);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.debug("inserted: {}", count);
		}
		// Only exactly one inserted row counts as success. A count of 0 or of 2 both return
		// FAILURE.
		if (count == 1) {
			return SUCCESS;
		} else {
			return FAILURE;
		}
	}

	@Override
	public String outputName() {
		// Null matches the constructor, which gives the superclass no output context.
		return null;
	}

}
