package com.norrolix.common.util;

import java.util.regex.Pattern;

/**
 * Name checks by regular expression.
 */
public final class RegexUtil {

	/** A letter or '_' first, then letters, digits, '_', '$' or '#'; 16 characters at most. */
	private static final Pattern DB_NAME_AND_INSTANCE = Pattern.compile("[A-Za-z_][A-Za-z0-9_$#]{0,15}");

	private RegexUtil() {
	}

	/** Checks a database or instance name. */
	public static boolean testRegexDBNameAndInstance(String name) {
		return name != null && DB_NAME_AND_INSTANCE.matcher(name).matches();
	}
}
