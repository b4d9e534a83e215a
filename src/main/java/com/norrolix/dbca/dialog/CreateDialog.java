/*
 * Turns the settings collected in the shared static TaskMetaData into a running database instance.
 * The dialog lists two or three task items, and its inner task works through them in order. It
 * first builds and runs the init executable with KEY=value arguments and rewrites a few entries of
 * the generated dm.ini. It then registers and starts an OS service, optionally applies a bundled
 * tuning SQL script with a service restart, and optionally loads sample schemas over JDBC. Each
 * external command goes to the inherited executor and is polled every 500 ms through one shared
 * ProcessProcessor, and every failure is both stored in TaskMetaData.infoStr and thrown.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.osservice.dm.model.process.DmServer;
import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.common.persistence.dao.IJdbcDao;
import com.norrolix.common.persistence.dao.JdbcDao;
import com.norrolix.common.sql.util.SQLUtil;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.RegistryUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.DmInitZBProcessCallable;
import com.norrolix.dbca.task.TaskItem;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.RunRootShellDialog;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.LoadJDBCUtil;
import com.norrolix.tool.util.ServiceUtil;
import com.norrolix.tool.util.script.DmShellScriptUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.eclipse.swt.widgets.Shell;

/**
 * A TaskDialog whose task list and progress limit come from initTasks and whose work is done by
 * the CreateTask installed in the constructor.
 */
public class CreateDialog extends TaskDialog {

	private static final Log log = LogFactory.getLog(CreateDialog.class);

	/**
	 * Holds the tokenised Windows sc and net commands; it is only written by the service step just
	 * before each submit, so it holds the last Windows command issued.
	 */
	private String[] commandArray;

	public CreateDialog(Shell parent) {
		super(parent);
		this.task = new CreateTask();
		// infoStr is static and shared, so it is cleared here to keep a message from an earlier
		// run from showing for this one.
		TaskMetaData.infoStr = "";
	}

	@Override
	protected List<TaskItem> initTasks() {
		// Item order matters: run() reads the table elements by index, 0 for init, 1 for instance
		// and service, 2 for samples, so a new item must be appended or those indices changed with
		// it.
		List<TaskItem> taskItems = new ArrayList<TaskItem>();
		taskItems.add(new TaskItem(
				Messages.getMessage("dbca.createdialog.taskitems.createdb")));
		taskItems.add(new TaskItem(
				Messages.getMessage("dbca.createdialog.taskitems.createinst")));
		// Init reports up to 50 units, the dm.ini rewrite 5 and the service step up to 90 in
		// total; samples add 30 more, which the end of run() reaches through worked(totalWork -
		// worked).
		totalWork = 90;
		if (TaskMetaData.isCreateSample()) {
			taskItems
					.add(new TaskItem(
							Messages.getMessage("dbca.createdialog.taskitems.createsample")));
			totalWork = 120;
		}
		return taskItems;
	}

	/**
	 * Runs the whole creation and touches the UI only through display.syncExec; executorService,
	 * display, worked(), isCanceled() and the item table come from the enclosing dialog and its
	 * base class.
	 */
	protected class CreateTask extends ProgressTask {
		protected CreateTask() {

		}

