/*
 * Removes a database instance's OS service, and for DROP_DB also its files, on a background task
 * that reports progress to the task dialog. initTasks builds the task rows, and DropTask.run
 * reaches them by index, so both must keep the same order. The run submits each command to
 * executorService and polls a shared ProcessProcessor every 500 ms. The processor is reset between
 * steps, and each finished step tops progress up to a fixed mark. Failures set
 * TaskMetaData.infoStr, show an error on the UI thread and end the run, leaving later rows
 * unprocessed. Paths and names come from the static fields of TaskMetaData and Globals.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.RegistryUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskItem;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Shell;

/**
 * Removes the instance service, and with actionType DROP_DB also the instance's database files.
 * Progress totals 100 for DROP_DB (stop, delete service up to 70, files) and 70 otherwise.
 */
public class DropDialog extends TaskDialog {
    private static final Log log = LogFactory.getLog(DropDialog.class);
    
    /**
     * Compared only against Constant.DROP_DB; any other value removes the service and keeps the
     * database files.
     */
    private int actionType;


    public DropDialog(Shell parent, int actionType) {
        super(parent);
        
        // DropTask reads actionType only when it runs, so assigning the field after creating the
        // task is enough.
        task = new DropTask();
        this.actionType = actionType;
        
    }


    /**
     * The rows are reached by position in DropTask.run (0 stop, 1 delete service, 2 delete files),
     * and totalWork must match the marks used there.
     */
    @Override
    protected List<TaskItem> initTasks() {
        List<TaskItem> taskItems = new ArrayList<TaskItem>();
        if (actionType == Constant.DROP_DB) {
        	totalWork = 100;
            taskItems.add(new TaskItem(Messages.getMessage("dbca.dropdialog.taskitems.stopinst")));
            taskItems.add(new TaskItem(Messages.getMessage("dbca.dropdialog.taskitems.dropinst")));
            taskItems.add(new TaskItem(Messages.getMessage("dbca.dropdialog.taskitems.dropdb")));
    	} else {
			totalWork = 70;
            taskItems.add(new TaskItem(Messages.getMessage("dbca.dropdialog.taskitems.stopservice")));
            taskItems.add(new TaskItem(Messages.getMessage("dbca.dropdialog.taskitems.dropservice")));
    	}

        return taskItems;
    }
    
    
    /**
     * The task cannot be cancelled, so a half-finished drop is never interrupted from the dialog.
     */
    private class DropTask extends ProgressTask {

        @Override
        public boolean isCancelable() {
            return false;
        }

        @Override
        public void run() throws Exception {
        	if(actionType == Constant.DROP_DB){
	            log.info(Messages.getMessage("dbca.dropdialog.log.dropinst.starting", new Object[]{ TaskMetaData.instanceName }));// 删除实例开始：instance_name
        	}
            
        	// Counts the units already reported, so that each step can report just the difference
        	// needed to reach its mark.
        	int worked = 0;
            Object [] elements = taskItemTableViewer.getElements();
            // One processor is shared by every step, so it must be reset before reuse; the OS code
            // 1 stop branch uses it while still fresh.
            ProcessCallable.ProcessProcessor processProcessor = new ProcessCallable.ProcessProcessor();
            
            // 停止服务
            final String serviceName = TaskMetaData.serviceName;
            TaskItem taskItem = (TaskItem) elements[0];

            refreshItemStatus(taskItem, 1);//停止实例服务，停止中
            log.info(Messages.getMessage("dbca.dropdialog.log.stopinstservice.starting", new Object[]{ serviceName }));// 停止实例服务：service_name
            // OS code 1 runs "net stop <service>" without waiting. Other codes run the service
            // script's stop, or "systemctl stop" for EL7 as root; those two paths then wait with
            // waitProcessProcessorValid and a value of 5000.
            if (SystemUtil.CURRENT_OS == 1) {
                String cmd = "net stop " + serviceName;
                String [] cmdarray = ProcessCallable.getCmdArray(cmd);
                executorService.submit(new ProcessCallable(cmdarray, null, processProcessor));
            }
            else {
                processProcessor.reset();
                String [] cmdarray;
                if (SystemUtil.getOS() == 7) {
                	final String serviceFilePath = LinuxServiceUtil.getServiceFilePath(serviceName);
                    cmdarray = new String[] { serviceFilePath , "stop"};
                    executorService.submit(new ProcessCallable(cmdarray, null, processProcessor)); 
                } else if(Globals.IS_EL7 && SystemUtil.isRoot()) {
                    cmdarray = new String[] { "systemctl", "stop", serviceName + ".service" };
                    executorService.submit(new ProcessCallable(cmdarray, null, processProcessor));
                    ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
                } else {
                	final String serviceFilePath = LinuxServiceUtil.getServiceFilePath(serviceName);
                    cmdarray = new String[] { serviceFilePath , "stop"};
                    executorService.submit(new ProcessCallable(cmdarray, null, processProcessor));
                    ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);
                }

            }
            // Polls every 500 ms, adding 2 units while below 48. A finished stop then tops the bar
            // up to 50.
            while (true){
                if (processProcessor.isValid()) {
                    // An exit value of -1 shows the error asynchronously and returns before the
                    // service is deleted.
                    if (processProcessor.exitValue == -1) {
                        final String info = Messages.getMessage("dbca.dropdialog.log.stopinstservice.errorinfo", new Object[]{ serviceName });
                        log.error(info);
                        TaskMetaData.infoStr = info;
                        
                        getShell().getDisplay().asyncExec(new Runnable(){
                            @Override
                            public void run() {
                                SimpleMessageDialog.openError(getShell(), info);
                            }
                        });
                        return;
                    }
                    
                    // For example, after 6 polls worked is 12, so completion reports 38 more units
                    // to reach 50.
                    worked(50 - worked);
                    worked = 50;
                    refreshItemStatus(taskItem, 3);//停止实例服务，停止成功
                    log.info(Messages.getMessage("dbca.dropdialog.log.stopinstservice.end", new Object[]{ serviceName })); // 停止实例服务 end：service_name
                    
                    break;
                    
                } else{
                    Thread.sleep(500);
                    if (worked < 48){
                        worked(2);
                        worked += 2;
                    }
                }
            }

