/*
 * SQL step that never touches the database. It hands back one fixed successful result, built at
 * construction, under the output name given to the constructor.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSqlType;
import net.sf.lanrania.util.config.database.DatabaseInterface;

public class SentenceSqlConstant extends AbstractSentenceSql {

    private final String outputName;
    private final SentenceExecutionResult result;

    public SentenceSqlConstant(final String name, final String message, final List<String> methods, final String outputName, final Object value) {
        super(name, message, methods);
        this.outputName = outputName;
        // Built once, so every execute call returns this same result object holding value,
        // whatever connection or context is passed.
        this.result = new SentenceExecutionResult(true, value);
    }

    @Override
    public SentenceSqlType getType() {
        return SentenceSqlType.CONSTANT;
    }

    @Override
    public SentenceExecutionResult execute(DatabaseInterface databaseInterface, Connection conexion, Map<String, Object> context) throws SQLException {
        return this.result;
    }

    @Override
    public String outputName() {
        return this.outputName;
    }

}
