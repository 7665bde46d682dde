package com.telvizo.cgh.util;

import java.awt.Component;

/**
 * Progress thread (without a cancel button) shown over a component.
 */
public class CGHProgressThreadWithotCancelButton extends Thread {

	/** the component the progress is shown over */
	private final Component parent;

	public CGHProgressThreadWithotCancelButton(Component parent) {
		this.parent = parent;
	}
}
