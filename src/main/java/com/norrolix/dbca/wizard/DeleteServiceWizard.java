/*
 * Removes a database service through two pages, a drop page and a summary page, both built in
 * DELETE_SERVICE mode. performFinish checks the service state, asks for confirmation and runs the
 * drop with progress. When an exception occurs, it relabels Finish as an exit button and sets
 * ACTION_ERROR, so the next Finish press only closes the wizard.
 */
package com.norrolix.dbca.wizard;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.gui.wizard.CommonWizardDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.dialog.DropDialog;
import com.norrolix.dbca.dialog.TaskDialog;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.dialog.ExceptionDialog;
import com.norrolix.tool.util.ServiceUtil;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Button;

public class DeleteServiceWizard extends CommonWizard {

	public DeleteServiceWizard() {
		addPage(new DropDatabasePage(Constant.DELETE_SERVICE));
		addPage(new DropSummaryPage(Constant.DELETE_SERVICE));
		setWindowTitle(Messages.getMessage("dbca.dropwizard_service.title"));
	}

	public boolean performFinish() {
		DropSummaryPage page = (DropSummaryPage) getContainer().getCurrentPage();
		page.getParentComposite().getNavigationComposite().setStepStatue(3);
		try {
			// Set after an earlier failed attempt; the wizard then closes without trying the drop
			// again.
			if (TaskMetaData.ACTION_ERROR) {
				return true;
			}
			int state = ServiceUtil.getOsServiceState(TaskMetaData.serviceName);
			// 服务正在运行时不允许删除
			if (state == 1) {
				SimpleMessageDialog.openWarning(getShell(), Messages.getMessage("dbca.dropwizard.delete.infotext1"));
				// Returning false keeps the wizard open on the summary page.
				return false;
			}
			if (!SimpleMessageDialog.openConfirm(getShell(), Messages.getMessage("dbca.dropwizard.delete.infotext2")))
				return false;
			// The wizard closes whether or not the drop succeeded. isCanceled is set when the run
			// was cancelled.
			boolean canceled = TaskDialog.runWithProgress(new DropDialog(getShell(), Constant.DELETE_SERVICE));
			if (canceled) {
				TaskMetaData.isCanceled = true;
			}
			return true;
		} catch (Exception e) {
			ExceptionDialog.showException(getShell(), e.getMessage(), e);
		}

		// Reached only after an exception; returning false keeps the wizard open so the user sees
		// the exit label.
		CommonWizardDialog commonWizardDialog = (CommonWizardDialog) getContainer();
		Button finishButton = commonWizardDialog.getButton(IDialogConstants.FINISH_ID);
		if (finishButton != null) {
			finishButton.setText(Messages.getMessage("dbca.dropwizard.delete.button.exit"));
			TaskMetaData.ACTION_ERROR = true;
		}
		return false;
	}

}
