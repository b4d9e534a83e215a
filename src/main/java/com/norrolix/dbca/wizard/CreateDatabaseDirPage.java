/*
 * Wizard page that asks for the directory where database files will be created and stores it in
 * the shared TaskMetaData.dataPath. Each time the page is shown it loads the current TaskMetaData
 * value into a text field and disables Finish; a browse button can fill the field from a directory
 * chooser. When the user moves on, beforeNextPageShow matches the path against an OS-specific
 * pattern. On non-Windows systems it also requires the nearest existing ancestor directory to be
 * writable by the owner or group of the dminit program under TaskMetaData.dmHome. Only after every
 * check passes are dataPath and, if the text differs, dataPathChangeFlag updated.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 创建数据库文件路径页面
 * 
 */
public class CreateDatabaseDirPage extends AbstractWizardPage {

	/**
	 * Holds the entered or chosen path; its trimmed text is what validation checks and what gets
	 * saved.
	 */
	private Text dataPathText;
	private ParentComposite parentComposite;// 父容器

	/**
	 * 构造函数.
	 */
	public CreateDatabaseDirPage() {
		super("create_database");

		// 向导页图标
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.createdb.databasedir.title"));
	}

	public void lazyCreateControl(Composite parent) {
		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout(2, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite rightComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 20;
		rightComposite.setLayout(gridLayout);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				true));

