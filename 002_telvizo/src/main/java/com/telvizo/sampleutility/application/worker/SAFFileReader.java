/*
 * Reads an SAF import file line by line. An .xls workbook's first sheet is presented as
 * tab-separated rows, and any other file is read as text. The two-argument constructor opens text
 * with the given encoding. The one-argument constructor chooses by file extension and, for text,
 * by the CytoGenomics flag and the shared static retry flags; it also counts rows. Callers call
 * readLine until it returns null, then call close.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.StandardCharsets;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

import org.apache.log4j.Logger;

/**
 * This class is used to read the file for Importing SAF
 */
public class SAFFileReader
{
	static Logger logger = Logger.getLogger(SAFFileReader.class.getName());
	private BufferedReader br = null;
	private boolean isXLS = false;
	private Sheet sheet = null;
	/**
	 * rowCnt is the next sheet row to read. totalRows is set for xls files and for text files
	 * opened on the non-CytoGenomics path, and stays 0 otherwise.
	 */
	private int rowCnt, totalRows;
	/**
	 * These flags are shared by all instances. Setting secondAttempt makes the next
	 * non-CytoGenomics text open use the platform default charset once, after which both flags
	 * become false.
	 */
	public static boolean secondAttempt = false;
	public static boolean isAttemptLeft = true;

	/**
	 * Constructor 
	 * @param filePath Path of a file
	 * @param encoding Encoding for reading the file
	 * @throws IOException 
	 */
	public SAFFileReader(String filePath,String encoding) throws IOException
	{
		br = new BufferedReader(
				new InputStreamReader( 
						new FileInputStream(CytoUtil.getCanonicalizedFile(null, filePath, false)), encoding ));
	}
	/**
	 * Constructor 
	 * @param filePath Path of a file
	 * @throws IOException 
	 */
	public SAFFileReader(String filePath) throws IOException
	{
		if(filePath.toLowerCase().endsWith(".xls"))
		{
			isXLS = true;
			Workbook book;
			try {
				book = Workbook.getWorkbook(CytoUtil.getCanonicalizedFile(null, filePath, false));
				if(book.getNumberOfSheets() == 0 )
					throw new IOException("No sheets available in given xls file.");
				// Only the first sheet is read; any other sheets are ignored.
				sheet = book.getSheet(0);
				if(sheet == null)
					throw new IOException("Invalid xls file.");
				totalRows = sheet.getRows();
			} catch (BiffException e) {
				logger.error(new CGHException(1000, e));
				throw new IOException("Invalid xls file.");
			}			
		}
		else
		{
			isXLS = false;
			if(CGHUtil.isEnabled_CytoGenomics())
			{  
				br = new BufferedReader( new FileReader( CytoUtil.getCanonicalizedFile(null, filePath, false),StandardCharsets.UTF_8) );
			}
			else
			{	if(secondAttempt){		
					br = new BufferedReader(new InputStreamReader(	new FileInputStream(CytoUtil.getCanonicalizedFile(null, filePath, false))));
					isAttemptLeft = false;
					secondAttempt = false;
				}else{
					br = new BufferedReader(new InputStreamReader(
									new FileInputStream(CytoUtil.getCanonicalizedFile(null, filePath, false)), 
									CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8")));
				}
				// A separate pass over the file counts its lines, while the main reader stays
				// positioned at the start of the file.
				LineNumberReader lnr = new LineNumberReader( new FileReader( new File(filePath)));
				totalRows = (int) lnr.lines().count();
				lnr.close();
			}
		}
		
	}
	/**
	 * Return the line of the file
	 * @return
	 * @throws IOException
	 */
	public String readLine() throws IOException
	{
		if( !isXLS && br != null )
			return br.readLine();
		else if( isXLS && sheet != null && rowCnt < totalRows )
		{
			// Cells are joined with tabs, so a row with cells "a", "b" and "c" yields "a\tb\tc",
			// and a row with no cells yields "".
			Cell[] row = sheet.getRow( rowCnt++ );
			String rowText = "";
			for(int i = 0; i < row.length; i++)
			{
				rowText += row[i].getContents();
				if( i < row.length -1  )
					rowText = rowText.concat("\t");
			}
			return rowText; 
		}
		else
			return null;
	}
	/**
	 * Closes the opened file
	 * @throws IOException
	 */
	public void close() throws IOException
	{
		if( !isXLS && br != null )
			br.close();
		
	}
	/**
	 * Returns the row count computed in the constructor, or 0 where none was computed.
	 */
	public int getRowsCountOfSAFFile()
	{
		return totalRows;
	}
}
