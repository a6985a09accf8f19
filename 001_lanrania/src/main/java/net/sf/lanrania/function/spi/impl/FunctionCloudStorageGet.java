/*
 * Reads one stored text. The storage name and the key are resolved from the context through the
 * two parameters, the storage service from CloudStorageCoupling is asked for the entry, and its
 * answer becomes the data. The output context and name are handed to the base class.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.service.storage.CloudStorageCoupling;
import net.sf.lanrania.util.parameter.Parameter;

/**
 * Reads from the storage named by the first parameter's value the text saved under the second
 * parameter's value; null when there is none.
 */
public class FunctionCloudStorageGet extends AbstractFunction {
    public FunctionCloudStorageGet( final Collection<String> methods, final String name, final String message, final Parameter storage, final Parameter key, final List<String> outputContext, final String outputName ) {
        // The order storage, key matters, because evaluate takes them back as indexes 0 and 1.
        super( methods, name, message, Arrays.asList( storage, key ), outputContext, outputName );
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        final Parameter storage = getParameters()[0];
        final Parameter key = getParameters()[1];
        // Both lookups use the parameter's name in the map that the parameter calculates. A
        // missing entry gives null, and toString then throws NullPointerException before the
        // service is reached.
        final Object storageName = storage.calculateContext( context ).get( storage.getName() );
        final Object name = key.calculateContext( context ).get( key.getName() );
        // Whatever the service returns, null included, is passed on unchanged as the data.
        return new FunctionEvalResult( null, CloudStorageCoupling.service().get( storageName.toString(), name.toString() ) );
    }
}
