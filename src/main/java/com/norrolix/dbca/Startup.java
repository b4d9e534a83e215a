/*
 * Runs the database configuration tool. main reads a timeout from the environment or the third
 * argument, takes the key file and help flag from the first two arguments, and probes dminit's
 * help output for optional features before calling start. start(Shell) sets the locale,
 * initializes help under a cancelable progress dialog, then loops through a select dialog, a
 * wizard chosen from TaskMetaData.actionType and a finish dialog. Most of this state is static in
 * TaskMetaData and Constant, where the dialogs and wizards share it, and TaskMetaData.clean resets
 * it at the top of each pass.
 */
package com.norrolix.dbca;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.console.lic.LicData;
import com.norrolix.console.lic.LicReadDll;
import com.norrolix.dbca.dialog.FinishDialog;
import com.norrolix.dbca.dialog.SelectDialog;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.dbca.wizard.CreateDBWizard;
import com.norrolix.dbca.wizard.DbcaWizardDialog;
import com.norrolix.dbca.wizard.DeleteServiceWizard;
import com.norrolix.dbca.wizard.DropDBWizard;
import com.norrolix.dbca.wizard.RegServiceWizard;
import com.norrolix.tool.Globals;
import com.norrolix.tool.ToolStartup;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.dialog.RunRootShellDialog;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.util.script.DmShellScriptUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;

/**
 *  Dbca操作界面入口
 *  
 *
 */
public class Startup extends ToolStartup {
	
	private static final Log log = LogFactory.getLog(Startup.class);

	/**
	 * Holds the absolute path of an existing key file, or "" when none applies; start(Shell) reads
	 * it on every pass to choose the account table layout.
	 */
	private String dmkeyFile;

	private boolean modal = true;
	
	private boolean cancelOpenDbca = false;
	
	private boolean helpAvailable = true;

	/** 初始化dm.key路径 
	 * @param dmkeyFilePath dm.key路径*/
	public void setKeyFile(String dmkeyFilePath){
		// A blank path and a path that names no existing file both leave the field empty, so
		// start(Shell) falls back to the two-account layout.
		if (StringUtil.isEmpty(StringUtil.trimToEmpty(dmkeyFilePath))) {
			dmkeyFile = "";
		} else {
			File file = new File(StringUtil.trimToEmpty(dmkeyFilePath));
			if(file.exists()){
				dmkeyFile = file.getAbsolutePath();
			} else{
				dmkeyFile = "";
			}
		}
	}
	
	/**
	 * 是否以模态的方式启动
	 * @param modal
	 */
	public void setModal(boolean modal) {
		this.modal = modal;
	}
	
	public void start() {
		super.start();
		// super.start runs first; the dialogs then open on a freshly created shell.
		start(new Shell());
	}
	
	private void openHelpProgressBar(final Shell shell){
		
		ProgressDialog.Task task = new ProgressDialog.Task() {
			
			@Override
			public void run() {
				// The locale test uses the default locale that start(Shell) sets just before it
				// opens this progress dialog.
				HelpSystem.initialize("contexts_dbca.xml", SystemUtil.isZH(Messages.getDefaultLocale()));
			}
			
			@Override
			public void handleException(Throwable t) {
				ExceptionDialog.showException(shell, Messages.getMessage("dbca.open.progressbar.error"), t);
			}
			
			@Override
			public String getTitle() {
				return Messages.getMessage("dbca.open.progressbar.title");
			}
			
			@Override
			public String getName() {
				return Messages.getMessage("dbca.open.progressbar.info");
			}
			
			@Override
			public void setCanceled(boolean isCanceled) {
				super.setCanceled(isCanceled);
				// start(Shell) checks the flag after the progress dialog returns and stops before the
				// wizard loop when it was canceled.
				cancelOpenDbca = isCanceled;
			}
		};
		
		ProgressDialog.runWithProgress(shell, task);
	}
	
