/*
 * Shows a non-modal password dialog that either checks a typed password against the stored one or,
 * after a mode switch, changes it. The isModify flag picks the mode. A mode switch needs three
 * calls kept in step: createPasswordComposite rebuilds the form and resizes the shell,
 * setButtonText relabels the two buttons, and the flag is flipped. A stored password equal to the
 * literal "SYSDBCA" blocks login until it is changed. A successful change writes the encrypted new
 * password to the SYSDBCA file under dmHome's tool directory and replaces pwd in memory, so the
 * next login is checked against it.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.FileUtil;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.DBCAUtil;
import com.norrolix.dbca.resource.image.Images;
import com.norrolix.dbca.task.TaskMetaData;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DBCALoginDialog extends Dialog {
    private Text sysDbcaPwdText; // 系统数据库管理员校验密码。  登录时为输入密码  修改密码时为原密码
    private Text sysDbcaNewPwdText; // 修改密码时输入的新密码。
    private Text sysDbcaNewCPwdText; // 确认修改密码时输入新密码。  
    /**
     * Parent of the password form, kept so that each mode switch can rebuild the form inside it.
     */
    private Composite rootComposite;
    /**
     * The form currently shown; it is disposed and replaced every time the mode switches.
     */
    private Composite passwordComposite;

    /**
     * False shows the login form, true the change form; it is flipped only after the new form and
     * labels are in place.
     */
    private boolean isModify = false;
    /**
     * Stored password supplied by the caller. Every check calls pwd.equals, so it must not be
     * null. It is replaced only after a new password has been written successfully.
     */
    private String pwd;

    public DBCALoginDialog(Shell shell, String pwd) {
        super(shell);
        this.pwd = pwd;
    }

    /**
     * Clears the application-modal bit so other application windows stay usable while the dialog
     * is open.
     */
    @Override
    protected int getShellStyle() {
        return super.getShellStyle() & (~SWT.APPLICATION_MODAL);
    }

    /**
     * Centers only after JFace has constrained the size, so centering uses the final shell bounds.
     */
    protected void constrainShellSize() {
        super.constrainShellSize();
        SWTUtility.centerShell(getShell());
    }

    @Override
    protected void configureShell(Shell shell) {
        shell.setText(Messages.getMessage("dbca.dbca_login_dialog.title"));
        shell.setImage(ImageFactory.getImage(Images.DBCA_TITLE));
        // Applies the login-form size (500x200), because the dialog always opens in login mode.
        setShellSize(shell, false);
        super.configureShell(shell);
    }

    @Override
    protected Control createContents(Composite parent) {
        Control control = super.createContents(parent);
        // The buttons exist only after super.createContents, so the OK (login) button can receive
        // focus only here.
        getButton(IDialogConstants.OK_ID).setFocus();
        return control;
    }

    @Override
    protected Control createDialogArea(Composite parent) {

        rootComposite = (Composite) super.createDialogArea(parent);
        // The root grid has no margins or spacing, so the 20-pixel padding of the inner form alone
        // sets the spacing.
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;
        rootComposite.setLayout(gridLayout);

        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Builds the login form first, matching the initial isModify value of false.
        createPasswordComposite(rootComposite, false);

        return parent;

    }

    private Composite createPasswordComposite(Composite rootComposite, boolean isModify) {

        // Removes the previous form and lays out the root before the new form is added, so old
        // widgets do not stay on screen.
        if (passwordComposite != null) {
            passwordComposite.dispose();
            rootComposite.layout();
        }

        passwordComposite = new Composite(rootComposite, SWT.NONE);
        // Each row fills the four columns, for example a label plus a text field spanning three.
        GridLayout gridLayout = new GridLayout(4, false);
        gridLayout.marginHeight = 20;
        gridLayout.marginWidth = 20;
        gridLayout.verticalSpacing = 20;
        gridLayout.horizontalSpacing = 20;
        passwordComposite.setLayout(gridLayout);
        passwordComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        if (isModify) {//修改密码界面
            //原密码
            Label oldPwdLabel = new Label(passwordComposite, SWT.NONE);
            oldPwdLabel.setText(Messages.getMessage("dbca.dbca_login_dialog.admin_old_pwd")); //$NON-NLS-1$
            sysDbcaPwdText = new Text(passwordComposite, SWT.PASSWORD | SWT.BORDER);
            sysDbcaPwdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
            // When the stored password is the literal "SYSDBCA", the old password is prefilled and
            // locked, so the old-password check in okPressed passes without typing.
            if (pwd.equals("SYSDBCA")) {
                sysDbcaPwdText.setText("SYSDBCA");
                sysDbcaPwdText.setEnabled(false);
            }

            //新密码
            Label newPwdLabel = new Label(passwordComposite, SWT.NONE);
            newPwdLabel.setText(Messages.getMessage("dbca.dbca_login_dialog.admin_new_pwd")); //$NON-NLS-1$
            sysDbcaNewPwdText = new Text(passwordComposite, SWT.PASSWORD | SWT.BORDER);
            // Spans two columns so the length hint label takes the fourth column of the row.
            sysDbcaNewPwdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
            Label pwdLengthLabel = new Label(passwordComposite, SWT.NONE);
            pwdLengthLabel.setText(Messages.getMessage("dbca.dbca_login_dialog.pwd_length")); //$NON-NLS-1$

            //确认新密码
            Label newCPwdLabel = new Label(passwordComposite, SWT.NONE);
            newCPwdLabel.setText(Messages.getMessage("dbca.dbca_login_dialog.admin_new_c_pwd")); //$NON-NLS-1$
            sysDbcaNewCPwdText = new Text(passwordComposite, SWT.PASSWORD | SWT.BORDER);
            sysDbcaNewCPwdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

        } else { // 登录界面
            Label pwdLabel = new Label(passwordComposite, SWT.NONE);
            pwdLabel.setText(Messages.getMessage("dbca.dbca_login_dialog.admin_pwd")); //$NON-NLS-1$
            sysDbcaPwdText = new Text(passwordComposite, SWT.PASSWORD | SWT.BORDER);
            sysDbcaPwdText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 3, 1));
            // A stored password of "SYSDBCA" adds a full-width notice row carrying the login_first
            // message.
            if (pwd.equals("SYSDBCA")) {
                Label noticeLabel = new Label(passwordComposite, SWT.NONE);
                noticeLabel.setText(Messages.getMessage("dbca.dbca_login_dialog.login_first")); //$NON-NLS-1$                
                noticeLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 4, 1));
            }
        }
        // Resizes the shell to the new mode before the layout pass, so the rebuilt form is laid
        // out at its final size.
        setShellSize(isModify);
        rootComposite.layout();

        return passwordComposite;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {

        // Relabels the default OK and Cancel buttons for login mode; this must follow super,
        // because the buttons are created there.
        super.createButtonsForButtonBar(parent);

        setButtonText(false);
    }

    @Override
    protected void okPressed() {
        // Change mode checks in this order and stops at the first failure, leaving the dialog
        // open: old password empty, old password wrong, new password empty, confirmation
        // different, length, complexity. For example, a correct old password with "abc" typed
        // twice fails at the length check.
        if (isModify) {
            //修改密码，其中原密码要与正确密码一致的和非空校验
            String oldPwd = sysDbcaPwdText.getText();
            if (StringUtil.isEmpty(oldPwd)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.old_pwd_not_empty")); //$NON-NLS-1$
                return;
            }
            if (!pwd.equals(oldPwd)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.old_pwd_is_error")); //$NON-NLS-1$
                return;
            }
            //新密码和新确认密码不一致和非空校验
            String newPwd = sysDbcaNewPwdText.getText();
            String newCPwd = sysDbcaNewCPwdText.getText();
            if(StringUtil.isEmpty(newPwd)){
                
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.new_pwd_not_empty")); //$NON-NLS-1$
                return;
            }
            if(!newPwd.equals(newCPwd)){
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.new_pwd_is_diff")); //$NON-NLS-1$
                return;
            }
            

            // Length counts Java chars, and the allowed range is 8 to 48. The limits are also
            // passed as the message arguments.
            if (newPwd.length() < 8) {
                SimpleMessageDialog.openWarning(getShell(), 
                        Messages.getMessage("dbca.createdb.passwd.one.passwd.length_short.errorinfo", new Object[] { 8 })); 
                sysDbcaNewPwdText.setFocus();
                return;
            }

            if (newPwd.length() > 48) {
                SimpleMessageDialog.openWarning(getShell(), 
                        Messages.getMessage("dbca.createdb.passwd.one.passwd.length_long.errorinfo", new Object[] { 48 })); 
                sysDbcaNewPwdText.setFocus();
                return;
            }

            if (!StringUtil.checkPwdComplexity(newPwd)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo")); 
                
                sysDbcaNewPwdText.setFocus();
                return;
            }

            // A failed save keeps the dialog in change mode with the typed values intact, and pwd
            // is left unchanged.
            try {
                modifyLocalPwdFile(newPwd);
            } catch (IOException e) {
                SimpleMessageDialog.openError(getShell(), Messages.getMessage("dbca.dbca_login_dialog.failed_to_save_new_pwd"), e); //$NON-NLS-1$
                return;
            }

            // 修改成功后返回登录界面
            setButtonText(!isModify);
            createPasswordComposite(rootComposite, !isModify);
            isModify = !isModify;

        } else {

            // Login is refused while the stored password is "SYSDBCA". This happens before the
            // input is read, and no audit record is written.
            if (pwd.equals("SYSDBCA")) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.login_first")); //$NON-NLS-1$
                return;
            }
            String inputPwd = sysDbcaPwdText.getText();
            if (StringUtil.isEmpty(inputPwd)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.pwd_not_empty")); //$NON-NLS-1$
                return;
            }

            // Only a wrong, non-empty password writes a failed-login audit record. The success
            // record is written before super.okPressed closes the dialog with the OK code.
            if (!pwd.equals(inputPwd)) {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dbca_login_dialog.pwd_is_error")); //$NON-NLS-1$
                DBCAUtil.writeAuditClientArce(DBCAUtil.DBCA_AUDIT_ACTION_LOGIN, false);
                return;
            }
            DBCAUtil.writeAuditClientArce(DBCAUtil.DBCA_AUDIT_ACTION_LOGIN, true);
            super.okPressed();
        }

    }

    /**
     * True gives the change-form labels (OK and cancel); false gives the login-form labels (login
     * and modify).
     */
    private void setButtonText(boolean isModify) {
        Button okButton = getButton(IDialogConstants.OK_ID);
        Button cancelButton = getButton(IDialogConstants.CANCEL_ID);
        if (isModify) {
            okButton.setText(Messages.getMessage("dbca.dbca_login_dialog.button_ok"));
            cancelButton.setText(Messages.getMessage("dbca.dbca_login_dialog.button_cancel"));
        } else {
            okButton.setText(Messages.getMessage("dbca.dbca_login_dialog.button_login"));
            cancelButton.setText(Messages.getMessage("dbca.dbca_login_dialog.button_modify"));
        }

    }

    /**
     * The change form gets a 500x250 shell and the login form a 500x200 shell.
     */
    private void setShellSize(Shell shell, boolean isModify) {
        if (isModify) {
            if (SystemUtil.getOS() == 1) {
                shell.setSize(500, 250);
            }else{
                shell.setSize(500, 250);
            } 
        } else {
            shell.setSize(500, 200);
        }
    }

    private void setShellSize(boolean isModify) {
        setShellSize(getShell(), isModify);
    }

    /**
     * Does not close the dialog. It toggles between the two forms, so Cancel on the login form
     * opens the change form and on the change form returns to login. Rebuilding the form discards
     * anything typed.
     */
    @Override
    protected void cancelPressed() {

        setButtonText(!isModify);
        createPasswordComposite(rootComposite, !isModify);
        isModify = !isModify;
    }

    private void modifyLocalPwdFile(String newPwd) throws IOException {

        // The file path is dmHome/tool/SYSDBCA, and its content is the output of
        // StringUtil.encrypt rather than the plain password.
        File sysDBCAFile = new File(TaskMetaData.dmHome, "tool" + SystemUtil.FILE_SEPARATOR + "SYSDBCA");
        FileUtil.writeText(sysDBCAFile, StringUtil.encrypt(newPwd));
        // Updated only after writeText returns, so a write that throws leaves the old password in
        // force.
        pwd = newPwd;

    }

}
