package com.norrolix.common.util;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Null-safe string helpers.
 */
public final class StringUtil {

	private StringUtil() {
	}

	/** True for null or "". */
	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	/** Trimmed text, "" for null. */
	public static String trimToEmpty(String s) {
		return s == null ? "" : s.trim();
	}

	/** Trimmed text, null for null. */
	public static String trim(String s) {
		return s == null ? null : s.trim();
	}

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	/** True when Integer.parseInt accepts the text as it is. */
	public static boolean isInteger(String s) {
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Removes trailing separators ('/', and '\' too when isWindows); a lone root "/" stays.
	 */
	public static String removeEndSeparatorOfPath(String path, boolean isWindows) {
		if (path == null) {
			return null;
		}
		int end = path.length();
		while (end > 1 && (path.charAt(end - 1) == '/' || (isWindows && path.charAt(end - 1) == '\\'))) {
			end--;
		}
		return path.substring(0, end);
	}

	/** True when the path is not absolute on this system. */
	public static boolean isRelativePath(String path) {
		return path != null && !new File(path).isAbsolute();
	}

	/**
	 * True when the password mixes at least three of the four kinds: upper-case letters,
	 * lower-case letters, digits and other characters. Length is checked elsewhere.
	 */
	public static boolean checkPwdComplexity(String pwd) {
		if (pwd == null) {
			return false;
		}
		boolean upper = false, lower = false, digit = false, other = false;
		for (char c : pwd.toCharArray()) {
			if (Character.isUpperCase(c)) {
				upper = true;
			} else if (Character.isLowerCase(c)) {
				lower = true;
			} else if (Character.isDigit(c)) {
				digit = true;
			} else {
				other = true;
			}
		}
		return (upper ? 1 : 0) + (lower ? 1 : 0) + (digit ? 1 : 0) + (other ? 1 : 0) >= 3;
	}

	/**
	 * Encrypts a stored password (the SYSDBCA file). The login dialog compares the plain text, so
	 * the value must be recoverable: AES/CBC/PKCS5Padding over the UTF-8 bytes, key = bytes 0-15
	 * and IV = bytes 16-31 of SHA-256("com.norrolix.dbca.SYSDBCA"), result in Base64. The same
	 * input always gives the same output.
	 */
	public static String encrypt(String plain) {
		try {
			byte[] seed = MessageDigest.getInstance("SHA-256")
					.digest("com.norrolix.dbca.SYSDBCA".getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(seed, 16), "AES"),
					new IvParameterSpec(Arrays.copyOfRange(seed, 16, 32)));
			return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// AES and SHA-256 are in every JDK
			throw new IllegalStateException(e);
		}
	}
}
