/*
 * Succeeds when the first parameter value compares less than the second by Comparable.compareTo.
 * For example, 3 against 5 gives a negative result and a success with a null reason. Equal values
 * fail with "Not Less Than".
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction2;

public class FunctionLessThan <T extends Comparable<T>> extends AbstractFunction2 {
    public FunctionLessThan( final Collection<String> functionMethods, final String name, final String message, final Parameter parameter1, final Parameter parameter2 ) {
        super( functionMethods, name, message, parameter1, parameter2, null );
    }

    @Override
    @SuppressWarnings("unchecked")
    protected FunctionEvalResult evaluate( final Object value1, final Object value2 ) {
        final String msg = MessageFormat.format( getMessage(), value1, value2 );

        // The casts to T are unchecked under erasure, so values that are not mutually comparable
        // fail only inside compareTo with a ClassCastException; value1 must be non-null.
        if( compare( (T) value1, (T) value2 ) < 0 ) {
            logSuccess( msg );
            return new FunctionEvalResult( null, null );
        }

        logFailure( msg );
        return new FunctionEvalResult( "Not Less Than", null );
    }

    int compare( final T value1, final T value2 ) {
        return value1.compareTo( value2 );
    }
}
