package com.telvizo.sampleutility.application.utility;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.persistence.CghDAO;
import com.telvizo.cgh.dal.persistence.PGSQLSAFDAO;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.SoftHashMap;
import com.telvizo.sampleutility.DNAPlugin.ExecuteDNAUtilityWF;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class UtilityUtil
{
	private final static String POLARITY = "Polarity";
	private final static String GREEN_SAMPLE = "Green Sample";
	private final static String RED_SAMPLE = "Red Sample";
	private final static String ARRAY_ID = "Array ID";
	private static Logger logger = Logger.getLogger(UtilityUtil.class.getName());
	private static String configPropFileName = CGHUtil.getProperty("FEPROPERTY_FILENAME","config/FENOWindows.properties");
	private static Properties FEProp = null;
    private transient static SoftHashMap softmap = new SoftHashMap(0);
	private static boolean usesofthashmap = CGHUtil.getProperty("USE_CACHE_FOR_FE_BARCODE", true);
	
    public static String getUtilityDataPath()
    {
    	//cached data directory path
        String cachePath = CGHUtil.getCachedDataDirectory();
        
        String defaultPath = cachePath + "UtilityApps/";
        // The "UtilityDirectory" property overrides the default under the cached data directory.
        String utilityPath = CGHUtil.getProperty("UtilityDirectory",defaultPath);
        File util = new File(utilityPath);

        if (!util.exists()) {
            boolean created = util.mkdirs();

            // A failed mkdirs is only logged; the path is still returned and later file access
            // fails there.
            if (!created) {
                UtilityUtil.logger.error(util.getAbsolutePath() + " mkdir returned false.");
            }
        }

        utilityPath = util.getAbsolutePath();

        // The result always ends with a separator, e.g. "C:\data\UtilityApps" becomes
        // "C:\data\UtilityApps\", so callers can append file names directly.
        if (!utilityPath.endsWith("/") && !utilityPath.endsWith("\\")) {
            utilityPath = utilityPath + File.separator;
        }

        return utilityPath;
    }	

	/**
	 * Return common application path within which all plugin should reside except for Repository based plugin.
	 */
	public static String getAnalysisAppPath()
	{
		// The path is relative and resolves against the process working directory.
		String appPath = "appPlugins/";

		File pluginFile = new File(appPath); // base for plugin
												// management
		if (!pluginFile.exists())
		{
			boolean created = pluginFile.mkdirs();
			if (!created)
			{
				UtilityUtil.logger.error(pluginFile.getAbsoluteFile() + " mkdirs returned false.");
			}
		}

		return appPath;
	}

	public static boolean isSAFrdbms() {
		// A missing "SAF" entry, or "SERIALIZED" in any case, selects file storage; any other
		// value selects the database.
		String safSource = (String)PersistenceManager.entityPersistenceSourceProps.get("SAF");
        if(safSource == null || safSource.equalsIgnoreCase("SERIALIZED"))
            return false;
        return true;
    }

	/**
	 * This method reads the SAF data from RDBMS
	 * The loading runs on a separate thread which is awaited
	 */
	public static ArrayList<SAFRowData> readSAFobjectRDBMS() throws Exception
	{
    	// The DAO call runs on a worker thread while the caller blocks in join. Only a
    	// CGHException is carried back and rethrown here; any other exception ends the worker with
    	// safList still null.
    	class MyThread extends Thread
    	{
    		public ArrayList<SAFRowData> safList=null;
    		public CGHException error=null;
    		public void run()
    		{
    			try
    			{
    				PGSQLSAFDAO dao = new PGSQLSAFDAO();
    				safList = (ArrayList<SAFRowData>)dao.getValue(null, "getAllData",null );
    			} catch (CGHException e)
    			{
    				error = e;
    				logger.error(e);
    				e.printStackTrace();
    				return;
    			}
    		}
    	}

    	MyThread thread = new MyThread();
    	thread.start();
    	// An interrupt while waiting propagates as InterruptedException through the method's
    	// throws clause.
    	thread.join();
    	if (thread.error != null)
    		throw thread.error;
    	return thread.safList;

	}
	
	/**
	 * Extracts the SAF data of the given scans
	 * from the given SAF list
	 * 
	 */
	public static ArrayList<SAFRowData> getSAFRowData(ArrayList<SAFRowData> safList,ArrayList<String> scans) throws Exception{
		// Returns null, not an empty list, when safList is null. Rows are matched by exact,
		// case-sensitive array id, and scans must not be null.
		ArrayList<SAFRowData> requiredSAFList=null;
		if(safList!=null){
			requiredSAFList=new ArrayList<SAFRowData>();
			for (SAFRowData safRowData : safList) {
				if(scans.contains(safRowData.getArrayID()))
					requiredSAFList.add(safRowData);
			}
		}
		return requiredSAFList;
	}

	/**
	 * This method reads the SAF data from file
	 */
	public static ArrayList<SAFRowData> readSAFobjectFile() throws Exception
	{
        ArrayList<SAFRowData> safList = null;
        if(isSAFrdbms())
        {
        	safList = readSAFobjectRDBMS();
        	WorkSpace.getInstance().set(FEWorkspaceKeys.SAF_OBJECTS, safList);
        	return safList;        	
        }
        
        // else used the serialized file
        ArrayList<SAFRowData> validObjects = new ArrayList<SAFRowData>();

        String fileName = getUtilityDataPath() + "SAFObjects.txt";
        File file = new File(fileName);

        ObjectInputStream ois = null;
        FileInputStream is = null;
        if (file.exists())
        {
            SAFRowData safObject = null;

            try
            {
                is = new FileInputStream(file);
                ois = new ObjectInputStream(is);
                safObject = (SAFRowData) ois.readObject();

                // The loop normally ends with an EOFException at end of stream, which is logged
                // below as a warning. It ends on a null only if a null object was written.
                while (safObject != null)
                {
                    validObjects.add(safObject);
                    safObject = (SAFRowData) ois.readObject();
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                UtilityUtil.logger.error(new CGHException(1000, e));
            }
            catch (FileNotFoundException e)
            {
                UtilityUtil.logger.warn(e);
            }
            catch (ClassNotFoundException e)
            {
                UtilityUtil.logger.error(new CGHException(1000, e));
            }
            catch (IOException e)
            {
                if (e instanceof EOFException)
                {
                    UtilityUtil.logger.warn(e);
                }
                else
                {
                    UtilityUtil.logger.error(new CGHException(1000, e));
                }
            }
            finally
            {
            	if(ois != null)
            		try{ois.close();}catch(Exception e){}
            	if(is != null)
            		try{is.close();}catch(Exception e){}
            }
        }
        else
        {
            UtilityUtil.logger.warn("Utility:: File not found:" + fileName);
        }
        
        // The list is stored in the WorkSpace even when it is empty because the file is missing or
        // unreadable.
        WorkSpace.getInstance().set(FEWorkspaceKeys.SAF_OBJECTS, validObjects);
        return validObjects;
    }

	/**
	 * This method stores the SAF object to RDBMS as seperate thread
	 */
	public static void writeSAFobjectRDBMS(final ArrayList<SAFRowData> data, final boolean cleanUP) throws Exception
	{
    	// A one-element array lets the anonymous thread hand its exception back to the waiting
    	// caller, which rethrows it after join.
    	final Exception[] error = new Exception[1];
    	Thread thread = new Thread()
    	{
			@Override
			public void run() {
				try
				{
					logger.debug("writeSAFobjectRDBMS() called");
					if(data!=null)
					{
						logger.debug("Saf List Size="+data.size());
						PGSQLSAFDAO dao = new PGSQLSAFDAO();
						ArrayList<String> arrIds = new ArrayList<String>();
						for(int i=0;i<data.size();i++)
						{
							arrIds.add(data.get(i).getArrayID());
						}
						// The rows whose ids are absent from this list are deleted before the
						// given rows are written; ids are collected first for that reason.
						if(cleanUP)
						{
							dao.deleteOnesNotInThisList(arrIds);
						}		
	
						
						HashMap<String,String> properties = new HashMap<String, String>();
						properties.put("IN_TRANSACTION", "");
						for(int i=0;i<data.size();i++)
						{
							dao.setValue("", "", data.get(i), properties);
						}
					}
					
				}
				catch(Exception e)
				{
					error[0] = e;
					logger.error(e);
					e.printStackTrace();
					return;
				}
			}

    	};
    	thread.start();
    	try
    	{
			thread.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if (error[0] != null)
			throw error[0];

	}

	
	/**
	 * Saves the SAF data objects to RDBMS as seperate thread.
	 * 
	 * @param data
	 * @throws Exception
	 */
	public static void saveSAFList(final ArrayList<SAFRowData> data) throws Exception
	{
    	// Same pattern as writeSAFobjectRDBMS without the cleanup step: rows are only written,
    	// none are deleted.
    	final Exception[] error = new Exception[1];
    	Thread thread = new Thread()
    	{
			@Override
			public void run() {
				try
				{
					logger.debug("writeSAFobjectRDBMS() called");
					if(data!=null)
					{
						logger.debug("Saf List Size="+data.size());
						CghDAO dao = new PGSQLSAFDAO();
						
						HashMap<String,String> properties = new HashMap<String, String>();
						properties.put("IN_TRANSACTION", "");
						for(int i=0;i<data.size();i++)
						{
							dao.setValue("", "", data.get(i), properties);
						}
					}
					
				}
				catch(Exception e)
				{
					error[0] = e;
					logger.error(e);
					e.printStackTrace();
					return;
				}
			}

    	};
    	thread.start();
    	try
    	{
			thread.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if (error[0] != null)
			throw error[0];

	}

	/**
	 * This method delete the SAF object to RDBMS as seperate thread
	 */
	public static void deleteSAFobjectsRDBMS(final ArrayList<SAFRowData> data) throws Exception
	{
    	final Exception[] error = new Exception[1];
    	Thread thread = new Thread()
    	{
			@Override
			public void run() {
				try
				{
					if(data!=null)
					{
						PGSQLSAFDAO dao = new PGSQLSAFDAO();
						HashMap<String,String> properties = new HashMap<String, String>();
						
						properties.put("IN_TRANSACTION", "");
						ArrayList<String> arrIds = new ArrayList<String>();
						for(int i=0;i<data.size();i++)
						{
							arrIds.add(data.get(i).getArrayID());
						}
						// Rows are deleted by array id only; other fields of the given rows are
						// ignored.
						dao.deleteList(arrIds);					    	
						
					}
				}
				catch(Exception e)
				{
					error[0] = e;
					logger.error(e);
					e.printStackTrace();
					return;
				}
			}

    	};
    	thread.start();
    	try
    	{
			thread.join();
		} catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		if (error[0] != null)
			throw error[0];
	}
	
	
	/**
	 * Stores the SAF row in case of RDBMS.
	 * @param row
	 */
	public static void addSAFRow(SAFRowData row)
	{
        // In serialized mode this does nothing. A database failure is logged, not thrown, so
        // callers cannot tell it happened.
        if(isSAFrdbms())
        {
        	CghDAO dao = new PGSQLSAFDAO();
    		HashMap<String, String> properties = new HashMap<String, String>();
    		properties.put("IN_TRANSACTION", "");

        	try {
				dao.setValue("", "", row, properties);
			} catch (Exception e) {
				UtilityUtil.logger.error(new CGHException(1000, e));
			}
        }
	}

	/**
	 * This method stores the SAF object to file
	 */
    public static void writeSAFobjectFile(ArrayList<SAFRowData> list) throws Exception
    {
        // The WorkSpace is updated before any persistence, so it reflects this list (even null)
        // whether or not the write later succeeds.
        WorkSpace.getInstance().set(FEWorkspaceKeys.SAF_OBJECTS,list);
        if(isSAFrdbms())
        {
        	writeSAFobjectRDBMS(list, false);
        	return;
        }
        String fileName = getUtilityDataPath() + "SAFObjects.txt";
        File file = new File(fileName);

        ObjectOutputStream oos = null;

        if (list == null)
        {
            logger.error("!!  Cannot write null in the file: " + fileName);
            return;
        }

        try
        {
            // FileOutputStream truncates the file, so the whole list replaces the previous
            // contents on each call.
            oos = new ObjectOutputStream(new FileOutputStream(file));

            for (int i = 0; i < list.size(); i++)
            {
                SAFRowData rd = list.get(i);

                // Rows without a green sample are not written, so they are missing the next time
                // the file is read.
                if (rd.getGreenSample() != null)
                {
                    oos.writeObject(rd);
                }
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            UtilityUtil.logger.error(new CGHException(1000, e));
        }
        catch (FileNotFoundException e)
        {
            UtilityUtil.logger.error(new CGHException(1000, e));
        }
        catch (IOException ex)
        {
            UtilityUtil.logger.error(new CGHException(1000, ex));
        }
        finally
        {
            if (oos != null)
            {
                try
                {
                    oos.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * This method reads the list of SAF columns from file
     */
    public static ArrayList<String> readSAFcolumnFile()
    {
        // The four mandatory columns always come first, in this order, whether or not the file
        // exists.
        ArrayList<String> validColumns = new ArrayList<String>();
        validColumns.add(ARRAY_ID);
        validColumns.add(RED_SAMPLE);
        validColumns.add(GREEN_SAMPLE);
        validColumns.add(POLARITY);

        String fileName = getUtilityDataPath() + "SAFColumns.txt";
        File file = new File(fileName);

        BufferedReader bReader = null;
        String str = null;

        if (file.exists())
        {
            try
            {
                bReader = new BufferedReader(new FileReader(file));
                str = bReader.readLine();

                while (str != null)
                {
                    //Checking for the blank length
                    if ((str.length() > 0) && !validColumns.contains(str))
                    {
                        validColumns.add(str);
                    }

                    str = bReader.readLine();
                }
            }
            catch (ArrayIndexOutOfBoundsException e)
            {
                UtilityUtil.logger.error(new CGHException(1000, e));
            }
            catch (FileNotFoundException e)
            {
                UtilityUtil.logger.warn(e);
            }
            catch (IOException e)
            {
                if (e instanceof EOFException)
                {
                    UtilityUtil.logger.warn(e);
                }
                else
                {
                    UtilityUtil.logger.error(new CGHException(1000, e));
                }
            }
            finally
            {
            	if(bReader != null)
            		try{bReader.close();}catch(Exception e){}
            }
        }
        else
        {
            UtilityUtil.logger.warn("Utility:: File not found:" + fileName);
        }

        return validColumns;
    }

    /**
     * This method stores the list of SAF columns to file
     */
    public static void writeSAFcolumnFile(ArrayList<String> list)
    {
        String fileName = getUtilityDataPath() + "SAFColumns.txt";
        File file = new File(fileName);

        BufferedWriter bWriter = null;

        if (list == null)
        {
            logger.error("!!  Cannot write null in the file: " + fileName);
            return;
        }

        try
        {
            bWriter = new BufferedWriter(new FileWriter(file));

            for (int i = 0; i < list.size(); i++)
            {
                // Entries are trimmed on write, which keeps them from being read back as columns
                // distinct from their trimmed form.
                String str = list.get(i).trim();
                bWriter.write(str);
                bWriter.newLine();
            }
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            UtilityUtil.logger.error(new CGHException(1000, e));
        }
        catch (FileNotFoundException e)
        {
            UtilityUtil.logger.error(new CGHException(1000, e));
        }
        catch (IOException e)
        {
            UtilityUtil.logger.error(new CGHException(1000, e));
        }
        finally
        {
            if (bWriter != null)
            {
                try
                {
                    bWriter.close();
                }
                catch (Exception e)
                {
                }
            }
        }
    }

	/**
	 * Function to load FE property file
	 */
	public static void loadFEProperties() throws IOException {
		Properties prop = new Properties();
		FileInputStream inStream = new FileInputStream(configPropFileName);
		prop.load(inStream);
		inStream.close();
		// FEProp is assigned only after a successful load, so a failed load leaves the previous
		// value (null on first use) in place.
		FEProp = prop;
	}

	/**
	 * Function to get the property object of FE
	 */
	public static Properties getFEPropertyObject() {
		if (FEProp == null)
		{
			try
			{
				loadFEProperties();
			}
			catch (Exception e) {
				logger.error(new CGHException(1000, e));
			}
		}
		return FEProp;
	}

	/**
	 * Function to set particular FE property
	 */
	public static void setFEProperty(String key, String value) {
		if (FEProp == null)
		{
			try
			{
				loadFEProperties();
			}
			catch (Exception e) {
				logger.error(new CGHException(1000, e));
			}
		}
		if (FEProp != null)
		{
			FEProp.setProperty(key, value);
			// Every single property change rewrites the whole config file.
			saveConfigPropertiesFile(FEProp);
		}
	}
	
	/**
	 * Function to get particular FE property
	 */
	public static String getFEProperty(String key) {
		if (FEProp == null)
		{
			try
			{
				loadFEProperties();
			}
			catch (Exception e) {
				logger.error(new CGHException(1000, e));
			}
		}
		// Returns "" when no properties could be loaded, and null when the key is missing.
		return (FEProp != null ? FEProp.getProperty(key) : "");
	}

	/**
	 * Function to get the path of location of FE
	 */
	public static String getFELocationPath() {
		String feLocationPath = null;
		feLocationPath = getFEProperty("FENO_Location");
		return feLocationPath;
	}
	
	/**
	 * Save the property objects into the config file
	 * @param props Properties object
	 */
	public static void saveConfigPropertiesFile(Properties props)
	{
		FileOutputStream stream = null;
		try
		{
			stream = new FileOutputStream(configPropFileName);
			if (props != null)
				props.store(stream, "FENOWindows.properties");
		}
		catch (FileNotFoundException e)
		{
			logger.warn(CGHUtil.getDebugMsg(1010, e.getMessage()));
		}
		catch (IOException e)
		{
			logger.warn(CGHUtil.getDebugMsg(1010, e.getMessage()));
		}
		finally
		{
			if (stream != null)
				try
				{
					stream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
		}
	}

	public static String  getBarcodeFromImage(String imagePath)
	{
		String strBarcode = null;
        
        // The flag gates only the lookup; the put below always runs, so the cache still fills when
        // lookups are disabled.
        if (softmap != null && usesofthashmap)
        {
            strBarcode = (String)softmap.get(imagePath);
            if (strBarcode != null)
            {
            	return strBarcode;
            }
        }

		List<String> result = new ArrayList<String>();

		List<String> argList = getArgumentList(imagePath);
		
		if (startFEProcess(result, argList)) {
			// The barcode is taken from the last output line; earlier lines are ignored.
			if (result.size() > 0)
				strBarcode = result.get(result.size() - 1);
		}

		// An empty result is returned as "" and not cached, so a later call for the same image
		// starts the process again.
		if (strBarcode == null)
			return "";
        
        // remember extracted barcode
        softmap.put(imagePath, strBarcode); // put in cache
		return strBarcode;
	}

	public static String  getXDRScanIdFromImage(String imagePath)
	{
		String scanId = null;

		List<String> result = new ArrayList<String>();

		List<String> argList = getArgumentListXDR(imagePath);
		
		if (startFEProcess(result, argList))
		{
			// Unlike the barcode, the scan id is the first output line. It is null when the
			// process fails or prints nothing.
			if (result.size() > 0)
				scanId = result.get(0);
		}

		return scanId;
	}
	
	/**
	 * Retrieves the Grid Template List from Feno Windows
	 */
	public static List<String> getGridTemplateList() {
		logger.debug("getGridTemplateList() started");
		ArrayList<String> templateList = new ArrayList<String>();
		List<String> argList = getArgumentListGT();
		startFEProcess(templateList, argList);
		logger.debug("getGridTemplateList() end");
		return templateList;
	}
	
	/**
	 * Handles the FEno process launching
	 * @param result Object can be String (for direct value reterival from the process output) or List (for multiple lines)
	 * @param argList Arguments for the exe file
	 * @return boolean Execution status of the entire process
	 */
	public static boolean startFEProcess(Object result, List<String> argList) {
		// Only an IOException or a leading "usage:" line makes this return false. The child's exit
		// code is never checked, and other exceptions are logged while the status stays true.
		boolean isExecutedFine = true;
		
		ProcessBuilder pb = new ProcessBuilder(argList);
		// Merging stderr into stdout lets the single reader below drain both streams, so the child
		// cannot stall on a full error pipe.
		pb.redirectErrorStream(true);

		BufferedReader inputReader = null;

		try {
			Process p = pb.start();

			inputReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String strLine = null;
			int lineCnt = 0;

			while ((strLine = inputReader.readLine()) != null) {
				lineCnt++;
				// A first output line of "usage:" (trimmed, any case) means the tool did not
				// recognise the switch. From then on, lines are still read and logged but not
				// collected, so the result holds nothing from that run.
				if (isExecutedFine && lineCnt == 1)
					if (strLine.trim().equalsIgnoreCase("usage:")) {
						isExecutedFine = false;
						logger.error("Provided Switch is not present in Selected FE Version.");
					}
				if (isExecutedFine) {
					// to add the line into result list
					if (result instanceof List) {
						((List)result).add(strLine);
					}
					// to return the value of the only line present in the process output.
					else if (result instanceof String) {
						// Assigning a String here rebinds only the local parameter, so a caller
						// passing a String sees no change; only a List argument receives the
						// output lines.
						result = strLine;
					}
				}
				
				logger.debug(strLine);
			}
		} catch (IOException e) {
			isExecutedFine = false;
			e.printStackTrace();
			logger.error("IOException on running process", e);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			logger.error("Out of Memory Error occured on running process", e);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Exception occured on running process", e);
		} finally {
			if (inputReader != null)
				try {
					inputReader.close();
				} catch (IOException ee) {
					ee.printStackTrace();
				}
		}
		
		return isExecutedFine;
	}

	/**
	 * Retrieves the Protocol List from Feno Windows
	 */
	public static List<String> getProtocolList() {
		logger.debug("getProtocolList() started");
		ArrayList<String> protocolList = new ArrayList<String>();
		List<String> argList = getArgumentListProtocol();
		startFEProcess(protocolList, argList);
		logger.debug("getProtocolList() end");
		return protocolList;
	}
	
	/**
	 * Gives the file path ended with file separator
	 */
	public static String getLocation()
	{
		String startPath = getFELocationPath();
		
		// Callers append the executable name directly, so a separator is added unless one is
		// already present.
		if (!startPath.endsWith("/") && !startPath.endsWith("\\"))
			startPath = startPath + File.separator;
		return startPath;
	}
	
	/**
	 * Returns the Argument list to execute FE process for setting the CGH license
	 * @param strLicense
	 */
	public static List<String> getArgumentListCGH(String strLicense) {
		List<String> argList = new ArrayList<String>();
		
        argList.add(getLocation() + "FeNoWindows.exe");
        argList.add("-setlicense");
        argList.add(strLicense);
		
		return argList;
	}
	
	/**
	 * Return Argument list for getting license value.
	 */
	public static List<String> getArgumentListForLicense() {
		List<String> argList = new ArrayList<String>();
		
        argList.add(getLocation() + "FeNoWindows.exe");
        argList.add("-getlicensefiletext");
        
		return argList;
	}
	
	/**
	 * Return Argument list for getting license status value.
	 */
	public static List<String> getArgumentListForLicenseStatus() {
		List<String> argList = new ArrayList<String>();
		
        argList.add(getLocation() + "FeNoWindows.exe");
        argList.add("-getlicensestatus");
        
		return argList;
	}

	/**
	 * Returns the Argument list to execute FE process for getting barcode from
	 * the same image
	 * 
	 * @param argImageFile
	 * @return
	 */
	public static List<String> getArgumentList(String argImageFile) {
		List<String> argList = new ArrayList<String>();

		
		argList.add(getLocation() + "FeNoWindows.exe");
	
		argList.add("-b");
		argList.add(argImageFile);

		return argList;
	}
	
	/**
	 * Returns the Argument list to execute FE process for getting XDR scan id
	 * from the same image
	 * 
	 * @param argImageFile
	 * @return
	 */
	public static List<String> getArgumentListXDR(String argImageFile) {
		List<String> argList = new ArrayList<String>();
		String startPath = getFELocationPath();
		
		// Same separator handling as getLocation.
		if (!startPath.endsWith("/") && !startPath.endsWith("\\"))
			startPath = startPath + File.separator;
		argList.add(startPath + "FeNoWindows.exe");
		argList.add("-getxdrscanid");
		argList.add(argImageFile);

		return argList;
	}
	
	/**
	 * Gets the Argument list for retrieving the Grid Template List from Feno
	 * Windows
	 */
    public static List<String> getArgumentListGT()
    {
        List<String> argList = new ArrayList<String>();
		argList.add(getLocation() + "FeNoWindows.exe");
		argList.add("-getgridtemplatelist");

        return argList;
    }
	
	/**
	 * Gets the Argument list for retrieving the Protocol List from Feno Windows
	 */
    public static List<String> getArgumentListProtocol()
    {
        List<String> argList = new ArrayList<String>();
		argList.add(getLocation() + "FeNoWindows.exe");
		argList.add("-getprotocollist");

        return argList;
    }

	/**
	 * gives the list of all columns available for SAF file.
	 */
    public static ArrayList<String> getSAFColumns()
    {
		ArrayList<String> columnNames = readSAFcolumnFile();
    	//Get the Attributes list from the Projects MicroArray object
		WorkSpace workSpace = WorkSpace.getInstance();
		ArrayList<String> MA_Columns = new ArrayList<String>();
		if(workSpace.getMicroArrays() !=null)
		{
			// Micro-array attribute names are appended after the file columns, skipping any
			// already present there.
			ArrayList<String> attributeNames = workSpace.getMicroArrays().getMicroArrayAttributeNames();
			if(attributeNames != null && attributeNames.size()>0)
				for(int i=0;i<attributeNames.size();i++)
				{
					String attr = attributeNames.get(i);
					if(!columnNames.contains(attr))
					{
						MA_Columns.add(attr);
					}
				}
		}
		if(columnNames != null && columnNames.size()>0)
			columnNames.addAll(MA_Columns);
		return columnNames;
    }

	/**
	 * This method returns status whether datatype of given value and parameter
	 * datatype is same.
	 */
	public static boolean isValueValidForDataType(String value, Integer datatypeInteger, String fixOrLiveMV, ArrayList values)
	{		
		return isValueValidForDataType(value, datatypeInteger.intValue(), fixOrLiveMV,values);
	}

	/**
	 * This method returns status whether datatype of given value and parameter
	 * datatype is same.
	 */
	public static boolean isValueValidForDataType(String value, int datatypeInteger, String fixOrLiveMV, ArrayList values)
	{
		// if valus is null then it is invalid for all datatypes.
		if(value==null)
			return false;

		// if value string s blank returns true because correct data type of
		// blank is unknown
		if(value.trim().length()==0)
			return true;
		
		switch (datatypeInteger)
		{
			case 0:
				try
				{
					// The value is parsed untrimmed, so " 5" fails while "5" passes.
					Integer.parseInt(value);
				} catch (NumberFormatException nfe)
				{
					return false;
				}						
				break;
			case 1:
				try
				{
					Double.parseDouble(value);
				} catch (NumberFormatException nfe)
				{
					return false;
				}
				
				break;
			case 2:
				// String not required validation
				// check with the value is proper options.
 
				if (fixOrLiveMV.equalsIgnoreCase("FIX_MULTI_VALUED") && values != null && values.size() > 0) 
				{
					int j;
					for (j = 0; j < values.size(); j++)
					{
						String allowedValue = (String) values.get(j);
						if (value.trim().equalsIgnoreCase(allowedValue.trim()))
						{
							return true;
						}
					}
					if(j==values.size())
					{
						return false;
					}
				}
				break;
				
			case 4:
				// Only "true" or "false" in any case is accepted, untrimmed, so "true " fails.
				if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))
				{
					return true;
				}
				else
				{
					return false;
				}
		}

		// Type codes not handled above accept any non-blank value.
		return true;
	}
    
	/**
	 * Read SAF data from SAF object and the sample. Also adds these SAF data
	 * to the SAF data from MicroArraySet, if any MicroArraySet present.
	 * 
	 */
    public static ArrayList readSAFDataObject() throws Exception
    {
		// In file mode this is the same list instance that readSAFobjectFile stored in the
		// WorkSpace, so the addAll below also adds the micro-array rows to that shared list.
		ArrayList safData = readSAFobjectFile();
		// add the SAF object like properties
		WorkSpace workSpace = WorkSpace.getInstance();
		if(workSpace.getMicroArrays() != null)
		{
			ArrayList MicroArraySAFData = workSpace.getMicroArrays().getSAFDataListForMicroArrays();
			if(MicroArraySAFData != null && MicroArraySAFData.size()>0)
			{
				safData.addAll(MicroArraySAFData);
			}
		}
		return safData;
    }
    
	/**
	 * This method add the changes to microarray also.
	 */
    public static void writeSAFDataObject(ArrayList safData) throws Exception 
    {
    	ArrayList microArraySafData = new ArrayList();    	
    	ArrayList fileSafData = new ArrayList();
    	
    	for(int i=0;i<safData.size();i++)
    	{
    		// Micro-array rows are saved through their own saveChanges and are kept out of the
    		// list passed to writeSAFobjectFile, so only the remaining rows reach the SAF file or
    		// database.
    		if(safData.get(i) instanceof MicroArray.MicroArraySAFRowData)
    		{
    			microArraySafData.add(safData.get(i));
    			MicroArray.MicroArraySAFRowData row = (MicroArray.MicroArraySAFRowData)safData.get(i);
    			row.saveChanges();    			
    		}
    		else
    		{
    			fileSafData.add(safData.get(i));
    		}
    	}
        
    	writeSAFobjectFile(fileSafData);
    }

	/**
	 * This method set the tooltips for mandatory columns
	 */
	public static void setToolTipForMandatoryColumns(JComponent component,String column)
	{
		if (column == null)
			return;
		if (column.equalsIgnoreCase(ARRAY_ID))
		{
			component.setToolTipText("This is a unique ID to identify the image packs.");
		}
		else if (column.equalsIgnoreCase(GREEN_SAMPLE))
		{
			component.setToolTipText("Sample associated with the Green Channel of the image.");
		}
		else if (column.equalsIgnoreCase(RED_SAMPLE))
		{
			component.setToolTipText("Sample associated with the Red Channel of the image.");
		}
		else if (column.equalsIgnoreCase(POLARITY))
		{
			component.setToolTipText("Polarity value identifies whether the image is dye-flipped.");
		}
		else {
			component.setToolTipText(column);
		}

	}

	/**
	 * Terminates the workflow if the given object is a DNA utility workflow.
	 */
	public static void terminateUtilityWF(Object obj)
	{
		if(obj!=null && obj instanceof ExecuteDNAUtilityWF)
		{
            ((ExecuteDNAUtilityWF)obj).terminateWorkflow();
        }
	}

	/**
	 * This method set the tooltips for mandatory columns
	 */
	public static void setToolTipForMandatoryColumns(CGHHeaderRenderer component,String column)
	{
		setToolTipForMandatoryColumns((JComponent)component, column);
	}

	/**
	 * Checks if the image is a cropped image.
	 * @param imagePath
	 * @return
	 */
	public static boolean checkIfImageIsCropped(String imagePath) {
		String operation = "checkifcropped";
		List<String> result = new ArrayList<String>();
		List<String> argList = new ArrayList<String>();
		argList.add(getLocation() + "FeNoWindows.exe");
		argList.add("-" + operation);
		argList.add(imagePath);
		boolean isExecutedFine = startFEProcess(result, argList);

		String croppedImageSign = "";
		if (isExecutedFine)
		{
			if (result.size() > 0)
				croppedImageSign = result.get(result.size() - 1);
		}

		// Based on the image cropped or not, the sign will be returned from FE
		if (croppedImageSign.equalsIgnoreCase("IsCropped"))
			return true;
		else
			return false;
	}
	
	/**
	 * Saves the given metric set into FE
	 * 
	 * @return the status whether the metric set is saved into FE or not
	 * @param metricSet
	 *            set to save into FE
	 */
	public static boolean saveMetricSet(String metricSet)
	{
		String operation = "addmetricset";
		List<String> result = new ArrayList<String>();
		List<String> argList = new ArrayList<String>();
		argList.add(getLocation() + "FeNoWindows.exe");
		argList.add("-c");
		argList.add(operation);
		argList.add(metricSet);
		boolean isExecutedFine = startFEProcess(result, argList);

		String addMetricResult = "";
		if (isExecutedFine)
		{
			if (result.size() > 0)
				addMetricResult = result.get(result.size() - 1);
		}

		// Success is a substring match on the last output line; a failed run leaves the empty
		// string and gives false.
		if (addMetricResult.contains("Successful"))
			return true;
		else
			return false;
	}
	
	/**
	 * Retrieves the array id based on the given parameters
	 * 
	 * @param isCreateSAFBasedOnImage is true if SAF needs to be created based on the presence of image, no other parameters are considered
	 * @param fileName name of a hyb/res/archive file 
	 * @param strImageFile name of the image file
	 * @return Array Id that is valid
	 */
    public static String getArrayIdFromParameters(boolean isCreateSAFBasedOnImage, String fileName, String strImageFile) {
		// From FE file, setting array ID
		String strArrayId = fileName;
		
		if (isCreateSAFBasedOnImage)
		{
			// considering only the image file to name the array id
			if (strImageFile != null && CytoUtil.isFEImage(strImageFile))
			{
				if (fileName != null)
					strArrayId = fileName;
				else
				{
					// for FE, get barcode from image
					strArrayId = getBarcodeFromImage(strImageFile);
					
					// A barcode lookup that finds nothing yields "" here, not null.
					return strArrayId;
				}
			}
		}
		else if (strArrayId != null && strArrayId.length() > 12)
		{
			// Only when the SAF is not image-based, ids longer than 12 characters are cut to their
			// first 12, e.g. "ABCDEFGHIJKLMN" (14) becomes "ABCDEFGHIJKL". The image-based path
			// returns fileName untruncated.
			strArrayId = strArrayId.substring(0,12);
		}
		
		return strArrayId;
	}

	/**
	 * Checks if an iamge is a third party one.
	 * @param imagePath
	 * @return
	 */
	public static boolean checkifThirdPartyImage(String imagePath) {
		String operation = "checkifthirdpartyimage";
		List<String> result = new ArrayList<String>();
		List<String> argList = new ArrayList<String>();
		argList.add(getLocation() + "FeNoWindows.exe");
		argList.add("-" + operation);
		argList.add(imagePath);
		boolean isExecutedFine = startFEProcess(result, argList);

		String thirdPartyImageSign = "";
		if (isExecutedFine)
		{
			if (result.size() > 0)
				thirdPartyImageSign = result.get(result.size() - 1);
		}

		boolean thirdPartyImage = false;
		try
		{
			// Anything other than output containing "NotThirdParty" counts as third party,
			// including empty output from a failed run.
			if (thirdPartyImageSign.contains("NotThirdParty"))
				thirdPartyImage = false;
			else
				thirdPartyImage = true;
		}
		catch (Exception e)
		{
			logger.error(e);
		}
		return thirdPartyImage;
	}
	
}
