package com.norrolix.common.osservice.dm;

/**
 * Something with a service type such as "DB", "ASM" or "ASMM".
 */
public interface Typeable {

	/** Compares two service types, ignoring case; null only equals null. */
	static boolean equals(String type, String expected) {
		return type == null ? expected == null : type.equalsIgnoreCase(expected);
	}
}
