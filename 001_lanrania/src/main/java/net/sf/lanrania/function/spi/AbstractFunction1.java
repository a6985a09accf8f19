package net.sf.lanrania.function.spi;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.Parameter;
import net.sf.lanrania.util.config.database.DatabaseInterface;

/**
 * Base for functions that read a single named value from the context and pass it to
 * evaluate(Object).
 */
public abstract class AbstractFunction1 extends AbstractFunction {
    private final Parameter parameter;

    public AbstractFunction1( final Collection<String> methods, final String name, final String message, final Parameter parameter, final String outputName ) {
        super( methods, name, message, Collections.singletonList( parameter ), outputName );

        this.parameter = parameter;
    }

    @Override
    public FunctionEvalResult evaluate( final DatabaseInterface databaseInterface, final DataSource dataSource, final Map<String,Object> context ) {
        // A missing key and a key mapped to null both arrive as null, so subclasses must handle
        // null.
        final Object value = context.get( parameter.getName() );

        return evaluate( value );
    }

    protected abstract FunctionEvalResult evaluate( final Object value );
}
