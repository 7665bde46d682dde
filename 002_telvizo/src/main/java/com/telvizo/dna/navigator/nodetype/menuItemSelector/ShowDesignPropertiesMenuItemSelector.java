/*
 * Decides whether the show-design-properties item appears, by checking where the node sits
 * relative to the folder named by message 31054. A type 1002 node is tested at its
 * great-grandparent. If that is absent, its parent is tested instead, and the name "Only Stats &
 * Params" is also accepted there. A type 1001 node is tested at its grandparent or, failing that,
 * at its parent. Other types pass, and under multi-selection the item is shown disabled.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.ui.CGHMessages;

import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

/**
 *         This class is responsible for enabling/disabling the show design
 *         properties popupmenu item.
 *
 */
public class ShowDesignPropertiesMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

   @Override
   public boolean addMenuItem(JMenuItem miShowProp) {
      if (node == null) {
         return false;
      }
      int nodeType = node.getType();
      if (nodeType == 1002) {
         // A type 1002 node with no parent skips every placement test, so the item is shown.
         TreeNode nd = node.getParent();
         TreeNode CGHDesignFolderNode = null;
         if (nd != null) {
            nd = node.getParent();
            CGHDesignFolderNode = nd.getParent();
            TreeNode designFolderNode = CGHDesignFolderNode.getParent();
            if (designFolderNode != null) {
               String nodeName = designFolderNode.toString();
               if(!nodeName.equalsIgnoreCase(CGHMessages.getMessage(31054))){
                  return false;
               }
               
            }
            else{
               TreeNode parentNode = node.getParent();
               String nodeName = parentNode.toString();
               if(!nodeName.equalsIgnoreCase(CGHMessages.getMessage(31054)) && !nodeName.equalsIgnoreCase("Only Stats & Params")){
                  return false;
               }
            }
            
         }
      }
     
      else if (nodeType == 1001) {
         TreeNode nd = node.getParent();
         TreeNode designFolderNode = nd != null ? nd.getParent() : null;
         if (designFolderNode != null) {
            String nodeName = designFolderNode.toString();
            if (!nodeName.equalsIgnoreCase(CGHMessages.getMessage(31054))) {
               return false;
            }
         }
         else {
            TreeNode prentNode = node.getParent();
            if (prentNode == null) {
               return false;
            }
            // For a node directly below the root, its parent must be the 31054 folder; a
            // parentless node is rejected.
            String prntName = prentNode.toString();
            if (!prntName.equalsIgnoreCase(CGHMessages.getMessage(31054))) {
               return false;
            }

         }
      }

      if (multiSelection) {
         miShowProp.setEnabled(false);
      }
      return true;

   }

}
