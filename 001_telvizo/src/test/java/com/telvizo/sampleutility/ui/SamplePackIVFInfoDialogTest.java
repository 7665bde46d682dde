package com.telvizo.sampleutility.ui;

import static com.telvizo.test.TestSupport.answer;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.findAll;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.pause;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Color;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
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
 * Single-cell (IVF) configuration: the dialog opened as SamplePackInfoDialog opens it when IVF is
 * ticked for the FE files of two-array slides.
 */
public class SamplePackIVFInfoDialogTest {

	private static final String B1 = "252665510019";

	private static final String B2 = "252665510020";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String tmpdir;

	private Thread shown;

	private SamplePackIVFInfoDialog ivf;

	@Before
	public void setUp() throws Exception {
		emptyDatabase();
		startProgram();
		tmpdir = System.getProperty("java.io.tmpdir");
		System.setProperty("java.io.tmpdir", folder.getRoot().getPath());
		// the dialog's icon, until the image-import half brings tray_icon_cyto.png
		for (int key : new int[] { CytoWorkspaceKeys.IVF_WORKFLOWS_GDN, CytoWorkspaceKeys.RED_CHANNEL_COLOR,
				CytoWorkspaceKeys.GREEN_CHANNEL_COLOR, CytoWorkspaceKeys.IS_IVF_SAMPLE }) {
			WorkSpace.getInstance().set(key, null);
		}
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("java.io.tmpdir", tmpdir);
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				if (window instanceof JDialog) {
					window.dispose();
				}
			}
		});
		shown.join(20000);
	}

	/** opens the dialog as SamplePackInfoDialog does: FE files of arrays 1_1 and 1_2 of each slide */
	private JDialog open(String... barcodes) throws Exception {
		Map<String, HashMap<String, String>> feFiles = new HashMap<String, HashMap<String, String>>();
		ArrayList<String[]> sampleData = new ArrayList<String[]>();
		for (String barcode : barcodes) {
			feFiles.put(barcode, new HashMap<String, String>());
			for (String array : new String[] { "1_1", "1_2" }) {
				File fe = folder.newFile("US10283824_" + barcode + "_S01_CGH_107_Sep09_" + array + ".txt");
				Files.writeString(fe.toPath(), "FEPARAMS\tScan_ScannerName\n");
				feFiles.get(barcode).put(array, fe.getPath());
				sampleData.add(new String[] { String.valueOf(sampleData.size() + 1), fe.getName(), "1" });
			}
		}
		WorkSpace.getInstance().set(CytoWorkspaceKeys.SINGLECELL_FE_FILES, feFiles);
		SamplePackIVFInfoDialog dialog = new SamplePackIVFInfoDialog();
		dialog.setSampleData(sampleData, onEdt(() -> new JDialog(CGHUIManager.frame)));
		dialog.setFEFileAnalysis(true);
		shown = new Thread(dialog::display);
		shown.start();
		ivf = dialog;
		return waitForDialog("Single-Cell Configuration");
	}

	/** @return the red and green sample fields of the slide's array */
	private JTextField[] samples(String barcode, String array) {
		JPanel pair = (JPanel) ivf.panelMap.get(barcode).arrayComboSampleMap.get("Array " + array).getComponent(2);
		return new JTextField[] { (JTextField) pair.getComponent(0), (JTextField) pair.getComponent(1) };
	}

	private List<String> gdns(String barcode) {
		JTable table = ivf.panelMap.get(barcode).arraysConfigurationTable;
		return onEdt(() -> {
			List<String> names = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				names.add((String) table.getValueAt(row, 1));
			}
			return names;
		});
	}

	private void enterName(String title, String text) {
		JDialog input = waitForDialog(title);
		JTextField field = find(input, JTextField.class, f -> true);
		onEdt(() -> field.setText(text));
		click(input, "OK");
	}

	/** @return the message of the showing option pane, which is closed with OK */
	private String answerPane() {
		for (int wait = 0; wait < 200; wait++) {
			for (Window window : Window.getWindows()) {
				List<JOptionPane> panes = findAll(window, JOptionPane.class);
				if (window.isShowing() && !panes.isEmpty()) {
					click(window, "OK");
					return String.valueOf(panes.get(0).getMessage());
				}
			}
			pause(100);
		}
		throw new AssertionError("No message");
	}

	@Test
	public void finishSetsTheSingleCellKeysAndStoresTheReferenceWhenAsked() throws Exception {
		sql("INSERT INTO sc_external_reference (reference_id, name, amadid) VALUES ('x1', 'Taken', '099999')",
				"INSERT INTO microarray (microarray_id, name) VALUES ('m1', 'Sample1_vs_Male_" + B1 + "_1_2')");
		JDialog window = open(B1, B2);
		assertEquals(new HashSet<String>(Arrays.asList(B1, B2)), ivf.panelMap.keySet());
		int row = onEdt(() -> ivf.tiffImageTable.getValueAt(0, 1).equals(B1) ? 0 : 1);
		onEdt(() -> ivf.tiffImageTable.setRowSelectionInterval(row, row));
		assertEquals(Arrays.asList("Sample1_vs_Male_" + B1 + "_1_2", "Sample1_vs_Female_" + B1 + "_1_2",
				"Sample2_vs_Male_" + B1 + "_1_2", "Sample2_vs_Female_" + B1 + "_1_2"), gdns(B1));

		click(window, "Store Reference");
		assertEquals(B1 + "_1_1", find(waitForDialog("Store Reference"), JTextField.class, f -> true).getText());
		enterName("Store Reference", "Taken");
		assertEquals("A reference named Taken already exists.", answer("Error", "OK"));
		enterName("Store Reference", "Sample1_vs_Male_" + B1 + "_1_2");
		assertEquals("The reference name Sample1_vs_Male_" + B1 + "_1_2 is already in use.", answer("Error", "OK"));
		enterName("Store Reference", "RefOne");

		click(window, "Finish");
		assertEquals("Global display names must be unique.", answer("Error", "OK"));
		sql("DELETE FROM microarray");
		click(window, "Finish");
		shown.join(20000);

		WorkSpace ws = WorkSpace.getInstance();
		assertEquals(true, ws.get(CytoWorkspaceKeys.IS_IVF_SAMPLE));
		assertEquals(true, ws.get(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE));
		Map<String, List<SingleCellDataStructure>> samples = (Map<String, List<SingleCellDataStructure>>) ws
				.get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION);
		assertEquals(new HashSet<String>(Arrays.asList(B1, B2)), samples.keySet());
		assertEquals(4, samples.get(B2).size());
		List<String> workflowGdns = (List<String>) ws.get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN);
		assertEquals(8, workflowGdns.size());
		assertTrue(workflowGdns.containsAll(gdns(B1)) && workflowGdns.containsAll(gdns(B2)));
		String image = samples.get(B1).get(0).getUniqueKey() + ".png";
		assertTrue(new File(folder.getRoot(), "SingleCellConfigImage/" + image).length() > 0);

		ResultSet rs = CGHDBUtil.getConnection().createStatement().executeQuery("SELECT barcode, channel_name, "
				+ "array_position, saved_by, tiff_image, reference_file_path, global_display_name "
				+ "FROM sc_external_reference WHERE name = 'RefOne'");
		assertTrue(rs.next());
		assertEquals(Arrays.asList(B1, "Female/Male", "1_1", CGHUtil.getCurrentUser(), "f",
				new File(folder.getRoot(), "US10283824_" + B1 + "_S01_CGH_107_Sep09_1_1.txt").getPath(),
				String.join(";", gdns(B1))),
				Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5),
						rs.getString(6), rs.getString(7)));
	}

	@Test
	public void theReferencesDialogMarksAFavouriteAndDeletesAReference() throws Exception {
		String amadid = CGHUtil.getDesignIdentifier(B1);
		String design = amadid == null ? "NULL" : "'" + amadid + "'";
		sql("INSERT INTO sc_external_reference (reference_id, name, amadid, channel_name, array_position, saved_by) "
				+ "VALUES ('r1', 'RefA', " + design + ", 'Female/Male', '1_1', 'ann'), "
				+ "('r2', 'RefB', " + design + ", 'Male/Female', '1_2', 'bob'), "
				+ "('r3', 'Other', '099999', 'Male/Female', '1_1', 'bob')");
		JDialog window = open(B1);
		click(window, "Use Other Reference");
		JDialog references = waitForDialog("External References");
		JTable table = find(references, JTable.class, t -> true);
		assertEquals(Arrays.asList("RefA", "RefB"), onEdt(() -> Arrays.asList(table.getValueAt(0, 0),
				table.getValueAt(1, 0))));
		assertEquals(2, (int) onEdt(() -> table.getRowCount()));

		onEdt(() -> table.setValueAt(true, 1, 6));
		onEdt(() -> table.editCellAt(0, 8));
		SwingUtilities.invokeLater(((JButton) onEdt(() -> table.getEditorComponent()))::doClick);
		assertEquals("Do you want to delete the reference RefA?", answer("Delete", "Yes"));
		assertEquals("The reference RefA was deleted.", answer("Message", "OK"));
		assertEquals("RefB", onEdt(() -> table.getValueAt(0, 0)));
		click(references, "Cancel");
		click(window, "Cancel");

		ResultSet rs = CGHDBUtil.getConnection().createStatement()
				.executeQuery("SELECT name, is_favorite FROM sc_external_reference ORDER BY name");
		List<String> stored = new ArrayList<String>();
		while (rs.next()) {
			stored.add(rs.getString(1) + " " + rs.getBoolean(2));
		}
		assertEquals(Arrays.asList("Other false", "RefB true"), stored);
	}

	@Test
	public void thePrefixDialogRenamesTheSampleArrays() throws Exception {
		JDialog window = open(B1);
		click(window, "Change Sample Prefix");
		enterName("Change Sample Prefix", "Em/bryo");
		assertEquals("The sample prefix cannot contain special characters.", answer("Error", "OK"));
		enterName("Change Sample Prefix", "Embryo");

		assertEquals(Arrays.asList("Embryo1", "Embryo2"),
				onEdt(() -> Arrays.asList(samples(B1, "1_2")[0].getText(), samples(B1, "1_2")[1].getText())));
		assertEquals("Female", onEdt(() -> samples(B1, "1_1")[0].getText()));
		assertTrue(gdns(B1).contains("Embryo2_vs_Female_" + B1 + "_1_2"));
		click(window, "Cancel");
	}

	@Test
	public void theChannelColourDialogStoresTheColours() throws Exception {
		JDialog window = open(B1);
		click(window, "Change Colors");
		JDialog colours = waitForDialog("Channel Colors");
		JColorChooser chooser = find(colours, JColorChooser.class, c -> true);
		click(colours, "Green channel");
		onEdt(() -> chooser.setColor(Color.BLUE));
		click(colours, "Apply");
		assertEquals("The green channel color was changed.", answerPane());
		click(colours, "Red channel");
		onEdt(() -> chooser.setColor(Color.ORANGE));
		click(colours, "Apply");
		assertEquals("The red channel color was changed.", answerPane());
		click(colours, "Close");

		assertEquals(Color.BLUE, WorkSpace.getInstance().get(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR));
		assertEquals(Color.ORANGE, WorkSpace.getInstance().get(CytoWorkspaceKeys.RED_CHANNEL_COLOR));
		assertEquals(Arrays.asList(Color.ORANGE, Color.BLUE), onEdt(() -> Arrays.asList(
				samples(B1, "1_2")[0].getForeground(), samples(B1, "1_2")[1].getForeground())));
		click(window, "Cancel");
	}
}
