/*
 * Shows the startup chooser where the user picks one of four operations: create database, drop
 * database, register service or delete service. The pick is written to TaskMetaData.actionType
 * when OK is pressed. The window is non-modal and centred after sizing. Its size depends on the OS
 * code and, for some systems, on whether the default locale is Chinese. Cancel closes the dialog
 * only after the user confirms it.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.HtmlText;
import com.norrolix.common.gui.util.ColorFactory;
import com.norrolix.common.gui.util.FontFactory;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.resource.image.Images;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SelectDialog extends Dialog {

    private Button createButton;
    private Button dropButton;
    private Button registerButton;
    private Button deleteButton;

    public SelectDialog(Shell shell) {
        super(shell);
    }

    @Override
    protected int getShellStyle() {
        // Clears the application-modal bit from the inherited style, so the chooser does not block
        // other windows of the application.
        return super.getShellStyle() & ~SWT.APPLICATION_MODAL;
    }

    @Override
    protected void constrainShellSize() {
        super.constrainShellSize();
        // Centres after the base class has constrained the size, so the centring uses the final
        // dimensions.
        SWTUtility.centerShell(getShell());
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dbca.selectdialog.title"));
        shell.setImage(SWTUtility.scaleByDPI(ImageFactory.getImage(Images.DBCA_TITLE)));
        if (SystemUtil.getOS() == 1) {
            // Size is DPI-scaled per platform: 530x390 on OS code 1 and 550x420 on OS code 4;
            // elsewhere a Chinese default locale gets 530 wide and any other locale 550.
            shell.setSize(SWTUtility.scaleByDPI(530), SWTUtility.scaleByDPI(390));
        } else {
            if (SystemUtil.getOS() == 4) {
                shell.setSize(SWTUtility.scaleByDPI(550), SWTUtility.scaleByDPI(420));
            } else {
                shell.setSize(
                        SWTUtility.scaleByDPI(SystemUtil.isZH(Messages.getDefaultLocale()) ? 530 : 550),
                        SWTUtility.scaleByDPI(390));
            }
        }
        super.configureShell(shell);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        // Focuses the start button, which createButtonsForButtonBar also makes the default button.
        getButton(IDialogConstants.OK_ID).setFocus();
        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = (Composite) super.createDialogArea(parent);
        // Two columns with zero margins and spacing let the left image strip and the white right
        // panel sit edge to edge.
        GridLayout gridLayout = new GridLayout(2, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        composite.setLayout(gridLayout);
        composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

        Composite leftComposite = new Composite(composite, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        leftComposite.setLayout(gridLayout);
        GridData gridData = new GridData(GridData.FILL_VERTICAL);
        // Fixed-width left column, DPI-scaled from 146 pixels, filled with the welcome background
        // image.
        gridData.widthHint = SWTUtility.scaleByDPI(146);
        leftComposite.setLayoutData(gridData);
        leftComposite
                .setBackgroundImage(SWTUtility.scaleByDPI(ImageFactory.getImage(Images.WELCOME_LEFT)));

        Composite rightComposite = new Composite(composite, SWT.NONE);
        gridLayout = new GridLayout(1, false);
        gridLayout.horizontalSpacing = 10;
        gridLayout.verticalSpacing = 15;
        // OS code 4 uses tighter vertical spacing (10 instead of 15), in line with its different
        // shell size.
        if (SystemUtil.getOS() == 4) {
            gridLayout.verticalSpacing = 10;
        }
        gridLayout.marginWidth = 5;
        gridLayout.marginHeight = 5;
        rightComposite.setLayout(gridLayout);
        gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
        rightComposite.setLayoutData(gridData);
        rightComposite.setBackground(ColorFactory.getColor(255, 255, 255));

        // right question
        HtmlText titleText = new HtmlText(rightComposite, SWT.NONE);
        titleText.setText("<font color=\"#336699\">"
                + SystemUtil.LINE_SEPARATOR
                + "\t" + Messages.getMessage("dbca.selectdialog.info.title")
                + "</font>");
        titleText.setBackground(rightComposite.getBackground());
        // Derives a bold 12-point font from the first FontData of the JFace default font;
        // FontFactory supplies the Font instance.
        FontData fd = JFaceResources.getDefaultFont().getFontData()[0];
        fd.setStyle(SWT.BOLD);
        fd.setHeight(12);
        Font font = FontFactory.getFont(fd);
        gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = 65;
        titleText.setLayoutData(gridData);
        titleText.setFont(font);
        // Disabled so the heading text does not take focus or input.
        titleText.setEnabled(false);

        Label info = new Label(rightComposite, SWT.NONE);
        info.setText(Messages.getMessage("dbca.selectdialog.operationmode.title"));
        info.setBackground(rightComposite.getBackground());

        // The four radio buttons share one parent, so SWT lets only one of them be selected at a
        // time.
        createButton = new Button(rightComposite, SWT.RADIO);
        dropButton = new Button(rightComposite, SWT.RADIO);
        registerButton = new Button(rightComposite, SWT.RADIO);
        deleteButton = new Button(rightComposite, SWT.RADIO);

        createButton.setText(Messages.getMessage("dbca.selectdialog.operationmode.createdb"));
        dropButton.setText(Messages.getMessage("dbca.selectdialog.operationmode.dropdb"));
        registerButton.setText(Messages.getMessage("dbca.selectdialog.operationmode.createservice"));
        deleteButton.setText(Messages.getMessage("dbca.selectdialog.operationmode.deleteservice"));

        // Create-database is preselected, so a selection always exists when OK is pressed.
        createButton.setSelection(true);
        createButton.setBackground(rightComposite.getBackground());
        dropButton.setBackground(rightComposite.getBackground());
        registerButton.setBackground(rightComposite.getBackground());
        deleteButton.setBackground(rightComposite.getBackground());

        return parent;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID,
                Messages.getMessage("dbca.selectdialog.operationmode.start"), true);
        createButton(parent, IDialogConstants.CANCEL_ID,
                Messages.getMessage("dbca.selectdialog.operationmode.cancel"), false);
    }

    @Override
    protected void okPressed() {
        // Checked in a fixed order; when none of the first three is selected the fallback is
        // DELETE_SERVICE, which matches the delete button being the only one left.
        if (createButton.getSelection()) {
            TaskMetaData.actionType = Constant.CREATE_DB;
        } else if (dropButton.getSelection()) {
            TaskMetaData.actionType = Constant.DROP_DB;
        } else if (registerButton.getSelection()) {
            TaskMetaData.actionType = Constant.REG_SERVICE;
        } else {
            TaskMetaData.actionType = Constant.DELETE_SERVICE;
        }
        super.okPressed();
    }

    @Override
    protected void cancelPressed() {
        // Asks for confirmation first; if the user declines, the dialog stays open and its return
        // code is not set.
        if (SimpleMessageDialog.openConfirm(getShell(),
                Messages.getMessage("dbca.selectdialog.operationmode.cancel.info"))) {
            super.cancelPressed();
        }
    }
}
