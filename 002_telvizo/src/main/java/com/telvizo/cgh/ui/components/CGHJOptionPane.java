package com.telvizo.cgh.ui.components;

import javax.swing.JOptionPane;

/**
 * The application's option pane (message, confirm, input and option dialogs).
 */
public class CGHJOptionPane extends JOptionPane {

	/**
	 * Fixed serial version, since JOptionPane is Serializable through its Swing superclass.
	 */
	private static final long serialVersionUID = 1L;
}
