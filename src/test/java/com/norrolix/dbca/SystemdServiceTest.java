/*
 * Runs four ordered wizard jobs on one service, DmServiceTSEL7, each starting from what the one
 * before left. Create installs the database and its unit; delete-service removes only the service;
 * register installs a unit again for the kept database, with a dependent unit; and drop removes
 * the unit and the database. BeforeAll switches Globals.IS_EL7 on for all four, and AfterAll
 * restores it and removes what units and scripts remain.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.Globals;
import com.norrolix.tool.util.LinuxServiceUtil;

/**
 * The systemd branch of the four jobs, as root with Globals.IS_EL7: the systemctl stand-in
 * (first on PATH, see pom.xml) keeps its units in EL7_SYSTEMD_PATH under target/.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SystemdServiceTest {

	static {
		Ui.init();
	}

	static final String SVC = "DmServiceTSEL7";
	/**
	 * UNIT is the unit file and WANTS the link that enabling adds under multi-user.target.wants;
	 * the tests check both to tell enabled from disabled.
	 */
	static final File UNITS = new File(Globals.EL7_SYSTEMD_PATH);
	static final File UNIT = new File(UNITS, SVC + ".service");
	static final File WANTS = new File(UNITS, "multi-user.target.wants/" + SVC + ".service");
	static final File DB = new File(DM_HOME, "data/TSEL7DB");
	/**
	 * The IS_EL7 value from before the tests, restored in AfterAll.
	 */
	static boolean el7;

	private static String msg(String key, Object... args) {
		return Messages.getMessage(key, args);
	}

	static int systemctl(String... args) throws Exception {
		// Builds {"systemctl", args...}: systemctl("is-active", SVC) runs "systemctl is-active
		// DmServiceTSEL7" and returns its exit code, where 0 means success.
		String[] cmd = new String[args.length + 1];
		cmd[0] = "systemctl";
		System.arraycopy(args, 0, cmd, 1, args.length);
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	@BeforeAll
	static void systemd() {
		// The path is asserted before IS_EL7 is switched on, so that no unit is written outside
		// the build directory when the tests are run another way.
		assertTrue(UNITS.getPath().contains("target"), "run through Maven: the stand-in units go under target/");
		el7 = Globals.IS_EL7;
		Globals.IS_EL7 = true;
	}

	@AfterAll
	static void removeService() throws Exception {
		// The unit still exists only if a test stopped before removing it, so it is stopped and
		// disabled before it is deleted.
		if (UNIT.exists()) {
			systemctl("stop", SVC);
			systemctl("disable", SVC);
			UNIT.delete();
		}
		LinuxServiceUtil.delLinuxService(SVC, DM_HOME + "/bin", "DB");
		// DmTSASM.service is the dependent unit written by the register test.
		new File(UNITS, "DmTSASM.service").delete();
		Globals.IS_EL7 = el7;
	}

	/** Steps from the selection dialog through the first page of a drop or delete wizard. */
	static Ui.Step[] dropSteps(String operation, String entry) {
		// The drop and delete-service wizards share these pages. entry is the row picked on the
		// first page: the service name for delete, the instance name for drop. The final Confirm
		// is answered with OK.
		return new Ui.Step[] { on(msg("dbca.selectdialog.operationmode.title"), s -> {
			click(s, msg(operation));
			click(s, msg("dbca.selectdialog.operationmode.start"));
		}), page("dbca.dropdb.param.title", s -> {
			pick(s, entry);
			click(s, IDialogConstants.NEXT_LABEL);
		}), page("dbca.dropdb.summary.title", press(IDialogConstants.FINISH_LABEL)),
				on("Confirm", press(IDialogConstants.OK_LABEL)) };
	}

	@Test
	@Order(1)
	void createInstallsEnablesAndStartsAUnit() throws Exception {
		String[] finish = new String[1];
		plan(CreateDatabaseTest.createSteps("TSEL7DB", "TSEL7", 16401, false));
		plan(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.create", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);
		String unit = Files.readString(UNIT.toPath());
		// The unit starts the service script in DM_HOME/bin, and on this branch no script is
		// written to /etc/init.d.
		assertTrue(unit.contains("ExecStart=" + DM_HOME + "/bin/" + SVC + " start"), unit);
		assertTrue(Files.isSymbolicLink(WANTS.toPath()));
		assertEquals(0, systemctl("is-active", SVC));
		assertFalse(new File("/etc/init.d", SVC).exists());
	}

	@Test
	@Order(2)
	void deleteServiceStopsDisablesAndRemovesTheUnit() throws Exception {
		// The service is stopped outside the wizard first, and systemctl stop must exit with 0.
		assertEquals(0, systemctl("stop", SVC));
		String[] finish = new String[1];
		plan(dropSteps("dbca.selectdialog.operationmode.deleteservice", SVC));
		plan(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.delete", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);
		// NOFOLLOW_LINKS makes a dangling WANTS link count as still present.
		assertFalse(UNIT.exists() || Files.exists(WANTS.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
		assertFalse(new File(DM_HOME, "bin/" + SVC).exists());
		// The database itself is kept, for the register test.
		assertTrue(new File(DB, "dm.ini").isFile());
	}

	@Test
	@Order(3)
	void registerChecksTheDependentServiceAndInstallsAUnit() throws Exception {
		// a dependent service: its unit runs a script whose SERVICE_TYPE the page reads
		File script = new File(DM_HOME, "tsasm");
		// The dependent unit's ExecStart points at a script that does not exist yet; the page
		// reads SERVICE_TYPE from that script.
		Files.writeString(new File(UNITS, "DmTSASM.service").toPath(),
				"[Service]\nType=forking\nExecStart=" + script + " start\n");
		Files.writeString(new File(DM_HOME, "dmdcr.ini").toPath(), "DCR_N_GRP = 1\n");
		// Three warnings are expected in order: a unit that does not exist, a unit whose script
		// does not exist, and a script whose SERVICE_TYPE is DB. The last handler rewrites it to
		// ASM before pressing OK, so the final Finish passes.
		String[] warnings = new String[3];
		String[] finish = new String[1];
		plan(on(msg("dbca.selectdialog.operationmode.title"), s -> {
			click(s, msg("dbca.selectdialog.operationmode.createservice"));
			click(s, msg("dbca.selectdialog.operationmode.start"));
		}), page("dbca.regdb.param.title", press(msg("dbca.regdb.param.button.browse"))),
				chooseFile(new File(DB, "dm.ini").getPath()),
				page("dbca.regdb.param.title", s -> {
					set(field(s, msg("dbca.regdb.param.dcr_ini_path")), new File(DM_HOME, "dmdcr.ini").getPath());
					set(field(s, msg("dbca.regdb.param.dependent_service")), "DmTSNONE.service");
					click(s, IDialogConstants.FINISH_LABEL);
				}), on("Warning", s -> {
					warnings[0] = allText(s);
					click(s, IDialogConstants.OK_LABEL);
				}), page("dbca.regdb.param.title", s -> {
					set(field(s, msg("dbca.regdb.param.dependent_service")), "DmTSASM.service");
					click(s, IDialogConstants.FINISH_LABEL);
				}), on("Warning", s -> {
					warnings[1] = allText(s);
					click(s, IDialogConstants.OK_LABEL);
				}), page("dbca.regdb.param.title", s -> {
					try {
						// writeString throws a checked exception that the step's lambda cannot
						// declare, so it is wrapped.
						Files.writeString(script.toPath(), "#!/bin/sh\nSERVICE_TYPE=\"DB\"\n");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					click(s, IDialogConstants.FINISH_LABEL);
				}), on("Warning", s -> {
					warnings[2] = allText(s);
					try {
						Files.writeString(script.toPath(), "#!/bin/sh\nSERVICE_TYPE=\"ASM\"\n");
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
					click(s, IDialogConstants.OK_LABEL);
				}), page("dbca.regdb.param.title", press(IDialogConstants.FINISH_LABEL)));
		plan(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.reg", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(warnings[0].contains(msg("dbca.regdb.param.dependent_service_file_no_exist",
				new File(UNITS, "DmTSNONE.service").getPath())), warnings[0]);
		assertTrue(warnings[1].contains(msg("dbca.regdb.param.dependent_service_file_no_exist", script.getPath())),
				warnings[1]);
		assertTrue(warnings[2].contains(msg("dbca.regdb.param.dependent_service_is_not_asmsvr", script.getPath())),
				warnings[2]);
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);
		String unit = Files.readString(UNIT.toPath());
		// The registered unit requires the dependent unit named on the page.
		assertTrue(unit.contains("Requires=DmTSASM.service"), unit);
		assertTrue(Files.isSymbolicLink(WANTS.toPath()));
		assertEquals(0, systemctl("is-active", SVC));
	}

	@Test
	@Order(4)
	void dropStopsDisablesAndRemovesTheUnit() throws Exception {
		// Registering started the service again, so it is stopped before the drop.
		assertEquals(0, systemctl("stop", SVC));
		String[] finish = new String[1];
		plan(dropSteps("dbca.selectdialog.operationmode.dropdb", "TSEL7"));
		plan(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.drop", finish));
		Startup.main(new String[0]);
		check();
		assertTrue(finish[0].contains(msg("dbca.finishdialog.action.type.finish")), finish[0]);
		assertFalse(UNIT.exists() || Files.exists(WANTS.toPath(), java.nio.file.LinkOption.NOFOLLOW_LINKS));
		// Unlike delete-service, drop also removes dm.ini.
		assertFalse(new File(DB, "dm.ini").exists());
		assertFalse(new File(DM_HOME, "bin/" + SVC).exists());
	}
}
