/*
 * Holds the file names of the SAF columns and SAF objects text files.
 */
package com.telvizo.sampleutility.common;

public class FEConstants
{
	public static final String SAF_COLUMNS_FILE_NAME = "SAFColumns.txt";
	public static final String SAF_OBJECTS_FILE_NAME = "SAFObjects.txt";
}
