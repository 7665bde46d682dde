/* Stand-in for JIDE Grids' CellSpan (commercial, not served by any registry):
 * a block of cells that is painted as one cell, anchored at (row, column), in model coordinates. */
package com.jidesoft.grid;

public class CellSpan {

    final int row;
    final int column;
    final int rowSpan;
    final int columnSpan;

    public CellSpan(int row, int column, int rowSpan, int columnSpan) {
        this.row = row;
        this.column = column;
        this.rowSpan = rowSpan;
        this.columnSpan = columnSpan;
    }
}
