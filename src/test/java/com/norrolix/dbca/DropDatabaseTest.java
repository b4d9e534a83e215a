/*
 * Tests the drop-database and delete-service jobs on databases first made with the create wizard
 * steps of CreateDatabaseTest. planCreate plans that creation and the continue click on its finish
 * dialog, so each test's later steps start again at the selection dialog within the same
 * Startup.main run. The tests then check the summary and finish texts, the OS service list, the
 * boot links under /etc/rc?.d, the init.d script and the files on disk, and removeServices deletes
 * the three test services after all tests.
 */
package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.Consumer;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.Test;

import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.tool.util.LinuxServiceUtil;
import com.norrolix.tool.util.ServiceUtil;

/** The drop-database and delete-service jobs, on databases made with the create wizard. */
class DropDatabaseTest {

	static {
		// Runs when the class loads, before any test plans steps.
		Ui.init();
	}

	@AfterAll
	static void removeServices() throws Exception {
		for (String name : new String[] { "TDDROP", "TDCHK", "TDDEL" }) {
			LinuxServiceUtil.delLinuxService("DmService" + name, DM_HOME + "/bin", "DB");
		}
	}

	private static String msg(String key) {
		return Messages.getMessage(key);
	}

	/** Creates database <instance>DB through the wizard, then continues to the selection dialog. */
	private static void planCreate(String instance, int port, Consumer<Shell> pathPage) {
		// Steps are matched by name, which for a page is its translated title; when pathPage is
		// given it replaces the file path page's step, otherwise the default Next is kept.
		Ui.Step[] steps = CreateDatabaseTest.createSteps(instance + "DB", instance, port, false);
		for (int i = 0; i < steps.length && pathPage != null; i++) {
			if (steps[i].name().equals(msg("dbca.createdb.filepath.title"))) {
				steps[i] = page("dbca.createdb.filepath.title", pathPage);
			}
		}
		plan(steps);
		// Continue on the create finish dialog returns to the selection dialog, where the test's
		// next planned step takes over.
		plan(on(msg("dbca.finishdialog.type.create"), s -> click(s, msg("dbca.finishdialog.button.continue"))));
	}

	private static Ui.Step choose(String key) {
		return on(msg("dbca.selectdialog.operationmode.title"), s -> {
			click(s, msg(key));
			click(s, msg("dbca.selectdialog.operationmode.start"));
		});
	}

	private static List list(Shell s) {
		// Only a visible List is taken, and the first one found.
		return find(s, List.class, x -> x.isVisible()).get(0);
	}

	/** Chooses the entry in the first page's list and goes on. */
	private static void selectAndNext(Shell s, String entry) {
		List l = list(s);
		// indexOf gives -1 for a missing entry, and the message then lists what the page offers.
		assertTrue(l.indexOf(entry) >= 0, Arrays.toString(l.getItems()));
		l.setSelection(l.indexOf(entry));
		// setSelection raises no event of its own, so one is sent by hand for the page's listener
		// to see the choice.
		l.notifyListeners(SWT.Selection, new Event());
		click(s, IDialogConstants.NEXT_LABEL);
	}

	private static void iniPathAndNext(Shell s, String path) {
		set(field(s, msg("dbca.dropdb.param.inipath")), path);
		click(s, IDialogConstants.NEXT_LABEL);
	}

