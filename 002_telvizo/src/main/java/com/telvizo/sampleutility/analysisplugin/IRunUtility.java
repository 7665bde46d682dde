package com.telvizo.sampleutility.analysisplugin;

/**
 * Contract an analysis plugin implements to list its application types and workflows, report
 * whether the user may run, and run the analysis.
 */
public interface IRunUtility {
    /**
     * Returns the application types the plugin extends
     *
     * @return
     */
	String[] getApplicationTyes();	
    /**
     * returns the workflow list based on the type name
     *
     * @param typeName
     * @return
     */
	String[] getWorkflowListByType(String typeName);    
    /**
     * performs the analysis
     *
     * @param inputValues
     * @return
     */
	boolean doAnalysis(String[] inputValues);
    /**
     * return true if the user can run analysis
     *
     * @return
     */
	boolean canRunAnalysis();
}
