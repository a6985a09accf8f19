/*
 * Loads the OAuth2 client settings once, when the class is first used. oauth2.json, read from this
 * class's package on the classpath, names the authorization and token endpoint URLs and the
 * parameter keys each request carries, and oauth2.properties supplies the values for those keys.
 * The getters expose the URLs, and the two parameter methods pass each configured key with its
 * property value to a ValueProcessor, which the login and callback servlets use to build their
 * requests. A missing file or required URL makes class initialization fail, so no caller sees a
 * partly loaded configuration.
 */
package net.sf.lanrania.filter.security.oauth2;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Oauth2Configuration {

    private static final Logger LOGGER = LogManager.getLogger(Oauth2Configuration.class);

    /**
     * Endpoint URLs, both required to be present and non-empty in oauth2.json.
     */
    private static final String ACC_URL, TOKEN_URL;

    /**
     * Ordered parameter keys for the authorization redirect and the token request; this order is
     * the order in which parameters are added.
     */
    private static final String[] ACC_REQ, TOKEN_REQ;

    /**
     * Property values keyed by name, filled from oauth2.properties and not modified after the
     * static block.
     */
    private static final Map<String, String> DATA;

    static {
        {
            final Reader reader =
                    new InputStreamReader(openResource("oauth2.json"), StandardCharsets.UTF_8);
            try {
                @SuppressWarnings("unchecked")
                final Map<?, ?> OAUTH2 = new ObjectMapper().readValue(reader, Map.class);
                {
                    final String url = (String) OAUTH2.get("access_url");
                    // An absent or empty URL stops class initialization, with the JSON key's name
                    // as the message.
                    if (url == null || url.isEmpty()) {
                        throw new IllegalArgumentException("access_url");
                    }
                    ACC_URL = url;

                    @SuppressWarnings("unchecked")
                    final List<String> req = (List<String>) OAUTH2.get("access_request_parameters");
                    // The array keeps the order of the JSON array.
                    ACC_REQ = req.toArray(new String[req.size()]);
                }
                {
                    final String url = (String) OAUTH2.get("token_url");
                    if (url == null || url.isEmpty()) {
                        throw new IllegalArgumentException("token_url");
                    }
                    TOKEN_URL = url;

                    @SuppressWarnings("unchecked")
                    final List<String> req = (List<String>) OAUTH2.get("token_request_parameters");
                    TOKEN_REQ = req.toArray(new String[req.size()]);
                }
            } catch (IOException eio) {
                throw new IllegalStateException(eio);
            } finally {
                try {
                    reader.close();
                } catch (IOException eio) {
                    LOGGER.warn("Closing Reader resource", eio);
                }
            }
        }
        {
            final Properties props = new Properties();
            final Map<String, String> env = new HashMap<>();

            {
                final Reader reader =
                        new InputStreamReader(openResource("oauth2.properties"), StandardCharsets.UTF_8);
                try {
                    props.load(reader);
                } catch (IOException eio) {
                    throw new IllegalArgumentException(eio);
                } finally {
                    try {
                        reader.close();
                    } catch (IOException eio) {
                        LOGGER.warn("Closing Reader resource", eio);
                    }
                }
            }
            // Only non-null values are copied as strings, so DATA.get returns null only for keys
            // the properties file lacks.
            for (Map.Entry<?, ?> entry : props.entrySet()) {
                final Object value = entry.getValue();
                if (value != null) {
                    env.put(entry.getKey().toString(), value.toString());
                }
            }

            LOGGER.trace("data: {}", env.keySet());

            DATA = env;
        }
    }

    private Oauth2Configuration() {
    }

    public static String getURequestAccessUrl() {
        return ACC_URL;
    }

    public static String getURequestTokenUrl() {
        return TOKEN_URL;
    }

    /**
     * Calls the processor once per authorization key in configured order; for example, keys
     * [client_id, scope] give two calls, and a key absent from the properties is passed with a
     * null value.
     */
    public static void getAuthorizationParameters(ValueProcessor processor) {
        for (String key : ACC_REQ) {
            processor.process(key, DATA.get(key));
        }
    }

    /**
     * Same as getAuthorizationParameters, for the token request keys.
     */
    public static void getTokenParameters(ValueProcessor processor) {
        for (String key : TOKEN_REQ) {
            processor.process(key, DATA.get(key));
        }
    }

    /**
     * Opens a resource resolved relative to this class's package and throws
     * IllegalArgumentException naming it when absent; with trace logging on, it resolves the URL
     * first so the log shows where the file was found.
     */
    static InputStream openResource(String name) {
        if (LOGGER.isTraceEnabled()) {
            final URL resource = Oauth2Configuration.class.getResource(name);
            LOGGER.trace("resource ({}): {}", name, resource);
            if (resource == null) {
                throw new IllegalArgumentException(name);
            }
            try {
                return resource.openStream();
            } catch (IOException eio) {
                throw new IllegalStateException(eio);
            }
        }
        final InputStream resourceAsStream = Oauth2Configuration.class.getResourceAsStream(name);
        if (resourceAsStream == null) {
            throw new IllegalArgumentException(name);
        }
        return resourceAsStream;
    }
}
