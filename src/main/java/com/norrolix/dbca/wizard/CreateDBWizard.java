/*
 * Runs the create-database wizard: the constructor adds the pages in display order, and
 * performFinish decides what pressing Finish does. Pressing Finish on any page other than the
 * summary only moves to the summary page and relabels the button, so creation happens on a second
 * press from the summary. Before creating, it checks memory, ulimit settings and existing data
 * files, any of which can cancel the finish, then runs the creation task with progress.
 * TaskMetaData carries the shared state, such as user passwords, the data path and the error and
 * cancel flags.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.dialog.CreateDialog;
import com.norrolix.dbca.dialog.TaskDialog;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.util.UlimitUtil;

import java.io.File;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;

public class CreateDBWizard extends CommonWizard
{
    private static final Log log = LogFactory.getLog(CreateDBWizard.class);

    /**
     * Pages are shown in the order they are added; performFinish looks pages up by name, such as
     * create_summary and create_password.
     */
    public CreateDBWizard()
    {
        addPage(new CreateDatabaseTemplatePage());
        addPage(new CreateDatabaseDirPage());
        addPage(new CreateDatabaseNamePage());
        addPage(new CreatePathPage());
        addPage(new CreateParameterPage());
        addPage(new CreatePasswordPage());

        // zbmm下不显示示例库页
        if (!Globals.ZBMM)
        {
            /*是否创建示例库*/
            addPage(new CreateSamplePage());
        }
        addPage(new CreateSummaryPage());

        this.setWindowTitle(Messages.getMessage("dbca.createwizard.title"));
    }

    /**
     * Returns false to keep the wizard open and true to let it close.
     */
    public boolean performFinish()
    {
        CommonWizardDialog wizardDialog = (CommonWizardDialog) getContainer();
        Button finishButton = wizardDialog.getButton(IDialogConstants.FINISH_ID);

        // After a failed creation run sets ACTION_ERROR, Finish only closes the wizard.
        if (TaskMetaData.ACTION_ERROR)
        {
            return true;
        }

        try
        {
            long totalMem = SystemUtil.getTotalPhysicalMemorySize();
            long freeMem = SystemUtil.getFreePhysicalMemorySize();
            // Warns only when both readings are positive and both are below their thresholds;
            // declining the confirmation keeps the wizard open. Any error while reading memory is
            // logged and the finish continues.
            if (totalMem > 0 && freeMem > 0 && totalMem < 1572864L
                && freeMem < 307200L &&
                    !SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("dbca.createwizard.mem.warn")))
            {
                return false;
            }
        }
        catch (Throwable e)
        {
            log.error(Messages.getMessage("dbca.createwizard.failed_to_get_mem_info"), e);
        }

        // 非Windows系统下检查ulimit配置
        if (!(SystemUtil.getOS() == 1 || SystemUtil.getOS() == 7))
        {
            String ulimitWarnInfo = UlimitUtil.getWarningInfo(UlimitUtil.DBCA_CHECK_FLAG_ARR);

            if (StringUtil.isNotEmpty(ulimitWarnInfo))
            {
                if (!SimpleMessageDialog.openConfirm(getShell(), ulimitWarnInfo))
                {
                    return false;
                }
            }
        }

        if (!getContainer().getCurrentPage().getName().equals("create_summary"))
        {
            if (Globals.JY_CPRZ && !getContainer().getCurrentPage().getName().equals("create_password"))
            {
                for (String[] userPassword : TaskMetaData.userPasswords)
                {
                    // A user passes if it is SYSDBO while TaskMetaData.privFlag is false, or if
                    // its password is non-empty and differs from its name. The first user that
                    // fails triggers one question: yes keeps the wizard open, and no skips the
                    // remaining users.
                    if (!((!TaskMetaData.privFlag && StringUtil.equals(userPassword[0], "SYSDBO")) || (!StringUtil.isEmpty(userPassword[1]) && !StringUtil.equals(userPassword[0], userPassword[1]))))
                    {
                        if (SimpleMessageDialog.openQuestion(getShell(), Messages.getMessage("dbca.createwizard.whether_modify_pwd")))
                        {
                            return false;
                        }
                        else
                        {
                            break;
                        }
                    }
                }
            }

            getContainer().showPage(this.getPage("create_summary"));

            if (finishButton != null)
            {
                finishButton.setText(Messages.getMessage("dbca.createwizard.finishbutton.righttext"));
            }

            return false;
        }

        // Any file already present among the new data file paths stops the finish with a warning
        // naming that file.
        List<String> fileList = TaskMetaData.getNewFilePathList(TaskMetaData.dataPath, Constant.CHECK_TYPE_ALL);
        for (String filePath : fileList)
        {
            File file = new File(filePath);
            if (file.exists() && file.isFile())
            {
                SimpleMessageDialog.openWarning(getShell(),
                    Messages.getMessage("dbca.create_db_wizard.exist_data_file", new Object[]{file.getPath()}));

                return false;
            }
        }

        // The cast holds because only the create_summary page reaches this point.
        CreateSummaryPage summaryPage = (CreateSummaryPage) getContainer().getCurrentPage();
        summaryPage.getParentComposite().getNavigationComposite().setStepStatue(9);

        try
        {
            boolean cancel = TaskDialog.runWithProgress(new CreateDialog(getShell()));
            // A cancelled run still returns true after recording TaskMetaData.isCanceled.
            if (cancel)
            {
                TaskMetaData.isCanceled = true;
            }
        }
        catch (Exception e)
        {
            ExceptionDialog.showException(getShell(), e.getMessage(), e);
            // ACTION_ERROR is set only when the Finish button was found, so only then does the
            // next Finish simply close the wizard.
            if (finishButton != null)
            {
                finishButton.setText(Messages.getMessage("dbca.createwizard.finishbutton.errortext"));
                TaskMetaData.ACTION_ERROR = true;
            }

            return false;
        }

        return true;
    }

}
