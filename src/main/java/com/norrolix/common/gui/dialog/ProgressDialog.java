package com.norrolix.common.gui.dialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Progress dialog that runs a {@link Task} off the UI thread.
 */
public class ProgressDialog extends ProgressMonitorDialog {

	private final Task task;

	public ProgressDialog(Shell parent, Task task) {
		super(parent);
		this.task = task;
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (task.getTitle() != null) {
			shell.setText(task.getTitle());
		}
	}

	/**
	 * Runs the task in a forked thread with a progress dialog. A failure goes to
	 * task.handleException; a cancel by the user is passed on with task.setCanceled(true).
	 *
	 * @return whether the task ended canceled
	 */
	public static boolean runWithProgress(Shell shell, final Task task) {
		ProgressDialog dialog = new ProgressDialog(shell, task);
		try {
			dialog.run(true, task.isCancelable(), monitor -> {
				String name = task.getName();
				monitor.beginTask(name == null ? "" : name, task.getTotalWork());
				try {
					task.run(monitor);
				} catch (Exception e) {
					throw new InvocationTargetException(e);
				} finally {
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			task.handleException(e.getCause());
		} catch (InterruptedException e) {
			// canceled before the task returned
		}
		if (dialog.getProgressMonitor().isCanceled()) {
			task.setCanceled(true);
		}
		return task.isCanceled();
	}

	/**
	 * A unit of work shown in a progress dialog. Subclasses implement run() and report progress
	 * with worked(n).
	 */
	public static abstract class Task {

		private volatile IProgressMonitor monitor;

		private volatile boolean canceled;

		/** Keeps the monitor for worked/isCanceled, then runs the task. */
		public void run(IProgressMonitor monitor) throws Exception {
			this.monitor = monitor;
			run();
		}

		public abstract void run() throws Exception;

		protected void worked(int work) {
			IProgressMonitor m = monitor;
			if (m != null) {
				m.worked(work);
			}
		}

		public String getTitle() {
			return "";
		}

		public String getName() {
			return null;
		}

		public int getTotalWork() {
			return IProgressMonitor.UNKNOWN;
		}

		public boolean isCancelable() {
			return true;
		}

		/** True once setCanceled(true) was called or the monitor was canceled. */
		public boolean isCanceled() {
			IProgressMonitor m = monitor;
			return canceled || (m != null && m.isCanceled());
		}

		public void setCanceled(boolean canceled) {
			this.canceled = canceled;
		}

		/**
		 * Called with the failure of run(). By default it is thrown on to the caller of the
		 * progress dialog (unchecked ones as they are, others wrapped).
		 */
		public void handleException(Throwable t) {
			if (t instanceof RuntimeException) {
				throw (RuntimeException) t;
			}
			if (t instanceof Error) {
				throw (Error) t;
			}
			throw new RuntimeException(t == null ? null : t.getMessage(), t);
		}

		public void beforeFinish() {
		}

		public void done() {
		}

		public void afterFinish() {
		}
	}
}
