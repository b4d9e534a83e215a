/*
 * Drives the create-database wizard end to end through planned dialog steps. createSteps builds
 * the walk from the selection dialog to the summary page, with optional extra actions keyed by
 * page title, and finishSteps keeps the finish dialog's text and closes it. Each test plans these
 * steps, runs Startup.main, calls check, then inspects the files, dm.ini entries, init.d service
 * and JDBC connection the run left behind. startTimesOut changes the static
 * Constant.START_DB_TIME_OUT_SEC and restores it in a finally block, and removeServices deletes
 * every service these tests register once all of them have run.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.task.Constant;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.dbca.wizard.CreateDBWizard;
import com.norrolix.dbca.wizard.DbcaWizardDialog;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.LoadJDBCUtil;

class CreateDatabaseTest {

	static {
		// Runs when the class loads, so it comes before every test and before the static helpers
		// use DM_HOME or the display.
		Ui.init();
	}

	/**
	 * The one value typed into every text on the password page, and later SYSDBA's password for
	 * the JDBC connections.
	 */
	static final String PWD = "Create#2026x";

	private static String msg(String key) {
		return Messages.getMessage(key);
	}

	/** The steps from the selection dialog to the summary page, naming the database as given. */
	static Ui.Step[] createSteps(String db, String instance, int port, boolean samples) {
		// With an empty map no page gets an extra action, and the summary page simply presses
		// Finish.
		return createSteps(db, instance, port, samples, Map.of());
	}

	/**
	 * The same, running extra actions (by page title key) on a page before its Next; the summary
	 * page's action replaces pressing Finish.
	 */
	static Ui.Step[] createSteps(String db, String instance, int port, boolean samples,
			Map<String, Consumer<Shell>> extra) {
		// Builds the step for a page that only needs Next: the page's extra action runs first, or
		// a no-op when the map has none for its key, so an action can still change the page before
		// it is left.
		Function<String, Ui.Step> next = key -> page(key, s -> {
			extra.getOrDefault(key, x -> { }).accept(s);
			click(s, IDialogConstants.NEXT_LABEL);
		});
		// The steps follow the wizard's page order: selection dialog, template, database
		// directory, name, file paths, parameters, passwords, samples and summary.
		return new Ui.Step[] {
				on(msg("dbca.selectdialog.operationmode.title"), s -> {
					// Chooses create-database first, then Start opens the wizard for that choice.
					click(s, msg("dbca.selectdialog.operationmode.createdb"));
					click(s, msg("dbca.selectdialog.operationmode.start"));
				}),
				next.apply("dbca.createdb.template.title"),
				next.apply("dbca.createdb.databasedir.title"),
				page("dbca.createdb.dbname.title", s -> {
					set(field(s, msg("dbca.createdb.dbname.name")), db);
					set(field(s, msg("dbca.createdb.dbname.instance")), instance);
					set(field(s, msg("dbca.createdb.dbname.port")), String.valueOf(port));
					// The name, password and sample pages are not built through next, so an extra
					// action keyed by their titles is never run.
					click(s, IDialogConstants.NEXT_LABEL);
				}),
				next.apply("dbca.createdb.filepath.title"),
				next.apply("dbca.createdb.param.title"),
				page("dbca.createdb.passwd.title", s -> {
					// Every text on the page gets PWD, so each password and its confirmation
					// agree.
					for (Text t : texts(s)) {
						set(t, PWD);
					}
					click(s, IDialogConstants.NEXT_LABEL);
				}),
				page("dbca.createdb.sample.title", s -> {
					// With samples both sample schemas are chosen;
					// createsDatabaseServiceAndSamples later counts rows in BOOKSHOP.BOOK and
					// DMHR.EMPLOYEE.
					if (samples) {
						click(s, msg("dbca.createdb.sample.bookshop.select.sample"));
						click(s, msg("dbca.createdb.sample.dmhr.select.sample"));
					}
					click(s, IDialogConstants.NEXT_LABEL);
				}),
				page("dbca.createdb.summary.title",
						extra.getOrDefault("dbca.createdb.summary.title", press(IDialogConstants.FINISH_LABEL))) };
	}

	/** Keeps the finish dialog's text, then closes it with Finish and confirms. */
	static Ui.Step[] finishSteps(String typeKey, String[] text) {
		// The text is stored in the caller's one-element array before Finish is clicked, so the
		// test can assert on it after Startup.main returns; the second step answers the Confirm
		// box that follows Finish.
		return new Ui.Step[] { on(msg(typeKey), s -> {
			text[0] = allText(s);
			click(s, msg("dbca.finishdialog.button.finish"));
		}), on("Confirm", press(IDialogConstants.OK_LABEL)) };
	}

	/**
	 * Runs once after all tests and deletes the service of each instance name these tests use,
	 * including TCFAIL.
	 */
	@AfterAll
	static void removeServices() throws Exception {
		for (String name : new String[] { "TCREATE", "TCOLAP", "TCFAIL", "TCTIME" }) {
			// A service is named DmService plus the instance name, the same form the tests look
			// for under /etc/init.d.
			LinuxServiceUtil.delLinuxService("DmService" + name, DM_HOME + "/bin", "DB");
		}
	}

	private static List<String> ini(File dir) throws Exception {
		return Files.readAllLines(new File(dir, "dm.ini").toPath());
	}

	private static void assertIni(List<String> ini, String key, String value) {
		// The whole line must be the key, optional spaces, '=', optional spaces and the value
		// ending at a word boundary: BDTA_SIZE = 1000 matches value 1000, but BDTA_SIZE = 10000
		// does not, since no boundary falls between the two zeros. Text before the key makes a
		// line fail; key and value are used as regex text.
		assertTrue(ini.stream().anyMatch(l -> l.matches(key + "\\s*=\\s*" + value + "\\b.*")), key + " in " + ini);
	}

	@Test
	void createsDatabaseServiceAndSamples() throws Exception {
		String[] finish = new String[1];
		// Port 16000 with samples; the port and schemas are checked after the run.
		plan(createSteps("TCREATEDB", "TCREATE", 16000, true));
		plan(finishSteps("dbca.finishdialog.type.create", finish));
		Startup.main(new String[0]);
		check();
		// finish[0] was filled by the first step of finishSteps before the dialog closed.
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);

		File dir = new File(DM_HOME, "data/TCREATEDB");
		// With no path changes, the control file, the four data files and both redo logs named
		// after the database all sit in data/TCREATEDB.
		for (String f : new String[] { "dm.ini", "dm.ctl", "SYSTEM.DBF", "MAIN.DBF", "ROLL.DBF", "TEMP.DBF",
				"TCREATEDB01.log", "TCREATEDB02.log" }) {
			assertTrue(new File(dir, f).isFile(), f);
		}
		List<String> ini = ini(dir);
		// The default template's values; olapCreateUsesTheChosenValues expects BDTA_SIZE 10000 and
		// OLAP_FLAG 1 instead.
		assertIni(ini, "BDTA_SIZE", "1000");
		assertIni(ini, "OLAP_FLAG", "0");
		assertIni(ini, "MAX_SESSION_STATEMENT", "20000");
		// A zero exit from the init.d script's status command is taken to mean the service was
		// installed and runs.
		assertEquals(0, new ProcessBuilder("/etc/init.d/DmServiceTCREATE", "status").start().waitFor());

		// The driver is loaded from DM_HOME before getConnection is used.
		LoadJDBCUtil.loadJDBCJar(DM_HOME);
		try (Connection c = LoadJDBCUtil.getConnection("jdbc:dm://127.0.0.1:16000", "SYSDBA", PWD);
				ResultSet rs = c.createStatement().executeQuery(
						"select (select count(*) from BOOKSHOP.BOOK), (select count(*) from DMHR.EMPLOYEE)")) {
			rs.next();
			// Counts above zero in both tables show the sample schemas were loaded.
			assertTrue(rs.getInt(1) > 0 && rs.getInt(2) > 0);
		}
		assertTrue(SystemUtil.isPortUsed(16000));
	}

	/**
	 * The values chosen on the pages reach dminit (the files and dm.ini it writes follow them),
	 * and the OLAP template's values replace dminit's in dm.ini.
	 */
	@Test
	void olapCreateUsesTheChosenValues() throws Exception {
		// Three redo logs in three separate directories, one more than the two rows the path page
		// starts with.
		String[] logs = { DM_HOME + "/redo/a/r1.log", DM_HOME + "/redo/b/r2.log", DM_HOME + "/redo/c/r3.log" };
		String[] finish = new String[1];
		plan(createSteps("TCOLAPDB", "TCOLAP", 16001, false, Map.of(
				"dbca.createdb.template.title", s -> click(s, msg("dbca.createdb.template.olap")),
				"dbca.createdb.filepath.title", s -> {
					// Index 2 is the redo log tab; Add gives its table a third row, which is why
					// the table with three items is looked up next.
					find(s, TabFolder.class, x -> true).get(0).setSelection(2);
					click(buttonWithTip(s, msg("dbca.createdb.filepath.action.add.tip")));
					Table table = find(s, Table.class, t -> t.getItemCount() == 3).get(0);
					for (int i = 0; i < logs.length; i++) {
						// Every row gets one of logs, so the default name TCOLAPDB01.log must not
						// exist after the run.
						editCell(table, i, logs[i]);
					}
				},
				"dbca.createdb.param.title", s -> {
					// The chosen extent size, page size and charset, and the click on the case
					// option, must reappear in dm.ini as EXTENT_SIZE 32, PAGE_SIZE 16, CHARSET 1
					// and CASE_SENSITIVE N.
					select(combo(s, msg("dbca.createdb.param.extentsize")), "32");
					select(combo(s, msg("dbca.createdb.param.pagesize")), "16");
					select(combo(s, msg("dbca.createdb.param.charset")), "UTF-8");
					click(s, msg("dbca.createdb.param.case"));
				})));
		plan(finishSteps("dbca.finishdialog.type.create", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);

		File dir = new File(DM_HOME, "data/TCOLAPDB");
		List<String> ini = ini(dir);
		// The first six values come from the pages, BDTA_SIZE and OLAP_FLAG from the OLAP
		// template, and MAX_SESSION_STATEMENT matches the default-template test.
		for (String[] kv : new String[][] { { "INSTANCE_NAME", "TCOLAP" }, { "PORT_NUM", "16001" },
				{ "EXTENT_SIZE", "32" }, { "PAGE_SIZE", "16" }, { "CHARSET", "1" }, { "CASE_SENSITIVE", "N" },
				{ "BDTA_SIZE", "10000" }, { "OLAP_FLAG", "1" }, { "MAX_SESSION_STATEMENT", "20000" } }) {
			assertIni(ini, kv[0], kv[1]);
		}
		for (String log : logs) {
			assertTrue(new File(log).isFile(), log);
		}
		assertFalse(new File(dir, "TCOLAPDB01.log").exists());
		assertEquals(0, new ProcessBuilder("/etc/init.d/DmServiceTCOLAP", "status").start().waitFor());
		LoadJDBCUtil.loadJDBCJar(DM_HOME);
		// Opening and closing a connection only proves the instance accepts SYSDBA with PWD.
		LoadJDBCUtil.getConnection("jdbc:dm://127.0.0.1:16001", "SYSDBA", PWD).close();
	}

	/**
	 * A file that exists where the database wants one: the wizard refuses an existing control file
	 * on Finish; one that only dminit finds (TEMP.DBF in the chosen directory) ends in the finish
	 * dialog's failure text, whose details show dminit's message.
	 */
	@Test
	void existingFileIsRefused() throws Exception {
		// A directory with an empty dm.ctl and an empty TEMP.DBF, both written before the wizard
		// opens.
		File taken = new File(DM_HOME, "taken");
		File ctl = new File(taken, "dm.ctl");
		taken.mkdirs();
		Files.writeString(ctl.toPath(), "");
		Files.writeString(new File(taken, "TEMP.DBF").toPath(), "");
		// The wizard's warning for the existing control file, formatted with its path; the step
		// that answers it is matched by this text.
		String warning = Messages.getMessage("dbca.create_db_wizard.exist_data_file", ctl.getPath());
		// dminit's own message for the temp file, expected twice: in the box after the second
		// Finish and in the details opened from the finish dialog.
		String dminitSays = "file already exists: " + new File(taken, "TEMP.DBF");
		String[] finish = new String[1];
		plan(createSteps("TCFAILDB", "TCFAIL", 16003, false, Map.of(
				"dbca.createdb.filepath.title", s -> {
					set(field(s, msg("dbca.createdb.filepath.ctl.ctl_file_path")), ctl.getPath());
					// Index 1 is the data file tab; the temp file directory is set to taken, where
					// TEMP.DBF already exists.
					find(s, TabFolder.class, x -> true).get(0).setSelection(1);
					set(field(s, msg("dbca.createdb.filepath.type.data.tmp")), taken.getPath());
				})));
		// The sequence: Finish is refused for dm.ctl; after its removal the next Finish reaches
		// dminit, which fails on TEMP.DBF; the summary page's finish button then carries the error
		// text and opens the finish dialog, whose failure-details link shows dminit's message
		// again.
		plan(on(warning, s -> {
			// Deleting dm.ctl before OK means the second Finish is not stopped by the same check.
			ctl.delete();
			click(s, IDialogConstants.OK_LABEL);
		}), page("dbca.createdb.summary.title", press(IDialogConstants.FINISH_LABEL)),
				on(dminitSays, press(IDialogConstants.OK_LABEL)),
				page("dbca.createdb.summary.title", press(msg("dbca.createwizard.finishbutton.errortext"))),
				on(msg("dbca.finishdialog.type.create"), s -> clickLink(s, msg("dbca.finishdialog.action.type.fail_details"))),
				on(dminitSays, press(IDialogConstants.OK_LABEL)));
		plan(finishSteps("dbca.finishdialog.type.create", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.fail")), finish[0]);
		// The failed run leaves neither a database directory nor an init.d script.
		assertFalse(new File(DM_HOME, "data/TCFAILDB").exists());
		assertFalse(new File("/etc/init.d/DmServiceTCFAIL").exists());
	}

	/** The create wizard as Startup makes it, open without blocking. */
	static DbcaWizardDialog openCreateWizard() {
		display();
		TaskMetaData.clean();
		// userPasswords is a static field, set here to the two users with no password yet before
		// the wizard is built.
		TaskMetaData.userPasswords = new String[][] { { "SYSDBA", null }, { "SYSAUDITOR", null } };
		DbcaWizardDialog dialog = new DbcaWizardDialog(null, new CreateDBWizard(), true);
		// Not blocking lets the test drive the dialog on its own thread and close it in finally.
		dialog.setBlockOnOpen(false);
		dialog.open();
		return dialog;
	}

	/** The mirror browse buttons give a file that does not exist yet; a blank redo log does not count. */
	@Test
	void pathPageTakesNewMirrorFilesAndNeedsTwoRedoLogs() {
		DbcaWizardDialog dialog = openCreateWizard();
		try {
			Shell s = dialog.getShell();
			// Three Nexts go from the template page through the directory and name pages to the
			// file path page.
			for (int i = 0; i < 3; i++) {
				click(s, IDialogConstants.NEXT_LABEL);
			}
			TabFolder tabs = find(s, TabFolder.class, x -> true).get(0);
			tabs.setSelection(1);
			for (String mirror : new String[] { "sysmirror", "mainmirror", "rollmirror" }) {
				String path = DM_HOME + "/" + mirror + ".DBF";
				// The file chooser's answer is planned before the browse click that opens the
				// chooser, and checked right after it.
				plan(chooseFile(path));
				click(after(s, msg("dbca.createdb.filepath.type.data." + mirror), org.eclipse.swt.widgets.Button.class));
				check();
				assertEquals(path, field(s, msg("dbca.createdb.filepath.type.data." + mirror)).getText());
			}
			tabs.setSelection(2);
			// Blanks the second of the two default redo log rows, so only one usable log is left.
			editCell(find(s, Table.class, t -> t.getItemCount() == 2).get(0), 1, "");
			String[] warning = new String[1];
			plan(on("Warning", w -> {
				warning[0] = allText(w);
				click(w, IDialogConstants.OK_LABEL);
			}));
			click(s, IDialogConstants.NEXT_LABEL);
			check();
			assertTrue(warning[0].contains(msg("dbca.createdb.filepath.lognum2.errorinfo")), warning[0]);
			// The current page is still the file path page, showing that Next was refused.
			assertEquals(msg("dbca.createdb.filepath.title"), dialog.getCurrentPage().getDescription());
		} finally {
			dialog.close();
		}
	}

	/**
	 * When the new instance does not answer over JDBC, the retry loop gives up after
	 * START_DB_TIME_OUT_SEC and the finish dialog tells of the time-out; a retry runs while the
	 * dialogs still answer. Here another program takes the port after the wizard's check, so the
	 * server cannot start.
	 */
	@Test
	void startTimesOut() throws Exception {
		// Saved so the finally block can restore the shared time-out for the other tests.
		int timeout = Constant.START_DB_TIME_OUT_SEC;
		String[] finish = new String[1];
		try (ServerSocket other = new ServerSocket()) {
			// Accepts and closes each connection until the socket closes, which ends the loop by
			// an exception.
			Thread acceptor = new Thread(() -> {
				try {
					while (true) {
						other.accept().close();
					}
				} catch (Exception e) {
					// closed
				}
			});
			// Four seconds per attempt; with one retry there are two waits, which is why more than
			// 8000 ms must pass.
			Constant.START_DB_TIME_OUT_SEC = 4;
			// The port is taken only in the summary page's action, after the wizard has checked
			// it, and this action presses Finish in place of the default.
			plan(createSteps("TCTIMEDB", "TCTIME", 16004, false, Map.of("dbca.createdb.summary.title", s -> {
				try {
					other.bind(new InetSocketAddress("127.0.0.1", 16004));
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
				acceptor.start();
				click(s, IDialogConstants.FINISH_LABEL);
			})));
			// retry[0] is when Yes is clicked on the first time-out question and retry[1] when the
			// summary page shows again; a gap under 2000 ms shows the retry did not hold up the
			// dialogs.
			long[] retry = new long[2];
			plan(on(msg("dbca.createdialog.startinst.time_out_and_retry"), s -> {
				retry[0] = System.currentTimeMillis();
				click(s, IDialogConstants.YES_LABEL);
			}), page("dbca.createdb.summary.title", s -> retry[1] = System.currentTimeMillis()),
					on(msg("dbca.createdialog.startinst.time_out_and_retry"), press(IDialogConstants.NO_LABEL)),
					on(Messages.getMessage("dbca.createdialog.log.startservice.errorinfo", "DmServiceTCTIME"), press(IDialogConstants.OK_LABEL)),
					page("dbca.createdb.summary.title", press(msg("dbca.createwizard.finishbutton.errortext"))));
			plan(finishSteps("dbca.finishdialog.type.create", finish));
			long start = System.currentTimeMillis();
			Startup.main(new String[0]);
			check();
			assertTrue(System.currentTimeMillis() - start > 8000);
			assertTrue(retry[1] - retry[0] < 2000, "the retry blocked the dialogs");
		} finally {
			// Restored even when an assertion fails, since the field is static.
			Constant.START_DB_TIME_OUT_SEC = timeout;
		}
		// The finish text must carry both the time-out action and the time-out note about the
		// service.
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.time_out"))
				&& finish[0].contains(msg("dbca.finishdialog.createservice.info.time_out")), finish[0]);
	}
}
