/*
 * Lets the user pick an installed instance either from a list of OS services or by pointing at a
 * dm.ini file, then copies that instance's settings into static TaskMetaData fields for the later
 * page and the wizard. Two radio buttons toggle which input is active, and the list's enabled
 * state is the single flag that validatePage and beforeNextPageShow read to know which mode is in
 * use. afterCurrentPageShow reloads the services each time the page appears. beforeNextPageShow
 * resolves the choice to one service before the wizard moves on. dropPageType switches labels,
 * list entries and help between database-name and service-name wording.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.model.OsService;
import com.norrolix.tool.util.ServiceUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * 表示数据库实例删除页面
 *
 */
public class DropDatabasePage extends AbstractWizardPage {
	
	/**
	 * 数据库名称列表
	 */
	private List databaseListWidget;

	/**
	 * 参数文件路径
	 */
	private Text iniText;
	
	/**
	 * 数据库信息列表
	 */
	private java.util.List<OsService> databaseItemList;
	
	/**
	 * 父容器
	 */
	private ParentComposite parentComposite;

	/**
	 * Compared with DROP_DB for labels and list entries and with DELETE_SERVICE for help; any
	 * other value gets the service-name labels and the drop-database help id.
	 */
	private int dropPageType;
	
	public DropDatabasePage(int dropPageType) {
		super("drop_database");
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.dropdb.param.title"));
		this.dropPageType = dropPageType;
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
		
		// 右侧内容区
		Composite rightComposite = new Composite(rootComposite, SWT.NONE);
		gridLayout = new GridLayout();
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 10;
		rightComposite.setLayout(gridLayout);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// 根据数据库名选择
		Button listRadioButton = new Button(rightComposite, SWT.RADIO);
		if (dropPageType == Constant.DROP_DB) {
			listRadioButton.setText(Messages.getMessage("dbca.dropdb.param.type.dbname"));
		} else {
			listRadioButton.setText(Messages.getMessage("dbca.dropdb.param.type.servicename"));
		}
		// Rows are added in the same order as databaseItemList, so the selected index maps
		// straight to its service in beforeNextPageShow.
		databaseListWidget = new List(rightComposite, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
		GridData gridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		gridData.heightHint = 180;
		databaseListWidget.setLayoutData(gridData);
		// Revalidating on selection lets Next become enabled as soon as a row is chosen.
		databaseListWidget.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				validatePage();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				validatePage();
			}
		});
		
		// 根据参数文件选择
		Button iniRadioButton = new Button(rightComposite, SWT.RADIO);
		if (dropPageType == Constant.DROP_DB) {
			iniRadioButton.setText(Messages.getMessage("dbca.dropdb.param.type.inipath"));
		} else {
			iniRadioButton.setText(Messages.getMessage("dbca.dropdb_service.param.type.inipath"));
		}
		
		Composite iniComposite = new Composite(rightComposite, SWT.NONE);
		gridLayout = new GridLayout(3, false);
		gridLayout.marginWidth = 0;
		gridLayout.marginHeight = 0;
		iniComposite.setLayout(gridLayout);
		iniComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		Label databaseNameLabel = new Label(iniComposite, SWT.NONE);
		databaseNameLabel.setText(Messages.getMessage("dbca.dropdb.param.inipath"));
		
		iniText = new Text(iniComposite, SWT.BORDER);
		iniText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		final Button browseButton = new Button(iniComposite, SWT.PUSH);
		browseButton.setText(Messages.getMessage("dbca.dropdb.param.button.browse"));
		
		// The dialog opens in dmHome/bin and rejects any file not named dm.ini, ignoring case,
		// before filling the text field; typed paths are checked later in beforeNextPageShow.
		browseButton.addSelectionListener(new SelectionListener() {
			
			public void widgetSelected(SelectionEvent e) {
				FileDialog dialog = new FileDialog(getShell(), SWT.OPEN);
				dialog.setFilterPath(TaskMetaData.dmHome + File.separator + "bin");
				dialog.setFilterNames(new String[]{Messages.getMessage("dbca.dropdb.param.filedialog.filetype.ini"),
						Messages.getMessage("dbca.dropdb.param.filedialog.filetype.all")});
				dialog.setFilterExtensions(new String[]{"*.ini","*.*;*"});
				String fileStr = dialog.open();
				if (fileStr != null) {
					File file = new File(fileStr);
					if (!StringUtil.equalsIgnoreCase(file.getName(), "dm.ini")) {
						SimpleMessageDialog.openError(getShell(), 
								Messages.getMessage("dbca.dropdb.param.filedialog.filetype.errorinfo"));
						return;
					}
					iniText.setText(fileStr);
				}
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		// 通过不同的选项设置右侧文本区是否可写
		listRadioButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				databaseListWidget.setEnabled(true);
				iniText.setEditable(false);
				browseButton.setEnabled(false);
				validatePage();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		iniRadioButton.addSelectionListener(new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				databaseListWidget.setEnabled(false);
				iniText.setEditable(true);
				browseButton.setEnabled(true);
				validatePage();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		setModifyListener(iniText);
		
		// Programmatic setSelection does not fire the radio listener, so the list-mode widget
		// states are set directly here.
		listRadioButton.setSelection(true);
		databaseListWidget.setEnabled(true);
		iniText.setEditable(false);
		browseButton.setEnabled(false);
	}

	/**
	 * In list mode a row must be selected (index 0 or more, since -1 means none); in ini mode the
	 * path must contain non-blank text. updateButtons then refreshes the wizard buttons from the
	 * new completion state.
	 */
	protected void validatePage() {
		if(databaseListWidget.isEnabled()) {
			setPageComplete(databaseListWidget.getSelectionIndex() >= 0);
		} else {
			setPageComplete(iniText.getText().trim().length() > 0);
		}
		getContainer().updateButtons();
	}
	
	/**
	 * 在页面显示出来后实现的动作
	 */
	@Override
	public void afterCurrentPageShow() {
		// 设置步骤
		parentComposite.getNavigationComposite().setStepStatue(1);
				
		// 取出数据库实例信息
		databaseListWidget.removeAll();
		// The list is cleared first because this runs on every display, and each entry is cast to
		// OsInstanceService, so every returned service must be one.
		databaseItemList = ServiceUtil.getOsServiceList(false);
		for (OsService osService : databaseItemList) {
			if (dropPageType == Constant.DROP_DB) {
				databaseListWidget.add(((OsInstanceService)osService).getItem().getInstanceName());
			} else {
				databaseListWidget.add(((OsInstanceService)osService).getServiceName());
			}
		}
		
		// On the first page Back is hidden and Finish is disabled, so the drop cannot start from
		// here.
		DbcaWizardDialog dbcaWizardDialog = (DbcaWizardDialog) getWizard().getContainer();
		Button backButton = dbcaWizardDialog.getButton(IDialogConstants.BACK_ID);
		backButton.setVisible(false);
		Button finishButton = dbcaWizardDialog.getButton(IDialogConstants.FINISH_ID);
		finishButton.setEnabled(false);
		Button nextButton = dbcaWizardDialog.getButton(IDialogConstants.NEXT_ID);
		nextButton.setFocus();
		// Revalidates after the reload, because removeAll cleared any earlier selection.
		validatePage();
	}

	@Override
	public boolean beforeNextPageShow() {	
		OsService  osService = null;
		// List mode reads the service by selected index; ini mode must find a registered service
		// whose ini file is the one given.
		if (databaseListWidget.isEnabled()) {
			int index = databaseListWidget.getSelectionIndex();
			osService = databaseItemList.get(index);
		} else {
			String iniFilePath = StringUtil.trimToEmpty(iniText.getText());
			File iniFile = new File(iniFilePath);
			// The typed or browsed path must exist, be a regular file and be named dm.ini,
			// ignoring case.
			if (!iniFile.exists() || !iniFile.isFile()) {
				SimpleMessageDialog.openError(getShell(),  
						Messages.getMessage("dbca.dropdb.param.filedialog.inifilenofind.errorinfo"));
				return false;
			} else if (!iniFile.getName().equalsIgnoreCase("dm.ini")) {
				SimpleMessageDialog.openError(getShell(), 
						Messages.getMessage("dbca.dropdb.param.filedialog.selectini.errorinfo"));
				return false;
			}
			if (databaseItemList != null) {
				for (OsService tmpOsService : databaseItemList) {
					try {
						// Canonical paths let different spellings match, such as
						// "/opt/x/../db/dm.ini" and "/opt/db/dm.ini". The first matching service
						// wins, and an IOException skips only that entry.
						if (new File(iniFilePath).getCanonicalPath().
								equals(new File(((OsInstanceService)tmpOsService).getItem().getIniPath()).getCanonicalPath())) {
							osService = tmpOsService;
							break;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// Reached when no registered service uses this ini file.
			if (osService == null) {
				SimpleMessageDialog.openError(getShell(),  
						Messages.getMessage("dbca.dropdb.param.filedialog.inierror.errorinfo"));
				return false;
			}
			
		}
		Item item = ((OsInstanceService)osService).getItem();
		TaskMetaData.serviceName = osService.getServiceName();
		TaskMetaData.instanceName = item.getInstanceName();
		TaskMetaData.port = Integer.valueOf(item.getPort());
	
		TaskMetaData.iniFile = item.getIniPath();
		// The database directory is the folder holding the ini file, and dataPath is set to that
		// same directory.
		File iniFile = new File(TaskMetaData.iniFile);
		File dbDir = iniFile.getParentFile();
		TaskMetaData.databaseDir = dbDir.getPath();
		TaskMetaData.dataPath = TaskMetaData.databaseDir;
		
		// Relative paths are made absolute here, so that checkDifferent compares them with the
		// absolute paths read from the control file.
		TaskMetaData.systemPath = ensureNotRelativePath(item.getDataPath());
		TaskMetaData.ctlPath = ensureNotRelativePath(item.getCtlPath());
		TaskMetaData.tempPath = ensureNotRelativePath(item.getTempPath());
		
		DbcaWizardDialog dbcaWizardDialog = (DbcaWizardDialog) getWizard().getContainer();
		Button backButton = dbcaWizardDialog.getButton(IDialogConstants.BACK_ID);
		// Back is shown again because the next page can return here.
		backButton.setVisible(true);
		return super.beforeNextPageShow();
	}

	/**
	 * 确保该路径不是相对路径
	 * @param path
	 * @return
	 */
	private String ensureNotRelativePath(String path) {
		// A relative path is resolved against DM_HOME/bin, so "data/SYSTEM.DBF" with DM_HOME
		// "/opt/home" gives "/opt/home/bin/data/SYSTEM.DBF". If that fails it falls back to the
		// working directory, and then to the unchanged text; absolute paths are returned as given.
		if(StringUtil.isRelativePath(path)) {
			String relativePath = path;
			try {
				path = new File(Globals.DM_HOME + SystemUtil.FILE_SEPARATOR + "bin" + SystemUtil.FILE_SEPARATOR + relativePath).getCanonicalPath();
			} catch (IOException e) {
				try {
					path = new File(relativePath).getCanonicalPath();
					} catch (IOException e1) {
					path = relativePath;
				}
			}
		}
		return path;
	}

	@Override
	public void performHelp() {
		// Inside a dialog, help uses the page's context id or the default help when there is none;
		// otherwise it goes to the workbench with the id.
		if(isDialogContainer()) {
			String contextId = getHelpContextId();
			if(contextId != null) {
				HelpSystem.displayHelp(contextId);
			} else {
				HelpSystem.displayHelp();
			}
		} else {
			String contextId = getHelpContextId();
			WorkbenchManager.displayHelp(contextId);
		}
	}

	@Override
	protected String getHelpContextId() {	
		// Only DELETE_SERVICE gets the service-deletion help id; every other page type gets the
		// drop-database id.
		if (dropPageType == Constant.DELETE_SERVICE) {
			return "com.norrolix.dbca.DeleteDatabaseServicePage";
		}
		return "com.norrolix.dbca.DropDatabasePage";
	}
	
}
