/*
 * Runs nothing itself: it shows an instruction label and a read-only box with one command per
 * line, and simply waits for OK. It is resizable so that long command lines can be shown by
 * enlarging the window, since the text area grows with it.
 */
package com.norrolix.tool.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Modal dialog asking the user to run the given commands as root in a terminal.
 */
public class RunRootShellDialog extends Dialog {

	private final String[] scriptPaths;

	public RunRootShellDialog(Shell parentShell, String[] scriptPaths) {
		super(parentShell);
		// A null array becomes an empty one, so the join yields an empty box instead of failing.
		this.scriptPaths = scriptPaths == null ? new String[0] : scriptPaths;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText("Run as root");
	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		Label label = new Label(composite, SWT.WRAP);
		label.setText("The following commands need root privileges. Open a terminal, run them as root, then click OK.");
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		// Without a width hint, a wrapping SWT label asks for its text on a single line and would
		// stretch the dialog.
		gridData.widthHint = 480;
		label.setLayoutData(gridData);
		// Read-only keeps the text selectable, so the commands can be copied into a terminal but
		// not edited.
		Text text = new Text(composite, SWT.BORDER | SWT.READ_ONLY | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		text.setText(String.join("\n", scriptPaths));
		// FILL plus grab in both directions lets the box take the extra space when resized; 80
		// pixels is only its starting height.
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.widthHint = 480;
		gridData.heightHint = 80;
		text.setLayoutData(gridData);
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
