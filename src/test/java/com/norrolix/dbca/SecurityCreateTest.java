/*
 * Runs the create-database wizard end to end in three variants. Each starts from
 * CreateDatabaseTest.createSteps and edits that list by index: set replaces a step and addAll
 * inserts or appends steps. run plans the list, calls Startup.main under a watchdog thread and
 * finally calls check. The tests also reach into static state shared with the program:
 * TaskMetaData for accounts, passwords and the hash name, and Globals for the edition flags, which
 * are restored afterwards.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.norrolix.common.i18n.Messages;
import com.norrolix.console.backup.BackupDLL;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.Globals;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.LoadJDBCUtil;

/** The security-edition create (ZB), the four-account layout and the password page's rules. */
class SecurityCreateTest {

	static {
		Ui.init();
	}

	static final String PWD = CreateDatabaseTest.PWD;

	static String msg(String key, Object... args) {
		return Messages.getMessage(key, args);
	}

	/** The warning or error box that shows the message of key; OK closes it. */
	static Ui.Step box(String key, Object... args) {
		// The message is formatted once, when the step is built. Because matches tests the whole
		// string, the shell's title must be exactly Warning or Error, and its text must contain
		// the message.
		String text = msg(key, args);
		return new Ui.Step(key, s -> s.getText().matches("Warning|Error") && allText(s).contains(text),
				press(IDialogConstants.OK_LABEL));
	}

	/** Fills the visible fields in order and presses the button. */
	static void enter(Shell s, String button, String... values) {
		List<Text> t = texts(s);
		// Values go to the first fields in the order texts returns them, and fields past the last
		// value keep their text; enter(s, "OK") with no values only presses the button.
		for (int i = 0; i < values.length; i++) {
			set(t.get(i), values[i]);
		}
		click(s, button);
	}

	static List<Ui.Step> create(String db, String instance, int port) {
		// The steps are copied into an ArrayList so the tests can replace steps with set and
		// insert steps with addAll, which the list from List.of does not allow.
		return new ArrayList<>(List.of(CreateDatabaseTest.createSteps(db, instance, port, false)));
	}

	static void connect(int port, String user, String pwd) throws Exception {
		// The driver jar is loaded from DM_HOME before each connection. The connection is closed
		// at once: a failed login throws and fails the test, and a successful one leaves nothing
		// open.
		LoadJDBCUtil.loadJDBCJar(DM_HOME);
		LoadJDBCUtil.getConnection("jdbc:dm://127.0.0.1:" + port, user, pwd).close();
	}

	/**
	 * Runs the program with the steps. A failed step can leave the stand-in dminit waiting for an
	 * answer or the program opening dialogs that no step answers: after 5 minutes a guard ends that
	 * process and then every dialog, so that the test fails instead of hanging.
	 */
	static void run(List<Ui.Step> steps) {
		Thread guard = new Thread(() -> {
			try {
				Thread.sleep(300_000);
				// After 300 seconds the guard raises finishDbca, destroys child processes whose
				// command line contains DmInit, then disposes every open shell once a second until
				// it is interrupted.
				TaskMetaData.finishDbca = true;
				ProcessHandle.current().descendants().filter(p -> p.info().commandLine().orElse("").contains("DmInit"))
						.forEach(ProcessHandle::destroy);
				while (true) {
					// Disposal is handed to the display's thread with asyncExec instead of running
					// on the guard thread.
					display().asyncExec(() -> List.of(display().getShells()).forEach(Shell::dispose));
					Thread.sleep(1000);
				}
			} catch (InterruptedException e) {
				// the test is over
			}
		});
		// As a daemon, the guard cannot keep the JVM alive. The interrupt in finally ends its
		// sleep, and check still runs when Startup.main throws.
		guard.setDaemon(true);
		guard.start();
		try {
			plan(steps.toArray(new Ui.Step[0]));
			Startup.main(new String[0]);
		} finally {
			guard.interrupt();
			check();
		}
	}

	@AfterAll
	static void removeServices() throws Exception {
		LinuxServiceUtil.delLinuxService("DmServiceTEZB", DM_HOME + "/bin", "DB");
		LinuxServiceUtil.delLinuxService("DmServiceTEPRIV", DM_HOME + "/bin", "DB");
	}

