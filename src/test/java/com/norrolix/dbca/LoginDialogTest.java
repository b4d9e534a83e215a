/*
 * Drives DBCALoginDialog for SYSDBCA from a refused first login to a successful one. The dialog
 * asks for the default password to be changed, each rule for a new password is tried in turn, the
 * second change must give the old password, and a wrong then right password ends the dialog with
 * OK. The steps are planned before open and checked after it; the results are the encrypted file
 * under tool/SYSDBCA and two audit records.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.SecurityCreateTest.*;
import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.Test;

import com.norrolix.audit.AuditDll;
import com.norrolix.common.util.StringUtil;
import com.norrolix.dbca.dialog.DBCALoginDialog;
import com.norrolix.dbca.task.TaskMetaData;

/** DBCALoginDialog opened as a caller would, with the stored password SYSDBCA. */
class LoginDialogTest {

	static {
		Ui.init();
	}

	@Test
	void changesTheDefaultPasswordThenLogsInWithAudit() throws Exception {
		// The audit object is set before the dialog opens, so the login attempts reach the audit
		// log read at the end.
		TaskMetaData.auditDll = new AuditDll();
		String title = msg("dbca.dbca_login_dialog.title"), ok = msg("dbca.dbca_login_dialog.button_ok");
		String login = msg("dbca.dbca_login_dialog.button_login"), good = "Good#2026x", other = "Other#2026x";
		List<Ui.Step> steps = new ArrayList<>(List.of(on(title, press(login)), box("dbca.dbca_login_dialog.login_first"),
				on(title, press(msg("dbca.dbca_login_dialog.button_modify")))));
		// 4 + 45 = 49 characters, one over the 48 in the long-length message; "Ab#1x" has 5, under
		// the 8 of the short one.
		String longPwd = "Ab#1" + "x".repeat(45);
		// Each row holds the new password, its confirmation, the expected message key and any
		// message arguments.
		Object[][] refused = { { "", "", "dbca.dbca_login_dialog.new_pwd_not_empty" },
				{ good, other, "dbca.dbca_login_dialog.new_pwd_is_diff" },
				{ "Ab#1x", "Ab#1x", "dbca.createdb.passwd.one.passwd.length_short.errorinfo", 8 },
				{ longPwd, longPwd, "dbca.createdb.passwd.one.passwd.length_long.errorinfo", 48 },
				{ "abcdefgh12", "abcdefgh12", "dbca.createdb.passwd.complexity.errorinfo" } };
		for (Object[] r : refused) {
			steps.add(on(title, s -> enter(s, ok, (String) r[0], (String) r[1])));
			// subList(3, ...) passes a fourth element as the message's argument, or none for
			// three-element rows.
			steps.add(box((String) r[2], List.of(r).subList(3, r.length).toArray()));
		}
		steps.addAll(List.of(on(title, s -> enter(s, ok, good, good)),
				// once changed, the old password is asked for and checked
				on(title, press(msg("dbca.dbca_login_dialog.button_modify"))),
				on(title, s -> enter(s, ok, other, other, other)), box("dbca.dbca_login_dialog.old_pwd_is_error"),
				on(title, press(msg("dbca.dbca_login_dialog.button_cancel"))),
				on(title, s -> enter(s, login, other)), box("dbca.dbca_login_dialog.pwd_is_error"),
				on(title, s -> enter(s, login, good))));
		File audit = new File(DM_HOME, "log/dbca_audit.log");
		// Deleted first, so only this run's records are counted.
		audit.delete();
		plan(steps.toArray(new Ui.Step[0]));
		// open blocks until the dialog closes and returns its code.
		int code = new DBCALoginDialog(null, "SYSDBCA").open();
		check();
		assertEquals(IDialogConstants.OK_ID, code);
		// The stored file holds exactly the encrypted form of good, with nothing after it.
		assertEquals(StringUtil.encrypt(good), Files.readString(new File(TaskMetaData.dmHome, "tool/SYSDBCA").toPath()));
		List<String> records = Files.readAllLines(audit.toPath());
		assertEquals(2, records.size(), records.toString());
		// Exactly two records, a FAILURE then a SUCCESS, both with code 105, though three login
		// presses are planned.
		assertTrue(records.get(0).matches(".*\t105\tFAILURE\t.*") && records.get(1).matches(".*\t105\tSUCCESS\t.*"),
				records.toString());
	}
}
