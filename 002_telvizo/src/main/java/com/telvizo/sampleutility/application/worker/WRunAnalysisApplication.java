/*
 * Runs the configured analysis application unless one-color extractions were flagged earlier. The
 * result verifier fills workspace key 500027 with those extraction names. If that list is
 * non-empty, analysis stops. Otherwise four input values are gathered and checked, and a class
 * name is read from an encrypted properties file. That class is built by reflection and its
 * analysis is run. While doAnalysis runs, the utility instance is held under workspace key 30273.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.EncryptDecryptConfigFile;
import com.telvizo.sampleutility.analysisplugin.IRunUtility;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.log4j.Logger;

public class WRunAnalysisApplication extends Worker {

	private static Logger objLogger = Logger.getLogger(WRunAnalysisApplication.class.getName());
	
	/**
	 * Default Constructor
	 */
	public WRunAnalysisApplication() {}
	
	/**
	 * Implements job.
	 * Instantiates the configured analysis utility and runs the analysis. 
	 */
	public boolean doJob() {
		objLogger.debug(CGHUtil.getDebugMsg(1130, "doJob"));
		CGHUtil.setProgressMessage("******************************************************", 3);
		boolean result = true;  
		WorkSpace workspace = WorkSpace.getInstance();
		if (workspace != null) {
			ArrayList oneColorExtractions = (ArrayList)workspace.get(500027);
			
			//if the list has entries, report them and then stop analysis
			if(oneColorExtractions != null && oneColorExtractions.size() > 0)
			{
				CGHUtil.setProgressMessage(CGHMessages.getMessage(31083), 3);
				
				CGHUtil.setProgressMessage("");
				
				//also reset the list in the workspace
				workspace.set(500027, new ArrayList());
				
				return false;
			}
			
			String[] inputValues = {
					CGHMessages.getMessage(32233),
					CGHMessages.getMessage(32234),
					(String) workspace.get(FEWorkspaceKeys.FE_ANALYSIS_WORKFLOW_SELECTED),
					(String) workspace.get(30274)
			};
			
			// Do the Pre-Verifications
			boolean allUserInputs = preCheck(inputValues);
			
			if (allUserInputs) {
				//get class name
		    	String className = getClass2Exec(inputValues[0]);
		    	if (className == null) {
		    		return false;
		    	}
		    	
		    	IRunUtility analysisUtility;
				
				// Starting at false means any reflection failure, which is only printed, makes
				// doJob return false.
				result = false;
				try {
					// The class needs a public constructor taking one String, and it receives the
					// first message value.
					analysisUtility = (IRunUtility)Class.forName(className).getConstructor(String.class).newInstance(inputValues[0]);
					
					if (analysisUtility.canRunAnalysis())
					{
						workspace.set(30273, analysisUtility);
						
						//call the doAnalysis method
						result = analysisUtility.doAnalysis(inputValues);
					}
					else//log a warning
					{
						String mesg = "Cannot run analysis application " + inputValues[0] + " as analysisUtility.canRunAnalysis() returned false.";
						objLogger.warn(mesg);
						result = false;
					}
				
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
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
				
				// Cleared after the try so the stored utility does not outlive this run, whether
				// doAnalysis ran or reflection failed.
				workspace.set(30273, null);
				
				objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
				return result;
			}
		}
		// Reached when the workspace is null or preCheck fails, and result is still true on both
		// paths.
		objLogger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
		return result;
	}
	
	private String getClass2Exec(String application)
	{
		Properties configProps;

		String propFileEncrypted = CGHUtil.getProperty("PROCRESS_CONFIG_WORKFLOW", "");
		// The workflow property file is stored encrypted, so it must be decrypted before the
		// "Class" key can be read.
		configProps = EncryptDecryptConfigFile.decryptPropertiesFile(propFileEncrypted);

		// Returns null when the "Class" key is absent, and doJob then returns false.
		return configProps.getProperty("Class");
	}
		
	/**
	 * Checks that none of the four input values is null.
	 * @param inputVals
	 * @return true if all input values are present
	 */
	private boolean preCheck(String[] inputVals) {
		if (inputVals != null) {
			// All values should not be null. Check for each of them
			for (int i = 0; i < 4; i++) {
				if (inputVals[i] == null) {
					objLogger.debug("Either Application/Type/Workflow is null");
					return false;
				}
			}
		} else {
			objLogger.debug("Either Application or Input Location not provided.");
			return false;
		}

		return true;
	}
}
