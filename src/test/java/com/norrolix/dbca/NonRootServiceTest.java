package com.norrolix.dbca;

import static com.norrolix.dbca.Ui.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import com.norrolix.common.i18n.Messages;
import com.norrolix.tool.Globals;
import com.norrolix.tool.util.LinuxServiceUtil;

/**
 * The non-root branch of the four jobs, with init.d and with systemd (the stand-in). A child JVM
 * runs them as a user who owns its copy of the installation (Ui copies it); the commands that its
 * dialogs show are run as root here, as an administrator would run them in a terminal.
 */
class NonRootServiceTest {

	static {
		Ui.init();
	}

	static final String USER = "tsdbca";
	static final String SVC = "DmServiceTSNR";
	static final File INITD = new File("/etc/init.d", SVC);
	static final File UNIT = new File(Globals.EL7_SYSTEMD_PATH, SVC + ".service");
	static final File OTHER = new File(Globals.EL7_SYSTEMD_PATH, "DmServiceTSROOT.service");
	static final String ORIGINAL = new File("target/dmhome").getAbsolutePath();
	static final List<File> dirs = new ArrayList<>();

	private static String msg(String key, Object... args) {
		return Messages.getMessage(key, args);
	}

	static int sh(String command) throws Exception {
		return new ProcessBuilder("sh", "-c", command).inheritIO().start().waitFor();
	}

	/** What root is asked to run to stop or restart the service. */
	static String root(boolean el7, String verb) {
		return el7 ? "systemctl " + verb + " " + SVC + ".service" : INITD + " " + verb;
	}

	@AfterAll
	static void removeServiceAndUser() throws Exception {
		if (UNIT.exists()) {
			sh(root(true, "stop") + "; systemctl disable " + SVC + "; rm " + UNIT);
		}
		if (INITD.exists()) {
			sh(INITD + " stop");
			LinuxServiceUtil.delLinuxService(SVC, "/nonexistent", "DB");
		}
		OTHER.delete();
		new File(Globals.EL7_SYSTEMD_PATH, "tsroot").delete();
		sh("userdel " + USER);
		for (File dir : dirs) {
			sh("rm -rf " + dir);
		}
	}

