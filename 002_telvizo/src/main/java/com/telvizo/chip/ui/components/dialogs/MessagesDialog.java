package com.telvizo.chip.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

/**
 * Simple message dialog.
 */
public class MessagesDialog {

	/** shows the message over the main window */
	public static void showMessage(String message) {
		// The main window is the parent. Title and message type are left to CGHJOptionPane.
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), message);
	}
}
