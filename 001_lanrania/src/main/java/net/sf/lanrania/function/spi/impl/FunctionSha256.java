/*
 * Hashes the value's text. Its UTF-8 bytes are digested with SHA-256, and the 32-byte digest is
 * written as 64 hex characters for the data.
 */
package net.sf.lanrania.function.spi.impl;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HexFormat;
import java.util.List;

import net.sf.lanrania.function.FunctionEvalResult;
import net.sf.lanrania.util.parameter.Parameter;
import net.sf.lanrania.function.spi.AbstractFunction1;

/**
 * Gives the SHA-256 digest of the UTF-8 bytes of the value's text, as lower-case hex.
 */
public class FunctionSha256 extends AbstractFunction1 {
    public FunctionSha256( final Collection<String> methods, final String name, final String message, final Parameter parameter, final List<String> outputContext, final String outputName ) {
        super( methods, name, message, parameter, outputContext, outputName );
    }

    @Override
    protected FunctionEvalResult evaluate( final Object value ) {
        try {
            // A new MessageDigest is fetched on each call, so no digest state is shared between
            // evaluations. A null value throws NullPointerException at toString.
            final byte[] digest = MessageDigest.getInstance( "SHA-256" ).digest( value.toString().getBytes( StandardCharsets.UTF_8 ) );
            return new FunctionEvalResult( null, HexFormat.of().formatHex( digest ) );
        } catch( final NoSuchAlgorithmException e ) {
            // Every Java platform must provide SHA-256, so this branch should not be reached. The
            // checked exception is wrapped as unchecked so that evaluate keeps its signature.
            throw new IllegalStateException( e );
        }
    }
}
