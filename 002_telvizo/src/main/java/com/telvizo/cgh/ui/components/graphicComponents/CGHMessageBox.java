/*
 * Shows an error dialog over the application's parent component, with the catalog message for the
 * id as text and message 2005 as title.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

import javax.swing.JOptionPane;

/**
 * Message boxes by message id.
 */
public class CGHMessageBox {

	public static void showError(int id) {
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(id),
				CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
	}
}
