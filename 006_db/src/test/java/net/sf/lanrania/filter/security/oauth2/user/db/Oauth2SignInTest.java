package net.sf.lanrania.filter.security.oauth2.user.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.util.Map;

import javax.servlet.http.HttpServlet;

import net.sf.lanrania.filter.security.SecurityServiceCoupling;
import net.sf.lanrania.filter.security.SecurityValidationResponse;
import net.sf.lanrania.filter.security.SecurityValidationStatus;
import net.sf.lanrania.filter.security.oauth2.Oauth2CallbackLoginServlet;
import net.sf.lanrania.filter.security.oauth2.Oauth2LoginServlet;
import net.sf.lanrania.filter.security.oauth2.Oauth2ProfileServlet;
import net.sf.lanrania.stubs.signin.SignInStubServlet;
import net.sf.lanrania.util.config.database.DatabaseCoupling;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;

/**
 * The sign-in chain (login, callback, Google service, user store, profile) against the sign-in
 * stand-in served by Jetty on this machine.
 */
public class Oauth2SignInTest {

    /**
     * Started once for the class and stopped after all tests.
     */
    private static Server server;

    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        // Port 0 lets the system pick a free port; the real port is only known after start and is
        // read back from the first connector.
        server = new Server(new InetSocketAddress("127.0.0.1", 0));
        final ServletContextHandler context = new ServletContextHandler();
        context.addServlet(SignInStubServlet.class, "/stub/*");
        server.setHandler(context);
        server.start();
        base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/stub";
        System.setProperty("GOOGLE_OAUTH2_URL", base);

