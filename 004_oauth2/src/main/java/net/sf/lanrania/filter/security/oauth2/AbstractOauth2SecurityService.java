/*
 * Validates a bearer token against a remote OAuth2 endpoint and resolves the caller's user
 * attributes, which become the payload of a successful SecurityValidationResponse. isValid sends
 * the token to tokenValidationURI and passes the parsed JSON through the subclass's normalize. It
 * then looks up the external ID in the user store reached through Oauth2UserServiceCoupling, and
 * calls userDataURI and registers the result only when the store has nothing. Both requests go
 * through execute, which turns a 200 body into a Map and any other outcome into a ready-made
 * response that isValid returns at once. Subclasses supply the endpoints, the default charset and
 * the normalization.
 */
package net.sf.lanrania.filter.security.oauth2;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.filter.security.SecurityService;
import net.sf.lanrania.filter.security.SecurityValidationResponse;
import net.sf.lanrania.filter.security.SecurityValidationStatus;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 *
 * URI shall return
 * <pre>
 * {
 *   "eid": &lt;external ID&gt;
 * }
 * </pre>
 */
public abstract class AbstractOauth2SecurityService implements SecurityService {

    /**
     * Header name used on both outgoing requests, each carrying the same "Bearer <token>" value.
     */
    private static final String H_AUTHORIZATION = "Authorization";

    private static final Logger LOGGER = LogManager.getLogger(AbstractOauth2SecurityService.class);

    /**
     * EXTERNAL_ID is the key isValid reads from the normalized token data; its value is also the
     * key into the user store.
     */
    public static final String EMAIL = "email", EXTERNAL_ID = "eid";

    /**
     * One mapper, never reconfigured after construction, parses every 200 body into a plain Map
     * for all concurrent calls.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Returns the first non-success response from either remote call unchanged, otherwise SUCCESS
     * carrying the user data; an IOException from either call surfaces as IllegalStateException.
     */
    @Override
    public SecurityValidationResponse isValid(String token, String method, String resource) {
        // Example: token abc123 becomes "Bearer abc123", and that same value is reused if the
        // user-data request is needed.
        final String authorization = "Bearer ".concat(token);

        final Map<String, Object> tokenData;
        Map<String, Object> userData;
        {
            // One client serves both requests and is closed in the finally block however the
            // method leaves, including the early returns.
            final CloseableHttpClient client = HttpClients.createDefault();
            try {
                final HttpUriRequest validationRequest = new HttpGet(tokenValidationURI());
                validationRequest.setHeader(H_AUTHORIZATION, authorization);
                {
                    // execute returns either a SecurityValidationResponse for a non-200 or missing
                    // status, or the parsed JSON Map; the exact class check tells them apart, so
                    // for example a 401 ends validation here as UNAUTHORIZED.
                    final Object result = execute(client, validationRequest);
                    if (result.getClass() == SecurityValidationResponse.class) {
                        return (SecurityValidationResponse) result;
                    }
                    tokenData = (Map<String, Object>) result;
                }

                // normalize runs before the store lookup, so a subclass may reshape the fields,
                // but the result must still hold EXTERNAL_ID as a String or the cast below throws
                // ClassCastException.
                final Map<String, Object> normalized = normalize(tokenData);

                final String eid = (String) normalized.get(EXTERNAL_ID);
                // A non-null result from the store means the user is already known, and the second
                // remote call is skipped.
                userData = Oauth2UserServiceCoupling.userData(eid);
                if (userData == null) {
                    // Only reached for an external ID the store does not know; the user-data
                    // endpoint gets the same bearer header as the validation request.
                    final HttpUriRequest userDataRequest = new HttpGet(userDataURI());
                    userDataRequest.setHeader(H_AUTHORIZATION, authorization);
                    final Object result = execute(client, userDataRequest);
                    // Same status handling as for the validation request: a 401, 403 or other
                    // non-200 answer from the user-data endpoint is returned as is and nothing is
                    // registered.
                    if (result.getClass() == SecurityValidationResponse.class) {
                        return (SecurityValidationResponse) result;
                    }
                    @SuppressWarnings("unchecked")
                    Map<String, Object> data = (Map<String, Object>) result;
                    userData = data;

                    // register
                    Oauth2UserServiceCoupling.register(eid, userData);
                }
            } catch (IOException eio) {
                // Network and JSON parsing failures are not mapped to a validation status; they
                // propagate as an unchecked exception.
                throw new IllegalStateException(eio);
            } finally {
                try {
                    // A failure while closing is only logged, so it never replaces the response or
                    // exception already produced.
                    client.close();
                } catch (IOException eio) {
                    LOGGER.warn("On closing HttpClient", eio);
                }
            }
        }
        // userData is here either the stored entry or the freshly fetched and registered one,
        // never the token data itself.
        return new SecurityValidationResponse(SecurityValidationStatus.SUCCESS, userData);
    }

