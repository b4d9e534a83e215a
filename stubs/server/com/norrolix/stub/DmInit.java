/*
 * Stand-in for the server's database initialisation tool (bin/dminit). It creates the database
 * directory, dm.ini, the control file, placeholder data files, the redo logs and an H2 store holding
 * the system accounts.
 */
package com.norrolix.stub;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * dminit help | dminit KEY=VALUE ... (keys case-insensitive, LOG_PATH may repeat).
 */
public class DmInit {

	/** Accepted parameters with a short description, printed by "dminit help". */
	private static final String[][] PARAMS = {
		{ "PATH", "directory the database is created in (required)" },
		{ "DB_NAME", "database name, default NORROLIX" },
		{ "INSTANCE_NAME", "instance name, default DMSERVER" },
		{ "PORT_NUM", "listener port, 1024-65534, default 5236" },
		{ "CTL_PATH", "control file path" },
		{ "LOG_PATH", "redo log file path, once per log, at least 2" },
		{ "EXTENT_SIZE", "pages per extent: 16, 32 or 64" },
		{ "PAGE_SIZE", "page size in KB: 4, 8, 16 or 32" },
		{ "LOG_SIZE", "redo log size in MB, 64-8192" },
		{ "USE_DB_NAME", "1: files in a subdirectory named after the database, 0: directly in PATH" },
		{ "CASE_SENSITIVE", "Y/N" },
		{ "CHARSET", "0, 1 or 2" },
		{ "RLOG_ENC_FLAG", "Y/N, encrypt the redo logs" },
		{ "RLOG_ENCRYPT_NAME", "cipher of the redo logs" },
		{ "LENGTH_IN_CHAR", "Y/N, character lengths count characters" },
		{ "BLANK_PAD_MODE", "1/0" },
		{ "SYSDBA_PWD", "password of SYSDBA" },
		{ "SYSAUDITOR_PWD", "password of SYSAUDITOR" },
		{ "SYSSSO_PWD", "password of SYSSSO" },
		{ "SYSDBO_PWD", "password of SYSDBO" },
		{ "TIME_ZONE", "time zone, e.g. +08:00" },
		{ "USBKEY_PIN", "key pin" },
		{ "PAGE_ENC_SLICE_SIZE", "0, 512 or 4096" },
		{ "ENCRYPT_NAME", "cipher of the data files" },
		{ "PAGE_CHECK", "0-3" },
		{ "MAIN_DBF_PATH", "directory of MAIN.DBF" },
		{ "ROLL_DBF_PATH", "directory of ROLL.DBF" },
		{ "SYSTEM_DBF_PATH", "directory of SYSTEM.DBF" },
		{ "TEMP_DBF_PATH", "directory of TEMP.DBF" },
		{ "SYSTEM_MIRROR_PATH", "mirror file of SYSTEM.DBF" },
		{ "ROLL_MIRROR_PATH", "mirror file of ROLL.DBF" },
		{ "MAIN_MIRROR_PATH", "mirror file of MAIN.DBF" },
		{ "PRIV_FLAG", "1: also create SYSSSO and SYSDBO" },
		{ "EXTERNAL_CIPHER_NAME", "external cipher" },
		{ "EXTERNAL_HASH_NAME", "external hash" },
		{ "EXTERNAL_CRYPTO_NAME", "external crypto provider" },
		{ "PAGE_HASH_NAME", "page check hash" },
		{ "USE_NEW_HASH", "1/0" },
		{ "ELOG_PATH", "event log directory" },
		{ "SEC_PRIV_MODE", "0-3; 3 asks for the cipher names and the passwords" } };

	/** JVM transformations like AES_256/ECB/NOPADDING, offered as AES256_ECB_NOPAD. */
	private static final Pattern CIPHER = Pattern.compile("([A-Z0-9]+)_([0-9]+)/([A-Z0-9]+)/NOPADDING");

	private final Map<String, String> settings = new LinkedHashMap<String, String>();

	private final List<String> logs = new ArrayList<String>();

