package com.norrolix.tool;

import java.io.File;

/**
 * Settings of the tool, each read once from the JVM system property of the same name. The fields
 * are not final so that a test can switch an edition flag.
 */
public class Globals {

	/** Server installation directory. */
	public static String DM_HOME = System.getProperty("DM_HOME");

	/** Edition flags. */
	public static boolean ZB = Boolean.getBoolean("ZB");
	public static boolean ZBMM = Boolean.getBoolean("ZBMM");
	public static boolean BMJ = Boolean.getBoolean("BMJ");
	public static boolean HGCPML = Boolean.getBoolean("HGCPML");
	/** Always on with ZB, whose parameter page reads the external lists. */
	public static boolean EXTERNAL_ENCRYPT = ZB || Boolean.getBoolean("EXTERNAL_ENCRYPT");
	public static boolean JY_CPRZ = Boolean.getBoolean("JY_CPRZ");
	public static boolean CIPHER_USE_RMAN = Boolean.getBoolean("CIPHER_USE_RMAN");
	public static boolean DM8 = flag("DM8", true);

	/** True where systemd runs, unless the property says otherwise. */
	public static boolean IS_EL7 = flag("IS_EL7", new File("/run/systemd/system").isDirectory());

	/** Directory of the systemd unit files: the property, else the environment variable. */
	public static String EL7_SYSTEMD_PATH = System.getProperty("EL7_SYSTEMD_PATH",
			System.getenv("EL7_SYSTEMD_PATH") != null ? System.getenv("EL7_SYSTEMD_PATH")
					: "/etc/systemd/system");

	/** Charset names; the index is the CHARSET= value. */
	public static String[] CHARSET_NAME_ARR = { "GB18030", "UTF-8", "EUC-KR" };
	/** The same with HGCPML; index 3 is sent as CHARSET=1. */
	public static String[] CHARSET_NAME_ARR_HGCPML = { "GB18030", "UTF-8", "EUC-KR", "UTF-8 (HGCPML)" };

	public static String getEL7SystemdPath() {
		return EL7_SYSTEMD_PATH;
	}

	private static boolean flag(String name, boolean def) {
		String value = System.getProperty(name);
		return value == null ? def : Boolean.parseBoolean(value.trim());
	}
}
