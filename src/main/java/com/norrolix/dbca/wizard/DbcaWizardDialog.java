/*
 * Provides the wizard dialog for these wizards: it enables the About button on the wizard, fixes
 * the window style and title icon, and opens a localized About dialog.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.resource.image.Images;
import com.norrolix.tool.dialog.AboutDialog;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;

public class DbcaWizardDialog extends CommonWizardDialog {

	public DbcaWizardDialog(Shell parentShell, CommonWizard newWizard, boolean helpAvailable) {
		super(parentShell, newWizard);
		newWizard.setAboutAvailable(true);
		newWizard.setHelpAvailable(helpAvailable);
	}

	@Override
	public void setShellStyle(int newStyle) {
		// Ignores newStyle, so the dialog is always closable, resizable, min/max-capable and
		// application-modal, with the default orientation.
		super.setShellStyle(SWT.CLOSE | SWT.MIN | SWT.MAX | SWT.TITLE | SWT.BORDER | SWT.RESIZE | SWT.APPLICATION_MODAL | getDefaultOrientation());
	}

	@Override
	protected void configureShell(Shell newShell) {
		newShell.setImage(ImageFactory.getImage(Images.DBCA_TITLE));
		super.configureShell(newShell);
	}

	/**
	 * 点击AboutButton按钮后固定跳转的事件。<br>
	 */
	protected void aboutPressed() {
		AboutDialog dialog = new AboutDialog(getShell(),
				ImageFactory
						.getImage(Images.PREFIX + "dbca_about_" + SystemUtil.getLanguagePostfixName(Messages.getDefaultLocale()) + ".png"), Messages.getMessage("tool.command.about_handler.dbca"));
		dialog.open();
	}

	/**
	 * Always false, whatever helpAvailable was given to the constructor.
	 */
	public boolean isHelpAvailable() {
		return false;
	}

}
