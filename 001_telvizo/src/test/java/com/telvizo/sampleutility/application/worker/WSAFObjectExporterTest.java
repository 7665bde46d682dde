/*
 * Tests the Export SAF menu action. The SAF column list and rows are stored through UtilityUtil,
 * the export file is chosen through the file dialog, and the written tab-separated file is polled
 * until it matches. A second test answers the overwrite question by closing its window and checks
 * that the existing file is left untouched. The export runs apart from the test thread, so both
 * tests wait with waitUntil instead of asserting at once.
 */
package com.telvizo.sampleutility.application.worker;

import static com.telvizo.test.TestSupport.chooseFile;
import static com.telvizo.test.TestSupport.menu;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.startProgramWithSAF;
import static com.telvizo.test.TestSupport.waitForDialog;
import static com.telvizo.test.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;

import org.junit.Test;

public class WSAFObjectExporterTest {

	@Test
	public void exportWritesTheHeaderAndOneLineARowWithTheStatusWords() throws Exception {
		File utility = startProgramWithSAF("RDBMS");
		// This order decides the order of the columns written after the fixed Array ID, Red
		// Sample, Green Sample and Polarity.
		UtilityUtil.writeSAFcolumnFile(new ArrayList<String>(Arrays.asList("Status", "Global Display Name", "Gender")));
		ArrayList<SAFRowData> rows = new ArrayList<SAFRowData>();
		int[] statuses = { 1, 0, 4 };
		for (int i = 0; i < statuses.length; i++) {
			SAFRowData row = new SAFRowData("A" + i, "Patient " + i, "Ref");
			row.getOtherValues().put("Global Display Name", "Patient " + i);
			row.getOtherValues().put("Polarity", "1");
			// Statuses 1, 0 and 4 are expected to be written as Success, Not Extracted and
			// Imported.
			row.setFERunStatus(statuses[i]);
			rows.add(row);
		}
		// Only the first row has a Gender value; the other rows get an empty last field.
		rows.get(0).getOtherValues().put("Gender", "Male");
		UtilityUtil.writeSAFobjectFile(rows);

		menu("Sample Attributes", "Export SAF...");
		File export = new File(utility, "export");
		chooseFile("Export Sample Attribute File", export);

		// The exporter appends .txt to the chosen name.
		File written = new File(export.getPath() + ".txt");
		List<String> expected = Arrays.asList(
				"Array ID\tRed Sample\tGreen Sample\tPolarity\tStatus\tGlobal Display Name\tGender",
				"A0\tPatient 0\tRef\t1\tSuccess\tPatient 0\tMale", "A1\tPatient 1\tRef\t1\tNot Extracted\tPatient 1\t",
				"A2\tPatient 2\tRef\t1\tImported\tPatient 2\t");
		// Polled, because the file can exist before all of its lines are written.
		waitUntil(() -> written.exists() && lines(written).equals(expected));
	}

	@Test
	public void closingTheOverwriteQuestionKeepsTheExistingFile() throws Exception {
		File utility = startProgramWithSAF("RDBMS");
		File existing = new File(utility, "kept.txt");
		Files.write(existing.toPath(), Arrays.asList("kept"));

		menu("Sample Attributes", "Export SAF...");
		chooseFile("Export Sample Attribute File", existing);
		JDialog confirm = waitForDialog("Confirm Overwrite");
		// Sends a window-closing event, as the close button of the title bar would, instead of
		// pressing one of the dialog's buttons.
		onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
		// the exporter has run once it has taken the export request
		waitUntil(() -> Boolean.FALSE.equals(WorkSpace.getInstance().get(500031)));
		assertEquals(Arrays.asList("kept"), lines(existing));
	}

	/**
	 * Rethrows any read error as an AssertionError, so a file that cannot be read fails the test.
	 */
	private static List<String> lines(File file) {
		try {
			return Files.readAllLines(file.toPath());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
