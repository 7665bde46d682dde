/*
 * Drives the single-cell (IVF) configuration flow end to end through the running program's Swing
 * dialogs. Each test starts from an emptied database holding one eight-array single-cell design.
 * The temporary folder serves as cache and `java.io.tmpdir`, and the IVF WorkSpace keys are
 * cleared. `configure` imports scanner-like TIFFs through the parameter dialog and returns the
 * configuration dialog that `gdns` and `samples` read. Tests then act on that dialog and check
 * option-pane messages, WorkSpace keys and database rows.
 */
package com.telvizo.sampleutility.ui;

import static com.telvizo.test.TestSupport.answer;
import static com.telvizo.test.TestSupport.answerPane;
import static com.telvizo.test.TestSupport.chooseFile;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.findAll;
import static com.telvizo.test.TestSupport.menu;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.tiff;
import static com.telvizo.test.TestSupport.waitForDialog;
import static com.telvizo.test.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Single-cell (IVF) configuration: TIFF images of a single-cell design added in the extraction
 * workflow's parameter dialog, IVF ticked in the image pack dialog.
 */
public class SamplePackIVFInfoDialogTest {

	/**
	 * Each barcode names its TIFF file and its Barcode line, and appears in the expected names,
	 * e.g. B1 + "_1_1".
	 */
	private static final String B1 = "258558910001";

	private static final String B2 = "258558910002";

	/**
	 * Holds the TIFFs, the cache folder and, through `java.io.tmpdir`, the preview images checked
	 * after Finish.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The `java.io.tmpdir` in force before the test, put back by `closeDialogs`.
	 */
	private String tmpdir;

	/** the extraction workflow's parameter dialog */
	private JDialog parameters;

	/** a single-cell design of eight arrays a slide (AMADID 085589), the program started as new */
	@Before
	public void startWithASingleCellDesign() throws Exception {
		// Drops and recreates the public schema, so the design row must be inserted after this
		// call.
		emptyDatabase();
		// With `single_cell` true and `num_arrays` 8, each imported image yields eight arrays, 1_1
		// to 2_4, so two images give 16.
		sql("INSERT INTO design (design_id, name, amadid, genome_build, num_arrays, single_cell) "
				+ "VALUES ('D8', '085589_D_F_20200101', '085589', 'hg19', 8, true)");
		CGHUtil.setProperty("CachedDataDirectory", folder.newFolder("cache").getPath());
		tmpdir = System.getProperty("java.io.tmpdir");
		// Set before `startProgram`, so files the program writes under the temp directory land in
		// the rule's folder.
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		WorkSpace ws = WorkSpace.getInstance();
		// The WorkSpace singleton outlives a test because `startProgram` launches the program once
		// per run. Clearing these keys keeps values from an earlier test from passing this one's
		// asserts.
		ws.setWorkflows(null);
		for (int key : new int[] { CytoWorkspaceKeys.IVF_WORKFLOWS_GDN, CytoWorkspaceKeys.IVF_REFERENCE_GDN,
				CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL, CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION,
				CytoWorkspaceKeys.IS_IVF_SAMPLE, CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE,
				CytoWorkspaceKeys.RED_CHANNEL_COLOR, CytoWorkspaceKeys.GREEN_CHANNEL_COLOR }) {
			ws.set(key, null);
		}
		// Runs after the design insert, so the design reload sees the new row.
		startProgram();
	}

