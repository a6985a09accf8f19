/*
 * Function that looks up one value by key. The constructor builds a SELECT of the output column
 * from the table, filtered on the first parameter's column. Each evaluate call runs that SQL on a
 * fresh connection from the data source and closes the connection afterwards, on success or
 * failure.
 */
package net.sf.lanrania.function.spi.impl;

import java.sql.Connection;
import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.util.config.database.DatabaseInterface;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FunctionSelectSingle extends AbstractFunction {

    private static final Logger LOGGER = LogManager.getLogger(FunctionSelectSingle.class);

    private final String sql;
    private final String column;

    public FunctionSelectSingle(final Collection<String> methods, final String name, final String message, final List<Parameter> parameters, final String outputName, final String table) {
        super(methods, name, message, parameters, outputName);
        // Only the first declared parameter serves as the key column, and an empty parameter array
        // throws here.
        this.column = getParameters()[0].getName();
        //SELECT $outputName FROM $table WHERE $column = ?
        this.sql = MessageFormat.format("SELECT {0} FROM {1} WHERE {2} = ?", getOutputName(), table, column);
        LOGGER.trace(sql);
    }

    @Override
    public FunctionEvalResult evaluate(final DatabaseInterface databaseInterface, final DataSource datasource, final Map<String, Object> context) {
        try {
            final Connection connection = datasource.getConnection();
            try {
                LOGGER.trace(sql);
                // The key column and output name are passed as one-element arrays, matching the
                // single placeholder and the single selected column.
                final Object result = databaseInterface.executeSqlSelectValue(getName(), getMessage(), connection, sql, context, new String[]{column}, new String[]{getOutputName()});
                return new FunctionEvalResult(null, result);
            } finally {
                try {
                    connection.close();
                } catch (final SQLException err) {
                    // A close failure is only logged, so it does not replace the lookup result or
                    // an exception already thrown from the try block.
                    LOGGER.error("on connection close", err);
                }
            }
        } catch (final SQLException err) {
            // SQL errors from getting the connection or from the query surface as an unchecked
            // IllegalStateException, since evaluate declares no checked exception.
            throw new IllegalStateException(err);
        }
    }

}
