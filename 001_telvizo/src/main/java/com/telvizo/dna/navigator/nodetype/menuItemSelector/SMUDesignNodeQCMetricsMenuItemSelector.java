/*
 * Offers the QC-metrics item for a design node only when the node sits under the branch whose
 * label matches message 31054. It disables the item for multi-selection, or when the design's
 * micro-array list is empty.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.ui.CGHMessages;

import java.util.ArrayList;

import javax.swing.JMenuItem;
import javax.swing.tree.TreeNode;

public class SMUDesignNodeQCMetricsMenuItemSelector extends DefaultCGHNodeMenuItemSelector {

	public boolean addMenuItem(JMenuItem menuItem) {
		
		if (node == null) {
			return false;
		}
		
		int type = node.getType();
		// Type 1002 is checked against its grandparent and type 1001 against its parent. Other
		// types skip the placement check, and a missing parent or grandparent also passes.
		if (type == 1002) {
			TreeNode parent = node.getParent();
			if(parent !=null) {
				TreeNode grandParent = parent.getParent();				
				if(grandParent != null && !grandParent.toString().equalsIgnoreCase(CGHMessages.getMessage(31054))) {
					return false;
				}
			}
		} else if (type == 1001) {
			TreeNode parent = node.getParent();
			if(parent != null && !parent.toString().equalsIgnoreCase(CGHMessages.getMessage(31054))) {                    
				return false;			
			}
		}
		
		/*
		 * Multi selection is not supported for this action
		 */
		if(multiSelection){
			// The item is disabled but still added, so the method carries on and can return true.
			menuItem.setEnabled(false);
		}
		
		Designs designs = ws.getDesigns();
		// Without a design collection, or without a design for this node id, the item is not added
		// at all.
		if(designs==null)return false;
		Design design = designs.getDesignById(node.getId());		
		
		if(design == null) return false;

		MicroArrays microarrays = ws.getMicroArrays();		
		ArrayList designMicroArrays = microarrays.getMaIDNamesByDesign(design.getId());
		// A null list leaves the item enabled; only an empty list disables it.
		if((designMicroArrays != null) && (designMicroArrays.isEmpty()))
            menuItem.setEnabled(false);
		return true;
	}


}
