package com.telvizo.cgh.util;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.ParameterSet;
import com.telvizo.cgh.dal.entity.Record;
import com.telvizo.cgh.dal.entity.RecordLog;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.awt.BorderLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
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
		// Read once, at class load, from a path relative to the working directory. If reading
		// fails it is only logged, and every lookup then gives its default or null.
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
		// Any value other than "true" (case ignored) is false; only a missing key gives the
		// default.
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public static int getProperty(String key, int defaultValue) {
		String value = properties.getProperty(key);
		// A present value that is not a number throws NumberFormatException instead of giving the
		// default.
		return value == null ? defaultValue : Integer.parseInt(value.trim());
	}

	/**
	 * This changes the in-memory properties only; nothing here writes the file.
	 */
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

	/**
	 * The level is ignored.
	 */
	public static void setProgressMessage(String message, int level) {
		setProgressMessage(message);
	}

	/** clears the main window's message pane */
	public static void deleteProgressMessage() {
		CGHUIManager.clearMessages();
	}

	/** @return the values joined with '|' */
	public static String convertArrayToString(String[] values) {
		// Example: {"a","b"} gives "a|b". Null and an empty array both give "".
		return values == null ? "" : String.join("|", values);
	}

	public static String convertArrayListToString(ArrayList<String> values) {
		return values == null ? "" : String.join("|", values);
	}

	/**
	 * @return the '|' separated values, without empty ones (the callers write "null" or " " for those),
	 *         null for null
	 */
	public static String[] convertPipeSeperatedStringToStringArray(String value) {
		// Example: "a||b|" gives {"a","b"} and "" gives an empty array. Dropping empty values
		// shifts the positions of the ones after them.
		return value == null ? null : Arrays.stream(value.split("\\|")).filter(v -> !v.isEmpty()).toArray(String[]::new);
	}

	public static boolean[] convertPipeSeperatedStringToBooleanArray(String value) {
		String[] values = convertPipeSeperatedStringToStringArray(value);
		// The value must not be null: a null array comes back from above and .length would throw.
		boolean[] result = new boolean[values.length];
		for (int i = 0; i < values.length; i++) {
			// Only "true" (case ignored) gives true.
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
		// Example: "/data/cache" becomes "/data/cache/". The default is <user.home>/telvizo/cache.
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
		// Matches any of \ / : * ? " < > |, for example "a/b" gives true.
		return name.matches(".*[\\\\/:*?\"<>|].*");
	}

	/** @return true when the text is plain ASCII text */
	public static boolean checkIsEnglishLocaleAndText(String text) {
		// Empty text gives true.
		return text.matches("\\p{ASCII}*");
	}

	/** deletes a file or a folder with its content */
	public static void deleteFile(String path) {
		// Does not throw: a missing path or a failed deletion goes unreported.
		FileUtils.deleteQuietly(new File(path));
	}

	/** @return true when the folder holds no file */
	public static boolean isOutputFolderEmpty(String path) {
		String[] content = new File(path).list();
		// A path that is no folder or cannot be listed gives null and counts as empty. Subfolders
		// count as content.
		return content == null || content.length == 0;
	}

	public static boolean isSamplesFolderEmpty(String path) {
		return isOutputFolderEmpty(path);
	}

	/** @return the path with '/' separators */
	public static String convertForwardToBackwardSlashForMac(String path) {
		return path == null ? null : path.replace('\\', '/');
	}

	/** @return a panel showing the description text */
	public static JPanel createDescriptionPanel(String description) {
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.add(new JLabel(description), BorderLayout.CENTER);
		return panel;
	}

	/**
	 * @param barcode a barcode (12 digits) or a name holding one
	 * @return the AMADID of the array design: "0" and the 3rd to 7th digit of the barcode
	 */
	public static String getAmadedFromBarcode(String barcode) {
		// Only a run of exactly 12 digits matches, and the lookarounds reject longer runs.
		// Example: "251234567890" gives "0" + "12345" = "012345". The first such run wins.
		Matcher matcher = Pattern.compile("(?<![0-9])[0-9]{2}([0-9]{5})[0-9]{5}(?![0-9])").matcher(barcode);
		return matcher.find() ? "0" + matcher.group(1) : null;
	}

	/**
	 * @param fileName a barcode, an array id or an FE file name holding one
	 * @return the AMADID of the array design, which names its designs
	 */
	public static String getDesignIdentifier(String fileName) throws CGHException {
		String amadid = getAmadedFromBarcode(fileName);
		if (amadid == null) {
			throw new CGHException(new IllegalArgumentException("No barcode in " + fileName));
		}
		return amadid;
	}

	/** @return a copy of the selected workflow with its own parameter sets */
	public static Workflow getCopyofSelectedWorkflow() {
		return WorkSpace.getInstance().getSelectedWorkflow().copy();
	}

	/** @return the value of the parameter in the first parameter set of the selected workflow */
	public static String getParameterValueofCurrentWorkflow(String name) {
		// Parameter set number 1 is used. An unknown name gives null.
		ParameterSet.Parameter parameter = WorkSpace.getInstance().getSelectedWorkflow().getParameterSet(1)
				.getParameterList().get(name);
		return parameter == null ? null : (String) parameter.getValue();
	}

	/** sets the parameter in the first parameter set of the selected workflow */
	public static void saveParameterInCurrentWorkflow(int typeId, String name, String key, String dataType,
			String value) {
		// Only name and value are stored; typeId, key and dataType are not used. An existing
		// parameter of the name is replaced.
		WorkSpace.getInstance().getSelectedWorkflow().getParameterSet(1).getParameterList().put(name,
				new ParameterSet.Parameter(value));
	}

	/** puts the default settings of the database in the WorkSpace (COMMON_DEFAULT_SETTINGS) */
	public static void loadDeafultSettingsToWorkspace() {
		HashMap<Integer, Object> settings = new HashMap<Integer, Object>();
		try {
			for (Object[] row : CGHDBUtil.query("SELECT setting_key, value FROM default_setting")) {
				// If the query fails, the map put in the WorkSpace is empty or only partly filled.
				settings.put((Integer) row[0], row[1]);
			}
		} catch (SQLException e) {
			logger.error("Cannot read the default settings", e);
		}
		WorkSpace.getInstance().set(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS, settings);
	}

	public static void saveDeafultSettingsToDatabase(HashMap<Integer, Object> settings) {
		try {
			for (Map.Entry<Integer, Object> setting : settings.entrySet()) {
				// The value is written as String.valueOf, so null becomes the text "null". On the
				// first SQLException the remaining entries are skipped.
				CGHDBUtil.update("INSERT INTO default_setting (setting_key, value) VALUES (?, ?) "
						+ "ON CONFLICT (setting_key) DO UPDATE SET value = EXCLUDED.value", setting.getKey(),
						String.valueOf(setting.getValue()));
			}
		} catch (SQLException e) {
			logger.error("Cannot save the default settings", e);
		}
	}

	/** gives every column of the table the application's header renderer */
	public static void setHeaderRendererForTable(JTable table, boolean centered) {
		for (int i = 0; i < table.getColumnCount(); i++) {
			// Each column gets its own renderer; columns added later do not get one.
			table.getColumnModel().getColumn(i).setHeaderRenderer(new CGHHeaderRenderer(centered));
		}
	}

	/** makes the application's header renderer the table header's default */
	public static void setCytoHeaderRendererForTable(JTable table, boolean centered) {
		// Swing uses this default only for columns without a renderer of their own.
		table.getTableHeader().setDefaultRenderer(new CGHHeaderRenderer(centered));
	}

	/** @return the name of a SAF row in the sample association: "red / green (array id/global display name)" */
	public static String getSAFAssociationName(SAFRowData row) {
		// Example: red "S1", green "S2", array "A1", name "G" give "S1 / S2 (A1/G)".
		// getOnlyIDOrGNameFromMappedSample reads this form.
		return row.getOtherValues("Red Sample") + " / " + row.getGreenSample() + " (" + row.getArrayID() + "/"
				+ row.getOtherValues("Global Display Name") + ")";
	}

	/** @return all SAF rows: the stored ones and those of the microarrays */
	public static ArrayList<SAFRowData> getSAFRowData() {
		ArrayList<SAFRowData> rows = null;
		try {
			rows = UtilityUtil.readSAFDataObject();
		} catch (Exception e) {
			logger.error("Cannot read the SAF rows", e);
		}
		// Never null: a read failure gives an empty list.
		return rows == null ? new ArrayList<SAFRowData>() : rows;
	}

	/** @return the stored SAF rows (not those of the microarrays), null when they cannot be read */
	public static ArrayList<SAFRowData> readOnlySAFDataForWhiteRows() {
		try {
			return UtilityUtil.readSAFobjectFile();
		} catch (Exception e) {
			logger.error("Cannot read the SAF rows", e);
			// Unlike getSAFRowData, a failure gives null here, not an empty list.
			return null;
		}
	}

	/** @return the first SAF row whose "Global Display Name" is the name, null when none */
	public static SAFRowData getSAFObjectByGlobalDisplayName(String name, ArrayList safRows) {
		if (safRows != null) {
			for (Object row : safRows) {
				// The name must not be null. Rows without the column do not match.
				if (name.equals(((SAFRowData) row).getOtherValues("Global Display Name"))) {
					return (SAFRowData) row;
				}
			}
		}
		return null;
	}

	/**
	 * @param mappedSample a sample association "red / green (array id/global display name)"
	 * @param id true for the array id, false for the global display name
	 * @return that part of the association, null when it names no SAF row
	 */
	public static String getOnlyIDOrGNameFromMappedSample(String mappedSample, boolean id) {
		// The last parentheses are used, so a '(' in the sample names does not matter.
		int open = mappedSample.lastIndexOf('(');
		int close = mappedSample.lastIndexOf(')');
		if (open == -1 || close < open) {
			return null;
		}
		String inner = mappedSample.substring(open + 1, close);
		int slash = inner.lastIndexOf('/');
		// Example: "S1 / S2 (A1/G)" gives "A1" or "G". The last '/' splits, so the array id may
		// hold '/' but the name may not. Without a '/' the id is null and the name is the whole
		// text.
		return id ? (slash == -1 ? null : inner.substring(0, slash)) : inner.substring(slash + 1);
	}

	/** @return the FE protocol of slides with the number of arrays (setting FE_PROTOCOL_FOR_PACK_n) */
	public static String getProtocolFromPackInfo(String packInfo) {
		// Example: pack "4" reads FE_PROTOCOL_FOR_PACK_4. A missing setting gives "".
		return getProperty("FE_PROTOCOL_FOR_PACK_" + packInfo, "");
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
		// One attribute per SAF column, in column order.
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

	/**
	 * @return false: this program is the sample utility, not the CytoGenomics program; a SAF text file is
	 *         read in the encoding ENCODING_CHARSET_FOR_IMPORTING_SAF, then once more in the platform's
	 */
	public static boolean isEnabled_CytoGenomics() {
		return false;
	}

	/** writes the audit log entry of a record in the database */
	public static void addRecordLogEntry(RecordLog log) {
		try {
			// The record owner goes into user_name. A failure is only logged, so the caller goes
			// on.
			CGHDBUtil.update("INSERT INTO record_log (record_id, sample_info, job_name, status, user_name, time_stamp) "
					+ "VALUES (?, ?, ?, ?, ?, ?)", log.getRecordId(), log.getSampleInfo(), log.getJobName(),
					log.getStatus(), log.getRecordOwner(), new Timestamp(log.getTimeStamp().getTime()));
		} catch (SQLException e) {
			logger.error("Cannot log the record " + log.getRecordId(), e);
		}
	}

	/** @return the records of the workflow job, empty when they cannot be read */
	public static List getRecordsForJob(String jobId) {
		try {
			// On a failure the empty list looks the same as a job without records.
			return (List) PersistenceManager.getReference().getValue("Record", null, "WORKFLOW_JOB", jobId);
		} catch (CGHException | IncompleteImportException e) {
			logger.error("Cannot read the records of the job " + jobId, e);
			return new ArrayList();
		}
	}

	/** @return true when the record's design is loaded in the WorkSpace */
	public static boolean isRecordValid(Record record) {
		return WorkSpace.getInstance().getDesigns().getDesignById(record.getDesignId()) != null;
	}

	/** @return true when the multi-sample (stacked) triage view is open; this program opens none */
	public static boolean isStackedViewOpen() {
		return false;
	}

	/** @return the folder of the reports of a workflow job */
	public static String getCommonStorageReportPath(String workflowName, String jobId) {
		// Example: workflow "W" and job "7" give <cache>/Reports/W_7.
		return getCachedDataDirectory() + "Reports" + File.separator + workflowName + "_" + jobId;
	}
}
