/*
 * Imports feature extraction results. doJob takes a comma-separated list of XML result file paths
 * from workspace key 30704 and parses each existing file into FEData records, handing each
 * non-null list to a new FEListHome through addFEDataList. Parsing walks FEProjectResults,
 * Extraction, Arrays and Array elements and builds one FEData per Array. Each record holds the
 * protocol name, the array ID, the text output path, the QC report name and folders, and values
 * taken from the Array's ParamsTable. Missing files and parse failures are logged, and doJob still
 * returns true.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.fe.dal.persistent.FEListHome;
import com.telvizo.fe.dal.persistent.hibernate.FEData;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.input.SAXBuilder;

public class WFEResultSaver extends Worker {

	private static Logger objLogger = Logger.getLogger(WFEResultSaver.class.getName());
	
	@Override
	public boolean doJob() {

		objLogger.debug("WFEResultSaver is called");

		WorkSpace objWorkSpace = WorkSpace.getInstance();
		
		/* Get the inpt file paths */
		Object objImportFiles = objWorkSpace.get(30704);
		// The key is cleared as soon as it is read, so a later doJob call finds null and does not
		// import the same files again.
		objWorkSpace.set(30704,null);
		
		if ( objImportFiles == null ) {
			objLogger.error ( "FE Import file path is null");
		}
		else {
			String strNames = objImportFiles.toString();
			if ( strNames != null ) {
				// Each comma-separated entry is used as a path exactly as given, so any
				// surrounding spaces stay part of the file name.
				String objFilePaths[] = strNames.split(",");
				
				if ( objFilePaths != null ) {
					for ( String strName : objFilePaths ) {
						if ( strName != null ) {
							File objFile = new File(strName);
							if ( objFile.exists() ) {
								// getFEData returns null when parsing fails or nothing was
								// collected; such a file is logged and skipped.
								List<FEData> objUpdatedResults = WFEResultSaver.getFEData ( objFile );
								if ( objUpdatedResults == null ) {
									objLogger.error ( "No FE data present in the xml file");
								}
								else {
									// A new FEListHome is created for each file, and all records
									// of that file are passed in as one list.
									FEListHome objFeListHome = new FEListHome ();
									objFeListHome.addFEDataList ( objUpdatedResults);
								}
							}
							else {
								objLogger.error("FE output file is not present : " + strName);
							}
						}
					}
				}
			}
		}
		// Returns true whatever happened to the individual files; failures show up only in the
		// log.
		return true;
	}
	

	/**
	 * This method is called for parsing the feature extraction output.
	 * @param objFile
	 */
	private static List<FEData> getFEData (File objFile ) {
		// Stays null for a null or missing file; otherwise it holds whatever
		// parseFileAndExtractFEData yields.
		List<FEData> objUpdatedResults  = null; 
		if ( objFile != null ) {
			
			if ( objFile.exists() ) {
				objLogger.debug("xml file present");
				objUpdatedResults = parseFileAndExtractFEData(objFile);
			}
		}
		return objUpdatedResults;
	}

	/**
	 * This method is used for extracting the FE data from the XML output file.
	 * @param objFile
	 * @return
	 */
	private static List<FEData> parseFileAndExtractFEData(File objFile) {
		// With these settings the builder rejects any document carrying a DOCTYPE declaration and
		// does not fetch or expand external entities. Such a document fails in build, the failure
		// is logged below, and the method yields null.
		SAXBuilder jdomBuilder = new SAXBuilder ();
		jdomBuilder.setFeature("http://apache.org/xml/features/disallow-doctype-decl",true);
		jdomBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		jdomBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		jdomBuilder.setExpandEntities(false);

		Document doc = null;
		Element objTopNode  = null;

		List<FEData> objUpdatedResults = null;

		// Any read or parse failure is caught and logged, leaving objTopNode null so the method
		// returns null.
		try (FileInputStream fis = new FileInputStream (objFile.getAbsolutePath ())) {
			InputStreamReader isr = new InputStreamReader (fis);
			doc = jdomBuilder.build(isr);
			objTopNode = doc.getRootElement ();
			fis.close ();
		}
		catch (Exception objEx ) {
			objLogger.error(objEx);
		}
		if ( objTopNode == null ) {
			return objUpdatedResults;
		}

		objLogger.debug("xml parse successfully");

		List<Element> objProjectFERes = objTopNode.getChildren("FEProjectResults");
		
		List<Element> objDataSource = null;
		List<Element> objArrays = null;
		
		if ( objProjectFERes == null || objProjectFERes.size() < 1 ) {
			return objUpdatedResults;
		}
		
		for ( int nCount=0; nCount < objProjectFERes.size(); nCount++ ) {
			
			objDataSource = objProjectFERes.get(nCount).getChildren("Extraction");
			
			// An FEProjectResults without Extraction, a missing Arrays element or an empty Array
			// list ends the whole parse at once, returning the records collected so far, or null
			// if there are none.
			if ( objDataSource == null || objDataSource.size() == 0 ) {
				return objUpdatedResults;
			}
			
			for ( int nInnerCount =0; nInnerCount < objDataSource.size(); nInnerCount++ ) {
				// The protocol name stays null when the Extraction has no Protocol child, and it
				// is copied onto every FEData built for this Extraction.
				String strFeProtocol = null;
				
				Element objProtocolNode = objDataSource.get(nInnerCount).getChild("Protocol");
				
				if ( objProtocolNode != null ) {
					strFeProtocol = objProtocolNode.getAttributeValue("Name");
				}
				objLogger.debug("fe protocol : " + strFeProtocol);
				
				Element objArraysNode = objDataSource.get(nInnerCount).getChild("Arrays");
				
				if ( objArraysNode == null ) {
					return objUpdatedResults;
				}
				
				objArrays = objArraysNode.getChildren("Array");
				
				if ( objArrays == null || objArrays.size() < 1 ) {
					return objUpdatedResults;
				}
				
				// The list is created only once an Arrays element with at least one Array is
				// found.
				if ( objUpdatedResults == null ) {
					objUpdatedResults = new ArrayList<FEData>();
				}
				
				for ( int nArrayCount=0; nArrayCount < objArrays.size(); nArrayCount++ ) {
					FEData objUpdateData = new FEData();
					objUpdateData.setFeProtocol(strFeProtocol);
					Element objArrayNode = objArrays.get(nArrayCount);
					if ( objArrayNode != null ) {
						objUpdateData.setArrayId(objArrayNode.getAttributeValue("ID"));
					}
					
					// Get the text file path
					Element objTextFile = objArrays.get(nArrayCount).getChild("TextFile");
					if ( objTextFile != null ) {
						objUpdateData.setFeTextOutputFileLocation(objTextFile.getAttributeValue("path"));
					}
					
					// Get the QC Report path
					
					Element objQCReport = objArrays.get(nArrayCount).getChild("QCReport");
					if ( objQCReport != null ) {
						String objPath = objQCReport.getAttributeValue("path");
						
						// The path is split on both slash kinds and rebuilt with the platform
						// separator. On a '/' platform, "/data/run1/qc.pdf" keeps its leading "/"
						// and gives the tokens data, run1 and qc.pdf (count 3). data is appended
						// with a separator and run1 without one, since 3 < 3 fails, and qc.pdf is
						// kept as the file name. This makes the folder "/data/run1" and the
						// location "/data/run1/qc.pdf".
						StringBuilder strDirPath = new StringBuilder();
						String strFileName = "";
						// A leading forward slash is kept as one '/', while a leading backslash
						// becomes two backslashes in the rebuilt folder.
						if(objPath.startsWith("\\") || objPath.startsWith("/"))
							strDirPath.append(objPath.startsWith("/") ? "/" : "\\\\");
						
						// Split the path into the directory part and the report file name
						StringTokenizer objTokenizer = new StringTokenizer(objPath, "\\/");
						int nTokenCount = objTokenizer.countTokens();
						int nCounter = 0;
						while(objTokenizer.hasMoreTokens()){
	    				    String strToken=objTokenizer.nextToken();
	    				    nCounter+=1;
	    				    // The last token is taken as the file name and is never added to the
	    				    // folder part.
	    				    if(nCounter == nTokenCount){
	    				    	strFileName=strToken;
	    				    	continue;
	    				    }
	    				    strDirPath.append(strToken);
	    				    if(nCounter+1 < nTokenCount)
	    				    	strDirPath.append(File.separator);
						}
						objUpdateData.setQcReportName(strFileName);
						if(strDirPath != null){
							objUpdateData.setQcReportLocation(strDirPath.toString()+File.separator+strFileName);
							objUpdateData.setDataDirectoryLocation(strDirPath.toString());
						}

					}

					Element objParamsTable = objArrays.get(nArrayCount).getChild("ParamsTable");
					
					// An Array without a ParamsTable is still stored with the fields gathered so
					// far.
					if ( objParamsTable == null ) {
						objUpdatedResults.add(objUpdateData);
						continue;
					}
					
					List<Element> objData = objParamsTable.getChildren("Param");
					
					if ( objData == null ) {
						return objUpdatedResults;
					}
					//Extract the information
					for ( int nDataCount=0; nDataCount < objData.size(); nDataCount++ ) {
						Element objParam = objData.get(nDataCount);
						String name = objParam.getAttributeValue("name");
						String value = objParam.getAttributeValue("value");
						// Parameter names are compared ignoring case, unknown names are skipped,
						// and a later duplicate name overwrites an earlier value.
						if ( name.equalsIgnoreCase("FeatureExtractor_Barcode") ) {
							objUpdateData.setBarcode(value);
						} 
						else if ( name.equalsIgnoreCase("FeatureExtractor_ExtractionTime")) {
							if ( value != null ) {
								// The time is parsed with English month names; when parsing fails
								// the date stays unset and only an error is logged.
								SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyy hh:mm:ss",Locale.ENGLISH);
								try {
									long datetime = format.parse(value).getTime();
									objUpdateData.setExtractionDate(new Date(datetime));
								} catch (Exception e) {
									objLogger.error("Exception while parsing date",e);
								}
							}
						}
						else if ( name.equalsIgnoreCase("FeatureExtractor_Version")) {
							objUpdateData.setFeVersion(value);
						}
						else if ( name.equalsIgnoreCase("FeatureExtractor_UserName")) {
							// The value given in the file is not used here; the user name of the
							// current session is stored instead.
							objUpdateData.setUser(AbstractPersistenceType.getInstance().getCurrentLoggedInUserName());
						}
					}
					objUpdatedResults.add(objUpdateData);
				}

			}

		}
		objLogger.debug("Before return : " + objUpdatedResults.size());
		return objUpdatedResults;
	}
}
