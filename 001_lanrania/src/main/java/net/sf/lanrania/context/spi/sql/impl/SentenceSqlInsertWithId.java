/*
 * Runs a table insert that also returns a generated key. Execute passes the table, the context
 * map, both parameter arrays and a one-column key array to DatabaseInterface.executeInsertWithId.
 * It returns the resulting BigInteger inside a SentenceExecutionResult whose flag is true. Unlike
 * the plain insert, it is built with an output context and exposes the output name it was given.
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

public class SentenceSqlInsertWithId extends AbstractSentenceSql {

	private static final Logger LOGGER = LogManager.getLogger(SentenceSqlInsertWithId.class);

	private final String table;
	private final Parameter[] required;
	private final Parameter[] optional;
	private final String outputName;
	private final String[] columns;

	public SentenceSqlInsertWithId(String name, String message, String table, List<String> methods,
			List<Parameter> required, List<Parameter> optional, List<String> outputContext, String outputName, String column) {
		super(name, message, methods, outputContext);
		this.table = table;
		this.required = Prm.toArray(required);
		this.optional = Prm.toArray(optional);
		this.outputName = outputName;
		// The single key column is wrapped in a one-element array because executeInsertWithId
		// takes its key columns as an array.
		this.columns = new String[] {column};
	}

	@Override
	public SentenceSqlType getType() {
		return SentenceSqlType.INSERT;
	}

	@Override
	public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection connection,
			Map<String, Object> context) throws SQLException {
		BigInteger id = databaseInterface.executeInsertWithId(connection, table, context, required, optional, columns);
		if (LOGGER.isInfoEnabled()) {
			LOGGER.debug("id: {}", id);
		}
		// The flag is true whatever id comes back. No row-count test is made here, unlike the
		// plain insert's count == 1 check.
		return new SentenceExecutionResult(true, id);
	}

	@Override
	public String outputName() {
		return outputName;
	}

}
