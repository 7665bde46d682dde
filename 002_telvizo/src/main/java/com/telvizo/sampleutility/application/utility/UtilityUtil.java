/*
 * Static helpers that keep a list of SAF rows (array ID, sample and polarity columns plus extra
 * columns) either in a database through PGSQLSAFDAO or in a serialized SAFObjects.txt file under
 * the utility data directory. The "SAF" persistence property picks the store, and every read or
 * write also publishes the current list to the WorkSpace. Column names come from a plain-text
 * SAFColumns.txt, merged with fixed defaults and the workspace microarray attributes. A lazily
 * loaded properties file gives the location of an external FE executable; startFEProcess runs it
 * with switches built by the getArgumentList helpers and collects its output lines, which the
 * barcode, scan ID, crop, scanner, metric set and protocol methods then read. Most database calls
 * run on a worker thread that the caller joins, and any failure is rethrown on the calling thread.
 */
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
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

public class UtilityUtil {
	/**
	 * Default column names that readSAFcolumnFile always puts first and that
	 * setToolTipForMandatoryColumns matches case-insensitively.
	 */
	private static final String POLARITY = "Polarity";
	private static final String GREEN_SAMPLE = "Green Sample";
	private static final String RED_SAMPLE = "Red Sample"; 
	private static final String ARRAY_ID = "Array ID";

	private static Logger logger = Logger.getLogger(UtilityUtil.class.getName());
	/**
	 * Path of the FE properties file, fixed at class load; loadFEProperties reads it and
	 * saveConfigPropertiesFile overwrites it.
	 */
	private static String configPropFileName = CGHUtil.getProperty("FEPROPERTY_FILENAME", "config/FENOWindows.properties");
	/**
	 * Cached properties, null until loadFEProperties succeeds; each getter and setter retries the
	 * load while it is null.
	 */
	private static Properties FEProp = null;
	/**
	 * Cache from image filename to barcode, used by getBarcodeFromImage.
	 */
	private static transient SoftHashMap softmap = new SoftHashMap(0);
	/**
	 * When false the cache is not read, though getBarcodeFromImage still stores new barcodes in
	 * it.
	 */
	private static boolean usesofthashmap = CGHUtil.getProperty("USE_CACHE_FOR_FE_BARCODE", true);

	/**
	 * Gets path to utility data (absolute)
	 * @return  path to utility data
	 */
	public static String getUtilityDataPath() {
		// The UtilityDirectory property overrides the default, which is the cached data directory
		// plus UtilityApps/.
		File f = CytoUtil.getCanonicalizedFile(null, CGHUtil.getProperty("UtilityDirectory", CGHUtil.getCachedDataDirectory() + "UtilityApps/"), true);
		// A failed mkdirs is only logged; the path is returned anyway and callers then meet a
		// missing directory.
		if ( !f.exists() ) {
			if ( !f.mkdirs() ) {
				UtilityUtil.logger.error( f.getAbsolutePath() + " mkdir returned false.");
			}
		}
		String ret = f.getAbsolutePath();
		// Callers append file names directly, so a trailing separator is ensured; e.g. a path
		// ending in UtilityApps gets File.separator appended, while one already ending in / or \
		// is kept.
		if ( !( ret.endsWith("/")|| ret.endsWith("\\")) ) {
			ret += File.separator;
		}
		return ret;
	}

	/**
	 * Resolved against the working directory; the relative string itself is returned, not the
	 * absolute path.
	 */
	public static String getAnalysisAppPath() {
		String raw = "appPlugins/";
		File f = new File(raw);
		if ( !f.exists() ) {
			if ( !f.mkdirs() ) {
				UtilityUtil.logger.error( f.getAbsoluteFile() + " mkdirs returned false.");
			}
		}
		return raw;
	}


	public static boolean isSAFrdbms() {
		boolean ret = false;
		// A missing SAF entry or the value SERIALIZED (any case) selects the file store; any other
		// value selects the database.
		String val = (String) PersistenceManager.entityPersistenceSourceProps.get("SAF");
		if(val != null && !val.equalsIgnoreCase("SERIALIZED")){
			ret =true;
		}
		return ret;
	}

	public static ArrayList<SAFRowData> readSAFobjectRDBMS() throws Exception{
		// Local thread class that hands the DAO result or CGHException back through public fields
		// read after join.
		class MyThread extends Thread {

			public  ArrayList<SAFRowData> safList = null; 
			public CGHException error = null;
			public void run() {
				try{
					CghDAO dao = new PGSQLSAFDAO();
					safList = (ArrayList<SAFRowData>) dao.getValue(null, "getAllData", null);
				} catch (CGHException e) {
					error = e;
					UtilityUtil.logger.error(e);
					e.printStackTrace();
				}

			}
		}
		// The caller blocks until the worker finishes; an InterruptedException from join
		// propagates to the caller.
		MyThread t = new MyThread();
		t.start();
		t.join();
		// A DAO failure is rethrown on the calling thread; on success the result is whatever
		// getAllData returned.
		if (t.error != null) {
			throw t.error;
		}
		return t.safList;
	}


