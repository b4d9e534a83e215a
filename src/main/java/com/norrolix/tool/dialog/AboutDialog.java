/*
 * A JFace dialog whose constructor stores the picture and title; configureShell puts the title
 * into the window caption, and createDialogArea adds a picture label, when there is an image,
 * above a wrapping title label, both centred. The image is only displayed and never disposed here,
 * so whoever passes it in still owns it.
 */
package com.norrolix.tool.dialog;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * About box showing a product picture and title, closed with OK.
 */
public class AboutDialog extends Dialog {

	private final Image image;

	private final String title;

	public AboutDialog(Shell parentShell, Image image, String title) {
		super(parentShell);
		this.image = image;
		// A null title becomes "", because SWT's setText rejects null in both configureShell and
		// createDialogArea.
		this.title = title == null ? "" : title;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = (Composite) super.createDialogArea(parent);
		if (image != null) {
			Label imageLabel = new Label(composite, SWT.NONE);
			imageLabel.setImage(image);
			// Grabbing horizontal space with CENTER alignment keeps each label centred across the
			// full dialog width.
			imageLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		}
		Label titleLabel = new Label(composite, SWT.WRAP);
		titleLabel.setText(title);
		titleLabel.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, false));
		return composite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// OK is the only button and the default one, so Enter closes the dialog.
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}
}
