package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.XMLHelper;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom2.Element;

/**
 * Verifies the Feature Extraction output XML of each image and stores the
 * extraction status of every array in the WorkSpace.
 */
public class WFEResultVerifier extends Worker 
{
	WorkSpace ws = WorkSpace.getInstance();
	private static Logger objLogger = Logger.getLogger( WFEResultVerifier.class.getName() );
	private static String[] onSuccess = {"Success", "Warning", "Error"};
	private static String[] onWarning = {"Success", "Warning", "Error"};
	private static String[] onError = {"Success", "Warning", "Error"};
	private ArrayList<String> errList = new ArrayList<String>();
	private boolean isOPSameAsImage = false;
	private List<String> feFileNotGeneratedForPacks = new ArrayList<String>();
	
	/** Number of dots appended to result messages; grows with each printed result. */
	int dotCount = -1;
	
    /**
	 * Default constructor.
	 */
	public WFEResultVerifier() 
	{
	}
    
    /**
     * This method reads in the Feature Extraction output XML of each image and verifies 
     * the status of extraction. It populates a HashMap with key value pairs in the 
     * format ArrayID:Status and stores it back in the WorkSpace, together with the 
     * names of one color extractions and the paths of the result XMLs.
     * @return false if a result XML is missing or cannot be read or no text output was generated, true otherwise
     */
    public boolean doJob()
    {
    	boolean isSuccess = true;
    	// Clear the comma-joined list of result XML paths first, because the loop below appends to
    	// whatever the key already holds.
    	ws.set(30704, null);
		// Only a stored Boolean true puts the XMLs in the image folders; a missing value means
		// false.
		Object tempObj = ws.get(30440);
		if(tempObj != null && (Boolean)tempObj)
			isOPSameAsImage = true;
		else
			isOPSameAsImage = false;
		
    	String imageNameInList = (String) ws.get(FEWorkspaceKeys.WS_IMAGE_FILES_FE_IMPORT);
            
        // With no images listed, the method returns true and writes nothing else to the WorkSpace.
        if(imageNameInList == null || imageNameInList.length() <= 0)
        	return isSuccess;
        
	    HashMap<String, Integer> extractionResultMap = new HashMap<String, Integer>();
	    
	    //holds names of extraction for channel 1 color data
	    ArrayList<String> oneColorExtractions = new ArrayList<String>();
	    
	    ArrayList<String> alImageNotProduceOP = new ArrayList<String>();
	    
	    StringTokenizer tokenizer;
	    
	    File outputXMLFile;
	    String oPTextFile;
	    String xmlLocPath;
	    
	    // Image paths are separated by "|". StringTokenizer skips empty tokens, so "a.tif||b.tif"
	    // yields two images.
	    tokenizer = new StringTokenizer(imageNameInList, "|");
	    
	    String temp = "";
	    
	    while(tokenizer.hasMoreTokens())
	    {
	    	String imageName = tokenizer.nextToken();
	    	
	    	oPTextFile = getImageNameOut(imageName);
	    	
	    	xmlLocPath = getXMLLocPath(imageName);
	    	
		    // The check ignores case. For example, "C:\scan\slide_H.tif" gives "slide_H", which
		    // becomes "slide", so the file looked for is "slide.xml".
		    if(oPTextFile.toUpperCase().endsWith("_H") || oPTextFile.toUpperCase().endsWith("_L"))
		    {
		    	//strip off _H or _L before searching for .xml
		    	oPTextFile = oPTextFile.substring(0, oPTextFile.lastIndexOf("_"));
		    }
		    
		    outputXMLFile = new  File(xmlLocPath + oPTextFile + ".xml");
		    
		    // A missing XML fails the job, but the remaining images are still verified.
		    if(!outputXMLFile.exists())
			{
				CGHUtil.setProgressMessage("Result not generated for image file '" + oPTextFile + "'", 3);
				objLogger.error("Result not generated for image file '" + oPTextFile + "'");
				isSuccess = false;
				continue;
			}
		    
		    //generate string of comma separated result XML paths
		    tempObj = ws.get(30704);
		    temp = "";
		    if(tempObj != null)
		    	temp = tempObj.toString();
		    
		    // The first path is stored alone and later ones are appended after a comma, for
		    // example "x\a.xml,x\b.xml".
		    if(temp != null && temp.length() < 1)
		    	ws.set(30704, outputXMLFile.getAbsolutePath());
		    else
		    {
		    	String allVMSPath = temp + "," + outputXMLFile.getAbsolutePath();
		    	ws.set(30704, allVMSPath);
		    }
		    
			try 
			{
				if(!parseFileAndAddArrayIDs(outputXMLFile, extractionResultMap, oneColorExtractions))
				{
					objLogger.error("No text output generated for image: " + oPTextFile);
					
					alImageNotProduceOP.add(oPTextFile);
				}
				
				// errList is filled while the file is parsed. It is printed and cleared per image,
				// so messages are grouped under the image that produced them.
				if(errList.size() > 0)
				{
					CGHUtil.setProgressMessage("<HTML><B>Errors:</B></HTML>", 3);

					for (int i = 0; i < errList.size(); i++) 
					{
						CGHUtil.setProgressMessage("    - " + errList.get(i), 3);
					}// for i
					errList.clear();
				}
				
				CGHUtil.setProgressMessage("FE Verifier Msg: ----------------------------------------------------------------------------------", 3);
				
			} 
			catch (Exception excp) 
			{
				// A parse failure fails the job but does not stop the loop.
				objLogger.error(new CGHException(1000, excp));
				isSuccess = false;
			}// catch
	    }//while more tokens
	    
	    // If any image produced no text file, the method returns before the one-color names and
	    // the status map are stored.
	    if(alImageNotProduceOP.size() > 0)
	    {
			CGHUtil.setProgressMessage("No array text file(s) generated for image(s):", 3);
			
			String imgList = "";
			
			for (int i = 0; i < alImageNotProduceOP.size(); i++) 
			{
				imgList = imgList.concat(" ").concat(alImageNotProduceOP.get(i));
			}//for i
				
			CGHUtil.setProgressMessage(imgList, 3);
	    	
	    	return false;
	    }
	    
	    // Empty results are not written, so any earlier value under these keys stays as it was.
	    if(oneColorExtractions != null && oneColorExtractions.size() > 0)
	    {
	    	//set the array list containing names of channel 1 extractions
	    	ws.set(500027, oneColorExtractions);
	    }
	    
	    if(extractionResultMap != null && extractionResultMap.size() > 0)
	    {
			ws.set(30448, extractionResultMap);
		}
    	return isSuccess;
    }//doJob() ends
    
    
    /**
     * This method reads in the extraction result file i.e. XML and adds
     * ArrayID, Status info in a HashMap.
     * @param resultFile
     * @param extractionResultMap
     * @param oneColorExtractions 
     * @return true if a text file was generated for an array
     */
	private boolean parseFileAndAddArrayIDs(File resultFile, HashMap<String, Integer> extractionResultMap, ArrayList<String> oneColorExtractions) 
	{
		// This becomes true as soon as any array of any extraction in the file has a text file
		// path.
		boolean isTextOPGenerated = false;
		
		Element root = XMLHelper.getRootElement(resultFile.getAbsolutePath());
		
		List listFEProjectResults;
		
		Element feProjResult;
		
		listFEProjectResults = root.getChildren("FEProjectResults");
		
		Element extractionRoot;
		Element arrayRoot;
		
		for (int i = 0; i < listFEProjectResults.size(); i++) 
		{
			feProjResult = (Element) listFEProjectResults.get(i);
			
			List listExtractionRoot;
			
			listExtractionRoot = feProjResult.getChildren("Extraction");
			
			for (int j = 0; j < listExtractionRoot.size(); j++) 
			{
				extractionRoot = (Element) listExtractionRoot.get(j);
				
				String protocolused = extractionRoot.getChild(
						"Protocol").getAttributeValue("Name");
				
				if(protocolused == null)
					protocolused = "Could not be determined";
				
				CGHUtil.setProgressMessage("FE Verifier Msg: Extraction results for extraction: " + getNameWithoutPath(resultFile.getName()), 3);
				
				CGHUtil.setProgressMessage("FE Verifier Msg: Protocol used during extraction: " + protocolused , 3);
				
				// A protocol name starting with "ge1", in any case, marks one-color data. The
				// extraction name is recorded for the analysis step.
				if((protocolused != null) && ((protocolused.toLowerCase()).startsWith("ge1")))
				{
					String extrName= extractionRoot.getAttributeValue("Name");
					
					//add extraction name to ArrayList to be set in Workspace
					//this list contains names of channel 1 data
					oneColorExtractions.add(extrName);
					
					objLogger.warn("ONE COLOR DATA CHANNEL FOUND: " + extrName + " WILL BE DISCARDED IN DNA PLUGIN.");
				}
				
				arrayRoot = extractionRoot.getChild("Arrays");
				
				if(arrayRoot != null)
				{
					boolean isSupplyStat2Map = false;
					
					List listArray;
					
					listArray = arrayRoot.getChildren("Array");
					
					// With exactly one array, its status is also stored under the ID with "_1_1"
					// appended.
					if(listArray.size() == 1)
						isSupplyStat2Map = true;
					
					for(int k = 0 ; k<listArray.size(); k++)
					{
						Element arrayFiles = (Element) listArray.get(k);
						
						add2map(arrayFiles, extractionResultMap, isSupplyStat2Map);
						if(hasTxtFileBeenGenerated(arrayFiles))
							isTextOPGenerated = true;
					}
					
					// hasTxtFileBeenGenerated fills this list during the array loop. It is
					// reported and cleared per extraction.
					if(feFileNotGeneratedForPacks != null && feFileNotGeneratedForPacks.size() > 0)
					{
						String nonArrayPacks = "";
						for (Iterator iterator = feFileNotGeneratedForPacks.iterator(); iterator.hasNext();) 
						{
							nonArrayPacks += (String) iterator.next() + ",";						
						}
						
						// The last character is dropped to remove the trailing comma, so
						// "Array_001,Array_002," becomes "Array_001,Array_002".
						CGHUtil.setProgressMessage("FE Verifier Msg: No Array text files were generated for packs : " + nonArrayPacks.substring(0, (nonArrayPacks.length() - 1)), 3);
						// For example, with 4 arrays and 1 pack missing, this reads "3 out of 4".
						CGHUtil.setProgressMessage("FE Verifier Msg: Analysis will be performed only on " + (listArray.size() - feFileNotGeneratedForPacks.size()) + " out of " + listArray.size() + " arrays.", 3);
						feFileNotGeneratedForPacks.clear();
					}
					
					Element extractionResult = extractionRoot.getChild("ExtractionResult");
					
					if(extractionResult != null)
					{
						String extractionStat = extractionResult.getAttributeValue("Status");
						
						// Failed messages are collected only when the whole extraction has status
						// Fail or Error, which is code 2.
						if(int4String(extractionStat) == 2)
						{
							getAllFailedMessages(extractionResult); 
						}
					}
				}
			}
		}
		
		return isTextOPGenerated;
	}

