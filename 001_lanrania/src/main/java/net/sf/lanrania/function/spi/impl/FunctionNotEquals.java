/*
 * Inverse of the equality check: it fails with the reason "Equals" when Object.equals holds for
 * the two values, and succeeds with a null reason otherwise.
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction2;

public class FunctionNotEquals extends AbstractFunction2 {
    public FunctionNotEquals( final Collection<String> methods, final String name, final String message, final Parameter parameter1, final Parameter parameter2 ) {
        super( methods, name, message, parameter1, parameter2, null );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value1, final Object value2 ) {
        // The message is formatted before the test, with value1 as {0} and value2 as {1}.
        final String msg = MessageFormat.format( getMessage(), value1, value2 );

        // value1 must be non-null because equals is called on it.
        if( value1.equals( value2 ) ) {
            logFailure( msg );
            return new FunctionEvalResult( "Equals", null );
        }

        logSuccess( msg );
        return new FunctionEvalResult( null, null );
    }
}