	@After
	public void closeDialogs() {
		// Restores the original `java.io.tmpdir`.
		System.setProperty("java.io.tmpdir", tmpdir);
		// Disposes every leftover dialog so the next test's `waitForDialog` cannot match a stale
		// window with the same title.
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog) {
					window.dispose();
				}
			}
		});
		// An empty task on the event thread returns only after events already queued by the
		// disposals have run.
		onEdt(() -> {
		});
	}

	/**
	 * Adds scanned slides of the barcodes in the parameter dialog opened from the menu and
	 * proceeds in the image pack dialog, where IVF is ticked.
	 *
	 * @return the single-cell configuration dialog
	 */
	private JDialog configure(String... barcodes) throws Exception {
		File[] images = new File[barcodes.length];
		for (int i = 0; i < barcodes.length; i++) {
			// Each image is 40 by 100 pixels at 100 pixels per cm, and carries the barcode as a
			// "Barcode=" line in its ImageDescription.
			images[i] = tiff(new File(folder.getRoot(), barcodes[i] + "_S01.tif"), 40, 100, 100,
					"Agilent Technologies", "G2600D", "Barcode=" + barcodes[i]);
		}
		// The menu command runs on its own thread, so the dialog is polled for rather than
		// expected at once.
		menu("Extraction", "Image Import Parameters");
		parameters = waitForDialog("Import Images");
		click(parameters, "Add TIFF image(s)");
		chooseFile("Open", images);
		JDialog pack = waitForDialog("Image Pack Information");
		// The first check box in the pack dialog is taken as the IVF box; for a single-cell design
		// it must already be enabled and ticked.
		JCheckBox ivf = find(pack, JCheckBox.class, c -> true);
		assertTrue(onEdt(() -> ivf.isEnabled() && ivf.isSelected()));
		click(pack, "Proceed");
		return waitForDialog("Single-Cell Configuration");
	}

	/** @return the global display names of the configuration shown */
	private static List<String> gdns(JDialog window) {
		// Several five-column tables may exist, so only the one showing, the current image's, is
		// read. Column 1 holds the global display names, in view order.
		JTable table = find(window, JTable.class, t -> t.isShowing() && t.getColumnCount() == 5);
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				names.add((String) table.getValueAt(row, 1));
			}
			return names;
		});
	}

	/** @return the red and green sample fields of the array, e.g. "1_2", of the configuration shown */
	private static List<JTextField> samples(JDialog window, String array) {
		// Finds the "Array <position>" label whose parent panel is showing. Child 2 of that panel
		// holds the fields, red first, then green.
		JLabel label = find(window, JLabel.class, l -> ("Array " + array).equals(l.getText())
				&& l.getParent() instanceof JPanel && l.isShowing());
		return findAll((JPanel) label.getParent().getComponent(2), JTextField.class);
	}

	/**
	 * Fills the first text field of the titled input dialog and presses OK. The same title is
	 * reused when the input reopens after an error.
	 */
	private static void enterName(String title, String text) {
		JDialog input = waitForDialog(title);
		JTextField field = find(input, JTextField.class, f -> true);
		onEdt(() -> field.setText(text));
		click(input, "OK");
	}

	@Test
	public void finishSetsTheSingleCellKeysStoresTheReferenceAndOkSavesTheArrays() throws Exception {
		// The reference "Taken" under another AMADID and a microarray named like the first display
		// name provoke the three name errors below.
		sql("INSERT INTO sc_external_reference (reference_id, name, amadid) VALUES ('x1', 'Taken', '099999')",
				"INSERT INTO microarray (microarray_id, name) VALUES ('m1', 'Sample1_vs_Male_" + B1 + "_1_2')");
		JDialog window = configure(B1, B2);
		List<String> first = gdns(window);
		// 28 names per image, from Sample1_vs_Male at array 1_2 to Sample14_vs_Female at 2_4.
		assertEquals(28, first.size());
		assertEquals(Arrays.asList("Sample1_vs_Male_" + B1 + "_1_2", "Sample14_vs_Female_" + B1 + "_2_4"),
				Arrays.asList(first.get(0), first.get(27)));

		click(window, "Store Reference");
		// The name offered by default is the reference array's id, barcode plus "_1_1".
		assertEquals(B1 + "_1_1", find(waitForDialog("Store Reference"), JTextField.class, f -> true).getText());
		enterName("Store Reference", "Taken");
		// "Taken" is refused even though its AMADID differs.
		assertEquals("A reference named Taken already exists.", answer("Error", "OK"));
		enterName("Store Reference", "Sample1_vs_Male_" + B1 + "_1_2");
		// A name already used by a microarray is refused as a reference name too.
		assertEquals("The reference name Sample1_vs_Male_" + B1 + "_1_2 is already in use.", answer("Error", "OK"));
		enterName("Store Reference", "RefOne");

		click(window, "Finish");
		// Finish is refused while microarray m1 holds the first image's first name; deleting the
		// row lets the second Finish pass.
		assertEquals("Global display names must be unique.", answer("Error", "OK"));
		sql("DELETE FROM microarray");
		click(window, "Next");
		// Next moves to the second image, whose table fills asynchronously, so the test waits for
		// one of B2's names.
		waitUntil(() -> gdns(window).contains("Sample14_vs_Female_" + B2 + "_2_4"));
		List<String> second = gdns(window);
		click(window, "Finish");
		JTable arrays = find(parameters, JTable.class, t -> true);
		// 16 rows are eight arrays times two images.
		waitUntil(() -> onEdt(() -> arrays.getRowCount()) == 16);
		click(parameters, "OK");
		waitUntil(() -> !parameters.isShowing());

		WorkSpace ws = WorkSpace.getInstance();
		assertEquals(Arrays.asList(true, true),
				Arrays.asList(ws.get(CytoWorkspaceKeys.IS_IVF_SAMPLE), ws.get(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE)));
		Map<String, List<SingleCellDataStructure>> samples = (Map<String, List<SingleCellDataStructure>>) ws
				.get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		// The sample/channel combinations are keyed by barcode, one entry per image.
		assertEquals(new HashSet<String>(Arrays.asList(B1, B2)), samples.keySet());
		// One reference display name per image, both at array 1_1.
		assertEquals(Arrays.asList(B1 + "_1_1", B2 + "_1_1"), ws.get(CytoWorkspaceKeys.IVF_REFERENCE_GDN));
		List<String> workflowGdns = (List<String>) ws.get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN);
		// 56 is 28 names for each of the two images, covering both lists read above.
		assertEquals(56, workflowGdns.size());
		assertTrue(workflowGdns.containsAll(first) && workflowGdns.containsAll(second));
		// The PNG preview of the second image was written under the redirected temp directory.
		assertTrue(new File(folder.getRoot(), "SingleCellConfigImage/" + B2 + "_S01.tif.png").length() > 0);

		// The stored reference keeps the first image's barcode, the Female/Male channel, array
		// 1_1, the current user, and the image name without extension. It also keeps the first
		// image's names joined with ';'.
		assertEquals(Arrays.asList(B1, "Female/Male", "1_1", CGHUtil.getCurrentUser(), true, B1 + "_S01",
				String.join(";", first)), Arrays.asList(CGHDBUtil.query("SELECT barcode, channel_name, array_position, "
						+ "saved_by, tiff_image, tiff_image_name, global_display_name FROM sc_external_reference "
						+ "WHERE name = 'RefOne'").get(0)));
		// the parameter dialog's OK saved the eight arrays of each image with the workflow
		assertEquals("8|8", CGHDBUtil.query("SELECT value FROM app_workflow_parameter WHERE name = 'IMAGE_PACK_INFO'")
				.get(0)[0]);
		// `split` takes a regex, so the pipe separator must be escaped.
		String[] arrayIds = ((String) CGHDBUtil.query("SELECT value FROM app_workflow_parameter "
				+ "WHERE name = 'ARRAYID_IMPORT_FE'").get(0)[0]).split("\\|");
		// Array ids run from B1_1_1 to B2_2_4, 16 in all.
		assertEquals(Arrays.asList(16, B1 + "_1_1", B2 + "_2_4"), Arrays.asList(arrayIds.length, arrayIds[0], arrayIds[15]));
	}

	@Test
	public void exportWritesTheNamesOfEachImageOnceWithItsBarcode() throws Exception {
		JDialog window = configure(B1, B2);
		File export = new File(folder.getRoot(), "names.txt");
		click(window, "Export Sample Attributes");
		chooseFile("Export Sample Attributes", export);
		assertEquals("The sample attributes were exported.", answerPane("OK"));
		waitUntil(() -> export.length() > 0);
		List<String> lines = new ArrayList<String>(Files.readAllLines(export.toPath()));
		lines.removeIf(String::isEmpty);
		// One header line plus 28 names for each of the two images, after blank lines are dropped.
		assertEquals(1 + 2 * 28, lines.size());
		for (String line : lines.subList(1, lines.size())) {
			String[] fields = line.split("\t");
			// The first field, a display name, must contain its own row's barcode from the second
			// field, so no name is paired with the other image.
			assertTrue(line, fields[0].contains("_" + fields[1] + "_"));
		}
	}

	@Test
	public void removingAnImageOfTheSortedListRemovesThatImage() throws Exception {
		JDialog window = configure(B1, B2);
		JTable images = find(window, JTable.class, t -> t.getColumnCount() == 3);
		onEdt(() -> {
			// With the default row sorter, the first toggle sorts column 1 ascending and the
			// second descending. View row 0 is then B2's image, while B2 is model row 1, so
			// removing it checks the view-to-model conversion.
			images.getRowSorter().toggleSortOrder(1);
			images.getRowSorter().toggleSortOrder(1);
			images.setRowSelectionInterval(0, 0);
		});
		click(window, "Remove Image");
		waitUntil(() -> onEdt(() -> images.getRowCount()) == 1);
		assertEquals(B1 + "_S01.tif", onEdt(() -> images.getValueAt(0, 1)));
		// B1's names are still shown after B2's image is removed.
		assertTrue(gdns(window).contains("Sample1_vs_Male_" + B1 + "_1_2"));
	}

	@Test
	public void aNameTypedAfterApplyToAllImagesWasRefusedRenamesTheArray() throws Exception {
		JDialog window = configure(B1, B2);
		JTextField sample = samples(window, "1_2").get(0);
		onEdt(() -> sample.setText(""));
		click(window, "Apply to All Images");
		// An empty name is refused for Apply to All Images.
		assertEquals("Sample names cannot be empty or contain special characters.", answer("Error", "OK"));
		// The typed name takes effect without a further click, and the names table shows it at
		// once.
		onEdt(() -> sample.setText("Embryo"));
		assertTrue(gdns(window).contains("Embryo_vs_Male_" + B1 + "_1_2"));
	}

	@Test
	public void theReferencesDialogMarksAFavouriteAndDeletesAReference() throws Exception {
		// Two references share the design's AMADID 085589; the third, under 099999, must not be
		// listed.
		sql("INSERT INTO sc_external_reference (reference_id, name, amadid, channel_name, array_position, saved_by) "
				+ "VALUES ('r1', 'RefA', '085589', 'Female/Male', '1_1', 'ann'), "
				+ "('r2', 'RefB', '085589', 'Male/Female', '1_2', 'bob'), "
				+ "('r3', 'Other', '099999', 'Male/Female', '1_1', 'bob')");
		JDialog window = configure(B1);
		click(window, "Use Other Reference");
		JDialog references = waitForDialog("External References");
		JTable table = find(references, JTable.class, t -> true);
		assertEquals(Arrays.asList("RefA", "RefB"), onEdt(() -> Arrays.asList(table.getValueAt(0, 0),
				table.getValueAt(1, 0))));
		assertEquals(2, (int) onEdt(() -> table.getRowCount()));

		// Column 6 is the favourite flag, set here on RefB.
		onEdt(() -> table.setValueAt(true, 1, 6));
		onEdt(() -> table.editCellAt(0, 8));
		// Column 8's editor is a button. It is clicked through `invokeLater` because its modal
		// confirm would block a waiting `onEdt` call.
		SwingUtilities.invokeLater(((JButton) onEdt(() -> table.getEditorComponent()))::doClick);
		assertEquals("Do you want to delete the reference RefA?", answer("Delete", "Yes"));
		assertEquals("The reference RefA was deleted.", answer("Message", "OK"));
		assertEquals("RefB", onEdt(() -> table.getValueAt(0, 0)));
		click(references, "Cancel");

		// RefA is gone, RefB is stored as favourite, and the reference of the other AMADID is
		// untouched.
		assertEquals(Arrays.asList("Other false", "RefB true"), Arrays.asList(CGHDBUtil.query(
				"SELECT name || ' ' || is_favorite FROM sc_external_reference ORDER BY name").stream()
				.map(row -> row[0]).toArray()));
	}

	@Test
	public void thePrefixDialogRenamesTheSampleArrays() throws Exception {
		JDialog window = configure(B1);
		click(window, "Change Sample Prefix");
		enterName("Change Sample Prefix", "Em/bryo");
		// The slash makes "Em/bryo" invalid, and the prefix dialog opens again.
		assertEquals("The sample prefix cannot contain special characters.", answer("Error", "OK"));
		enterName("Change Sample Prefix", "Embryo");

		List<JTextField> array2 = samples(window, "1_2");
		// Sample fields are renamed prefix plus number, red then green.
		assertEquals(Arrays.asList("Embryo1", "Embryo2"), onEdt(() -> Arrays.asList(array2.get(0).getText(),
				array2.get(1).getText())));
		JTextField reference = samples(window, "1_1").get(0);
		// The reference array 1_1 keeps its Female name.
		assertEquals("Female", onEdt(() -> reference.getText()));
		assertTrue(gdns(window).contains("Embryo2_vs_Female_" + B1 + "_1_2"));
	}

	@Test
	public void theChannelColourDialogStoresTheColours() throws Exception {
		JDialog window = configure(B1);
		click(window, "Change Colors");
		JDialog colours = waitForDialog("Channel Colors");
		JColorChooser chooser = find(colours, JColorChooser.class, c -> true);
		// The channel toggle chooses which colour Apply changes; `answerPane` is used since the
		// message's title is not matched.
		click(colours, "Green channel");
		onEdt(() -> chooser.setColor(Color.BLUE));
		click(colours, "Apply");
		assertEquals("The green channel color was changed.", answerPane("OK"));
		click(colours, "Red channel");
		onEdt(() -> chooser.setColor(Color.ORANGE));
		click(colours, "Apply");
		assertEquals("The red channel color was changed.", answerPane("OK"));
		click(colours, "Close");

		assertEquals(Color.BLUE, WorkSpace.getInstance().get(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR));
		assertEquals(Color.ORANGE, WorkSpace.getInstance().get(CytoWorkspaceKeys.RED_CHANNEL_COLOR));
		List<JTextField> array2 = samples(window, "1_2");
		// Field foregrounds follow the stored colours: red field orange, green field blue.
		assertEquals(Arrays.asList(Color.ORANGE, Color.BLUE), onEdt(() -> Arrays.asList(array2.get(0).getForeground(),
				array2.get(1).getForeground())));
	}
}
