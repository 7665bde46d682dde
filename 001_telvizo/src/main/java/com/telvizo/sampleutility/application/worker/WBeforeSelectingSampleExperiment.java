package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.Records;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Before sample experiments are deleted, collects the workflow job ids of the selected
 * micro-arrays into the workspace. Arrays that have no jobs are deleted straight away.
 */
public class WBeforeSelectingSampleExperiment extends Worker {
	/** Object for Loggers. */
	public static Logger objLogger = Logger.getLogger(WBeforeSelectingSampleExperiment.class
			.getName());
	
	/**
	 * Filled by getJobIds and kept across calls on the same instance. Keys are job ids and values
	 * are the QC flags taken from each record.
	 */
	private Map<String,String> jobQCFlagMap = new HashMap<String,String>();
	
	public WBeforeSelectingSampleExperiment() {
	}

	public boolean doJob() {

		objLogger.debug(CGHUtil.getDebugMsg(1130,"doJob()"));
		// The result keys are cleared before anything is read, so a run that returns early never
		// leaves lists from an earlier selection.
		WorkSpace ws = WorkSpace.getInstance();
		//Reset the ArrayList MicroArray Ids
		ws.set(30560,null);
		//Reset the Map storing relation between selected microArrays and experiment results.
		ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_ID_EXPERIMENT_RESULT_ID_MAP,null);		
		//Reset the Map storing relation between job ids and microArray Ids
		ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_MICROARRAY_PER_JOBS_MAP,null);
		
		
		//Get the micro array id selected
		String microArrayId = (String)ws.get(30556);
		
		//Get the selected multiple microArrays.
		Object selectedArrayIdsObj = ws.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS);
		//Extract the microArray list if the selected array ids are multiple.
		List<String> selectedArrayIds = null;
		// The multi-selection list is read and then cleared, so it is used by only one run.
		if(selectedArrayIdsObj!=null && selectedArrayIdsObj instanceof List){
			selectedArrayIds = (List)selectedArrayIdsObj;
		}
		//Reset the selected microArray Id's
		ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS,null);
		
		boolean fromDesignDelete = false;
		Object fromDesignDeleteObj = ws.get(CytoWorkspaceKeys.IS_FROM_DESIGN_DELETE);
		if(fromDesignDeleteObj!=null && (Boolean)fromDesignDeleteObj){
			fromDesignDelete = true;
		}
		
		ArrayList<String> toBeReturnedJobList = new ArrayList<String>();
		
		ArrayList<String> jobList;
		//Check if the microArrayId or Array ids is empty.
		if(selectedArrayIds!=null && selectedArrayIds.size()>0){
			
			ArrayList<String> jobIds;
			Map<String,String> microArrayJobMap = new LinkedHashMap<String,String>();
			Map<String,ArrayList<String>> microArrayIdUserPerJobsMap = new HashMap<String,ArrayList<String>>(); 
			//Populate the Map Relation between job ids and microArrayIds.
			Iterator<String> arrayIdIterator = selectedArrayIds.iterator();
			int arrayCount=0,deletedArrayCount=0;
			while(arrayIdIterator.hasNext()){
				
				arrayCount++;
				//Set this is the current job analyzed/deleted boolean check to true
				ws.set(CytoWorkspaceKeys.IS_CURRENT_JOB_ANALYZED,true);
				
				String key = arrayIdIterator.next();				
				String jobId;
				//Get the job ids of the microArray.
				jobIds = getJobIds(key);
				// An array with no jobs is deleted at once. Only the first such deletion in this
				// loop passes true as the last argument.
				if(jobIds.size()==0){
					if(deletedArrayCount!=0){
						CytoUtil.deleteMicroArrayByID(key,null,false);
					}
					else{
						CytoUtil.deleteMicroArrayByID(key,null,true);
					}
					// Returns early when the last array has no jobs and no earlier array produced
					// any, unless this is a design delete. The per-job maps and 30560 are then
					// left null.
					if(!fromDesignDelete && (selectedArrayIds.size()==arrayCount) && toBeReturnedJobList.isEmpty()){
						ws.set(CytoWorkspaceKeys.NO_RECORDS_PRESENT_FOR_DELETE, true);
						return true;
					}
					deletedArrayCount++;
				}
				for(Iterator<String> i1= jobIds.iterator(); i1.hasNext(); ) {
					jobId = i1.next();
					// A job shared by several arrays maps to the last array that listed it.
					// LinkedHashMap keeps the order in which each job was first inserted.
					microArrayJobMap.put(jobId, key);
				}
				
				// The same job id can appear more than once here when arrays share it.
				toBeReturnedJobList.addAll(jobIds);
				
				microArrayIdUserPerJobsMap.put(key, jobIds);
			}
			//Put the Map MicroArrayIDs-Jobs Relation
			ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_MICROARRAY_PER_JOBS_MAP, microArrayIdUserPerJobsMap);
			
			//Put the Map Job-MicroArrayID Relation
			ws.set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_ID_EXPERIMENT_RESULT_ID_MAP,microArrayJobMap);
			
			//Populate the ArrayList jobs to be deleted
			ws.set(30560,toBeReturnedJobList);
		}
		else{

			// For a single selection without a design delete, a missing array id returns false.
			// For a design delete, nothing is collected here.
			if(!fromDesignDelete){
				if(microArrayId != null){ 
					jobList = getJobIds(microArrayId);
					
					if(jobList.size()==0){
						CytoUtil.deleteMicroArrayByID(microArrayId,null,true);
						ws.set(CytoWorkspaceKeys.NO_RECORDS_PRESENT_FOR_DELETE, true);
						return true;
					}
					ws.set(30560,jobList);
				}
				else{
					return false;
				}
			}
		}
		
		if(selectedArrayIds==null && microArrayId==null && fromDesignDelete){
			ws.set(CytoWorkspaceKeys.NO_ARRAY_PRESENT_FOR_DELETE, true);
		}
		// For a design delete, an empty job list means there is nothing to delete. Otherwise the
		// flag is set to false.
		if(fromDesignDelete && toBeReturnedJobList.isEmpty()){
			ws.set(CytoWorkspaceKeys.NO_RECORDS_PRESENT_FOR_DELETE, true);
		}
		else{
			ws.set(CytoWorkspaceKeys.NO_RECORDS_PRESENT_FOR_DELETE, false);
		}
		
		ws.set(CytoWorkspaceKeys.JOB_QC_FLAG_MAP, jobQCFlagMap);
		
		objLogger.debug(CGHUtil.getDebugMsg(1131,"doJob()"));
		return true;
	}// end dojob()

	/**
	 * Gets the job ids of the array.
	 * 
	 * @param arrayID
	 *            the array id
	 * 
	 * @return the job ids
	 */
	public ArrayList<String> getJobIds(String arrayID) {
		// Returns the job ids from valid records for the array, followed by the failed or aborted
		// workflow ids, with the whole list reversed. For example, records [J1, J2] and failures
		// [F1] give [F1, J2, J1].
		objLogger.debug(CGHUtil.getDebugMsg(1130,"getJobIds()"));
		
		WorkSpace ws = WorkSpace.getInstance();

		
		//Retrieve record by arrayID id and get the job id from record.
		PersistenceManager pm = PersistenceManager.getReference();
		List<Record> records = null;
		try {
			records=(List<Record>)pm.getValue("Record", null,
					"GET_RECORD_BY_MICROARRAY_ID",arrayID);	
		} catch (CGHException e) {
			e.printStackTrace();
		} catch (IncompleteImportException e) {
			e.printStackTrace();
		}
	
		int nSize = records.size();
		ArrayList<String> jobidArr=new ArrayList<String>();
		for (int i = 0; i < nSize; i++) {
			Record record = records.get(i);
			if(!CGHUtil.isRecordValid(record))
				continue;
			Map<String,String> properties = record.getProperties();
			if (properties == null) {
				objLogger.error("properties is null for "+record.getRecordId());
				continue;
			}
			
			// The job id comes from the workspace records, not from the record's properties.
			// Records with no properties or no job id are skipped and get no QC flag.
			String jobid=ws.getRecords().getWorkflowJobId(record.getRecordId());
			if (jobid == null) {
				objLogger.error("WORKFLOW_JOB is not availabe in properties for "+record.getRecordId());
				continue;
			}
			jobidArr.add(jobid);
			String qcFlagValue = properties.get("IS_RECORD_PASSED");
			jobQCFlagMap.put(jobid, CytoUtil.getQCFlagValue(qcFlagValue));
		}// end for

		/** Add the failed and aborted workflow job ids of the microArray. */
		try {
			Map inputMap = new LinkedHashMap();
			inputMap.put("param1",arrayID);
			List<String> failedOrAbortedJobIds = (List<String>) pm.getValue("WorkflowStatus", null, "GET_FAILED_ABORTED_WORKFLOW_IDS_FOR_MICROARRAY",inputMap);
			jobidArr.addAll(failedOrAbortedJobIds);
		} catch (CGHException e) {

			// A failed lookup is only logged; the job ids already collected from the records are
			// still returned.
			objLogger.error(new CGHException(e));
		}
		catch(IncompleteImportException iie){
			objLogger.error(new CGHException(iie));
		}
		
		Collections.reverse(jobidArr);
		objLogger.debug(CGHUtil.getDebugMsg(1131,"getJobIds()"));
		
		return jobidArr;
	}
	
	/**
	 * Returns the distinct job ids of the workspace records whose array id matches, ignoring case,
	 * in first-seen order.
	 */
	public List<String> getJobList(String microArrayId){
		objLogger.debug(CGHUtil.getDebugMsg(
				1130,
				"getJobList()"));
		WorkSpace ws = WorkSpace.getInstance();

		List<String> jobList = new ArrayList <String>();
		Records records = null;
		try {
			records = ws.getRecords();
		}
		catch (Exception e) {
			objLogger.error("Error occured:" + e);
			e.printStackTrace();
		}
		List<Record> recordList = records;
		if(recordList != null){
			for(Record  record : recordList){
				if(record.getArrayID().equalsIgnoreCase(microArrayId)){
					String jobId = record.getWorkflowJobId();
					if(!jobList.contains(jobId)){
						jobList.add(jobId);
					}
				}
			}
		}
		objLogger.debug(CGHUtil.getDebugMsg(
				1131,
				"getJobList()"));
		
		return jobList;
	}

}
