/*
 * Adapts the general function evaluation to functions with one input. The single Parameter is
 * registered with the base class as a one-element list. On each evaluation its value is looked up
 * and handed to the subclass's evaluate(Object), so subclasses only decide the outcome from that
 * value.
 */
package net.sf.lanrania.function.spi;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;

public abstract class AbstractFunction1 extends AbstractFunction {
    private final Parameter parameter;

    /**
     * Delegates with a null output context; the output name still reaches the base class.
     */
    public AbstractFunction1( final Collection<String> methods, final String name, final String message, final Parameter parameter, final String outputName ) {
        this( methods, name, message, parameter, null, outputName );
    }

    public AbstractFunction1( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, Collections.singletonList( parameter ), outputContext, outputName );

        this.parameter = parameter;
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        // The parameter builds a map from the incoming context, and the value is read back under
        // the parameter's own name, so a missing entry reaches the subclass as null.
        final Object value = parameter.calculateContext( context ).get( parameter.getName() );

        return evaluate( value );
    }

    protected abstract FunctionEvalResult evaluate( final Object value );
}