    /**
     * Maps the HTTP status to a result: 200 gives the parsed JSON object as a Map, 401 gives
     * UNAUTHORIZED, 403 gives FORBIDDEN, any other code gives UNSUPPORTED, and a missing status
     * line gives UNINTELLIGIBLE.
     */
    Object execute(CloseableHttpClient client, HttpUriRequest request)
            throws IOException, ClientProtocolException, JsonParseException, JsonMappingException {
        final CloseableHttpResponse response = client.execute(request);
        try {
            final StatusLine statusLine = response.getStatusLine();
            if (statusLine == null) {
                return new SecurityValidationResponse(SecurityValidationStatus.UNINTELLIGIBLE);
            }

            switch (statusLine.getStatusCode()) {
                // This block returns or throws, so control never falls through to the next case.
                case HttpServletResponse.SC_OK: { // session data expected
                    final Reader reader = reader(response.getEntity());
                    try {
                        @SuppressWarnings("unchecked")
                        final Map<String, Object> readValue = MAPPER.readValue(reader, Map.class);
                        LOGGER.trace("session details: {}", readValue);
                        return readValue;
                    } finally {
                        try {
                            reader.close();
                        } catch (IOException eio) {
                            LOGGER.warn("On closing HttpResponse", eio);
                        }
                    }
                }

                case HttpServletResponse.SC_UNAUTHORIZED:
                    return new SecurityValidationResponse(SecurityValidationStatus.UNAUTHORIZED);

                case HttpServletResponse.SC_FORBIDDEN:
                    return new SecurityValidationResponse(SecurityValidationStatus.FORBIDDEN);
            }
            // Reached for every status other than 200, 401 and 403, for example a 500 or a 302.
            return new SecurityValidationResponse(SecurityValidationStatus.UNSUPPORTED);
        } finally {
            try {
                // Runs whether the body was parsed or skipped, so every status path releases the
                // response.
                response.close();
            } catch (IOException eio) {
                LOGGER.warn("On closing HttpResponse", eio);
            }
        }
    }

    /**
     * Wraps the entity body in a Reader whose charset comes from the charset parameter of
     * Content-Type, falling back to defaultCharset() when the header, its parameters or that
     * parameter are absent. An entity with no content stream is rejected with
     * IllegalStateException.
     */
    Reader reader(HttpEntity entity) throws IOException {
        final InputStream inputStream = entity.getContent();
        if (inputStream == null) {
            throw new IllegalStateException("No content");
        }
        final Header contentType = entity.getContentType();
        final Charset charSet;
        if (contentType == null) {
            // by default
            charSet = defaultCharset();
        } else {
            final String value = contentType.getValue();
            // Example: "application/json" has no ';', so sep is -1 and the default charset is
            // used.
            final int sep = value.indexOf(';');
            if (sep < 0) {
                // by default
                charSet = defaultCharset();
            } else {
                // The search starts at the ';', so "charset" is only looked for among the
                // parameters and not in the media type.
                final int charsetIndex = value.indexOf("charset", sep);
                if (charsetIndex < 0) {
                    // by default
                    charSet = defaultCharset();
                } else {
                    // Everything after the first '=' that follows "charset" is taken as the name
                    // and trimmed, so "application/json; charset=ISO-8859-1" yields ISO-8859-1;
                    // Charset.forName throws for a name the JVM does not support.
                    final int equalsIndex = value.indexOf('=', charsetIndex);
                    final String charsetName = value.substring(equalsIndex + 1);
                    charSet = Charset.forName(charsetName.trim());
                }
            }
        }
        // Closing this reader, as execute does, also closes the entity stream beneath it.
        return new InputStreamReader(inputStream, charSet);
    }

    /**
     * probably {@link java.nio.charset.StandardCharsets#UTF_8}
     */
    protected abstract Charset defaultCharset();

    /**
     * Where the token should be validated.
     * <br />
     * Should return {@code 200} if valid.
     */
    protected abstract URI tokenValidationURI();

    /**
     * Where to request for user attributes. User attributes should contain an
     * attribute named {@value #EXTERNAL_ID} that is the primary ID used by the
     * authorization service.
     * <br />
     * Should return {@code 200} if valid.
     */
    protected abstract URI userDataURI();

    /**
     * Used for normalize session data. This method is called before checking if user data already
     * exists or must be requested.
     * <br/>
     * Implementers may completely overwrite the data, but should retain the {@value #EXTERNAL_ID} property.
     */
    protected abstract Map<String, Object> normalize(Map<String, Object> sessionData);
}
