/*
 * Passes a single parameter value through unchanged as the second argument of the result. The
 * constructor's output context and output name go to the base class. Null is the only input that
 * fails.
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;

public class FunctionRename extends AbstractFunction1 {
    public FunctionRename( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter, outputContext, outputName );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        final String msg = MessageFormat.format( getMessage(), value );

        // A null value fails with "Null value" and carries no result value.
        if( value == null ) {
            logFailure( msg );
            return new FunctionEvalResult( "Null value", null );
        }

        logSuccess( msg );
        // The same object is returned, not a copy.
        return new FunctionEvalResult( null, value );
    }
}
