package net.sf.lanrania.function.spi;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import javax.sql.DataSource;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.Parameter;
import net.sf.lanrania.util.config.database.DatabaseInterface;

/**
 * Base for two-argument functions; parameter1 always feeds value1 and parameter2 feeds value2, so
 * the order matters for comparisons.
 */
public abstract class AbstractFunction2 extends AbstractFunction {
    private final Parameter parameter1;
    private final Parameter parameter2;

    public AbstractFunction2( final Collection<String> methods, final String name, final String message, final Parameter parameter1, final Parameter parameter2, final String outputName ) {
        super( methods, name, message, Arrays.asList( parameter1, parameter2 ), outputName );

        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
    }

    @Override
    public FunctionEvalResult evaluate( final DatabaseInterface databaseInterface, final DataSource dataSource, final Map<String,Object> context ) {
        // Absent keys yield null here, and subclasses receive that null unchanged.
        final Object value1 = context.get( parameter1.getName() );
        final Object value2 = context.get( parameter2.getName() );

        return evaluate( value1, value2 );
    }

    protected abstract FunctionEvalResult evaluate( final Object value1, final Object value2 );
}