	public void start(final Shell shell) {
		// The locale is applied to both Messages and SystemUtil before the first log call, so even
		// the starting message is localized.
		Locale locale = SystemUtil.getExternalLocale();
		Messages.setDefaultLocale(locale);
		SystemUtil.setDefaultLocale(locale);
		log.info(Messages.getMessage("dbca.log.starting.dbca"));
		Shell target = shell;
		if (shell == null) {
			target = new Shell();
		}

		//将界面显示在屏幕中央
		SWTUtility.centerShell(target);
		
		openHelpProgressBar(target);
		
		if(this.cancelOpenDbca){
			// 监控打开界面的进度条被取消
			return;
		}
		
		//进行一系列操作，直到用户点击结束退出按钮
		TaskMetaData.finishDbca = false;
		// The loop repeats select, wizard and finish until finishDbca is set, a dialog is cancelled,
		// or the finish dialog returns anything other than OK.
		while (true) {
			
			if(TaskMetaData.finishDbca){
				return;
			}
			
			//每次循环开始，都初始化
			TaskMetaData.clean();
			// Each row pairs a built-in account name in column 0 with a second column this code
			// leaves unset. A key file that reports a security version gives four rows; a
			// non-security key file or no key file gives two.
			if (StringUtil.isNotEmpty(dmkeyFile)) {
				LicData licData = new LicData();
				LicReadDll.getLicInfo(dmkeyFile, licData);
				if (licData.isSecurityVersion()) {
					//安全版本
					TaskMetaData.userPasswords = new String[4][2];
					TaskMetaData.userPasswords[0][0] = "SYSDBA";
					TaskMetaData.userPasswords[1][0] = "SYSAUDITOR";
					TaskMetaData.userPasswords[2][0] = "SYSSSO";
					TaskMetaData.userPasswords[3][0] = "SYSDBO";
				} else {
					//非安全版本
					TaskMetaData.userPasswords = new String[2][2];
					TaskMetaData.userPasswords[0][0] = "SYSDBA";
					TaskMetaData.userPasswords[1][0] = "SYSAUDITOR";
				}
			} else {
				//未找到dm.key 按普通版本显示
				TaskMetaData.userPasswords = new String[2][2];
				TaskMetaData.userPasswords[0][0] = "SYSDBA";
				TaskMetaData.userPasswords[1][0] = "SYSAUDITOR";
			}

			CommonWizard wizard = null;

			// The image package and class loader are registered on every pass, before the select
			// dialog opens.
			ImageFactory.addImagePackage("/com/norrolix/dbca/resource/image");
			ImageFactory.addClassLoader(Startup.class.getClassLoader());

			//选择创建或删除数据库服务，对话框
			SelectDialog selectDlg = new SelectDialog(target);
			// Cancel ends start without opening any further dialog.
			if (IDialogConstants.CANCEL_ID == selectDlg.open()) {
				return;
			}

			if (TaskMetaData.actionType == Constant.CREATE_DB) {
				// On any OS whose code is not 1, creation requires checkCurOsUser to pass. A
				// failure ends start entirely instead of returning to the select dialog.
				if (SystemUtil.getOS()!=1&&!checkCurOsUser(target)) {
					return;
				}
				//创建库
				wizard = new CreateDBWizard();
			} else if (TaskMetaData.actionType == Constant.DROP_DB) {
				//删除库
				wizard = new DropDBWizard();
			} else if (TaskMetaData.actionType == Constant.REG_SERVICE){
				//注册服务
				wizard = new RegServiceWizard();
			} else if (TaskMetaData.actionType == Constant.DELETE_SERVICE){
				//删除服务
				wizard = new DeleteServiceWizard();				
			}

			DbcaWizardDialog wizardDlg = new DbcaWizardDialog(null, wizard, helpAvailable);
			// The page is 730 by 350 before DPI scaling; OS code 4 widens it to 760.
			wizardDlg.setPageSize(SWTUtility.scaleByDPI(730), SWTUtility.scaleByDPI(350));
			
			if(SystemUtil.getOS()==4){
				wizardDlg.setPageSize(SWTUtility.scaleByDPI(760), SWTUtility.scaleByDPI(350));
			}
			wizardDlg.setBlockOnOpen(true);
			wizardDlg.setModal(modal);
			if (IDialogConstants.CANCEL_ID == wizardDlg.open()) {
				return;
			}

			//完成界面
			FinishDialog finishDialog = new FinishDialog(null);
			//完成界面打开后，异步提示以root用户执行相关脚本
			target.getDisplay().asyncExec(new Runnable() {

				public void run() {
					//Windows、root用户或OS类型7时无需执行root脚本
					if (SystemUtil.getOS()==1||SystemUtil.isRoot()||SystemUtil.getOS()==7) {
						return;
					}
					//删除库或删除服务时，提示执行root脚本
					if (TaskMetaData.actionType == Constant.DELETE_SERVICE || TaskMetaData.actionType == Constant.DROP_DB) {
				        // DM_HOME is read from a system property, and any trailing separator is
				        // removed before script paths are built from it.
				        String dmHome = StringUtil.removeEndSeparatorOfPath(System.getProperty("DM_HOME"),SystemUtil.getOS()==1);
				        String[] scriptPath = new String[0];
				        // On EL7 the script is looked up by "DmService" plus the instance name,
				        // and otherwise by the service name. An empty result shows no dialog.
				        if(Globals.IS_EL7){
				        	scriptPath = DmShellScriptUtil.getScriptPathEL7ForDB(6, dmHome, "DmService"+TaskMetaData.instanceName);
				        }else{
				        	scriptPath = DmShellScriptUtil.getScriptPath(4, dmHome, TaskMetaData.serviceName);				        }
				    	
						if (scriptPath.length > 0) {
							RunRootShellDialog dialog = new RunRootShellDialog(null, scriptPath);
							dialog.open();
						}
					}
				}

			});
			// Only OK from the finish dialog starts another pass; any other result ends start.
			if (finishDialog.open() != IDialogConstants.OK_ID) {
				return;
			}
		}
	}

