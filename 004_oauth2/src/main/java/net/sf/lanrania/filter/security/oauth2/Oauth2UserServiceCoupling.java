/*
 * Finds the Oauth2UserService implementation through ServiceLoader when the class is initialized,
 * and forwards every lookup and store to it.
 */
package net.sf.lanrania.filter.security.oauth2;

import java.util.Iterator;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Oauth2UserServiceCoupling {

    private static final Logger LOGGER = LogManager.getLogger(Oauth2UserServiceCoupling.class);

    private static final Oauth2UserService INSTANCE;

    static {
        final Iterator<Oauth2UserService> iterator =
                ServiceLoader.load(Oauth2UserService.class).iterator();
        // at least one instance should exist
        if (!iterator.hasNext()) {
            throw new IllegalStateException(
                    "No instance of " + Oauth2UserService.class.getName());
        }

        // The first provider found wins, and further ones are only logged; with none, class
        // initialization fails and the first call here throws ExceptionInInitializerError.
        INSTANCE = iterator.next();
        while (iterator.hasNext()) {
            final Oauth2UserService extra = iterator.next();

            LOGGER.warn("Unused instance of {}", extra.getClass().getName());
        }
    }

    private Oauth2UserServiceCoupling() {
    }

    /**
     * Returns whatever the provider returns; isValid treats null as an unknown user and fetches
     * the data remotely.
     */
    public static Map<String, Object> userData(final String eid) {
        return INSTANCE.userData(eid);
    }

    public static void register(final String eid, Map<String, Object> data) {
        INSTANCE.store(eid, data);
    }
}
