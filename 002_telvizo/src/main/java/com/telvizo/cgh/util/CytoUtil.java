package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

import java.io.File;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.nio.file.StandardOpenOption;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.swing.JOptionPane;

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

	/**
	 * @return the person id of the current (operating-system) user, who is registered on first use
	 */
	public static String getPersonIdForCurrentUser() {
		try (PreparedStatement st = CGHDBUtil.getConnection().prepareStatement("INSERT INTO app_user (user_name) "
				+ "VALUES (?) ON CONFLICT (user_name) DO UPDATE SET user_name = EXCLUDED.user_name "
				+ "RETURNING person_id::text")) {
			st.setString(1, CGHUtil.getCurrentUser());
			try (ResultSet rs = st.executeQuery()) {
				rs.next();
				return rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error("Cannot register the current user", e);
			return null;
		}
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

	/** @return whether a design of the AMADID is a single-cell design */
	public static boolean isSingleCellAmadid(String amadid) {
		try (PreparedStatement st = CGHDBUtil.getConnection()
				.prepareStatement("SELECT 1 FROM design WHERE amadid = ? AND single_cell")) {
			st.setString(1, amadid);
			try (ResultSet rs = st.executeQuery()) {
				return rs.next();
			}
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
		try (FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.WRITE);
				FileLock lock = channel.tryLock()) {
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
