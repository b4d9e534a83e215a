/*
 * Wizard page collecting the database name, instance name and port, plus an optional checkbox for
 * starting file names with the database name, all read from and written back to static
 * TaskMetaData fields. afterCurrentPageShow fills the widgets from TaskMetaData;
 * beforeNextPageShow validates in a fixed order and returns false with a dialog at the first
 * failure. The checks cover empty values, instance-name syntax, port range and availability, .dbf
 * files under dataPath/name, clashes with instances listed by ServiceUtil, files the new database
 * would create, and an existing service named "DmService" plus the instance name.
 * TaskMetaData.dataPathChangeFlag is recomputed by the checkbox and set when, with the option on,
 * the database name changes.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.RegexUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * 创建数据库名页面
 * 
 */
public class CreateDatabaseNamePage extends AbstractWizardPage {

	private Text databaseNameText;
	private Text instanceNameText;
	private Text portText; // 端口

	private Button useDbNameButton; // 以数据库名开头作为文件名

	private ParentComposite parentComposite;// 父容器

	/**
	 * Refilled from ServiceUtil on each validation and read only inside beforeNextPageShow.
	 */
	private List<OsService> databaseItemList;// 操作系统数据库实例列表

	/**
	 * 构造函数.
	 */
	public CreateDatabaseNamePage() {
		super("create_database");

		// 向导页图标
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.createdb.dbname.title"));
	}

