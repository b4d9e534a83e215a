package com.norrolix.common.util;

/**
 * Windows registry access through the reg command.
 */
public final class RegistryUtil {

	private RegistryUtil() {
	}

	/**
	 * Sets a string value under the key, creating the key when needed.
	 * @return whether reg succeeded
	 */
	public static boolean addValue(String keyPath, String valueName, String value) {
		return reg("reg", "add", keyPath, "/v", valueName, "/t", "REG_SZ", "/d", value, "/f");
	}

	/**
	 * Deletes the key with its values and subkeys.
	 * @return whether reg succeeded
	 */
	public static boolean deleteKey(String keyPath) {
		return reg("reg", "delete", keyPath, "/f");
	}

	private static boolean reg(String... cmd) {
		ProcessCallable.ProcessProcessor processor = new ProcessCallable.ProcessProcessor();
		new ProcessCallable(cmd, null, processor).call();
		return processor.isSuccess();
	}
}
