/*
 * Decides whether the delete-record menu item is offered for the current node, and stages the
 * selection for a later delete. The matching array id is stored under key 30556. In
 * multi-selection mode, the code also stores a list of array ids and a map from array id to node
 * id under the sample-utility keys, and clears the design-delete flag.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenuItem;
import javax.swing.tree.TreePath;

public class DeleteRecordMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

	public boolean addMenuItem(JMenuItem menuItem) {
		if (node == null) {
			return false;
		}

		// The node id is resolved as a micro-array name; when no array matches, key 30556 is left
		// as it was.
		MicroArray microArray = ws.getMicroArrays().getMicroArrayByName(node.getId());
		if(microArray!=null)
			ws.set(30556, microArray.getId());
		
		//Populate the Workspace with the array id's of the micro-arrays and experiment result ids Map.
		if(multiSelection){
			menuItem.setEnabled(true);
			//Populate the work space
			
			List<String> arrayIds = new ArrayList<String>();
			Map<String,String> relationMap = new HashMap<String,String>();		
			
			if(properties!=null){
				TreePath[] selectedPaths = (TreePath[])properties.get("selPaths");
				
				if(selectedPaths!=null){
					for(TreePath selPath:selectedPaths){
										
						//Get the selected node of the path.				
						CGHDefaultMutableTreeNode selectedNode = (CGHDefaultMutableTreeNode)selPath.getLastPathComponent();
						
						MicroArrays ars = ws.getMicroArrays();
						
						MicroArray microArr = ars.getMicroArrayByName(selectedNode.getId());
						// Selected nodes whose id names no micro-array are skipped, so the list
						// and map hold only resolvable arrays.
						if(microArr==null)
							continue;
						
						//Form a key [Array ID]
						String key = microArr.getId();
						arrayIds.add(key);
						
						String value = selectedNode.getId();
						
						//Populate the Map.
						relationMap.put(key, value);
					}	
					System.out.println();
				}
			}	
			
			//Populate workSpace
			ws.set(CytoWorkspaceKeys.IS_FROM_DESIGN_DELETE, false);
			// Both collections are stored even when empty, for example when properties or selPaths
			// is null.
			ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS, arrayIds);
			ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_ARRAY_ID_EXPERIMENT_RESULT_ID_MAP, relationMap);	
		}
		
		// Any non-null node yields true; only the multi-selection branch explicitly enables the
		// item.
		return true;
	}

}
