/*
 * Runs feature extraction over a batch of scanned images named in the shared workspace. For each
 * image, doJob picks a grid template and a protocol and fills the eight array sample slots. It
 * then writes an XML project file (.fep) through writeFEPFile, starts an external extractor
 * process on that file, and relays the process's error stream as progress messages. loadProperties
 * must succeed before any image is handled, because it sets propMap and outputPath, which the
 * helpers read without null checks. The loop stops between images once the workspace abort flag
 * turns true.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * A Worker whose doJob drives the whole batch; the fields carry workspace lists and per-image
 * state from doJob into the private helpers.
 */
public class WRunFENOWindows extends Worker {
	private static Logger objLogger = Logger.getLogger(WRunFENOWindows.class
			.getName());

	/**
	 * Set by loadProperties; doJob and writeFEPFile call getProperty on it directly, so they run
	 * only after loadProperties has returned true.
	 */
	private Properties propMap = null;
	/**
	 * Either a folder path that file names are appended to directly (so it should end with a
	 * separator), or the sentinel "Same As Image", which means the folder is taken from each
	 * image's own path.
	 */
	private String outputPath = null;
	/**
	 * Property keys whose values loadProperties replaces with paths under the utility data path,
	 * with "FEPs/" and "XMLs/" as the defaults.
	 */
	public static final String FENO_FEP_LOCATION = "FENO_FEP_LOCATION";
	public static final String FENO_ARG_XMLPATH = "FENO_ARG_XMLpath";
	private String[] sampleID;
	/**
	 * One slot per array position 1 to 8, as computed by getArrayID; writeFEPFile writes one
	 * Array/Sample element per slot, so the length must stay 8.
	 */
	private String[] currentSamples = { "", "", "", "", "", "", "", "" };

	/**
	 * Both default to empty arrays, so the matching loop in doJob does nothing when the workspace
	 * has no lists.
	 */
	private String[] imageNameStrings = {};
	private String[] arrayIDStrings = {};
	Boolean workflowPassed;
	private String[] GT;
	/**
	 * Parallel to arrayIDStrings by index; doJob joins an entry from each as "red/green" for the
	 * matching array slot.
	 */
	private String[] greenSamples;
	private String[] redSamples;

	public WRunFENOWindows() {
		super();
	}

