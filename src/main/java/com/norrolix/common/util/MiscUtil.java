package com.norrolix.common.util;

/**
 * Miscellaneous helpers.
 */
public final class MiscUtil {

	private MiscUtil() {
	}

	/** Closes quietly; null is fine. */
	public static void close(AutoCloseable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (Exception e) {
				// nothing to do
			}
		}
	}
}
