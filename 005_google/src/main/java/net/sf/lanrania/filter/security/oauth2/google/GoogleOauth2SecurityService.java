/*
 * Supplies the Google-specific settings to the abstract OAuth2 service: a UTF-8 default charset,
 * token-info and user-info URIs built on one base URL that is fixed when the class loads, and a
 * reduction of token data to two keys.
 */
package net.sf.lanrania.filter.security.oauth2.google;

import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.filter.security.oauth2.AbstractOauth2SecurityService;

public class GoogleOauth2SecurityService extends AbstractOauth2SecurityService {

	private static final String ENVIRONMENT = "GOOGLE_OAUTH2_URL";

	/**
	 * Base URL of the endpoints: the system property, then the environment variable of the same
	 * name, then Google's.
	 */
	private static final String BASE;

	static {
		String temp = System.getProperty(ENVIRONMENT);
		// An empty property counts as unset, so it falls through to the environment variable.
		if (temp == null || temp.isEmpty()) {
			temp = System.getenv(ENVIRONMENT);
		}
		BASE = temp == null || temp.isEmpty() ? "https://www.googleapis.com" : temp;
	}

	@Override
	protected Charset defaultCharset() {
		return StandardCharsets.UTF_8;
	}

	@Override
	protected URI tokenValidationURI() {
		return URI.create(BASE + "/oauth2/v1/tokeninfo");
	}

	@Override
	protected URI userDataURI() {
		return URI.create(BASE + "/oauth2/v1/userinfo");
	}

	@Override
	protected Map<String, Object> normalize(Map<String, Object> tokenData) {
		// Only user_id, renamed to eid, and email are kept. A key absent from tokenData is stored
		// with a null value rather than left out.
		Map<String, Object> map = new HashMap<>();
		map.put("eid", tokenData.get("user_id"));
		map.put("email", tokenData.get("email"));
		return map;
	}
}