        // oauth2.json pointing at the stand-in, ahead of 004's on the class path (the port is known only now)
        final Path dir = Paths.get(Oauth2SignInTest.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolve("net/sf/lanrania/filter/security/oauth2");
        Files.createDirectories(dir);
        // Parameter names are listed in order; the check in authorize expects the login URL to
        // begin with client_id then redirect_uri, matching access_request_parameters.
        Files.writeString(dir.resolve("oauth2.json"), "{\"access_url\": \"" + base + "/authorize\","
                + " \"access_request_parameters\": [\"client_id\", \"redirect_uri\", \"response_type\", \"scope\"],"
                + " \"token_url\": \"" + base + "/token\","
                + " \"token_request_parameters\": [\"client_id\", \"client_secret\", \"redirect_uri\", \"grant_type\"]}");

        // The whole user-database.sql, found next to DBOauth2UserService, is read as UTF-8 and run
        // as one statement so the user store exists before any sign-in stores a user.
        try (InputStream schema = DBOauth2UserService.class.getResourceAsStream("user-database.sql");
                Connection connection = DatabaseCoupling.getDatabaseBridge("aguacate").getDataSource().getConnection()) {
            connection.createStatement().execute(new String(schema.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    @AfterClass
    public static void stop() throws Exception {
        server.stop();
    }

    /**
     * Invokes the servlet without a container, so status, headers and cookies are read from the
     * mock response.
     */
    private static MockHttpServletResponse call(HttpServlet servlet, MockHttpServletRequest request) throws Exception {
        final MockHttpServletResponse response = new MockHttpServletResponse();
        servlet.service(request, response);
        return response;
    }

    /** Login, then the stand-in's authorization endpoint: answers the callback request it redirects to. */
    private static MockHttpServletRequest authorize(String user) throws Exception {
        final MockHttpServletRequest request = new MockHttpServletRequest("GET", "/login");
        final MockHttpServletResponse login = call(new Oauth2LoginServlet(), request);
        assertEquals(302, login.getStatus());
        final String location = login.getHeader("Location");
        assertTrue(location, location.startsWith(base + "/authorize?client_id=aguacate&redirect_uri="));

        final HttpURLConnection authorize = (HttpURLConnection) new URL(location + "&user=" + user).openConnection();
        // Redirects are not followed: the Location points at localhost:8080, which nothing serves
        // here, and only its query is needed.
        authorize.setInstanceFollowRedirects(false);
        assertEquals(302, authorize.getResponseCode());
        final String redirect = authorize.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("http://localhost:8080/callback?code="));

        final MockHttpServletRequest callback = new MockHttpServletRequest("GET", "/callback");
        // The callback shares the login's session; a fresh session gets 403, as the second test
        // shows.
        callback.setSession(request.getSession());
        // Splits the query at the first '?', pairs at '&', and each pair at its first '=' only,
        // decoding the value; "code=abc&state=x%3D" gives code=abc and state=x=.
        for (String pair : redirect.substring(redirect.indexOf('?') + 1).split("&")) {
            final String[] nameValue = pair.split("=", 2);
            callback.addParameter(nameValue[0], URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
        }
        return callback;
    }

    /** Login, the stand-in's authorization endpoint, then the callback: answers the session cookie. */
    private static String signIn(String user) throws Exception {
        // The AGCSESSION cookie value is what the tests then pass as the token to validate.
        return call(new Oauth2CallbackLoginServlet(), authorize(user)).getCookie("AGCSESSION").getValue();
    }

    @Test
    public void signInFetchesTheUserOnceAndServesTheProfile() throws Exception {
        final String token = signIn("ann");
        final Map<String, Object> ann = Map.of("id", "ann", "email", "ann@example.com", "name", "ann");
        final SecurityValidationResponse first = SecurityServiceCoupling.service().isValid(token, "GET", "books");
        assertEquals(SecurityValidationStatus.SUCCESS, first.getStatus());
        assertEquals(ann, first.getData());
        // After the first validation, the same data is in the user store.
        assertEquals(ann, new DBOauth2UserService().userData("ann"));
        // "~~~" is "fn5-" in base64url, as the stand-in writes the id_token like every provider
        assertEquals("~~~~~", SecurityServiceCoupling.service().isValid(signIn("~~~~~"), "GET", "books").getData().get("id"));

        // a stored user is read from the store, not from userinfo
        new DBOauth2UserService().store("bob", Map.of("name", "Bob from the store"));
        // Without the stored entry, userinfo would give id, email and name for bob; getting the
        // stored map shows that the store is consulted first.
        assertEquals(Map.of("name", "Bob from the store"),
                SecurityServiceCoupling.service().isValid(signIn("bob"), "GET", "books").getData());

        final MockHttpServletRequest profile = new MockHttpServletRequest("POST", "/profile");
        // The profile servlet is given the user as a request attribute, as a filter would set it,
        // and must echo it back as JSON.
        profile.setAttribute("user", first.getData());
        final MockHttpServletResponse response = call(new Oauth2ProfileServlet(), profile);
        assertTrue(response.getContentType().startsWith("application/json"));
        assertEquals(ann, new ObjectMapper().readValue(response.getContentAsString(), Map.class));
    }

    @Test
    public void rejectedTokenAndCodeFail() throws Exception {
        // A token the sign-in never issued is not valid.
        assertEquals(SecurityValidationStatus.UNAUTHORIZED,
                SecurityServiceCoupling.service().isValid("not-issued", "GET", "books").getStatus());
        final MockHttpServletRequest callback = new MockHttpServletRequest("GET", "/callback");
        callback.addParameter("code", "not-issued");
        callback.setSession(new MockHttpSession());
        callback.getSession().setAttribute("oauth2_state", "issued");
        callback.addParameter("state", "issued");
        assertThrows(IllegalStateException.class, () -> call(new Oauth2CallbackLoginServlet(), callback));

        // a code with another session's state, or with none, is refused and signs nobody in
        final MockHttpServletRequest forged = authorize("mallory");
        forged.setSession(new MockHttpSession());
        final MockHttpServletResponse refused = call(new Oauth2CallbackLoginServlet(), forged);
        assertEquals(403, refused.getStatus());
        assertNull(refused.getCookie("AGCSESSION"));
    }
}
