package com.telvizo.cgh.util;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Utilities of the CytoGenomics application.
 */
public class CytoUtil {

	/**
	 * @return the canonical file of the path (beside the parent folder when one is given)
	 */
	public static File getCanonicalizedFile(File parent, String path, boolean isDirectory) {
		File file = parent == null ? new File(path) : new File(parent, path);
		try {
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile();
		}
	}

	public static void deleteMicroArrayByID(String arrayId, ArrayList list, boolean flag) {
		// GAP: issue 6
	}

	public static String getPersonIdForCurrentUser() {
		// GAP: issue 4
		return null;
	}

	public static String getQCFlagValue(String value) {
		// GAP: issue 6
		return null;
	}

	/**
	 * @param packCount number of arrays on the slide
	 * @param packIndex number of the array on the slide, from 1
	 * @return the array's position on the slide, "_row_column", four arrays a row
	 */
	public static String getSlidePosition(int packCount, int packIndex) {
		return "_" + ((packIndex - 1) / 4 + 1) + "_" + ((packIndex - 1) % 4 + 1);
	}

	/** @return true for a scanned image (TIFF) that Feature Extraction reads */
	public static boolean isFEImage(String fileName) {
		String name = fileName.toLowerCase();
		return name.endsWith(".tif") || name.endsWith(".tiff");
	}

	/** @return true for a text file (Feature Extraction's text output) */
	public static boolean isTextFile(String fileName) {
		return fileName.toLowerCase().endsWith(".txt");
	}

	public static boolean isSingleCellAmadid(String amadid) {
		// GAP: issue 4
		return false;
	}

	public static boolean isFileOpened(File file, boolean tellUser) {
		// GAP: issue 4
		return false;
	}
}