		Label dataPathLabel = new Label(rightComposite, SWT.NONE);
		dataPathLabel.setText(Messages
				.getMessage("dbca.createdb.databasedir.dir"));
		dataPathText = new Text(rightComposite, SWT.BORDER);
		dataPathText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		Button browseButton = new Button(rightComposite, SWT.PUSH);
		browseButton.setText(Messages
				.getMessage("dbca.createdb.databasedir.browse"));
		// 目录选择按钮监听
		browseButton.addSelectionListener(new SelectionListener() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell(),
						SWT.OPEN);
				// The chooser opens at whatever is typed; open() returns null on cancel, so the
				// field is left unchanged in that case.
				dialog.setFilterPath(dataPathText.getText());
				String dir = dialog.open();
				if (dir != null) {
					dataPathText.setText(dir);
				}
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// A default selection (for example Enter on the button) is handled exactly like a
				// click.
				widgetSelected(e);
			}
		});

		// 数据路径输入框修改监听
		setModifyListener(dataPathText);
	}

	/**
	 * Text that is empty or only whitespace keeps the page incomplete; updateButtons makes the
	 * container re-read that state.
	 */
	protected void validatePage() {

		// 该页面是否有效
		setPageComplete(dataPathText.getText().trim().length() > 0);

		// 刷新向导对话框
		getContainer().updateButtons();
	}

	@Override
	public void afterCurrentPageShow() {

		// Finish is suppressed in two ways: canFinish is cleared and the buttons refreshed, then
		// the dialog's Finish button is disabled directly.
		DbcaWizardDialog dbcaWizardDialog = (DbcaWizardDialog) getWizard()
				.getContainer();
		((CommonWizard) getWizard()).setCanFinish(false);
		getContainer().updateButtons();

		Button finishButton = dbcaWizardDialog.getButton(IDialogConstants.FINISH_ID);
		finishButton.setEnabled(false);

		// 更新导航菜单
		parentComposite.getNavigationComposite().setStepStatue(2);

		// Reloaded on every display, so coming back to this page shows the last path accepted by
		// beforeNextPageShow.
		dataPathText.setText(TaskMetaData.dataPath);
	}

	@Override
	public boolean beforeNextPageShow() {
		// 检查路径正则表达式
		int osType = SystemUtil.getOS();
		// Leading and trailing blanks are dropped before matching, and the trimmed form is what
		// gets stored.
		String dirStr = dataPathText.getText().trim();
		if (osType == 1) {// Windows
			Pattern pattern = Pattern
					.compile("^[a-zA-Z]:[\\\\|/](([a-zA-Z0-9_]|[a-zA-Z0-9_][a-zA-Z0-9_ ]*[a-zA-Z0-9_])[\\\\|/]?)*$");
			// Accepts a drive letter, a colon and one separator ("\", "/" or "|"), then segments
			// free of | < > " ? * : / \ with optional separators; "D:\dmdata\db1" passes, while
			// "D:" and "D:\a?b" fail.
			pattern = Pattern
					.compile("^[a-zA-Z]:[\\\\|/](([^\\|<>\"\\?\\*:/\\\\]+)[\\\\|/]?)*$");
			Matcher matcher = pattern.matcher(dirStr);
			if (!matcher.matches()) {
				SimpleMessageDialog.openError(this.getShell(), Messages
						.getMessage("dbca.createdb.databasedir.errordetail"));
				return false;
			}
		} else {// 其他
			Pattern pattern = Pattern
					.compile("^/(([a-zA-Z0-9_]|[a-zA-Z0-9_][a-zA-Z0-9_ ]*[a-zA-Z0-9_])/?)*$");
			// The path must start with "/" and no segment may be empty: "/" and "/opt/dm/data/"
			// pass, "opt/dm" and "/opt//dm" fail.
			pattern = Pattern.compile("^/(([^/]+)/?)*$");
			Matcher matcher = pattern.matcher(dirStr);
			if (!matcher.matches()) {
				SimpleMessageDialog.openError(this.getShell(), Messages
						.getMessage("dbca.createdb.databasedir.errordetail"));
				return false;
			}
			// Linux判断写权限
			// user,group,power
			String existParentFilePath = getExistParentFilePath(dirStr);
			if (StringUtil.isEmpty(existParentFilePath)) {
				SimpleMessageDialog.openError(this.getShell(), Messages
						.getMessage("dbca.createdb.databasedir.errordetail"));
				return false;
			} else {
				String[] ownerAndGroup = SystemUtil
						.getOwnerGroupPowerOfDirForLinux(existParentFilePath);
				// An empty array from the helper is treated as failure to read the owner, group
				// and mode, and the warning names the path that was queried.
				if (ownerAndGroup.length == 0) {
					SimpleMessageDialog.openWarning(this.getShell(), Messages
							.getMessage(
									"dbca.get_user_and_group_name.error",
									new Object[] { existParentFilePath }));
					return false;
				}
				// dminit is resolved relative to the installation home; its owner and group decide
				// whose write access to the data directory matters.
				File dminitFile = new File(TaskMetaData.dmHome, "bin/dminit");
				String[] dminitOwnerAndGroup = SystemUtil
						.getOwnerGroupPowerOfFileForLinux(dminitFile.getPath());
				if (dminitOwnerAndGroup.length == 0) {
					SimpleMessageDialog.openWarning(this.getShell(), Messages
							.getMessage("dbca.get_user_and_group_name.error",
									new Object[] { dminitFile.getPath() }));
					return false;
				}
				// 判断权限
				if (!canWrite(ownerAndGroup, dminitOwnerAndGroup)) {
					SimpleMessageDialog
							.openError(
									this.getShell(),
									Messages.getMessage("dbca.createdb.databasedir.linux_no_permission")
											+ Messages.getMessage(
													"dbca.createdb.databasedir.linux_no_permission_2",
													new Object[] { dminitOwnerAndGroup[0] }));
					return false;
				}
			}
		}
		if (!StringUtil.equals(dirStr, TaskMetaData.dataPath)) {
			TaskMetaData.dataPathChangeFlag = true;
		}
		// java.io.File normalizes the pathname, so "/opt/dm/data/" is stored as "/opt/dm/data".
		TaskMetaData.dataPath = new File(dirStr).getPath();

		return super.beforeNextPageShow();
	}

	/**
	 * Element 2 of destPowerArr is read as octal mode digits owner, group, others; bit 2 of a
	 * digit is write. The others digit alone suffices; the group digit needs equal groups (element
	 * 1), the owner digit equal owners (element 0). Example: mode "775", dminit group equal to the
	 * directory's group: others 5&2=0, group 7&2=2, so true.
	 */
	private boolean canWrite(String[] destPowerArr, String[] filePowerArr) {
		String destPower = destPowerArr[2];
		if ((Integer.parseInt(destPower.substring(2, 3)) & 2) != 0) {
			// 其他人可写
			return true;
		}
		if ((Integer.parseInt(destPower.substring(1, 2)) & 2) != 0
				&& destPowerArr[1].equals(filePowerArr[1])) {
			// 用户组可写
			return true;
		}
		if ((Integer.parseInt(destPower.substring(0, 1)) & 2) != 0
				&& destPowerArr[0].equals(filePowerArr[0])) {
			// 拥有者可写
			return true;
		}
		return false;
	}

	/**
	 * Inside a dialog, help opens at this page's context id, or general help when the id is null;
	 * otherwise the workbench shows it.
	 */
	public void performHelp() {

		if (isDialogContainer()) {
			String contextId = getHelpContextId();

			if (contextId != null) {
				HelpSystem.displayHelp(contextId);

			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String contextId = getHelpContextId();
			WorkbenchManager.displayHelp(contextId);
		}
	}

	protected String getHelpContextId() {
		return "com.norrolix.dbca.CreateDatabaseDirPage";
	}

	/**
	 * Walks up one parent per call until an existing directory is found: for "/opt/dm/data" where
	 * only "/opt" exists it returns "/opt". A path that exists as a regular file is skipped the
	 * same way, and "" comes back once getParentFile() yields null.
	 */
	private String getExistParentFilePath(String path) {
		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			return file.getPath();
		}
		File parentFile = file.getParentFile();
		if (parentFile == null) {
			return "";
		}
		return getExistParentFilePath(parentFile.getPath());
	}

	public static void main(String[] args) {
		String dirStr = "c:\\?";
		Pattern pattern = Pattern
				.compile("^[a-zA-Z]:[\\\\|/](([a-zA-Z0-9_]|[a-zA-Z0-9_][a-zA-Z0-9_ ]*[a-zA-Z0-9_])[\\\\|/]?)*$");
		pattern = Pattern
				.compile("^[a-zA-Z]:[\\\\|/](([^\\|<>\"\\?\\*:/\\\\]+)[\\\\|/]?)*$");
		Matcher matcher = pattern.matcher(dirStr);
		System.out.println(matcher.matches());
	}

}
