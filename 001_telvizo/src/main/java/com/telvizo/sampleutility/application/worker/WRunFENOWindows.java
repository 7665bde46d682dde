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
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Arrays;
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
 * Worker class that runs Feature Extraction (FeNoWindows) on the selected
 * image files.
 */
public class WRunFENOWindows extends Worker
{

	/** Property key for the argument XML location */
	public static final String FENO_ARG_XMLPATH = "FENO_ARG_XMLpath";

	/** Property key for the FEP file location */
	public static final String FENO_FEP_LOCATION = "FENO_FEP_LOCATION";

	/** Logger object */
	private static Logger objLogger = Logger.getLogger(WRunFENOWindows.class.getName());

	/** Class Properties Map */
	private Properties propMap = null;

	/** Holds the output path from the UI panel */
	private String outputPath = null;

	/**
	 * Internal reference to the sample IDs for Arrays
	 */
	private String[] sampleID;

	private String[] arrayIDs = {};

	/**
	 * Internal reference to ImageNames for Arrays
	 */
	private String[] imageNameStrings = {};

	Boolean workflowPassed;

	/**
	 * Internal reference to Grid Templates for Arrays
	 */
	private String[] GT;

	/**
	 * Internal reference to Green Side Samples for Arrays
	 */
	private String[] greenSamples;

	/**
	 * Internal reference to Red Side Samples for Arrays
	 */
	private String[] redSamples;

	public WRunFENOWindows()
	{
		super();
	}

