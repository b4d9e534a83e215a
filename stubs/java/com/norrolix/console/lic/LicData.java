/*
 * Stand-in for the licence data filled by the native licence reader (see LicReadDll).
 */
package com.norrolix.console.lic;

/**
 * Licence details. The stand-in reader accepts no key, so this never describes the security edition.
 */
public class LicData {

	/** True for the security edition (four system accounts). */
	public boolean isSecurityVersion() {
		return false;
	}
}
