package com.norrolix.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers. Encodings are charset names; null means UTF-8.
 */
public final class FileUtil {

	private FileUtil() {
	}

	/**
	 * Guesses the encoding of a text file: "UTF-8" when it has a UTF-8 byte order mark or is valid
	 * UTF-8, else the system encoding (or ISO-8859-1, which keeps every byte, when the system
	 * encoding is UTF-8 itself). Unreadable files get the system encoding.
	 */
	public static String getFileEncode(File file) {
		String other = SystemUtil.CURRENT_OS_ENCODING;
		if (other.replace("-", "").equalsIgnoreCase("UTF8")) {
			other = "ISO-8859-1";
		}
		byte[] bytes;
		try {
			bytes = Files.readAllBytes(file.toPath());
		} catch (IOException e) {
			return SystemUtil.CURRENT_OS_ENCODING;
		}
		try {
			StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return other;
		}
	}

	/** Lines of the file without line terminators. */
	public static List<String> readLines(File file, String encoding) throws IOException {
		String text = new String(Files.readAllBytes(file.toPath()), charset(encoding));
		List<String> lines = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new StringReader(text))) {
			for (String line; (line = r.readLine()) != null;) {
				lines.add(line);
			}
		}
		return lines;
	}

	/** Writes the text in UTF-8, replacing the file and creating missing parent directories. */
	public static void writeText(File file, String content) throws IOException {
		writeText(file, content, "UTF-8");
	}

	/** Writes the text, replacing the file and creating missing parent directories. */
	public static void writeText(File file, String content, String encoding) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (parent != null) {
			Files.createDirectories(parent.toPath());
		}
		Files.write(file.toPath(), content.getBytes(charset(encoding)));
	}

	/** Reads the rest of the stream as text; the stream is left open. */
	public static String readText(InputStream in, String encoding) throws IOException {
		return new String(in.readAllBytes(), charset(encoding));
	}

	/**
	 * Moves src to dest, replacing dest; falls back to copy and delete.
	 * @return whether dest now holds the file
	 */
	public static boolean move(File src, File dest) {
		try {
			Files.move(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			try {
				Files.copy(src.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING,
						StandardCopyOption.COPY_ATTRIBUTES);
				Files.deleteIfExists(src.toPath());
				return true;
			} catch (IOException e2) {
				return false;
			}
		}
	}

	/**
	 * Deletes a file, or a directory with its content (links are removed, not followed). Missing
	 * files and null are fine.
	 * @return whether nothing is left
	 */
	public static boolean delete(File file) {
		if (file == null) {
			return true;
		}
		if (file.isDirectory() && !Files.isSymbolicLink(file.toPath())) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delete(child);
				}
			}
		}
		return file.delete() || !Files.exists(file.toPath(), LinkOption.NOFOLLOW_LINKS);
	}

	/** The file name in the directory (parentDir may be null); nothing is created. */
	public static File getNewFile(String parentDir, String name) {
		return new File(parentDir, name);
	}

	/** Extension of the last path element without the dot, "" when there is none. */
	public static String getFileExtension(String path) {
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : name.substring(dot + 1);
	}

	/**
	 * Whether the path can be written: the path itself if it exists, else its nearest existing
	 * ancestor directory.
	 */
	public static boolean canWrite(String path) {
		File f = new File(path).getAbsoluteFile();
		if (f.exists()) {
			return f.canWrite();
		}
		do {
			f = f.getParentFile();
		} while (f != null && !f.exists());
		return f != null && f.isDirectory() && f.canWrite();
	}

	private static Charset charset(String encoding) {
		return encoding == null ? StandardCharsets.UTF_8 : Charset.forName(encoding);
	}
}
