/*
 * Checks that a number is zero. The value's exact class picks the comparison, the outcome is
 * logged through the base class with the formatted message, and a failure result carries its
 * reason text.
 */
package net.sf.lanrania.function.spi.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Collection;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;

/**
 * Inverse of FunctionNotZero: succeeds for a zero BigInteger or BigDecimal. Every other type fails
 * with "Not implemented".
 */
public class FunctionZero extends AbstractFunction1 {
    public FunctionZero( final Collection<String> functionMethods, final String name, final String message, final Parameter parameter ) {
        // The last argument is null, and evaluate never returns data; the function only passes or
        // fails.
        super( functionMethods, name, message, parameter, null );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        // The message is built before the check so that the same text goes to the success or the
        // failure log. A null value is formatted as "null" and then throws NullPointerException at
        // getClass.
        final String msg = MessageFormat.format( getMessage(), value );

        final boolean zero;
        // Exact class comparison, not instanceof, so subclasses and other number types such as
        // Integer fall to "Not implemented". For BigDecimal 0.00 the scale is 2, so ZERO becomes
        // 0.00, the two are equal, and the value counts as zero.
        if( value.getClass() == BigInteger.class ) {
            zero = BigInteger.ZERO.equals( value );
        } else if( value.getClass() == BigDecimal.class ) {
            // BigDecimal.equals also compares the scale
            zero = BigDecimal.ZERO.setScale( ( (BigDecimal) value ).scale() ).equals( value );
        } else {
            logFailure( msg );
            return new FunctionEvalResult( "Not implemented", null );
        }

        if( zero ) {
            logSuccess( msg );
            return new FunctionEvalResult( null, null );
        }

        logFailure( msg );
        return new FunctionEvalResult( "Not Zero", null );
    }
}
