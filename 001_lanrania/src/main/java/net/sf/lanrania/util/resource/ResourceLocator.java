package net.sf.lanrania.util.resource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Finds a named resource.
 */
public interface ResourceLocator {

	/**
	 * @return the open resource, or null when there is none by that name
	 */
	InputStream open(String name) throws IOException;

}
