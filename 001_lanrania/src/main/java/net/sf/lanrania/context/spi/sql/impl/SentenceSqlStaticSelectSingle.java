/*
 * Runs select SQL given at construction and returns one value. Execute forwards the name, the
 * message, the connection, the SQL, the context map and both parameter arrays to
 * DatabaseInterface.executeSqlSelectValue. It wraps the value with a true flag under type
 * SELECT_STATIC.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;

public class SentenceSqlStaticSelectSingle extends AbstractSentenceSql {

	private final String sql;
	private final Parameter[] required;
	private final Parameter[] optional;
	private final String outputName;

	/**
	 * Takes any Collection of methods, where the sibling sentences take a List, and copies it into
	 * a new ArrayList for the superclass. The caller's collection is not handed on itself.
	 */
	public SentenceSqlStaticSelectSingle(String name, String message, String sql, Collection<String> methods,
			List<Parameter> required, List<Parameter> optional, List<String> outputContext, String outputName) {
		// Also built as a validation, whose methods come as a collection.
		super(name, message, new ArrayList<>(methods), outputContext);
		this.sql = sql;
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
		// The value comes back unchanged with a true flag. Whether an empty result is an error is
		// left to executeSqlSelectValue.
		return new SentenceExecutionResult(true,
				databaseInterface.executeSqlSelectValue(getName(), getMessage(), connection, sql, context, required,
						optional));
	}

	@Override
	public String outputName() {
		return outputName;
	}

}
