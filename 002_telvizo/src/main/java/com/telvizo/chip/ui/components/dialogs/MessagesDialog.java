package com.telvizo.chip.ui.components.dialogs;

/**
 * Simple message dialog.
 */
public class MessagesDialog {

	public static void showMessage(String message) {
		// GAP: issue 4
	}
}
