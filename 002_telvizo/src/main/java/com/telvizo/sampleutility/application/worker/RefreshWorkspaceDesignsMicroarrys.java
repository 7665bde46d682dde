/*
 * Worker that copies extraction statuses onto workspace microarrays or SAF rows after reloading
 * the workspace designs and microarrays. The statuses come from a map under workspace key 30448,
 * keyed by SAF array ID. When key 30443 holds a non-blank pipe-separated list of microarray IDs,
 * each matching microarray gets a Status attribute and the application state is saved. In that
 * case the statuses are also written to the workflow status store when the PGSQL DAO property is
 * off. Otherwise, sample IDs from the FE association key are matched to SAF rows, their run status
 * is updated and the SAF file is rewritten.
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

/**
 * This worker refreshes the workspace designs and microarrays and updates the
 * extraction status of the imported MicroArrays or SAF rows.
 * 
 */
public class RefreshWorkspaceDesignsMicroarrys extends Worker {

   private static Logger objLogger = Logger.getLogger(RefreshWorkspaceDesignsMicroarrys.class.getName());

   /**
    * Default Constructor
    */
   public RefreshWorkspaceDesignsMicroarrys() {
   }

   /**
    * Main Workflow to update WorkSpace Designs's MicroArrays
    * 
    * 
    * @return boolean status
    */
   public boolean doJob() {
      objLogger.debug("doJob() started for RefreshWorkspaceDesignsMicroarrys");
      
      boolean writeNeeded = false;

      WorkSpace ws = WorkSpace.getInstance();

      // This runs before any lookup, so the microarray and SAF lookups below search the reloaded
      // contents.
      AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
      // extraction status by array ID
      HashMap maIDExtractionStatusMap = new HashMap();
      // When no status map is stored, an empty one stays in place, so no ID matches and nothing is
      // written.
      Object obj = ws.get(30448);
      if (obj != null) {
         maIDExtractionStatusMap = (HashMap) obj;
      }
      obj = ws.get(30443);
      objLogger.debug("MICROARRAY_IDS_TO_IMPORT_IN_WF:=" + obj);
      // An absent or blank ID list sends the work to the SAF-row branch, which is keyed by sample
      // ID instead.
      if (obj != null && obj.toString().trim().length() > 0) {
         String[] strArray = CGHUtil.convertPipeSeperatedStringToStringArray(obj.toString().trim());
         HashMap maIDStatusMap = new HashMap();
         MicroArrays microArrays = ws.getMicroArrays();
         if (microArrays != null) {
            for (int i = 0; i < strArray.length; i++) {
               String microarrayID = strArray[i];
               if (microarrayID != null) {
                  objLogger.debug("microArrayID:=" + microarrayID);
                  MicroArray microArray = microArrays.getMicroArrayByID(microarrayID);
                  SAFRowData objdata = null;
                  if (microArray != null) {
                     objLogger.debug("microArrayByID is present");
                     objdata = microArray.getSAFRowData();
                  }
                  // The status map is keyed by the SAF row's array ID, not by the listed
                  // microarray ID. For example, ID "M1" whose SAF row has array ID "A7" picks up
                  // the status stored under "A7", and maIDStatusMap records it under "M1".
                  if (objdata != null && maIDExtractionStatusMap.containsKey(objdata.getArrayID())) {
                     Integer status = (Integer) maIDExtractionStatusMap.get(objdata.getArrayID());
                     if (status != null && microArray != null) {
                        objLogger.debug("MicroarrayID:" + microarrayID + " microarray Name: " + microArray.getName() + " EXTRACTION_STATUS: " + status);
                        // The status is stored as a decimal string, so status 3 becomes "3" both
                        // on the microarray and in maIDStatusMap.
                        microArray.setAttribute("Status", "" + status);
                        maIDStatusMap.put(microarrayID, "" + status);
                        writeNeeded = true;
                     }
                  } else {
                     objLogger.debug("microArray not found: " + microarrayID);
                  }
               }
            }
         }
         // Saving happens once, after every ID has been processed, and only if at least one status
         // was applied.
         if (writeNeeded) {
            WSaveApplicationState appState = new WSaveApplicationState();
            appState.doJob();
            Object folderName = ws.get(30152);
            if (folderName != null) {
               String flName = (String) folderName;
               // The workflow status store is written only when this property reads false.
               boolean usePgsqlDAO = CGHUtil.getProperty("USE_PGSQL_DAO", true);
               if (!usePgsqlDAO) {
                  CghDAO workflowStatusDAO = AbstractPersistenceType.getInstance().getWorkflowStatusDAO();
                  try {
                     // The statuses are stored under the workflow folder name with
                     // "extractionStatus". A failure is logged and the job returns false, even
                     // though the application state has already been saved.
                     workflowStatusDAO.setValue(flName, "extractionStatus", maIDStatusMap, null);
                  } catch (CGHException e) {
                     objLogger.error(new CGHException(1000 , e).toString());
                     e.printStackTrace();
                     return false;
                  }
               }
            } else {
               // A missing folder name is only logged, and the job still returns true.
               objLogger.error("Workflow Folder Name is null");
            }
         }
      } else {
         Object sampleIDs = ws.get(FEWorkspaceKeys.SAMPLE_ID_ASSOCIATION_FE);
         objLogger.debug("SAMPLE_ID_ASSOCIATION_FE:=" + sampleIDs);
         if (sampleIDs != null && sampleIDs.toString().trim().length() > 0) {
            String[] strArray = CGHUtil.convertPipeSeperatedStringToStringArray(sampleIDs.toString().trim());
            // The SAF rows are read once, updated in memory and then written back together.
            ArrayList saf = CGHUtil.readOnlySAFDataForWhiteRows();
            for (int i = 0; i < strArray.length; i++) {
               // Entries for which no display name is derived are skipped.
               String displayName = CGHUtil.getOnlyIDOrGNameFromMappedSample(strArray[i],false);
               SAFRowData objdata = null;
               if (displayName != null) {
                  objdata = CGHUtil.getSAFObjectByGlobalDisplayName(displayName, saf);
               }
               if (objdata != null && maIDExtractionStatusMap.containsKey(objdata.getArrayID())) {
                  Integer status = (Integer) maIDExtractionStatusMap.get(objdata.getArrayID());
                  if (status != null) {
                     // Unlike the microarray branch, the status is stored here as an int run
                     // status on the SAF row.
                     objdata.setFERunStatus(status.intValue());
                     writeNeeded = true;
                  }
               }
            }
            if (writeNeeded == true) {
               try {
                  // A write failure is logged and the job returns false; if nothing matched, the
                  // file is left untouched.
                  UtilityUtil.writeSAFobjectFile(saf);
               } catch (Exception e) {
                  objLogger.error(e);
                  return false;
               }
            }
         }
      }
      // This is also returned when neither key holds IDs or when no status matched.
      return true;
   }
}
