package net.sf.lanrania.config;

import net.sf.lanrania.config.impl.ConfigurationImpl;
import net.sf.lanrania.config.spi.PathInfoCompilerImpl;
import net.sf.lanrania.util.resource.ResourceLocator;
import net.sf.lanrania.util.resource.impl.ResourceLocatorClassImpl;
import net.sf.lanrania.util.resource.impl.ResourceLocatorFileImpl;
import net.sf.lanrania.validator.impl.ValidatorConverterImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility class to build the configuration instance
 */
public final class ConfigurationFactory {

	private static final String DIRECTORY_CONFIGURATION = "DIRECTORY_CONFIGURATION";
	private static final Logger LOGGER = LogManager.getLogger(ConfigurationFactory.class);

	/**
	 * Private constructor to prevent instantiation of this class
	 */
	private ConfigurationFactory() {
	}

	public static ResourceLocator createLocator() {

		// Locator implementation to use, if the property DIRECTORY_CONFIGURATION
		// is defined will use it, otherwise will use the resources from the class path

		String temp;
		ResourceLocator locator;

		// The system property wins over the environment variable of the same name, and an empty
		// value counts as undefined, so it falls through to the next source.
		temp = System.getProperty(DIRECTORY_CONFIGURATION);
		if ((temp != null) && (!temp.isEmpty())) {
			LOGGER.info("using DIRECTORY_CONFIGURATION (prop): {}", temp);
			locator = new ResourceLocatorFileImpl(temp);

		} else {
			// try the environment variable
			temp = System.getenv(DIRECTORY_CONFIGURATION);
			if ((temp != null) && (!temp.isEmpty())) {
				LOGGER.info("using DIRECTORY_CONFIGURATION (env): {}", temp);
				locator = new ResourceLocatorFileImpl(temp);
			} else {
				LOGGER.info("No DIRECTORY_CONFIGURATION defined, using default");
				// With neither source set, resources are looked up on the class path relative to
				// ConfigurationImpl.
				locator = new ResourceLocatorClassImpl(ConfigurationImpl.class);
			}
		}
		return locator;
	}

	/**
	 * Create and intialize the configuration object
	 */
	public static Configuration create() {

		// Each call builds a new configuration; ConfigurationImpl reads DIRECTORY_CONFIGURATION once, when it loads.
		return new ConfigurationImpl(new PathInfoCompilerImpl(), new ValidatorConverterImpl());
	}
}
