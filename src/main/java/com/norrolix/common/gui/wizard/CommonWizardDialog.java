package com.norrolix.common.gui.wizard;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog that drives the hooks of {@link AbstractWizardPage}: beforeNextPageShow on Next,
 * beforePreviousPageShow on Back (false keeps the page) and afterCurrentPageShow whenever a page
 * becomes current. Shows an About button when the wizard asks for it.
 */
public class CommonWizardDialog extends WizardDialog {

	/** Button id of the About button. */
	public static final int ABOUT_ID = IDialogConstants.CLIENT_ID + 1;

	public CommonWizardDialog(Shell parentShell, IWizard newWizard) {
		super(parentShell, newWizard);
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		IWizard wizard = getWizard();
		if (wizard instanceof CommonWizard && ((CommonWizard) wizard).isAboutAvailable()) {
			createButton(parent, ABOUT_ID, "&About", false);
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == ABOUT_ID) {
			aboutPressed();
		} else {
			super.buttonPressed(buttonId);
		}
	}

	/**
	 * Called when the About button is pressed. Does nothing by default.
	 */
	protected void aboutPressed() {
	}

	@Override
	public Button getButton(int id) {
		return super.getButton(id);
	}

	@Override
	protected void nextPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof AbstractWizardPage && !((AbstractWizardPage) page).beforeNextPageShow()) {
			return;
		}
		super.nextPressed();
	}

	@Override
	protected void backPressed() {
		IWizardPage page = getCurrentPage();
		if (page instanceof AbstractWizardPage && !((AbstractWizardPage) page).beforePreviousPageShow()) {
			return;
		}
		super.backPressed();
	}

	/**
	 * Runs after every page change (the starting page, Next, Back, showPage), so the page that
	 * is now current gets afterCurrentPageShow once its controls exist.
	 */
	@Override
	protected void update() {
		super.update();
		IWizardPage page = getCurrentPage();
		if (page instanceof AbstractWizardPage) {
			((AbstractWizardPage) page).afterCurrentPageShow();
		}
	}
}
