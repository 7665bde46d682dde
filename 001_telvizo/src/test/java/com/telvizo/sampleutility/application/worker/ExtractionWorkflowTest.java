package com.telvizo.sampleutility.application.worker;

import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.EncryptDecryptConfigFile;
import com.telvizo.sampleutility.analysisplugin.IRunUtility;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractionWorkflowTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final WorkSpace ws = WorkSpace.getInstance();

	@Before
	public void designAndAnalysisWorkflow() throws Exception {
		emptyDatabase();
		sql("INSERT INTO design (design_id, name, amadid, genome_build, num_arrays) "
				+ "VALUES ('031746_D_F_20200101', 'CGH 2x400K', '031746', 'hg19', 2)",
				"INSERT INTO analysis_workflow VALUES ('CytoGenomics', 'CGH', 'Default CGH Analysis')");
		CGHUtil.setProperty("CachedDataDirectory", folder.newFolder("cache").getPath());
		startProgram();
	}

	/**
	 * Writes a scanned slide: two arrays side by side on a dark background, red page then green
	 * page, the barcode in the ImageDescription; the second array's ratios vary from feature to
	 * feature (4 x 4 pixels) when asked.
	 */
	private File slide(String name, String barcode, boolean noisy) throws Exception {
		int width = 80;
		int height = 40;
		Random random = new Random(7);
		double[][] ratios = new double[height / 4][width / 4];
		for (double[] row : ratios) {
			Arrays.setAll(row, i -> Math.pow(10, 2 * random.nextDouble() - 1));
		}
		BufferedImage red = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		BufferedImage green = new BufferedImage(width, height, BufferedImage.TYPE_USHORT_GRAY);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				boolean array = y >= 4 && y < 36 && (x >= 4 && x < 36 || x >= 44 && x < 76);
				int g = array ? 1000 + random.nextInt(50) : 100 + random.nextInt(10);
				double ratio = noisy && x >= 44 ? ratios[y / 4][x / 4] : 2;
				int r = array ? (int) (ratio * g) : 100 + random.nextInt(10);
				red.getRaster().setSample(x, y, 0, r);
				green.getRaster().setSample(x, y, 0, g);
			}
		}
		File file = new File(folder.getRoot(), name);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("tiff").next();
		TIFFDirectory tags = TIFFDirectory.createFromMetadata(writer.getDefaultImageMetadata(
				ImageTypeSpecifier.createFromRenderedImage(red), writer.getDefaultWriteParam()));
		tags.addTIFFField(new TIFFField(BaselineTIFFTagSet.getInstance().getTag(BaselineTIFFTagSet.TAG_IMAGE_DESCRIPTION),
				TIFFTag.TIFF_ASCII, 1, new String[] { "Barcode=" + barcode }));
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file)) {
			writer.setOutput(out);
			writer.prepareWriteSequence(null);
			writer.writeToSequence(new IIOImage(red, null, tags.getAsMetadata()), null);
			writer.writeToSequence(new IIOImage(green, null, null), null);
			writer.endWriteSequence();
		}
		return file;
	}

	private static List<String> column(String query) throws SQLException {
		List<String> values = new ArrayList<String>();
		for (Object[] row : CGHDBUtil.query(query)) {
			values.add(String.valueOf(row[0]));
		}
		return values;
	}

	/** runs the extraction workflow on the slides (two arrays each); @return true when it ran to its end */
	private boolean runWorkflow(File... slides) {
		List<String> images = new ArrayList<String>();
		List<String> arrays = new ArrayList<String>();
		List<String> names = new ArrayList<String>();
		for (File slide : slides) {
			images.add(slide.getPath());
			String name = slide.getName().replace(".tif", "");
			arrays.addAll(List.of(name.substring(0, 12) + "_1_1", name.substring(0, 12) + "_1_2"));
			names.addAll(List.of(name, name));
		}
		ws.set(500013, String.join("|", images));
		ws.set(500015, "2|2");
		ws.set(500017, String.join("|", arrays));
		ws.set(500024, String.join("|", names));
		ws.set(500033, String.join("|", Collections.nCopies(arrays.size(), "031746_D_F_20200101")));
		ws.set(500018, String.join("|", Collections.nCopies(arrays.size(), "null")));
		return CGHUIManager.getInstance().callCommand(new String[] { "RUN_EXTRACTION_WORKFLOW" });
	}

	private static List<String> messages() {
		ListModel<?> model = find(CGHUIManager.frame, JList.class, list -> true).getModel();
		return onEdt(() -> {
			List<String> messages = new ArrayList<String>();
			for (int i = 0; i < model.getSize(); i++) {
				messages.add(String.valueOf(model.getElementAt(i)));
			}
			return messages;
		});
	}

	@Test
	public void theWorkflowExtractsVerifiesSavesAndAnalysesTwoImages() throws Exception {
		assertTrue(runWorkflow(slide("253174610001_S01.tif", "253174610001", false),
				slide("253174610002_S01.tif", "253174610002", true)));

		String results = (String) ws.get(30274);
		assertTrue(results, results.startsWith(folder.getRoot().getPath() + "/253174610001_S01"));
		assertTrue(new File(results, "253174610001_S01.fep").exists());
		assertTrue(new File(results, "253174610002_S01.xml").exists());
		Map<String, Integer> statuses = new HashMap<String, Integer>();
		statuses.put("253174610001_1_1", 1);
		statuses.put("253174610001_1_2", 1);
		statuses.put("253174610002_1_1", 1);
		statuses.put("253174610002_1_2", 1);
		assertEquals(statuses, ws.get(30448));
		assertEquals(List.of("253174610001_1_1 253174610001 CytoCGH_2x_Jul20 12.2.0.7 " + results
				+ "253174610001_S01_1_1.txt " + results + "253174610001_S01_1_1_QCReport.txt"),
				column("SELECT concat_ws(' ', array_id, barcode, fe_protocol, fe_version, text_output, "
						+ "qc_report_location) FROM fe_data WHERE array_id = '253174610001_1_1'"));
		assertEquals(4, column("SELECT 1 FROM fe_data").size());
		assertEquals(List.of("253174610001_1_1 2 true", "253174610001_1_2 2 true", "253174610002_1_1 2 true",
				"253174610002_1_2 2 false"),
				column("SELECT concat_ws(' ', m.microarray_id, j.status, p.value) FROM workflow_job j "
						+ "JOIN workflow_job_microarray m ON m.job_id = j.job_id JOIN record r ON r.job_id = j.job_id "
						+ "JOIN record_property p ON p.record_id = r.record_id AND p.name = 'IS_RECORD_PASSED' "
						+ "ORDER BY 1"));
	}

	@Test
	public void aOneColourProtocolStopsTheAnalysis() throws Exception {
		sql("INSERT INTO fe_protocol_mapping VALUES ('031746X_1_1', 'GE1_107_Sep09')");

		assertFalse(runWorkflow(slide("253174610001_S01.tif", "253174610001", false)));

		assertTrue(messages().contains(CGHMessages.getMessage(31083)));
		assertEquals(List.of("GE1_107_Sep09", "GE1_107_Sep09"), column("SELECT fe_protocol FROM fe_data"));
		assertEquals(List.of(), column("SELECT job_id FROM workflow_job"));
		assertEquals(List.of(), ws.get(500027));
	}

	@Test
	public void aMissingResultMakesTheVerifierFailTheChain() throws Exception {
		// the second image is blank: the FE stand-in finds no arrays and writes no result for it
		File blank = new File(folder.getRoot(), "253174610002_S01.tif");
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_USHORT_GRAY), "tiff", blank);

		assertFalse(runWorkflow(slide("253174610001_S01.tif", "253174610001", false), blank));

		List<String> messages = messages();
		assertTrue(messages.contains("FE Msg: " + blank.getPath() + ": no arrays found on the image"));
		assertTrue(messages.contains("Result not generated for image file '253174610002_S01'"));
		assertEquals(List.of(), column("SELECT array_id FROM fe_data"));
	}

	@Test
	public void theAnalysisPlugInRunsTheWorkflowsOfTheDatabaseAndStopsWhenTerminated() throws Exception {
		sql("DELETE FROM analysis_workflow");
		assertFalse(runWorkflow(slide("253174610001_S01.tif", "253174610001", false)));
		assertEquals(List.of(), column("SELECT job_id FROM workflow_job"));

		sql("INSERT INTO analysis_workflow VALUES ('CytoGenomics', 'CGH', 'Default CGH Analysis'), "
				+ "('CytoGenomics', 'CGH', 'Mosaic'), ('CytoGenomics', 'Genotyping', 'LOH')");
		Properties plugIn = EncryptDecryptConfigFile.decryptPropertiesFile(CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW"));
		IRunUtility analysis = (IRunUtility) Class.forName(plugIn.getProperty("Class")).getConstructor(String.class)
				.newInstance("CytoGenomics");
		assertEquals(List.of("CGH", "Genotyping"), Arrays.asList(analysis.getApplicationTyes()));
		assertEquals(List.of("Default CGH Analysis", "Mosaic"), Arrays.asList(analysis.getWorkflowListByType("CGH")));
		assertTrue(analysis.canRunAnalysis());
		String[] input = { "CytoGenomics", "CGH", "LOH", folder.getRoot().getPath() };
		assertFalse(analysis.doAnalysis(input));

		// terminated before its arrays: their jobs are aborted, without records
		UtilityUtil.terminateUtilityWF(analysis);
		input[2] = "Mosaic";
		assertFalse(analysis.doAnalysis(input));
		assertEquals(List.of("253174610001_1_1 4", "253174610001_1_2 4"),
				column("SELECT concat_ws(' ', m.microarray_id, j.status) FROM workflow_job j "
						+ "JOIN workflow_job_microarray m ON m.job_id = j.job_id ORDER BY 1"));
		assertEquals(List.of(), column("SELECT record_id FROM record"));
	}
}
