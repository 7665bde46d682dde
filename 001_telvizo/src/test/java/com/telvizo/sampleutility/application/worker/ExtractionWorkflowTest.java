/*
 * Runs the extraction workflow end to end. Synthetic two-page TIFF slides are imported through the
 * Image Import Parameters dialog, and the RUN_EXTRACTION_WORKFLOW command then runs extraction,
 * verification, saving, the workspace refresh and analysis. Afterwards the tests check output
 * files, database rows, workspace entries and the navigator. The @Before method gives each test a
 * design for AMADID 031746 and one analysis workflow, and starts the program with the database SAF
 * store. runWorkflow and messages are the shared steps. The workspace singleton and the FE
 * property object outlive each test, so any setting a test changes is restored in finally.
 */
package com.telvizo.sampleutility.application.worker;

import static com.telvizo.cgh.util.CGHDBUtil.column;
import static com.telvizo.test.TestSupport.chooseFile;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.menu;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.startProgramWithSAF;
import static com.telvizo.test.TestSupport.waitForDialog;
import static com.telvizo.test.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.EncryptDecryptConfigFile;
import com.telvizo.sampleutility.analysisplugin.IRunUtility;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.tiff.BaselineTIFFTagSet;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.plugins.tiff.TIFFTag;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractionWorkflowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The same singleton the running program uses, so entries set here are seen by its workers and
	 * entries they set are read here.
	 */
	private final WorkSpace ws = WorkSpace.getInstance();

	/** a design of two arrays a slide for AMADID 031746 and a CGH analysis workflow, the program started */
	@Before
	public void startWithADesignAndAnAnalysisWorkflow() throws Exception {
		startProgramWithSAF("RDBMS");
		sql("INSERT INTO design (design_id, name, amadid, genome_build, num_arrays) "
				+ "VALUES ('D1', '031746_D_F_20200101', '031746', 'hg19', 2)",
				"INSERT INTO analysis_workflow VALUES ('CytoGenomics', 'CGH', 'Default CGH Analysis')");
		// Drops any workflow list held in the workspace before the program is started again after
		// the inserts.
		ws.setWorkflows(null);
		startProgram();
	}

	/**
	 * Writes a scanned slide as a two-colour scanner does: red page, then green page, the barcode in
	 * the ImageDescription, up to two arrays side by side on a dark background. The green
	 * signal is the same all over, the red twice as strong, or, on the second array when noisy,
	 * varying from feature to feature (4 x 4 pixels).
	 */
	private File slide(String barcode, boolean noisy, int arrays) throws Exception {
		// An 80 x 40 image: array blocks are 32 x 32, at x 4 to 35 and x 44 to 75, y 4 to 35; the
		// ratio grid has one cell per 4 x 4 feature, 10 rows by 20 columns.
		int width = 80;
		int height = 40;
		// A fixed seed gives the same noise and ratios on every slide and every run.
		Random random = new Random(7);
		double[][] ratios = new double[height / 4][width / 4];
		for (double[] row : ratios) {
			// Each ratio is 10 raised to a value in [-1, 1), so ratios range from 0.1 up to just
			// below 10.
			Arrays.setAll(row, i -> Math.pow(10, 2 * random.nextDouble() - 1));
		}
		BufferedImage red = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		BufferedImage green = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// arrays 0 gives a blank slide, 1 only the left block, and 2 both blocks.
				boolean array = y >= 4 && y < 36 && (arrays > 0 && x >= 4 && x < 36 || arrays > 1 && x >= 44 && x < 76);
				// Green is about 1000 inside an array and about 100 on the background.
				int g = array ? 1000 + random.nextInt(50) : 100 + random.nextInt(10);
				// Only the right block of a noisy slide takes its ratio from the feature's grid
				// cell; elsewhere red is twice green, so a green of 1020 gives a red of 2040.
				double ratio = noisy && x >= 44 ? ratios[y / 4][x / 4] : 2;
				red.getRaster().setSample(x, y, 0, array ? (int) (ratio * g) : 100 + random.nextInt(10));
				green.getRaster().setSample(x, y, 0, g);
			}
		}
		// The file name is the barcode plus _S01, which the results folder and the .fep and text
		// output names below are built from.
		File file = new File(folder.getRoot(), barcode + "_S01.tif");
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		// Starts from the writer's default metadata for this image type and adds only the
		// ImageDescription that carries the barcode.
		TIFFDirectory tags = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(
				ImageTypeSpecifier.createFromRenderedImage(red), writer.getDefaultWriteParam()));
		tags.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_IMAGE_DESCRIPTION),
				TIFFTag.TIFF_ASCII, 1, new String[] { "Barcode=" + barcode }));
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			// A write sequence stores red and green as two pages of one file, red first; only the
			// red page gets the tags.
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(red, null, tags.getAsMetadata()), null);
			writer.writeToSequence(new IIOImage(green, null, null), null);
			writer.endWriteSequence();
		}
		return file;
	}

	/**
	 * Adds the slides to the extraction workflow in its parameter dialog, then runs the workflow.
	 *
	 * @return true when the workflow ran to its end
	 */
	private static boolean runWorkflow(File... slides) {
		menu("Extraction", "Image Import Parameters");
		JDialog dialog = waitForDialog("Import Images");
		click(dialog, "Add TIFF image(s)");
		chooseFile("Open", slides);
		click(waitForDialog("Image Pack Information"), "Proceed");
		JTable table = find(dialog, JTable.class, t -> true);
		// The dialog fills its table after the pack question, so OK is only pressed once there are
		// at least as many rows as slides.
		waitUntil(() -> onEdt(() -> table.getRowCount()) >= slides.length);
		click(dialog, "OK");
		waitUntil(() -> !dialog.isShowing());
		// Returns the result of callCommand, which is false once a step of the chain returns
		// false.
		return CGHUIManager.getInstance().callCommand(new String[] { "RUN_EXTRACTION_WORKFLOW" });
	}

	/** @return the messages of the main window's message pane */
	private static List<String> messages() {
		// The first JList found in the main frame is taken as the message pane.
		ListModel<?> model = find(CGHUIManager.frame, JList.class, list -> true).getModel();
		// The model is copied into plain strings on the event thread, so the assertions never read
		// the live model.
		return onEdt(() -> {
			List<String> messages = new ArrayList<String>();
			for (int i = 0; i < model.getSize(); i++) {
				messages.add(String.valueOf(model.getElementAt(i)));
			}
			return messages;
		});
	}

	@Test
	public void theWorkflowExtractsVerifiesSavesRefreshesAndAnalysesTwoImages() throws Exception {
		// the first slide's arrays have SAF rows, with which the dialog associates them
		ArrayList<SAFRowData> saf = new ArrayList<SAFRowData>();
		for (String array : List.of("253174610001_1_1", "253174610001_1_2")) {
			SAFRowData row = new SAFRowData(array, "Patient " + array, "Reference");
			row.getOtherValues().put("Global Display Name", "Patient " + array);
			saf.add(row);
		}
		// Stored before the import, so the dialog can match these array ids to the first slide.
		UtilityUtil.writeSAFobjectFile(saf);
		File first = slide("253174610001", false, 2);

		// The second slide is noisy, so its second array has varying ratios; that array is the one
		// expected below with IS_RECORD_PASSED false.
		assertTrue(runWorkflow(first, slide("253174610002", true, 2)));

		// Key 30274 is expected to hold the results folder, whose path begins with the first
		// slide's name.
		String results = (String) ws.get(30274);
		assertTrue(results, results.startsWith(folder.getRoot().getPath() + "/253174610001_S01"));
		String fep = Files.readString(new File(results, "253174610001_S01.fep").toPath());
		assertTrue(fep, fep.contains("<Image Name=\"" + first.getPath() + "\" />")
				&& fep.contains("<Grid Name=\"D1\" IsGridFile=\"False\" />")
				&& fep.contains("<Protocol Name=\"CytoCGH_2x_Jul20\" />"));
		assertTrue(new File(results, "253174610002_S01.fep").exists());
		// Each of the four arrays, two per slide, is expected under key 30448 with status 1.
		Map<String, Integer> statuses = new HashMap<String, Integer>();
		for (String array : List.of("253174610001_1_1", "253174610001_1_2", "253174610002_1_1", "253174610002_1_2")) {
			statuses.put(array, 1);
		}
		assertEquals(statuses, ws.get(30448));
		// The file names are appended to results directly, so the stored folder path is expected
		// to end with a separator.
		assertEquals(List.of("253174610001_1_1 253174610001 CytoCGH_2x_Jul20 12.2.0.7 " + results
				+ "253174610001_S01_1_1.txt " + results + "253174610001_S01_1_1_QCReport.txt " + CGHUtil.getCurrentUser()),
				column("SELECT concat_ws(' ', array_id, barcode, fe_protocol, fe_version, text_output, "
						+ "qc_report_location, user_name) FROM fe_data WHERE array_id = '253174610001_1_1'"));
		assertTrue(new File(results, "253174610002_S01_1_2.txt").exists());
		// All four arrays are stored with today's date.
		assertEquals(4, column("SELECT 1 FROM fe_data WHERE extraction_date = current_date").size());
		// Only the first slide had SAF rows, and both of its rows now carry run status 1.
		assertEquals(List.of("253174610001_1_1 1", "253174610001_1_2 1"),
				column("SELECT array_id || ' ' || fe_run_status FROM saf_row ORDER BY 1"));
		// a job a new microarray named by the array's global display name, with a record of its QC values
		assertEquals(List.of("253174610002_S01_1_1 253174610002_1_1 2 true", "253174610002_S01_1_2 253174610002_1_2 2 false",
				"Patient 253174610001_1_1 253174610001_1_1 2 true", "Patient 253174610001_1_2 253174610001_1_2 2 true"),
				column("SELECT concat_ws(' ', a.name, v.value, j.status, p.value) FROM workflow_job j "
						+ "JOIN workflow_job_microarray m ON m.job_id = j.job_id JOIN microarray a ON "
						+ "a.microarray_id = m.microarray_id JOIN microarray_attribute v ON v.microarray_id = "
						+ "a.microarray_id JOIN record r ON r.job_id = j.job_id JOIN record_property p ON "
						+ "p.record_id = r.record_id AND p.name = 'IS_RECORD_PASSED' ORDER BY 1"));
		JTree navigator = find(CGHUIManager.frame, JTree.class, t -> true);
		assertEquals("Patient 253174610001_1_2", onEdt(() -> navigator.getPathForRow(5).getLastPathComponent().toString()));
	}

	@Test
	public void anExtractionProgramWritingMuchToItsOutputDoesNotHangTheWorkflow() throws Exception {
		// the FE program writes 200000 progress lines to its output (for 10 s at most) before it extracts
		Properties fe = UtilityUtil.getFEPropertyObject();
		String location = fe.getProperty("FENO_Location");
		File program = new File(folder.newFolder("fe"), "FeNoWindows.exe");
		// For a call whose second argument is extract, the script first produces the output burst
		// and exits with 1 if that fails; it then execs the configured program with the same
		// arguments, so extraction itself is unchanged.
		Files.writeString(program.toPath(), "#!/bin/sh\n[ \"$2\" != extract ] || timeout 10 seq 200000 || exit 1\nexec "
				+ new File(location, "FeNoWindows.exe").getAbsolutePath() + " \"$@\"\n");
		// Without the execute bit the script could not be started as a process.
		program.setExecutable(true);
		fe.setProperty("FENO_Location", program.getParent());
		try {
			assertTrue(runWorkflow(slide("253174610001", false, 2)));
		} finally {
			fe.setProperty("FENO_Location", location);
		}
	}

	@Test
	public void aRunAfterOneWithAMissingResultStoresEachResultOnce() throws Exception {
		// The blank second slide yields no result, so this first run is expected to fail.
		assertFalse(runWorkflow(slide("253174610001", false, 2), slide("253174610002", false, 0)));
		// the user removes the blank slide's rows, then runs the first slide again with another one
		menu("Extraction", "Image Import Parameters");
		JDialog dialog = waitForDialog("Import Images");
		JTable table = find(dialog, JTable.class, t -> true);
		// Rows from index 2 to the end belong to the blank slide; removing them leaves the first
		// slide's two rows.
		onEdt(() -> table.setRowSelectionInterval(2, table.getRowCount() - 1));
		click(dialog, "Remove");
		click(dialog, "OK");
		waitUntil(() -> !dialog.isShowing());

		// The first slide's arrays must not be stored a second time: fe_data ends with exactly two
		// ids per slide.
		assertTrue(runWorkflow(slide("253174610003", false, 2)));

		assertEquals(List.of("253174610001_1_1", "253174610001_1_2", "253174610003_1_1", "253174610003_1_2"),
				column("SELECT array_id FROM fe_data ORDER BY 1"));
	}

	@Test
	public void aOneArraySlideIsAnalysedUnderItsBarcode() throws Exception {
		// The program is restarted so that it reads the design change to one array per slide.
		sql("UPDATE design SET num_arrays = 1");
		startProgram();

		assertTrue(runWorkflow(slide("253174610001", false, 1)));

		assertTrue(messages().contains("FE Verifier Msg: Status for Array 253174610001_1_1 : Success"));
		// Both the barcode and the first array id are expected with status 1.
		assertEquals(Map.of("253174610001", 1, "253174610001_1_1", 1), ws.get(30448));
		// For a one-array slide the barcode alone is stored as the array id.
		assertEquals(List.of("253174610001"), column("SELECT array_id FROM fe_data"));
		assertEquals(List.of("true"), column("SELECT value FROM record_property WHERE name = 'IS_RECORD_PASSED'"));
		JTree navigator = find(CGHUIManager.frame, JTree.class, t -> true);
		assertEquals("253174610001_S01", onEdt(() -> navigator.getPathForRow(2).getLastPathComponent().toString()));
	}

	@Test
	public void aOneColourProtocolStopsTheAnalysis() throws Exception {
		// With this mapping row, extraction uses GE1_107_Sep09 for both arrays, and the analysis
		// is expected to stop.
		sql("INSERT INTO fe_protocol_mapping VALUES ('D1X_1_1', 'GE1_107_Sep09')");

		assertFalse(runWorkflow(slide("253174610001", false, 2)));

		assertTrue(messages().contains(CGHMessages.getMessage(31083)));
		// Both arrays are extracted and stored with that protocol, yet no job is created and the
		// list under key 500027 stays empty.
		assertEquals(List.of("GE1_107_Sep09", "GE1_107_Sep09"), column("SELECT fe_protocol FROM fe_data"));
		assertEquals(List.of(), column("SELECT job_id FROM workflow_job"));
		assertEquals(List.of(), ws.get(500027));
	}

	@Test
	public void aMissingResultMakesTheVerifierFailTheChain() throws Exception {
		// the second slide is blank: the FE stand-in finds no arrays and writes no result for it
		File blank = slide("253174610002", false, 0);

		assertFalse(runWorkflow(slide("253174610001", false, 2), blank));

		List<String> messages = messages();
		// Messages from the FE program carry the "FE Msg: " prefix followed by the image path.
		assertTrue(messages.contains("FE Msg: " + blank.getPath() + ": no arrays found on the image"));
		assertTrue(messages.contains("Result not generated for image file '253174610002_S01'"));
		// One missing result leaves fe_data empty, even for the first slide, which was extracted.
		assertEquals(List.of(), column("SELECT array_id FROM fe_data"));
	}

	@Test
	public void theAnalysisPlugInRunsTheWorkflowsOfTheDatabaseAndStopsWhenTerminated() throws Exception {
		// With no workflows the chain fails and no job is created.
		sql("DELETE FROM analysis_workflow");
		assertFalse(runWorkflow(slide("253174610001", false, 2)));
		assertEquals(List.of(), column("SELECT job_id FROM workflow_job"));

		sql("INSERT INTO analysis_workflow VALUES ('CytoGenomics', 'CGH', 'Default CGH Analysis'), "
				+ "('CytoGenomics', 'CGH', 'Mosaic'), ('CytoGenomics', 'Genotyping', 'LOH')");
		// The plug-in class is named in the decrypted file that the PROCRESS_CONFIG_WORKFLOW
		// setting points to, and it is built by reflection with the application name.
		Properties plugIn = EncryptDecryptConfigFile.decryptPropertiesFile(CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW"));
		IRunUtility analysis = (IRunUtility) Class.forName(plugIn.getProperty("Class")).getConstructor(String.class)
				.newInstance("CytoGenomics");
		// Each application type is listed once, although CGH has two workflows.
		assertEquals(List.of("CGH", "Genotyping"), Arrays.asList(analysis.getApplicationTyes()));
		assertEquals(List.of("Default CGH Analysis", "Mosaic"), Arrays.asList(analysis.getWorkflowListByType("CGH")));
		assertTrue(analysis.canRunAnalysis());
		String[] input = { "CytoGenomics", "CGH", "LOH", folder.getRoot().getPath() };
		// LOH is stored under Genotyping, so asking for it under CGH is refused.
		assertFalse(analysis.doAnalysis(input));

		// terminated before its arrays: their jobs are aborted, without records
		UtilityUtil.terminateUtilityWF(analysis);
		// After terminate, running Mosaic is refused, and both arrays' jobs end with status 4.
		input[2] = "Mosaic";
		assertFalse(analysis.doAnalysis(input));
		assertEquals(List.of("253174610001_S01_1_1 4", "253174610001_S01_1_2 4"),
				column("SELECT concat_ws(' ', a.name, j.status) FROM workflow_job j JOIN workflow_job_microarray m "
						+ "ON m.job_id = j.job_id JOIN microarray a ON a.microarray_id = m.microarray_id ORDER BY 1"));
		assertEquals(List.of(), column("SELECT record_id FROM record"));
	}

	@Test
	public void theRefreshPutsTheStatusesOnTheWorkflowsMicroarraysAndStoresThem() throws Exception {
		assertTrue(runWorkflow(slide("253174610001", false, 2)));
		// The microarrays added by the workflow are looked up by their slide-based names.
		MicroArray first = ws.getMicroArrays().getMicroArrayByName("253174610001_S01_1_1");
		MicroArray second = ws.getMicroArrays().getMicroArrayByName("253174610001_S01_1_2");
		ws.set(30448, new HashMap<String, Integer>(Map.of("253174610001_1_1", 3, "253174610001_1_2", 2)));
		ws.set(30443, first.getId() + "|" + second.getId());
		ws.set(30152, "Run 1");
		// This property and key 30443 are only set for this refresh; both are cleared in finally
		// so that later tests see the defaults.
		CGHUtil.setProperty("USE_PGSQL_DAO", "false");
		try {
			assertTrue(new RefreshWorkspaceDesignsMicroarrys().doJob());
		} finally {
			CGHUtil.clearProperty("USE_PGSQL_DAO");
			ws.set(30443, null);
		}

		// Restarting reloads from the database, which shows that the statuses were stored and not
		// only kept in memory.
		startProgram();
		assertEquals("3", ws.getMicroArrays().getMicroArrayByID(first.getId()).getAttributes().get("Status"));
		assertEquals(2, ws.getMicroArrays().getMicroArrayByID(second.getId()).getSAFRowData().getFERunStatus());
		// The stored statuses are filed under the folder name set in key 30152.
		assertEquals(List.of("253174610001_S01_1_1 3", "253174610001_S01_1_2 2"),
				column("SELECT a.name || ' ' || s.status FROM workflow_extraction_status s JOIN microarray a "
						+ "ON a.microarray_id = s.microarray_id WHERE s.folder_name = 'Run 1' ORDER BY 1"));
	}

	@Test
	public void anAnalysisPlugInThatCannotBeLoadedFailsTheChain() throws Exception {
		File plugIn = folder.newFile("plugin.properties");
		// The class named here does not exist, so loading the plug-in fails.
		Files.writeString(plugIn.toPath(), "Class=com.telvizo.sampleutility.DNAPlugin.NoSuchPlugIn\n");
		String configured = CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW");
		CGHUtil.setProperty("PROCRESS_CONFIG_WORKFLOW", plugIn.getPath());
		try {
			assertFalse(runWorkflow(slide("253174610001", false, 2)));
			// no plug-in file at all
			CGHUtil.setProperty("PROCRESS_CONFIG_WORKFLOW", new File(folder.getRoot(), "none.properties").getPath());
			// The command is called again without adding slides, this time with a settings path to
			// a file that does not exist.
			assertFalse(CGHUIManager.getInstance().callCommand(new String[] { "RUN_EXTRACTION_WORKFLOW" }));
		} finally {
			CGHUtil.setProperty("PROCRESS_CONFIG_WORKFLOW", configured);
		}
		// Neither failed plug-in load created a job.
		assertEquals(List.of(), column("SELECT job_id FROM workflow_job"));
	}

	@Test
	public void aTerminatedAnalysisPlugInRunsItsNextAnalysis() throws Exception {
		assertTrue(runWorkflow(slide("253174610001", false, 2)));
		Properties plugIn = EncryptDecryptConfigFile.decryptPropertiesFile(CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW"));
		IRunUtility analysis = (IRunUtility) Class.forName(plugIn.getProperty("Class")).getConstructor(String.class)
				.newInstance("CytoGenomics");
		String[] input = { "CytoGenomics", "CGH", "Default CGH Analysis", folder.getRoot().getPath() };
		UtilityUtil.terminateUtilityWF(analysis);
		// Only the first call after terminate is refused; the next call below runs the analysis.
		assertFalse(analysis.doAnalysis(input));

		assertTrue(analysis.doAnalysis(input));
		// Two records from the workflow run plus two from this analysis, one per array each time.
		assertEquals(4, column("SELECT record_id FROM record").size());
	}
}
