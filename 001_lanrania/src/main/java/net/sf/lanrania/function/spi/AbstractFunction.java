/*
 * Holds what every function shares: the methods it applies to, its name and message, its
 * parameters, and where its result is stored. validFor filters by method and the getters feed
 * subclasses. The static store writes a function's data into the context, using the output name
 * and output context that the function reports. A subclass that overrides getOutputName therefore
 * changes where its data lands.
 */
package net.sf.lanrania.function.spi;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.lanrania.function.Function;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.util.parameter.Prm;
import net.sf.lanrania.util.type.Str;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base of the functions: the methods it runs for, its name, message, parameters and where its
 * output goes.
 */
public abstract class AbstractFunction implements Function {

    private static final Logger LOGGER = LogManager.getLogger(AbstractFunction.class);

    private final Set<String> methods;
    private final String name;
    private final String message;
    private final Parameter[] parameters;
    private final String[] outputContext;
    private final String outputName;

    public AbstractFunction(final Collection<String> methods, final String name) {
        // Leaves the message, the parameters and the output name empty, so unless a subclass
        // overrides getOutputName, store saves nothing for this function.
        this(methods, name, null, Collections.emptyList(), null);
    }

    public AbstractFunction(final Collection<String> methods, final String name, final String message, final List<Parameter> parameters, final String outputName) {
        this(methods, name, message, parameters, null, outputName);
    }

    public AbstractFunction(final Collection<String> methods, final String name, final String message, final List<Parameter> parameters, final List<String> outputContext, final String outputName) {
        // Copying into a HashSet makes validFor an exact, case-sensitive lookup and keeps later
        // changes to the caller's collection from affecting this function.
        this.methods = new HashSet<>(methods);
        this.name = name;
        this.message = message;
        this.parameters = Prm.toArray(parameters);
        // A null output context means store writes at the top level of the context.
        this.outputContext = outputContext == null ? null : Str.toArray(outputContext);
        this.outputName = outputName;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }

    public Parameter[] getParameters() {
        return parameters;
    }

    @Override
    public String[] getOutputContext() {
        return outputContext;
    }

    @Override
    public String getOutputName() {
        return outputName;
    }

    @Override
    public boolean validFor(final String operation) {
        return methods.contains(operation);
    }

    protected void logSuccess(final String msg) {
        LOGGER.debug("{} success: {}", name, msg);
    }

    /**
     * Failures log at info and successes at debug, so failures stay visible at a coarser log
     * level.
     */
    protected void logFailure(final String msg) {
        LOGGER.info("{} failure: {}", name, msg);
    }

    /**
     * Stores a function's data under its output name, in the nested map its output context names
     * (each step must be an existing map, or this throws NullPointerException); without an output
     * name, the data is not stored.
     */
    @SuppressWarnings("unchecked")
    protected static void store(final Function function, final Map<String, Object> context, final Object data) {
        final String outputName = function.getOutputName();
        if (outputName != null) {
            Map<String, Object> ctx = context;
            final String[] outputContext = function.getOutputContext();
            if (outputContext != null) {
                for (final String ctxName : outputContext) {
                    // For example, output context [a, b] with output name x puts the data into the
                    // map at context.get(a).get(b) under key x, replacing any value already there.
                    ctx = (Map<String, Object>) ctx.get(ctxName);
                }
            }
            ctx.put(outputName, data);
        }
    }

}
