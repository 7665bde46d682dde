/*
 * Refreshes designs and micro-arrays, then copies extraction status codes from the map under key
 * 30448, keyed by array id, onto samples. When key 30443 holds an id list, it runs in workflow
 * mode. Matching micro-arrays get a Status attribute, application state is saved, and the statuses
 * may also be written through the workflow status DAO. Otherwise it reads the sample ids under
 * SAMPLE_ID_ASSOCIATION_FE, sets the FE run status on matching SAF rows and rewrites the SAF
 * object file. doJob returns false only when one of those two writes throws.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.WSaveApplicationState;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.CghDAO;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

public class RefreshWorkspaceDesignsMicroarrys extends Worker {

	private static Logger objLogger = Logger
	.getLogger(RefreshWorkspaceDesignsMicroarrys.class.getName());
	
	/** The workspace instance. */
	private WorkSpace ws = WorkSpace.getInstance();
	
	public boolean doJob() 
	{
		objLogger.debug("doJob() started for RefreshWorkspaceDesignsMicroarrys");
		
		//To refresh new Project/Design/Microarray in workspace
		AbstractPersistenceType abstractPersistenceType = AbstractPersistenceType
		.getInstance();
		// Runs before ws.getMicroArrays() below so that lookups by id see the refreshed arrays.
		abstractPersistenceType.updateMyMicroArraysAndDesignsInWSForWorkflow();					
		
		// Defaults to an empty map so the containsKey lookups work when nothing is stored under
		// 30448; a stored value must be a HashMap or the cast throws.
		HashMap<String,Integer> resultMap = new HashMap<String,Integer>();
		Object result = ws.get(30448);
		if(result!=null)
			resultMap = (HashMap)result;
		// Set only once a status has actually been applied; it gates the save or file write so
		// nothing is persisted when no id matched.
		boolean isToBeSaved = false;
		
		Object objMAIdsToImportInWF = ws.get(30443);
		objLogger.debug("MICROARRAY_IDS_TO_IMPORT_IN_WF:="+objMAIdsToImportInWF);
		
		//IMPORTING WORKFLOW PROJECT
		if(objMAIdsToImportInWF!=null && objMAIdsToImportInWF.toString().trim().length()>0)
		{
			String idToImportInWF = objMAIdsToImportInWF.toString().trim();
			String[] microArrayIDsText = CGHUtil.convertPipeSeperatedStringToStringArray(idToImportInWF);				
			HashMap<String,String> maExtractionStatusMap = new HashMap<String,String>();
			
			MicroArrays microArrays = ws.getMicroArrays();			
			if(microArrays!=null)
			{				
				for(int i=0;i<microArrayIDsText.length;i++)
				{
					String microArrayID = microArrayIDsText[i];
					
					if(microArrayID!=null){
						objLogger.debug("microArrayID:="+microArrayID);
						MicroArray microArrayByID=microArrays.getMicroArrayByID(microArrayID);
						
						SAFRowData row = null;
						
						if(microArrayByID!=null){
							objLogger.debug("microArrayByID is present");
							row = microArrayByID.getSAFRowData();
						}
						
						
						// The status map is keyed by the SAF row's array id, not by the id from
						// the list. An id whose array is missing, or whose row's array id is
						// absent from the map, ends in the "not found" log.
						if(row!=null && resultMap.containsKey(row.getArrayID())){
							Integer iExtractionStatus = resultMap.get(row.getArrayID());
							if(iExtractionStatus!=null && microArrayByID!=null){
								objLogger.debug("MicroarrayID:"+microArrayID+" microarray Name: "+microArrayByID.getName()+ " EXTRACTION_STATUS: "+iExtractionStatus);
								// The status is stored as its decimal text, e.g. 2 becomes "2", on
								// the micro-array and in the map later written for the workflow.
								microArrayByID.setAttribute("Status",iExtractionStatus+"");
								maExtractionStatusMap.put(microArrayID,iExtractionStatus+"");
								isToBeSaved = true;
							}							
						}
						else{
							objLogger.debug("microArray not found: "+microArrayID);
						}				
					}					
				}				
			}			
			
			if(isToBeSaved){
				// Application state is saved before the workflow status write, and stays saved
				// even if that write fails.
				WSaveApplicationState wsaves = new WSaveApplicationState();
				wsaves.doJob();
				
				String workflowID = (String)ws.get(30152);
				
				if (workflowID != null) {
					// The DAO write happens only when USE_PGSQL_DAO resolves to false; true is
					// passed as the default.
					boolean isPostgres = CGHUtil.getProperty(
							"USE_PGSQL_DAO",
							true);
					if (!isPostgres) {
						CghDAO workflowStatusDAO=AbstractPersistenceType.getInstance().getWorkflowStatusDAO();
						try {
							workflowStatusDAO.setValue(workflowID,"extractionStatus", maExtractionStatusMap, null);
						} 
						catch (CGHException e)
						{
							objLogger.error(new CGHException(1000, e).toString());
							e.printStackTrace();
							// A failed status write returns false, although the state save above
							// has already run.
							return false;
						}

					}
	
				}
				else {
					objLogger.error("Workflow Folder Name is null");
				}

			}							
		}
		else {
			// Used only when no workflow id list is present; the sample ids come from the FE
			// association key instead.
			Object objManagedSampleIDs = ws.get(FEWorkspaceKeys.SAMPLE_ID_ASSOCIATION_FE);
			
			objLogger.debug("SAMPLE_ID_ASSOCIATION_FE:="+objManagedSampleIDs);
			
			if(objManagedSampleIDs!=null && objManagedSampleIDs.toString().trim().length()>0)
			{
				String strManagedSampleIDs = objManagedSampleIDs.toString().trim();
				String[] managedSampleIDs = CGHUtil.convertPipeSeperatedStringToStringArray(strManagedSampleIDs);
				
				// The rows are loaded once and changed in place, so the same list can be written
				// back whole below.
				ArrayList<SAFRowData> readOnlySAFDataForWhiteRows = CGHUtil.readOnlySAFDataForWhiteRows();
				
				for(int i=0;i<managedSampleIDs.length;i++)
				{
					String managedSampleID = managedSampleIDs[i];
					// Each entry is reduced to an id or global name before lookup; a null result
					// leaves row null and the entry is skipped.
					managedSampleID = CGHUtil.getOnlyIDOrGNameFromMappedSample(managedSampleID,false);
					
					SAFRowData row = null;	
						
					if(managedSampleID!=null)		
						row = CGHUtil.getSAFObjectByGlobalDisplayName(managedSampleID, readOnlySAFDataForWhiteRows);					
					
					if(row!=null && resultMap.containsKey(row.getArrayID())){
						Integer iExtractionStatus = resultMap.get(row.getArrayID());
						if(iExtractionStatus!=null){
							row.setFERunStatus(iExtractionStatus);
							isToBeSaved = true;
						}
					}
				}
				
				if(isToBeSaved){
					try {
						UtilityUtil.writeSAFobjectFile(readOnlySAFDataForWhiteRows);
					} catch (Exception e) {
						objLogger.error(e);
						return false;
					}
				}
			} 
		}
		
		return true;
	}
}
