/*
 * Builds a two-page wizard that drops a database, and on Finish allows the drop only if three
 * checks pass. The instance's service must not be running, the files recorded in its control file
 * must match the ones chosen on the selection page, and the user must confirm. The selection page
 * fills static TaskMetaData fields that performFinish and checkDifferent read. If all checks pass,
 * the summary page's navigation step advances and a DropDialog runs with progress. An exception
 * relabels Finish as an exit button and sets ACTION_ERROR, so the next Finish press simply closes
 * the wizard.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.dialog.DropDialog;
import com.norrolix.dbca.dialog.TaskDialog;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;

public class DropDBWizard extends CommonWizard {
	
	private static final Log log = LogFactory.getLog(DropDBWizard.class);
	
	/**
	 * Pages are added in display order, selection first and summary second, and both are built for
	 * the DROP_DB type.
	 */
	public DropDBWizard() {
		addPage(new DropDatabasePage(Constant.DROP_DB));
		addPage(new DropSummaryPage(Constant.DROP_DB));
		setWindowTitle(Messages.getMessage("dbca.dropwizard.title"));
	}

	@Override
	public boolean performFinish() {
		try {
			// Once an earlier failure has turned Finish into an exit button, this flag lets the
			// press close the wizard instead of retrying the drop.
			if (TaskMetaData.ACTION_ERROR) {
				return true;
			}
			int state = ServiceUtil.getOsServiceState(TaskMetaData.serviceName);
			// 1 means the service is running
			if(state == 1) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dropwizard.drop.infotext1"));
				return false;
			}
			
			// Runs only after the service check, so a running service is reported before the
			// control file is converted.
			if (checkDifferent()) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dropwizard.drop.infotext4"));
				return false;
			}		
			
			// Returning false on a warning or a declined confirmation keeps the wizard open on the
			// summary page.
			if (!SimpleMessageDialog.openConfirm(getShell(),
					Messages.getMessage("dbca.dropwizard.drop.infotext2"))) {
				return false;
			}
			((DropSummaryPage)getContainer().getCurrentPage()).
				getParentComposite().getNavigationComposite().setStepStatue(3);
			// A true result means the user canceled; that is recorded in TaskMetaData, but Finish
			// still returns true, so the wizard closes either way.
			boolean canceled = TaskDialog.runWithProgress(new DropDialog(getShell(), Constant.DROP_DB));
			if(canceled) {
				TaskMetaData.isCanceled = true;
			}
			return true;			
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), 
					e.getMessage(), e);
			CommonWizardDialog wizardDialog = (CommonWizardDialog) getContainer();
			Button finishButton = wizardDialog.getButton(IDialogConstants.FINISH_ID);
			// ACTION_ERROR is set only when the Finish button exists to carry the exit label.
			if (finishButton != null) {
				finishButton.setText(Messages.getMessage("dbca.dropwizard.drop.button.exit"));
				TaskMetaData.ACTION_ERROR = true;
			}
			return false;
		}
	}

	/**
	 * Compares the data and log files recorded in the control file with the selected database's files.
	 * @return true if they differ
	 */
	private boolean checkDifferent() {
		// Converts the control file at TaskMetaData.ctlPath into a text file beside it, named with
		// the current time in milliseconds so each run writes its own file, then compares the
		// paths listed there.
		boolean isDifferent = false;
		String execDirPath = Globals.DM_HOME + SystemUtil.FILE_SEPARATOR + "bin";
		String ctlTxtFileName = "dmctl_"+System.currentTimeMillis()+".txt";
		File ctlFile = new File(TaskMetaData.ctlPath);
		File ctlTxtFile = FileUtil.getNewFile(ctlFile.getParent(), ctlTxtFileName);
		
		String[] command = {
				execDirPath + SystemUtil.FILE_SEPARATOR + "dmctlcvt",
				"TYPE=1",
			    "src="+TaskMetaData.ctlPath,
			    "dest="+ctlTxtFile.getPath()
		};
		SystemUtil.execute(command, null, execDirPath);
		try{
			List<String> lines = FileUtil.readLines(ctlTxtFile, FileUtil.getFileEncode(ctlTxtFile));
			List<String> logPathList = new ArrayList<String>();
			for (String line : lines) {
				// Only lines beginning with fil_path carry file paths; the path is the text after
				// the first '=', so "fil_path=/db/MAIN.DBF" yields "/db/MAIN.DBF".
				if (!line.startsWith("fil_path")) {
					continue;
				}
				String filePath = line.substring(line.indexOf("=") + 1);				
				// The first of the three named data files whose path differs from the selected one
				// ends the scan; endsWith is case-sensitive, so a lower-case name is never
				// matched.
				if (filePath.endsWith("SYSTEM.DBF") && (!StringUtil.equals(TaskMetaData.systemPath, filePath))) {						
					isDifferent = true;
					break;
				} else if (filePath.endsWith("ROLL.DBF") && (!StringUtil.equals(TaskMetaData.rollPath, filePath))) {						
					isDifferent = true;
					break;
				} else if (filePath.endsWith("MAIN.DBF") && !StringUtil.equals(TaskMetaData.mainPath, filePath)) {						
					isDifferent = true;
					break;
				} else if (filePath.endsWith(".log")) {
					logPathList.add(filePath);
				}
				
			} 
			if (!isDifferent) {
				// Sorting makes the control file's order irrelevant, but Arrays.equals compares
				// element by element, so TaskMetaData.logPathes must hold the same paths in the
				// same sorted order to count as equal.
				String[] logPathes = logPathList.toArray(new String[0]);
				Arrays.sort(logPathes);
				if (!Arrays.equals(logPathes, TaskMetaData.logPathes)) {
					isDifferent = true;
				}
				
			} 
		} catch (Exception e) {
			final String info = Messages.getMessage("dbca.dropwizard.drop.errorinfo",
					new Object[]{TaskMetaData.databaseDir});
			log.error(info);
			// A control file that cannot be read counts as different. The error dialog is queued
			// on the display thread.
			isDifferent = true;
			getShell().getDisplay().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					SimpleMessageDialog.openError(getShell(), info);	
				}
			});
		} finally {
			// The converted text file is removed whether the comparison succeeded or threw.
			FileUtil.delete(ctlTxtFile);
		}
		
		return isDifferent;
	}

}
