/*
 * Gathers fixed pixel values for spacing, margins and the smallest button width as shared static
 * int constants.
 */
package com.norrolix.common.gui.common;

/**
 * Common layout values in pixels.
 */
public class GUIConstant {

	public static final int HORIZONTAL_SPACING = 10;

	public static final int VERTICAL_SMALL_SPACING = 5;

	public static final int VERTICAL_MAGIN = 10;

	public static final int HORIZONTAL_MAGIN = 10;

	public static final int BUTTON_VERTICAL_SPACING = 5;

	public static final int BUTTON_HORIZONTAL_SPACING = 5;

	public static final int BUTTON_MIN_WIDTH = 80;
}
