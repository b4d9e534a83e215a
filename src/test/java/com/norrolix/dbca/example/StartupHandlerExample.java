package com.norrolix.dbca.example;

import java.util.Collections;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.swt.widgets.Display;

import com.norrolix.dbca.command.StartupHandler;

/**
 * Does the workbench's part for the command handler: creates it and executes it with an event, on
 * the thread that owns the display. Run with -DDM_HOME=<installation>.
 */
public class StartupHandlerExample {

	public static void main(String[] args) throws Exception {
		Display display = Display.getDefault();
		new StartupHandler().execute(new ExecutionEvent(null, Collections.emptyMap(), null, null));
		display.dispose();
	}
}
