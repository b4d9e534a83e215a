package com.norrolix.tool.util;

import com.norrolix.common.osservice.os.OsServiceConstant;
import com.norrolix.tool.Globals;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;

/**
 * Service scripts of database instances on Unix and their registration: init.d scripts, or
 * systemd units when Globals.IS_EL7.
 */
public class LinuxServiceUtil {

	/** The service script; it records INI_PATH and SERVICE_TYPE for ServiceUtil. */
	private static final String SCRIPT = """
			#!/bin/sh
			#
			# @NAME@: database instance service, start|stop|restart|status.
			# Written by the database configuration assistant.
			#
			# chkconfig: 2345 90 10
			# description: @NAME@ database instance service
			### BEGIN INIT INFO
			# Provides:          @NAME@
			# Required-Start:    $local_fs $network
			# Required-Stop:     $local_fs $network
			# Default-Start:     2 3 4 5
			# Default-Stop:      0 1 6
			# Short-Description: @NAME@ database instance service
			### END INIT INFO

			SERVICE_TYPE="DB"
			BIN_DIR="@BIN_DIR@"
			INI_PATH="@INI_PATH@"
			DCR_INI_PATH="@DCR_INI_PATH@"
			START_MODE="@START_MODE@"
			LOG_FILE="@LOG_FILE@"
			PID_FILE="$BIN_DIR/@NAME@.pid"
			TIMEOUT=60

			# the server runs in a session of its own (setsid) so that stop reaches all its processes
			SETSID=$(command -v setsid)

			# true while process $1 (or a process of its session) exists and is no zombie
			alive() {
				ps -o stat= -p "$1" ${SETSID:+-g "$1"} 2>/dev/null | grep -q "^ *[^Z ]"
			}

			running() {
				[ -f "$PID_FILE" ] && PID=$(cat "$PID_FILE") && [ -n "$PID" ] && alive "$PID"
			}

			# TERM to the server's process group (or the process), KILL after the timeout
			stop_pid() {
				kill -TERM -"$PID" 2>/dev/null || kill -TERM "$PID" || return 1
				i=0
				while alive "$PID"; do
					[ $i -eq $TIMEOUT ] && { kill -KILL -"$PID" 2>/dev/null || kill -KILL "$PID"; }
					sleep 1
					i=$((i + 1))
				done
				rm -f "$PID_FILE"
			}

			start() {
				if running; then
					echo "@NAME@ is already running (pid $PID)"
					return 0
				fi
				mkdir -p "$(dirname "$LOG_FILE")" && touch "$LOG_FILE" || return 1
				SKIP=$(($(wc -l < "$LOG_FILE") + 1))
				set -- "path=$INI_PATH"
				[ "$START_MODE" = "mount" ] && set -- "$@" mount
				[ -n "$DCR_INI_PATH" ] && set -- "$@" "dcr_ini=$DCR_INI_PATH"
				cd "$BIN_DIR" || return 1
				nohup $SETSID "$BIN_DIR/dmserver" "$@" >> "$LOG_FILE" 2>&1 < /dev/null &
				PID=$!
				echo "$PID" > "$PID_FILE"
				# the server prints SYSTEM IS READY once it listens on its port
				i=0
				while [ $i -lt $TIMEOUT ] && alive "$PID"; do
					if tail -n +$SKIP "$LOG_FILE" | grep -q "SYSTEM IS READY"; then
						echo "@NAME@ started (pid $PID)"
						return 0
					fi
					sleep 1
					i=$((i + 1))
				done
				echo "@NAME@ failed to start, see $LOG_FILE" >&2
				tail -n +$SKIP "$LOG_FILE" | tail -n 20 >&2
				alive "$PID" && stop_pid
				rm -f "$PID_FILE"
				return 1
			}

			stop() {
				if running; then
					stop_pid || return 1
					echo "@NAME@ stopped"
				else
					rm -f "$PID_FILE"
					echo "@NAME@ is not running"
				fi
			}

			case "$(echo $1)" in
			start) start ;;
			stop) stop ;;
			restart) stop && start ;;
			status)
				if running; then
					echo "@NAME@ is running (pid $PID)"
				else
					echo "@NAME@ is not running"
					exit 3
				fi
				;;
			*)
				echo "Usage: $0 {start|stop|restart|status}" >&2
				exit 2
				;;
			esac
			""";

