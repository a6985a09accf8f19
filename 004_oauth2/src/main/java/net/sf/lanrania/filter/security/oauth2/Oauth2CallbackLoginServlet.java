/*
 * Handles the OAuth2 redirect back from the authorization server. It checks that the returned
 * state matches the one Oauth2LoginServlet stored in the session, exchanges the authorization code
 * for tokens at the configured token URL, and gives the access token to the browser as an HttpOnly
 * cookie. The exchange is a form POST built from the configured token parameters plus the code,
 * sent through execute, which accepts only a 200 response with a JSON object body. The id_token
 * payload is decoded only for trace logging, and expires_in and token_type are also only logged.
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
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Oauth2CallbackLoginServlet extends HttpServlet {

    private static final long serialVersionUID = 8601065504227715173L;

    private static final Logger LOGGER = LogManager.getLogger(Oauth2CallbackLoginServlet.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    /**
     * Session attribute name shared with Oauth2LoginServlet, which stores a random value under it
     * before redirecting here.
     */
    static final String STATE = "oauth2_state";

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        // Trace output lists each request parameter as name=value joined by " & ", for example
        // code=xyz & state=abc, using only the first value of a repeated name; with no parameters
        // it logs "{}".
        if (LOGGER.isTraceEnabled()) {
            final Enumeration<String> names = req.getParameterNames();
            if (names.hasMoreElements()) {
                final StringBuilder pairs = new StringBuilder();
                String name = names.nextElement();

                pairs.append(name).append('=').append(req.getParameter(name));
                while (names.hasMoreElements()) {
                    name = names.nextElement();

                    pairs.append(" & ").append(name).append('=').append(req.getParameter(name));
                }
                LOGGER.trace(pairs.toString());
            } else {
                LOGGER.trace("{}");
            }
        }

        // getSession(false) does not create a session here; a request without one has no stored
        // state and is refused with 403.
        final HttpSession session = req.getSession(false);
        final Object state = session == null ? null : session.getAttribute(STATE);
        // The state parameter must equal the stored value exactly; a missing parameter, a
        // mismatch, or a replay after the attribute was removed all give 403 before anything is
        // sent to the token endpoint.
        if (state == null || !state.equals(req.getParameter("state"))) {
            LOGGER.warn("State not issued to this session");
            resp.sendError(HttpServletResponse.SC_FORBIDDEN);
            return;
        }
        // Removing the state before the exchange makes it single-use: a second callback with the
        // same state fails the check above even if the exchange below throws.
        session.removeAttribute(STATE);

        final String code = req.getParameter("code");

        final HttpPost request = new HttpPost(URI.create(Oauth2Configuration.getURequestTokenUrl()));
        final List<NameValuePair> params = new ArrayList<>();
        // Configured token parameters come first, in configuration order, and the code is appended
        // last; a key missing from oauth2.properties is added with a null value.
        Oauth2Configuration.getTokenParameters(new ValueProcessor() {

            @Override
            public void process(String name, String value) {
                params.add(new BasicNameValuePair(name, value));
            }
        });
        params.add(new BasicNameValuePair("code", code));

        // The body is sent as application/x-www-form-urlencoded, with names and values encoded in
        // UTF-8.
        request.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        final CloseableHttpClient client = HttpClients.createDefault();
        try {
            // execute throws IllegalStateException for any status but 200, so the fields below are
            // only read from a successful token response.
            final Map<String, Object> sessionData = execute(client, request);

            // The casts expect strings for the tokens and token_type and a number for expires_in;
            // a field of another JSON type throws ClassCastException.
            final String token = (String) sessionData.get("access_token");

            final String jwt = (String) sessionData.get("id_token");

            final Number expiration_s = (Number) sessionData.get("expires_in");
            LOGGER.trace(String.valueOf(expiration_s));

            final String type = (String) sessionData.get("token_type");
            LOGGER.trace(type);

            final String refresh = (String) sessionData.get("refresh_token");

            // A JWT is three base64url segments separated by dots; index 1 is the claims payload,
            // decoded with the URL-safe alphabet and read as UTF-8 only for the trace log.
            final String[] jwtparts = jwt.split("\\.");
            final byte[] decode = Base64.getUrlDecoder().decode(jwtparts[1].getBytes(StandardCharsets.US_ASCII));
            LOGGER.trace(new String(decode, StandardCharsets.UTF_8));

            // The cookie carries the raw access token and is HttpOnly, so page scripts cannot read
            // it; with no max age set it lasts only for the browser session.
            final Cookie cookie = new Cookie("AGCSESSION", token);
            cookie.setHttpOnly(true);
            resp.addCookie(cookie);
        } catch (IOException eio) {
            throw new IllegalStateException(eio);
        } finally {
            try {
                client.close();
            } catch (IOException eio) {
                LOGGER.warn("On closing HttpClient", eio);
            }
        }
    }

    /**
     * Stricter than the security service's execute: a 200 response with a JSON object body is the
     * only outcome that returns, and a missing status line or any other code throws
     * IllegalStateException after a warning.
     */
    Map<String, Object> execute(CloseableHttpClient client, HttpUriRequest request)
            throws IOException, ClientProtocolException, JsonParseException, JsonMappingException {
        final CloseableHttpResponse response = client.execute(request);
        try {
            final StatusLine statusLine = response.getStatusLine();
            if (statusLine == null) {
                LOGGER.warn("No status line");
                throw new IllegalStateException();
            }

            switch (statusLine.getStatusCode()) {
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
            }
            // Reached for every non-200 status, for example a 400 or 401 from the token endpoint;
            // the reason phrase is the only detail logged.
            LOGGER.warn(statusLine.getReasonPhrase());
            throw new IllegalStateException();
        } finally {
            try {
                response.close();
            } catch (IOException eio) {
                LOGGER.warn("On closing HttpResponse", eio);
            }
        }
    }

    /**
     * Chooses the charset the same way as AbstractOauth2SecurityService.reader: the charset
     * parameter of Content-Type if present, else defaultCharset().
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
            final int sep = value.indexOf(';');
            if (sep < 0) {
                // by default
                charSet = defaultCharset();
            } else {
                final int charsetIndex = value.indexOf("charset", sep);
                if (charsetIndex < 0) {
                    // by default
                    charSet = defaultCharset();
                } else {
                    final int equalsIndex = value.indexOf('=', charsetIndex);
                    final String charsetName = value.substring(equalsIndex + 1);
                    // Example: for "application/json;charset=UTF-8" the text after '=' is "UTF-8".
                    charSet = Charset.forName(charsetName.trim());
                }
            }
        }
        return new InputStreamReader(inputStream, charSet);
    }

    /**
     * Fallback used whenever the token response declares no charset.
     */
    Charset defaultCharset() {
        return StandardCharsets.UTF_8;
    }
}
