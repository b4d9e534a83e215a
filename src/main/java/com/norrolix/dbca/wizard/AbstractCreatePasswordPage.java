/*
 * Builds and validates a wizard page where database user passwords are entered either as one pair
 * per user or as one shared pair for all users. The constructor keeps a caller-owned userPasswords
 * table whose rows hold a user name at index 0 and a password at index 1. lazyCreateControl must
 * run before any other method, since it creates the widgets that the others read.
 * lazyCreateControl draws one password and confirm row per table row, beforeNextPageShow checks
 * the active mode and writes accepted passwords into column 1, afterCurrentPageShow resets fields
 * when the page is shown again, and fillCurrentPage copies stored passwords into the per-user
 * fields for the deploy page type.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.cutil.CPasswordUtil;
import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class AbstractCreatePasswordPage
{
    private Shell shell;
    /**
     * Per-user password fields, indexed like userPasswords: [i][0] is the password field and
     * [i][1] is the confirm field for row i.
     */
    private Text[][] userPasswordTexts;
    private Button perUserPasswordButton;// 每个用户一个密码
    private Button onePasswordButton;// 所有用户一个密码
    private Text onePassword1Text;
    private Text onePassword2Text;

    public static final int PAGE_TYPE_DBCA = 1;
    public static final int PAGE_TYPE_DEPLOY = 2;

    /**
     * Shared with the caller: column 0 supplies the user name labels, and column 1 receives the
     * passwords accepted in beforeNextPageShow.
     */
    private String[][] userPasswords;

    /**
     * Either PAGE_TYPE_DBCA or PAGE_TYPE_DEPLOY; only fillCurrentPage reads it.
     */
    private int pageType;

    public AbstractCreatePasswordPage(Shell shell, String[][] userPasswords, int pageType)
    {
        this.shell = shell;
        this.userPasswords = userPasswords;
        this.pageType = pageType;
    }

    /**
     * Builds the page under rootComposite as a vertically scrolling area. It holds a three-column
     * grid with a title, the per-user radio, a header row, one name/password/confirm row per user,
     * and then the shared-password radio with its two fields.
     */
    public void lazyCreateControl(Composite rootComposite)
    {
        GridLayout gridLayout2 = new GridLayout(2, false);
        gridLayout2.horizontalSpacing = 0;
        gridLayout2.verticalSpacing = 0;
        gridLayout2.marginWidth = 0;
        gridLayout2.marginHeight = 0;
        rootComposite.setLayout(gridLayout2);
        rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));

        ScrolledComposite scrolledComposite = new ScrolledComposite(rootComposite, SWT.V_SCROLL);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginTop = 8;
        gridLayout.marginBottom = 0;
        gridLayout.marginWidth = 0;
        gridLayout.marginHeight = 0;
        scrolledComposite.setLayout(gridLayout);
        GridData layoutData = new GridData(SWT.FILL, SWT.FILL, true, true);
        scrolledComposite.setLayoutData(layoutData);

        // --右侧页面
        Composite rightComposite = new Composite(scrolledComposite, SWT.NONE);
        GridLayout gridLayout3 = new GridLayout(3, false);
        gridLayout3.marginWidth = 10;
        gridLayout3.marginHeight = 10;
        gridLayout3.horizontalSpacing = 15;
        gridLayout3.verticalSpacing = 15;
        rightComposite.setLayout(gridLayout3);
        rightComposite.setLayoutData(layoutData);

        GridData layoutData2 = new GridData(SWT.FILL, SWT.FILL, true, false);

        Label titleLabel = new Label(rightComposite, SWT.NONE);
        // The arguments 8 and 48 are the same numbers passed to the too-short and too-long
        // warnings in beforeNextPageShow, so changing one place means changing the others to
        // match.
        titleLabel.setText(Messages.getMessage("dbca.createdb.passwd.info.title_new",
                new Object[]{8, 48}));
        titleLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));

        perUserPasswordButton = new Button(rightComposite, SWT.RADIO);
        perUserPasswordButton.setText(Messages.getMessage("dbca.createdb.passwd.one.descrip_9"));
        perUserPasswordButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, false, false, 3, 1));

        Label userNameTitleLabel = new Label(rightComposite, SWT.NONE);
        userNameTitleLabel.setText(Messages.getMessage("dbca.createdb.passwd.one.username"));
        Label passwordTitleLabel = new Label(rightComposite, SWT.NONE);
        passwordTitleLabel.setText(Messages.getMessage("dbca.createdb.passwd.one.passwd"));
        Label confirmPasswordTitleLabel = new Label(rightComposite, SWT.NONE);
        confirmPasswordTitleLabel.setText(Messages.getMessage("dbca.createdb.passwd.one.cpasswd"));

        // Sized from userPasswords so that row i of the fields always lines up with row i of the
        // table; i below tracks that index in the for-each loop.
        userPasswordTexts = new Text[userPasswords.length][2];

        int i = 0;

        for (String[] array : userPasswords)
        {
            Label userNameLabel = new Label(rightComposite, SWT.NONE);
            userNameLabel.setText(array[0]);

            Text passwordText = new Text(rightComposite, SWT.BORDER | SWT.PASSWORD);
            passwordText.setLayoutData(layoutData2);
            Text confirmPasswordText = new Text(rightComposite, SWT.BORDER | SWT.PASSWORD);
            confirmPasswordText.setLayoutData(layoutData2);

            userPasswordTexts[i][0] = passwordText;
            userPasswordTexts[i][1] = confirmPasswordText;

            i++;
        }

        onePasswordButton = new Button(rightComposite, SWT.RADIO);
        onePasswordButton.setText(Messages.getMessage("dbca.createdb.passwd.all.descrip_9"));
        onePasswordButton.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 3, 1));

        Label onePasswordLabel = new Label(rightComposite, SWT.NONE);
        onePasswordLabel.setText(Messages.getMessage("dbca.createdb.passwd.all.passwd"));
        onePassword1Text = new Text(rightComposite, SWT.BORDER | SWT.PASSWORD);
        onePassword1Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        Label onePasswordConfirmLabel = new Label(rightComposite, SWT.NONE);
        onePasswordConfirmLabel.setText(Messages.getMessage("dbca.createdb.passwd.all.cpasswd"));
        onePassword2Text = new Text(rightComposite, SWT.BORDER | SWT.PASSWORD);
        onePassword2Text.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

        // Per-user mode is the starting state. setSelection does not fire selection events, so the
        // SYSDBO rule in the listener below is not applied here; those rows stay enabled until a
        // radio is clicked or afterCurrentPageShow runs.
        perUserPasswordButton.setSelection(true);
        onePasswordButton.setSelection(false);
        onePassword1Text.setEnabled(false);
        onePassword2Text.setEnabled(false);

        // Both radio buttons share rightComposite, so SWT groups them and selecting one clears the
        // other; each listener then enables only the fields of its own mode.
        perUserPasswordButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                int i = 0;
                for (Text[] array : userPasswordTexts)
                {
                    // A row named SYSDBO stays disabled unless TaskMetaData.privFlag is set. For
                    // example, with rows A and SYSDBO and privFlag false, row 0 is enabled and row
                    // 1 is disabled, and beforeNextPageShow then skips row 1.
                    if (TaskMetaData.privFlag || !StringUtil.equals(userPasswords[i][0], "SYSDBO"))
                    {
                        array[0].setEnabled(true);
                        array[1].setEnabled(true);
                    }
                    else
                    {
                        array[0].setEnabled(false);
                        array[1].setEnabled(false);
                    }

                    i++;
                }

                onePassword1Text.setEnabled(false);
                onePassword2Text.setEnabled(false);
            }
        });
        onePasswordButton.addSelectionListener(new SelectionAdapter()
        {
            public void widgetSelected(SelectionEvent e)
            {
                for (Text[] array : userPasswordTexts)
                {
                    array[0].setEnabled(false);
                    array[1].setEnabled(false);
                }

                onePassword1Text.setEnabled(true);
                onePassword2Text.setEnabled(true);
            }
        });

        scrolledComposite.setContent(rightComposite);
        scrolledComposite.setExpandHorizontal(true);
        scrolledComposite.setExpandVertical(true);
        // The minimum size is measured after every child exists, so the vertical scroll bar
        // appears once the content is taller than the visible area.
        scrolledComposite.setMinSize(rightComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
    }

    /**
     * Validates the selected mode and returns false to keep the user on the page, after showing a
     * warning or question; returns true when the entries are accepted. In per-user mode each row's
     * password is stored in userPasswords[i][1] as that row passes, so rows before a failing row
     * may already be updated.
     */
    public boolean beforeNextPageShow()
    {
        if (perUserPasswordButton.getSelection())
        {
            boolean existUseDefaultPwd = false;

            // i counts every row, disabled or not, so it stays aligned with userPasswords.
            int i = 0;
            for (Text[] array : userPasswordTexts)
            {
                // Disabled rows, such as an unprivileged SYSDBO row, are neither checked nor
                // written.
                if (array[0].isEnabled())
                {
                    String password = array[0].getText();
                    String confirmPassword = array[1].getText();

                    // Both fields must be filled, and the first row with an empty field stops
                    // validation.
                    if (StringUtil.isEmpty(password) || StringUtil.isEmpty(confirmPassword))
                    {
                        SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.passwd_can_not_be_empty"));
                        return false;
                    }

                    if (password.length() > 0 || confirmPassword.length() > 0)
                    {
                        if (!password.equals(confirmPassword))
                        {
                            SimpleMessageDialog.openWarning(getShell(),
                                    Messages.getMessage("dbca.createdb.passwd.one.passwd.diff.errorinfo", new Object[]{userPasswords[i][0]}));
                            array[0].setFocus();
                            return false;
                        }

                        // The result of CPasswordUtil.checkPwdComplexity, which also takes the
                        // user name, is tested against 1, 4, 5 and 3 in that order, each with its
                        // own warning, and focus returns to the failing row's password field. Any
                        // other result passes this stage.
                        if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 1)
                        {
                            SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo"));
                            array[0].setFocus();
                            return false;
                        }
                        if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 4)
                        {
                            SimpleMessageDialog.openWarning(getShell(),
                                    Messages.getMessage("dbca.createdb.passwd.one.passwd.length_short.errorinfo",
                                            new Object[]{8}));
                            array[0].setFocus();
                            return false;
                        }
                        if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 5)
                        {
                            SimpleMessageDialog.openWarning(getShell(),
                                    Messages.getMessage("dbca.createdb.passwd.one.passwd.length_long.errorinfo",
                                            new Object[]{48}));
                            array[0].setFocus();
                            return false;
                        }
                        if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 3)
                        {
                            SimpleMessageDialog.openWarning(getShell(),
                                    Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo2"));
                            array[0].setFocus();
                            return false;
                        }

                        // When Globals.BMJ is set, StringUtil.checkPwdComplexity must also accept
                        // the password.
                        if (Globals.BMJ)
                        {
                            if (!StringUtil.checkPwdComplexity(password))
                            {
                                SimpleMessageDialog.openWarning(getShell(),
                                        Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo"));
                                array[0].setFocus();
                                return false;
                            }
                        }
                        userPasswords[i][1] = password;
                    }
                    else if (array[0].isEnabled())
                    {
                        if (Globals.BMJ)
                        {
                            SimpleMessageDialog.openWarning(getShell(),
                                    Messages.getMessage("dbca.createdb.passwd.passwd_can_not_be_empty"));
                            array[0].setFocus();
                            return false;
                        }
                        else
                        {
                            userPasswords[i][1] = null;
                        }

                    }

                    // When Globals.JY_CPRZ is set, a password equal to its user name triggers a
                    // question. For user ADMIN with password ADMIN, answering yes keeps the page
                    // open and answering no moves on to the next row.
                    if (Globals.JY_CPRZ && array[0].isEnabled())
                    {
                        String currentName = userPasswords[i][0];
                        if (StringUtil.isEmpty(password)) existUseDefaultPwd = true;
                        if (StringUtil.equals(currentName, password)
                            && SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("dbca.createdb.passwd.jy_use_default_and_modify_3", new Object[]{currentName})))
                        {
                            return false;
                        }
                    }
                }

                i++;
            }

            // Asks a single question after the loop if existUseDefaultPwd was set; a yes answer
            // keeps the page open.
            if (existUseDefaultPwd && SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("dbca.createdb.passwd.jy_use_default_and_modify")))
                return false;

            return true;
        }
        else
        {
            // Shared-password mode: the single pair is checked once for emptiness and match, and
            // then against each user name.
            String password = onePassword1Text.getText();
            String confirmPassword = onePassword2Text.getText();

            if (StringUtil.isEmpty(password) || StringUtil.isEmpty(confirmPassword))
            {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.passwd_can_not_be_empty"));
                return false;
            }

            if (!password.equals(confirmPassword))
            {
                SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.all.passwd.diff.errorinfo"));
                onePassword1Text.setFocus();
                return false;
            }

            int i = 0;
            // The complexity check runs per user because it takes the user name. The first user
            // whose result is 1, 4, 5 or 3 stops validation, with the same warnings as per-user
            // mode.
            for (i = 0; i < userPasswords.length; i++)
            {
                if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 1)
                {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo"));
                    onePassword1Text.setFocus();
                    return false;
                }
                if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 4)
                {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dbca.createdb.passwd.one.passwd.length_short.errorinfo",
                                new Object[]{8}));
                    onePassword1Text.setFocus();
                    return false;
                }
                if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 5)
                {
                    SimpleMessageDialog.openWarning(getShell(),
                            Messages.getMessage("dbca.createdb.passwd.one.passwd.length_long.errorinfo",
                                new Object[]{48}));
                    onePassword1Text.setFocus();
                    return false;
                }
                if (CPasswordUtil.checkPwdComplexity(password, userPasswords[i][0]) == 3)
                {
                    SimpleMessageDialog.openWarning(getShell(),
                        Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo2"));
                    onePassword1Text.setFocus();
                    return false;
                }
            }

            if (Globals.BMJ)
            {
                if (StringUtil.isEmpty(password))
                {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.passwd_can_not_be_empty"));
                    onePassword1Text.setFocus();
                    return false;
                }

                if (!StringUtil.checkPwdComplexity(password))
                {
                    SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.createdb.passwd.complexity.errorinfo"));
                    onePassword1Text.setFocus();
                    return false;
                }
            }

            // The accepted password is copied into every row, including rows whose per-user fields
            // would be disabled.
            for (i = 0; i < userPasswordTexts.length; i++)
            {
                userPasswords[i][1] = password;
            }

            if (Globals.JY_CPRZ)
            {
                if (StringUtil.isEmpty(password))
                {
                    if (SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("dbca.createdb.passwd.jy_use_default_and_modify")))
                    {
                        return false;
                    }
                    else
                    {
                        return true;
                    }

                }
                else
                {
                    // Skips an unprivileged SYSDBO row, then asks a question for each user whose
                    // name equals the shared password; yes keeps the page open and no checks the
                    // next user.
                    for (i = 0; i < userPasswordTexts.length; i++)
                    {
                        String currentName = userPasswords[i][0];
                        if (!(!TaskMetaData.privFlag && StringUtil.equals(currentName, "SYSDBO")) && StringUtil.equals(currentName, password))
                        {
                            if (SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("dbca.createdb.passwd.jy_use_default_and_modify_2", new Object[]{currentName})))
                            {
                                return false;
                            }
                        }
                    }

                    return true;
                }
            }

            return true;
        }
    }

    /**
     * Resets the page when it is shown again. It clears the fields of whichever mode is not
     * selected and, when there are four rows, enables or disables row 3 according to privFlag and
     * the mode.
     */
    public void afterCurrentPageShow(boolean privFlag, String[][] userPasswords)
    {
        // With four rows, row 3 depends on privilege: it is cleared and disabled unless privFlag
        // is true and per-user mode is selected, in which case it is enabled and keeps its text.
        if (userPasswordTexts.length == 4)
        {

            if (!privFlag || onePasswordButton.getSelection())
            {
                userPasswordTexts[3][0].setEnabled(false);
                userPasswordTexts[3][1].setEnabled(false);
                userPasswordTexts[3][0].setText("");
                userPasswordTexts[3][1].setText("");
            }
            else if (privFlag && perUserPasswordButton.getSelection())
            {
                userPasswordTexts[3][0].setEnabled(true);
                userPasswordTexts[3][1].setEnabled(true);
            }

            // Only rows 0 to 2 are cleared here; row 3 is handled above.
            if (!perUserPasswordButton.getSelection())
            {
                for (int i = 0; i < 3; i++)
                {
                    userPasswordTexts[i][0].setText("");
                    userPasswordTexts[i][1].setText("");
                }
            }
            else
            {
                onePassword1Text.setText("");
                onePassword2Text.setText("");
            }

            return;
        }

        // Any other row count clears only rows 0 and 1, so this path needs at least two rows.
        if (!perUserPasswordButton.getSelection())
        {
            for (int i = 0; i < 2; i++)
            {
                userPasswordTexts[i][0].setText("");
                userPasswordTexts[i][1].setText("");
            }
        }
        else
        {
            onePassword1Text.setText("");
            onePassword2Text.setText("");
        }
    }

    /**
     * For PAGE_TYPE_DEPLOY, copies each non-empty stored password into both fields of its row, and
     * empty or null entries leave the fields unchanged. The loop runs over the argument's length,
     * so the argument must not have more rows than the table given to the constructor.
     * PAGE_TYPE_DBCA and any other type do nothing.
     */
    public void fillCurrentPage(String[][] userPasswords)
    {
        if (pageType == PAGE_TYPE_DBCA)
            return;
        if (pageType == PAGE_TYPE_DEPLOY)
        {
            for (int i = 0; i < userPasswords.length; i++)
            {
                if (StringUtil.isNotEmpty(userPasswords[i][1]))
                {
                    userPasswordTexts[i][0].setText(userPasswords[i][1]);
                    userPasswordTexts[i][1].setText(userPasswords[i][1]);
                }
            }

            return;
        }
    }

    /**
     * Parent shell for the warning and question dialogs.
     */
    private Shell getShell()
    {
        return shell;
    }
}