		public void run() throws Exception {
			log.info(Messages.getMessage("dbca.createdialog.log.initdb.starting",
					"(" + TaskMetaData.instanceName + ")"));
			// Local mirror of the units already reported; each worked(n) is paired with worked +=
			// n so later calls such as worked(50 - worked) can top a phase up to its exact
			// boundary.
			int worked = 0;
			Object[] elements = taskItemTableViewer.getElements();
			List<String> commandList = new ArrayList<String>();
			TaskItem taskItem = (TaskItem) elements[0];
			// refreshItemStatus is called with 1 as a step begins and with 3 only after that step
			// succeeded.
			refreshItemStatus(taskItem, 1);

			String bin = TaskMetaData.dmHome + File.separator + "bin";
			String initExeName = "";

			// initExeType picks the tiny variant; the platform only changes whether the name
			// carries the .exe suffix.
			if (SystemUtil.CURRENT_OS == 1) {// windows
				if (TaskMetaData.initExeType) {
					initExeName = "dmtinydbinit.exe";
				} else {
					initExeName = "dminit.exe";
				}
			} else { // other systems
				if (TaskMetaData.initExeType) {
					initExeName = "dmtinydbinit";
				} else {
					initExeName = "dminit";
				}
			}

			File dmInitFile = new File(bin, initExeName);
			// The executable path must be the first list element; every later element is one
			// KEY=value argument, so the order of the following adds only changes argument order.
			commandList.add(dmInitFile.getPath());

			// PATH here is an argument naming the data directory for the init tool, not the
			// process environment, which is built separately in envList.
			commandList.add("PATH=" + TaskMetaData.dataPath);
			commandList.add("PORT_NUM=" + TaskMetaData.port);

			if (StringUtil.isNotEmpty(TaskMetaData.ctlPath)) {
				commandList.add("CTL_PATH=" + TaskMetaData.ctlPath);
			}

			// One LOG_PATH argument per entry; a null list adds none.
			if (TaskMetaData.logPathes != null) {
				for (String logPath : TaskMetaData.logPathes) {
					commandList.add("LOG_PATH=" + logPath);
				}
			}
			commandList.add("DB_NAME=" + TaskMetaData.databaseName);
			commandList.add("INSTANCE_NAME=" + TaskMetaData.instanceName);
			commandList.add("EXTENT_SIZE=" + TaskMetaData.extentSize);
			commandList.add("PAGE_SIZE=" + TaskMetaData.pageSize);
			commandList.add("LOG_SIZE=" + TaskMetaData.logSize);

			// useDbName is still read later to locate dm.ini, even when this argument is not
			// passed.
			if (TaskMetaData.showUseDbNameButton) {
				commandList.add("USE_DB_NAME=" + (TaskMetaData.useDbName ? 1 : 0));
			}

			commandList.add("CASE_SENSITIVE=" + (TaskMetaData.caseSensitive ? "Y" : "N"));
			// With Globals.HGCPML set, a charset value of 3 is sent as 1; every other value, and
			// every value without that flag, is passed unchanged.
			if (Globals.HGCPML) {
				if (TaskMetaData.charset == 3) {
					commandList.add("CHARSET=1");
				} else {
					commandList.add("CHARSET=" + TaskMetaData.charset);
				}
			} else {
				commandList.add("CHARSET=" + TaskMetaData.charset);
			}

			// ZB builds pass RLOG_ENCRYPT_NAME when its flag is set and other builds pass
			// RLOG_ENC_FLAG=Y when theirs is set, so at most one of the two is ever added.
			if (Globals.ZB) {
				if (TaskMetaData.rlogEncryptNameFlag) {
					commandList.add("RLOG_ENCRYPT_NAME=" + TaskMetaData.rlogEncryptName);
				}
			} else {
				if (TaskMetaData.logEncryptFlag) {
					commandList.add("RLOG_ENC_FLAG=Y");
				}
			}

			if (TaskMetaData.showLengthInChar) {
				commandList.add("LENGTH_IN_CHAR=" + (TaskMetaData.lengthInCharFlag ? "Y" : "N"));
			}

			commandList.add("BLANK_PAD_MODE=" + (TaskMetaData.blankPadMode ? "1" : "0"));
			// Entries are {user, password} pairs producing USER_PWD=password, e.g. {"SYSDBA",
			// "x1"} gives SYSDBA_PWD=x1. The SYSDBO entry is dropped unless privFlag is set, and
			// null or empty passwords are left out.
			if (TaskMetaData.userPasswords != null) {
				for (String[] userPassword : TaskMetaData.userPasswords) {
					if (!TaskMetaData.privFlag && userPassword[0].equals("SYSDBO")) {
						continue;
					}
					if (userPassword[1] != null && userPassword[1].length() > 0) {
						commandList.add(userPassword[0] + "_PWD" + "=" + userPassword[1]);
					}
				}
			}
			if (StringUtil.isNotEmpty(TaskMetaData.timeZone)) {
				commandList.add("TIME_ZONE=" + TaskMetaData.timeZone);
			}
			if (StringUtil.isNotEmpty(TaskMetaData.usbKeyPin)) {
				commandList.add("USBKEY_PIN=" + TaskMetaData.usbKeyPin);
			}

			// PAGE_ENC_SLICE_SIZE is always passed, while ENCRYPT_NAME needs both the encrypt flag
			// and a non-empty engine name.
			commandList.add("PAGE_ENC_SLICE_SIZE=" + TaskMetaData.blockEncSlice);
			if (TaskMetaData.encryptFlag && StringUtil.isNotEmpty(TaskMetaData.encryptEngine)) {
				commandList.add("ENCRYPT_NAME=" + TaskMetaData.encryptEngine);
			}

			// PAGE_CHECK is sent only when it differs from Constant.DEFAULT_VALUE_PAGE_CHECK.
			if (TaskMetaData.pageCheck != Constant.DEFAULT_VALUE_PAGE_CHECK) {
				commandList.add("PAGE_CHECK=" + TaskMetaData.pageCheck);
			}

			// The four data-file paths are sent only when the main path was editable, and empty
			// ones are skipped even then; the mirror paths below do not depend on that flag.
			if (TaskMetaData.isMainDbfPathEditable) {
				if (StringUtil.isNotEmpty(TaskMetaData.mainPath)) {
					commandList.add("MAIN_DBF_PATH=" + TaskMetaData.mainPath);
				}
				if (StringUtil.isNotEmpty(TaskMetaData.rollPath)) {
					commandList.add("ROLL_DBF_PATH=" + TaskMetaData.rollPath);
				}
				if (StringUtil.isNotEmpty(TaskMetaData.systemPath)) {
					commandList.add("SYSTEM_DBF_PATH=" + TaskMetaData.systemPath);
				}
				if (StringUtil.isNotEmpty(TaskMetaData.tempPath)) {
					commandList.add("TEMP_DBF_PATH=" + TaskMetaData.tempPath);
				}
			}

			if (StringUtil.isNotEmpty(TaskMetaData.systemMirrorPath)) {
				commandList.add("SYSTEM_MIRROR_PATH=" + TaskMetaData.systemMirrorPath);
			}
			if (StringUtil.isNotEmpty(TaskMetaData.rollMirrorPath)) {
				commandList.add("ROLL_MIRROR_PATH=" + TaskMetaData.rollMirrorPath);
			}
			if (StringUtil.isNotEmpty(TaskMetaData.mainMirrorPath)) {
				commandList.add("MAIN_MIRROR_PATH=" + TaskMetaData.mainMirrorPath);
			}

			// PRIV_FLAG is omitted when userPasswords holds exactly two entries; with any other
			// count it carries privFlag as 1 or 0.
			if (TaskMetaData.userPasswords.length != 2) {
				commandList.add("PRIV_FLAG=" + (TaskMetaData.privFlag ? "1" : "0"));
			}

			// The three external crypto names need both the global EXTERNAL_ENCRYPT switch and the
			// per-run flag; each empty name is skipped on its own.
			if (Globals.EXTERNAL_ENCRYPT) {
				if (TaskMetaData.externalEncryptEngineFlag) {
					if (StringUtil.isNotEmpty(TaskMetaData.externalCipherName)) {
						commandList.add("EXTERNAL_CIPHER_NAME=" + TaskMetaData.externalCipherName);
					}
					if (StringUtil.isNotEmpty(TaskMetaData.externalHashName)) {
						commandList.add("EXTERNAL_HASH_NAME=" + TaskMetaData.externalHashName);
					}
					if (StringUtil.isNotEmpty(TaskMetaData.externalCryptoName)) {
						commandList.add("EXTERNAL_CRYPTO_NAME=" + TaskMetaData.externalCryptoName);
					}
				}
			}
			if (StringUtil.isNotEmpty(TaskMetaData.pageCheckHashAlgorithm)) {
				commandList.add("PAGE_HASH_NAME=" + TaskMetaData.pageCheckHashAlgorithm);
			}
			commandList.add("USE_NEW_HASH=" + (TaskMetaData.useNewHash ? "1" : "0"));

			if (StringUtil.isNotEmpty(TaskMetaData.elogPath)) {
				commandList.add("ELOG_PATH=" + TaskMetaData.elogPath);
			}
			if (Globals.ZB) {
				commandList.add("SEC_PRIV_MODE=3");
			}

			// First 2 units mark the finished argument list.
			worked(2);
			worked += 2;
			// Points the platform's shared-library search variable at bin so the init executable
			// can load libraries stored beside it; for OS codes not listed, including 1, the
			// environment list stays empty.
			List<String> envList = new ArrayList<String>();
			if (4 == SystemUtil.getOS()) {
				envList.add("LIBPATH=" + bin);
			} else if (5 == SystemUtil.getOS()) {
				envList.add("SHLIB_PATH=" + bin);
			} else if (7 == SystemUtil.getOS()) {
				envList.add("DYLD_LIBRARY_PATH=" + bin);
			} else if (3 == SystemUtil.getOS()
					|| 6 == SystemUtil.getOS()) {
				envList.add("LD_LIBRARY_PATH=" + bin);
			}
			// execute command
			String printInitArgs = System.getenv("PRINT_INIT_ARGS");
			// Setting the environment variable PRINT_INIT_ARGS to true, in any letter case, logs
			// the full argument line at debug level.
			if (StringUtil.trimToEmpty(printInitArgs).equalsIgnoreCase("true")) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < commandList.size(); i++) {
					// mask passwords and the key pin in the printed arguments
					String arg = commandList.get(i);
					int eq = arg.indexOf('=');
					// Masking keeps the key and the '=' and replaces the value, so SYSDBA_PWD=abc
					// is logged as SYSDBA_PWD=******; eq > 0 skips arguments with no '=' or
					// starting with one.
					if (eq > 0 && (arg.substring(0, eq).endsWith("_PWD") || arg.startsWith("USBKEY_PIN="))) {
						arg = arg.substring(0, eq + 1) + "******";
					}
					sb.append(arg).append(" ");
				}
				log.debug(sb.toString());
			}

