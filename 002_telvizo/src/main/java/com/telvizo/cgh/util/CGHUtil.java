package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.RecordLog;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JTable;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Utilities of the application: settings, messages, conversions, files and the
 * application data that the dialogs and workers share.
 */
public class CGHUtil {

	private static Logger logger = Logger.getLogger(CGHUtil.class.getName());

	/** the application properties file */
	private static final String PROPERTIES_FILE = "config/application.properties";

	private static final Properties properties = new Properties();

	static {
		try (InputStream in = new FileInputStream(PROPERTIES_FILE)) {
			properties.load(in);
		} catch (IOException e) {
			logger.error("Cannot read " + PROPERTIES_FILE, e);
		}
	}

	/**
	 * Object stream over a file of serialized application objects.
	 */
	public static class CustomInputStream extends ObjectInputStream {

		public CustomInputStream(InputStream in) throws IOException {
			super(in);
		}
	}

	public static String getProperty(String key) {
		return properties.getProperty(key);
	}

	public static String getProperty(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	public static boolean getProperty(String key, boolean defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static int getProperty(String key, int defaultValue) {
		String value = properties.getProperty(key);
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	public static void setProperty(String key, String value) {
		properties.setProperty(key, value);
	}

	public static void clearProperty(String key) {
		properties.remove(key);
	}

	/**
	 * @return the debug text of the message id with the detail (e.g. the method name)
	 */
	public static String getDebugMsg(int id, Object detail) {
		return CGHMessages.getPattern(id, new Object[] { detail });
	}

	/** shows a message in the main window's message pane */
	public static void setProgressMessage(String message) {
		CGHUIManager.showMessage(message);
	}

	public static void setProgressMessage(String message, int level) {
		setProgressMessage(message);
	}

	/** clears the main window's message pane */
	public static void deleteProgressMessage() {
		CGHUIManager.clearMessages();
	}

	/** @return the values joined with '|' */
	public static String convertArrayToString(String[] values) {
		return values == null ? "" : String.join("|", values);
	}

	public static String convertArrayListToString(ArrayList<String> values) {
		return values == null ? "" : String.join("|", values);
	}

	/** @return the '|' separated values */
	public static String[] convertPipeSeperatedStringToStringArray(String value) {
		return value.split("\\|", -1);
	}

	public static boolean[] convertPipeSeperatedStringToBooleanArray(String value) {
		String[] values = convertPipeSeperatedStringToStringArray(value);
		boolean[] result = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = Boolean.parseBoolean(values[i].trim());
		}
		return result;
	}

	/** @return the operating-system user, who is the current user of the application */
	public static String getCurrentUser() {
		return System.getProperty("user.name");
	}

	/** @return the application's data directory, ending with a separator */
	public static String getCachedDataDirectory() {
		String dir = getProperty("CachedDataDirectory",
				System.getProperty("user.home") + File.separator + "telvizo" + File.separator + "cache");
		return dir.endsWith("/") || dir.endsWith(File.separator) ? dir : dir + File.separator;
	}

	public static String removeStartingSpaces(String text) {
		return text.replaceAll("^\\s+", "");
	}

	public static String removeEndingSpaces(String text) {
		return text.replaceAll("\\s+$", "");
	}

	/** @return true when the name holds a character that file and sample names may not hold */
	public static boolean checkSpecialCharsInName(String name) {
		return name.matches(".*[\\\\/:*?\"<>|].*");
	}

	/** @return true when the text is plain ASCII text */
	public static boolean checkIsEnglishLocaleAndText(String text) {
		return text.matches("\\p{ASCII}*");
	}

	/** deletes a file or a folder with its content */
	public static void deleteFile(String path) {
		FileUtils.deleteQuietly(new File(path));
	}

	/** @return true when the folder holds no file */
	public static boolean isOutputFolderEmpty(String path) {
		String[] content = new File(path).list();
		return content == null || content.length == 0;
	}

	public static boolean isSamplesFolderEmpty(String path) {
		return isOutputFolderEmpty(path);
	}

	/** @return the path with '/' separators */
	public static String convertForwardToBackwardSlashForMac(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	public static JPanel createDescriptionPanel(String description) {
		// GAP: issue 4
		return null;
	}

	public static String getAmadedFromBarcode(String barcode) {
		// GAP: issue 4
		return null;
	}

	public static String getDesignIdentifier(String fileName) throws CGHException {
		// GAP: issue 4
		return null;
	}

	public static Workflow getCopyofSelectedWorkflow() {
		// GAP: issue 4
		return null;
	}

	public static String getParameterValueofCurrentWorkflow(String name) {
		// GAP: issue 4
		return null;
	}

	public static void saveParameterInCurrentWorkflow(int typeId, String name, String key, String dataType,
			String value) {
		// GAP: issue 4
	}

	/** puts the default settings of the database in the WorkSpace (COMMON_DEFAULT_SETTINGS) */
	public static void loadDeafultSettingsToWorkspace() {
		HashMap<Integer, Object> settings = new HashMap<Integer, Object>();
		try (Statement st = CGHDBUtil.getConnection().createStatement();
				ResultSet rs = st.executeQuery("SELECT setting_key, value FROM default_setting")) {
			while (rs.next()) {
				settings.put(rs.getInt(1), rs.getString(2));
			}
		} catch (SQLException e) {
			logger.error("Cannot read the default settings", e);
		}
		WorkSpace.getInstance().set(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS, settings);
	}

	public static void saveDeafultSettingsToDatabase(HashMap<Integer, Object> settings) {
		try (PreparedStatement st = CGHDBUtil.getConnection().prepareStatement("INSERT INTO default_setting "
				+ "(setting_key, value) VALUES (?, ?) ON CONFLICT (setting_key) DO UPDATE SET value = EXCLUDED.value")) {
			for (Map.Entry<Integer, Object> setting : settings.entrySet()) {
				st.setInt(1, setting.getKey());
				st.setString(2, String.valueOf(setting.getValue()));
				st.executeUpdate();
			}
		} catch (SQLException e) {
			logger.error("Cannot save the default settings", e);
		}
	}

	public static void setHeaderRendererForTable(JTable table, boolean flag) {
		// GAP: issue 4
	}

	public static void setCytoHeaderRendererForTable(JTable table, boolean flag) {
		// GAP: issue 4
	}

	public static String getSAFAssociationName(SAFRowData row) {
		// GAP: issue 4
		return null;
	}

	/** @return the stored SAF rows and those of the microarrays, null when they cannot be read */
	public static ArrayList<SAFRowData> getSAFRowData() {
		try {
			return UtilityUtil.readSAFDataObject();
		} catch (Exception e) {
			logger.error("Cannot read the SAF rows", e);
			return null;
		}
	}

	/** @return the stored SAF rows (not those of the microarrays), null when they cannot be read */
	public static ArrayList<SAFRowData> readOnlySAFDataForWhiteRows() {
		try {
			return UtilityUtil.readSAFobjectFile();
		} catch (Exception e) {
			logger.error("Cannot read the SAF rows", e);
			return null;
		}
	}

	public static SAFRowData getSAFObjectByGlobalDisplayName(String name, ArrayList safRows) {
		// GAP: issue 5
		return null;
	}

	public static String getOnlyIDOrGNameFromMappedSample(String mappedSample, boolean id) {
		// GAP: issue 5
		return null;
	}

	public static String getProtocolFromPackInfo(String packInfo) {
		// GAP: issue 5
		return null;
	}

	/** @return the attribute of the name, null when there is none */
	public static MicroArrayAttribute getAttribute(String name) {
		for (MicroArrayAttribute attribute : getMicroArrayAttributes()) {
			if (attribute.getName().equals(name)) {
				return attribute;
			}
		}
		return null;
	}

	/** @return the microarray attributes: the columns of the SAF table */
	public static MicroArrayAttribute[] getMicroArrayAttributes() {
		ArrayList<String> columns = UtilityUtil.getSAFColumns();
		MicroArrayAttribute[] attributes = new MicroArrayAttribute[columns.size()];
		for (int i = 0; i < attributes.length; i++) {
			attributes[i] = new MicroArrayAttribute(columns.get(i));
		}
		return attributes;
	}

	/** @return the attributes shown as a sample's properties: all of them */
	public static MicroArrayAttribute[] getMicroArrayAttributesForProperties() {
		return getMicroArrayAttributes();
	}

	/** the attributes (SAF columns) take free text: no fixed list of values */
	public static void setListOfValuesForAttrib(MicroArrayAttribute attribute) {
		attribute.setListOfValues(new String[0]);
	}

	/** @return the sample's name: this program keeps no genotype references, a sample is named by its id */
	public static String getGenotypesReferenceNameForId(String id) {
		return id;
	}

	/** @return the folder of the workflows' output (setting WorkflowOutputDirectory) */
	public static String getWorkflowOutputDirectory() {
		return getProperty("WorkflowOutputDirectory", getCachedDataDirectory() + "Workflows");
	}

	/** @return true: this program is the CytoGenomics edition */
	public static boolean isEnabled_CytoGenomics() {
		return true;
	}

	public static void addRecordLogEntry(RecordLog log) {
		// GAP: issue 6
	}

	public static List getRecordsForJob(String jobId) {
		// GAP: issue 6
		return null;
	}

	public static boolean isRecordValid(Record record) {
		// GAP: issue 6
		return false;
	}

	public static boolean isStackedViewOpen() {
		// GAP: issue 6
		return false;
	}

	public static String getCommonStorageReportPath(String workflowName, String jobId) {
		// GAP: issue 6
		return null;
	}
}
