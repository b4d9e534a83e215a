package com.norrolix.common.gui.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;

/**
 * Shared colors by RGB value. Callers must not dispose them.
 */
public class ColorFactory {

	private static final Map<Integer, Color> COLORS = new HashMap<Integer, Color>();

	public static synchronized Color getColor(int red, int green, int blue) {
		return COLORS.computeIfAbsent((red << 16) | (green << 8) | blue, key -> new Color(red, green, blue));
	}
}
