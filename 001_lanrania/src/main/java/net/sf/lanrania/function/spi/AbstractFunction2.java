/*
 * Adapts the general function evaluation to functions with two inputs. Both Parameters are
 * registered with the base class in order, and each evaluation resolves their values before
 * passing the pair to the subclass's evaluate(Object, Object). Order matters to the comparison
 * subclasses, which treat value1 as the left-hand side.
 */
package net.sf.lanrania.function.spi;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;

public abstract class AbstractFunction2 extends AbstractFunction {
    private final Parameter parameter1;
    private final Parameter parameter2;

    public AbstractFunction2( final Collection<String> methods, final String name, final String message, final Parameter parameter1, final Parameter parameter2, final String outputName ) {
        // Uses a null output context, like the short constructor of the one-input variant.
        this( methods, name, message, parameter1, parameter2, null, outputName );
    }

    public AbstractFunction2( final Collection<String> methods, final String name, final String message, final Parameter parameter1, final Parameter parameter2, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, Arrays.asList( parameter1, parameter2 ), outputContext, outputName );

        this.parameter1 = parameter1;
        this.parameter2 = parameter2;
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        // Each parameter calculates its own map from the same unchanged context and contributes
        // only the entry under its own name; absent entries arrive as null.
        final Object value1 = parameter1.calculateContext( context ).get( parameter1.getName() );
        final Object value2 = parameter2.calculateContext( context ).get( parameter2.getName() );

        return evaluate( value1, value2 );
    }

    protected abstract FunctionEvalResult evaluate( final Object value1, final Object value2 );
}
