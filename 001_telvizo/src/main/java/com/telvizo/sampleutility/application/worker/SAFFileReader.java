/*
 * Gives a line-by-line reader over either a text file or the first sheet of an .xls workbook,
 * chosen by the file's extension ignoring case. Callers loop on readLine until it returns null,
 * then call close. Spreadsheet rows are joined into one tab-separated string so both formats look
 * like text lines.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.exception.CGHException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

/**
 * The Class SAFFileReader.
 */
public class SAFFileReader {
	// The static logger instance object.
	/** The logger. */
	static Logger logger = Logger.getLogger(SAFFileReader.class.getName());
	private BufferedReader br = null;
	
	private boolean isXLS = false;
	
	private Sheet sheet = null;
	
	/**
	 * Index of the next sheet row to return; it advances only in XLS mode.
	 */
	private int rowCnt =0;
	
	/**
	 * Row count of the first sheet; it stays 0 for text files, so getRowsCountOfSAFFile reports 0
	 * there.
	 */
	private int totalRows =0;
	
	public SAFFileReader(String file) throws IOException {
		
		if(file.toLowerCase().endsWith(".xls")){
			isXLS = true;
			
			try {
				Workbook workbook = Workbook.getWorkbook(new File(file));
				
				if(workbook.getNumberOfSheets() ==0 ){
					throw new IOException("No sheets available in given xls file.");
				}
				
				sheet = workbook.getSheet(0);
				
				if(sheet ==null){
					throw new IOException("Invalid xls file.");
				}
				
				totalRows = sheet.getRows();
				
			} catch (BiffException e) {
				logger.error(new CGHException(
						1000, e));
				// BiffException is logged and rethrown as IOException, so the constructor fails
				// with a single exception type.
				throw new IOException("Invalid xls file.");
			}
		}else{
			isXLS = false;
			br = new BufferedReader(
					new FileReader(file));
		}
	}

	public String readLine() throws IOException {
		if(!isXLS && br!=null){
			return br.readLine();
		}else if(isXLS && sheet!=null && rowCnt < totalRows){
			
			Cell []row = sheet.getRow(rowCnt++);
			
			String rowVal = "";
			
			// Example: cells "A", "" and "C" produce "A\t\tC", because a tab goes only between
			// cells and never after the last one.
			for(int i=0;i<row.length;i++){
				rowVal += row[i].getContents(); 
				
				if(i<row.length-1){
					rowVal = rowVal.concat("\t");
				}
			}
			
			return rowVal;
		}
		
		return null;
	}

	/**
	 * Only text mode holds a reader to close; in XLS mode this does nothing.
	 */
	public void close() throws IOException {
		if(!isXLS && br!=null){
			br.close();
		}
	}
	
	/**
	 * Gets the rows count of SAF file.
	 *
	 * @return the rows count of SAF file
	 */
	public int getRowsCountOfSAFFile(){
		return totalRows;
	}
}
