/* Stand-in for JIDE Grids' AutoFilterTableHeader (commercial, not served by any registry):
 * a table header that filters its table's rows. Right-clicking a column header lists the
 * column's distinct values; choosing one shows only the rows with that value (with multiple
 * values allowed, each choice is toggled in or out of the column's filter), "(All)" clears the
 * column's filter. Filters of several columns must all match. */
package com.jidesoft.grid;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultRowSorter;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class AutoFilterTableHeader extends JTableHeader {

    private static final long serialVersionUID = 1L;

    private static final String ALL = "(All)";
    private static final String EMPTY = "(Empty)";

    /** Model column -> the values (as text) whose rows are shown. */
    private final Map<Integer, Set<String>> filters = new HashMap<>();

    private boolean autoFilterEnabled;
    private boolean allowMultipleValues;
    private boolean showFilterIcon;
    private boolean showFilterNameAsToolTip;
    private boolean useNativeHeaderRenderer;

    public AutoFilterTableHeader(JTable table) {
        super(table.getColumnModel());
        setTable(table);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (autoFilterEnabled && SwingUtilities.isRightMouseButton(e)) {
                    showFilterPopup(e);
                }
            }
        });
    }

    public void setAutoFilterEnabled(boolean autoFilterEnabled) {
        this.autoFilterEnabled = autoFilterEnabled;
    }

    public void setAllowMultipleValues(boolean allowMultipleValues) {
        this.allowMultipleValues = allowMultipleValues;
    }

    /**
     * This stub stores the flag but never reads it, so no icon is drawn, unlike JIDE, which marks
     * filtered columns with a filter icon in the header.
     */
    public void setShowFilterIcon(boolean showFilterIcon) {
        this.showFilterIcon = showFilterIcon;
    }

    /**
     * Stored and never read, so no tooltip names the filter, unlike JIDE, which shows the filter's
     * name as the header's tooltip.
     */
    public void setShowFilterNameAsToolTip(boolean showFilterNameAsToolTip) {
        this.showFilterNameAsToolTip = showFilterNameAsToolTip;
    }

    /**
     * Stored and never read: the header keeps Swing's own renderer whatever value is passed.
     */
    public void setUseNativeHeaderRenderer(boolean useNativeHeaderRenderer) {
        this.useNativeHeaderRenderer = useNativeHeaderRenderer;
    }

    private void showFilterPopup(MouseEvent e) {
        int viewColumn = columnAtPoint(e.getPoint());
        if (table == null || viewColumn < 0) {
            return;
        }
        int column = table.convertColumnIndexToModel(viewColumn);
        TableModel model = table.getModel();
        Set<String> values = new TreeSet<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            values.add(text(model.getValueAt(row, column)));
        }
        Set<String> chosen = filters.get(column);
        JPopupMenu popup = new JPopupMenu();
        JMenuItem all = new JMenuItem(ALL);
        all.addActionListener(a -> {
            filters.remove(column);
            applyFilters();
        });
        popup.add(all);
        for (String value : values) {
            JCheckBoxMenuItem item = new JCheckBoxMenuItem(value.isEmpty() ? EMPTY : value,
                    chosen != null && chosen.contains(value));
            item.addActionListener(a -> choose(column, value));
            popup.add(item);
        }
        popup.show(this, e.getX(), e.getY());
    }

    private void choose(int column, String value) {
        Set<String> chosen = filters.get(column);
        if (allowMultipleValues && chosen != null) {
            if (!chosen.remove(value)) {
                chosen.add(value);
            }
            if (chosen.isEmpty()) {
                filters.remove(column);
            }
        } else {
            chosen = new HashSet<>();
            chosen.add(value);
            filters.put(column, chosen);
        }
        applyFilters();
    }

    private void applyFilters() {
        RowSorter<? extends TableModel> sorter = table.getRowSorter();
        if (!(sorter instanceof DefaultRowSorter)) {
            sorter = new TableRowSorter<>(table.getModel());
            table.setRowSorter(sorter);
        }
        RowFilter<Object, Object> filter = null;
        if (!filters.isEmpty()) {
            filter = new RowFilter<Object, Object>() {
                @Override
                public boolean include(Entry<?, ?> entry) {
                    for (Map.Entry<Integer, Set<String>> columnFilter : filters.entrySet()) {
                        if (!columnFilter.getValue().contains(text(entry.getValue(columnFilter.getKey())))) {
                            return false;
                        }
                    }
                    return true;
                }
            };
        }
        ((DefaultRowSorter<?, ?>) sorter).setRowFilter(filter);
        repaint();
    }

    private static String text(Object value) {
        return value == null ? "" : value.toString();
    }
}
