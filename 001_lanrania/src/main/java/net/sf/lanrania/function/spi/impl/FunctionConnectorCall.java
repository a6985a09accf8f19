/*
 * Sends named values to a connector fixed at construction. Every parameter is resolved against the
 * context, the values are collected into a map keyed by parameter name, and the map is passed to
 * the service from ConnectorCoupling. Whatever that service returns is the data.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.service.connector.ConnectorCoupling;
import net.sf.lanrania.util.parameter.Parameter;

/**
 * Calls the named connector with the parameters' values by name; its answer is the data.
 */
public class FunctionConnectorCall extends AbstractFunction {
    /**
     * Set once, so the same connector is called on every evaluation.
     */
    private final String connectorName;

    public FunctionConnectorCall( final Collection<String> methods, final String name, final String connectorName, final List<Parameter> parameters, final List<String> outputContext, final String outputName ) {
        // The message argument given to the base class is null.
        super( methods, name, null, parameters, outputContext, outputName );
        this.connectorName = connectorName;
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        final Map<String,Object> values = new HashMap<>();
        for( final Parameter parameter : getParameters() ) {
            // Values go in unconverted, null included. If two parameters share a name, only the
            // later one's value is kept.
            values.put( parameter.getName(), parameter.calculateContext( context ).get( parameter.getName() ) );
        }
        return new FunctionEvalResult( null, ConnectorCoupling.service().call( connectorName, values ) );
    }
}
