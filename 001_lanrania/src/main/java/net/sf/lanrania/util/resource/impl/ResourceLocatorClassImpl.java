package net.sf.lanrania.util.resource.impl;

import java.io.InputStream;

import net.sf.lanrania.util.resource.ResourceLocator;

/**
 * Resources of the class path, relative to the package of the given class.
 */
public class ResourceLocatorClassImpl implements ResourceLocator {

	private final Class<?> klass;

	public ResourceLocatorClassImpl(final Class<?> klass) {
		this.klass = klass;
	}

	@Override
	public InputStream open(final String name) {
		return klass.getResourceAsStream(name);
	}

}
