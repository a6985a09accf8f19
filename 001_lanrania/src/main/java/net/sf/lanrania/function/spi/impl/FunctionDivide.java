/*
 * Divides two numbers given as text with BigDecimal, so the values are exact until the one
 * rounding step.
 */
package net.sf.lanrania.function.spi.impl;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.Collection;
import java.util.List;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction2;

/**
 * Gives value1 / value2 as a BigDecimal read from the values' text, rounded to 16 digits (DECIMAL64).
 */
public class FunctionDivide extends AbstractFunction2 {
    public FunctionDivide( final Collection<String> methods, final String name, final String message, final Parameter parameter1, final Parameter parameter2, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter1, parameter2, outputContext, outputName );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value1, final Object value2 ) {
        // DECIMAL64 rounds half-even, so 1 / 3 gives 0.3333333333333333 instead of throwing as
        // exact division would. A zero divisor throws ArithmeticException, and non-numeric text
        // throws NumberFormatException.
        return new FunctionEvalResult( null, new BigDecimal( value1.toString() ).divide( new BigDecimal( value2.toString() ), MathContext.DECIMAL64 ) );
    }
}