			// One processor is reused for every command of this run; reset() is called before each
			// later submit so the state of the previous command is cleared.
			ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
			try {
				// As root outside Windows, set-user-ID and set-group-ID bits are added to the init
				// executable for the run; the finally block removes them again even when init
				// fails or the wait is interrupted.
				if (!SystemUtil.isWindows() && SystemUtil.isRoot()) {
					SystemUtil.chmodXXXToFile(dmInitFile, "ug+s");
				}
				// ZB builds run init through DmInitZBProcessCallable, which also gets the shell;
				// other builds use the plain ProcessCallable, both with the same arguments,
				// environment and working directory bin.
				if (Globals.ZB) {
					executorService.submit(new DmInitZBProcessCallable(commandList, envList, bin,
							processProcessor, getShell()));
				} else {
					executorService.submit(new ProcessCallable(commandList, envList, bin,
							processProcessor, true));
				}
				// Polls every 500 ms until the command has finished. Progress creeps by 2 per poll
				// but stops at 48, since worked starts even; e.g. after 3 polls it is 8, and the
				// line after the loop adds 42 to land on exactly 50 however long init took.
				while (true) {
					if (processProcessor.isValid()) {
						break;
					}
					Thread.sleep(500);
					if (worked < 48) {
						worked(2);
						worked += 2;
					}
				}
				worked(50 - worked);
				worked = 50;

				// initDBSuccess is set before the check so success leaves true and failure false;
				// the exception carries the text stored in infoStr, the localized message followed
				// by the process error output.
				TaskMetaData.initDBSuccess = true;
				if (!processProcessor.isSuccess()) {
					TaskMetaData.initDBSuccess = false;
					TaskMetaData.infoStr = Messages.getMessage("dbca.createdialog.log.initdb.errorinfo",
							"(" + TaskMetaData.instanceName + ")")
							+ SystemUtil.LINE_SEPARATOR
							+ StringUtil.trimToEmpty(processProcessor.getErrorInfo());
					log.error(TaskMetaData.infoStr);

					throw new RuntimeException(TaskMetaData.infoStr);
				}
				refreshItemStatus(taskItem, 3);
			} finally {

				if (!SystemUtil.isWindows() && SystemUtil.isRoot()) {
					SystemUtil.chmodXXXToFile(dmInitFile, "ug-s");
				}
			}

			log.info(Messages.getMessage("dbca.createdialog.log.startdb.starting", "("
					+ TaskMetaData.instanceName + ")"));
			taskItem = ((TaskItem) elements[1]);
			refreshItemStatus(taskItem, 1);
			// Builds the path init wrote dm.ini to: dataPath, a separator only if missing, the
			// database name as a subfolder when useDbName is set, then dm.ini; e.g. /data, DB1 and
			// useDbName true give /data/DB1/dm.ini.
			String iniFilePath = TaskMetaData.dataPath;
			if (!iniFilePath.endsWith(File.separator)) {
				iniFilePath += File.separator;
			}
			iniFilePath += (TaskMetaData.useDbName ? TaskMetaData.databaseName + File.separator
					: "") + "dm.ini";
			StringBuilder content = new StringBuilder();
			File iniFile = new File(iniFilePath);
			// read the file to retrive encoding
			String encoding = FileUtil.getFileEncode(iniFile);
			// The detected encoding is used to read and to write back, so the file keeps its
			// encoding, while lines are rejoined with the platform line separator.
			List<String> lineList = FileUtil.readLines(iniFile, encoding);
			// The map depends on the chosen database type and supplies only BDTA_SIZE and
			// OLAP_FLAG; MAX_SESSION_STATEMENT is always set to 20000.
			Map<String, String> iniMap = Constant.getIniCustomMap(TaskMetaData.databaseType);
			for (String line : lineList) {
				// Only lines with '=' are examined, keyed by the trimmed text before the first
				// '='. replaceFirst swaps the first run of digits anywhere on the line, so
				// 'MAX_SESSION_STATEMENT = 100' becomes 'MAX_SESSION_STATEMENT = 20000'; a line
				// with no digits stays as it is.
				int begin = line.indexOf("=");
				if (begin != -1) {
					String tagStr = line.substring(0, begin).trim();
					if (tagStr.equals("BDTA_SIZE")) {
						line = line.replaceFirst("[0-9]+", iniMap.get("BDTA_SIZE"));
						log.info(Messages.getMessage("dbca.createdialog.log.set.bdtasize")
								+ iniMap.get("BDTA_SIZE"));
					}
					if (tagStr.equals("OLAP_FLAG")) {
						line = line.replaceFirst("[0-9]+", iniMap.get("OLAP_FLAG"));
						log.info(Messages.getMessage("dbca.createdialog.log.set.olapflag")
								+ iniMap.get("OLAP_FLAG"));
					}
					if (tagStr.equals("MAX_SESSION_STATEMENT")) {
						line = line.replaceFirst("[0-9]+", "20000");
						log.info(Messages.getMessage("dbca.createdialog.log.set.max_session_statement")
								+ 20000);
					}
				}
				content.append(line).append(SystemUtil.LINE_SEPARATOR);
			}
			FileUtil.writeText(iniFile, content.toString(), encoding);

