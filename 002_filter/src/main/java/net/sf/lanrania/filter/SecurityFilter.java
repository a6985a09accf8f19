/*
 * Guards requests by requiring exactly one session cookie, whose value is checked by the
 * SecurityService that SecurityServiceCoupling supplies. init must run first to fix the cookie
 * name. doFilter then finds the cookie, passes its value with the HTTP method and request entity
 * to isValid, and maps the returned status to a response code. Only a successful validation or an
 * absent service lets the request continue down the chain; every other outcome sets a status and
 * returns.
 */
package net.sf.lanrania.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.filter.security.SecurityService;
import net.sf.lanrania.filter.security.SecurityServiceCoupling;
import net.sf.lanrania.filter.security.SecurityValidationResponse;
import net.sf.lanrania.filter.security.SecurityValidationStatus;
import net.sf.lanrania.util.servlet.ServletUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityFilter implements Filter {

    private static final Logger LOGGER = LogManager.getLogger(SecurityFilter.class);

    /**
     * Name of the session cookie to look for; set once by init and read on every request.
     */
    private String cookieName;

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
        // A missing or empty init parameter falls back to AGCSESSION; any other value is trimmed,
        // so " SID " becomes SID.
        final String temp = filterConfig.getInitParameter("cookie-name");
        if (temp == null || temp.isEmpty()) {
            cookieName = "AGCSESSION";
        } else {
            cookieName = temp.trim();
        }
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
            throws ServletException {
        try {
            // With no service available, requests pass through without any check rather than being
            // rejected.
            final SecurityService securityService = SecurityServiceCoupling.service();
            if (securityService == null) {
                LOGGER.info("No security service");
                chain.doFilter(request, response);
            } else {
                final Cookie[] cookies = request.getCookies();
                // getCookies returns null when the request has no cookies at all, and that is
                // answered like a missing session cookie, with 401.
                if (cookies == null) {
                    LOGGER.debug("No cookie");
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                } else {
                    // Scans every cookie so duplicates are caught: with name SID and cookies [x,
                    // SID, SID], the first match is kept and the second, at i = 2, sets 400 and
                    // stops the loop.
                    Cookie cookie = null;
                    int length = cookies.length;
                    int i = 0;
                    while (i < length) {
                        final Cookie temp = cookies[i];
                        if (cookieName.equals(temp.getName())) {
                            if (cookie == null) {
                                cookie = temp;
                            } else {
                                LOGGER.debug("Multiple cookies");
                                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
                                break;
                            }
                        }
                        i++;
                    }
                    // i only falls short of length when a duplicate session cookie stopped the loop
                    if (length == i && cookie != null) {
                        final String token = cookie.getValue();
                        if (token == null || token.isEmpty()) {
                            LOGGER.debug("Empty Cookie");
                            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                        } else {
                            LOGGER.trace("Token received");
                            final String entity = ServletUtil.getEntity(request);
                            final String method = request.getMethod();
                            // The token is validated together with the HTTP method and the entity
                            // taken from the request, not on its own.
                            final SecurityValidationResponse result = securityService.isValid(token, method, entity);
                            final SecurityValidationStatus status = result.getStatus();
                            LOGGER.trace("status: {}", status);
                            // SUCCESS stores the validation data in the request attribute user for
                            // later filters and servlets, then continues the chain; any status
                            // other than UNAUTHORIZED or SUCCESS gives 403.
                            switch (status) {
                                case UNAUTHORIZED:
                                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                    break;
                                case SUCCESS:
                                    request.setAttribute("user", result.getData());
                                    chain.doFilter(request, response);
                                    break;
                                default:
                                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                    break;
                            }
                        }
                    } else if (cookie == null) {
                        LOGGER.debug("No cookie");
                        response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                    }
                }
            }
        } catch (final IOException | RuntimeException e) {
            LOGGER.error("An error", e);
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

    public void destroy() {
    }
}
