/*
 * With no throwable only a plain error box is shown; otherwise each stack-trace line becomes a
 * child status, and ErrorDialog lists those children under its Details button.
 */
package com.norrolix.tool.dialog;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Error dialog showing a message and, under Details, the stack trace of the exception.
 */
public class ExceptionDialog {

	private static final String PLUGIN_ID = "com.norrolix.tool";

	public static void showException(Shell shell, String message, Throwable t) {
		// The headline falls back to the throwable's toString, then to "" when both are null.
		String text = message != null ? message : t != null ? t.toString() : "";
		if (t == null) {
			MessageDialog.openError(shell, "Error", text);
			return;
		}
		MultiStatus status = new MultiStatus(PLUGIN_ID, IStatus.ERROR, t.toString(), t);
		StringWriter trace = new StringWriter();
		t.printStackTrace(new PrintWriter(trace));
		// \R splits on any line-break style, so each trace line becomes exactly one entry, with
		// tabs widened to four spaces.
		for (String line : trace.toString().split("\\R")) {
			status.add(new Status(IStatus.ERROR, PLUGIN_ID, line.replace("\t", "    ")));
		}
		ErrorDialog.openError(shell, "Error", text, status);
	}
}