	/**
	 * 命令行参数：
	 * 1. dm.key文件，可能制定，也可能没有指定
	 * @param args
	 */
	public static void main(String[] args) {
		Startup startup = new Startup();
		
		//设置超时时间，由环境变量或命令行参数传递
		getTimeoutValue(args);
		
		//第一个参数为dm.key文件地址，未指定时使用DM_HOME/bin/dm.key
		startup.setKeyFile(args.length > 0 ? StringUtil.trimToEmpty(args[0]) : new StringBuilder().append(Globals.DM_HOME)
				.append(SystemUtil.FILE_SEPARATOR).append("bin")
				.append(SystemUtil.FILE_SEPARATOR).append("dm.key").toString());	
		
		//解析传入的帮助是否可用参数
		if(args.length>1 && StringUtil.trimToEmpty(args[1]).equalsIgnoreCase("false")){
			startup.setHelpAvailable(false);
		}
		
		//调用dminit，获得其支持的参数项
		checkServerParams();
        startup.start();
        startup.stop();
		log.info(Messages.getMessage("dbca.log.end.dbca"));
	}
	
	/**
	 * 调用dminit，获取携带的参数信息，根据这些参数信息调整界面
	 */
	private static void checkServerParams() {
		String execDirPath = new StringBuilder().append(Globals.DM_HOME)
				.append(SystemUtil.FILE_SEPARATOR).append("bin").toString();
		
		String[] command = new String[] {
				new StringBuilder().append(execDirPath)
					.append(SystemUtil.FILE_SEPARATOR).append("dminit").toString(),
				"help" };
		
		// The else-if chain means a line naming several keys sets only the first flag it matches.
		// These flags are only ever set to true here, never cleared.
		List<String> out = SystemUtil.execute(command, null, execDirPath);
		for (String line : out) {
			if (line.contains("USE_DB_NAME")) {
				TaskMetaData.showUseDbNameButton = true;
			}
			else if (line.contains("LENGTH_IN_CHAR")) {
				TaskMetaData.showLengthInChar = true;
			}
			else if (line.contains("MAIN_DBF_PATH")) {
				TaskMetaData.isMainDbfPathEditable = true;
			}
		}
	}

