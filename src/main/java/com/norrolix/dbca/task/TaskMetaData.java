/*
 * Holds the settings and results of a database-creation run as static fields that the task classes
 * of this package read and write. The static initializer requires the DM_HOME system property,
 * makes it canonical and derives the default data directory from it. clean() sets most fields back
 * to defaults between runs and rebuilds the time zone text from the current offset. isCreateSample
 * and getNewFilePathList derive answers from the current field values; the latter lists the files
 * a run would create for a given check type.
 */
package com.norrolix.dbca.task;

import com.norrolix.audit.AuditDll;
import com.norrolix.common.util.DateUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.Globals;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TaskMetaData
{
    public static boolean ACTION_ERROR = false;

    public static int databaseType = Constant.DB_TYPE_COMMON;

    public static boolean isMount = false;

    public static boolean initExeType = false;

    public static String databaseName = "NORROLIX";

    public static String instanceName = "DMSERVER";

    public static String serviceName;

    public static int port = 5236;

    /**
     * Rows of [user name, password]. DmInitZBProcessCallable replaces the password in the row
     * named "SYSDBA" when the user enters it in a dialog.
     */
    public static String[][] userPasswords;

    public static String onePassword;

    // 默认数据库文件的存储路径：DM_HOME下的data目录
    public static String dataPath;
    
    public static boolean dataPathChangeFlag = true;

    /**
     * When empty, getNewFilePathList uses dm.ctl under the data directory prefix.
     */
    public static String ctlPath;

    /**
     * The three mirror paths are listed only when they are not empty.
     */
    public static String systemMirrorPath = "";

    public static String rollMirrorPath = "";

    public static String mainMirrorPath = "";

    /**
     * System, main and roll paths are always listed, even when empty.
     */
    public static String systemPath = "";

    public static String rollPath = "";

    public static String tempPath = "";

    public static String mainPath = "";

    /**
     * When null or empty, getNewFilePathList lists two default log files instead.
     */
    public static String[] logPathes;

    public static int extentSize = 16;

    public static int pageSize = 8;

    public static int logSize = 2048;

    public static int pageCheck = Constant.DEFAULT_VALUE_PAGE_CHECK;
    
    public static String pageCheckHashAlgorithm = "";

    public static String timeZone = "+08:00";

    public static String usbKeyPin = "";

    public static String encryptEngine = "";

    public static boolean blankPadMode = false;

    public static boolean caseSensitive = true;

    public static int charset = 0;

    public static boolean logEncryptFlag = false;

    public static boolean rlogEncryptNameFlag = false;

    /**
     * Sent as-is, with a line separator, to the external process when it asks for the trans cipher
     * name.
     */
    public static String transCipherName = "";

    public static String shakeCrypto = "";

    public static String ukeyName = "";

    /**
     * Sent as-is to the external process when it asks for the user auth hash name.
     */
    public static String userAuthHashName = "";

    public static String rlogEncryptName = "";

    public static boolean privFlag = false;

    public static boolean encryptFlag = Globals.BMJ;

    /**
     * isCreateSample iterates this array whenever isMount is false, so it must be set by then;
     * clean() gives it two false entries.
     */
    public static boolean[] createSampleArr;

    public static boolean initDBSuccess = false;

    public static String iniFile;

    /**
     * Canonicalized by the static initializer and again by clean().
     */
    public static String dmHome = System.getProperty("DM_HOME");

    public static int actionType = Constant.CREATE_DB;

    public static String regIniFilePath;

    public static String regDCRIniFilePath;

    public static boolean finishDbca = false;

    public static boolean isCanceled = false;

    public static String infoStr;

    public static boolean regServiceSuccess = false;

    public static boolean serviceSuccess = false;

    public static boolean delServiceSuccess = false;

    public static boolean sampleSuccess = false;

    public static boolean startDBTimeOut = false;

    public static String oldInstanceName = "";

    public static boolean lengthInCharFlag = false;

    public static boolean externalEncryptEngineFlag = false;

    public static String externalCipherName = "";

    public static String externalHashName = "";

    public static String externalCryptoName = "";

    public static String[] ownerAndGroupName;

    public static String[][] ciphersAndHashsAndCryptos;

    public static String[] encryptEngineStrArr;

    public static String[] hashEncryptEngineStrArr;

    public static boolean useNewHash = true;

    public static String elogPath = "";

    public static AuditDll auditDll;

    public static String encryptPassword = "";

    public static String dependentService = "";

    // 块密性切片
    public static String blockEncSlice = "4096";
    
    //自动参数调整标识
    public static boolean autoParamAdjFlag = true;
    
    //自动参数调整
    public static final int AUTO_PARAM_ADJ_TYPE_PERF = 0;
    //自动参数调整
    public static final int AUTO_PARAM_ADJ_TYPE_BALANCE = 1;
    
    //自动调整参数的样式,默认以性能优先
    public static int autoParamAdjType = AUTO_PARAM_ADJ_TYPE_PERF;
    
    /**
     * When true, a subdirectory named after databaseName is inserted between the data directory
     * and each default file.
     */
    public static boolean useDbName = true;
	public static boolean showUseDbNameButton = false;
	
	public static boolean isMainDbfPathEditable = false;
	
    public static boolean showLengthInChar = false;
    
	public static String databaseDir = "";
    static {
        // A missing property makes class initialization fail, so no static field here can be used
        // without DM_HOME.
        if (dmHome == null)
        {
            throw new RuntimeException("no DM_HOME");
        }

        try
        {
            dmHome = new File(dmHome).getCanonicalPath();//防止/dama/../的情况
            dataPath = dmHome + File.separator + "data";
        }
        catch (IOException e)
        {
            // The fallback is used when the canonical path cannot be built: getOS() returning 1
            // selects "c:\data", and any other value selects "/opt/data".
            if (SystemUtil.getOS() == 1)
            {
                dataPath = "c:\\data";
            }
            else
            {
                dataPath = "/opt/data";
            }
        }
    }

    /**
     * initExeType, useDbName, showUseDbNameButton,
     * isMainDbfPathEditable, showLengthInChar, databaseDir and auditDll are not reset here and
     * keep the values of the previous run. Some reset values differ from the initializers: ctlPath
     * becomes "", oldInstanceName becomes null, ownerAndGroupName becomes an empty array, and
     * createSampleArr becomes two false entries.
     */
    public static void clean()
    {
        ACTION_ERROR = false;
        databaseType = Constant.DB_TYPE_COMMON;
        isMount = false;
        databaseName = "NORROLIX";
        instanceName = "DMSERVER";
        serviceName = null;
        port = 5236;
        userPasswords = null;
        onePassword = null;
        dataPath = null;
        dataPathChangeFlag = true;
        ctlPath = "";
        systemMirrorPath = "";
        rollMirrorPath = "";
        mainMirrorPath = "";
        systemPath = "";
        rollPath = "";
        tempPath = "";
        mainPath = "";
        logPathes = null;
        extentSize = 16;
        pageSize = 8;
        logSize = 2048;
        pageCheck = Constant.DEFAULT_VALUE_PAGE_CHECK;
        pageCheckHashAlgorithm = "";
        blankPadMode = false;

        // The offset is split into hours and minutes of 60. For example, 480 gives "+08:00", 0
        // gives "+00:00", and -330 gives "-", hour 5 and minute 30, so "-05:30".
        int timeZoneOffset = DateUtil.getCurTimeZoneOffset();
        StringBuilder sb = new StringBuilder();
        sb.append(timeZoneOffset >= 0 ? "+" : "-");
        int hour = Math.abs(timeZoneOffset / 60);
        sb.append(hour >= 10 ? hour : "0" + (hour > 0 ? hour : 0 - hour));
        sb.append(":");
        int minute = Math.abs(timeZoneOffset % 60);
        sb.append(minute >= 10 ? minute : "0" + minute);
        timeZone = sb.toString();

        usbKeyPin = "";
        encryptEngine = "";
        caseSensitive = true;
        charset = 0;
        logEncryptFlag = false;
        rlogEncryptNameFlag = false;
        rlogEncryptName = "";
        userAuthHashName = "";
        transCipherName = "";
        shakeCrypto = "";
        ukeyName = "";
        privFlag = false;
        encryptFlag = Globals.BMJ;
        createSampleArr = new boolean[2];
        initDBSuccess = false;
        iniFile = null;
        // The property is read again here, so a changed DM_HOME applies to the next run. A missing
        // one makes clean() throw after the fields above have already been reset.
        dmHome = System.getProperty("DM_HOME");
        actionType = Constant.CREATE_DB;
        regIniFilePath = "";
        regDCRIniFilePath = "";
        finishDbca = false;
        isCanceled = false;
        infoStr = null;
        regServiceSuccess = false;
        serviceSuccess = false;
        delServiceSuccess = false;
        sampleSuccess = false;

        if (dmHome == null) {
          throw new RuntimeException("no DM_HOME");
        }
        try
        {
          dmHome = new File(dmHome).getCanonicalPath();
          dataPath = dmHome + File.separator + "data";
        }
        catch (IOException e)
        {
          if (SystemUtil.getOS() == 1)
          {
            dataPath = "c:\\data";
          }
          else
          {
            dataPath = "/opt/data";
          }
        }

        oldInstanceName = null;
        lengthInCharFlag = false;
        externalEncryptEngineFlag = false;
        externalCipherName = "";
        externalHashName = "";
        externalCryptoName = "";
        ownerAndGroupName = new String[0];
        ciphersAndHashsAndCryptos = null;
        encryptEngineStrArr = null;
        hashEncryptEngineStrArr = null;
        useNewHash = true;
        elogPath = "";
        encryptPassword = "";
        startDBTimeOut = false;
        dependentService = "";
        blockEncSlice = "4096";
        autoParamAdjFlag = true;
        autoParamAdjType = AUTO_PARAM_ADJ_TYPE_PERF;
    }

    /**
     * A mount never creates samples; otherwise the result is true when any entry of
     * createSampleArr is true.
     */
    public static boolean isCreateSample()
    {
        if (isMount) {
            return false;
        }
        for (boolean createSample : createSampleArr) {
            if (createSample)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * The list holds, in order, dm.ini, the database files, then the control and log files.
     * checkType selects which of these groups go in, and CHECK_TYPE_ALL adds all three.
     */
    public static List<String> getNewFilePathList(String dataDirPath, int checkType) {
        List<String> filePathList = new ArrayList<String>();
        // For example, dataDirPath "/opt/data" with databaseName "NORROLIX" gives dirPrefix
        // "/opt/data/NORROLIX" when useDbName is true and "/opt/data" when it is false.
        String dirPrefix = dataDirPath + (TaskMetaData.useDbName?SystemUtil.FILE_SEPARATOR + TaskMetaData.databaseName:"");
        if ((checkType == Constant.CHECK_TYPE_INI) || (checkType == Constant.CHECK_TYPE_ALL)) {
            String dmIniFilePath = dirPrefix + SystemUtil.FILE_SEPARATOR + "dm.ini";
            filePathList.add(dmIniFilePath);
        }

        if ((checkType == Constant.CHECK_TYPE_DBF) || (checkType == Constant.CHECK_TYPE_ALL)) {
            // The main paths are added as stored, so an empty value still adds an empty string.
            filePathList.add(systemPath);
            filePathList.add(mainPath);
            filePathList.add(rollPath);
            if (StringUtil.isNotEmpty(systemMirrorPath)) {
                filePathList.add(systemMirrorPath);
            }
            if (StringUtil.isNotEmpty(mainMirrorPath)) {
                filePathList.add(mainMirrorPath);
            }
            if (StringUtil.isNotEmpty(rollMirrorPath)) {
                filePathList.add(rollMirrorPath);
            }
        }

        if ((checkType == Constant.CHECK_TYPE_CTL_AND_LOG) || (checkType == Constant.CHECK_TYPE_ALL)) {
            // A set control path replaces the default dm.ctl under dirPrefix.
            if (StringUtil.isNotEmpty(ctlPath)) {
                filePathList.add(ctlPath);
            } else {
                filePathList.add(dirPrefix + SystemUtil.FILE_SEPARATOR + "dm.ctl");
            }

            if ((logPathes != null) && (logPathes.length > 0)) {
                // Configured log paths are listed as they are, without dirPrefix.
                for (String logPath : logPathes) {
                    filePathList.add(logPath);
                }
            } else {
                // With no log paths set, two default logs are listed, for example
                // "/opt/data/NORROLIX/NORROLIX01.log" and "/opt/data/NORROLIX/NORROLIX02.log".
                String logPath = dirPrefix + SystemUtil.FILE_SEPARATOR + databaseName + "01.log";
                filePathList.add(logPath);

                logPath = dirPrefix + SystemUtil.FILE_SEPARATOR + databaseName + "02.log";
                filePathList.add(logPath);
            }
        }

        // Fields that hold equal paths produce duplicate entries, because nothing here removes
        // repeats.
        return filePathList;
    }
}
