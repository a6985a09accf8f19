/*
 * Turns Base64 text back into a string: the value's text is decoded with the basic decoder, and
 * the resulting bytes are read as UTF-8.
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
 * Decodes Base64 text and gives the bytes as UTF-8 text.
 */
public class FunctionBase64Decode extends AbstractFunction1 {
    public FunctionBase64Decode( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter, outputContext, outputName );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        // The basic decoder throws IllegalArgumentException on line breaks, characters outside the
        // alphabet and bad padding. Bytes that are not valid UTF-8 become replacement characters.
        // For example, "aGk=" gives "hi".
        return new FunctionEvalResult( null, new String( Base64.getDecoder().decode( value.toString() ), StandardCharsets.UTF_8 ) );
    }
}
