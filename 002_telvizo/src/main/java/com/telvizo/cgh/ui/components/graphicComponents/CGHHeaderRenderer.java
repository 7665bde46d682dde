/*
 * One label serves as the renderer for every header cell: each call restyles it from the table's
 * header and sets the cell's text, then returns the same label.
 */
package com.telvizo.cgh.ui.components.graphicComponents;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Renders table headers in the look of the table header, the text centered or leading.
 */
public class CGHHeaderRenderer extends JLabel implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	public CGHHeaderRenderer(boolean centered) {
		setHorizontalAlignment(centered ? CENTER : LEADING);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setOpaque(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// With no table, the label keeps the font and colors from its last call.
		if (table != null) {
			setFont(table.getTableHeader().getFont());
			setForeground(table.getTableHeader().getForeground());
			setBackground(table.getTableHeader().getBackground());
		}
		// A null header value shows as empty text rather than "null".
		setText(value == null ? "" : value.toString());
		return this;
	}
}
