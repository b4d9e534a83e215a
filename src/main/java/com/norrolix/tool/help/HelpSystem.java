/*
 * initialize parses the XML file into an id-to-description map; displayHelp looks up one
 * description, or joins them all, and show puts the text into a single help window. Until
 * initialize succeeds the map is empty, so every lookup yields the "No help" note. show creates
 * SWT widgets, so it has to run on the UI thread.
 */
package com.norrolix.tool.help;

import com.norrolix.common.gui.util.SWTUtility;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-alone help: context descriptions read from a contexts file at the classpath root
 * (&lt;contexts&gt;&lt;context id=".."&gt;&lt;description&gt;..&lt;/description&gt;&lt;/context&gt;&lt;/contexts&gt;),
 * shown in a small help window.
 */
public class HelpSystem {

	/**
	 * Replaced whole at the end of initialize, so readers see the old map or the finished new one,
	 * never a half-filled one; insertion order is the file order.
	 */
	private static volatile Map<String, String> contexts = new LinkedHashMap<String, String>();

	/**
	 * Shared by all calls and rebuilt once the user has closed it.
	 */
	private static Shell helpShell;

	private static Text helpText;

	/**
	 * Loads the contexts file. There is one (English) file, so isZH selects nothing.
	 */
	public static void initialize(String contextsFile, boolean isZH) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		// The class loader resolves the name from the classpath root, so it takes no leading
		// slash.
		try (InputStream in = HelpSystem.class.getClassLoader().getResourceAsStream(contextsFile)) {
			if (in == null) {
				throw new IllegalStateException("Help contexts file not found: " + contextsFile);
			}
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
			NodeList nodes = document.getElementsByTagName("context");
			for (int i = 0; i < nodes.getLength(); i++) {
				Element context = (Element) nodes.item(i);
				NodeList descriptions = context.getElementsByTagName("description");
				// A context without a description maps to "", and runs of whitespace collapse, so
				// "Set the\n   port." becomes "Set the port.".
				String description = descriptions.getLength() == 0 ? ""
						: descriptions.item(0).getTextContent().trim().replaceAll("\\s+", " ");
				// A repeated id overwrites the earlier text but keeps its first position; a
				// missing id attribute gives the key "".
				map.put(context.getAttribute("id"), description);
			}
		} catch (RuntimeException e) {
			// Runtime failures, including the missing-file one, pass through as they are, and
			// other exceptions are wrapped; either way the previous map stays in use.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read help contexts file " + contextsFile + ": " + e.getMessage(), e);
		}
		contexts = map;
	}

	/** Shows the help of the context, or a short note when the id is unknown. */
	public static void displayHelp(String contextId) {
		if (contextId == null) {
			displayHelp();
			return;
		}
		String description = contexts.get(contextId);
		show(description != null ? description : "No help for " + contextId + ".");
	}

	/** Shows all help descriptions. */
	public static void displayHelp() {
		// Descriptions are separated by blank lines, in file order.
		show(contexts.isEmpty() ? "No help available." : String.join("\n\n", contexts.values()));
	}

	private static void show(String text) {
		// The window is built only when there is none yet or it has been disposed; otherwise only
		// its text changes.
		if (helpShell == null || helpShell.isDisposed()) {
			Display display = Display.getCurrent() != null ? Display.getCurrent() : Display.getDefault();
			Shell parent = display.getActiveShell();
			// With an active shell the help window is its modeless child, so the user can keep
			// working beside it.
			helpShell = parent == null ? new Shell(display, SWT.SHELL_TRIM)
					: new Shell(parent, SWT.SHELL_TRIM | SWT.MODELESS);
			helpShell.setText("Help");
			helpShell.setLayout(new FillLayout());
			helpText = new Text(helpShell, SWT.READ_ONLY | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
			helpShell.setSize(SWTUtility.scaleByDPI(420), SWTUtility.scaleByDPI(300));
			SWTUtility.centerShell(helpShell);
			helpShell.open();
		}
		helpText.setText(text);
		// Brings a reused window back to the front.
		helpShell.setActive();
	}
}
