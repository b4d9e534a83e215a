package com.norrolix.common.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Runs one external command and reports through a {@link ProcessProcessor}: its process, standard
 * output (info), standard error (errorInfo) and finally its exit value, which makes the processor
 * valid. A command that cannot be run gives exit value -1 with the error message as errorInfo.
 * <p>
 * Output goes to temporary files rather than pipes, so neither stream can stall the command, and
 * a server the command leaves running in the background cannot hold the result back.
 */
public class ProcessCallable implements Callable<Integer> {

	private final List<String> cmd;
	private final List<String> env;
	private final String workDir;
	private final ProcessProcessor processor;
	private final boolean wait;

	public ProcessCallable(String[] cmd, String workDir, ProcessProcessor processor) {
		this(Arrays.asList(cmd), null, workDir, processor, true);
	}

	public ProcessCallable(String[] cmd, String workDir, ProcessProcessor processor, boolean wait) {
		this(Arrays.asList(cmd), null, workDir, processor, wait);
	}

	public ProcessCallable(List<String> cmd, String workDir, ProcessProcessor processor, boolean wait) {
		this(cmd, null, workDir, processor, wait);
	}

	/**
	 * @param env "NAME=value" entries added to the inherited environment, or null
	 * @param workDir working directory, or null for the current one
	 * @param wait true to wait for the command and collect its output; false only starts it and
	 *            reports exit value 0 once it is running
	 */
	public ProcessCallable(List<String> cmd, List<String> env, String workDir, ProcessProcessor processor,
			boolean wait) {
		this.cmd = new ArrayList<String>(cmd);
		this.env = env;
		this.workDir = workDir;
		this.processor = processor;
		this.wait = wait;
	}

	@Override
	public Integer call() {
		File out = null;
		File err = null;
		try {
			ProcessBuilder pb = builder(cmd, env, workDir);
			if (wait) {
				out = File.createTempFile("proc", ".out");
				err = File.createTempFile("proc", ".err");
				pb.redirectOutput(out).redirectError(err);
			} else {
				pb.redirectOutput(ProcessBuilder.Redirect.DISCARD).redirectError(ProcessBuilder.Redirect.DISCARD);
			}
			Process p = pb.start();
			processor.process = p;
			int exit = 0;
			if (wait) {
				exit = p.waitFor();
				Charset cs = Charset.forName(SystemUtil.CURRENT_OS_ENCODING);
				processor.setInfo(new String(Files.readAllBytes(out.toPath()), cs));
				processor.setErrorInfo(new String(Files.readAllBytes(err.toPath()), cs));
			}
			// Set last: it makes the processor valid.
			processor.exitValue = exit;
		} catch (Exception e) {
			processor.setErrorInfo(e.getMessage());
			processor.exitValue = -1;
		} finally {
			if (out != null) {
				out.delete();
			}
			if (err != null) {
				err.delete();
			}
		}
		return processor.exitValue;
	}

	/**
	 * Builds the process for cmd, adding the "NAME=value" entries of env to the inherited
	 * environment.
	 */
	static ProcessBuilder builder(List<String> cmd, List<String> env, String workDir) {
		ProcessBuilder pb = new ProcessBuilder(cmd);
		if (env != null) {
			for (String entry : env) {
				int eq = entry.indexOf('=');
				if (eq > 0) {
					pb.environment().put(entry.substring(0, eq), entry.substring(eq + 1));
				}
			}
		}
		if (workDir != null) {
			pb.directory(new File(workDir));
		}
		return pb;
	}

	/**
	 * Splits a command line at whitespace. A double-quoted part stays inside one argument and
	 * loses its quotes: {@code sc create S binPath= "C:\x\a.exe b"} gives 5 arguments, the last
	 * {@code C:\x\a.exe b}.
	 */
	public static String[] getCmdArray(String commandLine) {
		List<String> args = new ArrayList<String>();
		StringBuilder sb = new StringBuilder();
		boolean inQuote = false;
		boolean inArg = false;
		for (char c : commandLine.toCharArray()) {
			if (c == '"') {
				inQuote = !inQuote;
				inArg = true;
			} else if (!inQuote && Character.isWhitespace(c)) {
				if (inArg) {
					args.add(sb.toString());
					sb.setLength(0);
					inArg = false;
				}
			} else {
				sb.append(c);
				inArg = true;
			}
		}
		if (inArg) {
			args.add(sb.toString());
		}
		return args.toArray(new String[0]);
	}

	/**
	 * Polls the processor every 100 ms until it is valid or timeoutMs has passed.
	 * @return whether the processor became valid
	 */
	public static boolean waitProcessProcessorValid(ProcessProcessor processor, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!processor.isValid()) {
			if (System.currentTimeMillis() >= end) {
				return false;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return processor.isValid();
			}
		}
		return true;
	}

	/**
	 * Result holder shared by the worker and the thread that polls it. It is valid once
	 * exitValue has been set, by ProcessCallable or directly by a caller.
	 */
	public static class ProcessProcessor {
		/** Marks "no result yet"; never a real exit value here. */
		private static final int NOT_SET = Integer.MIN_VALUE;

		public volatile int exitValue = NOT_SET;
		public volatile Process process;
		private volatile String info = "";
		private volatile String errorInfo = "";

		/** Back to "no result yet", ready for the next command. */
		public void reset() {
			exitValue = NOT_SET;
			process = null;
			info = "";
			errorInfo = "";
		}

		public boolean isValid() {
			return exitValue != NOT_SET;
		}

		public boolean isSuccess() {
			return exitValue == 0;
		}

		public void setInfo(String info) {
			this.info = info;
		}

		public String getErrorInfo() {
			return errorInfo;
		}

		public void setErrorInfo(String errorInfo) {
			this.errorInfo = errorInfo;
		}
	}
}
