/*
 * Stand-in for the database server (bin/dmserver): serves the H2 store that the stand-in dminit
 * created, over H2's TCP protocol on 127.0.0.1:PORT_NUM.
 */
package com.norrolix.stub;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.Map;

import org.h2.tools.Server;

/**
 * dmserver path=&lt;dm.ini&gt; [mount] [dcr_ini=&lt;file&gt;]. Refills V$DM_INI from dm.ini and
 * V$INSTANCE with the start mode, then serves until killed; a shutdown hook stops the listener
 * and closes the store.
 */
public class DmServer {

	public static void main(String[] args) {
		// H2 reads this when its classes load: listen on loopback only
		System.setProperty("h2.bindAddress", "127.0.0.1");
		String iniPath = null;
		boolean mount = false;
		for (String arg : args) {
			String lower = arg.toLowerCase();
			if (lower.startsWith("path=")) {
				iniPath = arg.substring(5);
			} else if (lower.equals("mount") || lower.equals("open")) {
				mount = lower.equals("mount");
			} else if (!lower.startsWith("dcr_ini=")) {
				StubUtil.fail("dmserver", "unknown argument: " + arg);
			}
		}
		if (iniPath == null) {
			StubUtil.fail("dmserver", "usage: dmserver path=<dm.ini> [mount] [dcr_ini=<file>]");
		}
		Connection conn = null;
		try {
			Map<String, String> ini = StubUtil.readIni(new File(iniPath));
			if (ini.get("SYSTEM_PATH") == null || ini.get("PORT_NUM") == null || !ini.get("PORT_NUM").matches("[0-9]{1,5}")) {
				throw new IllegalArgumentException("bad dm.ini, SYSTEM_PATH or PORT_NUM missing or invalid: " + iniPath);
			}
			int port = Integer.parseInt(ini.get("PORT_NUM"));
			File dbDir = new File(ini.get("SYSTEM_PATH"));
			String storePwd = new String(Files.readAllBytes(new File(dbDir, StubUtil.AUTH_FILE).toPath()),
					StandardCharsets.UTF_8).trim();
			conn = DriverManager.getConnection("jdbc:h2:" + new File(dbDir, StubUtil.STORE).getAbsolutePath()
					+ ";IFEXISTS=TRUE;DB_CLOSE_ON_EXIT=FALSE", StubUtil.STORE_ADMIN, storePwd);
			try (Statement st = conn.createStatement()) {
				st.execute("CREATE TABLE IF NOT EXISTS V$DM_INI(PARA_NAME VARCHAR(256) PRIMARY KEY, PARA_VALUE VARCHAR(4096))");
				st.execute("CREATE TABLE IF NOT EXISTS V$INSTANCE(INSTANCE_NAME VARCHAR(256), STATUS$ VARCHAR(16), START_TIME TIMESTAMP)");
				st.execute("GRANT SELECT ON V$DM_INI, V$INSTANCE TO PUBLIC");
				st.execute("DELETE FROM V$DM_INI");
				st.execute("DELETE FROM V$INSTANCE");
			}
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO V$DM_INI VALUES(?, ?)")) {
				for (Map.Entry<String, String> e : ini.entrySet()) {
					ps.setString(1, e.getKey());
					ps.setString(2, e.getValue());
					ps.addBatch();
				}
				ps.executeBatch();
			}
			try (PreparedStatement ps = conn.prepareStatement("INSERT INTO V$INSTANCE VALUES(?, ?, CURRENT_TIMESTAMP)")) {
				ps.setString(1, ini.get("INSTANCE_NAME"));
				ps.setString(2, mount ? "MOUNT" : "OPEN");
				ps.execute();
			}
			final Server server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir",
					dbDir.getAbsolutePath(), "-ifExists").start();
			final Connection store = conn;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				server.stop();
				try (Statement st = store.createStatement()) {
					st.execute("SHUTDOWN");
				} catch (Exception e) {
					System.err.println("dmserver: " + e.getMessage());
				}
				System.out.println("dmserver stopped");
			}));
			System.out.println("listening on 127.0.0.1:" + port);
			System.out.println(mount ? "SYSTEM IS READY (MOUNT)" : "SYSTEM IS READY");
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception ignored) {
			}
			StubUtil.fail("dmserver", (e instanceof IOException ? "cannot read " : "") + e.getMessage());
		}
		// the listener thread keeps the JVM alive until it is killed
	}
}