			worked(5);
			worked += 5;

			// A cancel here leaves the database files and the rewritten dm.ini in place but
			// registers no service.
			if (isCanceled()) {
				return;
			}

			// start service
			String serviceName = "DmService" + TaskMetaData.instanceName;
			log.info(Messages.getMessage("dbca.createdialog.log.createservice.starting",
					serviceName));
			// The service is named DmService plus the instance name, e.g. DmServiceINST1. On
			// Windows, sc creates it as an auto-start service whose binary line runs dmsvc.exe
			// database followed by the instance name.
			if (SystemUtil.CURRENT_OS == 1) {
				String command = "sc create " + serviceName + " binPath= \"" + bin
						+ File.separator + "dmsvc.exe database " + TaskMetaData.instanceName
						+ "\" start= auto DisplayName= " + serviceName;
				commandArray = ProcessCallable.getCmdArray(command);
				processProcessor.reset();
				executorService.submit(new ProcessCallable(commandArray, bin, processProcessor, true));

				// Same 500 ms poll as init, but capped at 88 so the service step stays below its
				// 90 boundary; the later loops share this cap and the running total.
				while (true) {
					if (processProcessor.isValid()) {
						break;
					}
					Thread.sleep(500);
					if (worked < 88) {
						worked(2);
						worked += 2;
					}
				}

				if (!processProcessor.isSuccess()) {
					TaskMetaData.infoStr = Messages.getMessage(
							"dbca.createdialog.log.createservice.errorinfo", serviceName)
							+ SystemUtil.LINE_SEPARATOR
							+ StringUtil.trimToEmpty(processProcessor.getErrorInfo());
					log.error(TaskMetaData.infoStr);
					throw new RuntimeException(TaskMetaData.infoStr);
				}

				// Stores the dm.ini path and an "open" mount value under a registry key named
				// after the service, using the key names from DmServer.getPathParamKey and
				// getMountParamKey.
				RegistryUtil.addValue("HKLM\\Software\\Norrolix\\DmService"
						+ TaskMetaData.instanceName, DmServer.getPathParamKey(true),
						iniFile.getPath());
				RegistryUtil.addValue("HKLM\\Software\\Norrolix\\DmService"
						+ TaskMetaData.instanceName, DmServer.getMountParamKey(true), "open");

				command = "sc description " + serviceName + " \""
						+ Messages.getMessage("dbca.createdialog.servicename.inst.desc") + "\"";
				commandArray = ProcessCallable.getCmdArray(command);
				processProcessor.reset();
				// The results of sc description and net start are not checked here; after this
				// branch the service list and a JDBC login show whether the service exists and
				// answers.
				executorService.submit(new ProcessCallable(commandArray, bin, processProcessor));
				while (true) {
					if (processProcessor.isValid()) {
						break;
					}
					Thread.sleep(500);
					if (worked < 88) {
						worked(2);
						worked += 2;
					}
				}

				log.info(Messages.getMessage("dbca.createdialog.log.startservice.starting",
						serviceName));
				command = "net start " + serviceName;
				commandArray = ProcessCallable.getCmdArray(command);
				processProcessor.reset();
				executorService.submit(new ProcessCallable(commandArray, bin, processProcessor, true));
				while (true) {
					if (processProcessor.isValid()) {
						break;
					}
					Thread.sleep(500);
					if (worked < 88) {
						worked(2);
						worked += 2;
					}
				}
			} else {
				try {
					// Writes a service script named after the service into bin; any Throwable is
					// rethrown as a checked Exception with a localized message and the original
					// cause.
					LinuxServiceUtil.createDmServiceFile(bin, iniFilePath, "", serviceName, false);
				} catch (Throwable e) {
					throw new Exception(Messages.getMessage(
							"dbca.createdialog.log.startservice.failed_to_create_service_file",
							serviceName), e);
				}

				String binServicePath = bin + SystemUtil.FILE_SEPARATOR + serviceName;
				File binServiceFile = new File(binServicePath);
				// OS code 7 only gets the script made executable and later runs it directly; other
				// systems may also get a systemctl unit when IS_EL7 is set, and registration then
				// depends on root.
				if (SystemUtil.getOS() == 7) {
					LinuxServiceUtil.chmod755ToFile(binServiceFile);
				} else {
					LinuxServiceUtil.chmod755ToFile(binServiceFile);
					if (Globals.IS_EL7) {
						LinuxServiceUtil.createEL7ServiceFile(TaskMetaData.dmHome,
								binServiceFile, DmOsServiceTypeUtil.getDmOsServiceDesc("DB",
										Locale.US), "", SystemUtil.isRoot());
					}
					// As root, EL7 enables the unit with systemctl and waits a bounded time for
					// that command; otherwise the script is moved into the init.d service
					// directory, made executable again after the move and registered with
					// createLinuxService.
					if (SystemUtil.isRoot()) {
						if (Globals.IS_EL7) {
							String[] commands = { "systemctl", "enable", serviceName + ".service" };
							processProcessor.reset();
							executorService.submit(new ProcessCallable(commands, null,
									processProcessor));
							ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
						} else {
							String systemServicePath = OsServiceConstant.LINUX_INITD_SERVICE_DIR
									+ SystemUtil.FILE_SEPARATOR + serviceName;
							File systemServiceFile = new File(systemServicePath);
							FileUtil.move(binServiceFile, systemServiceFile);
							LinuxServiceUtil.chmod755ToFile(systemServiceFile);
							LinuxServiceUtil.createLinuxService(serviceName, "DB");
						}
					} else {
						// Without root the registration scripts are only shown: RunRootShellDialog
						// opens on the UI thread through syncExec, so this task waits until the
						// user closes it; scripts is never reassigned, so the runnable may capture
						// it.
						String[] scripts;
						if (Globals.IS_EL7) {
							scripts = DmShellScriptUtil.getScriptPathEL7ForDB(
									5,
									TaskMetaData.dmHome, "DmService" + TaskMetaData.instanceName);
						} else {
							scripts = DmShellScriptUtil.getScriptPath(
									2,
									TaskMetaData.dmHome, "DmService" + TaskMetaData.instanceName);
						}
						if (scripts != null && scripts.length > 0) {
							display.syncExec(new Runnable() {
								public void run() {
									RunRootShellDialog dialog = new RunRootShellDialog(null,
											scripts);
									dialog.open();
								}
							});
						}
					}

					worked(2);
					worked += 2;
				}

				// Start command: OS code 7 runs the script in bin with start, and root uses
				// systemctl or the registered service script. A non-root user on other systems
				// gets an empty list, so no start is attempted from here.
				commandList = new ArrayList<String>();
				if (SystemUtil.getOS() == 7) {
					commandList.add(binServicePath);
					commandList.add("start");
				} else if (SystemUtil.isRoot()) {
					if (Globals.IS_EL7) {
						commandList.add("systemctl");
						commandList.add("start");
						commandList.add(serviceName + ".service");
					} else {
						commandList.add(LinuxServiceUtil.getServiceFilePath(serviceName));
						commandList.add("start");
					}
				}

				if (commandList.size() > 0) {
					log.info(Messages.getMessage("dbca.createdialog.log.startservice.starting",
							serviceName));
					processProcessor.reset();
					executorService.submit(new ProcessCallable(commandList, bin,
							processProcessor, true));
					while (true) {
						if (processProcessor.isValid()) {
							break;
						}
						Thread.sleep(500);
						if (worked < 88) {
							worked(2);
							worked += 2;
						}
					}

				}

			}

