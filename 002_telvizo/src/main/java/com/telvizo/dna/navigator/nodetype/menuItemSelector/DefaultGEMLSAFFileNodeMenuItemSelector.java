/*
 * Decides whether a popup menu item is offered for the selected navigator tree node, where
 * returning false leaves the item out. Only nodes of type 1001 can qualify. Among those, nodes
 * named by message 31054 or 31124 are rejected, as are default designs under such a grandparent
 * folder, parentless nodes and any multi-selection.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.ui.CGHMessages;

import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

/**
 * This class is responsible for enabling/disabling popupmenu items on
 * WSGEMLSAFFileNode.
 * 
 */
public class DefaultGEMLSAFFileNodeMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

   @Override
   public boolean addMenuItem(JMenuItem menuItem) {
      if (node == null) {
         return false;
      }
      boolean status = true;
      String nodeName = node.getId();
      if (node.getType() == 1001) {
         if (nodeName.equalsIgnoreCase(CGHMessages.getMessage(31054))
               || nodeName.equalsIgnoreCase(CGHMessages.getMessage(31124))) {
            return false;
         }
         // The grandparent is checked, so a node sitting under a folder that is itself under a
         // 31054 or 31124 folder is tested. A node with no parent falls to the else branch, where
         // it is rejected.
         TreeNode parentNode = node.getParent() != null ? node.getParent().getParent() : null;
         if (parentNode != null) {
            String prntName =  parentNode.toString();
            if (prntName.equalsIgnoreCase(CGHMessages.getMessage(31054))
                  || prntName.equalsIgnoreCase(CGHMessages.getMessage(31124))){
               // Only a design found by the node id and flagged as default GEML hides the item; an
               // unknown id leaves the item shown.
               Design design = WorkSpace.getInstance().getDesigns().getDesignById(nodeName);
               if (design != null && design.isDefaultGeml()){
                  return false;
               }
            }
         }
         else {
            TreeNode prentNode = node.getParent();
            if (prentNode == null) {
               return false;
            }

         }
         // multiselection disabling popup items which are not required for
         // multiple files.
         if (multiSelection) {
            status = false;
         }
      }
      else {
         status = false;
      }
      return status;

   }

}
