/*
 * Builds name/value rows for the navigator's selected node and shows them through the table of
 * ValuesDialog. getNodeValues branches on the node's type: a design node lists its fields, its
 * general info entries and how many microarrays use the design; a microarray node lists its
 * fields, its attributes and the triage status of each workspace record on that array; a node of
 * any other type yields no rows.
 */
package com.telvizo.cgh.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDefaultMutableTreeNode;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.Record;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows the stored values of the navigator's selected node (a design or a microarray), for the
 * popup items whose own dialogs this program does not hold.
 */
public class NodeValuesDialog extends ValuesDialog {

	/**
	 * Captured when the dialog object is built, and used by both getValues and the title.
	 */
	private CGHDefaultMutableTreeNode node = CGHUIManager.getInstance().getSelectedNode();

	/**
	 * @return the node's stored values, { name, value } a row
	 */
	public static String[][] getNodeValues(CGHDefaultMutableTreeNode node) {
		WorkSpace ws = WorkSpace.getInstance();
		List<String[]> rows = new ArrayList<String[]>();
		// Type 1001 is looked up as a design by the node's id.
		if (node.getType() == 1001) {
			Design design = ws.getDesigns().getDesignById(node.getId());
			rows.add(new String[] { "Design ID", design.getId() });
			rows.add(new String[] { "Name", design.getName() });
			rows.add(new String[] { "AMADID", design.getAmadid() });
			rows.add(new String[] { "Genome build", design.getGenomeBuild() });
			rows.add(new String[] { "Default design", String.valueOf(design.isDefaultDesign()) });
			rows.add(new String[] { "Default GEML", String.valueOf(design.isDefaultGeml()) });
			for (Map.Entry<String, Object> info : design.getGeneralInfo().entrySet()) {
				rows.add(new String[] { info.getKey(), String.valueOf(info.getValue()) });
			}
			rows.add(new String[] { "Microarrays",
					String.valueOf(ws.getMicroArrays().getMaIDNamesByDesign(design.getId()).size()) });
		} else if (node.getType() == 1002) {
			// Here the node's id is used as the microarray's name in the lookup, not as its ID.
			MicroArray ma = ws.getMicroArrays().getMicroArrayByName(node.getId());
			rows.add(new String[] { "Microarray ID", ma.getId() });
			rows.add(new String[] { "Name", ma.getName() });
			rows.add(new String[] { "Design ID", ma.getDesignId() });
			for (Map.Entry<String, String> attribute : ma.getAttributes().entrySet()) {
				rows.add(new String[] { attribute.getKey(), attribute.getValue() });
			}
			for (Record record : ws.getRecords()) {
				// Records are matched on the array ID, so each matching record adds one row, keyed
				// by its record id.
				if (record.getArrayID().equals(ma.getId())) {
					rows.add(new String[] { "Record " + record.getRecordId(), record.getTriageRecordStatus() });
				}
			}
		}
		return rows.toArray(new String[0][]);
	}

	@Override
	protected String[][] getValues() {
		return getNodeValues(node);
	}

	@Override
	public String setDialogTitle() {
		return node.toString();
	}
}
