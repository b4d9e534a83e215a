package com.norrolix.common.sql.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * SQL script helpers.
 */
public final class SQLUtil {

	private SQLUtil() {
	}

	/**
	 * Splits a script into statements. A statement ends at a ';' outside quotes and comments, or
	 * at a line holding only '/'. Comments (line and block) are dropped, statements are trimmed,
	 * lose their ';' and empty ones are skipped.
	 * @param unused always null
	 */
	public static List<String> splitSqls(Reader reader, Object unused) throws IOException {
		List<String> sqls = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inBlockComment = false;
		char quote = 0;
		BufferedReader br = new BufferedReader(reader);
		for (String line; (line = br.readLine()) != null;) {
			if (!inBlockComment && quote == 0 && line.trim().equals("/")) {
				add(sqls, sb);
				continue;
			}
			for (int i = 0; i < line.length(); i++) {
				char c = line.charAt(i);
				char next = i + 1 < line.length() ? line.charAt(i + 1) : 0;
				if (inBlockComment) {
					if (c == '*' && next == '/') {
						inBlockComment = false;
						i++;
						sb.append(' ');
					}
				} else if (quote != 0) {
					// a doubled quote simply closes and reopens the literal
					sb.append(c);
					if (c == quote) {
						quote = 0;
					}
				} else if (c == '\'' || c == '"') {
					quote = c;
					sb.append(c);
				} else if (c == '-' && next == '-') {
					break;
				} else if (c == '/' && next == '*') {
					inBlockComment = true;
					i++;
				} else if (c == ';') {
					add(sqls, sb);
				} else {
					sb.append(c);
				}
			}
			sb.append('\n');
		}
		add(sqls, sb);
		return sqls;
	}

	private static void add(List<String> sqls, StringBuilder sb) {
		String sql = sb.toString().trim();
		if (!sql.isEmpty()) {
			sqls.add(sql);
		}
		sb.setLength(0);
	}
}