	/**
	 * This method checks TextFile is generated or not under Array and records
	 * the pack when its text file path is empty.
	 * @param arrayRoot
	 * @return true if the TextFile path is set
	 */
	private boolean hasTxtFileBeenGenerated(Element arrayRoot)
	{
		Element textFile = arrayRoot.getChild("TextFile");
		
		if(textFile != null)
		{
			// A missing path attribute defaults to "".
			String path = textFile.getAttributeValue("path", "");
			
			if(path != null && path.trim().length() > 0)
				return true;
			else if(path == null || path.isEmpty())
			{
				String packID = arrayRoot.getAttributeValue("ID", "");
				
				if(packID != null)
				{
					int packIDLen = packID.length();
					
					// The short name uses the last three characters of the ID, so "ABC12345" gives
					// "Array_345".
					String shortPID = "Array_" + packID.substring((packIDLen - 3), packIDLen);
					
					feFileNotGeneratedForPacks.add(shortPID);
				}
			}
		}
		
		return false;
	}
	
	/**
	 * This method fetches all the failed message and add to errList
	 * @param extractionResult
	 */
	private void getAllFailedMessages(Element extractionResult)
	{
		List resultMessages = extractionResult.getChildren("ResultMessages");
		
		for(int i =0;i <resultMessages.size();i++)
		{
			// Only Fail or Error messages are kept, and a message already in errList is not added
			// again.
			if(int4String(((Element)resultMessages.get(i)).getAttributeValue("Status")) == 2)
			{
				String failMessage = ((Element)resultMessages.get(i)).getAttributeValue("Message");
				
				if(!errList.contains(failMessage))
					errList.add(failMessage);
			}
		}
	}
	/**
	 * This method adds Array ID and its status in the HashMap.
	 * @param arrayRoot
	 * @param extractionResultMap
	 * @param isSupplySts2Map 
	 */
	private void add2map(Element arrayRoot, HashMap<String, Integer> extractionResultMap, boolean isSupplySts2Map) 
	{
		String id = arrayRoot.getAttributeValue("ID"); 
		
		Element Result =  arrayRoot.getChild("Result");
		
		String status = Result.getAttributeValue("Status");
		
		// A status that is not recognised is stored as 0.
		extractionResultMap.put(id, int4String(status));
		
		CGHUtil.setProgressMessage("FE Verifier Msg: Status for Array " + (isSupplySts2Map ? (id + "_1_1") : id) + " : " + status, 3);
		
		printResultMessageStrings(arrayRoot.getChild("Result"), status);
		
		if(isSupplySts2Map)
			extractionResultMap.put(id + "_1_1", int4String(status));
	}
	
	
	/**
	 * Prints the result messages whose status is listed for the given result status.
	 * @param result
	 * @param status
	 */
	private void printResultMessageStrings(Element result, String status)
	{
		if(result != null)
		{
			String extraDots = "";
			// dotCount starts at -1. The first result printed by this worker gets no dots, the
			// second gets one, and so on across all images.
			dotCount++;
			for (int i = 0; i < dotCount; i++) 
			{
				extraDots = extraDots.concat(".");
			}//for i
			
			ArrayList statusListToDisp = new ArrayList();
			// For any other status, such as "Fail", the list stays empty and no messages are
			// printed.
			if(status.equalsIgnoreCase("Success"))
			{
				statusListToDisp.addAll(Arrays.asList(onSuccess));
			}
			else
				if(status.equalsIgnoreCase("Warning"))
				{
					statusListToDisp.addAll(Arrays.asList(onWarning));
				}
				else
					if(status.equalsIgnoreCase("Error"))
					{
						statusListToDisp.addAll(Arrays.asList(onError));
					}
			
			if(statusListToDisp != null && statusListToDisp.size() > 0)
			{
				List messageList = result.getChildren("ResultMessages");
				
				if(messageList != null && messageList.size() > 0)
				{
					for(int k=0;k<messageList.size();k++)
					{
						Element resultEle = (Element)messageList.get(k);
						
						String stat = resultEle.getAttributeValue("Status");	
						
						String message = resultEle.getAttributeValue("Message");
						
						// indexOf compares exactly, so a message status must match "Success",
						// "Warning" or "Error" in case to be shown.
						if(statusListToDisp.indexOf(stat) != -1 )
							CGHUtil.setProgressMessage("FE Verifier Msg:     - " + stat + " : " + message + extraDots, 3);
					}
				}
			}
		}
	}
	
