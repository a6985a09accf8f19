/*
 * Pluggable store of user attribute maps, keyed by external ID.
 */
package net.sf.lanrania.filter.security.oauth2;

import java.util.Map;

public interface Oauth2UserService {

    Map<String, Object> userData(final String eid);

    void store(final String eid, Map<String, Object> userData);
}
