/*
 * Authenticates requests from an "Authorization: Bearer <token>" header using the SecurityService
 * from SecurityServiceCoupling, with the same status mapping as the cookie filter. The token is
 * validated with the HTTP method and request entity. On success the validation data passes through
 * the shared TokenDataProcess, which may reshape it with a script, and the result is stored as the
 * user attribute before the chain continues. Every other outcome only sets a status.
 */
package net.sf.lanrania.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.lanrania.filter.data.TokenDataProcess;
import net.sf.lanrania.filter.data.TokenDataProcessImpl;
import net.sf.lanrania.filter.security.SecurityService;
import net.sf.lanrania.filter.security.SecurityServiceCoupling;
import net.sf.lanrania.filter.security.SecurityValidationResponse;
import net.sf.lanrania.filter.security.SecurityValidationStatus;
import net.sf.lanrania.util.servlet.ServletUtil;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SecurityFilterAuthorizationBearer implements Filter {

    private static final Logger LOGGER = LogManager.getLogger(SecurityFilterAuthorizationBearer.class);

    private static final String PREFIX = "Bearer ";
    /**
     * Must equal the length of PREFIX; the static assert below checks this only when assertions
     * are enabled.
     */
    private static final int PREFIX_LENGTH = 7;

    /**
     * One instance, shared by all filter instances, is built when the class loads; its constructor
     * reads the script named by TOKEN_DATA_SCRIPT or the default resource, and an IOException
     * there becomes an IllegalStateException, so the class then fails to initialize.
     */
    private static final TokenDataProcess process = new TokenDataProcessImpl();

    static {
        assert PREFIX_LENGTH == PREFIX.length();
    }

    @Override
    public void init(final FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(final ServletRequest request, final ServletResponse response, final FilterChain chain)
            throws IOException, ServletException {
        doFilter((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    void doFilter(final HttpServletRequest request, final HttpServletResponse response, final FilterChain chain)
            throws ServletException {
        try {
            final SecurityService securityService = SecurityServiceCoupling.service();
            // A missing service lets the request through without checking the header.
            if (securityService == null) {
                LOGGER.info("No security service");
                chain.doFilter(request, response);
            } else {
                final String authorization = request.getHeader("Authorization");
                if (authorization == null || authorization.isEmpty()) {
                    LOGGER.debug("Not present or Empty Authorization");
                    response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                } else {
                    // The match is case-sensitive and needs the space, so "bearer abc" or a bare
                    // "Bearer" get 401. For "Bearer  abc " the text after seven characters is "
                    // abc ", which trims to "abc". "Bearer " followed only by spaces reaches
                    // isValid as an empty token.
                    if (authorization.startsWith(PREFIX)) {
                        final String token = authorization.substring(PREFIX_LENGTH).trim();
                        final String entity = ServletUtil.getEntity(request);
                        final String method = request.getMethod();
                        final SecurityValidationResponse result = securityService.isValid(token, method, entity);
                        final SecurityValidationStatus status = result.getStatus();
                        LOGGER.trace("status: {}", status);
                        switch (status) {
                            case UNAUTHORIZED:
                                response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
                                break;
                            case SUCCESS:
                                // Unlike the cookie filter, user holds the processed map rather
                                // than the raw validation data; when no script was loaded, process
                                // returns the map unchanged.
                                request.setAttribute("user", process.process(result.getData()));
                                chain.doFilter(request, response);
                                break;
                            default:
                                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                                break;
                        }
                    } else {
                        LOGGER.debug("No Bearer token");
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