	/** Files and directories created so far, removed again when a later step fails. */
	private final List<File> created = new ArrayList<File>();

	private BufferedReader in;

	public static void main(String[] args) {
		if (args.length == 1 && "help".equalsIgnoreCase(args[0])) {
			for (String[] param : PARAMS) {
				System.out.printf("%-22s%s%n", param[0], param[1]);
			}
			return;
		}
		DmInit init = new DmInit();
		try {
			init.parse(args);
			init.create();
		} catch (Exception e) {
			for (int i = init.created.size() - 1; i >= 0; i--) {
				init.created.get(i).delete();
			}
			StubUtil.fail("dminit", e.getMessage());
		}
	}

	/** Cipher names offered by this JVM, in the form the program lists (BackupDLL does the same). */
	static Set<String> ciphers() {
		Set<String> names = new TreeSet<String>();
		for (String alg : Security.getAlgorithms("Cipher")) {
			Matcher m = CIPHER.matcher(alg.toUpperCase(Locale.ROOT));
			if (m.matches()) {
				names.add(m.group(1) + m.group(2) + "_" + m.group(3) + "_NOPAD");
			}
		}
		return names;
	}

	private void parse(String[] args) {
		String[][] defaults = { { "DB_NAME", "NORROLIX" }, { "INSTANCE_NAME", "DMSERVER" },
				{ "PORT_NUM", "5236" }, { "EXTENT_SIZE", "16" }, { "PAGE_SIZE", "8" }, { "LOG_SIZE", "256" },
				{ "USE_DB_NAME", "1" }, { "CASE_SENSITIVE", "Y" }, { "CHARSET", "0" },
				{ "LENGTH_IN_CHAR", "N" }, { "BLANK_PAD_MODE", "0" }, { "PAGE_ENC_SLICE_SIZE", "4096" },
				{ "USE_NEW_HASH", "1" }, { "PRIV_FLAG", "0" }, { "SEC_PRIV_MODE", "0" } };
		for (String[] d : defaults) {
			settings.put(d[0], d[1]);
		}
		Set<String> known = new HashSet<String>();
		for (String[] param : PARAMS) {
			known.add(param[0]);
		}
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq <= 0) {
				throw new IllegalArgumentException("invalid argument: " + arg);
			}
			String key = arg.substring(0, eq).trim().toUpperCase(Locale.ROOT);
			String value = arg.substring(eq + 1).trim();
			if (!known.contains(key)) {
				throw new IllegalArgumentException("unknown parameter: " + key);
			}
			if (key.equals("LOG_PATH")) {
				logs.add(value);
			} else {
				settings.put(key, value);
			}
		}
		if (isEmpty("PATH")) {
			throw new IllegalArgumentException("PATH is required");
		}
		for (String key : new String[] { "DB_NAME", "INSTANCE_NAME" }) {
			if (isEmpty(key) || !settings.get(key).matches("[^/\\\\\\s]+")) {
				throw new IllegalArgumentException("invalid " + key + ": " + settings.get(key));
			}
		}
		oneOf("PAGE_SIZE", "4", "8", "16", "32");
		oneOf("EXTENT_SIZE", "16", "32", "64");
		range("LOG_SIZE", 64, 8192);
		range("CHARSET", 0, 2);
		range("PORT_NUM", 1024, 65534);
		range("PAGE_CHECK", 0, 3);
		range("SEC_PRIV_MODE", 0, 3);
		oneOf("PAGE_ENC_SLICE_SIZE", "0", "512", "4096");
		for (String key : new String[] { "USE_DB_NAME", "BLANK_PAD_MODE", "USE_NEW_HASH", "PRIV_FLAG" }) {
			oneOf(key, "0", "1");
		}
		for (String key : new String[] { "CASE_SENSITIVE", "LENGTH_IN_CHAR", "RLOG_ENC_FLAG" }) {
			oneOf(key, "Y", "N");
		}
		if (logs.size() == 1) {
			throw new IllegalArgumentException("at least 2 LOG_PATH are needed");
		}
		Set<String> digests = new TreeSet<String>(Security.getAlgorithms("MessageDigest"));
		Set<String> providers = new TreeSet<String>();
		for (Provider provider : Security.getProviders()) {
			providers.add(provider.getName());
		}
		name("ENCRYPT_NAME", ciphers());
		name("RLOG_ENCRYPT_NAME", ciphers());
		name("EXTERNAL_CIPHER_NAME", ciphers());
		name("PAGE_HASH_NAME", digests);
		name("EXTERNAL_HASH_NAME", digests);
		name("EXTERNAL_CRYPTO_NAME", providers);
	}

	private boolean isEmpty(String key) {
		return settings.get(key) == null || settings.get(key).isEmpty();
	}

	/** Accepts one of the values (any case) and stores it in the listed spelling. */
	private void oneOf(String key, String... values) {
		if (isEmpty(key)) {
			return;
		}
		for (String value : values) {
			if (value.equalsIgnoreCase(settings.get(key))) {
				settings.put(key, value);
				return;
			}
		}
		throw new IllegalArgumentException("invalid " + key + ": " + settings.get(key) + " (allowed: "
				+ String.join(", ", values) + ")");
	}

	private void range(String key, int min, int max) {
		if (isEmpty(key)) {
			return;
		}
		try {
			int value = Integer.parseInt(settings.get(key));
			if (value >= min && value <= max) {
				settings.put(key, String.valueOf(value));
				return;
			}
		} catch (NumberFormatException e) {
			// reported below
		}
		throw new IllegalArgumentException("invalid " + key + ": " + settings.get(key) + " (allowed: " + min + "-"
				+ max + ")");
	}

	/** Checks a cipher, hash or crypto name against the names this JVM offers. */
	private void name(String key, Set<String> names) {
		if (isEmpty(key)) {
			return;
		}
		String name = find(names, settings.get(key));
		if (name == null) {
			throw new IllegalArgumentException("unknown " + key + ": " + settings.get(key));
		}
		settings.put(key, name);
	}

	private static String find(Set<String> names, String name) {
		for (String n : names) {
			if (n.equalsIgnoreCase(name)) {
				return n;
			}
		}
		return null;
	}

	private File dir(String key, File def) {
		return isEmpty(key) ? def : new File(settings.get(key)).getAbsoluteFile();
	}

	private void create() throws Exception {
		File dbDir = new File(settings.get("PATH")).getAbsoluteFile();
		if (settings.get("USE_DB_NAME").equals("1")) {
			dbDir = new File(dbDir, settings.get("DB_NAME"));
		}
		File tempDir = dir("TEMP_DBF_PATH", dbDir);
		// {kind, path} in control file order
		List<String[]> files = new ArrayList<String[]>();
		files.add(new String[] { "SYSTEM", new File(dir("SYSTEM_DBF_PATH", dbDir), "SYSTEM.DBF").getPath() });
		files.add(new String[] { "MAIN", new File(dir("MAIN_DBF_PATH", dbDir), "MAIN.DBF").getPath() });
		files.add(new String[] { "ROLL", new File(dir("ROLL_DBF_PATH", dbDir), "ROLL.DBF").getPath() });
		files.add(new String[] { "TEMP", new File(tempDir, "TEMP.DBF").getPath() });
		for (String key : new String[] { "SYSTEM_MIRROR_PATH", "MAIN_MIRROR_PATH", "ROLL_MIRROR_PATH" }) {
			if (!isEmpty(key)) {
				files.add(new String[] { "MIRROR", new File(settings.get(key)).getAbsolutePath() });
			}
		}
		if (logs.isEmpty()) {
			logs.add(new File(dbDir, settings.get("DB_NAME") + "01.log").getPath());
			logs.add(new File(dbDir, settings.get("DB_NAME") + "02.log").getPath());
		}
		for (String log : logs) {
			files.add(new String[] { "LOG", new File(log).getAbsolutePath() });
		}
		File ctl = isEmpty("CTL_PATH") ? new File(dbDir, "dm.ctl") : new File(settings.get("CTL_PATH")).getAbsoluteFile();
		File ini = new File(dbDir, "dm.ini");
		List<File> targets = new ArrayList<File>(Arrays.asList(ctl, ini, new File(dbDir, StubUtil.STORE + ".mv.db"),
				new File(dbDir, StubUtil.AUTH_FILE)));
		for (String[] file : files) {
			targets.add(new File(file[1]));
		}
		for (File f : targets) {
			if (f.exists()) {
				throw new IllegalArgumentException("file already exists: " + f);
			}
		}
		if (new HashSet<File>(targets).size() != targets.size()) {
			throw new IllegalArgumentException("two database files have the same path");
		}

		Map<String, String> accounts = new LinkedHashMap<String, String>();
		accounts.put("SYSDBA", settings.get("SYSDBA_PWD"));
		accounts.put("SYSAUDITOR", settings.get("SYSAUDITOR_PWD"));
		if (settings.get("PRIV_FLAG").equals("1")) {
			accounts.put("SYSSSO", settings.get("SYSSSO_PWD"));
			accounts.put("SYSDBO", settings.get("SYSDBO_PWD"));
		}
		if (settings.get("SEC_PRIV_MODE").equals("3")) {
			ask(accounts);
		}
		for (Map.Entry<String, String> account : accounts.entrySet()) {
			if (account.getValue() == null || account.getValue().isEmpty()) {
				account.setValue(account.getKey());
			}
		}

		System.out.println("create database " + settings.get("DB_NAME") + " in " + dbDir);
		mkParents(ini);
		createStore(dbDir, accounts);
		System.out.println("create accounts: " + String.join(", ", accounts.keySet()));
		int pageBytes = Integer.parseInt(settings.get("PAGE_SIZE")) * 1024;
		for (String[] file : files) {
			// data files get one empty page, redo logs stay empty
			boolean log = file[0].equals("LOG");
			write(new File(file[1]), new byte[log ? 0 : pageBytes]);
			System.out.println("create " + (log ? "redo log" : "data file") + ": " + file[1]);
		}
		mkParents(ctl);
		created.add(ctl);
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(ctl))) {
			out.writeUTF(StubUtil.CTL_MAGIC);
			out.writeUTF(settings.get("DB_NAME"));
			out.writeInt(files.size());
			for (String[] file : files) {
				out.writeUTF(file[0]);
				out.writeUTF(file[1]);
			}
		}
		System.out.println("create control file: " + ctl);
		writeIni(ini, ctl, dbDir, tempDir);
		System.out.println("create dm.ini: " + ini);
		System.out.println("create database succeeded: " + dbDir);
	}

	/**
	 * SEC_PRIV_MODE=3: asks on stdout for the trans cipher name, the user auth hash name and, for
	 * each account without a *_PWD argument, whether to set its password and the password itself.
	 */
	private void ask(Map<String, String> accounts) throws IOException {
		in = new BufferedReader(new InputStreamReader(System.in));
		Set<String> ciphers = ciphers();
		String name = prompt("input trans cipher name:");
		while (!name.isEmpty() && find(ciphers, name) == null) {
			name = prompt("Invalid trans cipher name, input again:");
		}
		settings.put("TRANS_CIPHER_NAME", name.isEmpty() ? "" : find(ciphers, name));
		Set<String> hashes = new TreeSet<String>(ciphers);
		hashes.add("zb_reg");
		name = prompt("input user auth hash name:");
		while (!name.isEmpty() && find(hashes, name) == null) {
			name = prompt("Invalid user auth hash name, input again:");
		}
		settings.put("USER_AUTH_HASH_NAME", name.isEmpty() ? "" : find(hashes, name));
		for (Map.Entry<String, String> account : accounts.entrySet()) {
			if (account.getValue() != null && !account.getValue().isEmpty()) {
				continue;
			}
			String user = account.getKey().toLowerCase(Locale.ROOT);
			String answer;
			do {
				answer = prompt("whether modify password for " + user + "? (y/n):");
			} while (!answer.equalsIgnoreCase("y") && !answer.equalsIgnoreCase("n"));
			if (answer.equalsIgnoreCase("y")) {
				String pwd;
				do {
					pwd = prompt("input password for " + user + ":");
				} while (pwd.isEmpty());
				account.setValue(pwd);
			}
		}
	}

	/** Prints the prompt without a line break and reads the answer line. */
	private String prompt(String text) throws IOException {
		System.out.print(text);
		System.out.flush();
		String line = in.readLine();
		if (line == null) {
			throw new IOException("no answer to: " + text);
		}
		return line.trim();
	}

	/** Creates the H2 store with its internal admin and the accounts (SYSDBA and SYSDBO are admins). */
	private void createStore(File dbDir, Map<String, String> accounts) throws Exception {
		byte[] random = new byte[16];
		new SecureRandom().nextBytes(random);
		StringBuilder storePwd = new StringBuilder();
		for (byte b : random) {
			storePwd.append(String.format("%02x", b));
		}
		File auth = new File(dbDir, StubUtil.AUTH_FILE);
		write(auth, storePwd.toString().getBytes(StandardCharsets.UTF_8));
		auth.setReadable(false, false);
		auth.setReadable(true, true);
		created.add(new File(dbDir, StubUtil.STORE + ".trace.db"));
		created.add(new File(dbDir, StubUtil.STORE + ".mv.db"));
		String url = "jdbc:h2:" + new File(dbDir, StubUtil.STORE).getPath();
		try (Connection conn = DriverManager.getConnection(url, StubUtil.STORE_ADMIN, storePwd.toString())) {
			for (Map.Entry<String, String> account : accounts.entrySet()) {
				boolean admin = account.getKey().equals("SYSDBA") || account.getKey().equals("SYSDBO");
				try (PreparedStatement ps = conn.prepareStatement("CREATE USER " + account.getKey()
						+ " PASSWORD ?" + (admin ? " ADMIN" : ""))) {
					ps.setString(1, account.getValue());
					ps.execute();
				}
			}
		}
	}

	private void writeIni(File ini, File ctl, File dbDir, File tempDir) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("INSTANCE_NAME", settings.get("INSTANCE_NAME"));
		values.put("PORT_NUM", settings.get("PORT_NUM"));
		values.put("CTL_PATH", ctl.getPath());
		values.put("SYSTEM_PATH", dbDir.getPath());
		values.put("TEMP_PATH", tempDir.getPath());
		values.put("BDTA_SIZE", "300");
		values.put("OLAP_FLAG", "2");
		values.put("MAX_SESSION_STATEMENT", "10000");
		for (Map.Entry<String, String> e : settings.entrySet()) {
			String key = e.getKey();
			if (!e.getValue().isEmpty() && !key.equals("PATH") && !key.equals("USBKEY_PIN") && !key.endsWith("_PWD")) {
				values.putIfAbsent(key, e.getValue());
			}
		}
		StringBuilder sb = new StringBuilder("# dm.ini written by the stand-in dminit\n");
		for (Map.Entry<String, String> e : values.entrySet()) {
			sb.append(e.getKey()).append(" = ").append(e.getValue()).append('\n');
		}
		write(ini, sb.toString().getBytes(StandardCharsets.UTF_8));
	}

	private void write(File file, byte[] content) throws IOException {
		mkParents(file);
		created.add(file);
		Files.write(file.toPath(), content);
	}

	/** Creates the missing parent directories, remembering them for the clean-up. */
	private void mkParents(File file) throws IOException {
		List<File> missing = new ArrayList<File>();
		for (File d = file.getAbsoluteFile().getParentFile(); d != null && !d.exists(); d = d.getParentFile()) {
			missing.add(0, d);
		}
		for (File d : missing) {
			if (!d.mkdir()) {
				throw new IOException("cannot create directory " + d);
			}
			created.add(d);
		}
	}
}
