/*
 * Shared constants for the database creation tasks: integer codes for instance types, task types
 * and check targets, label arrays for dialogs, sample SQL file names with their folders, and a
 * database start timeout. The label arrays call Messages.getMessage once while the class
 * initializes, so they keep the text resolved at that moment. getIniCustomMap turns an
 * instance-type code into a pair of default parameter values.
 */
package com.norrolix.dbca.task;

import com.norrolix.common.i18n.Messages;

import java.util.HashMap;
import java.util.Map;

public class Constant {

	// 实例类型选项
	public static final int DB_TYPE_COMMON = 0;
	public static final int DB_TYPE_OLAP = 1;
	public static final int DB_TYPE_OLTP = 2;

	// DBCA任务类型选项
	public static final int CREATE_DB = 0;
	public static final int DROP_DB = 1;
	public static final int REG_SERVICE = 2;
	public static final int DELETE_SERVICE = 3;

	public static final int INIT_TYPE_COMMON = 0;
	
	// 默认参数
	private static Map<String, String> INI_CUSTOM_MAP;

	/**
	 * Builds a new map on every call and also stores it in the static field, replacing the
	 * previous one; maps handed to earlier callers are separate objects and keep their contents.
	 * For example, DB_TYPE_OLAP (1) gives BDTA_SIZE "10000" and OLAP_FLAG "1", while DB_TYPE_OLTP
	 * (2) gives "100" and "0".
	 */
	public static Map<String, String> getIniCustomMap(int dbType) {
		INI_CUSTOM_MAP = new HashMap<String, String>();
		if (dbType == DB_TYPE_COMMON) {
			INI_CUSTOM_MAP.put("BDTA_SIZE", "1000");
			INI_CUSTOM_MAP.put("OLAP_FLAG", "0");
		} else if (dbType == DB_TYPE_OLAP) {
			INI_CUSTOM_MAP.put("BDTA_SIZE", "10000");
			INI_CUSTOM_MAP.put("OLAP_FLAG", "1");
		} else if (dbType == DB_TYPE_OLTP) {
			INI_CUSTOM_MAP.put("BDTA_SIZE", "100");
			INI_CUSTOM_MAP.put("OLAP_FLAG", "0");
		}
		// A code other than 0, 1 or 2 matches no branch, so the result is an empty map rather than
		// null.
		return INI_CUSTOM_MAP;
	}

	/** 页校验类型选项 **/
	public static final String[] PAGE_CHECK_ARR = new String[] {
			Messages.getMessage("dbca.createdb.param.pagecheck.type.no"),
			Messages.getMessage("dbca.createdb.param.pagecheck.type.simple"),
			Messages.getMessage("dbca.createdb.param.pagecheck.type.strict"),
			Messages.getMessage("dbca.createdb.param.pagecheck.type.fast_crc"),
			Messages.getMessage("dbca.createdb.param.pagecheck.type.default") };
	// 默认的页校验等级
	public static final int DEFAULT_VALUE_PAGE_CHECK = 4;

	/** 簇大小 **/
	public static final String[] EXTENT_SIZE_ARR = new String[] { "16", "32", "64" };
	/** 初始化方式 **/
	public static final String[] INIT_TYPE_ARR = new String[] { Messages.getMessage("dbca.createdb.template.inittype.common"),
			Messages.getMessage("dbca.createdb.template.inittype.primary"),
			Messages.getMessage("dbca.createdb.template.inittype.standby") };

	// 范例sql文件列表
	// BOOKSHOP
	public static final String[] SAMPLE_SQL_FILE_NAMES_BOOKSHOP = new String[] { "1-CREATESCHEMA.sql", "2-CREATETABLE.sql",
			"3-INSERTSQL.sql" };
	// DMHR
	public static final String[] SAMPLE_SQL_FILE_NAMES_DMHR = new String[] { "1-CREATESCHEMA.sql", "2-REGION.sql",
			"3-CITY.sql", "4-LOCATION.sql", "5-DEPARTMENT.sql", "6-JOB.sql", "7-EMPLOYEE.sql", "8-JOB_HISTORY.sql" };

	// 范例sql文件夹
	public static final String SAMPLE_SQL_FILE_DIR_BOOKSHOP = "bookshop";
	public static final String SAMPLE_SQL_FILE_DIR_DMHR = "dmhr";

	// 范例
	public static final int SAMPLE_INDEX_BOOKSHOP = 0;
	public static final int SAMPLE_INDEX_DMHR = 1;
	public static final String SAMPLE_NAME_BOOKSHOP = "BOOKSHOP";
	public static final String SAMPLE_NAME_DMHR = "DMHR";

	// 检查的组件类型
	// 检查配置文件
	public static final int CHECK_TYPE_INI = 1;
	// 检查数据文件
	public static final int CHECK_TYPE_DBF = 2;
	// 检查控制文件与重做日志
	public static final int CHECK_TYPE_CTL_AND_LOG = 3;
	/**
	 * -1 lies outside the 1 to 3 range used by the single-component codes, so it cannot be
	 * confused with any of them.
	 */
	public static final int CHECK_TYPE_ALL = -1;

	// 启动数据库最大超时（单位：s）
	public static int START_DB_TIME_OUT_SEC = 200;
	
}