    /**
     * Maps a status text to its code.
     * @param status
     * @return 1 for Success, 2 for Fail or Error, 3 for Warning, 0 otherwise
     */
    private Integer int4String(String status)
    {
    	// Matching ignores case, and null maps to 0.
    	if(status != null)
    	{
			if(status.equalsIgnoreCase("Success"))
				return 1;
			else if(status.equalsIgnoreCase("Fail") || status.equalsIgnoreCase("Error"))
				return 2;
			else if(status.equalsIgnoreCase("Warning"))
				return 3;
    	}
    	return 0;
    }
    
    /**
     * Gets the XML location path.
     * 
     * @param imageNamePath the image name path
     * @return the XML location path
     */
    private String getXMLLocPath(String imageNamePath)
    {
		String xmlLocPath = (String) WorkSpace.getInstance().get(30274);
			
		int lastIndex;
		if(isOPSameAsImage)
		{
			// Only a backslash is looked for here. An image path without one keeps the configured
			// location.
			lastIndex = imageNamePath.lastIndexOf("\\");
			
			if(lastIndex != -1)
				xmlLocPath = imageNamePath.substring(0, lastIndex);//output xml path would be same is image folder
		}
		
		// With no location, the XMLs are expected in the utility data folder under "XMLs/".
		if(xmlLocPath == null || xmlLocPath.length() <= 0)
		{
			xmlLocPath = UtilityUtil.getUtilityDataPath();
			
			xmlLocPath += "XMLs/";
		}
		else
		{
			// The returned path always ends with a separator, so the file name can be appended
			// directly. For example, "D:\out" becomes "D:\out" plus File.separator.
			if(xmlLocPath.endsWith("/") || xmlLocPath.endsWith("\\"))
			{
				//do nothing here as its endwith slash and that is it
			}
			else
				xmlLocPath += File.separator;
		}
		
		return xmlLocPath;
    }
    
