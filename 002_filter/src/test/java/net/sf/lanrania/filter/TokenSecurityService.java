/*
 * Stands in for a SecurityService in filter tests: the answer depends only on the token, and a
 * success carries a small user map whose entity echoes the requested resource.
 */
package net.sf.lanrania.filter;

import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.filter.security.SecurityService;
import net.sf.lanrania.filter.security.SecurityValidationResponse;
import net.sf.lanrania.filter.security.SecurityValidationStatus;

/**
 * Test service: "good" is accepted, "forbidden" is forbidden, any other token is unauthorized.
 */
public class TokenSecurityService implements SecurityService {

    @Override
    public SecurityValidationResponse isValid(String token, String method, String resource) {
        if ("good".equals(token)) {
            final Map<String, Object> user = new HashMap<>();
            user.put("email", "ann@example.com");
            // entity takes the resource argument, so a test can see which resource a request was
            // checked against.
            user.put("entity", resource);
            return new SecurityValidationResponse(SecurityValidationStatus.SUCCESS, user);
        }
        // Only the exact token "forbidden" gives FORBIDDEN; null or any other token gives
        // UNAUTHORIZED, built with the constructor that takes no user data.
        return new SecurityValidationResponse("forbidden".equals(token)
                ? SecurityValidationStatus.FORBIDDEN : SecurityValidationStatus.UNAUTHORIZED);
    }
}
