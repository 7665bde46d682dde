package com.telvizo.sampleutility.application.worker;

import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

	@Test
	public void theWorkflowExtractsVerifiesSavesAndAnalysesTwoImages() throws Exception {
		File a = slide("253174610001_S01.tif", "253174610001", false);
		File b = slide("253174610002_S01.tif", "253174610002", true);
		ws.set(500013, a.getPath() + "|" + b.getPath());
		ws.set(500015, "2|2");
		ws.set(500017, "253174610001_1_1|253174610001_1_2|253174610002_1_1|253174610002_1_2");
		ws.set(500024, "253174610001_S01|253174610001_S01|253174610002_S01|253174610002_S01");
		ws.set(500033, "031746_D_F_20200101|031746_D_F_20200101|031746_D_F_20200101|031746_D_F_20200101");
		ws.set(500018, "null|null|null|null");

		assertTrue(CGHUIManager.getInstance().callCommand(new String[] { "RUN_EXTRACTION_WORKFLOW" }));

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
}
