package com.norrolix.dbca.example;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

import com.norrolix.audit.AuditDll;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.dialog.DBCALoginDialog;
import com.norrolix.dbca.task.TaskMetaData;

/**
 * Opens the login dialog as a caller would: with the stored password SYSDBCA, which must be
 * changed before the first login, and with the audit writer set. Run with -DDM_HOME=<installation>;
 * the new password goes to <DM_HOME>/tool/SYSDBCA, the audit records to <DM_HOME>/log.
 */
public class LoginDialogExample {

	public static void main(String[] args) {
		Messages.registerResource("/com/norrolix/tool/resource/i18n/dbca/messages");
		TaskMetaData.auditDll = new AuditDll();
		Display display = Display.getDefault();
		int code = new DBCALoginDialog(null, "SYSDBCA").open();
		System.out.println(code == Window.OK ? "logged in" : "closed without login");
		display.dispose();
	}
}
