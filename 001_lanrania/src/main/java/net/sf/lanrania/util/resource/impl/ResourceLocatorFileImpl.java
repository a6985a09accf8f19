/*
 * Opens files under one directory by name relative to it. A name that is not a regular file gives
 * null instead of an error.
 */
package net.sf.lanrania.util.resource.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import net.sf.lanrania.util.resource.ResourceLocator;

/**
 * Files of a directory, by name relative to it.
 */
public class ResourceLocatorFileImpl implements ResourceLocator {

	private final File directory;

	public ResourceLocatorFileImpl(final File directory) {
		this.directory = directory;
	}

	public ResourceLocatorFileImpl(final String directory) {
		this(new File(directory));
	}

	@Override
	public InputStream open(final String name) throws IOException {
		final File file = new File(directory, name);
		// Directories and missing files both give null. The caller must close a returned stream.
		return file.isFile() ? new FileInputStream(file) : null;
	}

}
