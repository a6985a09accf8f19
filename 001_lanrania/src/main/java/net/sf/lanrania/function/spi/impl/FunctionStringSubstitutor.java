/*
 * Fills a text template from the context. The template parameter and every other parameter are
 * resolved against the context, and the others' values are gathered by name. Apache Commons Text's
 * StringSubstitutor then replaces each ${name} in the template with its value.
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

import org.apache.commons.text.StringSubstitutor;

/**
 * Fills the template held by the first parameter: each ${name} takes the value of the parameter
 * of that name among the others.
 */
public class FunctionStringSubstitutor extends AbstractFunction {
    /**
     * Kept apart from the base class's parameters, so it is resolved only for the template text
     * and never becomes a substitution variable.
     */
    private final Parameter template;

    public FunctionStringSubstitutor( final Collection<String> methods, final String name, final String message, final Parameter template, final List<Parameter> parameters, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameters, outputContext, outputName );
        this.template = template;
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        final Map<String,Object> values = new HashMap<>();
        for( final Parameter parameter : getParameters() ) {
            values.put( parameter.getName(), parameter.calculateContext( context ).get( parameter.getName() ) );
        }
        final Object text = template.calculateContext( context ).get( template.getName() );
        // Variables with no entry, or with a null value, are left as written. For example, with 5
        // under "n", "Total ${n} of ${m}" gives "Total 5 of ${m}". A missing template text throws
        // NullPointerException at toString.
        return new FunctionEvalResult( null, new StringSubstitutor( values ).replace( text.toString() ) );
    }
}
