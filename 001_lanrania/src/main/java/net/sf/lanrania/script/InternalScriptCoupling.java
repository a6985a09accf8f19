/*
 * Loads named JavaScript resources as InternalScript objects and caches them for the life of the
 * process. A static block picks the script source once: a file directory named by the
 * DIRECTORY_SCRIPT system property, else by the environment variable of the same name, else
 * resources beside this class. On a cache miss, load calls load0, which opens the name plus ".js"
 * and hands the reader to the JavaScript factory to compile.
 */
package net.sf.lanrania.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.script.spi.JavascriptInternalScriptFactory;
import net.sf.lanrania.util.resource.ResourceLocator;
import net.sf.lanrania.util.resource.impl.ResourceLocatorClassImpl;
import net.sf.lanrania.util.resource.impl.ResourceLocatorFileImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class InternalScriptCoupling {

    private static final Logger LOGGER = LogManager.getLogger(InternalScriptCoupling.class);

    private static final String DIRECTORY = "DIRECTORY_SCRIPT";

    private static ResourceLocator LOCATOR;

    private static final InternalScriptFactory FACTORY = new JavascriptInternalScriptFactory();

    /**
     * Copy-on-write map: readers use the current reference without locking, and writers publish a
     * whole new map, so a reader never sees a map while it is being changed.
     */
    private static volatile Map<String, InternalScript> cache;

    static {
        final String property = System.getProperty(DIRECTORY);

        // An empty value counts as unset, so lookup falls through to the next source.
        if (property != null && !property.isEmpty()) {
            LOGGER.info("using DIRECTORY_SCRIPT (prop): {}", property);
            LOCATOR = new ResourceLocatorFileImpl(property);
        } else {
            final String variable = System.getenv(DIRECTORY);

            if (variable != null && !variable.isEmpty()) {
                LOGGER.info("using DIRECTORY_SCRIPT (env): {}", variable);
                LOCATOR = new ResourceLocatorFileImpl(variable);
            } else {
                LOGGER.info("No DIRECTORY_SCRIPT defined, using default");
                LOCATOR = new ResourceLocatorClassImpl(InternalScriptCoupling.class);
            }
        }

        cache = Collections.emptyMap();
    }

    private InternalScriptCoupling() {

    }

    /**
     * Double-checked lookup: the second get under the class lock keeps two threads from compiling
     * the same script. For load("report") the resource read is report.js.
     */
    public static final InternalScript load(String scriptName) {

        InternalScript result = cache.get(scriptName);

        if (result == null) {
            synchronized (InternalScriptCoupling.class) {
                result = cache.get(scriptName);
                if (result == null) {
                    final Map<String, InternalScript> temp = new HashMap<>(cache);
                    result = load0(scriptName);
                    temp.put(scriptName, result);
                    // A missing script is stored as null, so later calls miss again and retry the
                    // load under the lock.
                    cache = temp;
                }
            }
        }

        return result;
    }

    static InternalScript load0(String scriptName) {
        final String filename = scriptName.concat(".js");
        LOGGER.debug(filename);
        try {
            final InputStream inputStream = InternalScriptCoupling.LOCATOR.open(filename);
            if (inputStream == null) {
                return null;
            } else {
                final Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
                try {
                    return InternalScriptCoupling.FACTORY.build(reader);
                } finally {
                    try {
                        reader.close();
                    } catch (final IOException e) {
                        LOGGER.warn("On closing resource", e);
                    }
                }
            }
        } catch (final IOException e) {
            // Read failures are rethrown unchecked, with the file name as the message.
            throw new IllegalStateException(filename, e);
        }
    }
}
