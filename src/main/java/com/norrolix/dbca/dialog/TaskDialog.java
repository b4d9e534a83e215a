/*
 * Shows a list of task items with status icons, a message line and a progress bar, and runs a
 * ProgressDialog.Task off the UI thread while the dialog is open. Subclasses must assign task
 * before the shell is configured, because configureShell, createCancelButton, finishedRun,
 * isCanceled and runWithProgress all read it. Subclasses also supply the rows through initTasks.
 * Worker code changes a row's status through refreshItemStatus, which posts the redraw to the UI
 * thread. runWithProgress drives the run and sends any failure to the task's handleException.
 */
package com.norrolix.dbca.dialog;

import com.norrolix.common.gui.dialog.ProgressDialog;
import com.norrolix.common.gui.table.CommonTableViewer;
import com.norrolix.common.gui.util.ImageFactory;
import com.norrolix.common.gui.util.SWTUtility;
import com.norrolix.common.i18n.Messages;
import com.norrolix.common.util.SystemUtil;
import com.norrolix.dbca.task.TaskItem;
import com.norrolix.tool.resource.image.Images;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * 启动Task任务的<link>org.eclipse.jface.dialogs.ProgressMonitorDialog</link>
 */
public abstract class TaskDialog extends ProgressMonitorDialog {
	/**
	 * Single-thread executor left for subclasses to use; the dispose listener in configureShell
	 * shuts it down, so work submitted after the shell closes is rejected.
	 */
	protected ExecutorService executorService = Executors
			.newSingleThreadExecutor();
	/**
	 * Captured in the constructor, so the dialog must be built on the UI thread; elsewhere
	 * Display.getCurrent() gives null and refreshItemStatus cannot post its update.
	 */
	protected Display display;
	protected CommonTableViewer taskItemTableViewer;
	protected Label messageLabel;
	protected ProgressDialog.Task task;
	/**
	 * Read by ProgressTask.getTotalWork, which runWithProgress passes to monitor.beginTask, so it
	 * must be set before the run starts.
	 */
	protected int totalWork;