			// On Windows the service must appear in the OS service list; if it is absent, the step
			// fails with the create-service message and no process output.
			if (SystemUtil.getOS() == 1) {
				boolean svcInstallFlag = false;
				List<OsService> databaseItemList = ServiceUtil.getOsServiceList(false);
				for (OsService osService : databaseItemList) {
					if (osService.getServiceName().equals(serviceName)) {
						svcInstallFlag = true;
						break;
					}
				}
				if (!svcInstallFlag) {
					TaskMetaData.infoStr = Messages.getMessage(
							"dbca.createdialog.log.createservice.errorinfo", serviceName);
					throw new RuntimeException(TaskMetaData.infoStr);
				}
			}

			// Receives the failure text from checkServiceStartResult; it is final so the UI
			// runnables below can read it.
			final StringBuilder sb = new StringBuilder();
			boolean startServiceSuccessfully = checkServiceStartResult(processProcessor,
					serviceName, sb);
			// With auto-tuning enabled a failed first start is fatal; without it, the failure is
			// handled further down by the dialogs.
			if (!startServiceSuccessfully && TaskMetaData.autoParamAdjFlag) {
				TaskMetaData.infoStr = Messages.getMessage(
						"dbca.createdialog.log.startservice.errorinfo", serviceName);
				throw new RuntimeException(TaskMetaData.infoStr);
			}