            // 删除实例服务
            processProcessor.reset();
            log.info(Messages.getMessage("dbca.dropdialog.log.dropinstservice.starting", new Object[]{ serviceName }));// 删除实例服务：service_name

            taskItem = (TaskItem) elements[1];

            refreshItemStatus(taskItem, 1);//删除实例服务，删除中
            // OS code 1 deletes the service with "sc delete" and polls until the processor is
            // valid. Progress keeps climbing below 68, and an unsuccessful result shows the error
            // synchronously and stops the run.
            if (SystemUtil.CURRENT_OS == 1) {
                String cmd = "sc delete " + serviceName;
                String [] cmdarray = ProcessCallable.getCmdArray(cmd);
                executorService.submit(new ProcessCallable(cmdarray, null, processProcessor));
                while (true){
                    if (processProcessor.isValid()) {
                        if (processProcessor.isSuccess()){
                            break;
                        }
                        
                        display.syncExec(new Runnable() {
                            
                            @Override
                            public void run() {
                                TaskMetaData.infoStr = Messages.getMessage("dbca.dropdialog.log.dropinstservice.errorinfo", new Object[]{ serviceName });
                                log.error(TaskMetaData.infoStr);

                                SimpleMessageDialog.openError(getShell(), TaskMetaData.infoStr);
                            }
                        });
                        return;
                    }else {
                        Thread.sleep(500);
                        if (worked < 68){
                            worked(2);
                            worked += 2;
                        }
                    }
                }

                // Runs only after "sc delete" succeeded, removing the service's registry key under
                // the Norrolix software hive.
                RegistryUtil.deleteKey("HKLM\\Software\\Norrolix\\" + TaskMetaData.serviceName);
            }else {
            	
				// OS code 7 deletes the service script from DM_HOME/bin. EL7 as root disables the
				// unit and deletes its file from EL7_SYSTEMD_PATH; a failed delete is only logged.
				if (SystemUtil.getOS() == 7) {
					FileUtil.delete(new File(new File(Globals.DM_HOME, "bin"), serviceName));
				} else if (Globals.IS_EL7 && SystemUtil.isRoot()) {

					File systemctlServiceFile = new File(Globals.EL7_SYSTEMD_PATH + SystemUtil.FILE_SEPARATOR + serviceName + ".service");
					if (systemctlServiceFile.exists() && systemctlServiceFile.isFile()) {
						processProcessor.reset();
						String[] cmdarray = new String[] { "systemctl", "disable", serviceName + ".service" };
						executorService.submit(new ProcessCallable(cmdarray, null, processProcessor));
						ProcessCallable.waitProcessProcessorValid(processProcessor, 5000);

						if(!systemctlServiceFile.delete())
						log.error(Messages.getMessage("dbca.dropdialog.log.del_systemctl_file_fail", new Object[] { serviceName + ".service" }));
					}

				}

				// Runs for every OS code other than 1, after the branch-specific cleanup.
				LinuxServiceUtil.delLinuxService(serviceName, new File(Globals.DM_HOME, "bin").getPath(), "DB");
			}
            
