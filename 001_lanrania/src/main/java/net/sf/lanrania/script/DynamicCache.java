/*
 * Loads script files by name into parsed dynamic objects and keeps them in a process-wide cache.
 * The static initializer picks, once, where the files come from. load serves repeat names from the
 * cache and parses a file through load0 only on a miss.
 */
package net.sf.lanrania.script;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.sf.lanrania.util.dynamic.bridge.Dynamic;
import net.sf.lanrania.util.dynamic.bridge.DynamicFactoryCoupling;
import net.sf.lanrania.util.resource.ResourceLocator;
import net.sf.lanrania.util.resource.impl.ResourceLocatorClassImpl;
import net.sf.lanrania.util.resource.impl.ResourceLocatorFileImpl;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DynamicCache {

	private static final Logger LOGGER = LogManager.getLogger(DynamicCache.class);

	private static final String DIRECTORY = "DIRECTORY_SCRIPT";
	private static final String EXTENSION = "js";
	private static final String SUFFIX = '.' + EXTENSION;

	private static ResourceLocator LOCATOR;
	private static volatile Map<String,Dynamic> cache;

	static {
		assert SUFFIX.equals("." + EXTENSION);
		
		// The system property wins over the environment variable of the same name, and an empty
		// value counts as unset. With neither set, files are found relative to this class.
		String temp = System.getProperty(DIRECTORY);
		if (temp != null && !temp.isEmpty()) {			
			LOGGER.info("using {} (prop): {}", DIRECTORY, temp);			
			LOCATOR = new ResourceLocatorFileImpl(temp);
		} else {
			temp = System.getenv(DIRECTORY);			
			if (temp != null && !temp.isEmpty()) {		
				LOGGER.info("using {} (env): {}", DIRECTORY, temp);
				LOCATOR = new ResourceLocatorFileImpl(temp);
			} else {
				LOGGER.info("No {} defined, using default", DIRECTORY);
				LOCATOR = new ResourceLocatorClassImpl(DynamicCache.class);
			}
		}
		
		cache = Collections.emptyMap();
		assert cache != null && cache.isEmpty();
	}

	public static final Dynamic load(String scriptName) {
		Dynamic dynamic = cache.get(scriptName);
		// A miss is checked again under the class lock so two threads do not both load one name. A
		// script that is not found is stored as null, which the next call again treats as a miss.
		if (dynamic == null) {
			synchronized (DynamicCache.class) {
				dynamic = cache.get(scriptName);
				if (dynamic == null) {
					// Copy-on-write: the new entry goes into a fresh copy that is published
					// through the volatile field, so a reader holding the old map never sees it
					// change.
					Map<String,Dynamic> temp = new HashMap<>(cache);
					dynamic = load0(scriptName);
					temp.put(scriptName, dynamic);
					cache = temp;
				}
			}
		}
		return dynamic;
	}
	
	static Dynamic load0(String scriptName) {
		// For example, the name report becomes report.js, which is read as UTF-8 by the factory
		// registered for js.
		String filename = scriptName.concat(SUFFIX);
		LOGGER.debug(filename);
		try {
			InputStream inputStream = LOCATOR.open(filename);
			if (inputStream == null) return null;
			try {
				return DynamicFactoryCoupling.getByExtension(EXTENSION).createFrom(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
			} finally {		
				try {
					inputStream.close();
				} catch (IOException error) {
					LOGGER.warn("On closing resource", error);
				}
			}
		} catch (IOException error) {
			// An IOException from the try block becomes unchecked and carries the filename, while
			// a failure to close is only logged.
			throw new IllegalStateException(filename, error);
		}
		
	}	
}
