/* Stand-in for JIDE Grids' JideTable (commercial, not served by any registry): a JTable that
 * paints the cell spans of a DefaultSpanTableModel (found by unwrapping its model): the anchor
 * cell of a span is painted again across the whole span, over the cells it covers and the grid
 * lines between them. A span is skipped while sorting or filtering has split its rows apart. */
package com.jidesoft.grid;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.CellRendererPane;
import javax.swing.JTable;
import javax.swing.table.TableModel;

public class JideTable extends JTable {

    private static final long serialVersionUID = 1L;

    private final CellRendererPane spanRendererPane = new CellRendererPane();

    public JideTable() {
        super();
        add(spanRendererPane);
    }

    public JideTable(TableModel model) {
        super(model);
        add(spanRendererPane);
    }

    public JideTable(Object[][] rowData, Object[] columnNames) {
        super(rowData, columnNames);
        add(spanRendererPane);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        TableModel spanModel = TableModelWrapperUtils.getActualTableModel(getModel(), DefaultSpanTableModel.class);
        if (spanModel == null) {
            return;
        }
        Rectangle clip = g.getClipBounds();
        for (CellSpan span : ((DefaultSpanTableModel) spanModel).getCellSpans()) {
            if (!isShownInOnePiece(span)) {
                continue;
            }
            int row = convertRowIndexToView(span.row);
            int column = convertColumnIndexToView(span.column);
            Rectangle bounds = getCellRect(row, column, false).union(
                    getCellRect(row + span.rowSpan - 1, column + span.columnSpan - 1, false));
            if (clip == null || bounds.intersects(clip)) {
                Component cell = prepareRenderer(getCellRenderer(row, column), row, column);
                g.setColor(cell.getBackground());
                g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
                spanRendererPane.paintComponent(g, cell, this, bounds.x, bounds.y, bounds.width, bounds.height, true);
            }
        }
    }

    /** True if the span covers more than one cell and its cells are adjacent in the view. */
    private boolean isShownInOnePiece(CellSpan span) {
        if (span.rowSpan < 1 || span.columnSpan < 1 || span.rowSpan * span.columnSpan == 1
                || span.row < 0 || span.column < 0
                || span.row + span.rowSpan > getModel().getRowCount()
                || span.column + span.columnSpan > getModel().getColumnCount()) {
            return false;
        }
        int row = convertRowIndexToView(span.row);
        int column = convertColumnIndexToView(span.column);
        if (row < 0 || column < 0) {
            return false;
        }
        for (int i = 1; i < span.rowSpan; i++) {
            if (convertRowIndexToView(span.row + i) != row + i) {
                return false;
            }
        }
        for (int i = 1; i < span.columnSpan; i++) {
            if (convertColumnIndexToView(span.column + i) != column + i) {
                return false;
            }
        }
        return true;
    }
}
