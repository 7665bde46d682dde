package com.telvizo.cgh.util;

import java.awt.Component;

/**
 * Progress thread (without a cancel button) shown over a component.
 */
public class CGHProgressThreadWithotCancelButton extends Thread {

	public CGHProgressThreadWithotCancelButton(Component parent) {
	}
}