			// Maps each V$DM_INI parameter name to {value before tuning, value after restart};
			// LinkedHashMap keeps query order for the change log.
			Map<String, String[]> paramsMap = new LinkedHashMap<String, String[]>();
			if (TaskMetaData.autoParamAdjFlag) {
				InputStream inputStream = null;
				Connection conn = null;
				try {
					// The tuning script is a classpath resource read as UTF-8. Its first literal
					// "100;" becomes "50;" for the balance type and "70;" for any other, and for
					// OLAP or common databases sort_mode is switched from 0 to 1.
					inputStream = this
							.getClass()
							.getClassLoader()
							.getResourceAsStream(
									"com/norrolix/dbca/resource/sql/auto_parameter_adjustment.sql");
					String sqlStr = FileUtil.readText(inputStream, "UTF-8");
					if (TaskMetaData.autoParamAdjType == TaskMetaData.AUTO_PARAM_ADJ_TYPE_BALANCE) {
						sqlStr = sqlStr.replaceFirst("100;", "50;");
					} else {
						sqlStr = sqlStr.replaceFirst("100;", "70;");
					}
					String sortModeDefault="sort_mode int := 0;";
					String sortModeEnabled="sort_mode int := 1;";
					if (TaskMetaData.databaseType == Constant.DB_TYPE_OLAP
							|| TaskMetaData.databaseType == Constant.DB_TYPE_COMMON) {
						sqlStr = sqlStr.replaceFirst(sortModeDefault,
								sortModeEnabled);
					}
					// privFlag decides the login, SYSDBO when set and SYSDBA otherwise; a null
					// connection means no password for that user, a timeout or a cancel.
					if (TaskMetaData.privFlag) {
						conn = getConnectionBySYSDBO();
					} else {
						conn = getConnectionBySYSDBA();
					}
					// This throw lands in the catch below, so a missing connection is only logged
					// and the restart still runs.
					if (conn == null) {
						TaskMetaData.infoStr = Messages
								.getMessage("dbca.createdialog.log.createsample.jdbc.errorinfo");
						log.error(TaskMetaData.infoStr);
						throw new RuntimeException(TaskMetaData.infoStr);
					}

					IJdbcDao jdbcDao = new JdbcDao();
					jdbcDao.setConnection(conn);

					Statement statement = null;
					ResultSet rs = null;
					try {
						statement = conn.createStatement();
						// Values are captured before the script runs; the second array element
						// stays empty until the read after restart.
						rs = statement.executeQuery("select PARA_NAME,PARA_value FROM V$DM_INI");
						while (rs.next()) {
							String paraName = StringUtil.trimToEmpty(rs.getString(1));
							String paraValue = StringUtil.trimToEmpty(rs.getString(2));
							paramsMap.put(paraName, new String[] { paraValue, "" });
						}
					} finally {
						MiscUtil.close(statement);
						MiscUtil.close(rs);
					}

					// The whole script goes through one execute call and an explicit commit; any
					// failure, from reading the resource to the commit, is logged and does not
					// stop the task.
					jdbcDao.execute(sqlStr);
					conn.commit();
				} catch (Throwable e) {
					log.error(Messages.getMessage("dbca.createdialog.failed_to_auto_param_adj"), e);
				} finally {
					MiscUtil.close(inputStream);
					MiscUtil.close(conn);
				}

				try {
					List<String> restartCommandList = new ArrayList<String>();

					// Windows stops the service with net stop, checks that, then starts it with
					// net start; other systems build one restart command, chosen the same way as
					// the start command above.
					if (SystemUtil.isWindows()) {
						restartCommandList.add("net");
						restartCommandList.add("stop");
						restartCommandList.add(serviceName);

						log.info(Messages.getMessage(
								"dbca.createdialog.log.startservice.stoping", serviceName));
						processProcessor.reset();
						executorService.submit(new ProcessCallable(restartCommandList, bin,
								processProcessor, true));
						while (true) {
							if (processProcessor.isValid()) {
								break;
							}
							Thread.sleep(500);
							if (worked < 88) {
								worked(2);
								worked += 2;
							}
						}

						if (!processProcessor.isSuccess()) {
							TaskMetaData.infoStr = Messages.getMessage(
									"dbca.createdialog.log.stop_service.errorinfo",
									serviceName);
							log.error(TaskMetaData.infoStr + SystemUtil.LINE_SEPARATOR
									+ StringUtil.trimToEmpty(processProcessor.getErrorInfo()));
							throw new RuntimeException(TaskMetaData.infoStr);
						}

						restartCommandList = new ArrayList<String>();
						restartCommandList.add("net");
						restartCommandList.add("start");
						restartCommandList.add(serviceName);
					} else {
						restartCommandList = new ArrayList<String>();
						if (SystemUtil.getOS() == 7) {
							String binServicePath = bin + SystemUtil.FILE_SEPARATOR + serviceName;
							File binServiceFile = new File(binServicePath);
							restartCommandList.add(binServiceFile.getPath());
							restartCommandList.add("restart");
						} else if (SystemUtil.isRoot()) {
							if (Globals.IS_EL7) {
								restartCommandList.add("systemctl");
								restartCommandList.add("restart");
								restartCommandList.add(serviceName + ".service");
							} else {
								restartCommandList.add(LinuxServiceUtil.getServiceFilePath(serviceName));
								restartCommandList.add("restart");
							}
						}
					}

					// An empty list again means a non-root user on a system other than OS code 7;
					// the restart script is then shown through RunRootShellDialog after an
					// information tip, both on the UI thread.
					if (restartCommandList.size() > 0) {
						if (SystemUtil.isWindows()) {
							log.info(Messages.getMessage(
									"dbca.createdialog.log.startservice.starting", serviceName));
						} else {
							log.info(Messages.getMessage(
									"dbca.createdialog.log.startservice.restarting", serviceName));
						}

						processProcessor.reset();
						executorService.submit(new ProcessCallable(restartCommandList, bin,
								processProcessor, true));
						while (true) {
							if (processProcessor.isValid()) {
								break;
							}
							Thread.sleep(500);
							if (worked < 88) {
								worked(2);
								worked += 2;
							}
						}

						if (!processProcessor.isSuccess()) {
							TaskMetaData.infoStr = Messages.getMessage(
									"dbca.createdialog.log.restart_service.errorinfo", serviceName);
							log.error(TaskMetaData.infoStr + SystemUtil.LINE_SEPARATOR
									+ StringUtil.trimToEmpty(processProcessor.getErrorInfo()));
							throw new RuntimeException(TaskMetaData.infoStr);
						}
					} else {
						// non-root user: the restart script has to be run as root
						String[] scripts;
						if (Globals.IS_EL7) {
							scripts = DmShellScriptUtil.getScriptPathEL7ForDB(
									8,
									TaskMetaData.dmHome, serviceName);
						} else {
							scripts = DmShellScriptUtil.getScriptPath(
									7,
									TaskMetaData.dmHome, serviceName);
						}

						if (scripts != null && scripts.length > 0) {
							display.syncExec(new Runnable() {
								public void run() {
									SimpleMessageDialog.openInformation(getShell(), Messages
											.getMessage("dbca.createdialog.restart_service_tip"));
									RunRootShellDialog dialog = new RunRootShellDialog(getShell(),
											scripts);
									dialog.open();
								}
							});
						}
					}
				} catch (Throwable e) {
					// Every failure in this block, including the stop and restart messages thrown
					// above, ends here; infoStr is overwritten with the generic restart message
					// and the original exception becomes the cause.
					TaskMetaData.infoStr = Messages.getMessage(
							"dbca.createdialog.log.restart_service.failed_to_restart",
							serviceName);
					throw new RuntimeException(TaskMetaData.infoStr, e);
				}

				// The check repeats after the restart with a cleared buffer, so sb only holds the
				// outcome of the latest attempt.
				sb.setLength(0);
				startServiceSuccessfully = checkServiceStartResult(processProcessor, serviceName,
						sb);
			}

