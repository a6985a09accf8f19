package net.sf.lanrania.filter.security.oauth2.google;

import java.net.URI;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.filter.security.oauth2.AbstractOauth2SecurityService;

public class GoogleOauth2SecurityService extends AbstractOauth2SecurityService {

	@Override
	protected Charset defaultCharset() {
		return StandardCharsets.UTF_8;
	}

	@Override
	protected URI tokenValidationURI() {
		return URI.create("https://www.googleapis.com/oauth2/v1/tokeninfo");
	}

	@Override
	protected URI userDataURI() {
		return URI.create("https://www.googleapis.com/oauth2/v1/userinfo");
	}

	@Override
	protected Map<String, Object> normalize(Map<String, Object> tokenData) {
		Map<String, Object> map = new HashMap<>();
		// Google's "user_id" becomes the shared "eid" key. A key missing from tokenData is stored
		// as a null value rather than left out.
		map.put("eid", tokenData.get("user_id"));
		map.put("email", tokenData.get("email"));
		return map;
	}
}