	private static void run(String... command) {
		try {
			// Fails on a nonzero exit, naming the command; checked exceptions are wrapped so run
			// can be called from the step lambdas.
			assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor(), String.join(" ", command));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Boot links of the service in /etc/rc?.d. */
	private static long links(String service) {
		// Matches rc0.d to rc6.d and rcS.d.
		File[] dirs = new File("/etc").listFiles(f -> f.getName().matches("rc[0-6S]\\.d"));
		// Counts names made of S or K, two digits and the service name, such as
		// S20DmServiceTDDROP; the service name is used as regex text.
		return Arrays.stream(dirs).flatMap(d -> Arrays.stream(d.list()))
				.filter(n -> n.matches("[SK]\\d\\d" + service)).count();
	}

	private static boolean registered(String service) {
		return ServiceUtil.getOsServiceList(false).stream().anyMatch(o -> o.getServiceName().equals(service));
	}

	@Test
	void dropRemovesServiceAndEveryFileAlsoOutsideTheDirectory() throws Exception {
		File dir = new File(DM_HOME, "data/TDDROPDB");
		File redo = new File(DM_HOME, "redo/TDDROPDB02.log");
		// Moves the second redo log to DM_HOME/redo, outside the database directory, by editing
		// row 1 through the page's private logPathTableViewer field and its cell modifier.
		planCreate("TDDROP", 16236, s -> {
			try {
				Field f = ((WizardDialog) s.getData()).getCurrentPage().getClass().getDeclaredField("logPathTableViewer");
				f.setAccessible(true);
				CommonTableViewer v = (CommonTableViewer) f.get(((WizardDialog) s.getData()).getCurrentPage());
				v.getCellModifier().modify(v.getTable().getItem(1), "0", redo.getPath());
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
			click(s, IDialogConstants.NEXT_LABEL);
		});
		// One-element arrays let the step lambdas hand their results back to the test.
		String[] summary = new String[1], finish = new String[1], services = new String[1];
		long[] linksBefore = new long[1];
		plan(choose("dbca.selectdialog.operationmode.dropdb"), page("dbca.dropdb.param.title", s -> {
			assertTrue(redo.isFile() && new File(dir, "SYSTEM.DBF").isFile());
			// Counted before the drop, so the later zero shows links were removed rather than
			// never made.
			linksBefore[0] = links("DmServiceTDDROP");
			// Stopped first, since
			// dropIsRefusedForWrongIniPathsWhileRunningAndWhenTheControlFileListsOtherFiles shows
			// a drop of a running instance is refused.
			run("/etc/init.d/DmServiceTDDROP", "stop");
			selectAndNext(s, "TDDROP");
		}), page("dbca.dropdb.summary.title", s -> {
			summary[0] = allText(s);
			click(s, IDialogConstants.FINISH_LABEL);
		}), on(msg("dbca.dropwizard.drop.infotext2"), press(IDialogConstants.OK_LABEL)),
				on(msg("dbca.finishdialog.type.drop"), s -> {
					finish[0] = allText(s);
					click(s, msg("dbca.finishdialog.button.continue"));
				}), choose("dbca.selectdialog.operationmode.deleteservice"), page("dbca.dropdb.param.title", s -> {
					// The delete-service list is read after the drop and cancelled, to show the
					// dropped service is no longer offered.
					services[0] = Arrays.toString(list(s).getItems());
					click(s, IDialogConstants.CANCEL_LABEL);
				}));
		Startup.main(new String[0]);
		check();

		for (String line : new String[] { "Instance name: TDDROP", "Service name: DmServiceTDDROP", "Port: 16236",
				"Database directory: " + dir, msg("dbca.dropdb.summary.info.logfile") + "\n" + redo + "\n" }) {
			assertTrue(summary[0].contains(line), summary[0]);
		}
		// The database's own TDDROPDB01.log and dm.ctl are not listed in the summary.
		assertFalse(summary[0].contains("TDDROPDB01.log") || summary[0].contains("dm.ctl"), summary[0]);
		assertTrue(finish[0].contains(msg("dbca.finishdialog.type.drop") + msg("dbca.finishdialog.action.type.finish")),
				finish[0]);
		assertFalse(services[0].contains("DmServiceTDDROP"), services[0]);
		assertFalse(registered("DmServiceTDDROP"));
		assertTrue(linksBefore[0] > 0);
		assertEquals(0, links("DmServiceTDDROP"));
		assertFalse(new File("/etc/init.d/DmServiceTDDROP").exists());
		assertFalse(dir.exists() || redo.exists());
	}

	@Test
	void dropIsRefusedForWrongIniPathsWhileRunningAndWhenTheControlFileListsOtherFiles() throws Exception {
		File dir = new File(DM_HOME, "data/TDCHKDB");
		File ini = new File(dir, "dm.ini"), ctl = new File(dir, "dm.ctl");
		File stray = new File(DM_HOME, "stray/dm.ini"), other = new File(DM_HOME, "other");
		String[] summary = new String[1];
		java.util.List<String> boxes = new java.util.ArrayList<>();
		// answers each message box, declining where it asks
		Ui.Step box = new Ui.Step("message box", s -> s.getData() instanceof MessageDialog, s -> {
			boxes.add(allText(s).trim());
			click(s, s.getText().equals("Confirm") ? IDialogConstants.CANCEL_LABEL : IDialogConstants.OK_LABEL);
		});
		// Passing null keeps the default file path page.
		planCreate("TDCHK", 16237, null);
		plan(choose("dbca.selectdialog.operationmode.dropdb"), page("dbca.dropdb.param.title", s -> {
			click(s, msg("dbca.dropdb.param.type.inipath"));
			// A path that does not exist gives the first refusal.
			iniPathAndNext(s, DM_HOME + "/nowhere/dm.ini");
		}), box, page("dbca.dropdb.param.title", s -> iniPathAndNext(s, ctl.getPath())), box,
				page("dbca.dropdb.param.title", s -> {
					stray.getParentFile().mkdirs();
					// A copy of the real dm.ini in another directory has valid content but the
					// wrong place, and gives the third refusal.
					run("cp", ini.getPath(), stray.getPath());
					iniPathAndNext(s, stray.getPath());
				}), box, page("dbca.dropdb.param.title", s -> iniPathAndNext(s, dir + "/../TDCHKDB/dm.ini")),
				page("dbca.dropdb.summary.title", s -> {
					summary[0] = allText(s);
					// The instance still runs, so this Finish is refused.
					click(s, IDialogConstants.FINISH_LABEL);
				}), box, page("dbca.dropdb.summary.title", s -> {
					run("/etc/init.d/DmServiceTDCHK", "stop");
					// another database's control file takes the place of this one's
					run(DM_HOME + "/bin/dminit", "PATH=" + other, "DB_NAME=TDOTHER");
					run("cp", other + "/TDOTHER/dm.ctl", ctl.getPath());
					click(s, IDialogConstants.FINISH_LABEL);
				}), box, page("dbca.dropdb.summary.title", s -> {
					// a control file that dmctlcvt cannot read
					run("sh", "-c", "echo broken > " + ctl);
					click(s, IDialogConstants.FINISH_LABEL);
				}), box, box, page("dbca.dropdb.summary.title", press(IDialogConstants.CANCEL_LABEL)));
		Startup.main(new String[0]);
		check();

		assertEquals(Arrays.asList(msg("dbca.dropdb.param.filedialog.inifilenofind.errorinfo"),
				msg("dbca.dropdb.param.filedialog.selectini.errorinfo"),
				msg("dbca.dropdb.param.filedialog.inierror.errorinfo"), msg("dbca.dropwizard.drop.infotext1"),
				msg("dbca.dropwizard.drop.infotext4")), boxes.subList(0, 5));
		assertEquals(java.util.Set.of(msg("dbca.dropwizard.drop.infotext4"),
				Messages.getMessage("dbca.dropwizard.drop.errorinfo", dir.getPath())), java.util.Set.copyOf(boxes.subList(5, 7)));
		// The summary names the instance and its service on consecutive lines.
		assertTrue(summary[0].contains("Instance name: TDCHK\nService name: DmServiceTDCHK\n"), summary[0]);
		// After every refusal the service stays registered and the files stay on disk.
		assertTrue(registered("DmServiceTDCHK"));
		assertTrue(new File(dir, "SYSTEM.DBF").isFile() && new File(dir, "TDCHKDB01.log").isFile() && ini.isFile());
	}

	@Test
	void deleteServiceRemovesTheServiceAndKeepsEveryFile() throws Exception {
		String[] finish = new String[1];
		planCreate("TDDEL", 16238, null);
		plan(choose("dbca.selectdialog.operationmode.deleteservice"),
				page("dbca.dropdb.param.title", s -> selectAndNext(s, "DmServiceTDDEL")),
				page("dbca.dropdb.summary.title", press(IDialogConstants.FINISH_LABEL)),
				on(msg("dbca.dropwizard.delete.infotext1"), press(IDialogConstants.OK_LABEL)),
				page("dbca.dropdb.summary.title", s -> {
					// The instance still listens on its port here, showing the first Finish did
					// not stop it.
					assertTrue(SystemUtil.isPortUsed(16238));
					run("/etc/init.d/DmServiceTDDEL", "stop");
					click(s, IDialogConstants.FINISH_LABEL);
				}), on(msg("dbca.dropwizard.delete.infotext2"), press(IDialogConstants.OK_LABEL)));
		plan(CreateDatabaseTest.finishSteps("dbca.finishdialog.type.delete", finish));
		Startup.main(new String[0]);
		check();

		assertTrue(finish[0].contains(msg("dbca.finishdialog.type.delete") + msg("dbca.finishdialog.action.type.finish")),
				finish[0]);
		assertFalse(registered("DmServiceTDDEL"));
		// The service, its boot links and init.d script are gone, while every database file is
		// kept.
		assertEquals(0, links("DmServiceTDDEL"));
		assertFalse(new File("/etc/init.d/DmServiceTDDEL").exists());
		File dir = new File(DM_HOME, "data/TDDELDB");
		for (String f : new String[] { "dm.ini", "dm.ctl", "SYSTEM.DBF", "MAIN.DBF", "ROLL.DBF", "TEMP.DBF",
				"TDDELDB01.log", "TDDELDB02.log" }) {
			assertTrue(new File(dir, f).isFile(), f);
		}
	}
}
