package com.norrolix.tool;

import com.norrolix.tool.help.HelpSystem;

/**
 * Entry point for workbench services; help is shown by the stand-alone help system.
 */
public class WorkbenchManager {

	public static void displayHelp(String contextId) {
		HelpSystem.displayHelp(contextId);
	}
}