	/**
	 * Returns false when there is no workspace, no images to extract, or no properties. Otherwise
	 * it returns true, even when single extractions fail, because those failures are only logged.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public boolean doJob() {

		objLogger.debug(CGHUtil.getDebugMsg(1130, "doJob"));
		WorkSpace wsp = WorkSpace.getInstance();
		if (wsp != null) {
			// Clears the abort flag first so that a value left by an earlier run cannot stop this
			// batch before it starts.
			wsp.set(500032, false);
			workflowPassed = true;

			Object arrays = wsp.get(FEWorkspaceKeys.ARRAYID_IMPORT_FE);
			// Each workspace value is cast to String; the length check leaves the field at its
			// default when the value is absent or empty.
			if (null != arrays && ((String) arrays).length() >= 1) {
				this.arrayIDStrings = CGHUtil
						.convertPipeSeperatedStringToStringArray((String) arrays);
			}

			Object object_ImageNames = wsp
					.get(FEWorkspaceKeys.IMAGE_LIST_FE);
			if (object_ImageNames != null
					&& ((String) object_ImageNames).length() >= 1) {
				this.imageNameStrings = CGHUtil
						.convertPipeSeperatedStringToStringArray((String) object_ImageNames);
			}

			Object sampleID = wsp.get(FEWorkspaceKeys.SAMPLE_ID_ASSOCIATION_FE);
			if (null != sampleID && ((String) sampleID).length() >= 1) {
				this.sampleID = CGHUtil
						.convertPipeSeperatedStringToStringArray((String) sampleID);
			}

			Object gridTemplates = wsp.get(FEWorkspaceKeys.GT_ASSOCIATION_FE);
			if (null != gridTemplates && ((String) gridTemplates).length() >= 1) {
				this.GT = CGHUtil
						.convertPipeSeperatedStringToStringArray((String) gridTemplates);
			}

			// These two keys supply the green and red sample lists, as the debug text shows,
			// pipe-separated and indexed like arrayIDStrings.
			Object samples = wsp.get(31727);
			if (null != samples && ((String) samples).length() >= 1) {
				String sSamples = (String) samples;
				String[] arrSamples = CGHUtil
						.convertPipeSeperatedStringToStringArray(sSamples);
				objLogger
						.debug("*************greenSampleString: " + sSamples
								+ " Length: " + sSamples.length());
				objLogger.debug("*************greenSamples length: "
						+ arrSamples.length);
				this.greenSamples = arrSamples;
			}
			samples = wsp.get(31728);
			if (null != samples && ((String) samples).length() >= 1) {
				String sSamples = (String) samples;
				String[] arrSamples = CGHUtil
						.convertPipeSeperatedStringToStringArray(sSamples);
				objLogger.debug("*************redSampleString: " + sSamples
						+ " Length: " + sSamples.length());
				objLogger.debug("*************redSamples length: "
						+ arrSamples.length);
				this.redSamples = arrSamples;
			}

			ArrayList<String> fepmsgs = new ArrayList<String>();
			String imgsExtracted = (String) wsp
					.get(FEWorkspaceKeys.WS_IMAGE_FILES_FE_IMPORT);
			String profileIDs = (String) wsp
					.get(30055);
			// These profile and result lists are read here and written back in the same form after
			// the loop.
			String resultsForImages[] = CGHUtil
					.convertPipeSeperatedStringToStringArray((String) wsp
							.get(30157));

			String tempProfileIDs[] = CGHUtil
					.convertPipeSeperatedStringToStringArray(profileIDs);
			objLogger.debug("Images To Be Extracted:" + imgsExtracted);

			// Checked before loadProperties, so an empty batch returns without touching the
			// properties or creating any folders.
			if (imgsExtracted == null || imgsExtracted.length() <= 0) {
				objLogger
						.error("NO files were provided to be imported via FE extraction process");
				objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
				return false;
			}

			if (loadProperties() == false) {
				objLogger
						.error("Properties file could not be loaded: config/FENOWindows.properties");
				objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
				return false;
			}

			// Image tokens line up by position with packInfoStrArr (through imgCnt), but grid
			// templates are indexed through the running packSum.
			StringTokenizer st = new StringTokenizer(imgsExtracted, "|");
			String grids = (String) gridTemplates;
			objLogger.debug("Grid Templates:" + grids);

			String[] gridArr = null;
			if (grids != null && grids.length() > 0) {
				gridArr = CGHUtil
						.convertPipeSeperatedStringToStringArray(grids);
			}

			String protocols = (String) wsp
					.get(FEWorkspaceKeys.PROTOCOL_ASSOCIATION_FE);
			objLogger.debug("Protocols:" + protocols);

			WorkSpace iWsp = WorkSpace.getInstance();
			String[] packInfoStrArr = null;
			Object abortFile = wsp.get(500032);
			int imgCnt = 0;
			String packInfo = "";
			int packSum = 0;
			String packInfoStr = (String) wsp.get(FEWorkspaceKeys.IMAGE_PACK_INFO);

			if (packInfoStr != null && packInfoStr.length() > 0)
				packInfoStrArr = CGHUtil
						.convertPipeSeperatedStringToStringArray(packInfoStr);

			objLogger.debug("packInfoString:" + packInfoStr);
			objLogger.debug("packInfoStr.length:"
					+ ((packInfoStrArr != null) ? packInfoStrArr.length
							: "NULL"));
			// Maps a name prefix plus "X_1_1" to a protocol name; if the lookup throws, this stays
			// null and both prefix-based overrides below are skipped.
			Map configXMLMapping = null;
			try {
				configXMLMapping = (Map) (PersistenceManager.getReference()
						.getValue("FE", null, "GET_PROTOCOL_MAPPINGS", null));
			} catch (CGHException e2) {
				e2.printStackTrace();
			} catch (IncompleteImportException e) {
				e.printStackTrace();
			}
			// A null flag also ends the loop, but it was set to false above. It is read again at
			// the end of every pass, so an abort set while an image runs takes effect before the
			// next one.
			while (st.hasMoreTokens() && abortFile != null
					&& !((Boolean) abortFile)) {
				// The number of grid entries this image uses. It falls back to 1 when the pack
				// list is missing, too short, or holds a value that does not parse as an integer.
				int packInfoInt = 1;
				try {
					if (packInfoStrArr != null
							&& packInfoStrArr.length > imgCnt) {
						packInfo = packInfoStrArr[imgCnt];
						objLogger.debug("pack info:" + packInfo);
						packInfoInt = Integer.valueOf(packInfo);
					}
				} catch (Exception e) {
					packInfoInt = 1;
				}

				String image = st.nextToken();
				objLogger.debug("packSum:" + packSum);
				String grid = "";
				String protocol = "";

				// Example: with pack info "2|1", the first image takes gridArr[0], packSum becomes
				// 2, and the second image takes gridArr[2].
				if (gridArr != null && gridArr.length > packSum)
					grid = gridArr[packSum];

				// Protocol priority: a default from the first design's NumArrays, then a mapping
				// on the design ID prefix, else the IVF flag; the grid-name mapping below
				// overrides all of these.
				Object designs = wsp.get(30059);
				if (designs != null) {
					String dArr[] = CGHUtil
							.convertPipeSeperatedStringToStringArray((String) designs);

					// Stays 1 when the design, its general info, or NumArrays is missing, or when
					// the lookup throws.
					int numArrays = 1;
					try {
						Design design = WorkSpace.getInstance().getDesigns()
								.getDesignById(dArr[0]);
						if (design != null) {
							HashMap generalInfo = design.getGeneralInfo();
							if (generalInfo != null) {
								Object numArraysObj = generalInfo
										.get("NumArrays");
								if (numArraysObj != null)
									numArrays = Integer.valueOf(numArraysObj
											.toString());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					protocol = CGHUtil
							.getProtocolFromPackInfo("" + numArrays);
					boolean specialCaseProtocolDetermed = false;
					if (configXMLMapping != null && configXMLMapping.size() > 0
							&& dArr != null && dArr.length > 0) {
						// Example: design ID "12345_A" gives the lookup key "12345X_1_1"; a hit
						// also stops the IVF check from replacing the protocol.
						String sArr[] = dArr[0].split("_");
						if (sArr != null && sArr.length > 0) {
							String splProtocol = (String) configXMLMapping
									.get(sArr[0] + "X_1_1");
							if (splProtocol != null) {
								protocol = splProtocol;
								specialCaseProtocolDetermed = true;
							}
						}
					}
					if (!specialCaseProtocolDetermed) {
						Object obj = iWsp.get(CytoWorkspaceKeys.IS_IVF_AMADID);
						if (obj != null
								&& Boolean.valueOf(obj.toString()) == true) {
							protocol = "CytoCGH_Dx_0120_Jul20";
						}
					}
				}
				// Protocol mapping based on the grid template name
				if (grid != null
						&& (configXMLMapping != null && configXMLMapping.size() > 0)) {
					String gstr = null;

					// An empty grid splits to a single empty string, so the key "X_1_1" is looked
					// up; any hit here wins over the design-based protocol.
					String sArr2[] = grid.split("_");
					if (sArr2.length > 0)
						gstr = sArr2[0];

					String splProtocol = (String) configXMLMapping.get(gstr
							+ "X_1_1");
					if (splProtocol != null) {
						protocol = splProtocol;
					}
				}

				// Advanced only after this image's grid has been chosen, so the next image starts
				// at the next unused grid entry.
				packSum += packInfoInt;
				objLogger.debug("Image Path:" + image);
				// imgOut drops a trailing _H or _L so that a high/low scan pair shares one output
				// name, while orgimgOut keeps the suffix for matching against the listed image
				// names.
				String imgOut = getImageNameOut(image);
				String orgimgOut = getOrgImageNameOut(image);
				CGHUtil.setProgressMessage(
						"FE Msg: ---------------------------------------------------",
						3);
				CGHUtil.setProgressMessage("FE Msg: Extraction started for "
						+ imgOut, 3);
				int arraysMatched = 0;
				int arraysExpected = 0;

				// An array belongs to this image when its listed image name is a substring of the
				// image's file name without the extension.
				for (int imageIndex = 0; imageIndex < arrayIDStrings.length; imageIndex++) {

					if (imageNameStrings.length > imageIndex
							&& orgimgOut
									.contains(imageNameStrings[imageIndex])) {

						// Example: red "S1" with an empty green entry gives "S1/"; when both are
						// empty, the bare "/" is turned back into "".
						String sampleStr = "";
						if (greenSamples != null && redSamples != null) {
							if (redSamples.length > imageIndex
									&& redSamples[imageIndex] != null
									&& redSamples[imageIndex].trim().length() > 0) {
								sampleStr = redSamples[imageIndex];
							}
							sampleStr += "/";

							if (greenSamples.length > imageIndex
									&& greenSamples[imageIndex] != null
									&& greenSamples[imageIndex].trim().length() > 0) {
								sampleStr += greenSamples[imageIndex];
							}
							if ("/".equalsIgnoreCase(sampleStr))
								sampleStr = "";
						}

						// The array ID must resolve to 1 through 8 to index the eight slots; a
						// later match for the same slot overwrites the earlier one.
						currentSamples[getArrayID(arrayIDStrings[imageIndex]) - 1] = sampleStr;

						arraysMatched++;
					}
				}
				// writeFEPFile reads currentSamples, so the slots must be filled first, and they
				// are reset straight after so that the next image starts with empty samples.
				boolean fepWritten = writeFEPFile(imgOut, image, grid != null ? grid : "", protocol);
				// reset the array of samples
				currentSamples = new String[] { "", "", "", "", "", "", "", "" };

				if (fepWritten) {
					ArrayList<String> args = null;

					args = (ArrayList<String>) getArgumentList(imgOut, image);
					ProcessBuilder pb = new ProcessBuilder(args);
					// Standard output is discarded and only the error stream is read; the read
					// loop blocks until the process closes that stream.
					pb.redirectOutput(ProcessBuilder.Redirect.DISCARD);

					try {
						Process pr = pb.start();

						// The process handle is stored in the workspace before its output is read.
						wsp.set(500028, pr);
						String line = null;
						try (InputStreamReader esr = new InputStreamReader(
								pr.getErrorStream(), StandardCharsets.UTF_8);
								BufferedReader err = new BufferedReader(esr);) {
							while ((line = err.readLine()) != null) {
								CGHUtil.setProgressMessage("FE Msg: " + line,
										3);
							}

						}
					} catch (OutOfMemoryError ex) {
						objLogger.error(new CGHException(1000, ex).toString());
						ex.printStackTrace();
					} catch (Exception ex) {
						objLogger.error(new CGHException(1000, ex).toString());
						ex.printStackTrace();
					}
					// The .fep path rebuilt here matches the one writeFEPFile used, because in
					// "Same As Image" mode writeFEPFile has already replaced outputPath with the
					// results folder.
					if (!Boolean.parseBoolean(propMap.getProperty("Keep_FEP",
							"false"))) {
						File f = new File(outputPath + imgOut + ".fep");
						if (f.exists()) {
							try {
								f.delete();
							} catch (Exception ex) {
								/** eating exception */
							}
						}
					}
				} else {
					objLogger.error("Could not create FEP file for file: "
							+ image);
				}

				if (arraysExpected != 0 && arraysMatched != arraysExpected) {
					fepmsgs.add("\t" + imgOut
							+ CGHMessages.getMessage(31402));
				}
				if (arraysExpected == 0) {
					workflowPassed = false;
				}

				abortFile = wsp.get(500032);
				imgCnt++;
			}

			if (tempProfileIDs != null) {
				wsp.set(30055,
						CGHUtil.convertArrayToString(tempProfileIDs));
				wsp.set(3103, tempProfileIDs);
				wsp.set(30157,
						CGHUtil.convertArrayToString(resultsForImages));
			}

			// Cleared again so that the next job starts with the abort flag off.
			wsp.set(500032, false);

			// With the default "True", the extractor's progress lines are deleted before the
			// summary lines are posted.
			if (propMap.getProperty("Hide_FE_Messages", "True").trim()
					.equalsIgnoreCase("True")) {
				CGHUtil.deleteProgressMessage();
			}

			if (fepmsgs.size() > 0) {
				CGHUtil.setProgressMessage(
						"<HTML><B>Warning:</B></HTML>",
						3);
				for (int i = 0; i < fepmsgs.size(); i++) {
					CGHUtil.setProgressMessage(fepmsgs.get(i),
							3);
				}
			}
			CGHUtil.setProgressMessage("<HTML><B>Feature Extraction Steps Completed:</B></HTML>",
					3);
			CGHUtil.setProgressMessage(
					"*******************************************************",
					3);

			CGHUtil.setProgressMessage(
					"FE Verifier Msg: *******************************************************",
					3);
			objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
			return true;
		}

		objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
		return false;
	}

	/**
	 * Example: "C:\scans\US1_1_H.tif" becomes "US1_1". The method strips the extension, then the
	 * folder part (either separator), then a trailing _H and then a trailing _L. The image path
	 * must contain a dot, or substring throws.
	 */
	private String getImageNameOut(String image) {
		int firstIndex = -1;
		firstIndex = image.lastIndexOf(".");
		String temp = image.substring(0, firstIndex);
		firstIndex = Math.max(temp.lastIndexOf('\\'), temp.lastIndexOf('/'));
		String imgOut = temp.substring(firstIndex + 1, temp.length());

		if (imgOut.endsWith("_H")) {
			firstIndex = imgOut.lastIndexOf("_H");
			imgOut = imgOut.substring(0, firstIndex);
		}

		if (imgOut.endsWith("_L")) {
			firstIndex = imgOut.lastIndexOf("_L");
			imgOut = imgOut.substring(0, firstIndex);
		}

		return imgOut;
	}

	/**
	 * The same as getImageNameOut but keeps the _H/_L suffix; for example "C:\scans\US1_1_H.tif"
	 * becomes "US1_1_H".
	 */
	private String getOrgImageNameOut(String image) {
		int firstIndex = -1;
		firstIndex = image.lastIndexOf(".");
		String temp = image.substring(0, firstIndex);
		firstIndex = Math.max(temp.lastIndexOf('\\'), temp.lastIndexOf('/'));
		return temp.substring(firstIndex + 1, temp.length());
	}

	/**
	 * Returns false only when no property object is available; otherwise it sets outputPath and
	 * rewrites the FEP and XML folder properties to full paths, creating the folders when they are
	 * missing.
	 */
	private boolean loadProperties() {
		propMap = UtilityUtil.getFEPropertyObject();

		if (propMap == null) {
			return false;
		}
		String fepOwResultsLocProperty = propMap.getProperty(
				"ResultsLocationSameAsImage", "False").trim();
		// The sentinel defers the choice of output folder to each image; see writeFEPFile.
		if (fepOwResultsLocProperty.equalsIgnoreCase("true")) {
			outputPath = "Same As Image";
			WorkSpace.getInstance().set(
					30440, false);
		} else {
			outputPath = (String) WorkSpace.getInstance().get(
					30274);
			WorkSpace.getInstance().set(
					30440, false);

			// With no folder in the workspace, output goes to the user's default directory, with a
			// separator added so that file names can be appended.
			if (outputPath == null || outputPath.length() <= 0) {
				outputPath = FileSystemView.getFileSystemView()
						.getDefaultDirectory().getAbsolutePath()
						+ File.separator;
			}
			File outputFolder = null;
			if (!outputPath.equalsIgnoreCase("Same As Image")) {
				outputFolder = new File(outputPath);
				if (!outputFolder.exists()) {
					if (!outputFolder.mkdirs())
						objLogger.debug("File "
								+ outputFolder.getName()
								+ " is not created in loadProperties() API");
				}
			}
		}
		// The configured value is treated as relative and prefixed with the utility data path; the
		// result is stored back so later readers get the full path.
		String fepLoc = (String) propMap.get(FENO_FEP_LOCATION);
		if (fepLoc != null && fepLoc.length() > 0) {
			fepLoc = UtilityUtil.getUtilityDataPath() + fepLoc;
		} else {
			fepLoc = UtilityUtil.getUtilityDataPath() + "FEPs/";
		}
		propMap.put(FENO_FEP_LOCATION, fepLoc);

		// A failed mkdirs is only logged at debug level and the method still returns true.
		File fepFolder = CytoUtil.getCanonicalizedFile(null, fepLoc, true);
		if (!fepFolder.exists()) {
			if (!fepFolder.mkdirs())
				objLogger.debug("File " + fepFolder.getName()
						+ " is not created in loadProperties() API");
		}

		fepLoc = (String) propMap.get(FENO_ARG_XMLPATH);
		if (fepLoc != null && fepLoc.length() > 0) {
			fepLoc = UtilityUtil.getUtilityDataPath() + fepLoc;
		} else {
			fepLoc = UtilityUtil.getUtilityDataPath() + "XMLs/";
		}
		this.propMap.put(FENO_ARG_XMLPATH, fepLoc);

		File xmls = CytoUtil.getCanonicalizedFile(null, fepLoc, true);
		if (!xmls.exists()) {
			if (!xmls.mkdirs())
				objLogger.debug("File " + xmls.getName()
						+ " is not created in loadProperties() API");
		}

		return true;
	}

	/**
	 * Builds the extractor command line. The .fep and .xml paths use the same folder, so the
	 * result file ends up beside the project file that writeFEPFile wrote.
	 */
	private List<String> getArgumentList(String outImage, String image) {
		ArrayList<String> argList = new ArrayList<>();

		// FeNoWindows.exe -c extract ArrayNamesXXXX.fep -o ArrayNames.xml

		String feNoLocation = UtilityUtil.getFELocationPath();
		// Appends a separator only when the location ends with neither the platform separator nor
		// a backslash.
		if (!feNoLocation.endsWith(File.separator)
				&& !feNoLocation.endsWith("\\")) {
			feNoLocation += File.separator;
		}

		argList.add(feNoLocation + "FeNoWindows.exe");
		argList.add("-c");
		argList.add("extract");
		String fepLocation = outputPath;
		// Used only while outputPath still holds the sentinel; it resolves to the image's folder,
		// as writeFEPFile does.
		if (outputPath.equalsIgnoreCase("Same As Image")) {
			fepLocation = getImageFilePath(image);
		}
		argList.add(fepLocation + outImage + ".fep");
		argList.add("-o");
		argList.add(fepLocation + outImage + ".xml");

		return argList;
	}

	/**
	 * Builds FeatureExtractionML holding FEPMLVerInfo and FEProject, with Extraction inside
	 * FEProject holding XDRScanID, Image, ImageXDR2, Grid, Protocol and eight Array/Sample
	 * elements. Returns true only when the file is written.
	 */
	private boolean writeFEPFile(String outputFEPName, String inputImage,
			String grid, String protocol) {
		Element featureExtractionRoot = new Element("FeatureExtractionML");
		Element verInfo = new Element("FEPMLVerInfo");
		Element FEProject = new Element("FEProject");
		Element Extraction = new Element("Extraction");
		Element xdrScanId = new Element("XDRScanID");
		Element imageXDR2 = new Element("ImageXDR2");

		Element image = new Element("Image");
		Element gridElem = new Element("Grid");
		Element protocolElem = new Element("Protocol");
		image.setAttribute("Name", inputImage);

		// The placeholder becomes an empty name, so no grid or protocol is named in the file.
		if ("<Automatically Determine>".equals(grid))
			grid = "";
		if ("<Automatically Determine>".equals(protocol))
			protocol = "";

		boolean isGridFile = false;
		if (grid.contains("_grid.csv"))
			isGridFile = true;

		// When this option is on, the grid becomes the image path minus its last four characters
		// plus "_grid.csv" (for example "a_H.tif" becomes "a_H_grid.csv"), or empty when that file
		// does not exist; a passed-in grid is replaced either way.
		if (propMap.getProperty("UseGridFileIfAvailable", "False").trim()
				.equalsIgnoreCase("True")) {
			grid = inputImage.substring(0, inputImage.length() - 4)
					+ "_grid.csv";
			File tempGridFile = new File(grid);
			if (!tempGridFile.exists()) {
				grid = "";
			} else {
				isGridFile = true;
			}
		}
		// With a scan ID present, an _H input gets its _L twin as ImageXDR2 when that file exists.
		// Otherwise the input is treated as the low scan: if "x_L.tif" has "x_H.tif" on disk,
		// Image becomes x_H and ImageXDR2 becomes x_L. An input with neither suffix stays
		// unchanged.
		String xdrScanIdStr = UtilityUtil.getXDRScanIdFromImage(inputImage);
		if (xdrScanIdStr != null && !xdrScanIdStr.equals("")) {

			if (inputImage.contains("_H.tif")) {

				String lowImage = inputImage.replace("_H.tif", "_L.tif");
				File lImg = new File(lowImage);

				if (lImg.exists()) {
					imageXDR2.setAttribute("Name", lowImage);
					xdrScanId.setAttribute("Name", xdrScanIdStr);
				}
			} else {

				String highImage = inputImage.replace("_L.tif", "_H.tif");

				File hImg = new File(highImage);
				// checking if same image is choosed by user
				if (hImg.exists() && !inputImage.equalsIgnoreCase(highImage)) {
					image.setAttribute("Name", highImage);
					imageXDR2.setAttribute("Name", inputImage);
					xdrScanId.setAttribute("Name", xdrScanIdStr);
				} else {
					image.setAttribute("Name", inputImage);
				}

			}
		} else {

			xdrScanId.setAttribute("Name", "");
		}
		gridElem.setAttribute("Name", grid);

		// When this flag is on, a non-empty DefaultProtocol takes precedence over the chosen
		// protocol. The key must exist in the properties, since getProperty without a default
		// returns null and trim would throw.
		if (propMap.getProperty("UseProjDefProtocolFirst", "False").trim()
				.equalsIgnoreCase("True")) {
			if (propMap.getProperty("DefaultProtocol").trim().isEmpty()) {
				protocolElem.setAttribute("Name", protocol);
			} else {
				protocolElem.setAttribute("Name", propMap.getProperty(
						"DefaultProtocol").trim());
			}
		} else {
			protocolElem.setAttribute("Name", protocol);
		}
		Extraction.setAttribute("Name", outputFEPName);
		if (isGridFile == false) {
			gridElem.setAttribute("IsGridFile", "False");
		} else {

			gridElem.setAttribute("IsGridFile", "True");
		}

		verInfo.setAttribute("VerMaj",
				propMap.getProperty("VerMaj", "2").trim());
		verInfo.setAttribute("VerMin",
				propMap.getProperty("VerMin", "50").trim());

		FEProject.setAttribute("Operator",
				propMap.getProperty("Operator", "Unknown").trim());
		// Example: "C:\scans\" + "US1_1" + System.nanoTime() + separator gives a unique folder. It
		// is saved to the workspace and the workflow, and outputPath is overwritten, so this
		// call's file path and all later images use this folder.
		if (outputPath.equalsIgnoreCase("Same As Image")) {
			String resultsFolder = getImageFilePath(inputImage) + outputFEPName
					+ System.nanoTime() + File.separator;
			WorkSpace.getInstance().set(30274, resultsFolder);
			CGHUtil.saveParameterInCurrentWorkflow(501,
					"FE_OUTPUT_MODIFIED_FOLDER", "FE_OUTPUT_MODIFIED_FOLDER",
					"String", resultsFolder);

			FEProject.setAttribute("ResultsDirectory", resultsFolder);
			outputPath = resultsFolder;
		} else {
			FEProject.setAttribute("ResultsDirectory", outputPath);
		}
		FEProject.setAttribute("ResultsLocationSameAsImage", "False");

		// Any value containing "None" turns MAGE output off, while "Full" is still written as the
		// package type.
		if (propMap.getProperty("MAGEOutPkgType", "None").trim()
				.contains("None")) {
			FEProject.setAttribute("OutputMAGE", "False");
			FEProject.setAttribute("MAGEOutPkgType", "Full");

		} else {
			FEProject.setAttribute("OutputMAGE", "True");
			FEProject.setAttribute("MAGEOutPkgType",
					propMap.getProperty("MAGEOutPkgType", "Full").trim());
		}
		FEProject.setAttribute("OutputMAGECompressed",
				propMap.getProperty("OutputMAGECompressed", "False").trim());
		FEProject.setAttribute("OutputJPEG",
				propMap.getProperty("OutputJPEG", "False").trim());

		// Same rule as MAGE: a value containing "None" disables text output and writes "Compact"
		// as the type.
		if (propMap.getProperty("TextOutPkgType", "Compact").trim()
				.contains("None")) {
			FEProject.setAttribute("OutputText", "False");
			FEProject.setAttribute("TextOutPkgType", "Compact");

		} else {
			FEProject.setAttribute("OutputText", "True");
			FEProject.setAttribute("TextOutPkgType",
					propMap.getProperty("TextOutPkgType", "Compact").trim());
		}

		FEProject.setAttribute("OutputVisualResults",
				propMap.getProperty("OutputVisualResults", "False").trim());
		FEProject.setAttribute("OutputGRID",
				propMap.getProperty("OutputGRID", "False").trim());
		FEProject.setAttribute("OutputArrayQCReport",
				propMap.getProperty("OutputArrayQCReport", "True").trim());
		FEProject.setAttribute("FTPSendTiffFile",
				propMap.getProperty("FTPSendTiffFile", "False").trim());
		// Keys read without a default here and below must be present in the properties, or trim
		// throws a NullPointerException.
		FEProject.setAttribute("FTPMachineDestination",
				propMap.getProperty("FTPMachineDestination").trim());
		FEProject.setAttribute("FTPPort",
				propMap.getProperty("FTPPort", "21").trim());
		FEProject.setAttribute("FTPUserName",
				propMap.getProperty("FTPUserName").trim());
		FEProject.setAttribute("FTPPassword",
				propMap.getProperty("FTPPassword").trim());
		FEProject.setAttribute(
				"FTPProfileDestinationFolder",
				propMap.getProperty("FTPProfileDestinationFolder", "mage")
						.trim());
		FEProject.setAttribute("OverWritePreviousResults",
				propMap.getProperty("OverWritePreviousResults", "True").trim());
		FEProject.setAttribute("RDAUserName", propMap.getProperty("RDAUserName")
				.trim());
		FEProject.setAttribute("RDACtrlGroups",
				propMap.getProperty("RDACtrlGroups").trim());
		FEProject.setAttribute("DefaultQCMetricSet",
				propMap.getProperty("DefaultQCMetricSet").trim());
		FEProject.setAttribute("AfterArrayPostProcessingStep",
				propMap.getProperty("AfterArrayPostProcessingStep").trim());
		FEProject.setAttribute("AfterSlidePostProcessingStep",
				propMap.getProperty("AfterSlidePostProcessingStep").trim());
		FEProject.setAttribute("AfterBatchPostProcessingStep",
				propMap.getProperty("AfterBatchPostProcessingStep").trim());
		FEProject.setAttribute("ExternalDyeNormList",
				propMap.getProperty("ExternalDyeNormList").trim());
		FEProject.setAttribute("DefaultProtocol",
				propMap.getProperty("DefaultProtocol").trim());
		FEProject.setAttribute(
				"UseGridFileIfAvailable",
				propMap.getProperty("UseGridFileIfAvailable", "False").trim());
		FEProject.setAttribute(
				"UseProjDefProtocolFirst",
				propMap.getProperty("UseProjDefProtocolFirst", "False").trim());

		FEProject.addContent(Extraction);

		Extraction.addContent(xdrScanId);

		Extraction.addContent(image);
		Extraction.addContent(imageXDR2);

		Extraction.addContent(gridElem);
		Extraction.addContent(protocolElem);
		// Writes IDs 1 to 8 in order with the names from currentSamples; an empty name marks an
		// unused slot.
		for (int outputIndex = 0; outputIndex < 8; outputIndex++) {
			Element arrayElem = new Element("Array");

			Element sampleElem = new Element("Sample");
			arrayElem.setAttribute("ID", Integer.toString(outputIndex + 1));
			sampleElem.setAttribute("Name", currentSamples[outputIndex]);

			arrayElem.addContent(sampleElem);
			Extraction.addContent(arrayElem);
		}

		featureExtractionRoot.addContent(verInfo);
		featureExtractionRoot.addContent(FEProject);

		org.jdom2.Document doc = new org.jdom2.Document(featureExtractionRoot);

		// Normally outputPath has been resolved already; the sentinel branch covers the case where
		// it has not, using the image's folder.
		String fepFolderPath = outputPath;
		if (outputPath.equalsIgnoreCase("Same As Image")) {
			fepFolderPath = getImageFilePath(inputImage);
		}
		File fepFolder = new File(fepFolderPath);
		if (!fepFolder.exists()) {
			if (!fepFolder.mkdirs())
				objLogger.debug("File " + fepFolder.getName()
						+ " is not created in writeFEPFile() API");
		}
		// The encoding comes from the defaultEncoding property; the writer is closed by
		// try-with-resources, and an IOException is logged and yields false.
		try (OutputStreamWriter fileWriter = new OutputStreamWriter(
				new FileOutputStream(fepFolderPath + outputFEPName + ".fep"),
				CGHUtil.getProperty("defaultEncoding"));) {

			org.jdom2.output.XMLOutputter xmlo = new XMLOutputter();

			// Compact format with a four-space indent and the platform line separator.
			Format format = Format.getCompactFormat();
			format.setIndent("    ");
			format.setLineSeparator(System.getProperty("line.separator"));
			xmlo.setFormat(format);

			xmlo.output(doc, fileWriter);

			return true;
		} catch (java.io.IOException ioe) {
			objLogger.error(new CGHException(1000, ioe));
		}

		return false;
	}

	/**
	 * Reads one digit after the last "_" as the channel and one digit after the previous "_" as
	 * the plex, then returns channel + (plex - 1) * 4. Example: "US1_2_3" gives channel 3 and plex
	 * 2, so the slot is 7. A name with no underscore gives 1.
	 */
	private int getArrayID(String imageName) {
		int index = imageName.lastIndexOf("_");
		if (index != -1) {

			int channel = Integer.parseInt(imageName.substring(index + 1,
					index + 2));
			imageName = imageName.substring(0, index);

			index = imageName.lastIndexOf("_");
			int plex = Integer.parseInt(imageName.substring(index + 1,
					index + 2));

			return channel + (plex - 1) * 4;
		} else
			return 1;
	}

	/**
	 * Returns the folder part including its trailing separator, or "" for a bare file name, so a
	 * file name can be appended directly.
	 */
	private String getImageFilePath(String inputImage) {
		int index = Math.max(inputImage.lastIndexOf("\\"), inputImage.lastIndexOf("/"));
		String imgLast = "";
		if (index != -1) {
			imgLast = inputImage.substring(0, index + 1);
		}
		return imgLast;
	}
}