	@ParameterizedTest
	@ValueSource(booleans = { false, true })
	void jobsAsAUserWhoOwnsTheInstallation(boolean el7) throws Exception {
		assertTrue(UNIT.getPath().contains("target"), "run through Maven: the stand-in units go under target/");
		sh("id " + USER + " >/dev/null 2>&1 || useradd -M -s /bin/sh " + USER);
		// a root's service whose dm.ini the user cannot read: left out of the user's lists
		File script = new File(Globals.EL7_SYSTEMD_PATH, "tsroot");
		script.getParentFile().mkdirs();
		Files.writeString(script.toPath(), "SERVICE_TYPE=\"DB\"\nINI_PATH=\"" + DM_HOME + "/dm.ini\"\n");
		Files.writeString(new File(DM_HOME, "dm.ini").toPath(), "INSTANCE_NAME = TSROOT\nPORT_NUM = 16499\n");
		Files.writeString(OTHER.toPath(), "[Service]\nExecStart=" + script + " start\n");
		File dir = Files.createTempDirectory("tsdbca").toFile();
		dirs.add(dir);
		// the child's class path, readable by the user
		List<String> cp = new ArrayList<>();
		for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
			File f = new File(entry);
			if (f.isFile()) {
				File copy = new File(dir, cp.size() + "-" + f.getName());
				Files.copy(f.toPath(), copy.toPath());
				entry = copy.getPath();
			}
			cp.add(entry);
		}
		ProcessBuilder pb = new ProcessBuilder("setpriv", "--reuid=" + USER, "--regid=" + USER, "--init-groups",
				System.getProperty("java.home") + "/bin/java", "-cp", String.join(File.pathSeparator, cp),
				"-Djava.io.tmpdir=" + dir, "-Duser.home=" + dir, "-DDM_HOME=" + ORIGINAL, "-DIS_EL7=" + el7,
				NonRootServiceTest.class.getName());
		pb.environment().put("HOME", dir.getPath());
		String xauth = System.getenv("XAUTHORITY");
		if (xauth != null) {
			Files.copy(new File(xauth).toPath(), new File(dir, "Xauthority").toPath());
			pb.environment().put("XAUTHORITY", dir + "/Xauthority");
		}
		sh("chown -R " + USER + " " + dir);
		Process child = pb.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		new Thread(() -> {
			try {
				if (!child.waitFor(10, TimeUnit.MINUTES)) {
					child.destroyForcibly();
				}
			} catch (InterruptedException e) {
				child.destroyForcibly();
			}
		}).start();
		List<String> asked = new ArrayList<>();
		StringBuilder out = new StringBuilder();
		try (BufferedReader in = new BufferedReader(new InputStreamReader(child.getInputStream()));
				PrintStream reply = new PrintStream(child.getOutputStream(), true)) {
			for (String line; (line = in.readLine()) != null;) {
				out.append(line).append('\n');
				if (line.startsWith("ROOT ")) {
					asked.add(line.substring(5));
					reply.println(sh(line.substring(5)));
				}
			}
		}
		assertEquals(0, child.waitFor(), out.toString());
		String home = asked.get(0).substring(0, Math.max(0, asked.get(0).indexOf("/script/root/")));
		String units = el7 ? " -d " + Globals.EL7_SYSTEMD_PATH : "";
		String install = home + "/script/root/dm_service_installer.sh -s " + home + "/bin/" + SVC + units;
		String uninstall = home + "/script/root/dm_service_uninstaller.sh -n " + SVC + units;
		assertEquals(List.of(install, root(el7, "restart"), root(el7, "stop"), uninstall, install,
				root(el7, "stop"), uninstall), asked);
		assertFalse(INITD.exists() || UNIT.exists());
	}

	/** Asks "root" (the test) to run a command and waits until it has. */
	static void asRoot(BufferedReader in, String command) {
		System.out.println("ROOT " + command);
		try {
			in.readLine();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs the commands that the root-script dialog shows, as root, then closes it. */
	static Ui.Step rootShell(BufferedReader in) {
		return on("Run as root", s -> {
			Text commands = find(s, Text.class, t -> true).get(0);
			for (String command : commands.getText().split("\n")) {
				asRoot(in, command);
			}
			click(s, IDialogConstants.OK_LABEL);
		});
	}

	/** Runs the planned job from Startup and checks that its finish dialog reports success. */
	static void finish(String type) {
		String[] text = new String[1];
		plan(CreateDatabaseTest.finishSteps(type, text));
		Startup.main(new String[0]);
		check();
		assertTrue(text[0].contains(msg("dbca.finishdialog.action.type.finish")), text[0]);
	}

	/** The child JVM: the jobs as the user. */
	public static void main(String[] args) {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
			File bin = new File(DM_HOME, "bin");
			boolean el7 = Globals.IS_EL7;
			File installed = el7 ? UNIT : INITD;
			// a user who does not own the installation may not create a database
			System.setProperty("DM_HOME", ORIGINAL);
			String[] warning = new String[1];
			plan(on(msg("dbca.selectdialog.operationmode.title"), s -> {
				click(s, msg("dbca.selectdialog.operationmode.createdb"));
				click(s, msg("dbca.selectdialog.operationmode.start"));
			}), on("Warning", s -> {
				warning[0] = allText(s);
				click(s, IDialogConstants.OK_LABEL);
			}));
			Startup.main(new String[0]);
			check();
			assertTrue(warning[0].contains(msg("dbca.chek_user_name.info", ORIGINAL, "root")), warning[0]);
			System.setProperty("DM_HOME", DM_HOME);

			// create: the install, then the restart after the parameter adjustment
			plan(CreateDatabaseTest.createSteps("TSNRDB", "TSNR", 16411, false));
			plan(rootShell(in), on("Information", press(IDialogConstants.OK_LABEL)), rootShell(in));
			finish("dbca.finishdialog.type.create");
			assertTrue(LinuxServiceUtil.isLinuxServiceRunning(SVC));

			// delete service: stopped by root first, uninstalled by root after the finish dialog
			asRoot(in, root(el7, "stop"));
			plan(SystemdServiceTest.dropSteps("dbca.selectdialog.operationmode.deleteservice", SVC));
			plan(rootShell(in));
			finish("dbca.finishdialog.type.delete");
			assertFalse(installed.exists());

			// register: installed by root, then found running
			plan(on(msg("dbca.selectdialog.operationmode.title"), s -> {
				click(s, msg("dbca.selectdialog.operationmode.createservice"));
				click(s, msg("dbca.selectdialog.operationmode.start"));
			}), page("dbca.regdb.param.title", press(msg("dbca.regdb.param.button.browse"))),
					chooseFile(DM_HOME + "/data/TSNRDB/dm.ini"),
					page("dbca.regdb.param.title", press(IDialogConstants.FINISH_LABEL)), rootShell(in));
			finish("dbca.finishdialog.type.reg");
			assertTrue(LinuxServiceUtil.isLinuxServiceRunning(SVC));

			// drop
			asRoot(in, root(el7, "stop"));
			plan(SystemdServiceTest.dropSteps("dbca.selectdialog.operationmode.dropdb", "TSNR"));
			plan(rootShell(in));
			finish("dbca.finishdialog.type.drop");
			assertFalse(installed.exists() || new File(DM_HOME, "data/TSNRDB/dm.ini").exists()
					|| new File(bin, SVC).exists());
		} catch (Throwable t) {
			t.printStackTrace(System.out);
			System.exit(1);
		}
		System.exit(0);
	}
}
