package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.MicroArrays;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Utilities of the CytoGenomics application.
 */
public class CytoUtil {

	private static Logger logger = Logger.getLogger(CytoUtil.class.getName());

	/**
	 * @return the canonical file of the path (beside the parent folder when one is given)
	 */
	public static File getCanonicalizedFile(File parent, String path, boolean isDirectory) {
		// A relative path with no parent folder resolves against the working directory.
		File file = parent == null ? new File(path) : new File(parent, path);
		try {
			// The canonical form resolves ".", ".." and symbolic links. When that lookup fails,
			// the absolute path is returned instead, so this method never throws.
			return file.getCanonicalFile();
		} catch (IOException e) {
			return file.getAbsoluteFile();
		}
	}

	/**
	 * Deletes the microarray with what is left of its records and job links, and writes the
	 * sample log entry.
	 *
	 * @param jobIds the microarray's jobs deleted before it, null when it had none
	 * @param updateNavigator true to show the change in the navigator
	 */
	public static void deleteMicroArrayByID(String arrayId, ArrayList jobIds, boolean updateNavigator) {
		MicroArrays microArrays = WorkSpace.getInstance().getMicroArrays();
		MicroArray ma = microArrays.getMicroArrayByID(arrayId);
		try {
			// The delete and the log entry run as one statement, so the log row is written only
			// when the statement succeeds. It is written even when no row has this id.
			CGHDBUtil.update("WITH deleted AS (DELETE FROM microarray WHERE microarray_id = ?) "
					+ "INSERT INTO sample_log (sample_info, status, user_name, time_stamp) VALUES (?, ?, ?, ?)", arrayId,
					ma.getDesignId() + " " + ma.getName(), CGHMessages.getMessage(81094), CGHUtil.getCurrentUser(),
					new Timestamp(System.currentTimeMillis()));
		} catch (SQLException e) {
			logger.error("Cannot delete the microarray " + arrayId, e);
			// On failure the workspace keeps the microarray, so the in-memory list stays in step
			// with the database.
			return;
		}
		microArrays.remove(ma);
		if (updateNavigator) {
			// The navigator is refreshed later on the Swing event thread, whichever thread calls
			// this.
			SwingUtilities.invokeLater(() -> CGHUIManager.getInstance().updateNavigator());
		}
	}

	/**
	 * @return the person id of the current (operating-system) user, who is registered on first use
	 */
	public static String getPersonIdForCurrentUser() {
		try {
			// The no-op DO UPDATE makes RETURNING give back the existing person_id for a known
			// user. DO NOTHING would return no row, and get(0) would fail.
			return (String) CGHDBUtil.query("INSERT INTO app_user (user_name) VALUES (?) ON CONFLICT (user_name) "
					+ "DO UPDATE SET user_name = EXCLUDED.user_name RETURNING person_id::text", CGHUtil.getCurrentUser())
					.get(0)[0];
		} catch (SQLException e) {
			logger.error("Cannot register the current user", e);
			return null;
		}
	}

	/** @return "Pass" or "Fail" for a record's IS_RECORD_PASSED value, "NA" when it has none */
	public static String getQCFlagValue(String value) {
		if (value == null) {
			return "NA";
		}
		// Only "true", in any letter case, gives "Pass". Any other text, the empty string
		// included, gives "Fail".
		return Boolean.parseBoolean(value) ? "Pass" : "Fail";
	}

	/**
	 * @param packCount number of arrays on the slide
	 * @param packIndex number of the array on the slide, from 1
	 * @return the array's position on the slide, "_row_column", four arrays a row
	 */
	public static String getSlidePosition(int packCount, int packIndex) {
		// Arrays are numbered from 1, four to a row: index 1 gives "_1_1", 4 gives "_1_4" and 6
		// gives "_2_2".
		return "_" + ((packIndex - 1) / 4 + 1) + "_" + ((packIndex - 1) % 4 + 1);
	}

	/** @return true for a scanned image (TIFF) that Feature Extraction reads */
	public static boolean isFEImage(String fileName) {
		// The check ignores case, so "SCAN.TIF" matches.
		String name = fileName.toLowerCase();
		return name.endsWith(".tif") || name.endsWith(".tiff");
	}

	/** @return true for a text file (Feature Extraction's text output) */
	public static boolean isTextFile(String fileName) {
		return fileName.toLowerCase().endsWith(".txt");
	}

	/** @return whether a design of the AMADID is a single-cell design */
	public static boolean isSingleCellAmadid(String amadid) {
		try {
			return !CGHDBUtil.query("SELECT 1 FROM design WHERE amadid = ? AND single_cell", amadid).isEmpty();
		} catch (SQLException e) {
			logger.error("Cannot read the designs of " + amadid, e);
			return false;
		}
	}

	/**
	 * @return whether another program holds the file open (locked); the user is told so when asked
	 */
	public static boolean isFileOpened(File file, boolean tellUser) {
		boolean opened;
		// Opening for write needs an existing file. A missing file, a refused open or a lock
		// already held in this JVM all reach the catch and count as opened.
		try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE);
				FileLock lock = channel.tryLock()) {
			// tryLock returns null when another process holds the lock. Try-with-resources
			// releases the lock before the channel closes.
			opened = lock == null;
		} catch (IOException | OverlappingFileLockException e) {
			opened = true;
		}
		if (opened && tellUser) {
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getPattern(CGHMessages.getMessage("FILE_OPENED"), new Object[] { file.getName() }),
					CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
		}
		return opened;
	}
}
