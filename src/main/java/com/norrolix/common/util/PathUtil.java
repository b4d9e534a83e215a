package com.norrolix.common.util;

import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Path checks.
 */
public final class PathUtil {

	private PathUtil() {
	}

	/**
	 * True when the path is absolute and valid on this system. With isFile it must also name a
	 * file: it may not end with a separator or be a root, "." or "..".
	 */
	public static boolean checkRealPath(String path, boolean isFile) {
		if (path == null || path.trim().isEmpty()) {
			return false;
		}
		Path p;
		try {
			p = Paths.get(path);
		} catch (InvalidPathException e) {
			return false;
		}
		if (!p.isAbsolute()) {
			return false;
		}
		if (isFile) {
			if (path.endsWith("/") || path.endsWith(SystemUtil.FILE_SEPARATOR) || p.getFileName() == null) {
				return false;
			}
			String name = p.getFileName().toString();
			return !name.equals(".") && !name.equals("..");
		}
		return true;
	}
}
