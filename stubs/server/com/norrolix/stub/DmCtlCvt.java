/*
 * Stand-in for the control file converter (bin/dmctlcvt) of the stand-in installation: turns the
 * control file that the stand-in dminit writes into text.
 */
package com.norrolix.stub;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * dmctlcvt TYPE=1 src=&lt;control file&gt; dest=&lt;text file&gt;: writes one fil_path=&lt;path&gt; line
 * per database file and redo log, and mirror_path=&lt;path&gt; per mirror file.
 */
public class DmCtlCvt {

	public static void main(String[] args) {
		String type = null, src = null, dest = null;
		for (String arg : args) {
			int eq = arg.indexOf('=');
			String key = eq > 0 ? arg.substring(0, eq).toUpperCase() : "";
			if (key.equals("TYPE")) {
				type = arg.substring(eq + 1);
			} else if (key.equals("SRC")) {
				src = arg.substring(eq + 1);
			} else if (key.equals("DEST")) {
				dest = arg.substring(eq + 1);
			} else {
				StubUtil.fail("dmctlcvt", "unknown argument: " + arg);
			}
		}
		if (!"1".equals(type) || src == null || dest == null) {
			StubUtil.fail("dmctlcvt", "usage: dmctlcvt TYPE=1 src=<control file> dest=<text file>");
		}
		try (DataInputStream in = new DataInputStream(new FileInputStream(src))) {
			if (!StubUtil.CTL_MAGIC.equals(in.readUTF())) {
				throw new IOException("not a control file: " + src);
			}
			StringBuilder sb = new StringBuilder("db_name=").append(in.readUTF()).append('\n');
			int count = in.readInt();
			sb.append("fil_count=").append(count).append('\n');
			for (int i = 0; i < count; i++) {
				String kind = in.readUTF();
				sb.append(kind.equals("MIRROR") ? "mirror_path=" : "fil_path=").append(in.readUTF()).append('\n');
			}
			Files.write(Paths.get(dest), sb.toString().getBytes(StandardCharsets.UTF_8));
			System.out.println("convert succeeded: " + dest);
		} catch (IOException e) {
			StubUtil.fail("dmctlcvt", "cannot convert " + src + ": " + e);
		}
	}
}
