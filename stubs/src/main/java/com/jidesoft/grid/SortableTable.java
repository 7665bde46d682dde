/* Stand-in for JIDE Grids' SortableTable (commercial, not served by any registry): a JideTable
 * whose rows are sorted by clicking a column header (a TableRowSorter), except columns a
 * SortableTableModel declares not sortable. */
package com.jidesoft.grid;

import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class SortableTable extends JideTable {

    private static final long serialVersionUID = 1L;

    public SortableTable() {
        super();
    }

    public SortableTable(TableModel model) {
        super(model);
    }

    @Override
    public void setModel(TableModel model) {
        super.setModel(model);
        // Rows are sorted by a Swing TableRowSorter here, whereas JIDE's SortableTable sorts by
        // wrapping the model in a SortableTableModel.
        setRowSorter(new TableRowSorter<TableModel>(model) {
            @Override
            public boolean isSortable(int column) {
                return super.isSortable(column) && (!(model instanceof SortableTableModel)
                        || ((SortableTableModel) model).isColumnSortable(column));
            }
        });
    }

    @Override
    public void tableChanged(TableModelEvent e) {
        try {
            super.tableChanged(e);
        } catch (IndexOutOfBoundsException outOfStep) {
            // the event named rows the sorter no longer has (e.g. rows deleted twice over): resync all rows
            super.tableChanged(new TableModelEvent(getModel()));
        }
    }
}