	/**
	 * Keeps the rows whose array ID is in arrayIDs, in safList order; a null safList gives null
	 * and an empty one an empty list. arrayIDs must be non-null whenever safList is non-null.
	 * Lookup uses List.contains, so cost grows with both sizes.
	 */
	public static ArrayList<SAFRowData> getSAFRowData(ArrayList<SAFRowData> safList, ArrayList<String> arrayIDs) throws Exception{
		ArrayList<SAFRowData> ret = null;
		if(safList != null)
		{

			ret  = new ArrayList<SAFRowData>();
			for(SAFRowData value:safList)
			{
				if (arrayIDs.contains(value.getArrayID()))
				{
					ret.add(value);
				}
			}
		}
		return ret;
	}



	/**
	 * Reads the SAF rows from the database or from the SAFObjects.txt file
	 * and creates an ArrayList of SAFRowData objects
	 * @return an ArrayList of SAFRowData objects
	 * @throws Exception
	 */
	public static ArrayList<SAFRowData> readSAFobjectFile() throws Exception  {
		ArrayList<SAFRowData> array = null;
		// Database mode skips the file entirely and publishes the database list to the workspace.
		if( isSAFrdbms() ) {
			ArrayList<SAFRowData> rdbmsArray = readSAFobjectRDBMS();
			WorkSpace.getInstance().set(FEWorkspaceKeys.SAF_OBJECTS,rdbmsArray);
			return  rdbmsArray ;			
		}
		array = new ArrayList<SAFRowData>();
		String fileName = UtilityUtil.getUtilityDataPath() + "SAFObjects.txt";
		File f = new File(fileName);
		// A missing file is not an error: an empty list is published and returned.
		if (f.exists() ) {
			try(FileInputStream fis =  new FileInputStream(f);
					CGHUtil.CustomInputStream oIs = new CGHUtil.CustomInputStream(fis)){
				Object obj = oIs.readObject();
				// Objects are read until readObject returns null; an EOFException also ends the
				// loop, is logged only as a warning, and the rows read before it are kept.
				while (obj != null) {
					array.add((SAFRowData) obj);
					obj = oIs.readObject();
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				UtilityUtil.logger.error( new CGHException( 1000, ex));
			}catch (FileNotFoundException  ex) {
				UtilityUtil.logger.warn(  ex);
			} catch (IOException ex) {
				// Only EOF is treated as a normal end; other I/O errors and unknown classes are
				// logged as errors, and whatever was read is still published and returned.
				if(ex instanceof EOFException)
				{
					UtilityUtil.logger.warn(  ex);
				} else
					UtilityUtil.logger.error( new CGHException( 1000, ex));
			} catch (ClassNotFoundException ex) {
				UtilityUtil.logger.error( new CGHException( 1000, ex));
			} 		
		}else
		{
			UtilityUtil.logger.warn("Utility:: File not found:" + fileName  );
		}		
		// The workspace receives the file list even when it is empty or partial.
		WorkSpace.getInstance().set(FEWorkspaceKeys.SAF_OBJECTS,array);

		return array;
	}

	/**
	 * Upserts each row through setValue with the IN_TRANSACTION attribute; when cleanUP is true it
	 * first passes the array IDs of all given rows to deleteOnesNotInThisList. A null list does
	 * nothing.
	 */
	public static void writeSAFobjectRDBMS(final ArrayList<SAFRowData> data, final boolean cleanUP) throws Exception {
		final Exception[] error = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				PGSQLSAFDAO dao = null;
				try{
					UtilityUtil.logger.debug("writeSAFobjectRDBMS() called");
					if(data != null){
						UtilityUtil.logger.debug("Saf List Size=" + data.size());
						dao = new PGSQLSAFDAO();
						// IDs are gathered in row order; duplicates are kept.
						ArrayList<String> deleteList = new ArrayList<String>();
						for(int i=0;i<data.size();i++)
						{
							deleteList.add(data.get(i).getArrayID());
						}
						
						if(cleanUP)
							dao.deleteOnesNotInThisList(deleteList);
						HashMap attrs = new HashMap();
						attrs.put("IN_TRANSACTION", "");
						for(int i=0;i<data.size();i++)
						{	
							dao.setValue("","",data.get(i),attrs);
						}
					}
				}catch(Exception ex){
					error[0] = ex;
					UtilityUtil.logger.error(ex);
					ex.printStackTrace();
				}
			};
		};
		// Runs on a worker and joins; an interrupt during join is printed and not rethrown, then
		// any error stored by the worker is rethrown.
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		if (error[0] != null) {
			throw error[0];
		}

	}

	
	/**
	 * Same upsert loop as writeSAFobjectRDBMS without the cleanup step, so stored rows absent from
	 * data are left in place.
	 */
	public static void saveSAFList(final ArrayList<SAFRowData> data) throws Exception {
		final Exception[] error = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				CghDAO dao = null;
				try{
					UtilityUtil.logger.debug("writeSAFobjectRDBMS() called");
					if(data != null){
						UtilityUtil.logger.debug("Saf List Size=" + data.size());
						dao = new PGSQLSAFDAO();
						
						HashMap attrs = new HashMap();
						attrs.put("IN_TRANSACTION", "");
						for(int i=0;i<data.size();i++)
						{	
							dao.setValue("","",data.get(i),attrs);
						}
					}
				}catch(Exception ex){
					error[0] = ex;
					UtilityUtil.logger.error(ex);
					ex.printStackTrace();
				}
			};
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		if (error[0] != null) {
			throw error[0];
		}

	}


	/**
	 * Collects the array ID of every given row and deletes them in one deleteList call on a worker
	 * thread; a null list does nothing.
	 */
	public static void deleteSAFobjectsRDBMS(final ArrayList<SAFRowData> data) throws Exception {
		final Exception[] error = new Exception[1];
		Thread t = new Thread() {
			public void run() {
				@SuppressWarnings({ "unchecked", "rawtypes" })
				PGSQLSAFDAO dao = null;
				try{
					if(data != null){
						dao = new PGSQLSAFDAO();
						HashMap attrs = new HashMap();
						attrs.put("IN_TRANSACTION", "");
						ArrayList<String> aListIDs = new ArrayList<String>();
						for(int i=0;i<data.size();i++)
							aListIDs.add(data.get(i).getArrayID());
						dao.deleteList(aListIDs);
					}
				}catch(Exception ex){
					error[0] = ex;
					UtilityUtil.logger.error(ex);
					ex.printStackTrace();
				}
			};
		};
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} 
		if (error[0] != null) {
			throw error[0];
		}
	}
	
	/**
	 * Upserts one row on the calling thread, unlike the threaded writers; in file mode nothing is
	 * stored, and database errors are logged, not thrown.
	 */
	public static  void addSAFRow( SAFRowData row) {
		if( isSAFrdbms() ) {
			CghDAO dao = new PGSQLSAFDAO();
			HashMap attrs = new HashMap();
			attrs.put("IN_TRANSACTION", "");
			try {
				dao.setValue("","",row,attrs);
			} catch ( Exception ex) {
				UtilityUtil.logger.error(new CGHException( 1000, ex).toString() );
			}
		}
	}

	/**
	 * Publishes the list to the workspace before writing, in both modes; database mode upserts
	 * without cleanup.
	 */
	public static void writeSAFobjectFile(ArrayList<SAFRowData> array) throws Exception  {
		WorkSpace.getInstance().set(FEWorkspaceKeys.SAF_OBJECTS,array);
		if( isSAFrdbms() ) {
			writeSAFobjectRDBMS( array,false);
			return;
		}
		String fileName = UtilityUtil.getUtilityDataPath() + "SAFObjects.txt";
		File f = new File(fileName);
		// A null list is logged and nothing is written; the workspace still holds null from the
		// first step.
		if (array == null) {
			UtilityUtil.logger.error("!!  Cannot write null in the file: " + fileName );
			return;
		}
		// Opening the stream truncates SAFObjects.txt, so the file holds only this call's rows.
		try(FileOutputStream fos =  new FileOutputStream(f);
				ObjectOutputStream oOs = new ObjectOutputStream(fos)) {
			for(int i = 0; i < array.size(); i++) {
				SAFRowData rowData = array.get(i);
				String greenSampleName = rowData.getGreenSample();
				// Rows with a null green sample are left out of the file; e.g. of three rows where
				// one lacks a green sample only two are written, while the workspace holds all
				// three.
				if (greenSampleName != null) {
					oOs.writeObject(array.get(i));
				} 
			}
		} catch (IOException | ArrayIndexOutOfBoundsException  ex) {
			UtilityUtil.logger.error( new CGHException( 1000, ex));
		} 

	}

	/**
	 * Returns the four defaults followed by each distinct non-empty line of SAFColumns.txt in file
	 * order; a missing or unreadable file leaves just the defaults. E.g. lines "Polarity", "",
	 * "Batch" give Array ID, Red Sample, Green Sample, Polarity, Batch.
	 */
	public static ArrayList<String> readSAFcolumnFile() {
		ArrayList<String> columns = new ArrayList<String>();
		// Default
		columns.add(ARRAY_ID);
		columns.add(RED_SAMPLE);
		columns.add(GREEN_SAMPLE);
		columns.add(POLARITY);
		String fileName = UtilityUtil.getUtilityDataPath() + "SAFColumns.txt";
		File f = new File(fileName);
		String line = null;
		BufferedReader br= null;
		if (f.exists() ) {
			try {
				br = new BufferedReader(new FileReader(f,StandardCharsets.UTF_8));
				line = br.readLine();
				while( line != null  )
				{
					if (line.length() > 0){
						// Matching is exact and untrimmed, so "polarity" or "Batch " would be
						// added as new columns.
						if (!columns.contains(line)){
							columns.add(line);
						}
					}
					line = br.readLine();
				}
			} catch (ArrayIndexOutOfBoundsException ex) {
				UtilityUtil.logger.error( new CGHException( 1000, ex));
			}catch (FileNotFoundException  ex) {
				UtilityUtil.logger.warn(  ex);
			}  catch (IOException ex) {
				if(ex instanceof EOFException)
				{
					UtilityUtil.logger.warn(  ex);
				} else
					UtilityUtil.logger.error( new CGHException( 1000, ex));
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (Exception e) {
					}
				}
			}
		}else
		{
			UtilityUtil.logger.warn("Utility:: File not found:" + fileName  );
		}
		return columns;
	}

	/**
	 * Overwrites SAFColumns.txt with one trimmed name per line in list order; default names
	 * written here are skipped as duplicates when read back.
	 */
	public static void writeSAFcolumnFile(ArrayList<String> columns) {
		String fileName = UtilityUtil.getUtilityDataPath() + "SAFColumns.txt";
		File f = new File(fileName);
		if (columns == null) {
			UtilityUtil.logger.error("!!  Cannot write null in the file: " + fileName );
			return;
		}
		try(FileWriter fw =  new FileWriter(f,StandardCharsets.UTF_8);
				BufferedWriter out =  new BufferedWriter(fw)) {
			for(int i = 0; i < columns.size(); i++) {
				String str = columns.get(i);
				out.write(str.trim());
				out.newLine();
			}
		} catch (IOException | ArrayIndexOutOfBoundsException  ex) {
			UtilityUtil.logger.error( new CGHException( 1000, ex));
		} 
	}

	/** Property Related Functions**/
	public static void  loadFEProperties() throws IOException {
		// The cached properties are replaced only after a full load; on an IOException FEProp
		// keeps its old value and the exception propagates.
		Properties prop = new Properties();
		try(FileInputStream fis = new FileInputStream(configPropFileName);){
			prop.load(fis);
		};
		FEProp = prop;
	}

	/**
	 * Returns Property Object that can be used to set Values in Properties.
	 * @return object of type Properties
	 */
	public static Properties getFEPropertyObject(){
		// Returns the shared instance, so changes to it are seen by every getter but reach the
		// file only through saveConfigPropertiesFile or setFEProperty; null if loading failed.
		if(FEProp == null) {
			try {
				loadFEProperties();
			} catch (Exception e) {
				UtilityUtil.logger.error( new CGHException( 1000, e));
			}
		}
		return ( FEProp );
	}

	/**
	 * Sets the given FE property and saves the property file.
	 * @param propertyName - Property Name
	 * @param propertyValue - Property Value
	 */
	public static void setFEProperty(String propertyName, String propertyValue){
		if(FEProp == null) {
			try {
				loadFEProperties();
			} catch (Exception e) {
				UtilityUtil.logger.error( new CGHException( 1000, e));
			}
		} if(FEProp != null){
			FEProp.setProperty(propertyName, propertyValue);
			saveConfigPropertiesFile(FEProp);
		}
	}

	/**
	 *  Get property for the given key.
	 * @param key - key 
	 * @return property value
	 */
	public static String getFEProperty(String key){
		if(FEProp == null) {
			try {
				loadFEProperties();
			} catch (Exception e) {
				UtilityUtil.logger.error( new CGHException( 1000, e));
			}
		} 
		// Returns "" when the file could not be loaded, and null when it loaded but lacks the key.
		return  (FEProp != null ? FEProp.getProperty(key) : "");
	}

	/**
	 * Returns path of FENOWindows.exe which is stored property file
	 * @return path of FENOWindows.exe
	 */
	public static String getFELocationPath(){
		return (getFEProperty("FENO_Location"));
	}

	/**
	 * Any I/O failure is logged as a warning with code 1010 and swallowed, so callers cannot tell
	 * whether the file was saved.
	 */
	public static void saveConfigPropertiesFile(Properties properties) {
		FileOutputStream out = null;
		try{
			out = new FileOutputStream ( configPropFileName);
			if( properties !=null) {
				properties.store(out,"FENOWindows.properties" );
			}

		} catch (FileNotFoundException ex){
			UtilityUtil.logger.warn(CGHUtil.getDebugMsg(1010, ex.getMessage()) );

		} catch (IOException ex) {
			UtilityUtil.logger.warn(CGHUtil.getDebugMsg(1010, ex.getMessage()));

		}finally {
			if(out != null){
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}	
	}

	public static String getBarcodeFromImage(String filename){
		String barcode = null;
		// The cache is read only when enabled, but a found barcode is stored whenever the cache
		// exists.
		if(softmap != null && usesofthashmap) {
			barcode = (String)softmap.get(filename);
			if (barcode != null) {
				return barcode;
			}
		}

		List<String> textList = new ArrayList<String>();

		// The barcode is the last output line of the -b switch; e.g. output lines "x" then "y"
		// give "y". A failed run or no output gives "", which is not cached, so the next call runs
		// the executable again.
		if(startFEProcess(textList, getArgumentList(filename)) && !textList.isEmpty()){
			barcode =  textList.get(textList.size() -1);
		}
		if(barcode == null)
		{
			return "";
		}
		if(softmap != null) {
			softmap.put(filename, barcode);
		}
		return barcode;
	}

	/**
	 * Uses the first output line of -getxdrscanid, unlike the barcode lookup, and returns null
	 * rather than "" when nothing is produced.
	 */
	public static String getXDRScanIdFromImage(String filename){
		String ret = null;
		List<String> textList = new ArrayList<String>();
		if(startFEProcess(textList, getArgumentListXDR(filename)) && !textList.isEmpty()){
			ret = textList.get(0);
		}
		return ret;
	}

	public static List<String> getGridTemplateList(){
		UtilityUtil.logger.debug("getGridTemplateList() started");
		ArrayList<String> ret = new ArrayList<String>();
		// The template list is every output line; a failed or usage-only run leaves it empty, and
		// the status is ignored.
		startFEProcess(ret, getArgumentListGT());
		UtilityUtil.logger.debug("getGridTemplateList() end");
		return  ret;
	}
	/**
	 * Starts the process given by arguments, merges stderr into stdout and reads lines until the
	 * stream ends; when ret is a List each accepted line is appended. The result depends on the
	 * output text and on exceptions, not on the exit code: a first line of "usage:" or an
	 * IOException gives false.
	 */
	@SuppressWarnings("unchecked")
	public static boolean startFEProcess(Object ret,List<String> arguments)
	{
		boolean status = true;
		ProcessBuilder pb = new ProcessBuilder(arguments);
		pb.redirectErrorStream(true);
		BufferedReader po = null;
		try {
			Process p =pb.start();
			po = new BufferedReader(new InputStreamReader(p.getInputStream(),StandardCharsets.UTF_8));
			String str= null;
			int lineCount=0;
			while((str =  po.readLine())!= null){
				lineCount++;
				// A first line of "usage:" (trimmed, any case) means the switch is not recognized:
				// status becomes false and later lines are only logged, so the list stays empty.
				if(status && lineCount == 1 &&str.trim().equalsIgnoreCase("usage:")){
					status =false;
					UtilityUtil.logger.error("Provided Switch is not present in Selected FE Version."); 
				}else if(status){
					if(ret instanceof List)
						((List<String>)ret).add(str);
					else if(ret instanceof String )
						ret =  str;
				}
				UtilityUtil.logger.debug(str);  
			}
		} catch (IOException e) {
			// Only an IOException clears the status; OutOfMemoryError and other exceptions are
			// logged and the method still returns true with the lines gathered so far.
			status = false;
			e.printStackTrace();
			UtilityUtil.logger.error("IOException on running process",e); 

		}catch (OutOfMemoryError e) {
			e.printStackTrace();
			UtilityUtil.logger.error("Out of Memory Error occured on running process",e); 

		} catch (Exception e) {
			e.printStackTrace();
			UtilityUtil.logger.error("Exception occured on running process",e); 
		}
		finally {
			// Closing the reader closes the process output stream; the process itself is not
			// waited for or destroyed.
			if(po != null)
				try {
					po.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return status;
	}

	public static List<String> getMetricSetList(){
		UtilityUtil.logger.debug("getMetricSetList() started");
		ArrayList<String> ret = new ArrayList<String>();
		// getArgumentList() returns a fresh mutable list, so switches can be appended per call.
		List<String> lst = getArgumentList();
		lst.add("-getmetricsetlist");
		startFEProcess(ret, lst);
		UtilityUtil.logger.debug("getMetricSetList() end");
		return  ret;	
	}

	/**
	 * Runs FeNoWindows.exe -c addmetricset [MetricSetName]
	 * @return true if the first output line reports success or the program ran fine without output
	 */
	public static boolean addMetricSet(String metricName){
		UtilityUtil.logger.debug("addMetricSet() started");
		boolean successStatus = false;

		List<String> textList = new ArrayList<String>();
		List<String> lst = getArgumentList();
		lst.add("-c");
		lst.add("addmetricset");
		lst.add(metricName);
		boolean ran = startFEProcess(textList, lst);
		UtilityUtil.logger.debug("addMetricSet() end");
		// With output, success needs "Successful" in the first line; with none, the run status
		// decides. E.g. a usage banner leaves the list empty and ran false, so the result is
		// false, while a silent normal run gives true.
		if(textList != null && !textList.isEmpty())
		{
			String str =  textList.get(0);
			if(str.contains("Successful")){
				successStatus = true;
			}
		}else
		{
			successStatus = ran;
		}

		return  successStatus;	
	}

	/**
	 * Runs FeNoWindows.exe -c removemetricset [MetricSetName]
	 * @return true if the first output line reports success or the program ran fine without output
	 */
	public static boolean removeMetricSet(String metricName){
		UtilityUtil.logger.debug("removeMetricSet() started");
		boolean successStatus = false;
		List<String> textList = new ArrayList<String>();
		List<String> lst = getArgumentList();
		lst.add("-c");
		lst.add("removemetricset");
		lst.add(metricName);
		boolean ran = startFEProcess(textList,lst);
		UtilityUtil.logger.debug("removeMetricSet() end");
		// Same decision rule as addMetricSet, applied to the removemetricset command.
		if(textList != null && !textList.isEmpty())
		{
			String str =  textList.get(0);
			if(str.contains("Successful")){
				successStatus = true;
			}
		}else
		{
			successStatus = ran;
		}

		return  successStatus;	
	}

	/**
	 * Runs FeNoWindows.exe -c addprotocol [protocolName]
	 * @return true if the first output line reports success or the program ran fine without output
	 */
	public static boolean addProtocol(String protocolName){
		UtilityUtil.logger.debug("addProtocol() started");
		boolean successStatus = false;

		List<String> textList = new ArrayList<String>();
		List<String> lst = getArgumentList();
		lst.add("-c");
		lst.add("addprotocol");
		lst.add(protocolName);

		boolean ran = startFEProcess(textList,lst);
		UtilityUtil.logger.debug("addProtocol() end");
		// Same decision rule as addMetricSet, applied to the addprotocol command.
		if(textList != null && !textList.isEmpty())
		{
			String str =  textList.get(0);
			if(str.contains("Successful")){
				successStatus = true;
			}
		}else
		{
			successStatus = ran;
		}

		return  successStatus;	
	}

	/**
	 * Runs FeNoWindows.exe -c removeprotocol [protocolName]
	 * @return true if the first output line reports success or the program ran fine without output
	 */
	public static boolean removeProtocol(String protocolName){
		UtilityUtil.logger.debug("removeProtocol() started");
		boolean successStatus = false;
		List<String> textList = new ArrayList<String>();
		List<String> lst = getArgumentList();
		lst.add("-c");
		lst.add("removeprotocol");
		lst.add(protocolName);
		boolean ran = startFEProcess(textList,lst);
		UtilityUtil.logger.debug("removeProtocol() end");
		// Same decision rule as addMetricSet, applied to the removeprotocol command.
		if(textList != null && !textList.isEmpty())
		{
			String str =  textList.get(0);
			if(str.contains("Successful")){
				successStatus = true;
			}
		}else
		{
			successStatus = ran;
		}

		return  successStatus;	
	}

	public static List<String> getProtocolList(){
		UtilityUtil.logger.debug("getProtocolList() started");
		ArrayList<String> ret = new ArrayList<String>();
		// Every output line of -getprotocollist becomes an entry; failures give an empty list.
		startFEProcess(ret, getArgumentListProtocol());
		UtilityUtil.logger.debug("getProtocolList() end");
		return  ret;	
	}

	/**
	 * Base argument list holding only the executable path built from getLocation.
	 */
	private static List<String> getArgumentList() {
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		return lst;
	}
	public static String getLocation() {
		String path = getFELocationPath();
		// Adds File.separator when the FENO_Location value has no trailing slash or backslash, so
		// "fe" becomes "fe" plus the separator and "fe/" is kept as is.
		if(!path.endsWith("/") && !path.endsWith("\\")) {
			path = path + File.separator  ;
		}
		return path;
	}

	/**
	 * Builds the -setlicense call with the given string as its one argument.
	 */
	public static List<String> getArgumentListCGH(String string) {
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-setlicense");
		lst.add(string);
		return lst;
	}

	public static List<String> getArgumentListForLicense() {
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-getlicensefiletext");
		return lst;
	}
	
	public static List<String> getArgumentListForLicenseStatus() {
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-getlicensestatus");
		return lst;
	}

	/**
	 * Argument list for the -b switch that getBarcodeFromImage runs.
	 */
	public static List<String> getArgumentList(String filename) {
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-b");
		lst.add(filename);
		return lst;
	}

	public static List<String> getArgumentListXDR(String filename) {
		ArrayList<String> lst = new ArrayList<String>();
		String path = UtilityUtil.getFELocationPath();
		// Repeats the separator rule of getLocation inline.
		if(!path.endsWith("/") && !path.endsWith("\\")) {
			path = path + File.separator  ;
		}
		lst.add(path + "FeNoWindows.exe");
		lst.add("-getxdrscanid");
		lst.add(filename);
		return lst;
	}

	public static List<String> getArgumentListGT() {
		ArrayList<String> lst = new ArrayList<String>();
		String path = UtilityUtil.getFELocationPath();
		if(!path.endsWith("/") && !path.endsWith("\\")) {
			path = path + File.separator  ;
		}
		lst.add(path + "FeNoWindows.exe");
		lst.add("-getgridtemplatelist");
		return lst;
	}

	public static List<String> getArgumentListProtocol() {
		ArrayList<String> lst = new ArrayList<String>();
		String path = UtilityUtil.getFELocationPath();
		if(!path.endsWith("/") && !path.endsWith("\\")) {
			path = path + File.separator  ;
		}
		lst.add(path + "FeNoWindows.exe");
		lst.add("-getprotocollist");
		return lst;
	}


	/**
	 * Appends workspace microarray attribute names that are not already file columns, in their own
	 * order; readSAFcolumnFile always returns the four defaults, so the list is never empty and
	 * the append always applies.
	 */
	public static ArrayList<String> getSAFColumns() {
		ArrayList<String> columns = readSAFcolumnFile();
		WorkSpace ws = WorkSpace.getInstance();
		
		
		ArrayList<String> microarraycols = new ArrayList<String>();
		
		
		if(ws.getMicroArrays() !=null )
		{
			ArrayList<String> microattris = ws.getMicroArrays().getMicroArrayAttributeNames();
			if(microattris != null && !microattris.isEmpty())
			{
				
				for (int i = 0; i < microattris.size(); i++) {
					if (!columns.contains(microattris.get(i))) {
						microarraycols.add(microattris.get(i));
					}
				}
			}
		}
		
		
		if(columns != null && !columns.isEmpty()) {
			columns.addAll(microarraycols);
		}
		return columns;
	}

	public static boolean isValueValidForDataType(String value, Integer datatype, String cardinality, ArrayList<String> listValues) {
		// datatype must be non-null, since it is unboxed here.
		return isValueValidForDataType(value, datatype.intValue(), cardinality, listValues);
	}

	public static boolean isValueValidForDataType(String value, int datatype, String cardinality, ArrayList<String> listValues) {
		// null is invalid, but blank (empty or whitespace) is valid for every type and skips all
		// checks.
		if(value == null) {
			return false;
		}
		if((value.trim().length() == 0)) {
			return true;
		}
		boolean status = true;
		// Codes 0, 1, 2 and 4 are checked and any other code is accepted. Values are parsed
		// untrimmed, e.g. "12" passes code 0, while "1.5" fails code 0 but passes code 1.
		switch(datatype) {
		case 0: // integer
			try {
				Integer.parseInt(value);
			} catch (NumberFormatException e) { 
				status =false;
			} 
			break;
		case 1: // decimal
			try {
				Double.parseDouble(value);
			} catch (NumberFormatException e) {
				status =false;
			} 
			break;
		case 2: // string

			// Only FIX_MULTI_VALUED strings with a non-empty list are restricted, and cardinality
			// must be non-null for code 2. Matching is trimmed and case-insensitive, e.g. with
			// Male and Female, " female" passes and "other" fails.
			if(cardinality.equalsIgnoreCase("FIX_MULTI_VALUED")&& listValues != null && !listValues.isEmpty())
			{		
				int i=0;
				for( i=0;i<listValues.size();i++)
				{
					String lstval = listValues.get(i);
					if(value.trim().equalsIgnoreCase(lstval.trim()))
					{
						status =true;
						break;
					}
				}
				// Reaching the end of the list without a break means no entry matched.
				if(i== listValues.size())
					status = false;
			}
			break;
		case 4: // boolean
			// Only true or false in any case pass, e.g. "TRUE" passes and "yes" fails.
			if(!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false"))
			{
				status =false;
			}
			break;
		}

		return status;
	}

	/**
	 * Loads the stored SAF rows through readSAFobjectFile and appends the microarray rows from the
	 * workspace, so the result mixes both row kinds; writeSAFDataObject splits them again.
	 */
	@SuppressWarnings("unchecked")
	/**
	 * Reads the SAFObjects file and creates an ArrayList of SAFRowData
	 * objects
	 * 
	 * @return an ArrayList of SAFRowData objects
	 * @throws Exception
	 */
	public static ArrayList<SAFRowData> readSAFDataObject() throws Exception {

		ArrayList<SAFRowData> array = readSAFobjectFile();
		WorkSpace ws = WorkSpace.getInstance();
		if(ws.getMicroArrays()!=null){
			ArrayList<MicroArray.MicroArraySAFRowData> mlst = ws.getMicroArrays().getSAFDataListForMicroArrays();
			if (mlst != null && !mlst.isEmpty())
				array.addAll(mlst);
		}
		return array;
	}

	/**
	 * Microarray rows save themselves through saveChanges; only the other rows go to
	 * writeSAFobjectFile, so the SAF store and the workspace SAF list are given no microarray
	 * rows.
	 */
	public static void writeSAFDataObject(ArrayList<SAFRowData> array) throws Exception {
		ArrayList<MicroArray.MicroArraySAFRowData> microarraylst = new ArrayList<MicroArray.MicroArraySAFRowData>();
		ArrayList<SAFRowData> otherlst = new ArrayList<SAFRowData>();
		for (int i = 0; i < array.size(); i++) {
			if(array.get(i) instanceof MicroArray.MicroArraySAFRowData)
			{
				microarraylst.add((MicroArray.MicroArraySAFRowData) array.get(i));
				((MicroArray.MicroArraySAFRowData) array.get(i)).saveChanges();
			}else
			{
				otherlst.add(array.get(i));
			}
		}
		writeSAFobjectFile(otherlst);
	}

	public static void setToolTipForMandatoryColumns(JComponent renderer, String str) {

		// Names match case-insensitively; any other column gets its own name as tooltip, and a
		// null name leaves the tooltip unchanged.
		if(str == null) {
			return;
		}if(str.equalsIgnoreCase(ARRAY_ID ) ) {
			renderer.setToolTipText("This is a unique ID to identify the image packs.");
		} else if(str.equalsIgnoreCase(GREEN_SAMPLE )  ) {
			renderer.setToolTipText("Sample associated with the Green Channel of the image.");
		} else if(str.equalsIgnoreCase(RED_SAMPLE)  ) {
			renderer.setToolTipText("Sample associated with the Red Channel of the image.");
		} else if(str.equalsIgnoreCase(POLARITY)   ) {
			renderer.setToolTipText("Polarity value identifies whether the image is dye-flipped.");
		} else {
			renderer.setToolTipText(str);
		}

	}

	public static void terminateUtilityWF(Object obj) {
		// Only an ExecuteDNAUtilityWF is told to stop; other objects and null are ignored.
		if(obj!=null && obj instanceof ExecuteDNAUtilityWF) {
			((ExecuteDNAUtilityWF)obj).terminateWorkflow();
		}
	}

	public static void setToolTipForMandatoryColumns(CGHHeaderRenderer renderer,String str) {
		// Routes header renderers to the JComponent version.
		setToolTipForMandatoryColumns((JComponent)renderer, str);
	}

	public static boolean checkIfImageIsCropped(String filename){
		String lastLine = null;
		List<String> textList = new ArrayList<String>();

		List<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-checkifcropped");
		lst.add(filename);

		if(startFEProcess(textList, lst) && !textList.isEmpty()){

			lastLine =  textList.get(textList .size() -1);
		}

		// True only when the last output line is IsCropped in any case; a failed run or no output
		// gives false.
		if (lastLine != null && lastLine.equalsIgnoreCase("IsCropped")) {
			return true;
		}else{
			return false;
		}
	}

	public static String getScannerModelFromImage(String filename){
		String scannerModel = null;
		List<String> textList = new ArrayList<String>();

		List<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-scannermodel");
		lst.add(filename);

		// Last output line of -scannermodel, or "" when there is none.
		if(startFEProcess(textList,lst ) && !textList.isEmpty()){
			scannerModel =  textList.get(textList .size() -1);
		}
		if(scannerModel == null)
		{
			return "";
		}
		return scannerModel;
	}


	/**
	 * Saves current scan metrics in FE config file with metric Set name.
	 * @param MetricName name of the metric set
	 * @return true if the last output line reports success
	 */
	public static boolean saveMetricSet(String MetricName) {
		boolean ret= false;
		String lastLine = null;
		List<String> textList = new ArrayList<String>();
		ArrayList<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-c");
		lst.add("addmetricset");
		lst.add(MetricName);		

		// Same command as addMetricSet, but decided by the last output line, and no output counts
		// as failure rather than success.
		if(startFEProcess(textList, lst) && !textList.isEmpty()){
			lastLine =  textList.get(textList .size() -1);
		}
		if(lastLine == null)
		{
			ret= false;
		}
		else if((lastLine.contains("Successful"))) {
			ret= true;
		}
		return ret;
	}


	/**
	 * Determines the array ID from the barcode or, for FE images without a barcode, from the image.
	 * @param isFE whether the data comes from Feature Extraction
	 * @param barcode the known barcode, may be null
	 * @param imgFile the image file
	 * @return the array ID
	 */
	public static String getArrayIdFromParameters(boolean isFE, String barcode, String imgFile) {
		String ret = barcode;
		// With isFE true and an FE image, a null barcode is read from the image and a given one is
		// kept; with isFE false, a barcode longer than 12 characters is cut to its first 12, e.g.
		// 15 characters become 12; with isFE true and a null or non-FE image the barcode is
		// returned unchanged.
		if( !isFE || ( imgFile != null && CytoUtil.isFEImage(imgFile) ) ) {
			if( isFE ) {
				if( barcode == null ) {
					ret = UtilityUtil.getBarcodeFromImage(imgFile);
				} else {
					ret = barcode;
				}
			} else if( barcode != null && barcode.length() > 12 ) {
				ret = barcode.substring(0, 12);
			}
		}
		return ret;
	}

	public static boolean checkifThirdPartyImage(String filename){
		// Starts as "" so that no output counts as a third-party image: "" lacks NotThirdParty and
		// the result is true. Only a last line containing NotThirdParty gives false.
		String lastLine = "";
		List<String> textList = new ArrayList<String>();

		List<String> lst = new ArrayList<String>();
		lst.add(getLocation() + "FeNoWindows.exe");
		lst.add("-checkifthirdpartyimage");
		lst.add(filename);

		if(startFEProcess(textList, lst) && !textList.isEmpty()){

			lastLine =  textList.get(textList .size() -1);
		}
		try {
			if (lastLine.contains("NotThirdParty")) {
				return false;
			}else{
				return true;
			}
		}catch(Exception ex){
			logger.error(ex);
			return false;
		}
	}
}
