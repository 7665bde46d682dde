package com.telvizo.cgh.ui.components.dialogs;

import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells as labels.
 */
public class LabelCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	// GAP: issue 6
}
