/*
 * Wizard page that shows, before a database is dropped, which instance, service, port, directories
 * and outlying files are involved. Widgets are built once on creation. Each time the page is
 * shown, it runs the dmctlcvt tool to turn the control file named in TaskMetaData into a temporary
 * text file. It then reads the data and log file paths from that file back into TaskMetaData and
 * writes the summary into a read-only text box. Showing the page enables Finish, and stepping back
 * from it disables Finish again, so TaskMetaData's static fields are the state shared with the
 * rest of the wizard.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.common.GUIConstant;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DropSummaryPage extends AbstractWizardPage {
	private static final Log log = LogFactory.getLog(DropSummaryPage.class);
	private Text summaryText;
	private ParentComposite parentComposite;
	/**
	 * Compared with Constant.DELETE_SERVICE to choose the help topic; any other value gets the
	 * drop-database topic.
	 */
	private int dropPageType;

	public DropSummaryPage(int dropPageType) {
		// Registers the page under the drop_summary id from Pages.
		super(Pages.DROP_SUMMARY_PAGE);
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.dropdb.summary.title"));
		this.dropPageType = dropPageType;
	}

	public void lazyCreateControl(Composite parent) {
		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = GUIConstant.HORIZONTAL_SPACING;
		gridLayout.verticalSpacing = GUIConstant.VERTICAL_SMALL_SPACING;
		gridLayout.marginWidth = GUIConstant.HORIZONTAL_MAGIN;
		gridLayout.marginHeight = GUIConstant.VERTICAL_MAGIN;
		rootComposite.setLayout(gridLayout);

		GridData gridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gridData.grabExcessHorizontalSpace = true;
		Label summaryLabel = new Label(rootComposite, SWT.NONE);
		summaryLabel.setText(Messages.getMessage("dbca.dropdb.summary.info.title"));
		summaryLabel.setLayoutData(gridData);

		gridData = new GridData(GridData.FILL_BOTH);
		gridData.grabExcessHorizontalSpace = true;
		// Read-only and scrollable both ways without wrapping, so long file paths and many log
		// files stay visible.
		summaryText = new Text(rootComposite, SWT.READ_ONLY | SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		// 只读状态下设置白色背景，类似于可编辑的背景色
		if (SystemUtil.getOS() != 5 && SystemUtil.getOS() != 4) {
			summaryText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
		}
		summaryText.setLayoutData(gridData);
	}

	/**
	 * Runs when the user steps back from this page: relabels and disables Finish, clears the
	 * shared error flag and marks the wizard unable to finish; updateButtons makes the container
	 * re-read that state. The error flag is only cleared when the Finish button exists.
	 */
	public boolean beforePreviousPageShow() {
		CommonWizardDialog wizardDialog = (CommonWizardDialog) getWizard().getContainer();
		Button finishButton = wizardDialog.getButton(IDialogConstants.FINISH_ID);
		if (finishButton != null) {
			finishButton.setText(Messages.getMessage("dbca.dropdb.summary.button.finish.text"));
			finishButton.setEnabled(false);
			TaskMetaData.ACTION_ERROR = false;
		}
		((CommonWizard) getWizard()).setCanFinish(false);
		this.getContainer().updateButtons();
		return super.beforePreviousPageShow();
	}

	/**
	 * Converts the control file to text, records the file paths it lists in TaskMetaData, then
	 * builds the summary. When the control file cannot be read, no summary is shown.
	 */
	public void afterCurrentPageShow() {
		parentComposite.getNavigationComposite().setStepStatue(2);
		// Clears the shared error flag on every showing, whether or not the Finish button exists,
		// unlike the back path.
		TaskMetaData.ACTION_ERROR = false;
		CommonWizardDialog wizardDialog = (CommonWizardDialog) getWizard().getContainer();
		Button finishButton = wizardDialog.getButton(IDialogConstants.FINISH_ID);
		if (finishButton != null) {
			finishButton.setText(Messages.getMessage("dbca.dropdb.summary.button.finish.text"));
			finishButton.setEnabled(true);
		}

		String execDirPath = Globals.DM_HOME + SystemUtil.FILE_SEPARATOR + "bin";
		// A millisecond timestamp in the name keeps each showing's text file distinct, and the
		// file is placed beside the control file.
		String ctlTxtFileName = "dmctl_" + System.currentTimeMillis() + ".txt";
		File ctlFile = new File(TaskMetaData.ctlPath);
		File ctlTxtFile = FileUtil.getNewFile(ctlFile.getParent(), ctlTxtFileName);
		String[] command = { execDirPath + SystemUtil.FILE_SEPARATOR + "dmctlcvt", "TYPE=1", "src=" + TaskMetaData.ctlPath,
				"dest=" + ctlTxtFile.getPath() };
		// The tool's outcome is not inspected here; it is only seen through reading its output
		// file below.
		SystemUtil.execute(command, null, execDirPath);
		try {
			// If reading or parsing the converted file fails, the catch block handles it. The
			// paths already in TaskMetaData then stay as they were, and are not shown.
			List<String> lines = FileUtil.readLines(ctlTxtFile, FileUtil.getFileEncode(ctlTxtFile));
			List<String> logPathList = new ArrayList<String>();
			for (String line : lines) {
				// 控制文件中记录的文件路径
				if (line.startsWith("fil_path")) {
					// Takes the value after the first '='. For example,
					// "fil_path=/data/NORROLIX/MAIN.DBF" gives "/data/NORROLIX/MAIN.DBF". Suffixes
					// match case-sensitively, and any other file is ignored.
					String filePath = line.substring(line.indexOf("=") + 1);
					// Later fil_path lines with the same suffix overwrite earlier ones, so the
					// last match wins.
					if (filePath.endsWith("SYSTEM.DBF")) {
						TaskMetaData.systemPath = filePath;
					} else if (filePath.endsWith("ROLL.DBF")) {
						TaskMetaData.rollPath = filePath;
					} else if (filePath.endsWith("MAIN.DBF")) {
						TaskMetaData.mainPath = filePath;
					} else if (filePath.endsWith(".log")) {
						logPathList.add(filePath);
					}
				}
			}
			// Replaces the log list as a whole, so logs from an earlier showing don't linger;
			// sorting is by string order, e.g. .../DM10.log sorts before .../DM2.log.
			TaskMetaData.logPathes = logPathList.toArray(new String[0]);
			Arrays.sort(TaskMetaData.logPathes);
		} catch (final Exception e) {
			final String info = Messages.getMessage("dbca.dropdb.summary.log.analyzectl.errorinfo",
					new Object[] { TaskMetaData.databaseDir });
			log.error(info);
			// The dialog is queued with asyncExec so it opens after this method returns and the
			// page has finished showing, instead of blocking the page switch.
			getShell().getDisplay().asyncExec(new Runnable() {
				public void run() {
					SimpleMessageDialog.openError(getShell(), info);
				}
			});
			// Clears any summary from an earlier showing; the setCanFinish(true) at the end is not
			// reached on this path.
			summaryText.setText("");
			return;
		} finally {
			// Runs on both paths, including after the early return above, so the temporary text
			// file is removed in every case where this block is reached.
			FileUtil.delete(ctlTxtFile);
		}

		StringBuilder content = new StringBuilder();
		content.append(Messages.getMessage("dbca.dropdb.summary.info.summary.stitle")).append("\n");
		content.append(Messages.getMessage("dbca.dropdb.summary.info.instname")).append(TaskMetaData.instanceName)
				.append("\n");
		content.append(Messages.getMessage("dbca.dropdb.summary.info.servicename")).append(TaskMetaData.serviceName)
				.append("\n");
		content.append(Messages.getMessage("dbca.dropdb.summary.info.port")).append(TaskMetaData.port).append("\n");
		content.append(Messages.getMessage("dbca.dropdb.summary.info.dbdir")).append(TaskMetaData.dataPath)
				.append("\n");

		// The control file is listed only when it sits outside databaseDir; files inside the
		// standard directories are already covered by the directory lines above.
		if (!StringUtil.equals(new File(TaskMetaData.ctlPath).getParent(), TaskMetaData.databaseDir)) {
			content.append(Messages.getMessage("dbca.dropdb.summary.info.ctlfile")).append("\n")
					.append(TaskMetaData.ctlPath).append("\n");
		}
		List<String> dbfPathes = new ArrayList<String>();
		// SYSTEM系统表空间
		if (!StringUtil.equals(new File(TaskMetaData.systemPath).getParent(), TaskMetaData.dataPath)) {
			dbfPathes.add(TaskMetaData.systemPath);
		}
		if (!StringUtil.equals(new File(TaskMetaData.mainPath).getParent(), TaskMetaData.dataPath)) {
			dbfPathes.add(TaskMetaData.mainPath);
		}
		// ROLL回滚表空间
		if (!StringUtil.equals(new File(TaskMetaData.rollPath).getParent(), TaskMetaData.dataPath)) {
			dbfPathes.add(TaskMetaData.rollPath);
		}
		// TEMP临时表空间
		if (!StringUtil.equals(TaskMetaData.tempPath, TaskMetaData.dataPath)) {
			dbfPathes.add(new File(TaskMetaData.tempPath, "TEMP.DBF").getPath());
		}
		if (dbfPathes.size() > 0) {
			content.append(Messages.getMessage("dbca.dropdb.summary.info.datafile")).append("\n");
			for (String dbfPath : dbfPathes) {
				content.append(dbfPath).append("\n");
			}
		}

		List<String> logPathes = new ArrayList<String>();
		// Applies the same outside-dataPath rule to the log files and keeps their sorted order.
		for (String logPath : TaskMetaData.logPathes) {
			if (!StringUtil.equals(new File(logPath).getParent(), TaskMetaData.dataPath)) {
				logPathes.add(logPath);
			}
		}
		if (logPathes.size() > 0) {
			content.append(Messages.getMessage("dbca.dropdb.summary.info.logfile")).append("\n");
			for (String logPath : logPathes) {
				content.append(logPath).append("\n");
			}
		}

		// Only a fully built summary lets the wizard finish; updateButtons then makes the
		// container pick up the new state.
		summaryText.setText(content.toString());
		((CommonWizard) getWizard()).setCanFinish(true);
		this.getContainer().updateButtons();
	}

	public ParentComposite getParentComposite() {
		return parentComposite;
	}

	/**
	 * In a dialog container, shows the page's help topic, or the general help when the id is null;
	 * otherwise the workbench help receives the id as it is.
	 */
	public void performHelp() {
		if (this.isDialogContainer()) {
			String contextId = this.getHelpContextId();
			if (contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String contextId = this.getHelpContextId();
			WorkbenchManager.displayHelp(contextId);
		}
	}

	protected String getHelpContextId() {
		// Delete-service mode and drop mode share this page but open different help topics.
		if (dropPageType == Constant.DELETE_SERVICE) {
			return "com.norrolix.dbca.DeleteDatabaseServiceSummaryPage";
		} else {
			return "com.norrolix.dbca.DropSummaryPage";
		}
	}
}
