package com.norrolix.tool.util;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Checks the shell resource limits (ulimit) that the database server needs.
 */
public class UlimitUtil {

	/** ulimit option, name, recommended minimum ("unlimited" or a number) */
	private static final String[][] LIMITS = { { "n", "open files", "10240" },
			{ "d", "data seg size", "unlimited" }, { "v", "virtual memory", "unlimited" },
			{ "f", "file size", "unlimited" } };

	/** The ulimit options checked before creating a database or registering a service. */
	public static final String[] DBCA_CHECK_FLAG_ARR = { "n", "d", "v", "f" };

	/** "" when every limit is at least the recommended one, else a warning asking to go on. */
	public static String getWarningInfo(String[] flags) {
		StringBuilder sb = new StringBuilder();
		for (String flag : flags) {
			for (String[] limit : LIMITS) {
				if (!limit[0].equals(flag)) {
					continue;
				}
				String value = ulimit(flag);
				if (value == null || value.equals("unlimited")
						|| !limit[2].equals("unlimited") && value.matches("[0-9]+")
								&& Long.parseLong(value) >= Long.parseLong(limit[2])) {
					continue;
				}
				sb.append("\n  ").append(limit[1]).append(" (ulimit -").append(flag).append("): ")
						.append(value).append(", recommended: ").append(limit[2])
						.append(limit[2].equals("unlimited") ? "" : " or more");
			}
		}
		if (sb.length() == 0) {
			return "";
		}
		return "Some resource limits are below the values recommended for the database server:" + sb
				+ "\n\nContinue anyway?";
	}

	/** Output of sh -c "ulimit -<flag>", null if it cannot be read. */
	private static String ulimit(String flag) {
		try {
			Process p = new ProcessBuilder("sh", "-c", "ulimit -" + flag).redirectErrorStream(true).start();
			String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
			return p.waitFor() == 0 && out.length() > 0 ? out : null;
		} catch (IOException | InterruptedException e) {
			return null;
		}
	}
}