			// One-element array so the UI runnable can hand back the user's choice; syncExec
			// blocks until the runnable returns, so the value is set before it is read.
			final boolean[] shouldCancel = new boolean[1];
			if (!startServiceSuccessfully) {
				// Without samples, a failed start shows the collected text and ends the task
				// early, without setting serviceSuccess and with progress below 90.
				if (!TaskMetaData.isCreateSample()) {
					display.syncExec(new Runnable() {
						public void run() {
							TaskMetaData.infoStr = sb.toString();
							SimpleMessageDialog.openError(getShell(), TaskMetaData.infoStr);
						}
					});
					return;
				} else {
					// With samples requested the user may continue; answering no stores the text
					// in infoStr, shows a cancellation notice and ends the task.
					display.syncExec(new Runnable() {
						public void run() {
							boolean result = SimpleMessageDialog.openConfirm(getShell(),
									Messages.getMessage("dbca.createdialog.startinst.errorinfo"));
							if (!result) {
								TaskMetaData.infoStr = sb.toString();
								SimpleMessageDialog
										.openError(
												getShell(),
												Messages.getMessage("dbca.createdialog.simpledialog.cancelcreatesample"));
								shouldCancel[0] = true;
							}
						}
					});
					if (shouldCancel[0]) {
						return;
					}
				}
			} else {
				if (TaskMetaData.autoParamAdjFlag) {
					// print each change of parameter
					Connection conn = null;
					try {
						if (TaskMetaData.privFlag) {
							conn = getConnectionBySYSDBO();
						} else {
							conn = getConnectionBySYSDBA();
						}
						if (conn == null) {
							TaskMetaData.infoStr = Messages
									.getMessage("dbca.createdialog.log.createsample.jdbc.errorinfo");
							log.error(TaskMetaData.infoStr);
							throw new RuntimeException(TaskMetaData.infoStr);
						}

						Statement statement = null;
						ResultSet rs = null;
						try {
							statement = conn.createStatement();
							rs = statement
									.executeQuery("select PARA_NAME,PARA_value FROM V$DM_INI");
							while (rs.next()) {
								String paraName = StringUtil.trimToEmpty(rs.getString(1));
								String paraValue = StringUtil.trimToEmpty(rs.getString(2));
								if (paramsMap.containsKey(paraName)) {
									paramsMap.get(paraName)[1] = paraValue;
								}
							}
						} finally {
							MiscUtil.close(statement);
							MiscUtil.close(rs);
						}

						Iterator<Map.Entry<String, String[]>> iterator = paramsMap.entrySet().iterator();
						while (iterator.hasNext()) {
							Map.Entry<String, String[]> entry = iterator.next();
							String[] values = entry.getValue();
							// E.g. {"4", "8"} logs a change from 4 to 8, while equal before and
							// after values are skipped.
							if (StringUtil.equals(values[0], values[1])) {
								continue;
							}
							String key = entry.getKey();
							log.info(Messages.getMessage(
									"dbca.createdialog.print_param_change", key, values[0],
									values[1]));
						}
					} catch (Throwable e) {
						// Failures here, including the null-connection throw above, are only
						// logged; the task still finishes the service step.
						log.error(Messages.getMessage("dbca.createdialog.failed_to_auto_param_adj"),
								e);
					} finally {
						MiscUtil.close(conn);
					}
				}
			}

			// Tops the service phase up to exactly 90, however many polls ran.
			worked(90 - worked);
			worked = 90;
			refreshItemStatus(taskItem, 3);

			// Also set when the start failed but the user chose to go on with samples.
			TaskMetaData.serviceSuccess = true;

			if (isCanceled()) {
				return;
			}

