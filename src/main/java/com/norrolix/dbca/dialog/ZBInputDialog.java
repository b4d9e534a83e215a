/*
 * Modal input dialog with only an OK button, in one of two modes chosen by isInputPasswd: a single
 * text value, or a password typed twice. Subclasses supply the title and labels. close refuses to
 * shut unless the return code is OK_ID. getInputValue validates through checkFields, which shows
 * an error dialog on any failure.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dbca.resource.image.Images;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ZBInputDialog extends Dialog {

	private Text valueText;
	/**
	 * Only the fields of the chosen mode are created; the other mode's fields stay null.
	 */
	private Text pwd1Text, pwd2Text;

	public ZBInputDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected void constrainShellSize() {
		super.constrainShellSize();
		// Centers the shell after the superclass has fitted it to the display.
		SWTUtility.centerShell(getShell());
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(getDialogTitle());
		shell.setImage(ImageFactory.getImage(Images.DBCA_TITLE));
		shell.setSize(800, 500);
	}

	@Override
	protected Control createContents(Composite parent) {
		Control contents=super.createContents(parent);
		// Starts focus on OK instead of the first text field.
		getButton(IDialogConstants.OK_ID).setFocus();
		return contents;
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		// Three columns: each label takes one cell and its text field spans the other two.
		GridLayout gridLayout = new GridLayout(3, false);
		gridLayout.marginTop = 10;
		gridLayout.marginLeft = 10;
		gridLayout.marginRight = 10;
		gridLayout.verticalSpacing = 10;
		gridLayout.horizontalSpacing = 10;
		composite.setLayout(gridLayout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2,
				1);
		// Fixes the preferred field width at 250 pixels while still filling the row.
		gridData.widthHint = 250;

		if (isInputPasswd()) {
			Label pwd1Label = new Label(composite, SWT.NONE);
			pwd1Label.setText(getPasswdLabelTitle()[0]);
			pwd1Text = new Text(composite, SWT.PASSWORD | SWT.BORDER);
			pwd1Text.setLayoutData(gridData);

			Label pwd2Label = new Label(composite, SWT.NONE);
			pwd2Label.setText(getPasswdLabelTitle()[1]);
			pwd2Text = new Text(composite, SWT.PASSWORD | SWT.BORDER);
			// Layout data is not shared between controls, so the second field gets a copy.
			GridData gridData2 = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
			gridData2.widthHint = gridData.widthHint;
			pwd2Text.setLayoutData(gridData2);
		} else {
			Label label = new Label(composite, SWT.NONE);
			label.setText(getLabelTitle());
			valueText = new Text(composite, SWT.BORDER);
			valueText.setLayoutData(gridData);
		}

		return parent;
	}

	/**
	 * Both defaults are empty; subclasses override them to give the dialog its meaning.
	 */
	protected String getDialogTitle() {
		return "";
	}

	protected String getLabelTitle() {
		return "";
	}

	/**
	 * Index 0 labels the password field and index 1 the confirmation field.
	 */
	protected String[] getPasswdLabelTitle() {
		return new String[] { Messages.getMessage("dbca.zb.input_dialog.pwd1_label"),
				Messages.getMessage("dbca.zb.input_dialog.pwd2_label") };
	}

	protected boolean isInputPasswd() {
		return false;
	}

	@Override
	public boolean close() {
		// Any close that is not an OK return is vetoed with an error, so the dialog stays open.
		if (getReturnCode() != IDialogConstants.OK_ID) {
			SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.zb.input_dialog.dialog_can_not_close"));
			return false;
		}
		return super.close();
	}

	/**
	 * Returns an empty string when validation fails. Both modes reject empty input, so an empty
	 * result always means the check failed.
	 */
	protected String getInputValue() {
		if (!checkFields()) {
			return "";
		}
		if (isInputPasswd()) {
			// Password input is returned as typed, while the plain value is trimmed.
			return pwd1Text.getText();
		} else {
			return StringUtil.trimToEmpty(valueText.getText());
		}
	}

	protected boolean checkFields() {
		if (isInputPasswd()) {
			String pwd1 = pwd1Text.getText();
			String pwd2 = pwd2Text.getText();
			// Mismatch is checked first, e.g. a and b gives the differ error, while two empty
			// entries match and then fail the empty check.
			if (!StringUtil.equals(pwd1, pwd2)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.zb.input_dialog.pwd_is_diff"));
				return false;
			} else {
				if (pwd1 == null || pwd1.length() == 0) {
					SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.zb.input_dialog.pwd_can_not_be_empty"));
					return false;
				}
			}
		} else {
			String value = StringUtil.trimToEmpty(valueText.getText());
			if (StringUtil.isEmpty(value)) {
				SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.zb.input_dialog.value_can_not_be_empty"));
				return false;
			}
		}
		return true;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button, which matches close refusing every other return code.
		createButton(parent, IDialogConstants.OK_ID, Messages.getMessage("dbca.zb.input_dialog.button.ok"), true);
		getShell().pack();
	}

}
