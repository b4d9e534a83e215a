/*
 * Stand-in installation: helpers shared by the stand-in server tools (dminit, dmserver, dmctlcvt).
 */
package com.norrolix.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * File names and formats that the stand-in tools share.
 */
final class StubUtil {

	/** H2 store in the database directory: dmdb.mv.db. The JDBC driver names it too. */
	static final String STORE = "dmdb";

	/** Password of the internal H2 admin SYS, which dmserver opens the store with. */
	static final String AUTH_FILE = "dmdb.auth";

	static final String STORE_ADMIN = "SYS";

	/** First entry of a control file (binary: magic, db name, count, then kind and path per file). */
	static final String CTL_MAGIC = "DMSTUB-CTL-1";

	private StubUtil() {
	}

	/**
	 * Reads dm.ini: one KEY = value per line, the value being the first token after '='; blank
	 * lines and lines starting with '#' are skipped.
	 */
	static Map<String, String> readIni(File ini) throws IOException {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (String line : Files.readAllLines(ini.toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			int eq = line.indexOf('=');
			if (line.startsWith("#") || eq <= 0) {
				continue;
			}
			String[] value = line.substring(eq + 1).trim().split("\\s+");
			map.put(line.substring(0, eq).trim().toUpperCase(), value[0]);
		}
		return map;
	}

	/** Prints the message on stderr and exits with 1. */
	static void fail(String tool, String message) {
		System.err.println(tool + ": " + message);
		System.exit(1);
	}
}