	public TaskDialog(Shell parent) {
		super(parent);
		display = Display.getCurrent();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(task.getTitle());
		// OS codes 4 and 5 get a fixed 420x360 pixels; every other OS gets 420x260 scaled by DPI.
		if (SystemUtil.getOS() == 5 || SystemUtil.getOS() == 4) {
			newShell.setSize(420, 360);
		}else{
			newShell.setSize(SWTUtility.scaleByDPI(420), SWTUtility.scaleByDPI(260));
		}
		SWTUtility.centerShell(newShell);
		// Shuts down the executor when the window goes away, whether the run finished or was
		// canceled.
		newShell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				executorService.shutdown();
			}
		});
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite rootComposite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginHeight = convertVerticalDLUsToPixels(IDialogConstants.VERTICAL_MARGIN );
		layout.marginWidth = 0;
		layout.verticalSpacing = 10;
		rootComposite.setLayout(layout);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		rootComposite.setLayoutData(gridData);
		applyDialogFont(rootComposite);
		// Two columns: column 0 holds only the status icon and column 1 holds the item text.
		taskItemTableViewer = new CommonTableViewer(rootComposite, SWT.CENTER
				| SWT.BORDER | SWT.READ_ONLY) {
			
			@Override
			public boolean isHeaderVisible() {
				return false;
			}
			
			@Override
			public boolean isRowHeaderVisible() {
				return false;
			}
			
			@Override
			public boolean isLinesVisible() {
				return false;
			}
			
			@Override
			protected int getColumnWidth(int columnIndex) {
				// For example, column 1 is a fixed 320 pixels on OS codes 4 and 5, and 220 scaled
				// by DPI elsewhere.
				if (columnIndex == 0) {
					return SWTUtility.scaleByDPI(23);
				} else if(SystemUtil.getOS() == 5 || SystemUtil.getOS() == 4){
					return 320;
				} else {
					return SWTUtility.scaleByDPI(220);
				}
			}
			
			@Override
			protected int getColumnStyle(int columnIndex) {
				return columnIndex == 0 ? SWT.CENTER : SWT.LEFT;
			}
		
			@Override
			protected Image getColumnImage(Object element, int columnIndex) {
				if (columnIndex == 0) {
					TaskItem taskItem = ((TaskItem) element);
					// 1: executing, 2: waiting, 3: finished
					switch (taskItem.getStatus()) {
					case 1:
						return ImageFactory.getImage(Images.EXECUTING);
					case 2:
						return ImageFactory.getImage(Images.WAITING);
					case 3:
						return ImageFactory.getImage(Images.FINISH);
					default:
						break;
					}
				}
				// Text columns, and any status other than 1 to 3, show no icon.
				return null;
			}

			
			@Override
			protected Object getColumnText(Object element, int columnIndex) {
				return (columnIndex == 0) ? "" : element.toString(); //$NON-NLS-1$
			}
			
		};
		taskItemTableViewer.getTable().setBackground(rootComposite.getBackground());
		taskItemTableViewer.setRowHeight(20);
		gridData = new GridData(SWT.FILL,SWT.BEGINNING,true,false);
		// Ninety pixels fits four full 20-pixel rows, after which the table scrolls.
		gridData.heightHint = 90;
		taskItemTableViewer.getTable().setLayoutData(gridData);

		messageLabel = new Label(rootComposite, SWT.NONE);
		gridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		messageLabel.setLayoutData(gridData);
		// Replaces the inherited progressIndicator field, so the dialog's own progress monitor
		// drives this bar.
		progressIndicator = new ProgressIndicator(rootComposite);
		gridData = new GridData(SWT.FILL,SWT.CENTER,true,false);
		gridData.heightHint = convertVerticalDLUsToPixels(9);
		progressIndicator.setLayoutData(gridData);
		
		// The row list comes from the subclass during area creation; the two header strings are
		// empty because headers are hidden.
		List<TaskItem> taskItems = initTasks();
		taskItemTableViewer.setElements(new String[] {"",""}, taskItems.toArray(new TaskItem[taskItems.size()]));
		return parent;
	}

	/**
	 * Returns the rows to show, in display order.
	 */
	protected abstract List<TaskItem> initTasks();
	
	@Override
	protected Image getImage() {
		return null;
	}
	
	@Override
	protected void createCancelButton(Composite parent) {
		super.createCancelButton(parent);
		cancel.setText(Messages.getMessage("dbca.finishdialog.button.cancel")); //$NON-NLS-1$
		// Cancel is enabled only when the task declares itself cancelable.
		setOperationCancelButtonEnabled(task.isCancelable());
	}

	@Override
	protected void finishedRun() {
		// beforeFinish and done run before the superclass restores the dialog after the run, and
		// afterFinish runs after it.
		task.beforeFinish();
		task.done();
		super.finishedRun();
		task.afterFinish();
	}

	public boolean isCanceled() {
		return task.isCanceled();
	}

	/**
	 * Wraps name in double quotes and puts a backslash before each embedded quote, e.g. a"b
	 * becomes "a\"b" and an empty name becomes a pair of quotes; null returns null.
	 */
	protected String processDoubleQuoteOfName(String name){
		if(name == null){
			return null;
		}
		String temp = name;
		StringBuilder resultBuffer = new StringBuilder();
		resultBuffer.append('"');
		int index = -1;
	    // Each pass copies the text before the next quote, adds the escaped quote, and continues
	    // after it.
	    while((index = temp.indexOf('"')) != -1){
	    	resultBuffer.append(temp.substring(0,index)).append('\\').append('"');
	    	temp = temp.substring(index + 1);
	    }
	    resultBuffer.append(temp);
	    resultBuffer.append('"');
	    return resultBuffer.toString();
	}
	
	/**
	 * Sets the status at once on the calling thread, then queues the table refresh on the UI
	 * thread, so a worker can call this. Status 1 also puts the item name followed by "..." in the
	 * message label.
	 */
	protected void refreshItemStatus(final TaskItem taskItem,final int status){
		  taskItem.setStatus(status);
		  display.asyncExec(new Runnable(){
			@Override
			public void run() {
				if(status == 1){
					  messageLabel.setText(taskItem.getName() + "..."); //$NON-NLS-1$
				  }
				  taskItemTableViewer.refresh(taskItem);				
			}
			  
		  });
	  }
	
	/**
	 * Base for subclass tasks. The name is null, so beginTask gets no task name, and the total
	 * work is read from the enclosing dialog's totalWork each time it is asked for.
	 */
	protected abstract class ProgressTask extends ProgressDialog.Task {

		@Override
		public String getName() {
			return null;
		}
		
		@Override
		public int getTotalWork() {
			return totalWork;
		}
		
	}

	/**
	 * Runs the task forked, with cancel allowed per the task, after beginning the monitor with the
	 * task's name and total work. Any Exception from the task is wrapped, and its cause goes to
	 * handleException; an interrupt is ignored.
	 */
	public static boolean runWithProgress(final TaskDialog taskDialog) {

		try {
			taskDialog.run(true, taskDialog.task.isCancelable(),
					new IRunnableWithProgress() {
						@Override
						public void run(IProgressMonitor monitor)
								throws InvocationTargetException,
								InterruptedException {
							monitor.beginTask(taskDialog.task.getName(), taskDialog.task.getTotalWork());
							try {
								taskDialog.task.run(monitor);
							} catch (Exception ex) {
								throw new InvocationTargetException(ex);
							}
						}
					});
		} catch (InvocationTargetException ex) {
			taskDialog.task.handleException(ex.getCause());
		} catch (InterruptedException e) {
			
		}
		// Reports the cancel flag even after a failure or an interrupt.
		return taskDialog.isCanceled();
	}
}
