/*
 * Registers a directory with a new watch service for creations, changes and deletions. It then
 * gives the internal scheduler a task that blocks on the service and feeds each event to dispatch.
 * The task runs until it is interrupted or the service is closed, and it closes the service on the
 * way out. Registration happens before the task is scheduled, so an unusable directory fails the
 * call itself.
 */
package net.sf.lanrania.util.filesystem;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;

import net.sf.lanrania.scheduler.InternalSchedulerCoupling;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Watches a directory on the internal scheduler and hands each created, changed or deleted file to
 * the handler.
 */
public final class FileSystemObserver {

	private static final Logger LOGGER = LogManager.getLogger(FileSystemObserver.class);

	private FileSystemObserver() {
	}

	public static void watch(final Path directory, final EventHandler handler) {
		final WatchService service;
		try {
			service = FileSystems.getDefault().newWatchService();
			// Only the directory itself is registered; its subdirectories are not watched.
			directory.register(service, StandardWatchEventKinds.ENTRY_CREATE, StandardWatchEventKinds.ENTRY_MODIFY, StandardWatchEventKinds.ENTRY_DELETE);
		} catch (IOException e) {
			throw new IllegalStateException(directory.toString(), e);
		}
		InternalSchedulerCoupling.execute(() -> {
			try {
				while (true) {
					final WatchKey key = service.take();
					for (final WatchEvent<?> event : key.pollEvents()) {
						// Overflow events carry no file and signal lost events, so they are
						// skipped.
						if (event.kind() != StandardWatchEventKinds.OVERFLOW) {
							dispatch(directory, handler, event.kind(), (Path) event.context());
						}
					}
					// Without reset the key would queue no further events and the watch would go
					// quiet.
					key.reset();
				}
			} catch (InterruptedException | ClosedWatchServiceException e) {
				// Interruption or a closed service is how the loop ends.
				LOGGER.info("end of watch: {}", directory);
			} finally {
				try {
					service.close();
				} catch (IOException e) {
					LOGGER.warn("on closing watch service", e);
				}
			}
		});
	}

	/**
	 * A failing handler is logged, so the watch goes on.
	 */
	static void dispatch(final Path directory, final EventHandler handler, final WatchEvent.Kind<?> kind, final Path file) {
		try {
			if (kind == StandardWatchEventKinds.ENTRY_DELETE) {
				handler.onDelete(directory, file);
			} else {
				handler.onUpdate(directory, file);
			}
		} catch (RuntimeException e) {
			LOGGER.error("on {} of {}", kind, file, e);
		}
	}

}
