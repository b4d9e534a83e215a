package com.norrolix.tool.util.script;

import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.tool.Globals;

/**
 * The commands a non-root user has to run as root to install, delete or restart a database
 * service. The scripts are in DM_HOME/script/root.
 */
public class DmShellScriptUtil {

	/** init.d: 2 install, 4 delete, 7 restart; unknown codes give an empty array. */
	public static String[] getScriptPath(int type, String dmHome, String serviceName) {
		switch (type) {
		case 2:
			return new String[] { installer(dmHome, serviceName) };
		case 4:
			return new String[] { uninstaller(dmHome, serviceName) };
		case 7:
			return new String[] { OsServiceConstant.LINUX_INITD_SERVICE_DIR + "/" + serviceName + " restart" };
		default:
			return new String[0];
		}
	}

	/** systemd: 5 install, 6 delete, 8 restart; unknown codes give an empty array. */
	public static String[] getScriptPathEL7ForDB(int type, String dmHome, String serviceName) {
		String dir = " -d " + Globals.EL7_SYSTEMD_PATH;
		switch (type) {
		case 5:
			return new String[] { installer(dmHome, serviceName) + dir };
		case 6:
			return new String[] { uninstaller(dmHome, serviceName) + dir };
		case 8:
			return new String[] { "systemctl restart " + serviceName + ".service" };
		default:
			return new String[0];
		}
	}

	private static String installer(String dmHome, String serviceName) {
		return dmHome + "/script/root/dm_service_installer.sh -s " + dmHome + "/bin/" + serviceName;
	}

	private static String uninstaller(String dmHome, String serviceName) {
		return dmHome + "/script/root/dm_service_uninstaller.sh -n " + serviceName;
	}
}
