/*
 * Stand-in for the native client audit library: writes each record as one line to
 * <DM_HOME>/log/dbca_audit.log.
 */
package com.norrolix.audit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

/**
 * Client audit writer.
 */
public class AuditDll {

	/**
	 * Appends one tab-separated audit record.
	 * @return false when DM_HOME is not set or the file cannot be written
	 */
	public synchronized boolean writeAuditClientArce(int code1, String user, int code2, String client, String host,
			int operation, boolean success, String desc1, String desc2) {
		String dmHome = System.getProperty("DM_HOME");
		if (dmHome == null) {
			return false;
		}
		String line = String.join("\t", LocalDateTime.now().toString(), String.valueOf(code1), clean(user),
				String.valueOf(code2), clean(client), clean(host), String.valueOf(operation),
				success ? "SUCCESS" : "FAILURE", clean(desc1), clean(desc2)) + "\n";
		try {
			Files.write(new File(dmHome, "log" + File.separator + "dbca_audit.log").toPath(),
					line.getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** Keeps a record on one line. */
	private static String clean(String s) {
		return String.valueOf(s).replaceAll("[\\t\\r\\n]+", " ");
	}
}