	/** The init.d script if installed, else the script in DM_HOME/bin. */
	public static String getServiceFilePath(String serviceName) {
		File initd = new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, serviceName);
		if (initd.exists()) {
			return initd.getPath();
		}
		return new File(new File(Globals.DM_HOME, "bin"), serviceName).getPath();
	}

	/**
	 * Stops the service if it runs, unregisters and deletes its init.d script and deletes its
	 * script in binDirPath. A script whose server cannot be stopped (not ours) stays for the root
	 * uninstall script.
	 */
	public static void delLinuxService(String serviceName, String binDirPath, String serviceType)
			throws IOException, InterruptedException {
		File initd = new File(OsServiceConstant.LINUX_INITD_SERVICE_DIR, serviceName);
		File bin = new File(binDirPath, serviceName);
		File script = initd.exists() ? initd : bin;
		boolean running = script.exists() && exec(script.getPath(), "status") == 0;
		if (running) {
			running = exec(script.getPath(), "stop") != 0;
		}
		if (initd.exists()) {
			String tool = findCommand("update-rc.d");
			if (tool != null) {
				exec(tool, "-f", serviceName, "remove");
			} else if ((tool = findCommand("chkconfig")) != null) {
				exec(tool, "--del", serviceName);
			}
			initd.delete();
		}
		if (!running) {
			bin.delete();
		}
	}

	/** Writes the service script binDir/serviceName that runs bin/dmserver for the dm.ini. */
	public static void createDmServiceFile(String binDir, String iniPath, String dcrIniPath,
			String serviceName, boolean isMount) throws IOException {
		File bin = new File(binDir).getAbsoluteFile();
		File log = new File(new File(bin.getParentFile(), "log"), serviceName + ".log");
		String text = SCRIPT.replace("@BIN_DIR@", quote(bin.getPath()))
				.replace("@INI_PATH@", quote(new File(iniPath).getAbsolutePath()))
				.replace("@DCR_INI_PATH@", dcrIniPath == null || dcrIniPath.isEmpty() ? ""
						: quote(new File(dcrIniPath).getAbsolutePath()))
				.replace("@START_MODE@", isMount ? "mount" : "open")
				.replace("@LOG_FILE@", quote(log.getPath()))
				.replace("@NAME@", serviceName);
		Files.writeString(new File(bin, serviceName).toPath(), text);
	}

	public static void chmod755ToFile(File file) throws IOException {
		Files.setPosixFilePermissions(file.toPath(), PosixFilePermissions.fromString("rwxr-xr-x"));
	}

	/**
	 * Writes the systemd unit <name>.service for the script: into the systemd directory for root,
	 * else next to the script, where the root install script takes it from.
	 */
	public static void createEL7ServiceFile(String dmHome, File binServiceFile, String serviceDesc,
			String dependentService, boolean isRoot) throws IOException {
		String script = binServiceFile.getAbsolutePath();
		StringBuilder sb = new StringBuilder("[Unit]\nDescription=").append(serviceDesc)
				.append("\nAfter=network.target");
		if (dependentService != null && dependentService.trim().length() > 0) {
			String dep = unitName(dependentService.trim());
			sb.append(' ').append(dep).append("\nRequires=").append(dep);
		}
		sb.append("\n\n[Service]\nType=forking\nExecStart=").append(script).append(" start\nExecStop=")
				.append(script).append(" stop\nPIDFile=").append(script).append(".pid\nTimeoutStartSec=90\n")
				.append("\n[Install]\nWantedBy=multi-user.target\n");
		File dir = isRoot ? new File(Globals.EL7_SYSTEMD_PATH) : binServiceFile.getAbsoluteFile().getParentFile();
		dir.mkdirs();
		Files.writeString(new File(dir, binServiceFile.getName() + ".service").toPath(), sb);
	}

	/** Registers the init.d script for boot: update-rc.d, else chkconfig. */
	public static void createLinuxService(String serviceName, String serviceType)
			throws IOException, InterruptedException {
		String tool = findCommand("update-rc.d");
		int rc = 0;
		if (tool != null) {
			rc = exec(tool, serviceName, "defaults");
		} else if ((tool = findCommand("chkconfig")) != null) {
			rc = exec(tool, "--add", serviceName);
		}
		if (rc != 0) {
			throw new IOException(tool + " failed for " + serviceName + " (exit " + rc + ")");
		}
	}

	public static String getEL7ServiceConfigFilePath(String serviceName) {
		return new File(Globals.EL7_SYSTEMD_PATH, unitName(serviceName)).getPath();
	}

	/** True while the service runs: systemctl is-active on systemd, else the script's status. */
	public static boolean isLinuxServiceRunning(String serviceName) throws IOException, InterruptedException {
		if (Globals.IS_EL7) {
			return exec("systemctl", "is-active", unitName(serviceName)) == 0;
		}
		File script = new File(getServiceFilePath(serviceName));
		return script.exists() && exec(script.getPath(), "status") == 0;
	}

	/** The script that the unit's ExecStart runs; "" when the unit or its ExecStart is missing. */
	public static String getServiceFilePathFromEL7ConfigFile(String serviceName) {
		String exec = value(new File(Globals.EL7_SYSTEMD_PATH, unitName(serviceName)), "ExecStart");
		return exec == null ? "" : exec.replaceFirst("^[-@+!]+", "").trim().split("\\s+")[0];
	}

	/** The SERVICE_TYPE of a service script, null if it has none. */
	public static String getServiceTypeFromServiceFile(String serviceFilePath) {
		return value(new File(serviceFilePath), "SERVICE_TYPE");
	}

	/** Value of the first KEY=value line of a script or unit, unquoted; null if none. */
	static String value(File file, String key) {
		try {
			String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			for (String line : text.split("\n")) {
				line = line.trim();
				if (line.startsWith(key + "=")) {
					String v = line.substring(key.length() + 1).trim();
					if (v.length() > 1 && v.startsWith("\"") && v.endsWith("\"")) {
						v = v.substring(1, v.length() - 1).replaceAll("\\\\(.)", "$1");
					}
					return v;
				}
			}
		} catch (IOException e) {
			// unreadable: no value
		}
		return null;
	}

	static String unitName(String serviceName) {
		return serviceName.endsWith(".service") ? serviceName : serviceName + ".service";
	}

	/** Runs a command, output discarded, and returns its exit value. */
	static int exec(String... command) throws IOException, InterruptedException {
		Process p = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		p.getOutputStream().close();
		return p.waitFor();
	}

	/** Path of an executable on PATH or in the sbin directories, null if there is none. */
	private static String findCommand(String name) {
		String path = System.getenv("PATH");
		for (String dir : ((path == null ? "" : path) + ":/usr/sbin:/sbin").split(":")) {
			File f = new File(dir, name);
			if (dir.length() > 0 && f.isFile() && f.canExecute()) {
				return f.getPath();
			}
		}
		return null;
	}

	/** Escapes a value for a double-quoted sh string. */
	private static String quote(String s) {
		return s.replaceAll("([\\\\\"$`])", "\\\\$1");
	}
}
