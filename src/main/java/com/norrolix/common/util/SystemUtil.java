package com.norrolix.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Facts about the running system and small operating-system helpers.
 */
public final class SystemUtil {

	/** OS code of this machine, see {@link #getOS()}. */
	public static final int CURRENT_OS = getOS();

	public static final String FILE_SEPARATOR = File.separator;

	public static final String LINE_SEPARATOR = System.lineSeparator();

	/** Charset name the operating system uses for program output. */
	public static final String CURRENT_OS_ENCODING = System.getProperty("native.encoding",
			Charset.defaultCharset().name());

	private static Boolean root;

	private SystemUtil() {
	}

	/**
	 * @return 1 Windows, 3 Linux (and other Unix-like systems not listed), 4 AIX, 5 HP-UX,
	 *         6 Solaris, 7 macOS
	 */
	public static int getOS() {
		String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
		if (name.startsWith("windows")) {
			return 1;
		} else if (name.startsWith("aix")) {
			return 4;
		} else if (name.startsWith("hp-ux")) {
			return 5;
		} else if (name.startsWith("sunos") || name.startsWith("solaris")) {
			return 6;
		} else if (name.startsWith("mac") || name.startsWith("darwin")) {
			return 7;
		}
		return 3;
	}

	public static boolean isWindows() {
		return getOS() == 1;
	}

	/**
	 * True when the process runs as the superuser (uid 0); always false on Windows.
	 */
	public static synchronized boolean isRoot() {
		if (root == null) {
			boolean r = false;
			if (!isWindows()) {
				r = "root".equals(System.getProperty("user.name"));
				if (!r) {
					List<String> out = execute(new String[] { "id", "-u" }, null, null);
					r = !out.isEmpty() && "0".equals(out.get(0).trim());
				}
			}
			root = r;
		}
		return root;
	}

	public static boolean isJvm64() {
		String model = System.getProperty("sun.arch.data.model");
		if (model != null) {
			return "64".equals(model);
		}
		return System.getProperty("os.arch", "").contains("64");
	}

	/** Total physical memory in KB. */
	public static long getTotalPhysicalMemorySize() {
		long kb = readMemInfo("MemTotal:");
		return kb >= 0 ? kb : osBean().getTotalMemorySize() / 1024;
	}

	/** Physical memory available to new programs in KB. */
	public static long getFreePhysicalMemorySize() {
		long kb = readMemInfo("MemAvailable:");
		if (kb < 0) {
			kb = readMemInfo("MemFree:");
		}
		return kb >= 0 ? kb : osBean().getFreeMemorySize() / 1024;
	}

	private static com.sun.management.OperatingSystemMXBean osBean() {
		return (com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
	}

	/** Value in KB of a /proc/meminfo line, or -1 when there is none. */
	private static long readMemInfo(String key) {
		try {
			for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
				if (line.startsWith(key)) {
					return Long.parseLong(line.substring(key.length()).trim().split("\\s+")[0]);
				}
			}
		} catch (Exception e) {
			// no /proc here
		}
		return -1;
	}

	/**
	 * Runs a command and returns the lines it printed, standard output and error merged. Returns
	 * what was read so far (an empty list if the program cannot be started); never throws.
	 * @param env "NAME=value" entries added to the inherited environment, or null
	 * @param workDir working directory, or null
	 */
	public static List<String> execute(String[] cmd, String[] env, String workDir) {
		List<String> lines = new ArrayList<String>();
		try {
			ProcessBuilder pb = ProcessCallable.builder(Arrays.asList(cmd),
					env == null ? null : Arrays.asList(env), workDir).redirectErrorStream(true);
			Process p = pb.start();
			try (BufferedReader r = new BufferedReader(
					new InputStreamReader(p.getInputStream(), CURRENT_OS_ENCODING))) {
				for (String line; (line = r.readLine()) != null;) {
					lines.add(line);
				}
			}
			p.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (Exception e) {
			// missing program or unreadable output: keep what was read
		}
		return lines;
	}

	/** Runs chmod with the given mode, e.g. "ug+s", on the file. */
	public static void chmodXXXToFile(File file, String mode) {
		execute(new String[] { "chmod", mode, file.getPath() }, null, null);
	}

	public static String getCurrentOSUserName() {
		return System.getProperty("user.name");
	}

	/**
	 * @return {owner, group, permissions as three octal digits such as "755"}, or an empty array
	 *         when they cannot be read
	 */
	public static String[] getOwnerGroupPowerOfDirForLinux(String dir) {
		return ownerGroupPower(dir);
	}

	/** Same as {@link #getOwnerGroupPowerOfDirForLinux(String)} for a file. */
	public static String[] getOwnerGroupPowerOfFileForLinux(String file) {
		return ownerGroupPower(file);
	}

	private static String[] ownerGroupPower(String path) {
		try {
			PosixFileAttributes attrs = Files.readAttributes(Paths.get(path), PosixFileAttributes.class);
			Set<PosixFilePermission> perms = attrs.permissions();
			int[] digits = new int[3];
			// The enum runs owner r/w/x, group r/w/x, others r/w/x.
			for (PosixFilePermission perm : perms) {
				int i = perm.ordinal();
				digits[i / 3] |= 4 >> (i % 3);
			}
			return new String[] { attrs.owner().getName(), attrs.group().getName(),
					"" + digits[0] + digits[1] + digits[2] };
		} catch (Exception e) {
			return new String[0];
		}
	}

	/**
	 * True when a program listens on the port on the loopback address, or the port cannot be bound
	 * on all addresses.
	 */
	public static boolean isPortUsed(int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 300);
			return true;
		} catch (Exception e) {
			// nothing answers on loopback
		}
		try (ServerSocket ss = new ServerSocket()) {
			ss.bind(new InetSocketAddress(port));
			return false;
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Checks a single directory name. Windows: none of \ / : * ? " < > | or control characters,
	 * no trailing dot or space, no reserved device name. Elsewhere: no '/' or NUL. "." and ".."
	 * are never valid.
	 */
	public static boolean isValidDirName(String name, boolean isWin) {
		if (name == null || name.isEmpty() || name.equals(".") || name.equals("..")) {
			return false;
		}
		if (!isWin) {
			return name.indexOf('/') < 0 && name.indexOf('\0') < 0;
		}
		for (char c : name.toCharArray()) {
			if (c < 32 || "\\/:*?\"<>|".indexOf(c) >= 0) {
				return false;
			}
		}
		if (name.endsWith(".") || name.endsWith(" ")) {
			return false;
		}
		String base = name.split("\\.")[0].toUpperCase(Locale.ROOT);
		return !base.matches("CON|PRN|AUX|NUL|COM[1-9]|LPT[1-9]");
	}

	/** Locale of the environment the program runs in: the JVM default locale. */
	public static Locale getExternalLocale() {
		return Locale.getDefault();
	}

	public static void setDefaultLocale(Locale locale) {
		if (locale != null) {
			Locale.setDefault(locale);
		}
	}

	public static boolean isZH(Locale locale) {
		return locale != null && "zh".equals(locale.getLanguage());
	}

	/** "zh" for Chinese locales, else "en". */
	public static String getLanguagePostfixName(Locale locale) {
		return isZH(locale) ? "zh" : "en";
	}
}
