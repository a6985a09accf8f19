package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.List;

import net.sf.lanrania.util.parameter.Parameter;

/**
 * Copies one context value under the output name, as FunctionRename does; the source stays.
 */
public class FunctionCopy extends FunctionRename {
    public FunctionCopy( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter, outputContext, outputName );
    }
}
