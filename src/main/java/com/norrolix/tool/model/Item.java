package com.norrolix.tool.model;

/**
 * Instance settings read from a dm.ini.
 */
public class Item {

	private String iniPath;
	private String instanceName;
	private String port;
	/** SYSTEM_PATH: the database directory */
	private String dataPath;
	private String ctlPath;
	/** TEMP_PATH: the directory of TEMP.DBF */
	private String tempPath;

	/** True when instance name, a numeric port, data path and control file are known. */
	public boolean check() {
		return notEmpty(instanceName) && notEmpty(port) && port.matches("[0-9]+") && notEmpty(dataPath)
				&& notEmpty(ctlPath);
	}

	private static boolean notEmpty(String s) {
		return s != null && s.trim().length() > 0;
	}

	public String getIniPath() {
		return iniPath;
	}

	public void setIniPath(String iniPath) {
		this.iniPath = iniPath;
	}

	public String getInstanceName() {
		return instanceName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public String getPort() {
		return port;
	}

	public void setPort(String port) {
		this.port = port;
	}

	public String getDataPath() {
		return dataPath;
	}

	public void setDataPath(String dataPath) {
		this.dataPath = dataPath;
	}

	public String getCtlPath() {
		return ctlPath;
	}

	public void setCtlPath(String ctlPath) {
		this.ctlPath = ctlPath;
	}

	public String getTempPath() {
		return tempPath;
	}

	public void setTempPath(String tempPath) {
		this.tempPath = tempPath;
	}
}
