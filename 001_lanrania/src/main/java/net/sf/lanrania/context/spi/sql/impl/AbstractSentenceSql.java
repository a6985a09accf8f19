/*
 * Runs a SQL sentence as a function. evaluate takes the database interface and connection from the
 * function context, runs the subclass's execute, and turns its success flag and value into a
 * FunctionEvalResult. The output name comes from the subclass's outputName, not from the null
 * field AbstractFunction holds, so store files a sentence's value under the name the subclass
 * reports.
 */
package net.sf.lanrania.context.spi.sql.impl;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.context.spi.sql.SentenceExecutionResult;
import net.sf.lanrania.context.spi.sql.SentenceSql;
import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;

/**
 * A sentence run as a function: executes on the connection of the function context, and its
 * message is the failure message.
 */
public abstract class AbstractSentenceSql extends AbstractFunction implements SentenceSql {

    protected static final SentenceExecutionResult SUCCESS = new SentenceExecutionResult(true, null);
    protected static final SentenceExecutionResult FAILURE = new SentenceExecutionResult(false, null);

    public AbstractSentenceSql(final String name, final String message, final List<String> methods) {
        super(methods, name, message, Collections.emptyList(), null);
    }

    public AbstractSentenceSql(final String name, final String message, final List<String> methods, final List<String> outputContext) {
        super(methods, name, message, Collections.emptyList(), outputContext, null);
    }

    @Override
    public FunctionEvalResult evaluate(final FunctionContext functionContext, final Map<String, Object> context) {
        try {
            return evaluate0(functionContext, context);
        } catch (SQLException e) {
            // A SQLException is not a validation failure; it escapes unchecked, carrying the
            // sentence name, so the whole run breaks instead of yielding an error message.
            throw new IllegalStateException(getName(), e);
        }
    }

    public FunctionEvalResult evaluate0(final FunctionContext functionContext, final Map<String, Object> context) throws SQLException {
        final SentenceExecutionResult result = execute(functionContext.databaseInterface(), functionContext.acquireConnection(), context);
        // String.valueOf keeps a failure a failure even with no configured message: a null message
        // becomes the text "null", which is non-null, so isSuccess stays false.
        return new FunctionEvalResult(result.isSuccess() ? null : String.valueOf(getMessage()), result.getValue());
    }

    @Override
    public String getOutputName() {
        return outputName();
    }

}
