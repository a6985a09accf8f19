/*
 * Writes one entry into a storage fixed at construction. Key and content are resolved from the
 * context through the two parameters, and their texts are handed with the storage name to the
 * service from CloudStorageCoupling. The result carries no data.
 */
package net.sf.lanrania.function.spi.impl;

import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

import net.sf.lanrania.function.FunctionContext;
import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.function.spi.AbstractFunction;
import net.sf.lanrania.service.storage.CloudStorageCoupling;
import net.sf.lanrania.util.parameter.Parameter;

/**
 * Saves the text of the second parameter's value in the configured storage, under the text of the
 * first parameter's value.
 */
public class FunctionCloudStorageSave extends AbstractFunction {
    /**
     * Set once in the constructor, unlike the key and the content, which are read from the context
     * on each evaluation.
     */
    private final String storage;

    public FunctionCloudStorageSave( final Collection<String> methods, final String name, final String message, final String storage, final Parameter key, final Parameter content ) {
        super( methods, name, message, Arrays.asList( key, content ), null );
        this.storage = storage;
    }

    @Override
    public FunctionEvalResult evaluate( final FunctionContext functionContext, final Map<String,Object> context ) {
        final Parameter key = getParameters()[0];
        final Parameter content = getParameters()[1];
        // A missing key or content entry gives null, and toString then throws
        // NullPointerException, so no save is made.
        final Object name = key.calculateContext( context ).get( key.getName() );
        final Object value = content.calculateContext( context ).get( content.getName() );
        // Each value is stored as its toString text, so a map or a number is saved as that text,
        // not as structured data.
        CloudStorageCoupling.service().save( storage, name.toString(), value.toString() );
        return new FunctionEvalResult( null, null );
    }
}
