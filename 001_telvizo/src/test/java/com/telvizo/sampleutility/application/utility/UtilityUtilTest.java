/*
 * Tests UtilityUtil's readers of TIFF metadata, the protocol, metric-set and grid-template lists
 * kept in the feature extraction store, array id derivation, and how a failed save of SAF rows is
 * reported. The TIFF files are built by TestSupport.tiff from size arguments, a maker, a model and
 * extra description entries. The store file in the program's location is saved before the test and
 * restored afterwards. The FENO_Location setting is swapped in the same way and put back in
 * finally.
 */
package com.telvizo.sampleutility.application.utility;

import static com.telvizo.test.TestSupport.startProgramWithSAF;
import static com.telvizo.test.TestSupport.tiff;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilityUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void theFeatureExtractionCallsRoundTripThroughTheFeatureExtractionProgram() throws Exception {
		// The two files differ in their first size argument, maker and model, and only the first
		// carries Barcode and XDRScanId entries; these differences decide the cropped and
		// third-party checks below.
		String agilent = tiff(folder.newFile("full.tif"), 216, 610, 100, "Agilent Technologies", "G2600D",
				"Barcode=253173010001", "XDRScanId=XDR-42").getPath();
		String cropped = tiff(folder.newFile("cropped.tif"), 100, 610, 100, "Acme Scanners", "A1").getPath();
		File text = folder.newFile("notes.txt");
		Files.write(text.toPath(), Collections.singletonList("no image"));

		assertEquals("253173010001", UtilityUtil.getBarcodeFromImage(agilent));
		// A file that is not a TIFF yields an error text, the path followed by the reason, instead
		// of a barcode.
		assertEquals(text.getPath() + ": Not a TIFF file", UtilityUtil.getBarcodeFromImage(text.getPath()));
		assertEquals("XDR-42", UtilityUtil.getXDRScanIdFromImage(agilent));
		// Without an XDRScanId entry the result is an empty string, not null.
		assertEquals("", UtilityUtil.getXDRScanIdFromImage(cropped));
		assertEquals("G2600D", UtilityUtil.getScannerModelFromImage(agilent));
		assertFalse(UtilityUtil.checkIfImageIsCropped(agilent));
		assertTrue(UtilityUtil.checkIfImageIsCropped(cropped));
		assertFalse(UtilityUtil.checkifThirdPartyImage(agilent));
		assertTrue(UtilityUtil.checkifThirdPartyImage(cropped));

		// the program's store: a grid template put there as a design import does, then protocols
		// and metric sets added and removed through the switches
		File store = new File(UtilityUtil.getLocation(), "FeStore.txt");
		// Keeps the current store contents, or null when there is no store, so that finally can
		// put them back or delete the file.
		byte[] saved = store.exists() ? Files.readAllBytes(store.toPath()) : null;
		try {
			// The store is written as a single GridTemplate=value line, which getGridTemplateList
			// is expected to return as a one-element list.
			Files.write(store.toPath(), Collections.singletonList("GridTemplate=031730_D_F_20200101"));
			assertEquals(Arrays.asList("031730_D_F_20200101"), UtilityUtil.getGridTemplateList());

			assertTrue(UtilityUtil.addProtocol("CGH_Test_Protocol"));
			// Adding a name that is already present returns false; removing an absent name below
			// returns false as well.
			assertFalse(UtilityUtil.addProtocol("CGH_Test_Protocol"));
			assertEquals(Arrays.asList("CGH_Test_Protocol"), UtilityUtil.getProtocolList());
			assertTrue(UtilityUtil.removeProtocol("CGH_Test_Protocol"));
			assertFalse(UtilityUtil.removeProtocol("CGH_Test_Protocol"));
			assertEquals(Collections.emptyList(), UtilityUtil.getProtocolList());

			assertTrue(UtilityUtil.addMetricSet("CGH_QC_Test"));
			// saveMetricSet also adds to the list, after the set added before it.
			assertTrue(UtilityUtil.saveMetricSet("CGH_QC_Test2"));
			assertEquals(Arrays.asList("CGH_QC_Test", "CGH_QC_Test2"), UtilityUtil.getMetricSetList());
			assertTrue(UtilityUtil.removeMetricSet("CGH_QC_Test"));
			assertFalse(UtilityUtil.removeMetricSet("CGH_QC_Test"));
			assertEquals(Arrays.asList("CGH_QC_Test2"), UtilityUtil.getMetricSetList());
		} finally {
			if (saved == null) {
				store.delete();
			} else {
				Files.write(store.toPath(), saved);
			}
		}
	}

	@Test
	public void theFeatureExtractionCallsFailWhenTheProgramIsNotWhereTheSettingsSay() throws Exception {
		String location = UtilityUtil.getFELocationPath();
		// The shared property object is what later calls read, so pointing the location at an
		// empty folder affects them until finally restores the old path.
		UtilityUtil.getFEPropertyObject().setProperty("FENO_Location", folder.getRoot().getPath());
		try {
			// With no program in that folder the call returns false instead of throwing.
			assertFalse(UtilityUtil.addProtocol("CGH_Test_Protocol"));
		} finally {
			UtilityUtil.getFEPropertyObject().setProperty("FENO_Location", location);
		}
	}

	@Test
	public void anArrayIdIsTheBarcodeCutToTwelveCharactersAShorterOrNoBarcodeAsItIs() {
		// A barcode longer than twelve characters is cut to its first twelve, so 253173010001_1_1
		// gives 253173010001; the eight-character 2531_1_1 comes back whole, and null stays null.
		assertEquals("253173010001", UtilityUtil.getArrayIdFromParameters(false, "253173010001_1_1", null));
		assertEquals("2531_1_1", UtilityUtil.getArrayIdFromParameters(false, "2531_1_1", null));
		assertNull(UtilityUtil.getArrayIdFromParameters(false, null, null));
	}

	@Test
	public void aFailedWriteOfTheSAFRowsInPostgreSQLReachesTheCaller() throws Exception {
		startProgramWithSAF("RDBMS");
		// a green sample name longer than its column
		ArrayList<SAFRowData> rows = new ArrayList<SAFRowData>(Arrays.asList(
				new SAFRowData("2531_1_1", "Patient A", "x".repeat(300))));
		// A name of 300 characters makes the insert fail; both save paths must pass that failure
		// on as a CGHException.
		assertThrows(CGHException.class, () -> UtilityUtil.writeSAFobjectFile(rows));
		assertThrows(CGHException.class, () -> UtilityUtil.saveSAFList(rows));
	}
}
