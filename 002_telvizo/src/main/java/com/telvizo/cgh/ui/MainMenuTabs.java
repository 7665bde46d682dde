/*
 * Holds Swing look constants that are built once when the class loads and are shared by every
 * reader of the fields.
 */
package com.telvizo.cgh.ui;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Look of the application's panels and tables.
 */
public class MainMenuTabs {

	/**
	 * Only the bottom edge gets a one-pixel gray line; the top, left and right insets are zero.
	 */
	public static final Border Panel_North_Border = BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY);

	public static final Border Panel_Rounded_Border = BorderFactory.createLineBorder(Color.GRAY, 1, true);

	public static final Color Table_Row_Colored = new Color(235, 240, 248);
}
