/*
 * Checks two parameter values for equality with Object.equals and logs the formatted message as a
 * success or a failure. The result's first argument is null on success or the text "Not Equals"
 * otherwise.
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction2;

public class FunctionEquals extends AbstractFunction2 {
    public FunctionEquals( final Collection<String> methods, final String name, final String message, final Parameter parameter1, final Parameter parameter2 ) {
        super( methods, name, message, parameter1, parameter2, null );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value1, final Object value2 ) {
        // Formatting happens before the test, so both outcomes log the same text, with value1 as
        // {0} and value2 as {1}.
        final String msg = MessageFormat.format( getMessage(), value1, value2 );

        // value1 must be non-null because equals is called on it.
        if( value1.equals( value2 ) ) {
            logSuccess( msg );
            return new FunctionEvalResult( null, null );
        }

        logFailure( msg );
        return new FunctionEvalResult( "Not Equals", null );
    }
}
