/*
 * Stand-in for the native password complexity check of the installation.
 */
package com.norrolix.common.cutil;

import java.util.Locale;

/**
 * Password rules for the system accounts.
 */
public class CPasswordUtil {

	/**
	 * @return 4 shorter than 8, 5 longer than 48, 1 contains the user name (ignoring case),
	 *         3 fewer than 3 of the classes upper case, lower case, digit, other; else 0
	 */
	public static int checkPwdComplexity(String pwd, String userName) {
		if (pwd == null || pwd.length() < 8) {
			return 4;
		}
		if (pwd.length() > 48) {
			return 5;
		}
		if (userName != null && !userName.isEmpty()
				&& pwd.toUpperCase(Locale.ROOT).contains(userName.toUpperCase(Locale.ROOT))) {
			return 1;
		}
		boolean upper = false, lower = false, digit = false, other = false;
		for (char c : pwd.toCharArray()) {
			upper |= Character.isUpperCase(c);
			lower |= Character.isLowerCase(c);
			digit |= Character.isDigit(c);
			other |= !Character.isLetterOrDigit(c);
		}
		int classes = (upper ? 1 : 0) + (lower ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0);
		return classes < 3 ? 3 : 0;
	}
}
