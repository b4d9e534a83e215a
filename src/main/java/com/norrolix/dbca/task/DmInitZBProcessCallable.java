/*
 * Starts an external process and answers its console prompts, either from values stored in
 * TaskMetaData or from SWT dialogs. call() launches the process and starts two reader threads, one
 * for standard error and one for standard output. Each thread passes every chunk it reads to
 * inputZBInfo, which checks how the chunk ends and writes a reply line to the process's standard
 * input through one shared PrintWriter. When a ProcessProcessor is supplied, it receives the
 * process, its exit value and the full text read from both streams.
 */
package com.norrolix.dbca.task;

import com.norrolix.common.gui.dialog.SimpleMessageDialog;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.log.Log;
import com.norrolix.common.log.LogFactory;
import com.norrolix.common.util.MiscUtil;
import com.norrolix.common.util.ProcessCallable;
import com.norrolix.common.util.StringUtil;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.dialog.ZBInputDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class DmInitZBProcessCallable implements Callable<Object> {

	private Log log = LogFactory.getLog(DmInitZBProcessCallable.class);

	private String[] commandArray;

	private String[] envArray;

	private String execDir;

	private ProcessCallable.ProcessProcessor processProcessor;

	private static final String TRANS_TIP = "input trans cipher name:";

	private static final String HASH_NAME_TIP = "input user auth hash name:";

	private static final String WHETHER_SYSDBA_PWD_TIP = "whether modify password for sysdba? (y/n):";

	private static final String INPUT_SYSDBA_PWD_TIP = "input password for sysdba:";

	private static final String FORMAT_SYSDBA_PWD_TIP = "whether force format when user name doesn't match sysdba? (y/n):";

	private static final String WHETHER_SYSAUDITOR_PWD_TIP = "whether modify password for sysauditor? (y/n):";

	private static final String INPUT_SYSAUDITOR_PWD_TIP = "input password for sysauditor:";

	private static final String FORMAT_SYSAUDITOR_PWD_TIP = "whether force format when user name doesn't match sysauditor? (y/n):";

	private static final String WHETHER_SYSSSO_PWD_TIP = "whether modify password for syssso? (y/n):";

	private static final String INPUT_SYSSSO_PWD_TIP = "input password for syssso:";

	private static final String FORMAT_SYSSSO_PWD_TIP = "whether force format when user name doesn't match syssso? (y/n):";

	private static final String WHETHER_SYSDBO_PWD_TIP = "whether modify password for sysdbo? (y/n):";

	private static final String INPUT_SYSDBO_PWD_TIP = "input password for sysdbo:";

	private static final String FORMAT_SYSDBO_PWD_TIP = "whether force format when user name doesn't match sysdbo? (y/n):";

	private static final String TRANS_AGAIN_TIP = "Invalid trans cipher name, input again:";

	private static final String HASH_NAME_AGAIN_TIP = "Invalid user auth hash name, input again:";

	/**
	 * After the process exits, call() waits at most this long for the reader threads to finish: 5
	 * seconds, polled every 100 ms, which is up to 50 polls.
	 */
	private static int TIMEOUT_SEC = 5;

	/**
	 * Parent shell for every dialog that inputZBInfo opens.
	 */
	private Shell shell;

	/**
	 * The lists are copied into the arrays that Runtime.exec takes. A null envList leaves envArray
	 * null, so the child inherits this process's environment; a null execDir makes it run in the
	 * current working directory.
	 */
	public DmInitZBProcessCallable(List<String> commandList,
			List<String> envList, String execDir, ProcessCallable.ProcessProcessor processProcessor, Shell shell) {
		this.commandArray = commandList.toArray(new String[0]);
		if (envList != null)
			this.envArray = envList.toArray(new String[0]);
		this.execDir = execDir;
		this.processProcessor = processProcessor;
		this.shell = shell;
	}

	@SuppressWarnings("unused")
	@Override
	public Object call() throws Exception {
		Process p = null;
		try {
			p = Runtime.getRuntime().exec(commandArray, envArray,
					execDir != null ? new File(execDir) : null);

			Thread errorThread = null;
			Thread infoThread = null;
			// Both output streams are decoded with the OS encoding so that the text matches the
			// English prompt constants.
			final BufferedReader err = new BufferedReader(new InputStreamReader(p.getErrorStream(), SystemUtil.CURRENT_OS_ENCODING));
			final BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream(), SystemUtil.CURRENT_OS_ENCODING));

			// Both reader threads write replies through this one writer, so an answer reaches the
			// process whichever stream carried the prompt.
			final PrintWriter pw = new PrintWriter(p.getOutputStream());

			// Each chunk is matched on its own, so a prompt is recognised only when it ends the
			// text returned by a single read of up to 1024 chars.
			errorThread = new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder errorSb = new StringBuilder();
					char[] charArr = new char[1024];

					try {
						String chunk;
						int count;
						while ((count = err.read(charArr)) != -1) {
							chunk = new String(charArr, 0, count);
							charArr = new char[1024];
							inputZBInfo(chunk, pw);
							errorSb.append(chunk);
						}
					} catch (Throwable e) {
						// Any failure ends the loop, but the stream is still closed and the text
						// read so far is still reported.
						log.error("Failed to get print information", e);
					}
					MiscUtil.close(err);

					// The error text is handed over once, after the stream has ended, never piece
					// by piece.
					if (processProcessor != null) {
						processProcessor.setErrorInfo(errorSb.toString());
					}
				}
			});
			errorThread.start();

			// Same loop as the error thread, applied to standard output; its text is reported
			// through setInfo.
			infoThread = new Thread(new Runnable() {
				@Override
				public void run() {
					StringBuilder infoSb = new StringBuilder();
					char[] charArr = new char[1024];

					try {
						String chunk;
						int count;
						while ((count = br.read(charArr)) != -1) {
							chunk = new String(charArr, 0, count);
							charArr = new char[1024];
							inputZBInfo(chunk, pw);
							infoSb.append(chunk);
						}
					} catch (Throwable e) {
						log.error("Failed to get print information", e);
					}
					MiscUtil.close(br);

					if (processProcessor != null) {
						processProcessor.setInfo(infoSb.toString());
					}
				}
			});
			infoThread.start();

			// Without a processor, call() returns right after the threads start and does not wait
			// for the process.
			if (processProcessor != null) {
				processProcessor.process = p;
				int timeValue;
				// waitFor blocks until the process exits. The exit code is stored before the
				// readers are drained, so their text may arrive after exitValue is set.
				processProcessor.exitValue = p.waitFor();
				// The loop stops as soon as both threads have ended, or after the time budget runs
				// out, whichever comes first.
				for (timeValue = TIMEOUT_SEC * 1000; (timeValue > 0)
						&& (infoThread.isAlive() || errorThread.isAlive()); timeValue -= 100) {
					try {
						Thread.sleep(100L);
					} catch (Exception ignored) {
					}
				}
				// The writer is closed only after the process has exited and the readers have
				// stopped or timed out.
				pw.close();
				return p;
			}

			return p;
		} catch (Exception e) {
			// If exec or waitFor fails, the processor sees exit value -1 and the exception message
			// before the exception is rethrown.
			if (processProcessor != null) {
				processProcessor.exitValue = -1;
				processProcessor.setErrorInfo(e.getMessage());
			}

			throw e;
		}
	}

	/**
	 * 对于在可视化环境dminit过程中，通过命令行输入的信息匹配，通过弹框输入。
	 * @param text
	 * @param pw
	 */
	private void inputZBInfo(final String text, final PrintWriter pw) {

		// Trimming removes trailing newlines and spaces, and lowercasing makes endsWith ignore
		// case. For example, "Input TRANS cipher name: \n" becomes "input trans cipher name:",
		// which matches TRANS_TIP.
		String normalizedText = StringUtil.trimToEmpty(text).toLowerCase();
		try {
			if (normalizedText.endsWith(TRANS_TIP.toLowerCase())) {
				// The first request for the cipher or hash name is answered with the stored value,
				// without a dialog.
				pw.write(TaskMetaData.transCipherName + SystemUtil.LINE_SEPARATOR);
			} else if (normalizedText.endsWith(HASH_NAME_TIP.toLowerCase())) {
				pw.write(TaskMetaData.userAuthHashName + SystemUtil.LINE_SEPARATOR);
			} else if (normalizedText.endsWith(TRANS_AGAIN_TIP.toLowerCase())
					|| normalizedText.endsWith(HASH_NAME_AGAIN_TIP.toLowerCase())) {
				// syncExec blocks this reader thread until the dialog closes on the UI thread, so
				// no further output is read before the answer is written.
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ZBInputDialog dialog = new ZBInputDialog(shell) {

							@Override
							protected void okPressed() {
								String value = getInputValue();

								// An empty entry leaves the dialog open and writes nothing.
								// Closing the dialog without OK also sends nothing to the process.
								if (StringUtil.isEmpty(value)) {
									return;
								}
								pw.write(value + SystemUtil.LINE_SEPARATOR);
								super.okPressed();
							}

							@Override
							protected String getDialogTitle() {
								return Messages.getMessage("dbca.zb.input_dialog.dialog_title");
							}

							@Override
							protected String getLabelTitle() {
								// The label names the cipher unless the prompt was the hash-name
								// retry.
								String title = Messages.getMessage("dbca.zb.dminit_process_callable.trans_label_title");
								if (normalizedText.endsWith(HASH_NAME_AGAIN_TIP.toLowerCase())) {
									title = Messages.getMessage("dbca.zb.dminit_process_callable.user_auth_label_title");
								}
								return title;
							}
						};
						dialog.open();
					}
				});
			} else if ((normalizedText.endsWith(WHETHER_SYSDBA_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(WHETHER_SYSAUDITOR_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(WHETHER_SYSSSO_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(WHETHER_SYSDBO_PWD_TIP.toLowerCase()))) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// The question defaults to the sysdba text and switches to another user's
						// text only when the prompt names that user.
						String question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_modify_sysdba_pwd");
						if (normalizedText.endsWith(WHETHER_SYSAUDITOR_PWD_TIP.toLowerCase())) {
							question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_modify_sysauditor_pwd");
						} else if (normalizedText.endsWith(WHETHER_SYSSSO_PWD_TIP.toLowerCase())) {
							question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_modify_syssso_pwd");
						} else if (normalizedText.endsWith(WHETHER_SYSDBO_PWD_TIP.toLowerCase())) {
							question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_modify_sysdbo_pwd");
						}
						boolean yes = SimpleMessageDialog.openQuestion(shell, question);
						// The process receives "Y" or "N" followed by the platform line separator.
						pw.write((yes ? "Y" : "N") + SystemUtil.LINE_SEPARATOR);
					}
				});
			} else if ((normalizedText.endsWith(FORMAT_SYSDBA_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(FORMAT_SYSAUDITOR_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(FORMAT_SYSSSO_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(FORMAT_SYSDBO_PWD_TIP.toLowerCase()))) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						// Same choice as the modify-password question, but for the force-format
						// prompt of each user.
						String question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_force_format_sysdba");
						if (normalizedText.endsWith(FORMAT_SYSAUDITOR_PWD_TIP.toLowerCase())) {
							question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_force_format_sysauditor");
						} else if (normalizedText.endsWith(FORMAT_SYSSSO_PWD_TIP.toLowerCase())) {
							question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_force_format_syssso");
						} else if (normalizedText.endsWith(FORMAT_SYSDBO_PWD_TIP.toLowerCase())) {
							question = Messages.getMessage("dbca.zb.dminit_process_callable.whether_force_format_sysdbo");
						}
						boolean yes = SimpleMessageDialog.openQuestion(shell, question);
						pw.write((yes ? "Y" : "N") + SystemUtil.LINE_SEPARATOR);
					}
				});
			} else if ((normalizedText.endsWith(INPUT_SYSDBA_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(INPUT_SYSAUDITOR_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(INPUT_SYSSSO_PWD_TIP.toLowerCase()))
					|| (normalizedText.endsWith(INPUT_SYSDBO_PWD_TIP.toLowerCase()))) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						ZBInputDialog dialog = new ZBInputDialog(shell) {

							@Override
							protected void okPressed() {
								String value = getInputValue();

								if (StringUtil.isEmpty(value)) {
									return;
								}

								pw.write(value + SystemUtil.LINE_SEPARATOR);

								// Only the sysdba password is copied back into TaskMetaData. It
								// goes into the first row whose name equals "SYSDBA" exactly; if
								// userPasswords has no such row, nothing is stored.
								if (normalizedText.endsWith(INPUT_SYSDBA_PWD_TIP.toLowerCase())) {
									for (String[] userPassword : TaskMetaData.userPasswords) {
										if ("SYSDBA".equals(userPassword[0])) {
											userPassword[1] = value;
											break;
										}
									}
								}

								super.okPressed();
							}

							@Override
							protected String getDialogTitle() {
								String title = Messages.getMessage("dbca.zb.dminit_process_callable.sysdba_pwd_dialog_title");
								if (normalizedText.endsWith(INPUT_SYSAUDITOR_PWD_TIP.toLowerCase())) {
									title = Messages.getMessage("dbca.zb.dminit_process_callable.sysauditor_pwd_dialog_title");
								} else if (normalizedText.endsWith(INPUT_SYSSSO_PWD_TIP.toLowerCase())) {
									title = Messages.getMessage("dbca.zb.dminit_process_callable.syssso_pwd_dialog_title");
								} else if (normalizedText.endsWith(INPUT_SYSDBO_PWD_TIP.toLowerCase())) {
									title = Messages.getMessage("dbca.zb.dminit_process_callable.sysdbo_pwd_dialog_title");
								}
								return title;
							}

							@Override
							protected boolean isInputPasswd() {
								// Makes the dialog take its input in password mode.
								return true;
							}
						};
						dialog.open();
					}
				});
			}
			// Flushes after every chunk, even one that matched no prompt, so any reply written
			// above reaches the process at once.
			pw.flush();
		} catch (Throwable e) {
			this.log.error("Failed to set init db's value!", e);
		}
	}
}
