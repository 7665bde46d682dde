package com.telvizo.cgh.util;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table headers.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	// GAP: issue 6
}
