/*
 * Tests two security filters: the bearer-token filter and the session-cookie filter. run tells a
 * blocked request, where the chain never ran and the status is returned, from a passed one, where
 * the "user" attribute the filter set is returned. A second bearer test runs the filter in front
 * of AguacateServlet to show that the user arrives at /who as the response's metadata. The token
 * and cookie values good, bad and forbidden are expected to map to a user, 401 and 403
 * respectively.
 */
package net.sf.lanrania.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.StringReader;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.Cookie;

import net.sf.lanrania.AguacateServlet;
import net.sf.lanrania.util.codec.bridge.CodecCoupling;

import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;

public class SecurityFilterTest {

    /** Runs the filter; answers the status, or 0 with the "user" attribute when the chain ran. */
    private static Object run(Filter filter, MockHttpServletRequest request) throws Exception {
        final MockHttpServletResponse response = new MockHttpServletResponse();
        final MockFilterChain chain = new MockFilterChain();
        filter.doFilter(request, response, chain);
        // MockFilterChain records a request only when it was invoked, so null means the filter
        // stopped the request. A rejected request must also carry no user.
        if (chain.getRequest() == null) {
            assertNull(request.getAttribute("user"));
            return response.getStatus();
        }
        return request.getAttribute("user");
    }

    private static MockHttpServletRequest request(String authorization, Cookie... cookies) {
        final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/api/books/1");
        // The cookie case expects entity "books" for this path.
        request.setPathInfo("/books/1");
        if (authorization != null) {
            request.addHeader("Authorization", authorization);
        }
        // Cookies are set only when given, so requests without cookies stay cookie-free.
        if (cookies.length > 0) {
            request.setCookies(cookies);
        }
        return request;
    }

    @Test
    public void bearerPassesValidTokenThroughTheDataScript() throws Exception {
        final Filter filter = new SecurityFilterAuthorizationBearer();
        // process.js (test resource beside TokenDataProcessImpl) keeps the email and adds a role
        assertEquals(Map.of("email", "ann@example.com", "role", "reader"), run(filter, request("Bearer good")));
        assertEquals(401, run(filter, request(null)));
        // A token under another scheme is refused just like a missing header.
        assertEquals(401, run(filter, request("Basic good")));
        assertEquals(401, run(filter, request("Bearer bad")));
        assertEquals(403, run(filter, request("Bearer forbidden")));
    }

    @Test
    public void bearerUserIsTheServletMetadata() throws Exception {
        final AguacateServlet servlet = new AguacateServlet();
        // The servlet is initialised with an empty config and destroyed in finally, even when an
        // assertion fails.
        servlet.init(new MockServletConfig());
        try {
            final MockHttpServletRequest request = request("Bearer good");
            request.setPathInfo("/who");
            final MockHttpServletResponse response = new MockHttpServletResponse();
            // The chain runs the filter first and then the servlet.
            new MockFilterChain(servlet, new SecurityFilterAuthorizationBearer()).doFilter(request, response);
            assertEquals(200, response.getStatus());
            assertEquals(Map.of("metadata", Map.of("email", "ann@example.com", "role", "reader")),
                    CodecCoupling.jsonCodecBridge().decodeMap(new StringReader(response.getContentAsString())));
        } finally {
            servlet.destroy();
        }
    }

    @Test
    public void cookiePassesValidSession() throws Exception {
        final Filter filter = new SecurityFilter();
        filter.init(new MockFilterConfig());
        assertEquals(Map.of("email", "ann@example.com", "entity", "books"),
                run(filter, request(null, new Cookie("AGCSESSION", "good"))));
        assertEquals(401, run(filter, request(null)));
        assertEquals(401, run(filter, request(null, new Cookie("OTHER", "good"))));
        assertEquals(401, run(filter, request(null, new Cookie("AGCSESSION", "bad"))));
        assertEquals(403, run(filter, request(null, new Cookie("AGCSESSION", "forbidden"))));
        // Two cookies with the configured name give 400 rather than either one being chosen.
        assertEquals(400, run(filter, request(null, new Cookie("AGCSESSION", "good"), new Cookie("AGCSESSION", "good"))));

        final MockFilterConfig config = new MockFilterConfig();
        config.addInitParameter("cookie-name", "SID");
        // Re-initialising with cookie-name switches which cookie is read, so the default
        // AGCSESSION no longer authenticates.
        filter.init(config);
        assertEquals(401, run(filter, request(null, new Cookie("AGCSESSION", "good"))));
        assertEquals("ann@example.com", ((Map<?, ?>) run(filter, request(null, new Cookie("SID", "good")))).get("email"));
    }
}
