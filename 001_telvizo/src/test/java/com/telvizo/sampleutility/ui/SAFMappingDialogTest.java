/*
 * Imports sample attribute files, tab-separated text or Excel, through the Sample Attributes menu,
 * its file chooser and the Sample Attribute Mapping dialog. It then checks where the mapped rows
 * end up: tables saf_row and saf_value when the SAF source is "RDBMS", or SAFObjects.txt when it
 * is "SERIALIZED". The shared SAF table gives the header and two rows for the first two tests. The
 * other tests check a skipped blank first line, a left-out "Analysis Method" column, and refusals
 * for duplicate headers, an unmapped Polarity column and a template column the file lacks.
 * backToTheConfiguredSource resets the source after each test.
 */
package com.telvizo.sampleutility.ui;

import static com.telvizo.test.TestSupport.answer;
import static com.telvizo.test.TestSupport.chooseFile;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.menu;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgramWithSAF;
import static com.telvizo.test.TestSupport.waitForDialog;
import static com.telvizo.test.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextArea;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.After;
import org.junit.Test;

public class SAFMappingDialogTest {

	/**
	 * The chooser's window title, used to find it.
	 */
	private static final String CHOOSER = "Import Sample Attribute File";

	private static final String MAPPING = "Sample Attribute Mapping";

	/**
	 * The header starts with "Barcode" rather than "Array ID", so the text import has to map it.
	 * The second data row leaves Status empty.
	 */
	private static final String[][] SAF = { { "Barcode", "Global Display Name", "Polarity", "Green Sample", "Red Sample",
			"Gender", "Status" }, { "2531_1_1", "Patient A", "1", "Ref Male", "Patient A", "Male", "Success" },
			{ "2531_1_2", "Patient B", "-1", "Ref Female", "Patient B", "Female", "" } };

	@After
	public void backToTheConfiguredSource() {
		// The static source property is reset to "RDBMS", so a test that set "SERIALIZED" does not
		// affect later ones.
		PersistenceManager.entityPersistenceSourceProps.setProperty("SAF", "RDBMS");
	}

	@Test
	public void importOfATextFileStoresTheMappedRowsInPostgreSQL() throws Exception {
		File utility = startProgramWithSAF("RDBMS");
		File saf = File.createTempFile("saf", ".txt");
		// An empty line between the two rows is skipped, so both rows are still stored.
		Files.write(saf.toPath(), Arrays.asList(String.join("\t", SAF[0]), String.join("\t", SAF[1]), "",
				String.join("\t", SAF[2])));

		menu("Sample Attributes", "Import SAF...");
		chooseFile(CHOOSER, saf);
		JDialog dialog = waitForDialog(MAPPING);
		// the user maps the column Barcode to the attribute Array ID
		JTable table = find(dialog, JTable.class, t -> true);
		// Row 0 of the table holds the mapping for each file column, and this sets the first
		// column to Array ID.
		onEdt(() -> table.setValueAt("Array ID", 0, 0));
		click(dialog, "Import");
		waitUntil(() -> !dialog.isShowing());

		// One line per row, in row order, with the other attributes sorted by name. The Status
		// values "Success" and empty both come out as fe_run_status 0, and Status is not among the
		// name=value pairs.
		List<String> rows = CGHDBUtil.column("SELECT concat_ws('|', r.array_id, red_sample, green_sample, "
				+ "fe_run_status, string_agg(name || '=' || value, ',' ORDER BY name)) FROM saf_row r JOIN saf_value v "
				+ "USING (array_id) GROUP BY r.array_id, row_no ORDER BY row_no");
		assertEquals(Arrays.asList(
				"2531_1_1|Patient A|Ref Male|0|Gender=Male,Global Display Name=Patient A,Polarity=1",
				"2531_1_2|Patient B|Ref Female|0|Gender=Female,Global Display Name=Patient B,Polarity=-1"), rows);
		List<String> columns = Files.readAllLines(new File(utility, "SAFColumns.txt").toPath());
		assertTrue(columns.containsAll(Arrays.asList("Array ID", "Global Display Name", "Gender", "Status")));
		// Barcode, mapped to Array ID, is not kept as a column of its own.
		assertFalse(columns.contains("Barcode"));
	}

