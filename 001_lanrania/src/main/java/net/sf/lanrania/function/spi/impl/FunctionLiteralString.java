/*
 * Returns a fixed text, taken at construction, as the data on every evaluation. It has no
 * parameters and makes no use of the context.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;

/**
 * Gives the configured value as a String.
 */
public class FunctionLiteralString extends AbstractFunction {
    private final String value;

    public FunctionLiteralString( final Collection<String> methods, final String name, final String message, final List<String> outputContext, final String outputName, final Object value ) {
        super( methods, name, message, Collections.emptyList(), outputContext, outputName );
        // toString is applied once here, so a non-string value is frozen as its text. A null value
        // throws NullPointerException when the function is built.
        this.value = value.toString();
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        return new FunctionEvalResult( null, value );
    }
}
