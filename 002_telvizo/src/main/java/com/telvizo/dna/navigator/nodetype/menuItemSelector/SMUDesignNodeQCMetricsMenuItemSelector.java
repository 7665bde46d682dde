/*
 * Offers the design QC metrics item only for design nodes placed under the folder named by message
 * 31054 and backed by a known design. Type 1002 nodes are checked at their grandparent and type
 * 1001 nodes at their parent; other types skip the placement test. Under multi-selection the item
 * is kept but disabled, and the same happens for a design with no microarrays.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.ui.CGHMessages;

import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

/**
 * This class is responsible for enabling/disabling popupmenu items on
 * SMUDesignNode.
 *
 */

public class SMUDesignNodeQCMetricsMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

   @Override
   public boolean addMenuItem(JMenuItem miSMUDesignQCMetrics) {
      if (node == null) {
         return false;
      }
      int nodeType = node.getType();
      if(nodeType == 1002){
         TreeNode parentNode  = node.getParent();
         if(parentNode != null){
            TreeNode grandParentNode = parentNode.getParent();
            if(grandParentNode != null && !grandParentNode.toString().equalsIgnoreCase(CGHMessages.getMessage(31054))){
               return false;
            }
         }
      } else if (nodeType == 1001){
         TreeNode parentNode = node.getParent();
         if(parentNode != null && !parentNode.toString().equalsIgnoreCase(CGHMessages.getMessage(31054))){
            return false;
         }
      }
      if (multiSelection) {
         miSMUDesignQCMetrics.setEnabled(false);
      }
      Designs designs = ws.getDesigns();
      if(designs == null){
         return false;
      }
      Design design = designs.getDesignById(node.getId());
      if(design == null){
         return false;
      }
      // A null list leaves the item enabled; only a non-null empty list disables it, and the item
      // is still returned as shown.
      ArrayList list = ws.getMicroArrays().getMaIDNamesByDesign(design.getId());
      if(list != null && list.size() == 0){
         miSMUDesignQCMetrics.setEnabled(false);
      }
      return true;
   }

}
