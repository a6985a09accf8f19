/*
 * Answers a POST with the current user's attributes as a JSON body, taken from the request
 * attribute "user". When that attribute is absent it answers with an empty JSON object.
 */
package net.sf.lanrania.filter.security.oauth2;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Oauth2ProfileServlet extends HttpServlet {

    private static final long serialVersionUID = 1011217135944578578L;

    private static final Logger LOGGER = LogManager.getLogger(Oauth2ProfileServlet.class);

    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException {
        final Object user;
        {
            // With no user attribute, the empty map serializes as {} with status 200 rather than
            // as an error.
            final Object attribute = req.getAttribute("user");
            if (attribute == null) {
                user = Collections.emptyMap();
            } else {
                LOGGER.debug("user data: {}", attribute);

                user = attribute;
            }
        }
        resp.setStatus(HttpServletResponse.SC_OK);
        // The encoding is set before getWriter is called, so the writer encodes in UTF-8.
        resp.setCharacterEncoding(StandardCharsets.UTF_8.name());
        resp.setContentType("application/json");

        try {
            final PrintWriter writer = resp.getWriter();
            try {
                // Any object Jackson can serialize is written; for example, a Map with eid=42
                // becomes {"eid":42}.
                MAPPER.writeValue(writer, user);
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (IOException eio) {
            LOGGER.error("when generating response", eio);
            // On a write failure the error is logged and the status is set to 500.
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

}
