package com.telvizo.cgh.application.framework;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Navigator node: its id (design id, microarray name or folder name) and type
 * (1001 design, 1002 microarray).
 */
public class CGHDefaultMutableTreeNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private final String id;

	private final int type;

	public CGHDefaultMutableTreeNode(String id, int type, String label) {
		super(label);
		this.id = id;
		this.type = type;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}
}
