package com.telvizo.cgh.util;

import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;

/**
 * Renders table headers centred, in the look of the table header.
 */
public class HeaderRenderer extends CGHHeaderRenderer {

	private static final long serialVersionUID = 1L;

	public HeaderRenderer() {
		// The effect of this flag is defined by CGHHeaderRenderer, not here.
		super(true);
	}
}
