package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.WorkSpace;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 * Decides whether a navigator popup menu item is shown (and enabled) for the selected node.
 */
public class DefaultCGHNodeMenuItemSelector {

	/** the selected navigator node, null when none */
	protected CGHDefaultMutableTreeNode node;

	protected WorkSpace ws = WorkSpace.getInstance();

	/** true when several navigator nodes are selected */
	protected boolean multiSelection;

	/** context of the selection ("selPaths": the selected TreePaths) */
	protected Map properties;

	/**
	 * Sets the node whose popup is built and the navigator's selected paths.
	 */
	public void setSelection(CGHDefaultMutableTreeNode node, TreePath[] selPaths) {
		this.node = node;
		multiSelection = selPaths != null && selPaths.length > 1;
		properties = new HashMap();
		properties.put("selPaths", selPaths);
	}

	/**
	 * @return whether the item is added to the popup menu: when a node is selected
	 */
	public boolean addMenuItem(JMenuItem menuItem) {
		return node != null;
	}
}
