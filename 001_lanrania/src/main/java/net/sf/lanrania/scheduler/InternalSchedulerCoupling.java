package net.sf.lanrania.scheduler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The application's background executor: started by the servlet's init, stopped by its destroy.
 */
public final class InternalSchedulerCoupling {

	private static final Logger LOGGER = LogManager.getLogger(InternalSchedulerCoupling.class);

	private static ExecutorService executor;

	private InternalSchedulerCoupling() {
	}

	public static synchronized void start() {
		if (executor == null) {
			LOGGER.info("starting");
			executor = Executors.newCachedThreadPool(task -> {
				final Thread thread = new Thread(task, "aguacate-scheduler");
				thread.setDaemon(true);
				return thread;
			});
		}
	}

	public static synchronized void stop() {
		if (executor != null) {
			LOGGER.info("stopping");
			executor.shutdownNow();
			executor = null;
		}
	}

	/**
	 * Runs the task in the background; the scheduler must be started.
	 */
	public static synchronized void execute(final Runnable task) {
		if (executor == null) {
			throw new IllegalStateException("scheduler not started");
		}
		executor.execute(task);
	}

}
