package net.sf.lanrania.util.meta;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Reads an artifact's build data from the pom.properties that Maven packs into its jar.
 */
public final class MetaCoupling {

	private static final Logger LOGGER = LogManager.getLogger(MetaCoupling.class);

	private MetaCoupling() {
	}

	/**
	 * Where the file is absent or unreadable, the version is "unknown".
	 */
	public static Meta get(final Class<?> klass, final String group, final String artifact) {
		final Properties properties = new Properties();
		try (InputStream inputStream = klass.getResourceAsStream("/META-INF/maven/" + group + "/" + artifact + "/pom.properties")) {
			if (inputStream != null) {
				properties.load(inputStream);
			}
		} catch (IOException e) {
			LOGGER.warn("reading pom.properties", e);
		}
		return new Meta(properties.getProperty("version", "unknown"));
	}

}
