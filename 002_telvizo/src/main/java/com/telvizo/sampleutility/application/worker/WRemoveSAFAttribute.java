/*
 * Clears the workspace slot and shows the dialog, then takes a non-null slot value as the chosen
 * column. It removes that column first from the column file and then from every stored row's other
 * values.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;
import com.telvizo.sampleutility.ui.RemoveAttributeDialog;

import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Offers the stored SAF columns in RemoveAttributeDialog and removes the chosen one (Ws 500023)
 * from the stored columns and rows.
 */
public class WRemoveSAFAttribute extends Worker {

	private static Logger logger = Logger.getLogger(WRemoveSAFAttribute.class.getName());

	@Override
	public boolean doJob() {
		WorkSpace ws = WorkSpace.getInstance();
		// Cleared first so a value left by an earlier run is not taken as this run's choice; null
		// afterwards means nothing was chosen.
		ws.set(500023, null);
		new RemoveAttributeDialog(UtilityUtil.getSAFColumns().toArray(new String[0])).display();
		String attribute = (String) ws.get(500023);
		if (attribute == null) {
			return false;
		}
		ArrayList<String> columns = UtilityUtil.readSAFcolumnFile();
		// List.remove(Object) drops only the first equal entry, and a name that is not in the list
		// leaves it unchanged.
		columns.remove(attribute);
		UtilityUtil.writeSAFcolumnFile(columns);
		try {
			ArrayList<SAFRowData> rows = UtilityUtil.readSAFDataObject();
			for (SAFRowData row : rows) {
				row.getOtherValues().remove(attribute);
			}
			UtilityUtil.writeSAFDataObject(rows);
			return true;
		} catch (Exception e) {
			logger.error("Cannot remove " + attribute + " from the SAF rows", e);
			return false;
		}
	}
}
