/*
 * Covers Startup outside the full create flow: routing from the selection dialog to a wizard, the
 * create wizard refusing Next on a bad field, reading the start timeout from the third argument by
 * reflection, and how Messages falls back and formats. The first test runs Startup.main with
 * planned steps; the second opens the create wizard directly and clicks in it.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Method;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.dbca.wizard.DbcaWizardDialog;

class StartupTest {

	static {
		Ui.init();
	}

	private static String msg(String key) {
		return Messages.getMessage(key);
	}

	@Test
	void selectionDialogChoiceOpensItsWizard() {
		String[] wizardTitle = new String[1];
		// Cancel on the selection dialog brings a Confirm box. Pressing its Cancel button must
		// return to the selection dialog, where drop is then chosen.
		plan(on(msg("dbca.selectdialog.operationmode.title"), s -> click(s, msg("dbca.selectdialog.operationmode.cancel"))),
				// No keeps the selection dialog open
				on("Confirm", press(IDialogConstants.CANCEL_LABEL)),
				on(msg("dbca.selectdialog.operationmode.title"), s -> {
					click(s, msg("dbca.selectdialog.operationmode.dropdb"));
					click(s, msg("dbca.selectdialog.operationmode.start"));
				}),
				page("dbca.dropdb.param.title", s -> {
					wizardTitle[0] = s.getText();
					click(s, IDialogConstants.CANCEL_LABEL);
				}));
		Startup.main(new String[0]);
		check();
		// The chosen operation is left in the static TaskMetaData.actionType, and the wizard
		// shell's title names the drop wizard.
		assertEquals(Constant.DROP_DB, TaskMetaData.actionType);
		assertEquals(msg("dbca.dropwizard.title"), wizardTitle[0]);
	}

	@Test
	void wizardRefusesNextOnABadFieldAndGoesBack() {
		DbcaWizardDialog dialog = CreateDatabaseTest.openCreateWizard();
		try {
			Shell shell = dialog.getShell();
			// Two clicks on Next with the default values reach the database-name page.
			click(shell, IDialogConstants.NEXT_LABEL);
			click(shell, IDialogConstants.NEXT_LABEL);
			assertEquals(msg("dbca.createdb.dbname.title"), dialog.getCurrentPage().getDescription());
			set(field(shell, msg("dbca.createdb.dbname.name")), "");
			String[] error = new String[1];
			// The Error handler is planned before clicking Next, because that click is what opens
			// the box.
			plan(on("Error", s -> {
				error[0] = allText(s);
				click(s, IDialogConstants.OK_LABEL);
			}));
			click(shell, IDialogConstants.NEXT_LABEL);
			check();
			assertTrue(error[0].contains(msg("dbca.createdb.dbname.name.empty.errorinfo")), error[0]);
			assertEquals(msg("dbca.createdb.dbname.title"), dialog.getCurrentPage().getDescription());
			click(shell, IDialogConstants.BACK_LABEL);
			assertEquals(msg("dbca.createdb.databasedir.title"), dialog.getCurrentPage().getDescription());
		} finally {
			dialog.close();
		}
	}

	@Test
	void timeoutComesFromTheThirdArgumentWhenNotBelowTheDefault() throws Exception {
		Method m = Startup.class.getDeclaredMethod("getTimeoutValue", String[].class);
		m.setAccessible(true);
		int def = Constant.START_DB_TIME_OUT_SEC;
		// Constant.START_DB_TIME_OUT_SEC is global state: "abc" and a value one below the default
		// leave it unchanged, a value one hundred above replaces it, and the last line restores it
		// for other tests.
		m.invoke(null, (Object) new String[] { "", "true", "abc" });
		assertEquals(def, Constant.START_DB_TIME_OUT_SEC);
		m.invoke(null, (Object) new String[] { "", "true", String.valueOf(def - 1) });
		assertEquals(def, Constant.START_DB_TIME_OUT_SEC);
		m.invoke(null, (Object) new String[] { "", "true", String.valueOf(def + 100) });
		assertEquals(def + 100, Constant.START_DB_TIME_OUT_SEC);
		Constant.START_DB_TIME_OUT_SEC = def;
	}

	@Test
	void messagesAreFormattedWithTheirArguments() {
		// An unknown key comes back as the key itself.
		assertEquals("dbca.no.such.key", Messages.getMessage("dbca.no.such.key"));
		String text = Messages.getMessage("dbca.chek_user_name.info", "/opt/dm", "dmdba");
		assertTrue(text.contains("/opt/dm") && text.contains("dmdba"), text);
	}
}
