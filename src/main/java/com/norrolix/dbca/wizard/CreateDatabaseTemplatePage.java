/*
 * Builds the wizard's first step, where the user picks one of three database templates and, on a
 * 64-bit JVM when Globals.ZBMM is false, whether and how parameters are tuned automatically.
 * lazyCreateControl creates the radio and check buttons, afterCurrentPageShow loads their state
 * from the static fields of TaskMetaData, and beforeNextPageShow writes that state back, so
 * TaskMetaData is the only state kept after leaving the page. Both page hooks call
 * isSupportAutoParamAdj again and touch the tuning widgets only when it returns true, so they rely
 * on it giving the same answer as when the controls were built. The dialog's Back button is hidden
 * while this page shows and made visible again when moving on.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * 创建模版页面
 */
public class CreateDatabaseTemplatePage extends AbstractWizardPage {

	private ParentComposite parentComposite;
	/**
	 * Template radios. The array index is the value stored in TaskMetaData.databaseType, so the
	 * order of the common, olap and oltp buttons set in lazyCreateControl is part of that mapping.
	 */
	private Button[] databaseButtons;
	private Button initExeTypeButton;
	private Button autoParamAdjButton;
	/**
	 * Tuning-type radios, performance at index 0 and balance at index 1, where the index is the
	 * value held in TaskMetaData.autoParamAdjType. Both entries stay null when the feature is
	 * unsupported.
	 */
	private Button[] autoParamAdjTypeButtons;

	public CreateDatabaseTemplatePage() {
		super("create_database_template");
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.createdb.template.title"));
	}