	/**
	 * Entry point: Performs the processing when the operation is performed
	 * successfully.
	 * 
	 * @see com.telvizo.cgh.application.worker.Worker#doJob()
	 */
	public boolean doJob()
	{
		objLogger.debug(CGHUtil.getDebugMsg(1130, "doJob")); //$NON-NLS-1$
		WorkSpace objWorkspace = WorkSpace.getInstance();

		if (objWorkspace != null)
		{
			objWorkspace.set(500032, false);

			workflowPassed = true;
			// Get internal reference to the array names
			Object obj = objWorkspace.get(FEWorkspaceKeys.ARRAYID_IMPORT_FE);
			if (obj != null && ((String)obj).length() >= 1)
				arrayIDs = CGHUtil.convertPipeSeperatedStringToStringArray((String)obj);
			// Get internal reference to ImageNames for Arrays
			obj = objWorkspace.get(FEWorkspaceKeys.IMAGE_LIST_FE);
			if (obj != null && ((String)obj).length() >= 1)
				imageNameStrings = CGHUtil.convertPipeSeperatedStringToStringArray((String)obj);
			// Get internal reference to the sample IDs for Arrays
			obj = objWorkspace.get(FEWorkspaceKeys.SAMPLE_ID_ASSOCIATION_FE);
			if (obj != null && ((String)obj).length() >= 1)
				sampleID = CGHUtil.convertPipeSeperatedStringToStringArray((String)obj);
			// Get internal reference to the Grid Template for Arrays
			Object gridTemplateObj = objWorkspace.get(FEWorkspaceKeys.GT_ASSOCIATION_FE);
			if (gridTemplateObj != null && ((String)gridTemplateObj).length() >= 1)
				GT = CGHUtil.convertPipeSeperatedStringToStringArray((String)gridTemplateObj);
			// Get internal reference to Green Side Samples for Arrays
			obj = objWorkspace.get(31727);
			if (obj != null && ((String)obj).length() >= 1)
			{
				String greenSampleString = (String)obj;
				String[] greenSampleStringArray = CGHUtil.convertPipeSeperatedStringToStringArray(greenSampleString);
				objLogger.debug("*************greenSampleString: "+greenSampleString+ " Length: "+greenSampleString.length());
				objLogger.debug("*************greenSamples length: "+greenSampleStringArray.length);
				greenSamples = greenSampleStringArray;
			}
			// Get internal reference to Red Side Samples for Arrays
			obj = objWorkspace.get(31728);
			if (obj != null && ((String)obj).length() >= 1)
			{
				String redSampleString = (String)obj;
				String[] redSampleStringArray = CGHUtil.convertPipeSeperatedStringToStringArray(redSampleString);
				objLogger.debug("*************redSampleString: "+redSampleString+ " Length: "+redSampleString.length());
				objLogger.debug("*************redSamples length: "+redSampleStringArray.length);
				redSamples = redSampleStringArray;
			}

			// Get the images to be extracted and grid templates to be used
			ArrayList<String> messagesList = new ArrayList<String>();
			String imagesToBeExtracted = (String)objWorkspace.get(FEWorkspaceKeys.WS_IMAGE_FILES_FE_IMPORT);
			String allExtractionParams = (String)objWorkspace.get(30055);
			String[] imageFilePath = CGHUtil.convertPipeSeperatedStringToStringArray((String)objWorkspace
					.get(30157));
			String[] extractionParams = CGHUtil.convertPipeSeperatedStringToStringArray(allExtractionParams);

			objLogger.debug("Images To Be Extracted:" + imagesToBeExtracted); //$NON-NLS-1$

			if (imagesToBeExtracted != null && imagesToBeExtracted.length() > 0)
			{
				// Load the properties and validate the paths specified
				if (loadProperties())
				{
					StringTokenizer imageTokenizer = new StringTokenizer(imagesToBeExtracted, "|"); //$NON-NLS-1$

					String strGridTemplates = (String)gridTemplateObj;
					objLogger.debug("Grid Templates:" + strGridTemplates); //$NON-NLS-1$

					// If grid Templates are specified, create a token array
					// of the same.
					String[] GTokens = null;
					if (strGridTemplates != null && strGridTemplates.length() > 0)
					{
						GTokens = CGHUtil.convertPipeSeperatedStringToStringArray(strGridTemplates);
					}

					String strProtocols = (String)objWorkspace.get(FEWorkspaceKeys.PROTOCOL_ASSOCIATION_FE);
					objLogger.debug("Protocols:" + strProtocols); //$NON-NLS-1$

					// If protocols are specified, create a token array of
					// the same.
					String[] PTokens = null;
					if (strProtocols != null && strProtocols.length() > 0)
					{
						PTokens = CGHUtil.convertPipeSeperatedStringToStringArray(strProtocols);
					}

					Boolean bInProgress = (Boolean)objWorkspace.get(500032);

					// Get pack info for the images, will be used to increment
					// the loop index
					String strPackInfo = (String)objWorkspace.get(FEWorkspaceKeys.IMAGE_PACK_INFO);
					String[] packInfoStr = null;
					if (strPackInfo != null && strPackInfo.length() > 0)
					{
						packInfoStr = CGHUtil.convertPipeSeperatedStringToStringArray(strPackInfo);
					}
					objLogger.debug("packInfoString:" + strPackInfo); //$NON-NLS-1$
					objLogger.debug("packInfoStr.length:" + (packInfoStr != null ? packInfoStr.length : "NULL")); //$NON-NLS-1$ //$NON-NLS-2$

					int imageCount = 0;
					int packNum = 0;
					Map protocolMap = null; 
					try {
						protocolMap = (Map) PersistenceManager.getReference().getValue("FE", null, "GET_PROTOCOL_MAPPINGS",  null);
					} catch (CGHException e) {
						e.printStackTrace();
					} catch (IncompleteImportException e) {
						e.printStackTrace();
					}
					// Loop through the images and populate FEP file values.
					// Spawn process for each image and wait for them to
					// complete
					while (imageTokenizer.hasMoreTokens() && bInProgress != null && !bInProgress)
					{
						// Count multiplex array as 1
						int packCnt = 1;
						try
						{
							// Get corresponding pack information for the image
							// to be extracted
							if (packInfoStr != null && packInfoStr.length > imageCount)
							{
								String packStr = packInfoStr[imageCount];
								objLogger.debug("pack info:" + packStr);
								packCnt = Integer.valueOf(packStr);
							}
						}
						catch (Exception e)
						{
							packCnt = 1;
						}

						String imageName = imageTokenizer.nextToken();
						
						objLogger.debug("packSum:" + packNum);

						String gridTemplate = ""; //$NON-NLS-1$

						// Grid templates are indexed by the running pack sum, not by the image
						// number. For example, pack info "4|1" makes image 0 use GTokens[0] and
						// image 1 use GTokens[4]. If the index runs past the list, the template
						// stays "".
						if (GTokens != null && GTokens.length > packNum)
							gridTemplate = GTokens[packNum];
						
						String protocol = "";
						
						int numofarray = 1;
						Object design_id = objWorkspace.get(30059);
						if(design_id != null)
						{
							String[]  designiD= CGHUtil.convertPipeSeperatedStringToStringArray((String)design_id);
							try {
								Design design = WorkSpace.getInstance().getDesigns().getDesignById(designiD[0]);
								if(design != null)
								{
									HashMap hm = design.getGeneralInfo();
									if(hm != null)
									{
										Object objNumArray = hm.get("NumArrays");
										if(objNumArray != null)
										{
											// NumArrays from the design's general info sizes the
											// sample slots and picks the default protocol. Without
											// a design, or if the lookup throws, it stays 1.
											numofarray = Integer.valueOf(objNumArray.toString());
										}
									}
									
								}
								
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Protocol precedence runs in this order, each later step overriding
							// the earlier one: the default from the array count, then the mapping
							// keyed by the first "_" token of the design id plus "X_1_1", then the
							// IVF protocol (only when no mapping matched), and finally the
							// grid-template mapping at the next block.
							protocol = CGHUtil.getProtocolFromPackInfo(""+numofarray);
							int mappedProtocolFound = 0;
							if(protocolMap != null && protocolMap.size() > 0 && designiD != null && designiD.length > 0)
							{
								String[] designKey = designiD[0].split("_");
								if(designKey != null && designKey.length > 0)
								{
									String gt =  designKey[0]+"X_1_1";
									Object object = protocolMap.get(gt);
									if(object != null)
									{
										protocol = (String) object;
										mappedProtocolFound = 1;
									}
								}
							}
							if(mappedProtocolFound==0){
							Object objIS_IVF = objWorkspace.get(CytoWorkspaceKeys.IS_IVF_AMADID);
							if(objIS_IVF != null && Boolean.valueOf(objIS_IVF.toString())){
								protocol = "CytoCGH_0500_SingleCell_Nov17";								
							}
							}
						}
						// A grid-template mapping always wins over the design-based choice. An
						// empty template splits to [""], so the lookup key becomes "X_1_1".
						if(gridTemplate != null && protocolMap != null && protocolMap.size() > 0)
						{
							String gtCategory =  null;
							String[] gtTemp = gridTemplate.split("_");
							if(gtTemp.length > 0)
								gtCategory = gtTemp[0];
							Object object = protocolMap.get(gtCategory+"X_1_1");
							if(object != null)
							{
								protocol = (String) object;
							}
						}

						// The sum is advanced only after the template lookup, so the current image
						// still uses the start of its own pack.
						packNum += packCnt;

						objLogger.debug("Image Path:" + imageName); //$NON-NLS-1$
						String modifiedFilename = getImageNameOut(imageName);
						String modifiedFilenameOrg = getOrgImageNameOut(imageName);
						CGHUtil.setProgressMessage(
								"FE Msg: ---------------------------------------------------", 3); //$NON-NLS-1$

						CGHUtil.setProgressMessage("FE Msg: Extraction started for " + modifiedFilename, 3); //$NON-NLS-1$

						int foundCnt = 0;
						int expectedCnt = 0;
						// There is one slot per array position, sized to the larger of the
						// design's array count and the pack count. Each slot is pre-filled with
						// "", so every Array element in the FEP gets a Sample name even when
						// nothing matched.
						String[] samplesArr = new String[Math.max(numofarray, packCnt)];
						Arrays.fill(samplesArr, "");
						for(int i =0;i < arrayIDs.length;i++)
						{
							// Matching compares against the file name without directory and
							// extension, keeping any _H/_L suffix.
							if(imageNameStrings.length > i && (modifiedFilenameOrg.contains(imageNameStrings[i])))
							{
								// The sample is written as "red/green". For example, red "S1" and
								// green "S2" give "S1/S2", red alone gives "S1/", and neither
								// gives "". If either list is null, the sample stays "".
								String sample = "";
								if(greenSamples != null && redSamples != null)
								{
									if(redSamples.length > i && redSamples[i] != null && redSamples[i].trim().length() > 0)
										sample = redSamples[i];
									sample = sample + "/";
									if(greenSamples.length > i && greenSamples[i] != null && greenSamples[i].trim().length() > 0)
										sample = sample + greenSamples[i];
									if(sample.equalsIgnoreCase("/"))
										sample = "";
								}
								// getArrayID is 1-based, so its result must lie between 1 and
								// samplesArr.length.
								samplesArr[getArrayID(arrayIDs[i], numofarray) -1] = sample;								
								foundCnt++;
							}
						}
						// Write the FEP File
						if (writeFEPFile(modifiedFilename, imageName, gridTemplate, protocol, samplesArr))
						{
							// get the argument list for the file
							ProcessBuilder procBuilder = new ProcessBuilder(getArgumentList(modifiedFilename, imageName));
							// Standard output is discarded and only the error stream is relayed.
							// Reading that stream until it ends makes each image wait for its tool
							// run to finish before the next one starts.
							procBuilder.redirectOutput(ProcessBuilder.Redirect.DISCARD);

							try
							{
								// Spawn a process and relay its error output until it ends
								Process proc = procBuilder.start();
								// The running process is placed in the workspace before its output
								// is read.
								objWorkspace.set(500028, proc);
								
								String line = null;
								BufferedReader in = new BufferedReader(new InputStreamReader(proc.getErrorStream()));

								while ((line = in.readLine()) != null)
								{
									CGHUtil.setProgressMessage("FE Msg: " + line, 3); //$NON-NLS-1$
								}

							}
							catch (IOException e)
							{
								objLogger.error(new CGHException(1000, e).toString());
								e.printStackTrace();
							}
							catch (OutOfMemoryError e)
							{
								objLogger.error(new CGHException(1000, e).toString());
								e.printStackTrace();
							}
							catch (Exception e)
							{
								objLogger.error(new CGHException(1000, e).toString());
								e.printStackTrace();
							}
							// The FEP file is deleted unless Keep_FEP is true. The path must match
							// the one writeFEPFile used, which is outputPath at this point.
							if (!Boolean.parseBoolean(propMap.getProperty("Keep_FEP", "false")))
							{
								File fepFile = new File(outputPath + modifiedFilename + ".fep");
								if (fepFile.exists())
								{
									try
									{
										fepFile.delete();
									}
									catch (Exception exception)
									{
									}
								}
							}

						}
						else
						{
							objLogger.error("Could not create FEP file for file: " + imageName); //$NON-NLS-1$
						}

						if(expectedCnt != 0 && foundCnt != expectedCnt)
							messagesList.add("\t" + modifiedFilename + CGHMessages.getMessage(31402));
						
						if(expectedCnt == 0)
							workflowPassed = false;

						bInProgress = (Boolean)objWorkspace.get(500032);
						
						imageCount++;
					}

					// Only the extraction parameters and image paths read at the start are written
					// back, as pipe-separated strings.
					if (extractionParams != null)
					{
						objWorkspace.set(30055, CGHUtil.convertArrayToString(extractionParams));
						objWorkspace.set(3103, extractionParams);	
						objWorkspace.set(30157, CGHUtil.convertArrayToString(imageFilePath));
					}
					objWorkspace.set(500032, false);
					
					// check the property for hiding the messages from displaying
					if(propMap.getProperty("Hide_FE_Messages", "True").trim().equalsIgnoreCase("True"))
						CGHUtil.deleteProgressMessage();
					
					if(messagesList.size() > 0)
					{
						CGHUtil.setProgressMessage("<HTML><B>" + "Warning:" + "</B></HTML>", 3);
						
						for(int j =0; j < messagesList.size();j++)
						{
							CGHUtil.setProgressMessage(messagesList.get(j), 3);
						}
					}
					CGHUtil.setProgressMessage("<HTML><B>" + "Feature Extraction Steps Completed:" + "</B></HTML>", 3);
					CGHUtil.setProgressMessage("*******************************************************", 3);
					CGHUtil.setProgressMessage("FE Verifier Msg: *******************************************************", 3);
					objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob")); //$NON-NLS-1$

					return true;
				}
				else
				{
					objLogger.error("Properties file could not be loaded: config/FENOWindows.properties"); //$NON-NLS-1$
				}
			}
			else
			{
				objLogger.error("NO files were provided to be imported via FE extraction process"); //$NON-NLS-1$

			}
		}
		objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob")); //$NON-NLS-1$

		return false;
	}

	/**
	 * Update the array with the new file paths chosen by the operator/user.
	 * Goes through the array corresponding to all the parameters passed to FE
	 * and also updates them.
	 * 
	 * @param imageNames
	 *            Array of file paths
	 * @param allExtractionParams
	 *            Array of parameters for all images
	 * @param newImagePath
	 *            The new file path chosen for the image
	 * @param index
	 *            The index of the image whose path is to be updated
	 */
	private void replaceCorrectPath(String[] imageNames, String[] allExtractionParams, String newImagePath, int index)
	{
		String oldImagePath = imageNames[index];

		objLogger.debug("old path:" + imageNames[index]); //$NON-NLS-1$

		imageNames[index] = newImagePath;

		objLogger.debug("Replaced path:" + imageNames[index]); //$NON-NLS-1$

		if (allExtractionParams != null && allExtractionParams[index].contains(oldImagePath))
		{
			objLogger.debug("Old path in all Param:" + allExtractionParams[index]); //$NON-NLS-1$

			allExtractionParams[index] = allExtractionParams[index].replace(oldImagePath, newImagePath);

			objLogger.debug("Replaced path in all Param:" + allExtractionParams[index]); //$NON-NLS-1$

		}
	}

	/**
	 * Get the name of the image file, from the Image Path. Path is separated
	 * and the name towards the end is picked
	 * 
	 * @param imageName
	 *            path to the image file
	 * @return name of the image file
	 */
	private String getImageNameOut(String imageName)
	{
		// The image name must contain a '.', since everything from the last one is dropped. Only
		// '\\' counts as a directory separator. A trailing _H is removed, then a trailing _L, so
		// "C:\\scans\\S01_H.tif" gives "S01" and "X_L_H.tif" gives "X".
		String modifiedFilename = imageName.substring(0, imageName.lastIndexOf("."));

		modifiedFilename = modifiedFilename.substring(modifiedFilename.lastIndexOf('\\') + 1, modifiedFilename
				.length());

		if (modifiedFilename.endsWith("_H"))
		{
			modifiedFilename = modifiedFilename.substring(0, modifiedFilename.lastIndexOf("_H"));
		}

		if (modifiedFilename.endsWith("_L"))
		{
			modifiedFilename = modifiedFilename.substring(0, modifiedFilename.lastIndexOf("_L"));
		}

		return modifiedFilename;
	}
	
	/**
	 * This works like getImageNameOut but keeps the _H/_L suffix, so "C:\\scans\\S01_H.tif" gives
	 * "S01_H".
	 */
	private String getOrgImageNameOut(String imageName)
	{
		String modifiedFilename = imageName.substring(0, imageName.lastIndexOf("."));

		modifiedFilename = modifiedFilename.substring(modifiedFilename.lastIndexOf('\\') + 1, modifiedFilename
				.length());

		return modifiedFilename;
	}


	/**
	 * Load the properties into the Map and also validate the location
	 * provided.
	 * 
	 * @return State as Boolean, True for success of properties load.
	 */
	private boolean loadProperties()
	{
		propMap = UtilityUtil.getFEPropertyObject();

		if (propMap == null)
			return false;

		// The literal "Same As Image" is a marker, not a folder. getArgumentList and writeFEPFile
		// check for it and resolve it from each image's own directory.
		if (propMap.getProperty("ResultsLocationSameAsImage", "False").trim().equalsIgnoreCase("true"))
		{
			outputPath = "Same As Image";
			WorkSpace.getInstance().set(30440, false);
		}
		else
		{
			outputPath = (String)WorkSpace.getInstance().get(30274);
			WorkSpace.getInstance().set(30440, false);

		}

		// An empty or missing output path falls back to the platform's default user directory,
		// with a separator appended.
		if (outputPath == null || outputPath.length() <= 0)
		{
			// Default to 'My Documents'
			outputPath = FileSystemView.getFileSystemView().getDefaultDirectory().getAbsolutePath() + File.separator;
		}

		File outputFolder = null;
		// The marker is never created as a directory.
		if (!outputPath.equalsIgnoreCase("Same As Image"))
		{
			if (!(outputFolder = new File(outputPath)).exists())
			{
				outputFolder.mkdirs();
			}
		}

		String relFEPLocation = (String)propMap.get(FENO_FEP_LOCATION);

		// Both locations are resolved under the utility data path and written back into propMap as
		// full paths. The defaults are "FEPs/" and "XMLs/".
		if (relFEPLocation != null && relFEPLocation.length() > 0)
		{
			relFEPLocation = UtilityUtil.getUtilityDataPath() + relFEPLocation;
		}
		else
		{
			relFEPLocation = UtilityUtil.getUtilityDataPath() + "FEPs/";
		}

		propMap.put(FENO_FEP_LOCATION, relFEPLocation);

		File relFEPFolder = new File(relFEPLocation);
		if (!relFEPFolder.exists())
		{
			relFEPFolder.mkdirs();
		}

		String relArgXMLLocation = (String)propMap.get(FENO_ARG_XMLPATH);

		if (relArgXMLLocation != null && relArgXMLLocation.length() > 0)
		{
			relArgXMLLocation = UtilityUtil.getUtilityDataPath() + relArgXMLLocation;
		}
		else
		{
			relArgXMLLocation = UtilityUtil.getUtilityDataPath() + "XMLs/";
		}

		propMap.put(FENO_ARG_XMLPATH, relArgXMLLocation);

		File relArgXMLFolder = new File(relArgXMLLocation);
		if (!relArgXMLFolder.exists())
		{
			relArgXMLFolder.mkdirs();
		}

		return true;
	}

	/**
	 * Generates a list of Strings which will be used as arguments while
	 * invoking the Feature Extraction command line tool.
	 * 
	 * @param modifiedFileName
	 *            Name of the image. The corresponding fep file is named
	 *            accordingly
	 * @param imageFilePath
	 *            Path to the image file for which fep file is created.
	 * @return List of Strings corresponding to the arguments for FE
	 *         commandline tool
	 */
	private List<String> getArgumentList(String modifiedFileName, String imageFilePath)
	{
		List<String> argumentList = new ArrayList<String>();

		String feLocationPath = UtilityUtil.getFELocationPath();

		// A separator is appended only when the path does not already end in one, so "C:\\FE"
		// becomes "C:\\FE\\FeNoWindows.exe".
		if (!feLocationPath.endsWith(File.separator) && !feLocationPath.endsWith("\\"))
		{
			feLocationPath = feLocationPath + File.separator;
		}

		argumentList.add(feLocationPath + "FeNoWindows.exe");

		argumentList.add("-c");
		argumentList.add("extract");

		String outputFolder = outputPath;

		if (outputPath.equalsIgnoreCase("Same As Image"))
		{
			outputFolder = getImageFilePath(imageFilePath);
		}

		argumentList.add(outputFolder + modifiedFileName + ".fep");

		argumentList.add("-o");
		argumentList.add(outputFolder + modifiedFileName + ".xml");

		return argumentList;
	}

	/**
	 * Creates a FEP File from the arguments passed corresponding to an image
	 * that is to be extracted. Corresponding tags are initialized and written
	 * appropriately.
	 * 
	 * @param modifiedFilename
	 *            Name of the image. The FEP file is saved by this name. It
	 *            strips off _L,_H and file extension from the image
	 * @param imagePath
	 *            The actual imagepath (with its name) that needs to find its
	 *            way to the FEP as part of extraction process
	 * @param gridTemplate
	 *            path to the grid template that has to be used for extraction
	 *            of the particular image
	 * @param protocol
	 *            The protocol required to be used while extracting
	 * @param arraySamples
	 *            array samples for a given image
	 * 
	 * @return true if FEP file has been written to disk successfully
	 */
	private boolean writeFEPFile(String modifiedFilename, String imagePath, String gridTemplate, String protocol,
			String[] arraySamples)
	{
		Element root = new Element("FeatureExtractionML");

		Element FEPMLVerInfo = new Element("FEPMLVerInfo");
		Element FEProject = new Element("FEProject");
		Element Extraction = new Element("Extraction");
		Element XDRScanID = new Element("XDRScanID");
		Element ImageXDR2 = new Element("ImageXDR2");
		Element Image = new Element("Image");
		Element Grid = new Element("Grid");
		Element Protocol = new Element("Protocol");

		Image.setAttribute("Name", imagePath);
		
		String gridTemplate1 = gridTemplate;

		int isGridFile = 0;

		// "<Automatically Determine>" is passed to the tool as an empty name.
		if (gridTemplate.equals("<Automatically Determine>"))
		{
			gridTemplate1 = "";
		}

		if (protocol.equals("<Automatically Determine>"))
		{
			protocol = "";
		}
		
		if (gridTemplate.contains("_grid.csv"))
		{
			isGridFile = 1;
		}

		if (propMap.getProperty("UseGridFileIfAvailable", "False").trim().equalsIgnoreCase(
				"True"))
		{
			// With UseGridFileIfAvailable, the grid file is derived from the image path by
			// dropping its last four characters, so "D:\\a\\S01_H.tif" gives
			// "D:\\a\\S01_H_grid.csv". This assumes a three-letter extension. If that file is
			// absent, the grid name becomes "" even when a template was chosen.
			gridTemplate1 = imagePath.substring(0, imagePath.length() - 4) + "_grid.csv"; //$NON-NLS-1$

			if (!new File(gridTemplate1).exists())
			{
				gridTemplate1 = ""; //$NON-NLS-1$
			}
			else
				isGridFile = 1;
		}

		// Pair the _H and _L scans of the same slide when both exist
		String barcode = UtilityUtil.getXDRScanIdFromImage(imagePath);
		
		// When a scan id is found, the _H and _L scans of one slide are paired. The _H scan always
		// goes in Image and the _L scan in ImageXDR2, whichever of the two was listed. If no
		// partner file exists, only Image is set and XDRScanID gets no Name attribute.
		if(barcode != null && !barcode.equals(""))
		{
			if(!imagePath.contains("_H.tif"))
			{
				String pairedScanPath = imagePath.replace("_L.tif", "_H.tif");
				boolean pairedScanExists = (new File(pairedScanPath)).exists();
				if(!pairedScanExists || (imagePath.equalsIgnoreCase(pairedScanPath)))
				{
					Image.setAttribute("Name", imagePath);				
				}
				else
				{
					Image.setAttribute("Name", pairedScanPath);
					ImageXDR2.setAttribute("Name", imagePath);
					XDRScanID.setAttribute("Name", barcode);
				}
				
			}
			else
			{						
				String pairedScanPath = imagePath.replace("_H.tif", "_L.tif");
				boolean pairedScanExists = (new File(pairedScanPath)).exists();
				if(pairedScanExists)
				{
					ImageXDR2.setAttribute("Name", pairedScanPath);
					XDRScanID.setAttribute("Name", barcode);	
				}
			}
		}
		else
		{
			XDRScanID.setAttribute("Name", "");
		}
		
				
		Grid.setAttribute("Name", gridTemplate1);
		
		if (propMap.getProperty("UseProjDefProtocolFirst", "False").trim()
				.equalsIgnoreCase("True"))
		{
			// A non-blank DefaultProtocol overrides the computed protocol only when
			// UseProjDefProtocolFirst is true.
			if (propMap.getProperty("DefaultProtocol").trim().equals(""))
				Protocol.setAttribute("Name", protocol);
			else
				Protocol.setAttribute("Name", propMap.getProperty("DefaultProtocol").trim());
		}
		else
		{
			
			Protocol.setAttribute("Name", protocol);
		}

		Extraction.setAttribute("Name", modifiedFilename);

		if (isGridFile == 0)
			Grid.setAttribute("IsGridFile", "False");
		else
			Grid.setAttribute("IsGridFile", "True");

		FEPMLVerInfo.setAttribute("VerMaj", propMap.getProperty("VerMaj", "2").trim());
		FEPMLVerInfo.setAttribute("VerMin", propMap.getProperty("VerMin", "50").trim());

		FEProject.setAttribute("Operator", propMap.getProperty("Operator", "Unknown").trim());

		if (outputPath.equalsIgnoreCase("Same As Image"))
		{
			// For "Same As Image", results go to a new folder named from the image plus
			// System.nanoTime(), beside the image. The folder is published to the workspace and
			// the workflow. From here on outputPath holds this folder, so later images in the same
			// run no longer see the marker.
			outputPath = getImageFilePath(imagePath) + modifiedFilename + System.nanoTime() + File.separator;
			WorkSpace.getInstance().set(30274, outputPath);
			CGHUtil.saveParameterInCurrentWorkflow(501, "FE_OUTPUT_MODIFIED_FOLDER", "FE_OUTPUT_MODIFIED_FOLDER", "String", outputPath);
			FEProject.setAttribute("ResultsDirectory", outputPath);
			
		}
		else
		{
			FEProject.setAttribute("ResultsDirectory", outputPath);
		}

		FEProject.setAttribute("ResultsLocationSameAsImage", "False");

		// A "None" package type turns that output off but still writes "Full" (or "Compact" for
		// text) as the package type.
		if (propMap.getProperty("MAGEOutPkgType", "None").trim()
				.contains("None"))
		{
			FEProject.setAttribute("OutputMAGE", "False");
			FEProject.setAttribute("MAGEOutPkgType", "Full");
		}
		else
		{
			FEProject.setAttribute("OutputMAGE", "True");
			FEProject.setAttribute("MAGEOutPkgType", propMap.getProperty("MAGEOutPkgType",
					"Full").trim());
		}

		FEProject.setAttribute("OutputMAGECompressed", propMap.getProperty(
				"OutputMAGECompressed", "False").trim());

		FEProject.setAttribute("OutputJPEG", propMap.getProperty("OutputJPEG",
				"False").trim());

		if (propMap.getProperty("TextOutPkgType", "Compact").trim().contains("None"))
		{
			FEProject.setAttribute("OutputText", "False");
			FEProject.setAttribute("TextOutPkgType", "Compact");
		}
		else
		{
			FEProject.setAttribute("OutputText", "True");
			FEProject.setAttribute("TextOutPkgType", propMap
					.getProperty("TextOutPkgType", "Compact").trim());
		}

		FEProject.setAttribute("OutputVisualResults", propMap.getProperty(
				"OutputVisualResults", "False").trim());

		FEProject
				.setAttribute("OutputGRID", propMap.getProperty("OutputGRID", "False").trim());

		FEProject.setAttribute("OutputArrayQCReport", propMap.getProperty(
				"OutputArrayQCReport", "True").trim());

		FEProject.setAttribute("FTPSendTiffFile", propMap.getProperty("FTPSendTiffFile",
				"False").trim());

		// These keys are read without a default and then trimmed, so the properties file must
		// define every one of them.
		FEProject.setAttribute("FTPMachineDestination", propMap.getProperty(
				"FTPMachineDestination").trim());

		FEProject.setAttribute("FTPPort", propMap.getProperty("FTPPort", "21").trim());

		FEProject.setAttribute("FTPUserName", propMap.getProperty("FTPUserName").trim());

		FEProject.setAttribute("FTPPassword", propMap.getProperty("FTPPassword").trim());

		FEProject.setAttribute("FTPProfileDestinationFolder", propMap.getProperty(
				"FTPProfileDestinationFolder", "mage").trim());

		FEProject.setAttribute("OverWritePreviousResults", propMap.getProperty(
				"OverWritePreviousResults", "True").trim());

		FEProject.setAttribute("RDAUserName", propMap.getProperty("RDAUserName").trim());

		FEProject.setAttribute("RDACtrlGroups", propMap.getProperty("RDACtrlGroups")
				.trim());

		FEProject.setAttribute("DefaultQCMetricSet", propMap.getProperty("DefaultQCMetricSet")
				.trim());

		FEProject.setAttribute("AfterArrayPostProcessingStep", propMap.getProperty("AfterArrayPostProcessingStep")
				.trim());

		FEProject.setAttribute("AfterSlidePostProcessingStep", propMap.getProperty("AfterSlidePostProcessingStep")
				.trim());

		FEProject.setAttribute("AfterBatchPostProcessingStep", propMap.getProperty("AfterBatchPostProcessingStep")
				.trim());

		FEProject.setAttribute("ExternalDyeNormList", propMap.getProperty(
				"ExternalDyeNormList").trim());

		FEProject.setAttribute("DefaultProtocol", propMap.getProperty("DefaultProtocol").trim());

		FEProject.setAttribute("UseGridFileIfAvailable", propMap.getProperty(
				"UseGridFileIfAvailable", "False").trim());

		FEProject.setAttribute("UseProjDefProtocolFirst", propMap.getProperty(
				"UseProjDefProtocolFirst", "False").trim());
		
		// Children are written in the order they are added here, with the Array elements following
		// Protocol.
		Extraction.addContent(XDRScanID);
		Extraction.addContent(Image);
		Extraction.addContent(ImageXDR2);
		Extraction.addContent(Grid);
		Extraction.addContent(Protocol);
		
		// One Array element is written per slot, with IDs 1 to arraySamples.length matching the
		// positions from getArrayID.
		for (int counter = 0; counter < arraySamples.length; counter++)
		{
			Element Array = new Element("Array");
			Element Sample = new Element("Sample");

			Array.setAttribute("ID", Integer.toString(counter+1));
				
			Sample.setAttribute("Name", arraySamples[counter]);

			Array.addContent(Sample);

			Extraction.addContent(Array);
		}
		FEProject.addContent(Extraction);

		root.addContent(FEPMLVerInfo);
		root.addContent(FEProject);

		Document doc = new Document(root);

		String feDestinationPath = outputPath;

		if (feDestinationPath.equalsIgnoreCase("Same As Image"))
		{
			feDestinationPath = getImageFilePath(imagePath);
		}

		File file = new File(feDestinationPath);
		if (!file.exists())
		{
			file.mkdirs();
		}

		try
		{
			// The file uses the "defaultEncoding" property. An IOException returns false, so no
			// extraction process is started for that image.
			try (OutputStreamWriter streamWriter = new OutputStreamWriter(new FileOutputStream(feDestinationPath + modifiedFilename + ".fep"),
					CGHUtil.getProperty("defaultEncoding")))
			{
				Format format = Format.getCompactFormat();
				format.setIndent("    ");
				format.setLineSeparator(System.getProperty("line.separator"));

				new XMLOutputter(format).output(doc, streamWriter);
			}
		}
		catch (IOException e)
		{
			objLogger.error(new CGHException(1000, e));
			return false;
		}
		return true;
	}
	
	/**
	 * Computes the 1-based position of an array on the slide from the
	 * trailing "_row_column" digits of its name.
	 */
	private int getArrayID(String arrayId, int arraysOnSlide) {
		int numberOfArraysPerBlock = 4;
		if(arraysOnSlide >= 16)
			numberOfArraysPerBlock = 8; // 16 or more arrays per slide
		
		int index = arrayId.lastIndexOf("_");
		if(index != -1)
		{
			int block = Integer.parseInt(arrayId.substring(index+1,index+2));
			arrayId = arrayId.substring(0, index);
			index = arrayId.lastIndexOf("_");
			int row = Integer.parseInt(arrayId.substring(index+1,index+2));
			return (block + (numberOfArraysPerBlock * (row - 1)));
		}
		return 1;
	}
	
	/**
	 * This returns the directory part including the trailing '\\', so "D:\\a\\S01.tif" gives
	 * "D:\\a\\". It returns "" when there is no backslash.
	 */
	private String getImageFilePath(String imageFilePath)
	{
		int nIndex = imageFilePath.lastIndexOf("\\");
		String strValPath = "";
		if(nIndex != -1){
			strValPath = imageFilePath.substring(0, nIndex+1);
		}
		return strValPath;
	}
}
