/*
 * Title text for the finish summary. Its "details" link shows TaskMetaData.infoStr in a message
 * box: a warning when the database start timed out, and an error otherwise. Any other href does
 * nothing.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.gui.text.HtmlText;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dbca.task.TaskMetaData;

import org.eclipse.swt.widgets.Composite;

class FinishInfoText extends HtmlText {
	public FinishInfoText(Composite parent, int style) {
		super(parent, style);
	}

	public void openLink(String href) {
		if (StringUtil.equalsIgnoreCase(href, "details")) {
			if (TaskMetaData.startDBTimeOut) {
				SimpleMessageDialog.openWarning(getShell(), TaskMetaData.infoStr);
			} else {
				SimpleMessageDialog.openError(getShell(), TaskMetaData.infoStr);
			}
		}
	}

	public boolean isUnderlineForHyperlink() {
		return true;
	}
}
