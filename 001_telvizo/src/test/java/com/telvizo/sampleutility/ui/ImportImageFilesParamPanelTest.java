/*
 * Tests the extraction workflow's "Import Images" parameter dialog. The dialog is opened by
 * running a menu command on its own thread, images are generated as TIFF files and added through
 * the file chooser, and the table rows and the parameters saved with the workflow are checked.
 * startWithADesign empties the database, adds design D1 with two arrays per image, points the
 * cache directory at a temporary folder and clears the workspace's workflows before starting the
 * program. The command thread is kept in a field so each test can join it after OK or Cancel and
 * only then read the stored values. stored reads from app_workflow_parameter, where list values
 * are joined with "|".
 */
package com.telvizo.sampleutility.ui;

import static com.telvizo.test.TestSupport.answer;
import static com.telvizo.test.TestSupport.chooseFile;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.tiff;
import static com.telvizo.test.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportImageFilesParamPanelTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The thread running the dialog's command. Tests join it, with a 20-second limit, after
	 * pressing OK or Cancel.
	 */
	private Thread command;

	/** a design of two arrays a slide for AMADID 031730, the program started */
	@Before
	public void startWithADesign() throws Exception {
		emptyDatabase();
		// num_arrays 2 gives two rows per image. For example, barcode 253173010001 yields array
		// ids 253173010001_1_1 and 253173010001_1_2.
		sql("INSERT INTO design (design_id, name, amadid, genome_build, num_arrays) "
				+ "VALUES ('D1', '031730_D_F_20200101', '031730', 'hg19', 2)");
		// TemporaryFolder deletes this folder after each test, so cached files do not carry over
		// between tests.
		CGHUtil.setProperty("CachedDataDirectory", folder.newFolder("cache").getPath());
		// Clears the workflows kept in the workspace, so the dialog builds its workflow anew.
		WorkSpace.getInstance().setWorkflows(null);
		startProgram();
	}

	@Test
	public void addedImagesFillOneRowPerArrayAndOkSavesTheWorkflowParameters() throws Exception {
		File image1 = image("img1.tif", "253173010001");
		File image2 = image("img2.tif", "253173010002");
		// the first array has a SAF row, whose display name the dialog takes
		SAFRowData saf = new SAFRowData("253173010001_1_1", "Patient X", "Ref");
		// Only array _1_1 gets a display name from the SAF row; the other arrays fall back to
		// defaults.
		saf.getOtherValues().put("Global Display Name", "Patient X");
		UtilityUtil.writeSAFobjectFile(new ArrayList<SAFRowData>(List.of(saf)));
		JDialog dialog = openParameterDialog();

		addImages(dialog, image1, image2);
		// Adding images raises the pack information dialog, and Proceed accepts it so the rows are
		// filled.
		click(waitForDialog("Image Pack Information"), "Proceed");

		JTable table = find(dialog, JTable.class, t -> true);
		// Four rows come from two images times two arrays. They are filled after the dialog
		// returns, hence the wait.
		waitForRows(table, 4);
		assertEquals("[img1, Patient X, 253173010001_1_1, 253173010001, D1, hg19, <Auto Determine>]", row(table, 0));
		// Without a SAF name, an array's default name is the image name plus the array suffix, as
		// with img1_1_2.
		assertEquals("[img1, img1_1_2, 253173010001_1_2, 253173010001, D1, hg19, <Auto Determine>]", row(table, 1));
		assertEquals("[img2, img2_1_1, 253173010002_1_1, 253173010002, D1, hg19, <Auto Determine>]", row(table, 2));
		click(dialog, "OK");
		command.join(20000);

		assertEquals("253173010001_1_1|253173010001_1_2|253173010002_1_1|253173010002_1_2",
				stored("ARRAYID_IMPORT_FE"));
		assertEquals(image1.getPath() + "|" + image2.getPath(), stored("WS_IMAGE_FILES_FE_IMPORT"));
		// One entry per image: each holds two arrays.
		assertEquals("2|2", stored("IMAGE_PACK_INFO"));
		assertEquals("D1|D1|D1|D1", stored("GT_ASSOCIATION_FE"));
		assertEquals("Patient X|img1_1_2|img2_1_1|img2_1_2", stored("GLOBAL_DISP_NAME_ASSOCIATION_FE"));
		// The value in the database matches the value held for the current workflow.
		assertEquals(stored("IMAGE_LIST_FE"), CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_LIST_FE"));

		// after a new start the workflow comes back from the database with its arrays and names
		WorkSpace.getInstance().setWorkflows(null);
		JDialog reopened = openParameterDialog();
		JTable reloaded = find(reopened, JTable.class, t -> true);
		assertEquals("[img1, Patient X, 253173010001_1_1, 253173010001, D1, hg19, <Auto Determine>]", row(reloaded, 0));
		// Row 3 is img2's second array, which gets the default name img2_1_2.
		assertEquals("[img2, img2_1_2, 253173010002_1_2, 253173010002, D1, hg19, <Auto Determine>]", row(reloaded, 3));
		click(reopened, "Cancel");
		command.join(20000);

		// the SAF row changed since: reopened, its saved association is mapped to it, the user is told and OK keeps it
		saf = new SAFRowData("253173010001_1_1", "Patient X", "Ref2");
		saf.getOtherValues().put("Global Display Name", "Patient X");
		UtilityUtil.writeSAFobjectFile(new ArrayList<SAFRowData>(List.of(saf)));
		WorkSpace.getInstance().setWorkflows(null);
		// Started directly rather than through openParameterDialog, because the update message
		// appears before the dialog and has to be answered first.
		command = new Thread(() -> CGHUIManager.getInstance()
				.callCommand(new String[] { "SHOW_EXTRACTION_WORKFLOW_PARAMETERS" }));
		command.start();
		assertEquals("Some sample associations were updated because their sample attribute rows have changed.",
				answer("Sample Associations Updated", "OK"));
		click(waitForDialog("Import Images"), "OK");
		command.join(20000);
		// Only the first array's entry carries the changed row, with Ref2. The other three are
		// "null", and the value ends with a "|".
		assertEquals("Patient X / Ref2 (253173010001_1_1/Patient X)|null|null|null|", stored("SAMPLE_ID_ASSOCIATION_FE"));
	}

	@Test
	public void aProtocolCellLeftWithoutAChoiceKeepsItsProtocolWhenAnotherImageIsEdited() throws Exception {
		sql("INSERT INTO fe_protocol (name) VALUES ('GE2_107_Sep09')");
		JDialog dialog = openParameterDialog();
		addImages(dialog, image("img1.tif", "253173010001"), image("img2.tif", "253173010002"));
		click(waitForDialog("Image Pack Information"), "Proceed");
		JTable table = find(dialog, JTable.class, t -> true);
		waitForRows(table, 4);

		// the second image's protocol is chosen; the first image's cell is clicked, then the second image's again
		onEdt(() -> table.editCellAt(2, 6));
		onEdt(() -> ((JComboBox<?>) table.getEditorComponent()).setSelectedItem("GE2_107_Sep09"));
		// Row 0's cell is opened and left without a choice before row 2 is opened again.
		onEdt(() -> table.editCellAt(0, 6));
		onEdt(() -> table.editCellAt(2, 6));
		// Read before Cancel, while the current workflow still holds the edited values.
		String protocols = CGHUtil.getParameterValueofCurrentWorkflow("PROTOCOL_ASSOCIATION_FE");
		click(dialog, "Cancel");
		command.join(20000);
		// The choice covers both arrays of img2, and img1's arrays keep the automatic default.
		assertEquals("<Automatically Determine>|<Automatically Determine>|GE2_107_Sep09|GE2_107_Sep09", protocols);
	}

	@Test
	public void wrongEntriesAreRefusedWithTheirMessagesAndCancelKeepsNothing() throws Exception {
		// An existing microarray named img1_1_2 clashes with the default name of img1's second
		// array.
		sql("INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M1', 'img1_1_2', 'D1')");
		startProgram();
		// The barcode belongs to no design in the database, so the image is refused.
		File unknownDesign = image("other.tif", "252206010001");
		File image1 = image("img1.tif", "253173010001");
		JDialog dialog = openParameterDialog();

		click(dialog, "OK");
		// OK with no images is refused before anything else is checked.
		assertEquals("No images have been added.", answer("Error", "OK"));

		addImages(dialog, unknownDesign);
		// The refusal names the file, and no rows are added for it.
		assertTrue(answer("Missing Designs", "OK").contains("other.tif"));
		JTable table = find(dialog, JTable.class, t -> true);
		assertEquals(0, (int) onEdt(() -> table.getRowCount()));

		addImages(dialog, image1);
		click(waitForDialog("Image Pack Information"), "Proceed");
		waitForRows(table, 2);
		click(dialog, "OK");
		String message = answer("Error", "OK");
		// The error names the clashing array name and says it already exists.
		assertTrue(message, message.contains("already exist") && message.contains("img1_1_2"));

		click(dialog, "Cancel");
		command.join(20000);
		// After Cancel, the parameter exists neither in the current workflow nor in the database.
		assertNull(CGHUtil.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE"));
		assertNull(stored("ARRAYID_IMPORT_FE"));
	}

	private File image(String name, String barcode) throws Exception {
		// The last argument carries the barcode, from which the dialog derives the array ids and
		// design.
		return tiff(new File(folder.getRoot(), name), 40, 100, 100, "Agilent Technologies", "G2600D",
				"Barcode=" + barcode);
	}

	/** runs the menu's command, which opens the extraction workflow's parameter dialog */
	private JDialog openParameterDialog() {
		// Runs on its own thread so the test thread stays free to wait for and drive the dialog.
		command = new Thread(() -> CGHUIManager.getInstance()
				.callCommand(new String[] { "SHOW_EXTRACTION_WORKFLOW_PARAMETERS" }));
		command.start();
		return waitForDialog("Import Images");
	}

	private void addImages(JDialog dialog, File... images) {
		click(dialog, "Add TIFF image(s)");
		chooseFile("Open", images);
	}

	private static void waitForRows(JTable table, int rows) {
		// Waits up to 200 times 100 ms, about 20 seconds, for the row count.
		for (int i = 0; i < 200 && onEdt(() -> table.getRowCount()) != rows; i++) {
			com.telvizo.test.TestSupport.pause(100);
		}
		assertEquals(rows, (int) onEdt(() -> table.getRowCount()));
	}

	/** @return image, display name, array id, barcode, design, genome build and protocol of a row */
	private static String row(JTable table, int row) {
		return onEdt(() -> {
			List<Object> values = new ArrayList<Object>();
			// Only the first seven columns are read.
			for (int column = 0; column < 7; column++) {
				values.add(table.getValueAt(row, column));
			}
			return values.toString();
		});
	}

	/** @return the parameter stored in the database with the workflow */
	private static String stored(String name) throws Exception {
		List<String> values = CGHDBUtil.column("SELECT value FROM app_workflow_parameter WHERE name = ?", name);
		// Gives null when the parameter was never stored, otherwise the first value found.
		return values.isEmpty() ? null : values.get(0);
	}
}
