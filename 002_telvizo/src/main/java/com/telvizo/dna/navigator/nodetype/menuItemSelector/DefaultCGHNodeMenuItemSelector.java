package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.WorkSpace;

import java.util.Map;

import javax.swing.JMenuItem;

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
	 * @return whether the item is added to the popup menu
	 */
	public boolean addMenuItem(JMenuItem menuItem) {
		// GAP: issue 6
		return true;
	}
}
