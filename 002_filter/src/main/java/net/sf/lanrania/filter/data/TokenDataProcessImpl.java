package net.sf.lanrania.filter.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.sf.lanrania.script.InternalScript;
import net.sf.lanrania.script.spi.JavascriptInternalScriptFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Passes token data through the "process" function of a script. With no script, the data comes
 * back unchanged.
 */
public class TokenDataProcessImpl implements TokenDataProcess {

    private static final Logger LOGGER = LogManager.getLogger(TokenDataProcessImpl.class);

    private static final String DEFAULT = "process.js";
    private static final String DEFAULT_EXTENSION = "js";

    static {
        assert DEFAULT.endsWith(".js");
    }

    private static final String ENVIRONMENT = "TOKEN_DATA_SCRIPT";

    /**
     * Written once by the static block below, and either both null or both set.
     */
    private static String VALUE;
    private static String EXTENSION;

    // The script path may be given by environment; its extension selects the script engine
    static {
        final String temp = System.getenv(ENVIRONMENT);
        if (temp == null || temp.isEmpty()) {
            VALUE = null;
            EXTENSION = null;
        } else {
            // The extension is the text after the last dot: "/opt/map.py" gives "py" and
            // "/opt/map.js" gives "js".
            final int index = temp.lastIndexOf('.');
            if (temp.endsWith(DEFAULT_EXTENSION) && index == temp.length() - DEFAULT_EXTENSION.length()) {
                EXTENSION = DEFAULT_EXTENSION;
            } else {
                EXTENSION = temp.substring(index + 1);
            }
            VALUE = temp;
        }
        assert VALUE == null && EXTENSION == null || VALUE != null && EXTENSION != null;
    }

    private final InternalScript script;

    /**
     *
     * @throws IllegalStateException if some thing is bad
     */
    public TokenDataProcessImpl() {
        try {
            if (VALUE == null) {
                LOGGER.info("Use default script: {}", DEFAULT);
                // This is a relative name, so the default script is looked up next to this class
                // in the package net/sf/lanrania/filter/data.
                final InputStream inputStream = TokenDataProcessImpl.class.getResourceAsStream(DEFAULT);
                // A missing default script is not an error. script stays null and process returns
                // its input.
                if (inputStream == null) {
                    script = null;
                } else {
                    try {
                        script = compile(DEFAULT_EXTENSION, inputStream);
                    } finally {
                        try {
                            inputStream.close();
                        } catch (final IOException e) {
                            LOGGER.warn("On closing resource", e);
                        }
                    }
                }
            } else {
                LOGGER.info("Use value ({}): {}", ENVIRONMENT, VALUE);
                // A missing or unreadable file named by TOKEN_DATA_SCRIPT throws here and surfaces
                // as IllegalStateException.
                final FileInputStream inputStream = new FileInputStream(VALUE);
                try {
                    script = compile(EXTENSION, inputStream);
                } finally {
                    try {
                        inputStream.close();
                    } catch (final IOException e) {
                        LOGGER.warn("On closing file", e);
                    }
                }
            }
        } catch (final IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * For each call to the method, the "process" function in the script is called.
     *
     * @param data of the token (user)
     *
     * @return process result
     *
     * @see TokenDataProcess#process(Map)
     */
    @Override
    public Map<String, Object> process(final Map<String, Object> data) {
        if (script == null) {
            return data;
        } else {
            // The map is the only argument to the script function, and its result is returned as
            // given.
            return (Map<String, Object>) script.eval("process", new Object[] { data });
        }
    }

    /**
     * Compiles the script read from the stream with the engine for the extension (JavaScript is the
     * only one); closes the stream.
     */
    InternalScript compile(final String extension, final InputStream inputStream) {
        try {
            // The script is read as UTF-8 whatever the platform charset. The stream is closed even
            // if engine lookup or compilation throws.
            return new JavascriptInternalScriptFactory()
                    .build(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } finally {
            try {
                inputStream.close();
            } catch (final IOException e) {
                LOGGER.warn("on close resource", e);
            }
        }
    }
}