    /**
     * Gets the image name output.
     * 
     * @param imageFilePath the image file path
     * @return the image name output
     */
    private String getImageNameOut(String imageFilePath)
    {
    	
    	//remove extension
    	String oPTextFile = imageFilePath.substring(0, imageFilePath.lastIndexOf("."));
    	//remove full path
    	oPTextFile = oPTextFile.substring(Math.max(oPTextFile.lastIndexOf('\\'), oPTextFile.lastIndexOf('/')) + 1 , oPTextFile.length());
    	
    	return oPTextFile;
    }
    
    /**
     * Strips the path and the extension from a file name.
     * @param filePath
     * 
     * @return the name without path and extension
     */
    private String getNameWithoutPath(String filePath)
    {
    	String retStr = filePath;
    	
    	if(filePath != null)
    	{
    		// Only the platform separator is looked for. Either way, the text after the last dot
    		// is removed.
    		int index = filePath.lastIndexOf(System.getProperty("file.separator"));
    		
    		if(index > -1)
    		{
    			retStr = filePath.substring(index+1);
    			int dotIndex = retStr.lastIndexOf(".");
    			if(dotIndex > -1)
    				retStr = retStr.substring(0, dotIndex);
    		}
    		else
    		{
    			retStr = filePath;
    			int dotIndex = retStr.lastIndexOf(".");
    			if(dotIndex > -1)
    				retStr = retStr.substring(0, dotIndex);
    		}
    	}
    	
    	return retStr;
    }
}//WFEResultVerifier class ends
