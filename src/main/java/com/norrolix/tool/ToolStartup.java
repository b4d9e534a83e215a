package com.norrolix.tool;

import org.eclipse.swt.widgets.Display;

/**
 * Tool-level start and stop around a subclass's user interface.
 */
public class ToolStartup {

	private Display display;

	private boolean ownDisplay;

	/** Makes sure the UI thread has a display. */
	public void start() {
		ownDisplay = Display.getCurrent() == null;
		display = Display.getDefault();
	}

	/** Disposes the display that start() created. */
	public void stop() {
		if (ownDisplay && display != null && !display.isDisposed()) {
			display.dispose();
		}
	}
}
