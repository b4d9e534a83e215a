package com.norrolix.common.osservice.dm;

import java.util.Locale;

/**
 * Descriptions of the server's operating-system service types.
 */
public final class DmOsServiceTypeUtil {

	private DmOsServiceTypeUtil() {
	}

	/**
	 * Human-readable description of a service type ("DB", "ASM", "ASMM"), in Chinese for Chinese
	 * locales and in English otherwise. An unknown type is described by its name.
	 */
	public static String getDmOsServiceDesc(String serviceType, Locale locale) {
		boolean zh = locale != null && "zh".equals(locale.getLanguage());
		String type = serviceType == null ? "" : serviceType.toUpperCase(Locale.ROOT);
		switch (type) {
		case "DB":
			return zh ? "\u6570\u636e\u5e93\u5b9e\u4f8b\u670d\u52a1" : "Database instance service";
		case "ASM":
			return zh ? "\u5171\u4eab\u5b58\u50a8\u670d\u52a1" : "Shared storage service";
		case "ASMM":
			return zh ? "\u5171\u4eab\u5b58\u50a8\u955c\u50cf\u670d\u52a1" : "Mirrored shared storage service";
		default:
			return zh ? serviceType + " \u670d\u52a1" : serviceType + " service";
		}
	}
}
