/*
 * Stand-in for the native backup library's cipher lists: the names come from this JVM's security
 * providers (java.security.Security). The stand-in dminit accepts the same names.
 */
package com.norrolix.console.backup;

import java.security.Provider;
import java.security.Security;
import java.util.Locale;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Cipher, hash and crypto names offered for database creation.
 */
public class BackupDLL {

	/** JVM transformations like AES_256/ECB/NOPADDING, offered as AES256_ECB_NOPAD. */
	private static final Pattern CIPHER = Pattern.compile("([A-Z0-9]+)_([0-9]+)/([A-Z0-9]+)/NOPADDING");

	/** Encryption engine names, sorted. */
	public static String[] getCiphers() {
		TreeSet<String> names = new TreeSet<String>();
		for (String alg : Security.getAlgorithms("Cipher")) {
			Matcher m = CIPHER.matcher(alg.toUpperCase(Locale.ROOT));
			if (m.matches()) {
				names.add(m.group(1) + m.group(2) + "_" + m.group(3) + "_NOPAD");
			}
		}
		return names.toArray(new String[0]);
	}

	/** Hash names: the JVM's message digests, sorted. */
	public static String[] getExternalHashs() {
		return new TreeSet<String>(Security.getAlgorithms("MessageDigest")).toArray(new String[0]);
	}

	/** Rows: [0] cipher names, [1] hash names, [2] crypto names (the security providers). */
	public static String[][] getExternalCiphersAndHashsAndCryptos() {
		TreeSet<String> cryptos = new TreeSet<String>();
		for (Provider provider : Security.getProviders()) {
			cryptos.add(provider.getName());
		}
		return new String[][] { getCiphers(), getExternalHashs(), cryptos.toArray(new String[0]) };
	}
}
