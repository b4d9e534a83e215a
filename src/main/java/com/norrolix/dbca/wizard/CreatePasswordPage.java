/*
 * Shows the password step by hosting an AbstractCreatePasswordPage that works on the
 * TaskMetaData.userPasswords array. The page hands that editor the current privFlag each time it
 * appears and lets the editor decide whether the wizard may move on.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * 添加口令页面
 */
public class CreatePasswordPage extends AbstractWizardPage {

	private ParentComposite parentComposite;
	private AbstractCreatePasswordPage abstractCreatePasswordPage;

	public CreatePasswordPage() {
		super("create_password");
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages
				.getMessage("dbca.createdb.passwd.title"));
	}

	public void lazyCreateControl(Composite parent) {
		// The array reference from TaskMetaData is passed in here, and the same array is passed
		// again on every show.
		abstractCreatePasswordPage = new AbstractCreatePasswordPage(getShell(),
				TaskMetaData.userPasswords, AbstractCreatePasswordPage.PAGE_TYPE_DBCA);

		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		abstractCreatePasswordPage.lazyCreateControl(rootComposite);
	}

	@Override
	public boolean beforeNextPageShow() {
		// A false result from the hosted page keeps the wizard on this step and skips the
		// base-class check.
		if (!abstractCreatePasswordPage.beforeNextPageShow()) {
			return false;
		}

		return super.beforeNextPageShow();
	}

	@Override
	public void afterCurrentPageShow() {
		// This page is navigation step 6. The current privFlag is passed on every show, since it
		// may have changed on the parameter page.
		parentComposite.getNavigationComposite().setStepStatue(6);
		abstractCreatePasswordPage.afterCurrentPageShow(TaskMetaData.privFlag,
				TaskMetaData.userPasswords);
		((CommonWizard) this.getWizard()).setCanFinish(false);
		// Finish stays off on this step, and updateButtons makes the dialog refresh its buttons to
		// match.
		getContainer().updateButtons();
	}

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
		return "com.norrolix.dbca.CreatePasswordPage";
	}

	public static void main(String[] args) {
		// Standalone entry point that prints the result of StringUtil.checkPwdComplexity for a
		// sample string.
		String pwdStr = " a9C!";
		System.out.println(StringUtil.checkPwdComplexity(pwdStr));
	}

}
