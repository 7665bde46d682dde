/*
 * Exports selected sample rows to a tab-separated text file when workspace key 500031 holds true.
 * The flag is reset to false first, so one request produces one export. The file path comes from
 * key 30257, the SAFRowData rows from key 30211 and the chosen column names from key 30212, and
 * both lists are cleared once read. A header line is written, then one line per row through
 * writenewLineForSAFRowData, which fills only columns found among Status and the microarray
 * attribute names. I/O failures set error type 0 and code 1006, and doJob then returns false.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.log4j.Logger;

public class WSAFObjectExporter  extends Worker {

	static Logger logger = Logger.getLogger(WSAFObjectExporter.class.getName());

	@Override
	public boolean doJob() {

		WorkSpace objWorkSpace = WorkSpace.getInstance();

		Object objExportNow = objWorkSpace.get(500031);
		
		if ( objExportNow != null && (Boolean)objExportNow == true ) {
			objWorkSpace.set(500031, false);

			String strFileName = (String)objWorkSpace.get(30257);

			// A missing file path ends the job with false, and the row and column keys are then
			// left in the workspace.
			if ( strFileName == null ) {
				return false;
			}

			ArrayList<SAFRowData> objSAFData = (ArrayList<SAFRowData>)objWorkSpace.get(30211);

			//Clear the exportable data from the workspace
			objWorkSpace.set(30211, null);
			
			ArrayList<String> objAttributes = (ArrayList<String>)objWorkSpace.get(30212);
			boolean bOnlyArrayIdselected = false;
			if(objAttributes != null){
				// Array ID is always written as the first column, so it is taken out of the
				// selected list. When it was the only selection, the flag switches to the
				// single-column output below.
				if(objAttributes.size() == 1 && objAttributes.contains("Array ID"))
					bOnlyArrayIdselected = true;
				objAttributes.remove("Array ID");
			}
			else
				objAttributes = new ArrayList<String>();
			//Clear the selected attributes from the workspace
			objWorkSpace.set(30212, null);
			
			// Only columns in this list get a value in a row; "Status" is added next to every
			// microarray attribute name.
			ArrayList<String> objMasterColumns = new ArrayList<String>();
			objMasterColumns.add("Status");
			// Acquire all MicroArray Attributes for the Microarray
			MicroArrayAttribute[] maAttributes = CGHUtil.getMicroArrayAttributes();

			for (int i = 0; i < maAttributes.length; i++) {

				objMasterColumns.add(maAttributes[i].getName());
			}

			BufferedWriter objWriter = null;
			boolean bOutStatus = true;

			try {

				// FileWriter creates or truncates the file at once, so an empty file is left when
				// no columns are selected.
				objWriter = new BufferedWriter ( new FileWriter ( strFileName ));

				int nSize = objAttributes.size();

				if ( nSize > 0 ) {

					// For example, the selected columns Status and Green Sample give the header
					// Array ID, tab, Status, tab, Green Sample, with no trailing tab.
					StringBuilder objBuffer = new StringBuilder ( "Array ID" );
					objBuffer.append("\t");

					for (int nCount =0; nCount < nSize-1; nCount++ ) {
						objBuffer.append(objAttributes.get(nCount) + "\t");
					}
					objBuffer.append( objAttributes.get(nSize-1));

					objWriter.write(objBuffer.toString ());
					objWriter.newLine();

					if ( objSAFData != null ) {

						// The confirmation dialog appears only when there was at least one row and
						// the application type at key 30246 equals Content, ignoring case.
						if(!objSAFData.isEmpty()){
							for ( int nCount=0; nCount < objSAFData.size(); nCount++) {

								SAFRowData objData = objSAFData.get(nCount);
								writenewLineForSAFRowData(objData, objMasterColumns, objAttributes, objWriter);
							}
							//Now we have done ...So lets display that ..
							File objFile = new File ( strFileName );
							//Show a confirmation dialog when the application type is Content
							String strApplicationType = (String)objWorkSpace.get(30246);
							if(strApplicationType != null && strApplicationType.equalsIgnoreCase("Content"))
								CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(CGHMessages.getPattern(31040, new Object[]{objFile.getName()})),CGHMessages.getMessage(6131),javax.swing.JOptionPane.INFORMATION_MESSAGE);
						}
					}
				}
				// Here the column list is empty, so the block above was skipped. Each row gives
				// only its array ID, and the dialog check runs even when there are no rows.
				if(bOnlyArrayIdselected){
					objWriter.write("Array ID");
					objWriter.newLine();
					if ( objSAFData != null ) {
						for ( int nCount=0; nCount < objSAFData.size(); nCount++) {
							objWriter.write(objSAFData.get(nCount).getArrayID());
							objWriter.newLine();
						}
					}
					File objFile = new File ( strFileName );
					//Show a confirmation dialog when the application type is Content
					String strApplicationType = (String)objWorkSpace.get(30246);
					if(strApplicationType != null && strApplicationType.equalsIgnoreCase("Content"))
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(CGHMessages.getPattern(31040, new Object[]{objFile.getName()})),CGHMessages.getMessage(6131),javax.swing.JOptionPane.INFORMATION_MESSAGE);
				}
			}
			catch (IOException objE ) {
				// errorType and errorCode are fields inherited from Worker, set together with the
				// false result.
				errorType = 0;
				errorCode = 1006;
				bOutStatus = false;
			}
			finally {
				try {

					if (objWriter != null) {
						objWriter.close();
					}
				} 
				catch (IOException objW) {
					objW.printStackTrace();
					errorType = 0;
					errorCode = 1006;
					bOutStatus = false;
				}
			}
			return bOutStatus;
		}
		return true;
	}

	private void writenewLineForSAFRowData(SAFRowData objData, ArrayList<String> objMaster,ArrayList<String> objColumns, BufferedWriter objWriter) throws IOException {

		// Each line starts with the array ID and a tab, so the first selected column falls under
		// the header's second field.
		String strLine = objData.getArrayID() + "\t";
		
		int nColumnSize = objColumns.size();
		for ( int nCount = 0; nCount < nColumnSize; nCount++ ){

			// A selected column that is not in the master list adds nothing to the line, not even
			// a tab.
			if (objMaster.contains(objColumns.get(nCount)))
			{
				String strInfo = objData.getOtherValues(objColumns.get(nCount));

				// A null value leaves the field empty, but the tab after it is still written,
				// which keeps later fields in place.
				if (strInfo != null ) {

					if(objColumns.get(nCount).equalsIgnoreCase("Status")){
						// For Status the stored value is only checked for null. The text comes
						// from the numeric run status, and any code outside 1 to 5 is shown as Not
						// Extracted.
						switch(objData.getFERunStatus()){
						case 4:
							strLine += "Imported";
							break;
						case 5:
							strLine += "EXTRACTED";
							break;
						case 1:
							strLine += "Success";
							break;
						case 3:
							strLine += "Warning";
							break;
						case 2:
							strLine += "Error";
							break;
						default:
							strLine += "Not Extracted";
							break;
						}
					}
					else if (objColumns.get(nCount).equalsIgnoreCase("Green Sample")){

						// Green and Red Sample hold an ID that is turned into a reference name for
						// output.
						strLine += CGHUtil.getGenotypesReferenceNameForId(strInfo);
					}
					else if(objColumns.get(nCount).equalsIgnoreCase("Red Sample")){

						strLine += CGHUtil.getGenotypesReferenceNameForId(strInfo);
					}
					else {
						strLine += strInfo;
					}
				}

				// No tab follows the last selected column.
				if ( nCount != nColumnSize-1 ){

					strLine += "\t";
				}
			}
		}
		objWriter.write(strLine);
		objWriter.newLine();
	}
}