			Connection conn = null;
			try {
				// Each selected sample set runs its resource files in array order, splits each
				// file into statements with SQLUtil.splitSqls, passes them to one update call and
				// adds 10 units per file.
				if (TaskMetaData.isCreateSample()) {
					taskItem = ((TaskItem) elements[2]);
					refreshItemStatus(taskItem, 1);
					processProcessor.reset();

					if (conn == null) {
						if (TaskMetaData.privFlag) {
							conn = getConnectionBySYSDBO();
						} else {
							conn = getConnectionBySYSDBA();
						}
					}
					if (conn == null) {
						TaskMetaData.infoStr = Messages
								.getMessage("dbca.createdialog.log.createsample.jdbc.errorinfo");
						log.error(TaskMetaData.infoStr);
						throw new RuntimeException(TaskMetaData.infoStr);
					}

					IJdbcDao jdbcDao = new JdbcDao();
					jdbcDao.setConnection(conn);
					if (TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_BOOKSHOP]) {

						log.info(Messages.getMessage("dbca.createdialog.log.createsample.starting",
								"BOOKSHOP"));
						// Any failure while reading or running a file, including a missing
						// resource, stops the sample step with the set's name in infoStr and the
						// original cause.
						for (String sqlFileName : Constant.SAMPLE_SQL_FILE_NAMES_BOOKSHOP) {
							try {
								InputStream inputStream = CreateDialog.class.getClassLoader()
										.getResourceAsStream("bookshop/" + sqlFileName);

								List<String> sqlList = SQLUtil.splitSqls(
										new InputStreamReader(inputStream, "UTF-8"), null);
								MiscUtil.close(inputStream);

								jdbcDao.update(sqlList.toArray(new String[sqlList.size()]));
							} catch (Throwable e) {
								TaskMetaData.infoStr = Messages.getMessage(
										"dbca.createdialog.log.createsample.errorinfo", "BOOKSHOP");
								log.error(TaskMetaData.infoStr);
								throw new RuntimeException(TaskMetaData.infoStr, e);
							}
							worked(10);
							worked += 10;
						}
					}
					log.info(Messages.getMessage("dbca.createdialog.log.createsample.end",
							"BOOKSHOP"));

					if (TaskMetaData.createSampleArr[Constant.SAMPLE_INDEX_DMHR]) {
						log.info(Messages.getMessage("dbca.createdialog.log.createsample.starting",
								"DMHR"));
						for (int i = 0; i < Constant.SAMPLE_SQL_FILE_NAMES_DMHR.length; i++) {
							String sqlFileName = Constant.SAMPLE_SQL_FILE_NAMES_DMHR[i];
							try {
								InputStream inputStream = CreateDialog.class.getClassLoader()
										.getResourceAsStream("dmhr/" + sqlFileName);

								List<String> sqlList = SQLUtil.splitSqls(
										new InputStreamReader(inputStream, "UTF-8"), null);
								MiscUtil.close(inputStream);

								jdbcDao.update(sqlList.toArray(new String[sqlList.size()]));
							} catch (Throwable e) {
								TaskMetaData.infoStr = Messages.getMessage(
										"dbca.createdialog.log.createsample.errorinfo", "DMHR");
								log.error(TaskMetaData.infoStr);
								throw new RuntimeException(TaskMetaData.infoStr, e);
							}
							worked(10);
							worked += 10;
						}
					}
					log.info(Messages.getMessage("dbca.createdialog.log.createsample.end", "DMHR"));
					refreshItemStatus(taskItem, 3);
				}
			} finally {
				// The finally block commits before closing; its errors are swallowed so they
				// cannot replace an exception already leaving the sample block.
				try {
					if (conn != null) {
						conn.commit();
						conn.close();
					}
				} catch (Throwable e) {

				}
			}
			// Brings progress to totalWork, 120 with samples and 90 without; sampleSuccess is set
			// on every path that reaches here, including when no sample was requested.
			worked(totalWork - worked);
			TaskMetaData.sampleSuccess = true;
			log.info(Messages.getMessage("dbca.createdialog.log.create_start_new_inst.end"));
		}

		@Override
		public String getTitle() {
			return Messages.getMessage("dbca.createdialog.title");
		}

	}

	/**
	 * Holds the connection of the latest getConnectionBySYSDBAWithTimeoutRetry call; each nested
	 * retry overwrites it, and the outermost call returns the last value.
	 */
	private Connection tmpConn;

	/**
	 * Uses the first SYSDBA entry with a non-empty password; when there is none it returns null
	 * without connecting, leaving startDBTimeOut as it was.
	 */
	private Connection getConnectionBySYSDBA() {
		for (String[] userPassword : TaskMetaData.userPasswords) {
			if (("SYSDBA").equals(userPassword[0])) {
				if (userPassword[1] != null && userPassword[1].length() > 0) {
					return getConnection("SYSDBA", userPassword[1]);
				}
			}
		}
		return null;
	}

	/**
	 * Same lookup as for SYSDBA, but for the SYSDBO entry.
	 */
	private Connection getConnectionBySYSDBO() {
		for (String[] userPassword : TaskMetaData.userPasswords) {
			if (("SYSDBO").equals(userPassword[0])) {
				if (userPassword[1] != null && userPassword[1].length() > 0) {
					return getConnection("SYSDBO", userPassword[1]);
				}
			}
		}
		return null;
	}

	private Connection getConnection(String userName, String password) {
		LoadJDBCUtil.loadJDBCJar(TaskMetaData.dmHome);
		String jdbcUrl = "jdbc:dm://127.0.0.1:" + TaskMetaData.port + "?appName=dbca";
		String sslPath = new File(
				TaskMetaData.dmHome,
				"bin" + SystemUtil.FILE_SEPARATOR + "client_ssl" + SystemUtil.FILE_SEPARATOR
						+ userName).getPath();
		jdbcUrl += "&sslFilesPath=" + sslPath;
		jdbcUrl += "&sslKeystorePass=";
		// ZB builds add the crypto settings from TaskMetaData and the external_crypto_libs
		// directory under bin.
		if (Globals.ZB) {
			jdbcUrl += "&SHAKE_CRYPTO=" + TaskMetaData.shakeCrypto;
			if (StringUtil.isNotEmpty(TaskMetaData.userAuthHashName)) {
				jdbcUrl += "&UKEY_NAME=" + TaskMetaData.ukeyName;
			}
			jdbcUrl += "&cipherPath="
					+ new File(TaskMetaData.dmHome, "bin" + SystemUtil.FILE_SEPARATOR
							+ "external_crypto_libs").getPath();
		}
		// Retries every 2000 ms while the server may still be starting. time counts only the
		// sleeps, so with a 10 second limit the sixth failure makes it 12000 and ends the loop
		// with startDBTimeOut true; a cancel ends it with a null connection, and success clears
		// the flag.
		int time = 0;
		Connection conn = null;
		while (true) {
			if (isCanceled()) {
				break;
			}
			try {
				conn = LoadJDBCUtil.getConnection(jdbcUrl, userName, password);
				TaskMetaData.startDBTimeOut = false;
				break;
			} catch (Throwable e) {
				log.debug(e.getMessage(), e);
				try {
					// An interrupted sleep is ignored and still counted as 2000.
					Thread.sleep(2000);
				} catch (Throwable e1) {
				}
				time += 2000;
				if (time > Constant.START_DB_TIME_OUT_SEC * 1000) {
					TaskMetaData.startDBTimeOut = true;
					break;
				}
			}
		}

		return conn;

	}

	/**
	 * The user is offered a retry only after a timeout, not when no SYSDBA password exists. Only
	 * the question runs on the UI thread; the retry runs here, and repeats for as long as the user
	 * agrees.
	 */
	private Connection getConnectionBySYSDBAWithTimeoutRetry() {
		// A yes to the question calls this method again, so each retry gets a full new timeout
		// period and adds one call level.
		tmpConn = getConnectionBySYSDBA();
		if (tmpConn == null) {
			if (TaskMetaData.startDBTimeOut) {
				final boolean[] retry = new boolean[1];
				// The question runs on the UI thread through syncExec, and its answer comes back
				// through the array.
				display.syncExec(new Runnable() {
					public void run() {
						retry[0] = SimpleMessageDialog.openQuestion(
								getShell(),
								Messages.getMessage("dbca.createdialog.startinst.time_out_and_retry"));
					}
				});
				if (retry[0]) {
					tmpConn = getConnectionBySYSDBAWithTimeoutRetry();
				}
			}
		}
		return tmpConn;
	}

	private boolean checkServiceStartResult(ProcessCallable.ProcessProcessor processProcessor, String serviceName,
			StringBuilder sb) {
		// Success means a SYSDBA login worked; with Globals.ZBMM set no login is tried and the
		// result is always true. The connection serves only as a probe and is closed right away.
		boolean startServiceSuccessfully = true;
		if (!Globals.ZBMM) {
			Connection conn = getConnectionBySYSDBAWithTimeoutRetry();
			if (conn == null) {
				startServiceSuccessfully = false;
			}
			MiscUtil.close(conn);
		}

		// On failure sb gets either the timeout text or the start-failure text plus the log
		// directory under dmHome, e.g. <dmHome>/log; sb is appended to, not cleared, so callers
		// pass an empty one.
		if (!startServiceSuccessfully) {
			if (TaskMetaData.startDBTimeOut) {
				sb.append(Messages.getMessage("dbca.createdialog.log.conn_db.time_out"));
				log.warn(sb.toString());
			} else {
				sb.append(
						Messages.getMessage("dbca.createdialog.log.startservice.errorinfo",
								serviceName)).append(SystemUtil.LINE_SEPARATOR);
				String logDirPath = TaskMetaData.dmHome + SystemUtil.FILE_SEPARATOR + "log";
				sb.append(Messages.getMessage(
						"dbca.createdialog.log.startservice.error_details_2", logDirPath));
				log.error(sb.toString());
			}
		}
		return startServiceSuccessfully;
	}

	public static void main(String[] args) {

	}
}
