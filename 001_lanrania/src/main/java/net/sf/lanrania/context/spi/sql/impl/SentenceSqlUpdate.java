/*
 * SQL update step. It passes the table, the context map and the required and optional parameters
 * to the database interface, then turns the affected-row count into a success or failure result.
 * It returns no output name.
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

public class SentenceSqlUpdate extends AbstractSentenceSql {

    private static final Logger LOGGER = LogManager.getLogger(SentenceSqlUpdate.class);

    private final String table;
    private final Parameter[] required;
    private final Parameter[] optional;

    public SentenceSqlUpdate(final String name, final String message, final String table, final List<String> methods, final List<Parameter> required, final List<Parameter> optional) {
        super(name, message, methods);
        this.table = table;
        this.required = Prm.toArray(required);
        this.optional = Prm.toArray(optional);
    }

    @Override
    public SentenceSqlType getType() {
        return SentenceSqlType.UPDATE;
    }

    @Override
    public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection conexion, Map<String, Object> context) throws SQLException {
        final int count = databaseInterface.executeUpdate(conexion, table, context, required, optional);
        if (LOGGER.isInfoEnabled()) {
            LOGGER.debug("update: {}", count);
        }
        // Only exactly one changed row counts as success. For example, a count of 0 and a count of
        // 2 both give FAILURE.
        if (count == 1) {
            return SUCCESS;
        } else {
            return FAILURE;
        }
    }

    @Override
    public String outputName() {
        // Null because this step names no output value.
        return null;
    }

}