	public void lazyCreateControl(Composite parent) {
		// The three and two slots must match the radios created below, because both page hooks
		// loop over the full array length.
		databaseButtons = new Button[3];
		autoParamAdjTypeButtons = new Button[2];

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
		gridLayout = new GridLayout(2, false);
		gridLayout.marginWidth = 10;
		gridLayout.marginHeight = 10;
		gridLayout.verticalSpacing = 20;
		rightComposite.setLayout(gridLayout);
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		Label descriptionLabel = new Label(rightComposite, SWT.NONE);
		descriptionLabel.setText(Messages.getMessage("dbca.createdb.template.descrip"));
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		databaseButtons[0] = new Button(rightComposite, SWT.RADIO);
		databaseButtons[1] = new Button(rightComposite, SWT.RADIO);
		databaseButtons[2] = new Button(rightComposite, SWT.RADIO);

		databaseButtons[0].setText(Messages.getMessage("dbca.createdb.template.common"));
		databaseButtons[1].setText(Messages.getMessage("dbca.createdb.template.olap"));
		databaseButtons[2].setText(Messages.getMessage("dbca.createdb.template.oltp"));

		databaseButtons[0].setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		databaseButtons[1].setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
		databaseButtons[2].setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));

		// Index 0 is the default only until afterCurrentPageShow, which reselects the radio from
		// TaskMetaData.databaseType.
		databaseButtons[0].setSelection(true);
		
		//如果支持自动参数调整，添加到界面
		if(this.isSupportAutoParamAdj()){
			Label spacerLabel = new Label(rightComposite, SWT.NONE);
			spacerLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 3, 1));
			
			this.autoParamAdjButton = new Button(rightComposite, SWT.CHECK);
			this.autoParamAdjButton.setText(Messages.getMessage("dbca.createdb.template.auto_param_adj_flag"));
			this.autoParamAdjButton.setSelection(true);
			this.autoParamAdjButton.setLayoutData(new GridData(GridData.FILL, GridData.FILL, false, false, 2, 1));
			
			// Toggling the check box enables or disables both tuning-type radios but keeps their
			// selection, so turning it back on shows the earlier choice.
			this.autoParamAdjButton.addSelectionListener(new SelectionListener() {
				
				public void widgetSelected(SelectionEvent e) {
					for(int i=0;i<autoParamAdjTypeButtons.length;i++){
						autoParamAdjTypeButtons[i].setEnabled(autoParamAdjButton.getSelection());
					}
				}
				
				public void widgetDefaultSelected(SelectionEvent e) {
					widgetSelected(e);
				}
			});
			{
				Composite autoParamAdjComposite = new Composite(rightComposite, SWT.NONE);
				gridLayout = new GridLayout(2, false);
				gridLayout.marginWidth = 0;
				gridLayout.marginHeight = 0;
				gridLayout.verticalSpacing = 0;
				autoParamAdjComposite.setLayout(gridLayout);
				autoParamAdjComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 2, 1));
				
				this.autoParamAdjTypeButtons[0] = new Button(autoParamAdjComposite, SWT.RADIO);
				this.autoParamAdjTypeButtons[1] = new Button(autoParamAdjComposite, SWT.RADIO);
				this.autoParamAdjTypeButtons[0].setText(Messages.getMessage("dbca.createdb.template.auto_param_adj_type.perf"));
				this.autoParamAdjTypeButtons[1].setText(Messages.getMessage("dbca.createdb.template.auto_param_adj_type.balance"));
				
				this.autoParamAdjTypeButtons[0].setSelection(true);
			}
		}
	}

	@Override
	public void afterCurrentPageShow() {
		// Sets every radio explicitly, as below, so only the stored type stays selected.
		for (int i = 0; i < databaseButtons.length; i++) {
			databaseButtons[i].setSelection(i == TaskMetaData.databaseType);
		}
		
		if(isSupportAutoParamAdj()){
			this.autoParamAdjButton.setSelection(TaskMetaData.autoParamAdjFlag);
			// The type radios are enabled only when the stored flag is set, which matches what the
			// check-box listener does when the user toggles it.
			for(int i=0;i<this.autoParamAdjTypeButtons.length;i++){
				this.autoParamAdjTypeButtons[i].setSelection(i==TaskMetaData.autoParamAdjType);
				this.autoParamAdjTypeButtons[i].setEnabled(TaskMetaData.autoParamAdjFlag);
			}
		}
		parentComposite.getNavigationComposite().setStepStatue(1);

		// 隐藏上一步按钮
		DbcaWizardDialog dbcaWizardDialog = (DbcaWizardDialog) getWizard().getContainer();
		Button backButton = dbcaWizardDialog.getButton(IDialogConstants.BACK_ID);
		backButton.setVisible(false);
	}

	

	@Override
	public boolean beforeNextPageShow() {
		// Stores the index of the first selected radio, so selecting OLTP gives databaseType 2. If
		// no radio is selected, nothing is stored and the previous value stays.
		for (int i = 0; i < databaseButtons.length; i++) {
			if (databaseButtons[i].getSelection()) {
				TaskMetaData.databaseType = i;
				break;
			}
		}
		
		if(this.isSupportAutoParamAdj()){
			TaskMetaData.autoParamAdjFlag = this.autoParamAdjButton.getSelection();
			// The type is read only when tuning is on. With the box cleared, autoParamAdjType
			// keeps its earlier value, so re-enabling tuning later shows the same choice.
			if(TaskMetaData.autoParamAdjFlag){
				for(int i=0;i<this.autoParamAdjTypeButtons.length;i++){
					if(this.autoParamAdjTypeButtons[i].getSelection()){
						TaskMetaData.autoParamAdjType = i;
						break;
					}
				}
			}
		}else{
			// Without the feature, the stored flag is forced to false whatever value it held
			// before.
			TaskMetaData.autoParamAdjFlag = false;
		}

		DbcaWizardDialog dbcaWizardDialog = (DbcaWizardDialog) getWizard().getContainer();
		Button backButton = dbcaWizardDialog.getButton(IDialogConstants.BACK_ID);
		backButton.setVisible(true);

		return super.beforeNextPageShow();
	}

	/**
	 * In a dialog container, this shows the page's help topic, or the general help when the id is
	 * null. Otherwise, the id is passed as is to the workbench help.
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
		return "com.norrolix.dbca.CreateDatabaseTemplatePage";
	}
	
	/**
	 * @return 是否支持自动参数调整功能
	 */
	private boolean isSupportAutoParamAdj(){
		try{
			if(SystemUtil.isJvm64() && !Globals.ZBMM){
				return true;
			}
		}catch(Throwable e){
			
		}
		return false;
	}

}
