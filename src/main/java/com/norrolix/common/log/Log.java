package com.norrolix.common.log;

/**
 * Logger handed out by {@link LogFactory}. Messages are turned into text with String.valueOf.
 */
public interface Log {

	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void warn(Object message);

	void error(Object message);

	void error(Object message, Throwable t);
}
