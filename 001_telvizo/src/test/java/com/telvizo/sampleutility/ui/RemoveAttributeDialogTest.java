/*
 * Tests the Remove Attribute dialog from the Sample Attributes menu, with the SAF kept in the
 * database. With only mandatory columns there is nothing to choose, and OK is refused. After a
 * column file, a SAF row and a workspace microarray that all carry "Gender" are written, removing
 * that attribute drops it from all three, while other values stay.
 */
package com.telvizo.sampleutility.ui;

import static com.telvizo.test.TestSupport.answer;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.menu;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.startProgramWithSAF;
import static com.telvizo.test.TestSupport.waitForDialog;
import static com.telvizo.test.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.JDialog;

import org.junit.Test;

public class RemoveAttributeDialogTest {

	@Test
	public void removeAttributeRefusesAnEmptyChoiceAndDropsTheChosenColumnFromColumnsRowsAndMicroarrays() throws Exception {
		startProgramWithSAF("RDBMS");
		// nothing but the mandatory columns: nothing to choose, an empty choice is refused
		menu("Sample Attributes", "Remove Attribute...");
		JDialog empty = waitForDialog("Remove Attribute");
		click(empty, "OK");
		assertEquals("The attribute name cannot be empty.", answer("Error", "OK"));
		click(empty, "Cancel");
		waitUntil(() -> !empty.isShowing());

		// Status, Global Display Name and Gender are written as extra columns.
		UtilityUtil.writeSAFcolumnFile(new ArrayList<String>(Arrays.asList("Status", "Global Display Name", "Gender")));
		SAFRowData row = new SAFRowData("A1", "Patient A", "Ref");
		row.getOtherValues().put("Gender", "Male");
		// Tissue is not a listed column, yet it stays on the row after the removal.
		row.getOtherValues().put("Tissue", "Blood");
		UtilityUtil.writeSAFobjectFile(new ArrayList<SAFRowData>(Arrays.asList(row)));
		MicroArray microArray = new MicroArray("M1", "Sample M1", null);
		microArray.setAttribute("Array ID", "M1");
		microArray.setAttribute("Gender", "Female");
		WorkSpace.getInstance().getMicroArrays().add(microArray);

		menu("Sample Attributes", "Remove Attribute...");
		JDialog dialog = waitForDialog("Remove Attribute");
		JComboBox<?> attributes = find(dialog, JComboBox.class, c -> true);
		// the mandatory columns are not offered
		List<Object> offered = new ArrayList<Object>();
		onEdt(() -> {
			for (int i = 0; i < attributes.getItemCount(); i++) {
				offered.add(attributes.getItemAt(i));
			}
			attributes.setSelectedItem("Gender");
		});
		// Status is not offered either, though it was written here; only Global Display Name and
		// Gender are, in file order.
		assertEquals(Arrays.asList("Global Display Name", "Gender"), offered);
		click(dialog, "OK");

		// The removal finishes after the dialog closes, so the test waits on the microarray's
		// attributes.
		waitUntil(() -> !microArray.getAttributes().containsKey("Gender"));
		assertEquals(Arrays.asList("Array ID", "Red Sample", "Green Sample", "Polarity", "Status", "Global Display Name"),
				UtilityUtil.readSAFcolumnFile());
		assertEquals("{Tissue=Blood}", UtilityUtil.readSAFobjectFile().get(0).getOtherValues().toString());
		// The TreeMap sorts keys for a stable string. Status=0 shows on the microarray although
		// this test never set it.
		assertEquals("{Array ID=M1, Status=0}", new TreeMap<String, String>(microArray.getAttributes()).toString());
	}
}
