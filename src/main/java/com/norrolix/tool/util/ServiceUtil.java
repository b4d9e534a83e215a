package com.norrolix.tool.util;

import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.common.util.FileUtil;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The database instance services installed on the machine: init.d scripts, and on systemd
 * (Globals.IS_EL7) also the units of Globals.EL7_SYSTEMD_PATH.
 */
public class ServiceUtil {

	/**
	 * Installed services whose script has SERVICE_TYPE="DB", each with its dm.ini read. A service
	 * whose dm.ini this user cannot read (another user's, or gone) is left out.
	 */
	public static List<OsService> getOsServiceList(boolean flag) {
		List<OsService> list = new ArrayList<OsService>();
		for (String name : getOsServiceNameList()) {
			File unit = new File(LinuxServiceUtil.getEL7ServiceConfigFilePath(name));
			File script = Globals.IS_EL7 && unit.isFile()
					? new File(LinuxServiceUtil.getServiceFilePathFromEL7ConfigFile(name))
					: new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, name);
			if ("DB".equals(LinuxServiceUtil.getServiceTypeFromServiceFile(script.getPath()))) {
				Item item = new Item();
				item.setIniPath(LinuxServiceUtil.value(script, "INI_PATH"));
				readIni(item);
				if (item.getInstanceName() != null) {
					list.add(new OsInstanceService(name, item));
				}
			}
		}
		return list;
	}

	/** 1 while the service runs, 0 when stopped, 2 when it is not installed. */
	public static int getOsServiceState(String serviceName) throws Exception {
		boolean installed = Globals.IS_EL7
				&& new File(LinuxServiceUtil.getEL7ServiceConfigFilePath(serviceName)).isFile()
				|| new File(LinuxServiceUtil.getServiceFilePath(serviceName)).isFile();
		if (!installed) {
			return 2;
		}
		return LinuxServiceUtil.isLinuxServiceRunning(serviceName) ? 1 : 0;
	}

	/** Names of all services: init.d entries, and unit names without ".service" on systemd. */
	public static List<String> getOsServiceNameList() {
		Set<String> names = new TreeSet<String>();
		addNames(names, new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR), "");
		if (Globals.IS_EL7) {
			addNames(names, new File(Globals.EL7_SYSTEMD_PATH), ".service");
		}
		return new ArrayList<String>(names);
	}

	private static void addNames(Set<String> names, File dir, String suffix) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			String name = file.getName();
			if (file.isFile() && !name.startsWith(".") && name.endsWith(suffix)) {
				names.add(name.substring(0, name.length() - suffix.length()));
			}
		}
	}

	/**
	 * Fills the item from the dm.ini at its ini path: "KEY = value" lines, value being the first
	 * token after '='. An unreadable file leaves the item unchanged, so check() fails.
	 */
	public static void readIni(Item item) {
		try {
			File file = new File(item.getIniPath());
			for (String line : FileUtil.readLines(file, FileUtil.getFileEncode(file))) {
				line = line.trim();
				int eq = line.indexOf('=');
				if (line.startsWith("#") || eq < 0) {
					continue;
				}
				String key = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim().split("\\s+")[0];
				switch (key) {
				case "INSTANCE_NAME":
					item.setInstanceName(value);
					break;
				case "PORT_NUM":
					item.setPort(value);
					break;
				case "SYSTEM_PATH":
					item.setDataPath(value);
					break;
				case "CTL_PATH":
					item.setCtlPath(value);
					break;
				case "TEMP_PATH":
					item.setTempPath(value);
					break;
				default:
					break;
				}
			}
		} catch (Exception e) {
			// no usable dm.ini
		}
	}
}
