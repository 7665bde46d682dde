/* Stand-in for JIDE Grids' TableModelWrapperUtils (commercial, not served by any registry):
 * unwraps SortableTableModel wrappers. */
package com.jidesoft.grid;

import javax.swing.table.TableModel;

public final class TableModelWrapperUtils {

    private TableModelWrapperUtils() {
    }

    /** Returns the first model of the given class found by unwrapping, or null if there is none. */
    public static TableModel getActualTableModel(TableModel model, Class<?> modelClass) {
        while (model != null) {
            if (modelClass.isInstance(model)) {
                return model;
            }
            // Only SortableTableModel is looked through here; JIDE looks through any
            // TableModelWrapper.
            model = model instanceof SortableTableModel ? ((SortableTableModel) model).getActualModel() : null;
        }
        return null;
    }
}
