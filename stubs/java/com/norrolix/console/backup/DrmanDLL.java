/*
 * Stand-in for the native recovery-manager library's cipher lists: the same JVM-derived names as
 * the BackupDLL stand-in.
 */
package com.norrolix.console.backup;

/**
 * Cipher, hash and crypto names; the selector arguments of the native library are ignored.
 */
public class DrmanDLL {

	/** Rows: [0] cipher names, [1] hash names, [2] crypto names. */
	public static String[][] getCiphersAndHashsAndCryptos(int type, boolean external) {
		return BackupDLL.getExternalCiphersAndHashsAndCryptos();
	}

	/** Encryption engine names. */
	public static String[] getCiphers(int type) {
		return BackupDLL.getCiphers();
	}

	/** Hash names. */
	public static String[] getExternalHashs() {
		return BackupDLL.getExternalHashs();
	}
}
