/*
 * Joins the node label and each name/value pair into one line and shows it as the progress
 * message.
 */
package com.telvizo.cgh.application.worker;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.components.dialogs.NodeValuesDialog;
import com.telvizo.cgh.util.CGHUtil;

/**
 * Shows the stored values of the navigator's selected node in the message pane.
 */
public class WViewDetailsInPanel extends Worker {

	@Override
	public boolean doJob() {
		CGHDefaultMutableTreeNode node = CGHUIManager.getInstance().getSelectedNode();
		// With no selection nothing is shown, and the job still returns true. For example, label X
		// with pairs (A,1) and (B,2) gives "X, A: 1, B: 2".
		if (node != null) {
			StringBuilder details = new StringBuilder(node.toString());
			for (String[] value : NodeValuesDialog.getNodeValues(node)) {
				details.append(", ").append(value[0]).append(": ").append(value[1]);
			}
			CGHUtil.setProgressMessage(details.toString());
		}
		return true;
	}
}
