/*
 * Offers the delete-record item for any non-null node and records the selection in the workspace
 * for the delete action to read. The single node's microarray id is stored under key 30556. With
 * multi-selection the item is also enabled, and each selected path whose node id names a known
 * microarray adds that id to an id list and to an id-to-node-id map.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

/**
 *         This class is responsible for enabling/disabling the delete record
 *         popupmenu item and storing the selected microarrays in the workspace.
 */
public class DeleteRecordMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

   @Override
   public boolean addMenuItem(JMenuItem miDeleteRecord) {
      if(node == null){
         return false;
      }
      
      // Microarrays are looked up by name using the node id. When a node has no matching
      // microarray, key 30556 keeps whatever value it already had.
      MicroArray ma = ws.getMicroArrays().getMicroArrayByName(node.getId());
      if(ma != null){
         ws.set(30556, ma.getId());
      }
      if(multiSelection){
         miDeleteRecord.setEnabled(true);
         
         List selArrayIdsList = new ArrayList();
         Map selMASampleId = new HashMap();         
         if(properties != null){
            TreePath[] selPaths = (TreePath[]) properties.get("selPaths");            
            if(selPaths != null){
               // Paths whose last node has no matching microarray are skipped, so the list can be
               // shorter than the selection or even empty. The list and map are stored even when
               // they are empty.
               for(TreePath selPath : selPaths){
                  CGHDefaultMutableTreeNode node = (CGHDefaultMutableTreeNode) selPath.getLastPathComponent();
                  MicroArray microArray = ws.getMicroArrays().getMicroArrayByName(node.getId());
                  if(microArray != null){
                     String arrayId = microArray.getId();
                     selArrayIdsList.add(arrayId);
                     selMASampleId.put(arrayId, node.getId());
                  }                  
               }                
            }
         } 
         ws.set(CytoWorkspaceKeys.IS_FROM_DESIGN_DELETE, false);
         ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS, selArrayIdsList);
         ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_ARRAY_ID_EXPERIMENT_RESULT_ID_MAP, selMASampleId);
      }
      return true;
   }

}
