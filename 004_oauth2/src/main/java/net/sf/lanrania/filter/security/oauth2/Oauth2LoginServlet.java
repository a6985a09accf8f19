/*
 * Starts an OAuth2 login by redirecting the browser to the configured authorization URL, with the
 * configured authorization parameters and a fresh random state added as query parameters. The
 * state is stored in the HTTP session, which is created if needed, so Oauth2CallbackLoginServlet
 * can match it later.
 */
package net.sf.lanrania.filter.security.oauth2;

import java.io.IOException;
import java.net.URISyntaxException;
import java.util.UUID;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.HttpHeaders;
import org.apache.http.client.utils.URIBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Oauth2LoginServlet extends HttpServlet {

    private static final long serialVersionUID = 3775350057869684100L;

    private static final Logger LOGGER = LogManager.getLogger(Oauth2LoginServlet.class);

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp)
            throws ServletException, IOException {
        final String url;
        try {
            // Parameters are added after any query already in the configured URL, in configuration
            // order, with state last.
            final URIBuilder builder = new URIBuilder(Oauth2Configuration.getURequestAccessUrl());
            Oauth2Configuration.getAuthorizationParameters(new ValueProcessor() {

                @Override
                public void process(String name, String value) {
                    builder.addParameter(name, value);
                }
            });
            // The callback accepts only the code that comes back with this session's state
            final String state = UUID.randomUUID().toString();
            // getSession() creates the session if absent; a later login in the same session
            // overwrites the state, so only the newest redirect's callback is accepted.
            req.getSession().setAttribute(Oauth2CallbackLoginServlet.STATE, state);
            builder.addParameter("state", state);

            url = builder.toString();
            LOGGER.trace(url);
        } catch (URISyntaxException esx) {
            throw new IllegalStateException(esx);
        }

        // The answer is a bare 302 with a Location header and no body.
        resp.addHeader(HttpHeaders.LOCATION, url);
        resp.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
    }
}
