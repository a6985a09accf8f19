/*
 * Parses the value's text as a JSON object through the codec bridge from CodecCoupling and gives
 * the resulting map as the data.
 */
package net.sf.lanrania.function.spi.impl;

import java.io.StringReader;
import java.util.Collection;
import java.util.List;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;

/**
 * Decodes JSON text holding an object into a map through the JSON codec bridge.
 */
public class FunctionJsonDecode extends AbstractFunction1 {
    public FunctionJsonDecode( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter, outputContext, outputName );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        // The text is wrapped in a StringReader for decodeMap. A null value throws
        // NullPointerException at toString before the codec is reached.
        return new FunctionEvalResult( null, CodecCoupling.jsonCodecBridge().decodeMap( new StringReader( value.toString() ) ) );
    }
}
