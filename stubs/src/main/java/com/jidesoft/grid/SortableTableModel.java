/* Stand-in for JIDE Grids' SortableTableModel (commercial, not served by any registry):
 * wraps the actual table model and tells SortableTable which columns may be sorted.
 * The rows themselves are sorted by SortableTable's row sorter, so this wrapper passes
 * rows through unchanged. */
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class SortableTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final TableModel actualModel;

    public SortableTableModel(TableModel model) {
        actualModel = model;
        actualModel.addTableModelListener(e -> fireTableChanged(new TableModelEvent(this,
                e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType())));
    }

    /** Whether clicking the header of the given (model) column sorts the table. */
    public boolean isColumnSortable(int column) {
        return true;
    }

    TableModel getActualModel() {
        return actualModel;
    }

    @Override
    public int getRowCount() {
        return actualModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return actualModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return actualModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return actualModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return actualModel.isCellEditable(row, column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return actualModel.getValueAt(row, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        actualModel.setValueAt(value, row, column);
    }
}
