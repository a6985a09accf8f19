/*
 * Tests whether a single value is zero, but only when its runtime class is exactly BigInteger or
 * BigDecimal. Zero fails with "Zero", a non-zero value succeeds with a null reason, and any other
 * type fails with "Not implemented".
 */
package net.sf.lanrania.function.spi.impl;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.MessageFormat;
import java.util.Collection;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;

public class FunctionNotZero extends AbstractFunction1 {
    public FunctionNotZero( final Collection<String> functionMethods, final String name, final String message, final Parameter parameter ) {
        super( functionMethods, name, message, parameter, null );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        final String msg = MessageFormat.format( getMessage(), value );

        // The exact class comparison is not instanceof, so subclasses and types such as Integer or
        // Long fall through to the final failure; a null value throws at getClass.
        if( value.getClass() == BigInteger.class ) {
            if( BigInteger.ZERO.equals( value ) ) {
                logFailure( msg );
                return new FunctionEvalResult( "Zero", null );
            }

            logSuccess( msg );
            return new FunctionEvalResult( null, null );
        }

        if( value.getClass() == BigDecimal.class ) {
            final BigDecimal val = (BigDecimal) value;
            // BigDecimal.equals also compares the scale
            final BigDecimal zero = BigDecimal.ZERO.setScale( val.scale() );

            if( zero.equals( val ) ) {
                logFailure( msg );
                return new FunctionEvalResult( "Zero", null );
            }

            logSuccess( msg );
            return new FunctionEvalResult( null, null );
        }

        logFailure( msg );
        return new FunctionEvalResult( "Not implemented", null );
    }
}