	@Test
	void zbCreateAnswersTheInitQuestions() throws Exception {
		String audPwd = "Audit#2026z";
		String[] ciphers = BackupDLL.getCiphers();
		File ukey = File.createTempFile("ukey", null);
		List<Ui.Step> steps = create("TEZBDB", "TEZB", 16310);
		// Index 5 is the parameter page. Its replacement first checks the combos: the hash combo
		// lists "", zb_reg, then every cipher; after its first entry, the transport combo lists
		// the ciphers and the handshake combo lists the third array from
		// getExternalCiphersAndHashsAndCryptos.
		steps.set(5, page("dbca.createdb.param.title", s -> {
			Combo trans = combo(s, msg("dbca.createdb.param.trans_cipher_name_label"));
			Combo hash = combo(s, msg("dbca.createdb.param.user_auth_hash_name_label"));
			Combo shake = combo(s, msg("dbca.createdb.param.shake_crypto_label"));
			List<String> names = new ArrayList<>(List.of("", "zb_reg"));
			names.addAll(List.of(ciphers));
			assertEquals(names, List.of(hash.getItems()));
			assertEquals(names.subList(2, names.size()), List.of(trans.getItems()).subList(1, trans.getItemCount()));
			assertEquals(List.of(BackupDLL.getExternalCiphersAndHashsAndCryptos()[2]),
					List.of(shake.getItems()).subList(1, shake.getItemCount()));
			select(trans, ciphers[0]);
			select(hash, "zb_reg");
			select(shake, shake.getItem(1));
			set(field(s, msg("dbca.createdb.param.ukey_name_label")), ukey.getPath());
			click(s, IDialogConstants.NEXT_LABEL);
		}));
		// the page offers only names the stand-in knows and sets every password: here the hash
		// name becomes one it does not know, and SYSAUDITOR is left without a password
		steps.set(8, page("dbca.createdb.summary.title", s -> {
			TaskMetaData.userAuthHashName = "NO_SUCH_HASH";
			TaskMetaData.userPasswords[1][1] = null;
			click(s, IDialogConstants.FINISH_LABEL);
		}));
		String pwdTitle = msg("dbca.zb.dminit_process_callable.sysauditor_pwd_dialog_title");
		// The dialogs come in this order: the user-auth prompt, answered with zb_reg; Yes to
		// changing SYSAUDITOR's password; then the password dialog four times. Closing it,
		// pressing OK empty and entering a mismatched pair each bring a box, and only a matching
		// pair is accepted.
		steps.addAll(List.of(on(msg("dbca.zb.dminit_process_callable.user_auth_label_title"), s -> enter(s, "OK", "zb_reg")),
				on(msg("dbca.zb.dminit_process_callable.whether_modify_sysauditor_pwd"), press(IDialogConstants.YES_LABEL)),
				on(pwdTitle, Shell::close), box("dbca.zb.input_dialog.dialog_can_not_close"),
				on(pwdTitle, s -> enter(s, "OK")), box("dbca.zb.input_dialog.pwd_can_not_be_empty"),
				on(pwdTitle, s -> enter(s, "OK", audPwd, audPwd + "x")), box("dbca.zb.input_dialog.pwd_is_diff"),
				on(pwdTitle, s -> enter(s, "OK", audPwd, audPwd))));
		String[] finish = new String[1];
		steps.addAll(List.of(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.create", finish)));
		// Both flags are saved, switched on for the run, then restored in finally along with
		// deleting the ukey file, so later tests see the edition they had before.
		boolean zb = Globals.ZB, external = Globals.EXTERNAL_ENCRYPT;
		Globals.ZB = Globals.EXTERNAL_ENCRYPT = true;
		try {
			run(steps);
		} finally {
			Globals.ZB = zb;
			Globals.EXTERNAL_ENCRYPT = external;
			ukey.delete();
		}
		assertTrue(finish[0].contains(msg("dbca.finishdialog.createservice.info.success")), finish[0]);
		String ini = Files.readString(new File(DM_HOME, "data/TEZBDB/dm.ini").toPath());
		// dm.ini holds USER_AUTH_HASH_NAME = zb_reg although the summary step set NO_SUCH_HASH, so
		// the name typed into the prompt is the one written.
		assertTrue(ini.contains("TRANS_CIPHER_NAME = " + ciphers[0] + "\n") && ini.contains("USER_AUTH_HASH_NAME = zb_reg\n"), ini);
		connect(16310, "SYSDBA", PWD);
		// SYSAUDITOR logs in with the password from the dialog, not with the shared PWD.
		connect(16310, "SYSAUDITOR", audPwd);
	}

	@Test
	void securityLayoutCreatesFourAccounts() throws Exception {
		List<Ui.Step> steps = create("TEPRIVDB", "TEPRIV", 16311);
		Ui.Step select = steps.get(0);
		// behind the licence check: the accounts as Startup sets them for a security licence
		steps.set(0, new Ui.Step(select.name(), select.when(), s -> {
			TaskMetaData.userPasswords = new String[][] { { "SYSDBA", null }, { "SYSAUDITOR", null },
					{ "SYSSSO", null }, { "SYSDBO", null } };
			select.then().accept(s);
		}));
		int[] fields = new int[2];
		// Three steps are inserted before index 6. The password page is counted and left with
		// Back, the parameter page turns on the privilege option, and the password page is counted
		// again, which leaves navigation to the original steps that follow.
		steps.addAll(6, List.of(page("dbca.createdb.passwd.title", s -> {
			assertTrue(allText(s).matches("(?s).*SYSDBA.*SYSAUDITOR.*SYSSSO.*SYSDBO.*"), allText(s));
			fields[0] = texts(s).size();
			click(s, IDialogConstants.BACK_LABEL);
		}), page("dbca.createdb.param.title", s -> {
			click(s, msg("dbca.createdb.param.priv"));
			click(s, IDialogConstants.NEXT_LABEL);
		}), page("dbca.createdb.passwd.title", s -> fields[1] = texts(s).size())));
		String[] finish = new String[1];
		steps.addAll(List.of(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.create", finish)));
		run(steps);
		// SYSDBO's row is open only with the privilege option
		assertArrayEquals(new int[] { 6, 8 }, fields);
		List<String> ini = Files.readAllLines(new File(DM_HOME, "data/TEPRIVDB/dm.ini").toPath());
		// PRIV_FLAG = 1 in dm.ini records the privilege option, and each of the four accounts must
		// log in with PWD.
		assertTrue(ini.contains("PRIV_FLAG = 1"), ini.toString());
		for (String user : new String[] { "SYSDBA", "SYSAUDITOR", "SYSSSO", "SYSDBO" }) {
			connect(16311, user, PWD);
		}
	}

	@Test
	void passwordPageRefusesWeakPasswords() {
		// Only the first six create steps are kept, so the steps added below take over from the
		// password page onward.
		List<Ui.Step> steps = new ArrayList<>(create("TERULEDB", "TERULE", 16312).subList(0, 6));
		String good = PWD, next = IDialogConstants.NEXT_LABEL;
		// Each row holds SYSDBA's password, its confirmation and the expected message key, then
		// any message arguments; SYSAUDITOR gets PWD twice. "Ab#1x" has 5 characters and expects
		// length_short with 8; "Ab#1" plus 45 x's has 49 and expects length_long with 48;
		// Sysdba#2026 holds its account's name in another case.
		Object[][] perUser = { { "", "", "dbca.createdb.passwd.passwd_can_not_be_empty" },
				{ "Abc#2026x", "Abc#2026y", "dbca.createdb.passwd.one.passwd.diff.errorinfo", "SYSDBA" },
				{ "Sysdba#2026", "Sysdba#2026", "dbca.createdb.passwd.complexity.errorinfo" },
				{ "Ab#1x", "Ab#1x", "dbca.createdb.passwd.one.passwd.length_short.errorinfo", 8 },
				{ "Ab#1" + "x".repeat(45), "Ab#1" + "x".repeat(45), "dbca.createdb.passwd.one.passwd.length_long.errorinfo", 48 },
				{ "abcdefgh12", "abcdefgh12", "dbca.createdb.passwd.complexity.errorinfo2" } };
		for (Object[] c : perUser) {
			steps.add(page("dbca.createdb.passwd.title", s -> enter(s, next, (String) c[0], (String) c[1], good, good)));
			// List.of on the row array yields its elements, and subList(3, ...) keeps only the
			// arguments, which are empty for three-element rows.
			steps.add(box((String) c[2], List.of(c).subList(3, c.length).toArray()));
		}
		// one password for all accounts is checked against each account's name
		steps.add(page("dbca.createdb.passwd.title", s -> {
			// With the all-accounts option, one pair of fields serves every account, so
			// Sysauditor#26 is expected to be refused because of SYSAUDITOR's name.
			click(s, msg("dbca.createdb.passwd.all.descrip_9"));
			enter(s, next, "Abc#2026x", "Abc#2026y");
		}));
		steps.add(box("dbca.createdb.passwd.all.passwd.diff.errorinfo"));
		steps.add(page("dbca.createdb.passwd.title", s -> enter(s, next, "Sysauditor#26", "Sysauditor#26")));
		steps.add(box("dbca.createdb.passwd.complexity.errorinfo"));
		steps.add(page("dbca.createdb.passwd.title", s -> enter(s, next, good, good)));
		// The run ends with Cancel on the sample page; the assertion then shows that the shared
		// password reached SYSAUDITOR's row.
		steps.add(page("dbca.createdb.sample.title", press(IDialogConstants.CANCEL_LABEL)));
		run(steps);
		assertEquals(good, TaskMetaData.userPasswords[1][1]);
	}
}
