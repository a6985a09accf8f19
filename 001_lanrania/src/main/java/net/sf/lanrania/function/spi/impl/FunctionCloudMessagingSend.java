/*
 * Publishes one message per evaluation. Both parameters are resolved against the context, their
 * texts are passed to the messaging service found through CloudMessagingCoupling, and a result
 * with no data is returned.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.service.messaging.CloudMessagingCoupling;
import net.sf.lanrania.util.parameter.Parameter;

/**
 * Sends the text of the second parameter's value to the topic named by the first parameter's
 * value.
 */
public class FunctionCloudMessagingSend extends AbstractFunction {
    public FunctionCloudMessagingSend( final Collection<String> methods, final String name, final String message, final Parameter topic, final Parameter content ) {
        // The parameters are kept in the order topic, content, and evaluate reads them back by
        // index 0 and 1, so that order must not change. The last argument is null, and evaluate
        // returns no data.
        super( methods, name, message, Arrays.asList( topic, content ), null );
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        final Parameter topic = getParameters()[0];
        final Parameter content = getParameters()[1];
        // Each parameter calculates its own map from the context, and the value is looked up there
        // under the parameter's name. If that map has no entry, get gives null and toString below
        // throws NullPointerException, so nothing is sent.
        final Object topicName = topic.calculateContext( context ).get( topic.getName() );
        final Object value = content.calculateContext( context ).get( content.getName() );
        CloudMessagingCoupling.service().send( topicName.toString(), value.toString() );
        return new FunctionEvalResult( null, null );
    }
}
