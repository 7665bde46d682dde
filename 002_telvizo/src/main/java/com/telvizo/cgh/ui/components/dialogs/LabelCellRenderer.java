/*
 * Uses the default cell rendering for text and colors, then adds the cell's full text as tooltip
 * so clipped values can be read by hovering.
 */
package com.telvizo.cgh.ui.components.dialogs;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders table cells as labels, with the whole text as tooltip.
 */
public class LabelCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A null or empty value sets the tooltip to null, which turns it off for that cell.
		setToolTipText(value == null || value.toString().isEmpty() ? null : value.toString());
		return this;
	}
}