            // 检测删除状态
            boolean svcUnInstallFlag = true;
            // Confirms the removal by listing the OS services and looking for an exact name match.
            List<OsService> databaseItemList = ServiceUtil.getOsServiceList(false);
            for (OsService osService : databaseItemList) {
                if (osService.getServiceName().equals(serviceName)) {
                    svcUnInstallFlag = false;
                    break;
                }
            }
            // The condition reduces to OS code 1 or root. A non-root user on another OS therefore
            // continues even while the service is still listed.
            if (!svcUnInstallFlag && (SystemUtil.getOS() == 1 || SystemUtil.getOS() != 1 && SystemUtil.isRoot())) {
                
                display.syncExec(new Runnable() {
                    
                    @Override
                    public void run() {
                        TaskMetaData.infoStr = Messages.getMessage("dbca.dropdialog.log.dropinstservice.errorinfo", new Object[]{ serviceName });
                        log.error(TaskMetaData.infoStr);

                        SimpleMessageDialog.openError(getShell(), TaskMetaData.infoStr);
                    }
                });
                return;
            }
            
            // Tops progress up to 70, which is the whole total when only the service is dropped.
            worked(70 - worked);
            worked = 70;
            //删除实例服务，删除成功
            refreshItemStatus(taskItem, 3);
            //删除实例服务 end，服务名
            log.info(Messages.getMessage("dbca.dropdialog.log.dropinstservice.end", new Object[]{ serviceName }));
            
            processProcessor.reset();
            // Set once the service is gone, before any file deletion, so it is true even if
            // deleting the files later fails.
            TaskMetaData.delServiceSuccess = true;
            
            if (actionType == Constant.DROP_DB) {
	            // 删除数据库文件
	            log.info(Messages.getMessage("dbca.dropdialog.log.dropdbfile.starting", new Object[]{ TaskMetaData.databaseDir }));
	            taskItem = (TaskItem) elements[2];
	            
	            refreshItemStatus(taskItem, 1);//删除数据库文件，删除中
	            
	            // Deletes the ini file on the task thread before the file deletion is submitted,
	            // and its result is ignored.
	            new File(TaskMetaData.iniFile).delete();
	
	            // Deletes each configured path in order, and the first exception skips the rest.
	            // The outcome is stored in exitValue (0 or -1) for the wait loop and the check
	            // after it.
	            executorService.submit(new Callable<Object>() {
	                @Override
	                public Object call() throws Exception {
	                    try {
	                        FileUtil.delete(new File(TaskMetaData.databaseDir));
	                        FileUtil.delete(new File(TaskMetaData.ctlPath));
	                        FileUtil.delete(new File(TaskMetaData.systemPath));
	                        FileUtil.delete(new File(TaskMetaData.mainPath));
	                        FileUtil.delete(new File(TaskMetaData.rollPath));
	                        for (String logPath : TaskMetaData.logPathes){
	                            FileUtil.delete(new File(logPath));
	                        }
	                        // Only TEMP.DBF is removed from tempPath, not the directory itself.
	                        FileUtil.delete(new File(TaskMetaData.tempPath, "TEMP.DBF"));
	                        
	                        processProcessor.exitValue = 0;
	                    } catch (Exception e) {
	                    	final String info = Messages.getMessage("dbca.dropdialog.log.dropdbfile.errorinfo", new Object[]{ TaskMetaData.databaseDir });
	                        log.error(info);
	                        TaskMetaData.infoStr = info;
	                        
	                        getShell().getDisplay().asyncExec(new Runnable(){
	    						@Override
	    						public void run() {
	    	                        SimpleMessageDialog.openError(getShell(), info);
	    						}
	                        });
	                        processProcessor.exitValue = -1;
	                    } 
	                    return null;
	                }
	            });
	            
	            while (true){
	                if (processProcessor.isValid()) {
	                    break;
	                }
	                Thread.sleep(500);
	                // Keeps climbing below 98, so the bar reaches 100 only through the final
	                // top-up.
	                if (worked < 98){
	                	worked(2);
	                	worked += 2;
	                }
	            }
	            // A failed deletion has shown its error; the step stays unfinished.
	            if (processProcessor.exitValue == -1) {
	                return;
	            }
	            
	            // Reports the remainder up to totalWork; for example, worked at 84 adds 16 to
	            // reach 100.
	            worked(totalWork - worked);
	            //删除数据库文件，删除成功
	            refreshItemStatus(taskItem, 3);
	            //删除数据库文件 end: 数据库文件目录
	            log.info(Messages.getMessage("dbca.dropdialog.log.dropdb.end", new Object[]{ TaskMetaData.databaseDir }));
            }
            //删除实例 end: 实例名
            if(actionType == Constant.DROP_DB){
            	log.info(Messages.getMessage("dbca.dropdialog.log.dropinst.end", new Object[]{ TaskMetaData.instanceName }));
            }
        }

		@Override
		public String getTitle() {
			// The title follows actionType: the drop title for DROP_DB and the service title
			// otherwise.
			if (actionType == Constant.DROP_DB) {
				return Messages.getMessage("dbca.dropdialog.title");
			}else{
				return Messages.getMessage("dbca.dropdialog.service.title");
			}
		}

    }

}
