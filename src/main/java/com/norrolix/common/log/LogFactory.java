package com.norrolix.common.log;

import java.util.logging.ConsoleHandler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out {@link Log}s over java.util.logging, one logger per class name. debug maps to FINE,
 * info to INFO, warn to WARNING and error to SEVERE.
 */
public final class LogFactory {

	/**
	 * The program's loggers also print debug (FINE) messages, such as the dminit arguments that
	 * PRINT_INIT_ARGS=true asks for, unless a logging configuration file is given. Held here because
	 * java.util.logging keeps loggers only weakly.
	 */
	private static final Logger ROOT = Logger.getLogger("com.norrolix");

	static {
		if (System.getProperty("java.util.logging.config.file") == null) {
			ConsoleHandler handler = new ConsoleHandler();
			handler.setLevel(Level.FINE);
			ROOT.setLevel(Level.FINE);
			ROOT.addHandler(handler);
			ROOT.setUseParentHandlers(false);
		}
	}

	private LogFactory() {
	}

	public static Log getLog(Class<?> clazz) {
		return new JulLog(clazz.getName());
	}

	private static final class JulLog implements Log {
		private final String name;
		private final Logger logger;

		JulLog(String name) {
			this.name = name;
			this.logger = Logger.getLogger(name);
		}

		private void log(Level level, Object message, Throwable t) {
			if (logger.isLoggable(level)) {
				// The source is the owning class, not this adapter.
				logger.logp(level, name, null, String.valueOf(message), t);
			}
		}

		public void debug(Object message) {
			log(Level.FINE, message, null);
		}

		public void debug(Object message, Throwable t) {
			log(Level.FINE, message, t);
		}

		public void info(Object message) {
			log(Level.INFO, message, null);
		}

		public void warn(Object message) {
			log(Level.WARNING, message, null);
		}

		public void error(Object message) {
			log(Level.SEVERE, message, null);
		}

		public void error(Object message, Throwable t) {
			log(Level.SEVERE, message, t);
		}
	}
}
