package com.norrolix.common.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Hands out {@link Log}s over java.util.logging, one logger per class name. debug maps to FINE,
 * info to INFO, warn to WARNING and error to SEVERE.
 */
public final class LogFactory {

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
