package net.sf.lanrania.util.filesystem;

import java.nio.file.Path;

/**
 * Told of the changes in a watched directory; the file is relative to that directory.
 */
public interface EventHandler {

	void onUpdate(Path directory, Path updated);

	void onDelete(Path directory, Path deleted);

}
