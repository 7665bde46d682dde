/*
 * Starts an analysis run. If workspace key 500027 holds a non-empty list, doJob shows a message,
 * replaces that list with an empty one and returns false. Otherwise it gathers four string
 * parameters and checks them with preCheck, then reads the class name to run from a properties
 * file via getClass2Exec. It creates that class through its String constructor as an IRunUtility
 * and calls doAnalysis. The utility sits under workspace key 30273 only while the run lasts.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.analysisplugin.IRunUtility;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is used to start the analysis activity in the application.
 *
 */
public class WRunAnalysisApplication extends Worker {

	private static Logger objLogger = Logger.getLogger(WRunAnalysisApplication.class.getName());
	
	
	@Override
	public boolean doJob() {

		objLogger.debug(CGHUtil.getDebugMsg(1130, "doJob"));

		CGHUtil.setProgressMessage("******************************************************", 3);

		// Stays true when the workspace is missing or preCheck fails, so those cases return true.
		boolean bOutput = true;

		WorkSpace objWorkSpace = WorkSpace.getInstance();

		if(objWorkSpace != null) {

			ArrayList oneColorExtractions = (ArrayList)objWorkSpace.get (500027);

			if ( oneColorExtractions != null && oneColorExtractions.size() > 0 ) {
				CGHUtil.setProgressMessage(CGHMessages.getMessage(31083), 3);
				
				CGHUtil.setProgressMessage("");
				objWorkSpace.set(500027, new ArrayList());
				return false;	
			}


			// Order matters: index 0 goes to the constructor, the whole array goes to doAnalysis,
			// and preCheck reads four entries.
			String[] strAnalysisParams = { 	CGHMessages.getMessage(32233) 	,
					CGHMessages.getMessage(32234) 			,
					(String)objWorkSpace.get(FEWorkspaceKeys.FE_ANALYSIS_WORKFLOW_SELECTED)		,
					(String)objWorkSpace.get(30274)};

			if(preCheck(strAnalysisParams)) {

				// The class name comes from the Class entry of the configured properties file;
				// null, returned when the file cannot be read or lacks that entry, ends the job
				// with false.
				String strClass2Exec = getClass2Exec(strAnalysisParams[0]);
				if (strClass2Exec == null) {
					return false;
				}

				// Reset to false before the reflective call, so any caught reflection failure
				// below makes doJob return false.
				bOutput = false;
				try {
					IRunUtility objAnalysisUtility = (IRunUtility) Class.forName(strClass2Exec).getConstructor(String.class).newInstance(strAnalysisParams[0]);
					if (objAnalysisUtility.canRunAnalysis()) {
						objWorkSpace.set(30273, objAnalysisUtility);
						bOutput =  objAnalysisUtility.doAnalysis(strAnalysisParams);
					}
					else {
						String strLog = "Cannot run analysis application "
								+ strAnalysisParams[0]
										+ " as analysisUtility.canRunAnalysis() returned false.";
						objLogger.warn(strLog);
						bOutput = false;
					}
				} catch (ClassNotFoundException e1) {
					e1.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
				// Runs after success, refusal and caught exceptions alike, so key 30273 does not
				// keep a finished utility.
				objWorkSpace.set(30273, null);
				objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
				return bOutput;
			}
		}
		objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
		return bOutput;
	}

	/**
	 *
	 * @param strAnalysisApp : Analysis Application name
	 * @return : returned the class to execute the method
	 */
	private String getClass2Exec(String strAnalysisApp) {

		FileInputStream fis = null;
		Properties properties = null;

		try {
			fis = new FileInputStream(CGHUtil.getProperty(
					"PROCRESS_CONFIG_WORKFLOW", ""));
			properties = new Properties();
			properties.clear();
			properties.load(fis);
			fis.close();
			// Properties.getProperty returns null when there is no Class key, and doJob treats
			// that like a read failure.
			return properties.getProperty("Class");
		} catch (FileNotFoundException fnf) {
			objLogger.fatal(new CGHException(1001, fnf).toString());
		} catch (IOException ioe) {
			objLogger.fatal(new CGHException(1001, ioe).toString());
		} finally {
			try {
				// Covers the paths where load threw before the stream was closed above.
				if (fis != null) {
					fis.close();
				}
			} catch (IOException ioe) {
				objLogger.fatal(new CGHException(1001, ioe).toString());
			}
		}
		return null;
	}

	/**
	 * Checks that the parameter array is present and none of its first four entries is null.
	 * @param strAnalysisParams
	 * @return true if all parameters are present
	 */
	private boolean preCheck(String[] strAnalysisParams) {
		boolean bOutput = true;
		
		if (strAnalysisParams != null )
		{
			// Indexes 0 to 3 are read, so the array needs at least four elements; the first null
			// ends the check with false.
			for (int i=0; i<4; i++) {
				if (strAnalysisParams[i] == null) {
					objLogger.debug("Either Application/Type/Workflow is null");
					bOutput = false;
					break;
				}
			}
		}
		else
		{
			bOutput = false;
			objLogger.debug("Either Application or Input Location not provided.");
		}
		return bOutput;
	}

}
