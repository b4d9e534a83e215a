package com.norrolix.common.osservice.os;

/**
 * Operating-system service locations.
 */
public final class OsServiceConstant {

	/** Directory of SysV init scripts on Linux, without a trailing separator. */
	public static final String LINUX_INITD_SERVICE_DIR = "/etc/init.d";

	private OsServiceConstant() {
	}
}
