/*
 * Tests the wizard that registers an existing database as an OS service. The wizard tests plan the
 * dialogs they expect, run Startup.main, then call check and inspect the files, scripts and
 * services left behind. chooseIni, fill and refused build the input for the register page, and ini
 * writes small dm.ini files under DM_HOME/data/tr. TaskMetaData is static state shared with the
 * running program, so chooseIni writes to it directly. Every service made here is deleted by name
 * after all tests.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.wizard.CommonWizard;
import com.norrolix.common.i18n.Messages;
import com.norrolix.dbca.task.TaskMetaData;
import com.norrolix.tool.model.Item;
import com.norrolix.tool.model.OsInstanceService;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

class RegisterServiceTest {

	static {
		Ui.init();
	}

	static final String BIN = DM_HOME + "/bin";

	private static String msg(String key) {
		return Messages.getMessage(key);
	}

	@AfterAll
	static void removeServices() throws Exception {
		// TRFRESH and TRCOPY only exist when a refusal failed and the job ran
		for (String name : new String[] { "TRREG", "TRRULE", "TRFRESH", "TRCOPY" }) {
			// Each name gets the DmService prefix, so TRREG gives DmServiceTRREG, the name the
			// first test checks.
			LinuxServiceUtil.delLinuxService("DmService" + name, BIN, "DB");
		}
	}

	/**
	 * One step for the operation-mode dialog: it chooses creating a service, then start, which
	 * leads to the register page that the other steps match.
	 */
	static Ui.Step openWizard() {
		return on(msg("dbca.selectdialog.operationmode.title"), s -> {
			click(s, msg("dbca.selectdialog.operationmode.createservice"));
			click(s, msg("dbca.selectdialog.operationmode.start"));
		});
	}

	/**
	 * Lets Finish be pressed without the page's own checks. The dialog is taken from the shell's
	 * data and its current wizard is told it can finish; updateButtons then carries that state to
	 * the Finish button before the next click.
	 */
	static void enableFinish(Shell s) {
		WizardDialog d = (WizardDialog) s.getData();
		((CommonWizard) d.getCurrentPage().getWizard()).setCanFinish(true);
		d.updateButtons();
	}

	/**
	 * What the browse button does with a chosen dm.ini that passes Item.check, without its native
	 * file dialog: shows the path, takes over the dm.ini values, enables Finish.
	 */
	static void chooseIni(Shell s, File ini) {
		Item item = read(ini);
		assertTrue(item.check(), ini.getPath());
		set(field(s, msg("dbca.regdb.param.inipath")), ini.getPath());
		// The register task's shared state in TaskMetaData gets the same ini path, data path and
		// old instance name the form shows, which keeps the two in step.
		TaskMetaData.regIniFilePath = ini.getPath();
		TaskMetaData.dataPath = item.getDataPath();
		TaskMetaData.oldInstanceName = item.getInstanceName();
		fill(s, item.getInstanceName(), item.getPort());
		set(field(s, msg("dbca.regdb.param.dbdir")), item.getDataPath());
		enableFinish(s);
	}

	static void fill(Shell s, String instance, String port) {
		set(field(s, msg("dbca.regdb.param.instname")), instance);
		set(field(s, msg("dbca.regdb.param.port")), port);
	}

	/**
	 * Item.check depends on what readIni found; for a file that does not exist the last test
	 * expects check to return false rather than throw.
	 */
	static Item read(File ini) {
		Item item = new Item();
		item.setIniPath(ini.getPath());
		ServiceUtil.readIni(item);
		return item;
	}

	/** A hand-written dm.ini in data/tr/dir whose database directory is data/tr/systemDir. */
	static File ini(String dir, String instance, int port, String systemDir) throws Exception {
		File d = new File(DM_HOME, "data/tr/" + dir), sys = new File(DM_HOME, "data/tr/" + systemDir);
		d.mkdirs();
		File f = new File(d, "dm.ini");
		// For ini("copy", "TRCOPY", 16122, "reg") the file lands in data/tr/copy, but SYSTEM_PATH
		// and CTL_PATH point into data/tr/reg, the same database directory as the "reg" file.
		Files.writeString(f.toPath(), "INSTANCE_NAME = " + instance + "\nPORT_NUM = " + port + "\nCTL_PATH = " + sys
				+ "/dm.ctl\nSYSTEM_PATH = " + sys + "\n");
		return f;
	}

	/** Presses Finish after the input and expects the error with the message of key. */
	static Ui.Step[] refused(String key, Consumer<Shell> input) {
		// Two steps per refusal: on the register page, run the input and press Finish, then close
		// with OK the box matched by the message of "dbca.regdb.param." + key + ".errorinfo";
		// "port.empty" gives "dbca.regdb.param.port.empty.errorinfo".
		return new Ui.Step[] { page("dbca.regdb.param.title", s -> {
			input.accept(s);
			click(s, IDialogConstants.FINISH_LABEL);
		}), on(msg("dbca.regdb.param." + key + ".errorinfo"), press(IDialogConstants.OK_LABEL)) };
	}

	@Test
	void registersADatabaseMadeByDminitAndStartsItInMountMode() throws Exception {
		// a database without a service, as a user makes it with the installation's dminit
		Process p = new ProcessBuilder(BIN + "/dminit", "PATH=" + DM_HOME + "/data", "DB_NAME=TRREGDB",
				"INSTANCE_NAME=TRORIG", "PORT_NUM=16110", "SYSDBA_PWD=" + CreateDatabaseTest.PWD,
				"SYSAUDITOR_PWD=" + CreateDatabaseTest.PWD).inheritIO().start();
		// dminit must exit with 0, leaving data/TRREGDB with instance TRORIG on port 16110 and no
		// service.
		assertEquals(0, p.waitFor());
		File dir = new File(DM_HOME, "data/TRREGDB"), ini = new File(dir, "dm.ini");
		// A one-element array lets the finish step's lambda hand the finish text back to the test.
		String[] finish = new String[1];
		plan(openWizard(), page("dbca.regdb.param.title", s -> {
			chooseIni(s, ini);
			// The TRORIG and 16110 read from dm.ini are overwritten after chooseIni, so
			// registering also renames the instance and moves its port, as the dm.ini check below
			// confirms.
			fill(s, "TRREG", "16111");
			click(s, msg("dbca.regdb.param.starttype.mount"));
			click(s, IDialogConstants.FINISH_LABEL);
		}));
		plan(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.reg", finish));
		Startup.main(new String[0]);
		check();
		// Each value is searched with a newline on both sides, so it must stand as a whole line of
		// the finish text; "\n16111\n" cannot match inside a longer number.
		for (String s : new String[] { msg("dbca.finishdialog.action.type.finish"), "\nTRREG\n",
				"\nDmServiceTRREG\n", "\n16111\n", "\n" + dir + "\n" }) {
			assertTrue(finish[0].contains(s), s + " not in " + finish[0]);
		}
		List<String> lines = Files.readAllLines(ini.toPath());
		assertTrue(lines.contains("INSTANCE_NAME = TRREG") && lines.contains("PORT_NUM = 16111"), lines.toString());
		// Exit code 0 from the init.d script's status, together with the log's MOUNT line, shows
		// the service was started in the mount mode chosen on the page.
		assertEquals(0, new ProcessBuilder("/etc/init.d/DmServiceTRREG", "status").start().waitFor());
		assertTrue(Files.readString(Path.of(DM_HOME, "log/DmServiceTRREG.log")).contains("SYSTEM IS READY (MOUNT)"));
		// The OS service list must also map DmServiceTRREG back to an item whose instance name is
		// TRREG.
		assertTrue(ServiceUtil.getOsServiceList(false).stream().anyMatch(o -> o.getServiceName().equals("DmServiceTRREG")
				&& "TRREG".equals(((OsInstanceService) o).getItem().getInstanceName())));
	}

	@Test
	void finishRefusesEachInvalidSettingWithItsMessage() throws Exception {
		// reg and sameDir share the database directory data/tr/reg, while fresh has its own;
		// fresh's name TRFRESH and port 16121 are the valid values each refusal alters.
		File reg = ini("reg", "TRRULE", 16120, "reg"), fresh = ini("new", "TRFRESH", 16121, "new"),
				sameDir = ini("copy", "TRCOPY", 16122, "reg");
		// a registered service (not started) that the new one must not clash with
		LinuxServiceUtil.createDmServiceFile(BIN, reg.getPath(), "", "DmServiceTRRULE", false);
		// The script is written to BIN, moved into /etc/init.d and made executable, giving the
		// page a registered service whose port 16120, name TRRULE and dm.ini must not be reused.
		File script = Files.move(Path.of(BIN, "DmServiceTRRULE"), Path.of("/etc/init.d/DmServiceTRRULE")).toFile();
		LinuxServiceUtil.chmod755ToFile(script);
		plan(openWizard());
		// All refusals run in one session of the page, in this order: the first comes before any
		// dm.ini is chosen, and the later ones keep the fresh dm.ini chosen in the next step.
		plan(refused("inipath.empty", RegisterServiceTest::enableFinish));
		plan(refused("instance.empty", s -> {
			chooseIni(s, fresh);
			// A single space is expected to count as an empty instance name.
			fill(s, " ", "16121");
		}));
		plan(refused("port.empty", s -> fill(s, "TRFRESH", "")));
		plan(refused("port.error", s -> fill(s, "TRFRESH", "16121x")));
		// 99999999999 is all digits but too large for an int; it is expected to be refused as
		// malformed, like 16121x.
		plan(refused("port.error", s -> fill(s, "TRFRESH", "99999999999")));
		// Both 1023 and 65535 are expected to fall outside the accepted range.
		plan(refused("port.outofrange", s -> fill(s, "TRFRESH", "1023")));
		plan(refused("port.outofrange", s -> fill(s, "TRFRESH", "65535")));
		// 16123 is held by the ServerSocket opened below while the program runs; 16120 belongs to
		// DmServiceTRRULE.
		plan(refused("port.isused", s -> fill(s, "TRFRESH", "16123")));
		plan(refused("port.isusedforother", s -> fill(s, "TRFRESH", "16120")));
		plan(refused("instance.isusedforother", s -> fill(s, "TRRULE", "16121")));
		plan(refused("inipath.isusedforother", s -> {
			chooseIni(s, reg);
			fill(s, "TRFRESH", "16121");
		}));
		// sameDir brings its own name TRCOPY and port 16122, so only its database directory,
		// shared with reg, is left to clash.
		plan(refused("dbname.isusedforother", s -> chooseIni(s, sameDir)));
		// a browsed dm.ini that fails the check leaves the one chosen before in the field
		File broken = new File(DM_HOME, "data/tr/broken/dm.ini");
		broken.getParentFile().mkdirs();
		// Only an instance name is written, so Item.check fails on this file.
		Files.writeString(broken.toPath(), "INSTANCE_NAME = TRBROKEN\n");
		String[] shown = new String[1];
		// Browsing goes through chooseFile here instead of chooseIni, so the page handles the
		// chosen files itself: fresh is accepted, broken brings the inierror box, then the field
		// is read and the wizard cancelled.
		plan(page("dbca.regdb.param.title", press(msg("dbca.regdb.param.button.browse"))), chooseFile(fresh.getPath()),
				page("dbca.regdb.param.title", press(msg("dbca.regdb.param.button.browse"))), chooseFile(broken.getPath()),
				on(msg("dbca.regdb.param.filedialog.inierror.errorinfo"), press(IDialogConstants.OK_LABEL)),
				page("dbca.regdb.param.title", s -> {
					shown[0] = field(s, msg("dbca.regdb.param.inipath")).getText();
					click(s, IDialogConstants.CANCEL_LABEL);
				}));
		// Port 16123 stays bound on loopback for the whole run and is freed when Startup.main
		// returns.
		try (ServerSocket busy = new ServerSocket(16123, 1, InetAddress.getLoopbackAddress())) {
			Startup.main(new String[0]);
		}
		check();
		assertEquals(fresh.getPath(), shown[0]);
	}

	@Test
	void readIniTakesTheFirstTokenAndCheckNeedsNameNumericPortAndPaths() throws Exception {
		File f = ini("good", "TRGOOD", 16130, "good");
		// A commented-out INSTANCE_NAME line goes first and a trailing comment follows the port,
		// so readIni must skip comment lines and take only a value's first token: "PORT_NUM =
		// 16130   # listener" still reads as 16130.
		String good = "# INSTANCE_NAME = OLD\n" + Files.readString(f.toPath()).replace("16130", "16130   # listener");
		Files.writeString(f.toPath(), good);
		Item item = read(f);
		assertTrue(item.check());
		String sys = new File(DM_HOME, "data/tr/good").getPath();
		assertEquals(List.of("TRGOOD", "16130", sys, sys + "/dm.ctl"),
				List.of(item.getInstanceName(), item.getPort(), item.getDataPath(), item.getCtlPath()));
		// Each variant breaks one rule: a non-numeric port, no CTL_PATH, no real INSTANCE_NAME, an
		// empty SYSTEM_PATH, and an empty file. The "\n" in the INSTANCE_NAME pattern spares the
		// commented line at the very start.
		for (String broken : new String[] { good.replace("16130", "abc"), good.replaceAll("CTL_PATH.*\n", ""),
				good.replaceAll("\nINSTANCE_NAME.*", ""), good.replaceAll("SYSTEM_PATH.*", "SYSTEM_PATH ="), "" }) {
			Files.writeString(f.toPath(), broken);
			assertFalse(read(f).check(), broken);
		}
		// A dm.ini path that does not exist also fails the check.
		assertFalse(read(new File(DM_HOME, "data/tr/none/dm.ini")).check());
	}
}
