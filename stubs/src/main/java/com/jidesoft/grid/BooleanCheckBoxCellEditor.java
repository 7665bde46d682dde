/* Stand-in for JIDE Grids' BooleanCheckBoxCellEditor (commercial, not served by any registry):
 * edits a Boolean cell with a centred check box that toggles on a single click. */
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

public class BooleanCheckBoxCellEditor extends DefaultCellEditor {

    private static final long serialVersionUID = 1L;

    public BooleanCheckBoxCellEditor() {
        super(new JCheckBox());
        ((JCheckBox) getComponent()).setHorizontalAlignment(SwingConstants.CENTER);
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
            int row, int column) {
        Component checkBox = super.getTableCellEditorComponent(table, Boolean.TRUE.equals(value), isSelected, row, column);
        checkBox.setBackground(table.getSelectionBackground());
        return checkBox;
    }
}