	/**
	 * 读取dbca装载阶段的超时时间设置
	 * 命令行
	 * 
	 * windows
	 *   dbca 安装目录\bin\dm.key 0 20
	 *   
	 * @param args
	 */
	private static void getTimeoutValue(String[] args) {
		
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dbca/messages");
		
		//先读环境变量中是否有配置
		String secStr = StringUtil.trimToEmpty(System.getenv("DBCA_TIMEOUT_SEC"));
		
		// The environment variable takes precedence even when its value is rejected: an invalid
		// value yields 0 and the third argument is not consulted.
		int sec = 0;
		if(StringUtil.isNotEmpty(secStr)){
    		sec = getTimeoutValueInner(secStr);
		}
		else{
			//如果环境变量中没有，读取传入参数 
			if(args.length >= 3){
				secStr = StringUtil.trimToEmpty(args[2]);
				sec = getTimeoutValueInner(secStr);
			}
		}
		
		// A result of 0 means nothing was accepted, and Constant.START_DB_TIME_OUT_SEC keeps its
		// default.
		if(sec != 0){
			Constant.START_DB_TIME_OUT_SEC = sec;
			log.info(Messages.getMessage("dbca.startup.set_time_out_sec.set",
					new Object[] { Integer.valueOf(Constant.START_DB_TIME_OUT_SEC) }));
		}
		
	}
	
	/**
	 * 获取设置的超时时间
	 * @param secStr
	 * @return
	 */
	private static int getTimeoutValueInner(String secStr){
		
        // A value is accepted only if it is an integer at least as large as the current default.
        // With a default of 60, "120" returns 120, while "30" and "abc" each log a warning and
        // return 0.
        if (StringUtil.isInteger(secStr)) {
            int sec = Integer.valueOf(secStr);
            
            if(sec >= Constant.START_DB_TIME_OUT_SEC){
            	return sec;
            }
            else{
            	log.warn(Messages.getMessage(
            			"dbca.startup.set_time_out_sec.le_default", 
            			new Object[] { Integer.valueOf(sec), Integer.valueOf(Constant.START_DB_TIME_OUT_SEC) }));
            }
        }
        else{
        	log.warn(Messages.getMessage("dbca.startup.set_time_out_sec.illegal",
        			new Object[] { secStr, Integer.valueOf(Constant.START_DB_TIME_OUT_SEC) }));
        }
        
        return 0;
	}

	public boolean isHelpAvailable() {
		return helpAvailable;
	}

	public void setHelpAvailable(boolean helpAvailable) {
		this.helpAvailable = helpAvailable;
	}

	/**
	 * Reads the owner and group of TaskMetaData.dmHome and stores them in
	 * TaskMetaData.ownerAndGroupName for later steps. The check passes when the current OS user
	 * owns that directory or is root. An empty result or a different non-root user shows a warning
	 * and returns false.
	 */
	private boolean checkCurOsUser(Shell shell){
		String curOSUserName = SystemUtil.getCurrentOSUserName();
		String[] ownerAndGroupName = SystemUtil.getOwnerGroupPowerOfDirForLinux(TaskMetaData.dmHome);
		if (ownerAndGroupName.length == 0) {
			SimpleMessageDialog.openWarning(shell, Messages.getMessage("dbca.get_user_and_group_name.error",
					new Object[] { TaskMetaData.dmHome }));
			return false;
		}
		TaskMetaData.ownerAndGroupName = ownerAndGroupName;
		if(!(ownerAndGroupName[0].equals(curOSUserName)) && !SystemUtil.isRoot()){
			SimpleMessageDialog.openWarning(shell, Messages.getMessage("dbca.chek_user_name.info",
					new Object[] { TaskMetaData.dmHome, ownerAndGroupName[0] }));
			return false;
		}
		return true;
	}
}
