/*
 * Offers the QC metrics item for any non-null node as long as the workspace holds a microarray
 * collection, and enables the item outright under multi-selection. The status is never set to
 * false, so only a null node or a null collection hides the item.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.dal.entity.MicroArrays;

import javax.swing.JMenuItem;

/**
 * This class is responsible for enabling/disabling popupmenu items on
 * SMUArrayNode.
 *
 */
public class SMUArrayNodeQCMetricsMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

   @Override
   public boolean addMenuItem(JMenuItem menuItem) {
      if (node == null) {
         return false;
      }

      boolean status = true;      

      if (multiSelection) {
         status = true;
         menuItem.setEnabled(true);
      }

      MicroArrays microArrays = ws.getMicroArrays();
      if (microArrays == null) {
         return false;

      }
      return status;   
   }

}
