/*
 * Final page of service registration, showing only a title label inside the page frame that
 * ParentComposite provides. The root grid and the nested grid are both three columns wide, though
 * only one label is placed. Help opens the create-database name topic.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.wizard.AbstractWizardPage;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.navigation.ParentComposite;
import com.norrolix.tool.WorkbenchManager;
import com.norrolix.tool.help.HelpSystem;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class RegServiceFinishPage extends AbstractWizardPage {
	private ParentComposite parentComposite;

	public RegServiceFinishPage() {
		super(Pages.REG_SERVICE_FINISH_PAGE);
		setImageDescriptor(DBCAUtil.getWizardPageImageDescriptor());
		setDescription(Messages.getMessage("dbca.regdb.summary.title"));
	}

	public void lazyCreateControl(Composite parent) {
		parentComposite = new ParentComposite(parent, SWT.NONE, 3);
		Composite rootComposite = parentComposite.createRootComposite();
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// Zero margins and zero vertical spacing let the nested composite fill the root, and its
		// own margins supply the padding.
		GridLayout gridLayout = new GridLayout(3, false);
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
		rightComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Label titleLabel = new Label(rightComposite, SWT.NONE);
		titleLabel.setText(Messages.getMessage("dbca.regdb.summary.info.title"));
	}

	/**
	 * Same help routing as DropSummaryPage: dialog help with a general fallback when there is no
	 * id, and workbench help otherwise.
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
		// Returns the create-database name page's topic, so help on this page opens that topic
		// rather than one of its own.
		return "com.norrolix.dbca.CreateDatabaseNamePage";
	}
}
