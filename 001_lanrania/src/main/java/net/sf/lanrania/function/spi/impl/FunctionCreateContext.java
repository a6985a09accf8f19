/*
 * Builds a map from the function context, not from the context map. For each parameter, the
 * function context's entry under the parameter's name is copied into a new map under that same
 * name, and the map is the data.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.util.parameter.Parameter;

/**
 * Gathers the named maps of the function context ("metadata", "environment", "pagination") into
 * one map, keyed by the names of the parameters.
 */
public class FunctionCreateContext extends AbstractFunction {
    public FunctionCreateContext( final Collection<String> methods, final String name, final List<Parameter> required, final List<String> outputContext, final String outputName ) {
        super( methods, name, null, required, outputContext, outputName );
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        final Map<String,Object> data = new HashMap<>();
        for( final Parameter parameter : getParameters() ) {
            // Only the parameter's name is used. calculateContext is never called, so the context
            // argument is not read here. A repeated name keeps a single entry.
            data.put( parameter.getName(), functionContext.get( parameter.getName() ) );
        }
        return new FunctionEvalResult( null, data );
    }
}
