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

	public static String getSlidePosition(int packCount, int packIndex) {
		// GAP: issue 4
		return null;
	}

	public static boolean isFEImage(String fileName) {
		// GAP: issue 4
		return false;
	}

	public static boolean isTextFile(String fileName) {
		// GAP: issue 4
		return false;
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
