/* Stand-in for JIDE Grids' DefaultSpanTableModel (commercial, not served by any registry):
 * a DefaultTableModel that also records cell spans; JideTable paints them. */
package com.jidesoft.grid;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.DefaultTableModel;

public class DefaultSpanTableModel extends DefaultTableModel {

    private static final long serialVersionUID = 1L;

    private final List<CellSpan> cellSpans = new ArrayList<>();

    public DefaultSpanTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    /** Adds a span; a span already anchored at the same cell is replaced. */
    public void addCellSpan(CellSpan span) {
        cellSpans.removeIf(s -> s.row == span.row && s.column == span.column);
        cellSpans.add(span);
    }

    public void removeAllCellSpans() {
        cellSpans.clear();
    }

    List<CellSpan> getCellSpans() {
        return cellSpans;
    }
}
