package com.norrolix.common.util;

import java.util.TimeZone;

/**
 * Date and time helpers.
 */
public final class DateUtil {

	private DateUtil() {
	}

	/** Offset of the default time zone from UTC right now, in minutes east (480 for UTC+8). */
	public static int getCurTimeZoneOffset() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}
}