	@Test
	public void importOfAnExcelFileStoresTheRowsInSAFObjectsTxtReplacingThoseOfTheSameArrayId() throws Exception {
		File utility = startProgramWithSAF("SERIALIZED");
		SAFRowData extracted = new SAFRowData("2531_1_1", "Old", "Old");
		// This row shares its array id with the first imported row and has FE run status 3.
		extracted.setFERunStatus(3);
		UtilityUtil.writeSAFobjectFile(new ArrayList<SAFRowData>(
				Arrays.asList(extracted, new SAFRowData("9999_1_1", "Other", "Ref"))));
		File xls = File.createTempFile("saf", ".xls");
		WritableWorkbook book = Workbook.createWorkbook(xls);
		WritableSheet sheet = book.createSheet("SAF", 0);
		for (int row = 0; row < SAF.length; row++) {
			for (int col = 0; col < SAF[row].length; col++) {
				// Cell (0, 0) is written as "Array ID", so the mapping needs no change before
				// Import.
				sheet.addCell(new Label(col, row, row == 0 && col == 0 ? "Array ID" : SAF[row][col]));
			}
		}
		book.write();
		book.close();

		menu("Sample Attributes", "Import SAF from Excel...");
		chooseFile(CHOOSER, xls);
		JDialog dialog = waitForDialog(MAPPING);
		click(dialog, "Import");
		waitUntil(() -> !dialog.isShowing());

		assertTrue(new File(utility, "SAFObjects.txt").exists());
		List<String> rows = new ArrayList<String>();
		for (SAFRowData row : UtilityUtil.readSAFobjectFile()) {
			rows.add(row.getArrayID() + "|" + row.getRedSample() + "|" + row.getGreenSample() + "|"
					+ row.getFERunStatus() + "|" + new TreeMap<String, String>(row.getOtherValues()));
		}
		// The replaced row keeps its place and its status 3, the unrelated row stays, and the new
		// array is added at the end.
		assertEquals(Arrays.asList("2531_1_1|Patient A|Ref Male|3|{Gender=Male, Global Display Name=Patient A, Polarity=1}",
				"9999_1_1|Other|Ref|0|{}",
				"2531_1_2|Patient B|Ref Female|0|{Gender=Female, Global Display Name=Patient B, Polarity=-1}"), rows);
	}

	@Test
	public void aBlankFirstLineIsSkippedAndAnAnalysisMethodColumnIsLeftOutOfPreviewAndImport() throws Exception {
		startProgramWithSAF("RDBMS");
		File saf = File.createTempFile("saf", ".txt");
		// The header comes after a blank first line, and the "Analysis Method" value is CGH.
		Files.write(saf.toPath(), Arrays.asList("", "Array ID\tAnalysis Method\tPolarity\tGlobal Display Name\tGender",
				"2531_1_1\tCGH\t1\tPatient A\tMale"));

		menu("Sample Attributes", "Import SAF...");
		chooseFile(CHOOSER, saf);
		JDialog dialog = waitForDialog(MAPPING);
		JTable table = find(dialog, JTable.class, t -> true);
		// Row 1 of the preview shows the four other values, without CGH.
		assertEquals(Arrays.asList("2531_1_1", "1", "Patient A", "Male"), onEdt(() -> Arrays.asList(
				table.getValueAt(1, 0), table.getValueAt(1, 1), table.getValueAt(1, 2), table.getValueAt(1, 3))));
		click(dialog, "Import");
		waitUntil(() -> !dialog.isShowing());

		assertEquals(Arrays.asList("2531_1_1|Gender=Male,Global Display Name=Patient A,Polarity=1"),
				CGHDBUtil.column("SELECT array_id || '|' || string_agg(name || '=' || value, ',' ORDER BY name) "
						+ "FROM saf_value GROUP BY array_id"));

		// a template column that the file lacks makes the dialog read the file a second time
		sql("INSERT INTO saf_mapping_template VALUES (1, 'Sample ID', 'Patient No', '1'), (1, 'Gender', 'Gender', '1')");
		menu("Sample Attributes", "Import SAF...");
		chooseFile(CHOOSER, saf);
		JDialog warning = waitForDialog("Warning");
		// The warning lists the missing column names, each followed by a newline.
		assertEquals("Patient No\n", find(warning, JTextArea.class, t -> true).getText());
		click(warning, "OK");
		waitUntil(() -> !warning.isShowing());
	}

	@Test
	public void aDuplicateHeaderAnUnmappedMandatoryColumnAndAColumnMissingFromTheTemplateAreRefused() throws Exception {
		startProgramWithSAF("RDBMS");
		File duplicate = File.createTempFile("saf", ".txt");
		// Polarity appears twice in the header.
		Files.write(duplicate.toPath(), Arrays.asList("Array ID\tPolarity\tGlobal Display Name\tPolarity", "1\t1\tA\t1"));
		File noPolarity = File.createTempFile("saf", ".txt");
		Files.write(noPolarity.toPath(), Arrays.asList("Array ID\tGlobal Display Name", "1\tA"));

		menu("Sample Attributes", "Import SAF...");
		chooseFile(CHOOSER, duplicate);
		// Duplicate headers are refused before the mapping dialog opens.
		assertEquals("The sample attribute file has duplicate column headers.", answer("Sample Attribute File", "OK"));

		menu("Sample Attributes", "Import SAF...");
		chooseFile(CHOOSER, noPolarity);
		JDialog dialog = waitForDialog(MAPPING);
		click(dialog, "Import");
		// Without a Polarity column in the file, the mandatory attribute stays unmapped and Import
		// is refused.
		assertTrue(answer("Error", "OK").contains("The mandatory attribute Polarity is not mapped."));
		click(dialog, "Cancel");
		waitUntil(() -> !dialog.isShowing());

		// the default import format template asks for a column that the file lacks
		sql("INSERT INTO saf_mapping_template VALUES (1, 'Sample ID', 'Patient No', '1')");
		menu("Sample Attributes", "Import SAF...");
		chooseFile(CHOOSER, noPolarity);
		JDialog warning = waitForDialog("Warning");
		assertEquals("Patient No\n", find(warning, JTextArea.class, t -> true).getText());
		click(warning, "OK");
		waitUntil(() -> !warning.isShowing());
		// After the template warning, no SAF rows have been written.
		assertTrue(UtilityUtil.readSAFobjectFile().isEmpty());
	}
}
