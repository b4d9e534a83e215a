package com.norrolix.common.gui.dialog;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Static message boxes over JFace MessageDialog. A null shell means the active shell.
 */
public class SimpleMessageDialog {

	public static void openError(Shell shell, String message) {
		MessageDialog.openError(parent(shell), "Error", text(message));
	}

	/** Shows the message followed by the exception text, if any. */
	public static void openError(Shell shell, String message, Throwable t) {
		openError(shell, t == null ? message : text(message) + "\n\n" + t);
	}

	public static void openWarning(Shell shell, String message) {
		MessageDialog.openWarning(parent(shell), "Warning", text(message));
	}

	/** OK/Cancel; true for OK. */
	public static boolean openConfirm(Shell shell, String message) {
		return MessageDialog.openConfirm(parent(shell), "Confirm", text(message));
	}

	/** Yes/No; true for Yes. */
	public static boolean openQuestion(Shell shell, String message) {
		return MessageDialog.openQuestion(parent(shell), "Question", text(message));
	}

	public static void openInformation(Shell shell, String message) {
		MessageDialog.openInformation(parent(shell), "Information", text(message));
	}

	private static Shell parent(Shell shell) {
		if (shell != null && !shell.isDisposed()) {
			return shell;
		}
		Display display = Display.getCurrent();
		return display == null ? null : display.getActiveShell();
	}

	private static String text(String message) {
		return message == null ? "" : message;
	}
}
