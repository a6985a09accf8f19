/*
 * Checks that a single Date value lies after the date returned by TimeUtil.today(), logging the
 * value formatted into the message as a success or a failure.
 */
package net.sf.lanrania.function.spi.impl;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.Date;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;
import net.sf.lanrania.util.time.TimeUtil;

public class FunctionGreaterThanToday extends AbstractFunction1 {
    public FunctionGreaterThanToday( final Collection<String> functionMethods, final String name, final String message, final Parameter parameter ) {
        super( functionMethods, name, message, parameter, null );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        final String msg = MessageFormat.format( getMessage(), value );
        // A non-Date value throws ClassCastException here, after the message has already been
        // formatted.
        final Date date = (Date) value;

        // A result of zero or more means today is on or after the value, so a value equal to today
        // fails and only a strictly later one succeeds.
        if( TimeUtil.today().compareTo( date ) >= 0 ) {
            logFailure( msg );
            return new FunctionEvalResult( "Less or equals than today", null );
        }

        logSuccess( msg );
        return new FunctionEvalResult( null, null );
    }
}
