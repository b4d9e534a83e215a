/*
 * Caches fonts in a map keyed by the string form of FontData, so equal descriptions share one
 * Font.
 */
package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Display;

/**
 * Shared fonts by font data. Callers must not dispose them.
 */
public class FontFactory {

	private static final Map<String, Font> FONTS = new HashMap<String, Font>();

	public static synchronized Font getFont(FontData fontData) {
		String key = fontData.toString();
		Font font = FONTS.get(key);
		// A cached font that has been disposed is replaced by a new one on the default display and
		// is never returned.
		if (font == null || font.isDisposed()) {
			font = new Font(Display.getDefault(), fontData);
			FONTS.put(key, font);
		}
		return font;
	}
}
