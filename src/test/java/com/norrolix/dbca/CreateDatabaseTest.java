package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.LoadJDBCUtil;

class CreateDatabaseTest {

	static {
		Ui.init();
	}

	static final String PWD = "Create#2026x";

	private static String msg(String key) {
		return Messages.getMessage(key);
	}

	/** The steps from the selection dialog to the summary page, naming the database as given. */
	static Ui.Step[] createSteps(String db, String instance, int port, boolean samples) {
		return new Ui.Step[] {
				on(msg("dbca.selectdialog.operationmode.title"), s -> {
					click(s, msg("dbca.selectdialog.operationmode.createdb"));
					click(s, msg("dbca.selectdialog.operationmode.start"));
				}),
				page("dbca.createdb.template.title", press(IDialogConstants.NEXT_LABEL)),
				page("dbca.createdb.databasedir.title", press(IDialogConstants.NEXT_LABEL)),
				page("dbca.createdb.dbname.title", s -> {
					set(field(s, msg("dbca.createdb.dbname.name")), db);
					set(field(s, msg("dbca.createdb.dbname.instance")), instance);
					set(field(s, msg("dbca.createdb.dbname.port")), String.valueOf(port));
					click(s, IDialogConstants.NEXT_LABEL);
				}),
				page("dbca.createdb.filepath.title", press(IDialogConstants.NEXT_LABEL)),
				page("dbca.createdb.param.title", press(IDialogConstants.NEXT_LABEL)),
				page("dbca.createdb.passwd.title", s -> {
					for (Text t : texts(s)) {
						set(t, PWD);
					}
					click(s, IDialogConstants.NEXT_LABEL);
				}),
				page("dbca.createdb.sample.title", s -> {
					if (samples) {
						click(s, msg("dbca.createdb.sample.bookshop.select.sample"));
						click(s, msg("dbca.createdb.sample.dmhr.select.sample"));
					}
					click(s, IDialogConstants.NEXT_LABEL);
				}),
				page("dbca.createdb.summary.title", press(IDialogConstants.FINISH_LABEL)) };
	}

	/** Closes the finish dialog after checking that it reports success. */
	static Ui.Step[] finishSteps(String typeKey, String[] text) {
		return new Ui.Step[] { on(msg(typeKey), s -> {
			text[0] = allText(s);
			click(s, msg("dbca.finishdialog.button.finish"));
		}), on("Confirm", press(IDialogConstants.OK_LABEL)) };
	}

	@AfterAll
	static void removeService() throws Exception {
		LinuxServiceUtil.delLinuxService("DmServiceTCREATE", DM_HOME + "/bin", "DB");
	}

	@Test
	void createsDatabaseServiceAndSamples() throws Exception {
		String[] finish = new String[1];
		plan(createSteps("TCREATEDB", "TCREATE", 15236, true));
		plan(finishSteps("dbca.finishdialog.type.create", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);

		File dir = new File(DM_HOME, "data/TCREATEDB");
		for (String f : new String[] { "dm.ini", "dm.ctl", "SYSTEM.DBF", "MAIN.DBF", "ROLL.DBF", "TEMP.DBF",
				"TCREATEDB01.log", "TCREATEDB02.log" }) {
			assertTrue(new File(dir, f).isFile(), f);
		}
		List<String> ini = Files.readAllLines(new File(dir, "dm.ini").toPath());
		assertTrue(ini.stream().anyMatch(l -> l.matches("BDTA_SIZE\\s*=\\s*1000\\b.*")), ini.toString());
		assertTrue(ini.stream().anyMatch(l -> l.matches("MAX_SESSION_STATEMENT\\s*=\\s*20000\\b.*")), ini.toString());
		assertEquals(0, new ProcessBuilder("/etc/init.d/DmServiceTCREATE", "status").start().waitFor());

		LoadJDBCUtil.loadJDBCJar(DM_HOME);
		try (Connection c = LoadJDBCUtil.getConnection("jdbc:dm://127.0.0.1:15236", "SYSDBA", PWD);
				ResultSet rs = c.createStatement().executeQuery(
						"select (select count(*) from BOOKSHOP.BOOK), (select count(*) from DMHR.EMPLOYEE)")) {
			rs.next();
			assertTrue(rs.getInt(1) > 0 && rs.getInt(2) > 0);
		}
		assertTrue(SystemUtil.isPortUsed(15236));
	}
}
