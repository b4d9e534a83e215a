package com.norrolix.common.osservice.dm.model.process;

/**
 * Names of the values a database server service records (on Windows, under its registry key).
 * The flag selects the service form of the names; only that form exists here, so it is ignored.
 */
public class DmServer {

	/** Value holding the dm.ini path. */
	public static String getPathParamKey(boolean isService) {
		return "IniPath";
	}

	/** Value holding the start mode, "open" or "mount". */
	public static String getMountParamKey(boolean isService) {
		return "StartMode";
	}

	/** Value holding the dcr.ini path. */
	public static String getDcrIniPathParamKey(boolean isService) {
		return "DcrIniPath";
	}
}
