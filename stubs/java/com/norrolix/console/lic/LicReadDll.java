/*
 * Stand-in for the native licence reader (a JNI library of the installation).
 */
package com.norrolix.console.lic;

/**
 * Reads a licence key file into a LicData. The stand-in accepts no key: the data stays that of an
 * unlicensed installation and the licence check stays in force.
 */
public class LicReadDll {

	/**
	 * @return 0 when the key was read; always -1 here
	 */
	public static int getLicInfo(String keyFilePath, LicData data) {
		return -1;
	}
}
