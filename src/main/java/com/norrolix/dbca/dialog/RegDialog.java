/*
 * Registers an existing database instance as an operating-system service and then starts it, as a
 * two-step progress dialog. The RegTask worker first rewrites PORT_NUM and INSTANCE_NAME in the
 * instance ini file. It then creates the service: with sc and registry values on Windows, or with
 * service scripts under the bin directory and init.d/systemd elsewhere. Before the start step it
 * checks that the service is listed. Outcomes go to the shared TaskMetaData flags
 * (regServiceSuccess, serviceSuccess, infoStr), and error dialogs are posted to the UI thread with
 * syncExec.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.osservice.dm.DmOsServiceTypeUtil;
import com.norrolix.common.osservice.dm.model.process.DmServer;
import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.RegistryUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.task.TaskItem;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.RunRootShellDialog;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;
import com.norrolix.tool.util.script.DmShellScriptUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.widgets.Shell;

public class RegDialog extends TaskDialog {

    private static final Log log = LogFactory.getLog(RegDialog.class);

    /**
     * Rebuilt from a single command string before each Windows process launch; each assignment
     * replaces the previous command.
     */
    private String[] commandArray;
    /**
     * Kept as a field rather than a local so the anonymous Runnables posted to the UI thread can
     * read the name, which is set during run().
     */
    private String serviceName;

    public RegDialog(Shell parentShell) {
        super(parentShell);
        this.task = new RegTask();
        // Clears any error text left by an earlier dialog, so infoStr only ever holds a message
        // from this run.
        TaskMetaData.infoStr = "";
    }

    @Override
    protected List<TaskItem> initTasks() {
        List<TaskItem> taskItems = new ArrayList<TaskItem>();
        taskItems.add(new TaskItem(Messages.getMessage("dbca.regdialog.taskitems.regservice")));
        taskItems.add(new TaskItem(Messages.getMessage("dbca.regdialog.taskitems.startservice")));
        // Total progress budget of 90: the register item advances the bar to 50 and the start item
        // carries it from 50 to 90.
        this.totalWork = 90;
        return taskItems;
    }

    /**
     * Background task that runs both items in order, updating each item's row status and the
     * progress bar; any error path returns early and leaves the later item untouched.
     */
    protected class RegTask extends ProgressTask {

        @Override
        public boolean isCancelable() {
            // Cancellation is only honoured at one point, between the register and start steps; an
            // in-flight process is not interrupted.
            return true;
        }

        public void run() throws Exception {
            // Running total of units already passed to worked(), used to cap the polling
            // increments and to compute the top-ups to 50 and 90.
            int worked = 0;
            ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
            Object[] elements = taskItemTableViewer.getElements();
            TaskItem taskItem = null;

            List<String> commandList = new ArrayList<String>();
            String bin = TaskMetaData.dmHome + File.separator + "bin";

            // 注册服务
            taskItem = (TaskItem) elements[0];
            refreshItemStatus(taskItem, 1);

            StringBuilder content = new StringBuilder();
            // The file's detected encoding is reused for the write-back, so non-ASCII content
            // keeps its original encoding.
            File iniFile = new File(TaskMetaData.regIniFilePath);
            String encoding = FileUtil.getFileEncode(iniFile);
            List<String> lineList = FileUtil.readLines(iniFile, encoding);

            for (String line : lineList) {

                if (line.trim().startsWith("PORT_NUM")) {
                    // Only the first digit run is replaced, e.g. port 5000 turns "PORT_NUM = 1234"
                    // into "PORT_NUM = 5000"; a line with no digits is left unchanged.
                    line = line.replaceFirst("[0-9]+", String.valueOf(TaskMetaData.port));
                    log.info(Messages.getMessage("dbca.regdialog.log.set.port") + TaskMetaData.port);
                } else if (line.trim().startsWith("INSTANCE_NAME")) {
                    // Replaces every occurrence of the old instance name on that line; lines not
                    // starting with PORT_NUM or INSTANCE_NAME are copied unchanged.
                    line = line.replace(TaskMetaData.oldInstanceName, TaskMetaData.instanceName);
                    log.info(Messages.getMessage("dbca.regdialog.log.set.instname") + TaskMetaData.instanceName);
                }
                // Each line is rejoined with the platform line separator, so the rewritten file
                // uses that separator regardless of what it had before.
                content.append(line).append(SystemUtil.LINE_SEPARATOR);
            }
            FileUtil.writeText(iniFile, content.toString(), encoding);
            worked(5);
            worked += 5;

            // Service names follow the pattern DmService plus the instance name, e.g. instance
            // PROD gives DmServicePROD; the same string keys the registry entries and script
            // files.
            serviceName = "DmService" + TaskMetaData.instanceName;
            log.info(Messages.getMessage("dbca.regdialog.log.createservice.starting", new Object[] { serviceName }));
            // Windows平台
            if (SystemUtil.CURRENT_OS == 1) {
                // Registers an auto-start Windows service whose binary path runs dmsvc.exe with
                // the database instance name; a depend= clause is appended only when a dependent
                // service is configured.
                String command = "sc create " + serviceName + " binPath= \"" + bin + File.separator
                        + "dmsvc.exe database "
                        + TaskMetaData.instanceName
                        + "\" start= auto DisplayName= " + serviceName
                        + (StringUtil.isEmpty(TaskMetaData.dependentService) ? ""
                                : " depend= " + TaskMetaData.dependentService);
                commandArray = ProcessCallable.getCmdArray(command);
                processProcessor.reset();
                executorService.submit(new ProcessCallable(commandArray, null, processProcessor));
                // Polls every 500 ms until the process result is available, adding 2 units per
                // poll while the total is under 50, so a slow command cannot push this item past
                // its share.
                while (!processProcessor.isValid()) {
                    Thread.sleep(500);
                    if (worked < 50) {
                        worked(2);
                        worked += 2;
                    }
                }

                // A failed sc create shows an error and ends the task before any registry value is
                // written or the start step is reached.
                if (!processProcessor.isSuccess()) {
                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            TaskMetaData.infoStr = Messages.getMessage("dbca.createdialog.log.createservice.errorinfo",
                                    new Object[] { serviceName });
                            log.error(TaskMetaData.infoStr);
                            SimpleMessageDialog.openError(RegDialog.this.getShell(), TaskMetaData.infoStr);
                        }
                    });
                    return;
                }

                // Stores the ini path and the mount/open mode under the service's registry key,
                // using the key names DmServer supplies for the Windows form.
                RegistryUtil.addValue("HKLM\\Software\\Norrolix\\DmService" + TaskMetaData.instanceName,
                        DmServer.getPathParamKey(true), iniFile.getPath());
                RegistryUtil.addValue("HKLM\\Software\\Norrolix\\DmService" + TaskMetaData.instanceName,
                        DmServer.getMountParamKey(true), TaskMetaData.isMount ? "mount" : "open");

                // 登记dcr.ini
                if (StringUtil.isNotEmpty(TaskMetaData.regDCRIniFilePath)) {
                    // The DCR ini path is registered only when one is configured; otherwise no
                    // value is written for it.
                    RegistryUtil.addValue("HKLM\\Software\\Norrolix\\DmService" + TaskMetaData.instanceName,
                            DmServer.getDcrIniPathParamKey(true),
                            TaskMetaData.regDCRIniFilePath);
                }
                log.info(Messages.getMessage("dbca.regdialog.log.writereginfo"));

                // Sets the Windows service description to the localized text; this runs with bin
                // as the working directory.
                command = "sc description " + serviceName + " \"" +
                        Messages.getMessage("dbca.regdialog.servicename.inst") + "\"";
                commandArray = ProcessCallable.getCmdArray(command);
                processProcessor.reset();
                executorService.submit(new ProcessCallable(commandArray, bin, processProcessor));
                while (!processProcessor.isValid()) {
                    Thread.sleep(500);
                    if (worked < 50) {
                        worked(2);
                        worked += 2;
                    }
                }
            } else {
                // Linux平台
                serviceName = "DmService" + TaskMetaData.instanceName;
                try {
                    // Generates the service script in the bin directory; an empty DCR path is
                    // passed as an empty string instead of null.
                    LinuxServiceUtil.createDmServiceFile(bin, iniFile.getPath(),
                            StringUtil.trimToEmpty(TaskMetaData.regDCRIniFilePath), serviceName,
                            TaskMetaData.isMount);
                } catch (IOException e) {
                    // Wraps the I/O failure in an Exception with a localized message naming the
                    // service, which ends run() with that exception.
                    throw new Exception(
                            Messages.getMessage("dbca.createdialog.log.startservice.failed_to_create_service_file",
                                    new Object[] { serviceName }),
                            e);
                }

                String binServicePath = bin + "/" + serviceName;
                File binServiceFile = new File(binServicePath);

                // On OS code 7 the script stays in bin and is only made executable; the start step
                // later runs it from there.
                if (SystemUtil.getOS() == 7) {
                    LinuxServiceUtil.chmod755ToFile(binServiceFile);
                } else {
                    LinuxServiceUtil.chmod755ToFile(binServiceFile);
                    if (Globals.IS_EL7) {
                        // EL7 生成服务文件
                        LinuxServiceUtil.createEL7ServiceFile(TaskMetaData.dmHome, binServiceFile,
                                DmOsServiceTypeUtil.getDmOsServiceDesc("DB", Locale.US),
                                TaskMetaData.dependentService, SystemUtil.isRoot());
                    }

                    // 判断是否是 root 用户
                    if (SystemUtil.isRoot()) {
                        // As root on EL7 the unit is enabled at once, waiting at most 5 seconds
                        // for systemctl to finish.
                        if (Globals.IS_EL7) {
                            // 设置服务开机自启
                            String[] commands = new String[] { "systemctl", "enable",
                                    serviceName + ".service" };
                            processProcessor.reset();
                            executorService.submit(new ProcessCallable(commands, null, processProcessor));
                            ProcessCallable.waitProcessProcessorValid(processProcessor, 5 * 1000);
                        } else {
                        	// root权限直接在注册完即可
                        	String systemServicePath = OsServiceConstant.LINUX_INITD_SERVICE_DIR + "/" + serviceName;
                            File systemServiceFile = new File(systemServicePath);
                            // As root without EL7 the script is moved out of bin into the init.d
                            // directory and registered only if the move produced the file there.
                            FileUtil.move(binServiceFile, systemServiceFile);
                            if (systemServiceFile.exists()) {
                                // 赋予执行权限
                                LinuxServiceUtil.chmod755ToFile(systemServiceFile);
                                LinuxServiceUtil.createLinuxService(serviceName, "DB");
                            }
                        }
                    } else {
                    	// Without root rights the service cannot be installed directly, so the
                    	// scripts for this instance are listed in a dialog for the user to run as
                    	// root.
                    	String[] scripts;
                    	if(Globals.IS_EL7){
                    		scripts = DmShellScriptUtil.getScriptPathEL7ForDB(5, TaskMetaData.dmHome, 
                    				"DmService" + TaskMetaData.instanceName);
                    	}else{
                    		scripts = DmShellScriptUtil.getScriptPath(2, TaskMetaData.dmHome, 
                    				"DmService" + TaskMetaData.instanceName);
                    	}
                        // The dialog is opened only when script paths were returned; a null or
                        // empty result skips it.
                        if (scripts != null && scripts.length > 0) {
                            display.syncExec(new Runnable() {
                                @Override
                                public void run() {
                                    RunRootShellDialog dialog = new RunRootShellDialog(null, scripts);
                                    dialog.open();
                                }
                            });
                        }
                    }
                }

                // Non-Windows paths report a fixed 2 units here; the top-up below brings the item
                // to 50.
                worked(2);
                worked += 2;
            }

            boolean svcInstallFlag = false;
            // Whatever path was taken, the service must appear in the OS service list by exact
            // name before the start step runs.
            List<OsService> databaseItemList = ServiceUtil.getOsServiceList(false);
            for (OsService osService : databaseItemList) {
                if (osService.getServiceName().equals(serviceName)) {
                    svcInstallFlag = true;
                    break;
                }
            }

            // An unlisted service shows the create-service error and stops; regServiceSuccess is
            // left untouched.
            if (!svcInstallFlag) {
                display.syncExec(new Runnable() {
                    @Override
                    public void run() {
                        TaskMetaData.infoStr = Messages.getMessage("dbca.createdialog.log.createservice.errorinfo",
                                new Object[] { serviceName });
                        log.error(TaskMetaData.infoStr);
                        SimpleMessageDialog.openError(RegDialog.this.getShell(), TaskMetaData.infoStr);
                    }
                });
                return;
            }

            // Brings the first item to exactly 50, e.g. 5 from the ini rewrite plus 8 from polling
            // gives 13, so 37 more units are reported.
            if (worked < 50) {
                worked(50 - worked);
                worked = 50;
            }

            TaskMetaData.regServiceSuccess = true;
            refreshItemStatus(taskItem, 3);
            // 启动服务
            taskItem = (TaskItem) elements[1];
            refreshItemStatus(taskItem, 1);

            // The only cancellation point: after registration succeeded and before any start
            // command is launched.
            if (isCanceled()) {
                return;
            }

            log.info(Messages.getMessage("dbca.regdialog.log.startservice.starting", new Object[] { serviceName }));

            // Windows starts the service with net start, polling in 2-unit steps while the total
            // is under 88.
            if (SystemUtil.getOS() == 1) {
                String command = "net start " + serviceName;
                commandArray = ProcessCallable.getCmdArray(command);
                processProcessor.reset();
                executorService.submit(new ProcessCallable(commandArray, null, processProcessor));

                while (!processProcessor.isValid()) {
                    Thread.sleep(500);
                    if (worked < 88) {
                        worked(2);
                        worked += 2;
                    }
                }
            } else {
                // For non-root users outside OS code 7 no command is added, so no start process is
                // launched and the list stays empty.
                commandList = new ArrayList<String>();
                if (SystemUtil.getOS() == 7) {
                    commandList.add(TaskMetaData.dmHome + "/bin/" + serviceName);
                    commandList.add("start");
                } else {
                    // root 用户需要直接启动服务
                    if (SystemUtil.isRoot()) {
                        if (Globals.IS_EL7) {
                            commandList.add("systemctl");
                            commandList.add("start");
                            commandList.add(serviceName + ".service");
                        } else {
                            commandList.add(LinuxServiceUtil.getServiceFilePath(serviceName));
                            commandList.add("start");
                        }
                    }
                }

                // The start process runs in bin; polling stops adding units at 88 so the final
                // step can always finish at 90.
                if (commandList.size() > 0) {
                    processProcessor.reset();
                    executorService
                            .submit(new ProcessCallable(commandList, bin, processProcessor, true));
                    while (!processProcessor.isValid()) {
                        Thread.sleep(500);
                        if (worked < 88) {
                            worked(2);
                            worked += 2;
                        }
                    }

                }
            }

            // Only non-root runs outside Windows and OS 7 are verified here, by checking the
            // installed service file and the running state. The other paths finish once their
            // start process has returned; OS 7 keeps its service script in bin.
            if (SystemUtil.getOS() != 1 && SystemUtil.getOS() != 7 &&
                    !(SystemUtil.isRoot() )) {
                // EL7 expects a systemd unit configuration file, other systems an init.d script
                // with the service name.
                String filePath = "";
                if (Globals.IS_EL7) {
                    filePath = LinuxServiceUtil.getEL7ServiceConfigFilePath(serviceName);
                } else {
                    filePath =
                            OsServiceConstant.LINUX_INITD_SERVICE_DIR + "/" + serviceName;
                }
                if (!new File(filePath).exists()) {
                    // A missing installed file clears the earlier registration success flag before
                    // reporting the error.
                    TaskMetaData.regServiceSuccess = false;
                    display.syncExec(new Runnable() {
                        @Override
                        public void run() {
                            TaskMetaData.infoStr = Messages
                                    .getMessage("dbca.createdialog.log.startservice.failed_to_create_service_file",
                                            new Object[] { serviceName });
                            log.error(TaskMetaData.infoStr);
                            SimpleMessageDialog.openError(RegDialog.this.getShell(), TaskMetaData.infoStr);
                        }
                    });
                    return;
                } else {
                    // The file exists but the service is not running, so the start error is shown
                    // and serviceSuccess stays unset.
                    if (!LinuxServiceUtil.isLinuxServiceRunning(serviceName)) {
                        display.syncExec(new Runnable() {
                            @Override
                            public void run() {
                                TaskMetaData.infoStr =
                                        Messages.getMessage("dbca.regdialog.log.startservice.errorinfo",
                                                new Object[] { serviceName });
                                log.error(TaskMetaData.infoStr);
                                SimpleMessageDialog.openError(RegDialog.this.getShell(), TaskMetaData.infoStr);
                            }
                        });
                        return;
                    }
                }
            }
            // Jumps to the full budget of 90 from wherever polling stopped, e.g. 88 gives a final
            // step of 2.
            worked(90 - worked);
            worked = 90;
            TaskMetaData.serviceSuccess = true;
            log.info(Messages.getMessage("dbca.regdialog.log.end", new Object[] { serviceName }));
            refreshItemStatus(taskItem, 3);
        }

        @Override
        public String getTitle() {
            return Messages.getMessage("dbca.regdialog.title");
        }
    }
}
