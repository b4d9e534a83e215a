/*
 * Puts the registration page and a finish page into one wizard and runs the registration when
 * Finish is pressed. performFinish can ask the user to confirm a low-memory warning and then a
 * ulimit warning, and declining either cancels the finish. After that, and only when the current
 * page is "reg_service", it marks step 2, runs RegServicePage.validataIni and, on success, runs
 * RegDialog through TaskDialog.runWithProgress.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.dialog.RegDialog;
import com.norrolix.dbca.dialog.TaskDialog;
import com.norrolix.tool.util.UlimitUtil;

public class RegServiceWizard extends CommonWizard {
    private static final Log log = LogFactory.getLog(RegServiceWizard.class);

    public RegServiceWizard() {
        addPage(new RegServicePage());
        addPage(new RegServiceFinishPage());
        setWindowTitle(Messages.getMessage("dbca.regwizard.title"));
        setAboutAvailable(true);
        setHelpAvailable(true);
    }

    @Override
    public boolean performFinish() {

        try {
            long totalPhysicalMemorySize = SystemUtil.getTotalPhysicalMemorySize();
            long freePhysicalMemorySize = SystemUtil.getFreePhysicalMemorySize();

            // The warning appears only when both memory readings are positive and below these
            // fixed limits. A failure to read them is logged, and the finish continues.
            if ((totalPhysicalMemorySize > 0)
                    && (freePhysicalMemorySize > 0)
                    && (totalPhysicalMemorySize < 1572864L)
                    && (freePhysicalMemorySize < 307200L)
                    && !SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("dbca.createwizard.mem.warn"))) {
                return false;
            }
        } catch (Throwable e) {
            log.error(Messages.getMessage("dbca.createwizard.failed_to_get_mem_info"), e);
        }

        // 检查ulimit设置
        if (SystemUtil.getOS() != 1 && SystemUtil.getOS() != 7) {
            String warningInfo = UlimitUtil.getWarningInfo(UlimitUtil.DBCA_CHECK_FLAG_ARR);
            if (StringUtil.isNotEmpty(warningInfo) && !SimpleMessageDialog.openConfirm(getShell(), warningInfo)) {
                return false;
            }
        }

        // A finish from any other page returns false without doing anything.
        if (getContainer().getCurrentPage().getName().equals("reg_service")) {
            RegServicePage regDBPage = (RegServicePage) getContainer().getCurrentPage();
            regDBPage.getParentComposite().getNavigationComposite().setStepStatue(2);

            if (!regDBPage.validataIni()) {
                return false;
            }

            TaskDialog.runWithProgress(new RegDialog(getShell()));
            return true;
        }
        return false;
    }
}
