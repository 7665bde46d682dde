/*
 * A string combo box that starts with the given items in array order.
 */
package com.telvizo.cgh.ui.components;

import javax.swing.JComboBox;

/**
 * The application's combo box.
 */
public class CGHComboBox extends JComboBox<String> {

	private static final long serialVersionUID = 1L;

	public CGHComboBox(String[] items) {
		super(items);
	}
}
