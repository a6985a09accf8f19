// Stand-in for the OAuth2 sign-in provider, which these machines cannot reach. Mapped under
// /stub/*, it serves /authorize, /token, /oauth2/v1/tokeninfo and /oauth2/v1/userinfo (the paths
// GoogleOauth2SecurityService calls under its base URL), and issues and checks its own codes and
// tokens, kept in memory.
package net.sf.lanrania.stubs.signin;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Codes from /authorize stay in CODES until /token removes them, so each code can be redeemed only
 * once. /token then records a bearer token with a one-hour Grant in TOKENS and answers with an
 * HMAC-signed id_token. The GET info paths accept only an unexpired bearer token. All state is
 * static, so it is shared by every instance in the JVM and lost when the JVM restarts.
 */
public class SignInStubServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    private static final ObjectMapper MAPPER = new ObjectMapper();

    private static final long LIFETIME_S = 3600;

    private static final byte[] KEY = new byte[32];

    static {
        new SecureRandom().nextBytes(KEY);
    }

    /** Issued codes (one use each) and tokens, to the user they were issued for. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Map<String, Grant> TOKENS = new ConcurrentHashMap<>();

    private static final class Grant {
        final String user;
        final long expires;

        Grant(String user, long expires) {
            this.user = user;
            this.expires = expires;
        }
    }

    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        final String path = String.valueOf(req.getPathInfo());
        if ("/authorize".equals(path)) {
            final String redirect = req.getParameter("redirect_uri");
            if (redirect == null) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
                return;
            }
            String user = req.getParameter("user");
            if (user == null || user.isEmpty()) {
                user = req.getParameter("login_hint");
            }
            final String code = UUID.randomUUID().toString();
            CODES.put(code, user == null || user.isEmpty() ? "user" : user);
            final String state = req.getParameter("state");
            resp.sendRedirect(redirect + (redirect.indexOf('?') < 0 ? '?' : '&') + "code=" + code
                    + (state == null ? "" : "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8)));
            return;
        }
        final String authorization = req.getHeader("Authorization");
        final Grant grant = authorization == null ? null : TOKENS.get(authorization.replace("Bearer ", ""));
        final long left = grant == null ? 0 : (grant.expires - System.currentTimeMillis()) / 1000;
        if (left <= 0) {
            resp.sendError(HttpServletResponse.SC_UNAUTHORIZED);
        } else if ("/oauth2/v1/tokeninfo".equals(path)) {
            json(resp, Map.of("user_id", grant.user, "email", email(grant.user), "expires_in", left));
        } else if ("/oauth2/v1/userinfo".equals(path)) {
            json(resp, Map.of("id", grant.user, "email", email(grant.user), "name", grant.user));
        } else {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
        }
    }

    @Override
    protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        if (!"/token".equals(req.getPathInfo())) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        final String code = req.getParameter("code");
        final String user = code == null ? null : CODES.remove(code);
        // Unlike a real OAuth2 token endpoint, this stub does not check client_id, client_secret
        // or redirect_uri; only an issued code and the grant_type matter.
        if (user == null || !"authorization_code".equals(req.getParameter("grant_type"))) {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            json(resp, Map.of("error", "invalid_grant"));
            return;
        }
        final String token = UUID.randomUUID().toString();
        final long now = System.currentTimeMillis();
        TOKENS.put(token, new Grant(user, now + LIFETIME_S * 1000));
        final String header = base64(Map.of("alg", "HS256", "typ", "JWT"));
        final String payload = base64(Map.of("sub", user, "email", email(user),
                "aud", String.valueOf(req.getParameter("client_id")), "iat", now / 1000,
                "exp", now / 1000 + LIFETIME_S));
        final String jwt = header + '.' + payload + '.' + sign(header + '.' + payload);
        json(resp, Map.of("access_token", token, "id_token", jwt, "expires_in", LIFETIME_S,
                "token_type", "Bearer"));
    }

    static String email(String user) {
        return user.indexOf('@') < 0 ? user + "@example.com" : user;
    }

    static String base64(Map<String, Object> value) throws IOException {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(MAPPER.writeValueAsBytes(value));
    }

    static String sign(String content) {
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            final byte[] signature = mac.doFinal(content.getBytes(StandardCharsets.US_ASCII));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(signature);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    static void json(HttpServletResponse resp, Map<String, Object> value) throws IOException {
        resp.setContentType("application/json;charset=UTF-8");
        MAPPER.writeValue(resp.getOutputStream(), value);
    }
}