	public void lazyCreateControl(Composite parent) {
		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout = new GridLayout(1, false);
		gridLayout.horizontalSpacing = 10;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		rootComposite.setLayout(gridLayout);
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

		Composite rightComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 20;
		rightComposite.setLayout(gridLayout);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
				false));

		// 数据库名
		Label databaseNameLabel = new Label(rightComposite, SWT.NONE);
		databaseNameLabel.setText(Messages
				.getMessage("dbca.createdb.dbname.name"));
		databaseNameText = new Text(rightComposite, SWT.BORDER);
		databaseNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// 实例名
		Label instanceNameLabel = new Label(rightComposite, SWT.NONE);
		instanceNameLabel
				.setText(Messages.getMessage("dbca.createdb.dbname.instance"));
		instanceNameText = new Text(rightComposite, SWT.BORDER);
		instanceNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		// 端口
		Label portLabel = new Label(rightComposite, SWT.NONE);
		portLabel.setText(Messages.getMessage("dbca.createdb.dbname.port"));
		portText = new Text(rightComposite, SWT.BORDER);
		portText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		// The checkbox is built only when this flag is set at creation time; afterCurrentPageShow
		// guards its use with the same flag, since useDbNameButton stays null otherwise.
		if (TaskMetaData.showUseDbNameButton) {
			Composite paramComposite = new Composite(rootComposite, SWT.NONE);

			gridLayout = new GridLayout(1, false);
			gridLayout.marginWidth = 10;
			gridLayout.marginHeight = 10;
			gridLayout.verticalSpacing = 20;
			paramComposite.setLayout(gridLayout);
			paramComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true,
					false));

			useDbNameButton = new Button(paramComposite, SWT.CHECK);
			useDbNameButton.setText(Messages
					.getMessage("dbca.createdb.param.use_db_name"));
			useDbNameButton.setLayoutData(new GridData(SWT.FILL, SWT.CENTER,
					true, false));
			
			useDbNameButton.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					super.widgetSelected(e);
					// XOR makes the flag true only when the new selection differs from the stored
					// option: stored false, box now checked gives true ^ false = true; unchecking
					// it again gives false ^ true = true.
					TaskMetaData.dataPathChangeFlag = useDbNameButton
							.getSelection() ^ TaskMetaData.useDbName;
					// Must run after the XOR above, which needs the previous value of useDbName.
					TaskMetaData.useDbName = useDbNameButton.getSelection();
				}
			});

		}

	}

	@Override
	public void afterCurrentPageShow() {

		// 更新导航菜单
		parentComposite.getNavigationComposite().setStepStatue(3);

		// 更新初始化数据
		databaseNameText.setText(String.valueOf(TaskMetaData.databaseName));
		// String.valueOf turns a null field into the text "null", and the int port becomes its
		// decimal text.
		instanceNameText.setText(String.valueOf(TaskMetaData.instanceName));
		portText.setText(String.valueOf(TaskMetaData.port));
		if (TaskMetaData.showUseDbNameButton) {
			useDbNameButton.setSelection(TaskMetaData.useDbName);
		}

		// 不显示完成按钮
		((CommonWizard) this.getWizard()).setCanFinish(false);
		getContainer().updateButtons();
	}

	@Override
	public boolean beforeNextPageShow() {

		// 数据库名
		String databaseNameStr = StringUtil.trimToEmpty(databaseNameText
				.getText());

		// 数据库实例名
		String instanceNameStr = StringUtil.trimToEmpty(instanceNameText
				.getText());

		// 端口
		String portStr = StringUtil.trimToEmpty(portText.getText());

		// 验证数据库名不能为空
		if (StringUtil.isEmpty(databaseNameStr)) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("dbca.createdb.dbname.name.empty.errorinfo"));

			return false;
		}

		// 验证数据库实例名不能为空
		if (StringUtil.isEmpty(instanceNameStr)) {
			SimpleMessageDialog
					.openError(this.getShell(), Messages
							.getMessage("dbca.createdb.dbname.instance.empty.errorinfo"));
			return false;
		}
		// 验证数据库实例名是否合法
		if (!RegexUtil.testRegexDBNameAndInstance(instanceNameStr)) {
			SimpleMessageDialog
					.openError(this.getShell(), Messages
							.getMessage("dbca.createdb.dbname.instance.regex.errorinfo"));
			return false;
		}

		// 验证端口不能为空
		if (StringUtil.isEmpty(portStr)) {
			SimpleMessageDialog.openError(this.getShell(), Messages
					.getMessage("dbca.createdb.dbname.port.empty.errorinfo"));
			return false;
		}

		// 验证端口有效性和是否被占用
		try {
			int portInt = Integer.parseInt(portStr);
			// Only 1024 through 65534 inclusive is accepted: 1023 and 65535 are both rejected, and
			// a non-numeric value such as "52a6" falls to the catch below.
			if (portInt > 65534 || portInt < 1024) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("dbca.createdb.dbname.port.outofrange.errorinfo"));
				return false;
			}

		} catch (NumberFormatException e) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("dbca.createdb.dbname.port.error.errorinfo"));
			return false;
		}
		// Parsing again cannot fail here, because every unparsable value already returned false in
		// the catch above.
		int port = Integer.parseInt(portStr);
		// Checks whether something already listens on the port, separately from the
		// registered-instance comparison below.
		if (SystemUtil.isPortUsed(port)) {
			SimpleMessageDialog.openError(getShell(), Messages
					.getMessage("dbca.createdb.dbname.port.isused.errorinfo"));
			return false;
		}

		// 数据库目录下已有数据文件时不允许使用该数据库名
		File file = new File(TaskMetaData.dataPath + File.separator
				+ databaseNameStr);
		// Only direct children of a readable directory are inspected, and a matching extension
		// such as "SYSTEM.DBF" is enough to reject the name.
		if (file.exists() && file.listFiles() != null) {
			if (file.listFiles().length > 0) {
				for (File datafile : file.listFiles()) {
					if (FileUtil.getFileExtension(datafile.getPath())
							.equalsIgnoreCase("dbf")) {
						SimpleMessageDialog
								.openError(
										getShell(),
										Messages.getMessage("dbca.createdb.dbname.name.isusedforother.errorinfo"));
						return false;
					}
				}
			}
		}

		// 验证实例名和端口是否已被其他实例使用
		databaseItemList = ServiceUtil.getOsServiceList(false);
		Iterator<OsService> iterator = databaseItemList.iterator();
		while (iterator.hasNext()) {
			OsService osService = iterator.next();
			// Each listed service is cast to OsInstanceService; any other type would throw
			// ClassCastException here.
			Item item = ((OsInstanceService) osService).getItem();
			if (instanceNameStr.equals(item.getInstanceName())) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("dbca.createdb.dbname.instance.isusedforother.errorinfo"));
				return false;
			}
			// Compared as text, so the port is matched against item.getPort() exactly as typed
			// after trimming.
			if (portStr.equals(item.getPort())) {
				SimpleMessageDialog.openError(getShell(), Messages
						.getMessage("dbca.createdb.dbname.port.isusedforother.errorinfo"));
				return false;
			}

		}

		// With the option on, the data file names depend on the database name, so renaming from
		// "DAMENG" to "DB2" marks the path as changed; with it off the name change alone does not.
		if (TaskMetaData.useDbName
				&& !StringUtil.equals(TaskMetaData.databaseName, databaseNameStr)) {
			TaskMetaData.dataPathChangeFlag = true;
		}

		// 设置相关字段参数值
		TaskMetaData.databaseName = databaseNameStr;
		// From here TaskMetaData holds the new values even if a later check returns false.
		TaskMetaData.instanceName = instanceNameStr;
		TaskMetaData.port = Integer.parseInt(portStr);

		// Runs after the assignments above, so any TaskMetaData values the generated list depends
		// on already reflect this page's input; any existing regular file among them blocks the
		// step.
		List<String> filePathList = TaskMetaData.getNewFilePathList(
				TaskMetaData.dataPath, Constant.CHECK_TYPE_INI);
		for (String filePath : filePathList) {
			File dataFile = new File(filePath);
			if (dataFile.exists() && dataFile.isFile()) {
				SimpleMessageDialog
						.openWarning(
								getShell(),
								Messages.getMessage(
										"dbca.create_db.create_database_name_page.exist_data_file",
										new Object[] { dataFile.getPath() }));
				return false;
			}
		}

		// 判断服务名是否重复
		List<String> osServiceNameList = ServiceUtil.getOsServiceNameList();
		Iterator<String> serviceNameItr = osServiceNameList.iterator();
		while (serviceNameItr.hasNext()) {
			String serviceName = serviceNameItr.next();
			boolean serviceExists = false;
			// On Windows the comparison ignores case, so "dmservicedb01" clashes with instance
			// "DB01"; elsewhere the name must match "DmService" + instance exactly.
			if (SystemUtil.getOS() == 1) {
				// windows 本身不区分服务名大小写
				if (serviceName.equalsIgnoreCase("DmService"
						+ instanceNameStr))
					serviceExists = true;
			} else {
				if (serviceName.equals("DmService" + instanceNameStr)) {
					serviceExists = true;
				}
			}

			if (serviceExists) {
				SimpleMessageDialog
						.openWarning(
								getShell(),
								Messages.getMessage("dbca.create_db.create_database_name_page.exist_service",
										new Object[] { serviceName }));
				return false;
			}
		}

		return super.beforeNextPageShow();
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
		return "com.norrolix.dbca.CreateDatabaseNamePage";
	}

}
