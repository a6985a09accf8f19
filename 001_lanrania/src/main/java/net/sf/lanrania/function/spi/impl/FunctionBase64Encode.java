/*
 * Turns the value's text into Base64 through its UTF-8 bytes. It uses the basic encoder, so the
 * output is padded and has no line breaks.
 */
package net.sf.lanrania.function.spi.impl;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.List;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;

/**
 * Encodes the UTF-8 bytes of the value's text as Base64.
 */
public class FunctionBase64Encode extends AbstractFunction1 {
    public FunctionBase64Encode( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter, outputContext, outputName );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        // Every 3 bytes become 4 characters, and a short tail is padded with '='. For example,
        // "hi" (2 bytes) gives "aGk=". A null value throws NullPointerException at toString.
        return new FunctionEvalResult( null, Base64.getEncoder().encodeToString( value.toString().getBytes( StandardCharsets.UTF_8 ) ) );
    }
}
