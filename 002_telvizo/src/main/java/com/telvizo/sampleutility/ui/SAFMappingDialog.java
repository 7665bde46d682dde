/*
 * Shows a tab-delimited sample attribute file in a preview table and lets the user map each file
 * column to an attribute name before the import runs. showDataInDialog takes the file path from
 * the workspace and calls setUp, which reads the header line and up to ten preview rows into
 * safHeadersList and columns. It then builds a MappingTableModel whose row 0 holds the editable
 * mapping names and whose later rows hold the data. The Import button turns row 0 into a
 * name-to-column-index map, runs validate, stores the map, channel count and skipped-line count in
 * the workspace, and runs the import command. Methods share their state through instance fields,
 * so createUI must build the table, buttons and spinner before showDataInDialog reads them.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArrayAttribute;
import com.telvizo.cgh.dal.entity.SAFMappingsTemplateLog;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.telvizo.sampleutility.application.worker.SAFFileReader;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;
import com.telvizo.sampleutility.dal.persistence.SAFRowData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class SAFMappingDialog extends CGHDialog {

	/**
	 * Number of matching, non-empty data rows that setUp tries to load into the preview, after
	 * skipped, blank and filtered rows are left out.
	 */
	private static final int PREVIEW_ROW_DATA_COUNT = 10;
	/**
	 * createUI adds an extra red label when SAFFileReader reports more rows than this for the
	 * file.
	 */
	private static final int ROW_COUNT_SAF_FILE = 11;
	private static Logger logger = Logger.getLogger((SAFMappingDialog.class)
			.getName());
	private JTable table;
	private JScrollPane jsp;
	/**
	 * Set by MappingTableModel.getValueAt when a cell lookup throws; dialogClosed then shows an
	 * error message.
	 */
	private boolean showWarning = false;
	/**
	 * Choices offered in every column's combo box. showDataInDialog builds them, and the Import
	 * handler narrows them to mapped headers before writeNewColumns saves them.
	 */
	private String[] mappingColSAF = null;
	private JButton resetBtn;
	private JButton importBtn;
	/**
	 * Trimmed header names in file order, without the analysis method column. Index k here matches
	 * index k in columns and in the model's columns.
	 */
	private ArrayList<String> safHeadersList = null;
	/**
	 * One list of preview values per header. setUp appends to every list for each kept row, so all
	 * lists have the same length.
	 */
	private ArrayList<ArrayList<?>> columns = null;
	/**
	 * errorLogs is rebuilt by each validate call. warningLogs is left null by validate when no
	 * warning was found, and the Import handler uses that null to skip its confirmation.
	 */
	private StringBuilder errorLogs = null;
	private StringBuilder warningLogs = null;
	private JSpinner numLinesSkipped;
	private JCheckBox isAutoImportFormatTemplate = null;
	/**
	 * 1-based spinner value: 1 means the header is on the first line. setUp raises it by one for
	 * each blank line it meets while skipping.
	 */
	private int iNumLinesSkipped = 1;
	private JRadioButton oneColorRadio = null;
	private JRadioButton twoColorRadio = null;
	/**
	 * Either 1 or 2. It selects the mandatory column list and the colours used by both renderers.
	 */
	private int iNumChannels = 2;
	/**
	 * Mapping name to file column index, built by the Import and Save Template handlers before
	 * validate, which reads it.
	 */
	private HashMap<String, Integer> colMap = null;
	private String fileName = null;
	ArrayList<String> addedAttrList = new ArrayList<String>();
	/**
	 * Positions in safHeadersList, not raw split positions, of the headers that match the
	 * template's Global Display Name and Array ID columns. They stay 0 when nothing matches.
	 */
	private int globalDisplayNameColumnIndex =0;
	private int arrayIdColumnIndex =0;
	/**
	 * Template column names that are not among the headers. The MappingTableModel constructor
	 * fills this list, and showDataInDialog aborts when it is non-empty.
	 */
	private List<String> skippedAttributes;
	private String safAnalysisMethodColumnName = CGHUtil.getProperty("SAF_ANALAYSIS_METHOD_COLUMN_NAME","Analysis Method");
	/**
	 * Raw split position of the analysis method column in the header line, or null when the file
	 * has none. That column is left out of both the headers and the preview rows.
	 */
	private Integer analysisMethodColumnIndex=null;
	/**
	 * Raised by one in each setUp pass that finds every template column; reset to 0 when it
	 * reaches 1, for .xls files, and on the skipped-attributes abort.
	 */
	private int permitToImport = 0;
	
	/**
	 * Converts the 1-based spinner value into a count of lines before the header. For example,
	 * spinner value 3 gives 2, which is the value stored as SAF_SKIPPED_LINES on import.
	 */
	private int getLines2Skip() {
		return iNumLinesSkipped - 1;
	}

	/**
	 * Both listeners re-run showDataInDialog, so any spinner or radio change re-reads the whole
	 * file and replaces the table model.
	 */
	private void initListeners() {
		ChangeListener chageListener = new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				iNumLinesSkipped = ((Number) numLinesSkipped.getValue())
						.intValue();
				showDataInDialog(WorkSpace.getInstance());
			}
		};
		ActionListener listener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// The radio buttons carry their label text as the action command. Only the 1 Color
				// button selects one channel, and any other event falls back to two.
				if (e.getActionCommand() == "1 Color") {
					iNumChannels = 1;
				} else {
					iNumChannels = 2;
				}
				showDataInDialog(WorkSpace.getInstance());
			}
		};

		oneColorRadio.addActionListener(listener);
		twoColorRadio.addActionListener(listener);
		numLinesSkipped.addChangeListener(chageListener);		
	}

	/**
	 * Fixed preferred size of the dialog in pixels.
	 */
	public Dimension getDialogSize() {
		return new Dimension(920, 460);
	}

	public String setDialogTitle() {
		return CGHMessages.getMessage(30992);
	}

	public void dialogClosing() {

	}

	/**
	 * Clears the encoding property that setEncodingCharSet may have switched, so the next file
	 * starts again from the default charset.
	 */
	public void dialogClosed() {
		if (this.showWarning)
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					getLiteral(31001), getLiteral(2005),
					JOptionPane.ERROR_MESSAGE);
		CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");

	}

	@Override
	public boolean closeOnSuccess() {
		return true;
	}

	/**
	 * Left empty; the results reach the workspace through the Import button handler instead.
	 */
	public void setDataInWorkSpace(WorkSpace workspace) {
	}

	//When Dialog is called that time SHow data i Dialogwith this method.
	public void showDataInDialog(WorkSpace workspace) {

		// The path is read again on every call, so re-runs triggered by the spinner, radios or
		// Reset keep using the same file.
		fileName = (String) workspace.get(FEWorkspaceKeys.FILES_SAF_IMPORT);

		if (fileName ==null)
			logger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
		
		// The extension is checked only when the name contains a dot. For example, "a.csv" gives
		// "csv" and is rejected, "a.TXT" passes because of the lowercasing, and a name with no dot
		// skips the check.
		if(fileName != null && fileName.length() > 0 && fileName.indexOf('.') != -1){
		String fileExtension =fileName.substring(fileName.lastIndexOf('.')+1);		
		if(fileExtension !=null && fileExtension.length() != 0 && !fileExtension.trim().toLowerCase().equals("txt") && !fileExtension.trim().toLowerCase().equals("xls")){
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
				getLiteral(80562), getLiteral(2005),
				JOptionPane.ERROR_MESSAGE);
		dlg = null;
		return;
		}
		}
		try {
			if (fileName != null) { 
				// False means setUp found a duplicate header or a Name header and has already
				// shown its message. The workspace flag is reset the same way the Cancel button
				// resets it.
				if (!setUp()) {

					WorkSpace.getInstance().set(20121, false);
					CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");
					dlg = null;
					return;
				}
			}
		} catch (ArrayIndexOutOfBoundsException ex) {
			// An index error while reading headers closes the dialog and then throws, so the
			// caller does not go on with a half-built table.
			logger.error("Err occured while fetching headers from SAF file: ");
			logger.error(new CGHException(ex));			
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					getLiteral(31001), getLiteral(2005),
					JOptionPane.ERROR_MESSAGE);
			this.close();
			throw new NullPointerException("Setup unsuccessful, failed to create data");
		} catch (IOException e) {
			// Only logged (for example a blank file). The method goes on with whatever header and
			// column state setUp left behind.
			logger.error(new CGHException(e));			
		}

		// Combo choices are built in a fixed order, each name once: the two-colour mandatory
		// names, then the known attribute names, then the file headers.
		ArrayList<String> arrList = new ArrayList<String>();

		String[] mandatoryColumnsForSAF = this.getMandatoryColumnsForSAF2Color();

		for (int i = 0; i < mandatoryColumnsForSAF.length; i++) {
			if (!arrList.contains(mandatoryColumnsForSAF[i])) {
				arrList.add(mandatoryColumnsForSAF[i]);
			}
		}

		
		MicroArrayAttribute[] attributes = CGHUtil.getMicroArrayAttributes();

		for (int i = 0; i < attributes.length; i++) {

			if (!arrList.contains(attributes[i].toString())) {
				arrList.add(attributes[i].toString());
			}

		}

		for (int i = 0; i < safHeadersList.size(); i++) {

			if (!arrList.contains(safHeadersList.get(i))) {
				arrList.add(safHeadersList.get(i));
			}

		}

		mappingColSAF = arrList.toArray(new String[0]);

		MappingTableModel dataModel = null;

		// The row count comes from the first column list, which is valid because setUp fills all
		// column lists in step.
		if (columns != null) {
			dataModel = new MappingTableModel(columns.get(0).size(),
					safHeadersList, columns, arrList);
		} else {
			// With an empty data list the model gets zero columns and only the mapping row.
			dataModel = new MappingTableModel(0, safHeadersList,
					new ArrayList<String>(), arrList);
		}

		// skippedAttributes is filled by the MappingTableModel constructor above, so this check
		// must follow the model's creation. When any template column is missing, the missing names
		// are listed in a warning and the table is never shown; the reader attempt flag and
		// permitToImport are reset for the next try.
		if(skippedAttributes.size() >0)
		{
	    JPanel panelTemp  = new JPanel(new BorderLayout(2,2));
		JTextArea txt = new JTextArea(5,1);
		txt.setEditable(false);
		txt.setWrapStyleWord(true);
		txt.setBackground(Color.white);
		Iterator it = skippedAttributes.iterator(); String strAttributes= ""; 
		while(it.hasNext()){
		strAttributes += (String)it.next() + "\n";
		}
		txt.setText(strAttributes);
		panelTemp.add(new JLabel(
				"<html>Sample attribute mapping template requires below attributes as columns in SAF file for it to be imported.<br>Please add below attributes as new columns in SAF file or modify sample attribute mapping template.</html>"),
				BorderLayout.NORTH);	
		panelTemp.add(new JScrollPane(txt),
				BorderLayout.CENTER);
		
		CGHJOptionPane.showMessageDialog(
				CGHUIManager.getParentComponent(), panelTemp,
				"Warning", JOptionPane.WARNING_MESSAGE);
		dlg = null;
		SAFFileReader.isAttemptLeft = true;
		permitToImport = 0;
		CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");
		return;
		}
		
		// Each column gets its own editable combo box over the same choices. Row 0 is drawn as a
		// combo and data rows as labels by ComboBoxCellRenderer.
		table.setModel(dataModel);
		TableColumnModel tcm = table.getColumnModel();
		int tableColumnCount = table.getColumnCount();
		TableColumn column = null;
		JComboBox comboBox = null;
		for (int i = 0; i < tableColumnCount; i++) {
			comboBox = new JComboBox(mappingColSAF);
			comboBox.setEditable(true);
			comboBox.setRenderer(new myListCellRenderer());
			column = tcm.getColumn(i);
			column.sizeWidthToFit();
			column.setCellEditor(new ColumnMappingCellEditor(comboBox));
			column.setCellRenderer(new ComboBoxCellRenderer());
			column.setHeaderRenderer(new CGHHeaderRenderer(true));
			column.setMinWidth(100);
		}
		// Default settings are loaded on demand so the check box can reflect the saved auto-import
		// value. String.valueOf turns a missing entry into "null", which parseBoolean reads as
		// false.
		if (workspace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS) == null)
			CGHUtil.loadDeafultSettingsToWorkspace();
		String autoImportSetting = String
				.valueOf(((HashMap) workspace
						.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS))
						.get(CytoWorkspaceKeys.AUTO_SAF_IMPORT_FORMAT_TEMPLATE));
		if ((autoImportSetting != null) && (autoImportSetting.length() > 0)) {
			boolean val = false;
			try {
				val = Boolean.parseBoolean(autoImportSetting);
			} catch (Exception e) {
				logger
						.error(
								"Error While parsing AUTO_SAF_IMPORT_FORMAT_TEMPLATE value to boolean",
								e);
				logger.error(new CGHException(e));
			}
			this.isAutoImportFormatTemplate.setSelected(val);
		}
		// Set when a mandatory template attribute points at a column the file does not have. The
		// message is informational, and the table stays on screen.
		if(dataModel.safMappingFailed){
			CGHJOptionPane
			.showMessageDialog(
					CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(80423),CGHMessages.getMessage(80424),
					JOptionPane.INFORMATION_MESSAGE,null);
		}
	}

	/**
	 * Entry point for the second reading attempt. It sets the path, runs setUp, discards its
	 * boolean result and only logs any exception.
	 */
	private void setUp(String safFileName) {
		fileName = safFileName;
		try {
			setUp();
		} catch (Exception ex) {
			logger.error(new CGHException(ex));
		}

	}


	/**
	 * Reads the header and the preview rows into safHeadersList, columns and the index fields. It
	 * returns false only when a header is repeated or is named Name.
	 */
	private boolean setUp() throws ArrayIndexOutOfBoundsException,
			FileNotFoundException, IOException {
		String str = "";
		String delimiter = "\t";
		safHeadersList = new ArrayList<String>();
		// This may switch the charset property to Shift-JIS before the first reader is made.
		setEncodingCharSet();
		SAFFileReader fileReader = new SAFFileReader(fileName);
		str = fileReader.readLine();
		
		// An empty file has no first line; showDataInDialog catches this exception and logs it.
		if(str ==null){
			throw new IOException("SAF is blank.");
		}
		
		// replacement characters mean the file has to be read again with the configured charset
		if(str.contains("\ufffd")){
			// The first reader is closed before the file is reopened with the charset property.
			fileReader.close();
			fileReader = new SAFFileReader(fileName, CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF","UTF8"));
			str = fileReader.readLine();
		}
		
		// counted from the user's number again when the file is read a second time
		iNumLinesSkipped = ((Number) numLinesSkipped.getValue()).intValue();
		for (int i = 0; i <= getLines2Skip(); i++) {
			if (i > 0)
				str = fileReader.readLine();
			if (str != null && str.trim().length() == 0)
				iNumLinesSkipped++;
		}
		// Saved mapping template; its values are compared with file headers below. It stays null
		// if the lookup throws, which turns off the template checks.
		Map<String, String> defaultAttr = null;
		try {
			defaultAttr = (Map<String, String>) PersistenceManager
					.getReference().getValue("SAF", "",
							"GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES",
							null);
		} catch (Exception e) {
			logger.error(new CGHException(e));
		}
		if (str != null) {
			// String.split drops trailing empty fields, so a header line ending in tabs yields
			// fewer headers.
			String[] arr = str.split(delimiter);
			HashMap<String, Integer> colPositions = new HashMap<String, Integer>();
			for (int i = 0; i < arr.length; i++) {
				// Duplicates are detected on trimmed names. The dialog shows a message, closes the
				// reader and clears the charset property before returning false.
				if (safHeadersList.contains(arr[i].trim())) {
					CGHJOptionPane
							.showMessageDialog(CGHUIManager
									.getParentComponent(),
									CGHMessages.getMessage(32135), CGHMessages
											.getMessage(30981),
									JOptionPane.INFORMATION_MESSAGE, null);
					fileReader.close();
					CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");
					return false;
				}
				// an extra column called Name is not allowed in the SAF
				else if(arr[i].trim().equalsIgnoreCase("name")){
					
					CGHJOptionPane
					.showMessageDialog (CGHUIManager
							.getParentComponent(),
							CGHMessages.getMessage(83883), CGHMessages
									.getMessage(30981),
							JOptionPane.INFORMATION_MESSAGE, null);
					fileReader.close();
					CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");
					return false;
			
	            }else if(arr[i].equalsIgnoreCase(safAnalysisMethodColumnName)){			 	
				analysisMethodColumnIndex=i;
				}
				else {
					String header = null;

					// The header is re-encoded with the configured charset so its first bytes can
					// be inspected for a byte order mark.
					byte[] strbyte = arr[i].getBytes(CGHUtil.getProperty(
							"ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8"));
					// strip a UTF-8 byte order mark
					if ((strbyte[0] == (byte) 0xEF) && (strbyte[1] == (byte) 0xBB)
							&& (strbyte[2] == (byte) 0xBF)) {
						ByteBuffer bb = ByteBuffer.wrap(strbyte);
						byte[] bom = new byte[3];
						bb.get(bom, 0, bom.length);
						byte[] contentAfterFirst3Bytes = new byte[strbyte.length - 3];
						bb.get(contentAfterFirst3Bytes, 0,
								contentAfterFirst3Bytes.length);
						header = new String(contentAfterFirst3Bytes, CGHUtil
								.getProperty(
										"ENCODING_CHARSET_FOR_IMPORTING_SAF",
										"UTF8"));
					} else if (i == 0 && strbyte[0] == 63) {
						header = arr[i];
						if (header.startsWith("?"))
							header = header.substring(1, header.length());
					} else
						header = arr[i];
					// Keeps the first raw position of each trimmed header; it is used only to
					// check which template columns are present.
					if (!colPositions.containsKey(header.trim()))
						colPositions.put(header.trim(), i);
					safHeadersList.add(header.trim());
					// The stored index is the header's position in safHeadersList, so it lines up
					// with rows after the analysis method value has been removed. The untrimmed
					// header is compared with the template values.
					if(defaultAttr!=null){
					if(arr[i].equalsIgnoreCase(defaultAttr.get("Global Display Name"))){
						globalDisplayNameColumnIndex = safHeadersList.size() - 1;
						}else if(arr[i].equalsIgnoreCase(defaultAttr.get("Array ID"))){
							arrayIdColumnIndex = safHeadersList.size() - 1;
					}
					
					}
				}
			}
			
		
			// Collects each template column name that is not among the headers, one per line.
			StringBuilder lstOfNotMapFields =  new StringBuilder();
			if(defaultAttr != null && defaultAttr.size() != 0){
				Iterator it = defaultAttr.entrySet().iterator();
			while(it.hasNext()){
				Map.Entry<String, String> entry = (Map.Entry<String, String>)it.next();
				String safColumnName = entry.getValue().trim();
				if(!colPositions.containsKey(safColumnName)){ 		
					
					lstOfNotMapFields.append(safColumnName);
					lstOfNotMapFields.append("\n");
					
				}
			}
			}
			// No missing template columns (including the case of no template at all) counts as one
			// successful pass.
			if(lstOfNotMapFields != null && lstOfNotMapFields.length() == 0)
				permitToImport +=1;
			
			// When some template columns are missing, an attempt is still left and the file is not
			// .xls, the reader is flagged for a second attempt and setUp runs again from the
			// start. That nested run replaces the headers and indices, and this run then reads its
			// preview rows from its own reader into columns sized from those headers.
			if(lstOfNotMapFields.length() != 0 && SAFFileReader.isAttemptLeft && !fileName.toLowerCase().endsWith(".xls")){
				SAFFileReader.secondAttempt = true;
				setUp(fileName);
			}
			
           // A successful pass or an .xls file frees the attempt flag for the next import and
           // resets the counter.
           if(permitToImport == 1 || fileName.toLowerCase().endsWith(".xls")){
        	   SAFFileReader.isAttemptLeft = true;
        	   permitToImport = 0;
			}
         
	
			
			// Creates one empty list per header; the loop below appends to all of them for each
			// kept row.
			int colSize = safHeadersList.size();
			columns = new ArrayList<ArrayList<?>>(colSize);

			for (int i = 0; i < colSize; i++) {
				columns.add(new ArrayList<Object>());
			}

			WorkSpace workspace = WorkSpace.getInstance();
			// These flags choose the row filter: the display-sample button keeps rows matching
			// selected arrays, describe-samples keeps rows matching the current samples, and
			// otherwise every row is kept.
			Object displaySampleClicked = workspace
					.get(CytoWorkspaceKeys.CLICK_DISPLAY_SAMPLE_BUTTON);
			Object fromDescribeSamples = workspace.get(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES);
			// Null and blank lines do not count toward the ten rows. After 501 of them the method
			// stops early and returns true, which also ends a file that has fewer matching rows,
			// provided the reader keeps returning null.
			int emptyLineCount = 0;
			for (int j = 0; j < PREVIEW_ROW_DATA_COUNT; j++) {
				if (emptyLineCount > 500) {
					fileReader.close();					
					CGHUtil.clearProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF");
					return true;
				}
				str = fileReader.readLine();
				if (str == null || str.trim().isEmpty()) {
					j--;
                    emptyLineCount++;
					continue;
				}
				// A space is inserted between doubled tabs and after a trailing tab so that split
				// keeps empty fields. The loop is needed because "\t\t\t" becomes "\t \t\t" after
				// one replaceAll. Example: "a\t\tb\t" becomes "a\t \tb\t ", which splits into a,
				// space, b, space.
				while (str.indexOf("\t\t") >= 0) {
					str = str.replaceAll("\t\t", "\t \t");
				}
				if (str.endsWith("\t"))
					str = str + " ";
				arr = str.split(delimiter);
				// the analysis method column is left out of the headers, so out of the data too
				if (analysisMethodColumnIndex != null && analysisMethodColumnIndex < arr.length) {
					List<String> values = new ArrayList<String>(Arrays.asList(arr));
					// intValue makes this the remove(int) overload, so the value is removed by
					// position rather than by equal object.
					values.remove(analysisMethodColumnIndex.intValue());
					arr = values.toArray(new String[0]);
				}
				// A row with a wrong field count is padded with "" or cut to colSize; for example,
				// with colSize 4, [a, b] becomes [a, b, "", ""]. A single blank field is skipped
				// without decrementing j, so it still uses one of the ten preview slots.
				if (arr.length != colSize) {
					logger.debug("skipping line :" + str);
					// a blank line in the preview data is ignored
					if (arr.length == 1 && arr[0].trim().length() == 0) {
						continue;
					}
					else {
						String[] tmpArr = new String[colSize];
						for (int l = 0; l < colSize; l++) {
							if (l < arr.length)
								tmpArr[l] = arr[l];
							else
								tmpArr[l] = "";
						}
						arr = tmpArr;
					}
				}
				else {
					// Rows whose values are all blank are skipped, and each such row also uses one
					// preview slot.
					int pos = 0;
					while (pos < colSize) {
						if (arr[pos] != null && arr[pos].trim().length() > 0) {
							break;
						}
						pos++;
					}
					if (pos == colSize) {
						continue; // all values are empty. skipping such sample
									// row.
					}
				}

				// Keeps the row only if its key matches a selected row, compared
				// case-insensitively: Global Display Name for IVF samples, Array ID otherwise. A
				// row that matches several selected rows is appended once per match. A row with no
				// match is retried through j-- so it does not count.
				if (displaySampleClicked != null && ((Boolean) displaySampleClicked)) {
					boolean columnEntered = false;
					ArrayList<SAFRowData> rowList = (ArrayList<SAFRowData>) WorkSpace.getInstance()
							.get(CytoWorkspaceKeys.SELECTED_ARRAY_SAF_DATA);
					Object isIvf = WorkSpace.getInstance().get(
							CytoWorkspaceKeys.IS_IVF_SAMPLE);
					for (SAFRowData row : rowList) {
						String arrayId = row.getArrayID();
						String globalDisplayName = row.getOtherValues("Global Display Name");

						if (isIvf != null && ((Boolean) isIvf)) {
						if (arr[globalDisplayNameColumnIndex].equalsIgnoreCase(globalDisplayName)) {
							for (int k = 0; k < arr.length; k++) {
								String value = arr[k];
								((ArrayList) columns.get(k)).add(value);
							}
							columnEntered = true;
						}
						}else{
							if (arr[arrayIdColumnIndex].equalsIgnoreCase(arrayId)) {
								for (int k = 0; k < arr.length; k++) {
									String value = arr[k];
									((ArrayList) columns.get(k)).add(value);
								}
	
								columnEntered = true;
							}
						}
					}
					if (!columnEntered) {
						j--;
						continue;
					}
				} else if (fromDescribeSamples != null && ((Boolean) fromDescribeSamples)){
					// The IVF flag of the first sample chooses Global Display Name as the key. A
					// key not yet in the preview appends a new row, while a key already present
					// overwrites that row in place, so later file rows replace earlier ones.
					Boolean isIvfSample = (SampleParameters.getInstance()
							.isIVF(0));
					if (isIvfSample != null && isIvfSample) {
						Boolean columnEntered = false;
						// Snapshot of the key column before this row is added; it is used to find
						// the row index to overwrite.
						ArrayList<String> globaldplName = new ArrayList<String>();
						if (columns.get(globalDisplayNameColumnIndex) != null
								&& columns.get(globalDisplayNameColumnIndex).size() > 0)
							globaldplName.addAll((ArrayList<String>) columns
									.get(globalDisplayNameColumnIndex));

						for (String globalDpl : (ArrayList<String>) SampleParameters
								.getInstance().getGlobalDisplayName()) {
							if (arr[globalDisplayNameColumnIndex].trim()
									.equalsIgnoreCase(globalDpl.trim())
									&& !globaldplName.contains(globalDpl.trim())) {
								for (int k = 0; k < arr.length; k++) {
									String value = arr[k];
									((ArrayList) columns.get(k)).add(value);
								}
								columnEntered = true;
							} else if (arr[globalDisplayNameColumnIndex].trim()
									.equalsIgnoreCase(globalDpl.trim())
									&& globaldplName.contains(globalDpl.trim())) {
								int rowIndex = globaldplName
										.indexOf(globalDpl.trim());
								for (int k = 0; k < arr.length; k++) {

									String value = arr[k];
									((ArrayList) columns.get(k)).set(rowIndex, value);

								}
								columnEntered = true;
							}

						}

						if (!columnEntered) {

							j--;
							continue;

						}

						globaldplName.clear();

					} else{
						// Array ID branch of the same rule: a new ID appends a row, and a repeated
						// ID overwrites the row at its earlier index.
						ArrayList<String> arrayIds = new ArrayList<String>();
						if(columns.get(arrayIdColumnIndex) != null && columns.get(arrayIdColumnIndex).size() > 0)
							arrayIds.addAll((ArrayList<String>)columns.get(arrayIdColumnIndex));						
   
					for(String arrayId : (ArrayList<String>) SampleParameters.getInstance().getArrayId()){
					if(arr[arrayIdColumnIndex].equalsIgnoreCase(arrayId) && !arrayIds.contains(arrayId)){
					for (int k = 0; k < arr.length; k++) {
						if(analysisMethodColumnIndex == null){
						String value = arr[k];
                        ((ArrayList) columns.get(k)).add(value);
						}else{
						  String value = arr[k];
	                      ((ArrayList) columns.get(k)).add(value);
						}
                        }
					}else if(arr[arrayIdColumnIndex].equalsIgnoreCase(arrayId) && arrayIds.contains(arrayId)){
					int rowIndex = arrayIds.indexOf(arrayId);
					for (int k = 0; k < arr.length; k++) {
						if(analysisMethodColumnIndex == null){
							 String value = arr[k];
	                         ((ArrayList) columns.get(k)).set(rowIndex, value);
						}else{
							 String value = arr[k];
		                     ((ArrayList) columns.get(k)).set(rowIndex, value);
						}
						}  
					}
					
					}
					
					arrayIds.clear();
					
				}
				
				
			}else{					
				for (int k = 0; k < arr.length; k++) {			
						String value = arr[k];
						((ArrayList) columns.get(k)).add(value);		
			}
				}
			}
		}
		fileReader.close();
		return true;
	}

	/**
	 * The table and the buttons are built before the info panel because getSAFInfoPanel enables
	 * importBtn, which getButtonPanel creates. The grid rows used are 0, 1, 3, 4 and 5.
	 */
	public void createUI(JPanel coreUI) {
		this.getDialogInstance().setModal(true);
		getDialogInstance().setResizable(true);
		JLabel label = null;
		JPanel buttonPanel = null;
		coreUI.setLayout(new GridBagLayout());
		createTablePanel();
		buttonPanel = getButtonPanel();
		GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 0, 1,
				1, 0.5, 0, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0);
		coreUI.add(getSAFInfoPanel(), gridBagConstraints);
		label = new JLabel(CGHMessages.getMessage(31123));
		label.setForeground(Color.red);
		coreUI.add(label, new GridBagConstraints(0, 1, 1, 1, 0, 0,
				GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						10, 2, 2), 0, 0));
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints(0, 3, 1,
				1, 1, 1, GridBagConstraints.CENTER,
				GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0);
		coreUI.add(jsp, gridBagConstraints2);
		try{
		fileName = (String) WorkSpace.getInstance().get(FEWorkspaceKeys.FILES_SAF_IMPORT);
		if(fileName !=null) {
		// Row counting opens its own reader. Any failure is only logged, so the dialog is still
		// built without the extra label.
		if(new SAFFileReader(fileName).getRowsCountOfSAFFile()>ROW_COUNT_SAF_FILE){
		label = new JLabel(CGHMessages.getMessage(32228));
		label.setForeground(Color.red);
		coreUI.add(label, new GridBagConstraints(0, 4, 1, 1, 0,
				0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2,
						10, 2, 2), 0, 0));
		}
		}}catch(Exception ex){
			logger.error(new CGHException(ex));
		}
		coreUI.add(buttonPanel, new GridBagConstraints(0, 5, 1, 1, 1, 0,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(0, 10, 5, 10), 0, 0));
	}

	/**
	 * Auto-resize is off, so each column keeps its minimum width of 100 and the table scrolls
	 * sideways.
	 */
	private void createTablePanel() {
		// Initialize the SAF table
		table = new JTable();
		table.setRowHeight(22);
		table.setPreferredScrollableViewportSize(new Dimension(770,180));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.getTableHeader().setReorderingAllowed(false);
		table.setIntercellSpacing(new Dimension(1, 3));
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowGrid(true);
		jsp = new JScrollPane(table);
	}

	/**
	 * SAF Info panel consists of lines skipped information SAF format
	 * information
	 */

	private JPanel getSAFInfoPanel() {
		// Builds the lines-skipped spinner, a hidden colour panel and the auto-import check box.
		// initListeners must run after the spinner and radio buttons exist, because it registers
		// on them.
		GridBagConstraints gridBagConstraints = null;
		JPanel mainPanel = new JPanel(new GridBagLayout());
		// 1 creating SAFfileInfo panel
		JPanel panel1 = new JPanel(new GridBagLayout());
		panel1.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.GRAY, 1), CGHMessages.getMessage(31022)));
		JLabel label = new JLabel(CGHMessages.getMessage(31023));
		// Start 1, minimum 1, no maximum, step 1. The text field is not editable, so the value
		// changes only through the arrows, and each change re-reads the file.
		SpinnerNumberModel spinnerModel = new SpinnerNumberModel(1, 1, null, 1);
		numLinesSkipped = new JSpinner(spinnerModel);
		Dimension sz = new Dimension(130, 21);
		numLinesSkipped.setMaximumSize(sz);
		numLinesSkipped.setMinimumSize(sz);
		numLinesSkipped.setPreferredSize(sz);
		((JSpinner.DefaultEditor) numLinesSkipped.getEditor()).getTextField()
				.setEditable(false);

		JPanel panel2 = new JPanel(new GridBagLayout());

		importBtn.setEnabled(true);
		// 2 creating color fidelity panel
		JPanel panel3 = new JPanel(new GridBagLayout());
		panel3.setBorder(BorderFactory.createTitledBorder(new LineBorder(
				Color.GRAY, 1), CGHMessages.getMessage(31024)));
		JLabel lblColorFideltiy = new JLabel(CGHMessages.getMessage(31025));
		oneColorRadio = new JRadioButton("1 Color");
		twoColorRadio = new JRadioButton("2 Color");
		ButtonGroup bGr = new ButtonGroup();
		bGr.add(oneColorRadio);
		bGr.add(twoColorRadio);

		JPanel panel4 = new JPanel(new GridBagLayout());

		this.isAutoImportFormatTemplate = new JCheckBox(CGHMessages
				.getMessage(31835));
		twoColorRadio.setSelected(true);
		// The radio buttons sit inside this hidden panel, so the user cannot change the
		// two-channel default from the UI.
		panel3.setVisible(false);// color fidelity selection is hidden
		initListeners();
		{// 1st panel assembly
			panel1.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 10, 2, 5), 0, 0));
			gridBagConstraints = new GridBagConstraints(1, 0, 1, 1, 20, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 0, 2, 5), 0, 0);
			panel1.add(numLinesSkipped, gridBagConstraints);
		}
		// 2nd panel assembly
		{
			panel3.add(lblColorFideltiy, new GridBagConstraints(2, 0, 1, 1, 1,
					1, GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 10, 2, 5), 0, 0));
			gridBagConstraints = new GridBagConstraints(3, 0, 1, 1, 20, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 0, 2, 5), 0, 0);
			panel3.add(oneColorRadio, gridBagConstraints);
			gridBagConstraints = new GridBagConstraints(4, 0, 1, 1, 20, 1,
					GridBagConstraints.WEST, GridBagConstraints.NONE,
					new Insets(5, 0, 2, 5), 0, 0);
			panel3.add(twoColorRadio, gridBagConstraints);
		}

		// panel 100 assembly
		{
			JPanel panel100 = new JPanel(new GridBagLayout());
			panel100.add(panel1, new GridBagConstraints(0, 0, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0));
			panel100.add(panel3, new GridBagConstraints(1, 0, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0));
			panel100.add(panel4, new GridBagConstraints(2, 0, 1, 1, 1, 0,
					GridBagConstraints.WEST, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0));
			mainPanel.add(panel100, new GridBagConstraints(0, 0, 1, 1, 0, 1,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH,
					new Insets(5, 5, 5, 5), 0, 0));

		}

		mainPanel.add(panel2, new GridBagConstraints(0, 1, 1, 1, 0, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(
						5, 5, 5, 5), 0, 0));

		return mainPanel;
	}

	/**
	 * Returns false only on errors: a missing mandatory column (matched case-sensitively), a blank
	 * mapping name (reported once), a leftover "Select", or, with one channel, a Red Sample or
	 * Polarity mapping. Warnings about numeric columns still return true but leave warningLogs
	 * non-null.
	 */
	private boolean validate() {
		errorLogs = new StringBuilder();
		ArrayList<String> myColList = ((SAFMappingDialog.MappingTableModel) table
				.getModel()).getMappingColList();
		String[] arrMandatoryCols = null;
		// based on 1,2 color fedality mandatory columns will be changed.
		if (iNumChannels == 1)
			arrMandatoryCols = this.getMandatoryColumnsForSAF1Color();
		else if (iNumChannels == 2)
			arrMandatoryCols = this.getMandatoryColumnsForSAF2Color();
		else
			arrMandatoryCols = new String[0];
		boolean isErrFnd = false;

		for (int i = 0; i < arrMandatoryCols.length; i++) {
			String colName = arrMandatoryCols[i];
			if (!myColList.contains(colName)) {
				errorLogs.append("\n"
						+ CGHMessages.getPattern(21204, new Object[] { colName }));
				isErrFnd = true;
			}
		}
        // Blank Column Check Added
		for (int i = 0; i < myColList.size(); i++) {
			// Stops at the first blank name, so several blank columns produce a single message.
			if (myColList.get(i).toString().trim().length() == 0) {
				errorLogs.append("\n" + CGHMessages.getMessage(31409));
				isErrFnd = true;
				break;
			}
		}
		if (myColList.contains("Select")) {
			errorLogs.append("\n" + CGHMessages.getMessage(31026));
			isErrFnd = true;
		}
		// Checking whether 1 color / 2 color Conditions met as part of
		// Verification.
		if (iNumChannels == 1) {
			// red sample and polarity columns should not be included for 1 color
			// SAF
			if (myColList.contains("Red Sample")
					|| myColList.contains("Polarity")) {
				// With one channel, either of these mappings is an error.
				errorLogs
						.append("\n"
								+ CGHMessages.getPattern(CGHMessages
										.getMessage(31027), new Object[] { "" }));
				isErrFnd = true;
			}
		} else if (iNumChannels == 2) {
			if (colMap.get("Polarity") == null) {
			}
		}

		// Warnings are checked only when there are no errors.
		if (isErrFnd)
			return false;

		// For each column mapped to LogRatio, Start or Stop, the first data row is test-parsed.
		// For example, a Start value of "12a" fails Integer.parseInt and adds a warning naming
		// column number i+1 and its header.
		warningLogs = new StringBuilder();
		boolean isWarningFnd = false;
		ArrayList<String> mappedColumns = ((SAFMappingDialog.MappingTableModel) table
				.getModel()).getMappingColList();
		for (int i = 0; i < mappedColumns.size(); i++) {
			String colName = mappedColumns.get(i);
			if (colName.equalsIgnoreCase("LogRatio")) {
				// Model row 1 is the first data row, because row 0 holds the mapping names.
				String str = (String) table.getValueAt(1, i);
				double dblValue = 0;
				try {
					dblValue = Double.valueOf(str);
				} catch (NumberFormatException e) {
					isWarningFnd = true;
					warningLogs.append("\n"
							+ CGHMessages
									.getPattern(21207, new Object[] {
											Integer.valueOf(i + 1),
											safHeadersList.get(i) }));
				}
			}

			else if (colName.equalsIgnoreCase("Start")
					|| colName.equalsIgnoreCase("Stop")) {
				String str = (String) table.getValueAt(1, i);
				int n = 0;
				try {
					n = Integer.parseInt(str);
				} catch (NumberFormatException e) {
					isWarningFnd = true;
					warningLogs.append("\n"
							+ CGHMessages
									.getPattern(21386, new Object[] {
											Integer.valueOf(i + 1),
											safHeadersList.get(i) }));
				}
			}
		}
		if (isWarningFnd) {
			warningLogs.append("\n" + this.getLiteral(10125));
			return true;
		}
		warningLogs = null;
		return true;

	}

	/**
	 * Button panel consists of Reset, Cancel and Import
	 */

	private JPanel getButtonPanel() {
		// Builds the Reset, Import and Cancel buttons, plus a Save Template button whose listener
		// writes the mapping template.
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 10, 10));
		resetBtn = new JButton(this.getLiteral(5011));
		JButton cancelBtn = new JButton(this.getLiteral(5123));
		importBtn = new JButton(this.getLiteral(6129));
		JButton saveTemplateBtn = new JButton(this
				.getLiteral(5022));
		panel.add(resetBtn);
		panel.add(importBtn);
		panel.add(cancelBtn);
		cancelBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				WorkSpace.getInstance().set(20121, false);
				SAFMappingDialog.this.close();
			}
		});

		resetBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				int i = CGHJOptionPane.showConfirmDialog(CGHUIManager
						.getParentComponent(), getLiteral(21208),
						getLiteral(2004),
						JOptionPane.YES_NO_OPTION,
						JOptionPane.WARNING_MESSAGE);
				if (i == JOptionPane.YES_OPTION) {
					numLinesSkipped.setValue(1);
					twoColorRadio.setSelected(true);
					iNumLinesSkipped = 1;
					iNumChannels = 2;
					showDataInDialog(WorkSpace.getInstance());
				}
			}
		});

		importBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// colMap must be built before validate, which reads it.
				ArrayList<String> myColList = ((SAFMappingDialog.MappingTableModel) table
						.getModel()).getMappingColList();
				colMap = new HashMap<String, Integer>();
				int col = -1;
				// Each distinct name takes the next index in order of first appearance; repeats
				// are skipped without advancing the index.
				for (int i = 0; i < myColList.size(); i++) {
					String colName = myColList.get(i);
					if (colMap.isEmpty() || !colMap.containsKey(colName)) {
						// Indices at or past the analysis method column are shifted by one.
						// Example: names Array ID, Polarity, Global Display Name with the column
						// at raw index 1 give 0, 2 and 3.
						col++;
						// the importer reads the file's columns, the analysis method column among them
						colMap.put(colName, analysisMethodColumnIndex != null && col >= analysisMethodColumnIndex ? col + 1 : col);
					}
				}
				if (validate()) {
					WorkSpace workSpace = WorkSpace.getInstance();
					// Any warning needs the user's confirmation; answering No leaves the dialog
					// open with nothing stored.
					if (warningLogs != null) {
						int opt = CGHJOptionPane.showConfirmDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getMessage(31029)
										+ warningLogs
										+ "\n",
								getLiteral(2004),
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
						if (opt != JOptionPane.YES_OPTION) {
							return;
						}
					}
					// These three values are stored before the import command runs, which can read
					// them from the workspace.
					workSpace.set(FEWorkspaceKeys.SAF_MAPPING_OBJECT, colMap);
					workSpace.set(FEWorkspaceKeys.SAF_CHANNELS, iNumChannels);
					workSpace.set(FEWorkspaceKeys.SAF_SKIPPED_LINES, getLines2Skip());
					// Collect the mapping columns without duplicates; SAF
					// headers are kept only if they are mapped.
					ArrayList<String> myList = new ArrayList<String>();

					// Keeps every non-header choice, and keeps headers only when they are mapped.
					for (int i = 0; i < mappingColSAF.length; i++) {
						if (!myList.contains(mappingColSAF[i])) {
							if (!safHeadersList.contains(mappingColSAF[i]))
								myList.add(mappingColSAF[i]);
							else if (myColList.contains(mappingColSAF[i]))
								myList.add(mappingColSAF[i]);
						}
					}
					// Adds mapping names not yet in the list, including free text typed into the
					// editable combo boxes.
					for (int i = 0; i < myColList.size(); i++) {

						if (!myList.contains(myColList.get(i)))
							myList.add(myColList.get(i));
					}
					mappingColSAF = myList.toArray(new String[0]);
					// For each name other than the five listed, a known attribute has its list of
					// values passed to setListOfValuesForAttrib.
					for (int i = 0; i < mappingColSAF.length; ++i) {
						String attributeName = mappingColSAF[i];
						if (!attributeName.equalsIgnoreCase("Array ID")
								&& !attributeName.equalsIgnoreCase("Reference")
								&& !attributeName
										.equalsIgnoreCase("Sample Notes")
								&& !attributeName
										.equalsIgnoreCase("Genome Build")
								&& !attributeName.equalsIgnoreCase("DLRSD")) {
							// microAttrib refers to the same object that getAttribute returned.
							MicroArrayAttribute tempMicroArray = null;
							if (CGHUtil.getAttribute(attributeName) != null)
								tempMicroArray = CGHUtil
										.getAttribute(attributeName);
							MicroArrayAttribute microAttrib = null;
							if (tempMicroArray != null) {
								microAttrib = tempMicroArray;

								microAttrib.setOrderInSAFTable(tempMicroArray
										.getOrderInSAFTable());
								microAttrib.setDataType(tempMicroArray
										.getDataType());
								microAttrib
										.setListOfValues(tempMicroArray
												.getListOfValues());
								microAttrib.setType(tempMicroArray.getType());
								microAttrib.setReadOnly(tempMicroArray
										.isReadOnly());
								microAttrib.setShowInGroupBy(tempMicroArray
										.isShowInGroupBy());
								microAttrib.setShowInProperties(tempMicroArray
										.isShowInProperties());
								microAttrib.setFilterColumn(tempMicroArray
										.isFilterColumn());
								microAttrib.setOrderInTriage(tempMicroArray
										.getOrderInTriage());
								microAttrib.setPersonId(tempMicroArray
										.getPersonId());
							}
							if (microAttrib != null)
								CGHUtil.setListOfValuesForAttrib(microAttrib);

						}
					}

					// For updating safHeaders by new column name for attribute

					writeNewColumns(mappingColSAF);

					workSpace.set(500020, true);
					callCommand(new String[] { "IMPORT_SAMPLE_ATTRIBUTE_FILE" });

					// After the import, if the dialog was opened from the display-sample button
					// and the describe table exists, the selected rows are also written to a new
					// file.
					Object click = WorkSpace.getInstance().get(
							CytoWorkspaceKeys.CLICK_DISPLAY_SAMPLE_BUTTON);
					if (click != null
							&& ((Boolean) click)
							&& WorkSpace
									.getInstance()
									.get(
											CytoWorkspaceKeys.DESCIBE_SAMPLE_SAF_TABLE) != null) {
						saveImportedeSafRows();
					}
					SAFMappingDialog.this.close();
				} else {
					if (errorLogs != null) {
						CGHJOptionPane.showMessageDialog(CGHUIManager
								.getParentComponent(), CGHMessages
								.getMessage(31029)
								+ errorLogs + "\n", SAFMappingDialog.this
								.getLiteral(2005),
								JOptionPane.ERROR_MESSAGE);
					}
				}

			}

		});

		saveTemplateBtn.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Unlike Import, indices here are raw positions with no analysis method shift and
				// no de-duplication, so a repeated name keeps its last position.
				ArrayList<String> tempColumnsInSAFFile = ((SAFMappingDialog.MappingTableModel) table
						.getModel()).getMappingColList();
				colMap = new HashMap<String, Integer>();
				for (int i = 0; i < tempColumnsInSAFFile.size(); i++) {
					String colName = tempColumnsInSAFFile.get(i);
					colMap.put(colName, i);
				}
				if (validate()) {

					ArrayList<String> myColList = ((SAFMappingDialog.MappingTableModel) table
							.getModel()).getMappingColList();

					// The mapping list can be longer than the header list when several template
					// keys share one value, because the constructor adds every such key for that
					// header.
					if (myColList.size() != safHeadersList.size()) {
						CGHJOptionPane.showMessageDialog(CGHUIManager
								.getParentComponent(), CGHMessages
								.getMessage(31029)
								+ errorLogs + "\n", SAFMappingDialog.this
								.getLiteral(2005),
								JOptionPane.ERROR_MESSAGE);
						return;
					}
					// Saves header to mapped name, so a later file with the same headers gets this
					// mapping in the model constructor.
					Map<String, String> updatedTemplateColumns = new HashMap<String, String>();
					for (int i = 0; i < myColList.size(); i++) {
						updatedTemplateColumns.put(safHeadersList.get(i),
								myColList.get(i));
					}

					boolean formatTemplateColumnsUpdated = AbstractPersistenceType
							.getInstance()
							.saveSafAttributeColumnMap(1,
									updatedTemplateColumns,
									AbstractPersistenceType.getInstance()
											.getOwnerId());
					// Only after a successful save is the check-box state merged into the default
					// settings, saved, and reloaded into the workspace.
					if (formatTemplateColumnsUpdated == true) {
						HashMap<Integer, Object> mapOfAttributes = new HashMap<Integer, Object>();
						mapOfAttributes
								.put(
										CytoWorkspaceKeys.AUTO_SAF_IMPORT_FORMAT_TEMPLATE,
										isAutoImportFormatTemplate.isSelected());
						HashMap<Integer, Object> map = (HashMap<Integer, Object>) WorkSpace
								.getInstance()
								.get(
										CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
						// in case, the default settings are not set yet
						if (map == null) {
							map = new HashMap<Integer, Object>();
							WorkSpace.getInstance()
									.set(
											CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS,
											map);
						}

						map.putAll(mapOfAttributes);
						CGHUtil.saveDeafultSettingsToDatabase(map);
						CGHUtil.loadDeafultSettingsToWorkspace();
						CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(),
								CGHMessages.getMessage(31834) + "\n",
								getLiteral(5022),
								JOptionPane.INFORMATION_MESSAGE);
					} else {
						CGHJOptionPane.showMessageDialog(CGHUIManager
								.getParentComponent(), CGHMessages
								.getMessage(31833)
								+ errorLogs + "\n", SAFMappingDialog.this
								.getLiteral(2005),
								JOptionPane.ERROR_MESSAGE);
					}
				} else {
					if (errorLogs != null) {
						CGHJOptionPane.showMessageDialog(CGHUIManager
								.getParentComponent(), CGHMessages
								.getMessage(31029)
								+ errorLogs + "\n", SAFMappingDialog.this
								.getLiteral(2005),
								JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});

		return panel;
	}

	// Inner class MappingTableModel
	private class MappingTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;
		/**
		 * Row 0 shows mappingColList and the rows below show the data lists. rowCnt and colCnt are
		 * fixed at construction.
		 */
		int rowCnt;
		int colCnt;
		ArrayList<?> data;
		boolean safMappingFailed = false;

		private ArrayList<String> mappingColList;
		private ArrayList<String> colNamesInSAFFile;
		private ArrayList<String> myMappingColList;

		/**
		 * Builds the initial mapping names from the template and, as side effects, sets
		 * safMappingFailed and fills the dialog's skippedAttributes. colNamesInSAFFile is the
		 * dialog's own header list.
		 */
		public MappingTableModel(final int rowCount,
				ArrayList<String> tempSAFHeadersList, ArrayList<?> dataArrayList, ArrayList<String> allMappingColumns) {
			this.rowCnt = rowCount + 1; // first row holds the mapping
			this.colCnt = dataArrayList.size();
			colNamesInSAFFile = tempSAFHeadersList;
			this.data = dataArrayList;
			this.mappingColList = new ArrayList<String>(colCnt);
			this.myMappingColList = allMappingColumns;

			Map<String, String> defaultAttr = null;
			try {
				defaultAttr = (Map<String, String>) PersistenceManager
						.getReference().getValue("SAF", "",
								"GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES",
								null);
			} catch (Exception e) {
				logger.error(new CGHException(e));
			}

			// The two-colour mandatory names are used whatever the channel count.
			List<String> mandotryAttrs = new ArrayList<String>(Arrays
					.asList(getMandatoryColumnsForSAF2Color()));

			List<String> DBAttributes = new ArrayList<String>();
			MicroArrayAttribute[] alPropAttributes = CGHUtil
					.getMicroArrayAttributes();
			for (MicroArrayAttribute microArrayAttribute : alPropAttributes) {
				DBAttributes.add(microArrayAttribute.getName());
			}

			if (defaultAttr != null) {
				Iterator it = defaultAttr.entrySet().iterator();

				while (it.hasNext()) {
					Map.Entry<String, String> entry = (Map.Entry<String, String>) it
							.next();
					// Fails the mapping when a mandatory attribute's template column is not among
					// the headers; the first such entry ends the scan.
					if (mandotryAttrs.contains(entry.getKey())
							&& !colNamesInSAFFile.contains(entry.getValue())) {
						safMappingFailed = true;
						break;
					}
				}
			}
			// template attributes missing from the SAF file
			skippedAttributes = new ArrayList<String>();
			if (defaultAttr != null && !defaultAttr.isEmpty()) {

				Iterator<String> myIterator = defaultAttr.values().iterator();
				while (myIterator.hasNext()) {
					String strKey = myIterator.next();
				// Skipped because setUp leaves the analysis method column out of the headers.
				if(!strKey.equalsIgnoreCase(safAnalysisMethodColumnName)){		
					if (!colNamesInSAFFile.contains(strKey)) {

						skippedAttributes.add(strKey);
					}
				}
				}
			}
			if (defaultAttr != null && !defaultAttr.isEmpty()) {
				Set<String> keySet = defaultAttr.keySet();
				Collection<String> valueCollection = defaultAttr.values();
				for (int colNum = 0; colNum < this.colCnt; colNum++) {
					if (colNum < colNamesInSAFFile.size()) {
						String colNameSAF = this.colNamesInSAFFile.get(colNum);
						String colNameDB = null;
						// A header that is a template key maps to the key's trimmed value. If that
						// value is itself a header, it is used as is; if not, it is used only when
						// it is a known attribute name, otherwise "" is stored, which validate
						// reports as blank.
						if (keySet.contains(colNameSAF)) {
							colNameDB = defaultAttr.get(colNameSAF)
									.trim();
							if (this.colNamesInSAFFile.indexOf(colNameDB) == -1) {
								if (DBAttributes.contains(colNameDB)) {
									mappingColList.add(colNameDB);
								} else {
									mappingColList.add(""); // filling empty
															// values for column,
															// if the value is
															// not presesnt in
															// DB
								}
							} else {
								mappingColList.add(colNameDB);
							}

						} else if (valueCollection.contains(colNameSAF)) {
							// A header that is a template value maps to every key pointing at it;
							// for example, a template entry Array ID to Barcode gives header
							// Barcode the name Array ID.
							defaultAttr
									.forEach((key, value) -> {
										if (colNameSAF.equals(value))
											mappingColList.add(key);
									});
						} else if (myMappingColList
								.contains(this.colNamesInSAFFile.get(colNum)))// element
																				// can
																				// be
																				// added
																				// only
																				// in
																				// this
																				// list.
						{
							mappingColList.add(this.colNamesInSAFFile.get(
									colNum).trim());
						}
					}
				}

			} else {
				// Without a template, each header that is among the choices maps to itself.
				for (int colNum = 0; colNum < this.colCnt; colNum++) {
					if (colNum < colNamesInSAFFile.size()) {
						if (myMappingColList.contains(this.colNamesInSAFFile
								.get(colNum)))// element can be added only in
												// this list.
						{
							mappingColList.add(this.colNamesInSAFFile.get(
									colNum).trim());
						}
					}
				}
			}
		}

		public int getRowCount() {
			return this.rowCnt;
		}

		public int getColumnCount() {
			return this.colCnt;
		}

		/**
		 * Row 0 returns the mapping name, or null past the list's end. Data cells under a column
		 * mapped to "status" always show "Not Extracted". Any exception hides and closes the
		 * dialog, and sets showWarning for dialogClosed.
		 */
		public Object getValueAt(int row, int col) {
			try {
				if (row == 0) {

					if (mappingColList != null
							&& col < this.mappingColList.size()) {
						return (mappingColList.get(col));
					}

					return null;

				}

				// Handling all Statuses with blank Values
				else if (mappingColList.get(col).equalsIgnoreCase("status")) {
					return "Not Extracted";
				}

				return ((ArrayList) data.get(col)).get(row - 1);

			} catch (Exception e) {
				SAFMappingDialog.this.getDialogInstance().setVisible(false);
				SAFMappingDialog.this.showWarning = true;
				SAFMappingDialog.this.close();
				return "";
			}
		}

		/**
		 * LogRatio and Select may be repeated freely. Any other name already used in another
		 * column, compared case-insensitively, prompts the user. OK moves the name here and resets
		 * the old column to "Select"; Cancel changes nothing. Example: choosing Polarity in column
		 * 2 while column 0 holds polarity sets column 0 to Select.
		 */
		public void setValueAt(Object value, int row, int col) {
			String str = (String) value;
			int existingCol = alreadyExists(str, col);
			if (str.equalsIgnoreCase("LogRatio")
					|| str.equalsIgnoreCase("Select") || existingCol == -1) {
				if (col < this.mappingColList.size())
					mappingColList.set(col, str.trim());
				return;
			}
			int i = CGHJOptionPane.showConfirmDialog(CGHUIManager
					.getParentComponent(), CGHMessages.getPattern(21201,
					new Object[] { str }), CGHMessages.getMessage(2004),
					JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
			if (i == JOptionPane.OK_OPTION) {
				mappingColList.set(existingCol, "Select");
				this.mappingColList.set(col, str.trim());
				this.fireTableCellUpdated(0, existingCol);
			}
		}

		public String getColumnName(int col) {
			if (col < colNamesInSAFFile.size()) {
				return (this.colNamesInSAFFile.get(col).trim());
			} else {
				return (new String());
			}
		}

		/**
		 * Only the mapping row can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			if (row == 0)
				return true;
			else
				return false;
		}

		/**
		 * Returns the first other column whose name matches the trimmed selection
		 * case-insensitively, or -1.
		 */
		private int alreadyExists(String selectedColName, int colEdited) {
			int index = -1;
			for (int i = 0; i < mappingColList.size(); i++) {
				if (mappingColList.get(i).equalsIgnoreCase(
						selectedColName.trim())
						&& colEdited != i)
					return i;

			}
			return index;
		}

		/**
		 * Returns the live list, so callers see every edit made through setValueAt.
		 */
		public ArrayList<String> getMappingColList() {
			return mappingColList;
		}
	}

	/**
	 * Delegates entirely to DefaultCellEditor around the editable combo box, so typed names not in
	 * the list are accepted as values.
	 */
	private static class ColumnMappingCellEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		public ColumnMappingCellEditor(JComboBox item) {
			super(item);
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			return super.getTableCellEditorComponent(table, value,
					isSelected, row, column);
		}
	}

	/**
	 * A single instance per column is reused. For row 0 it is refilled with one item, and
	 * mandatory names for the current channel count are shown in red.
	 */
	private class ComboBoxCellRenderer extends JComboBox implements
			TableCellRenderer {
		private static final long serialVersionUID = 1;

		@SuppressWarnings("unchecked")
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (row == 0) {
				this.removeAllItems();
				if (value != null) {
					String strColName = value.toString().trim();
					this.addItem(strColName);
					if (iNumChannels == 1) {
						if (strColName.equals("Array ID")
								|| strColName.equals("Green Sample")
								|| strColName.equals("Global Display Name")) {
							this.setForeground(Color.RED);
							this.setOpaque(true);
						}
					} else {
						if (strColName.equals("Array ID")
								|| strColName.equals("Polarity")
								|| strColName.equals("Red Sample")
								|| strColName.equals("Green Sample")
								|| strColName.equals("Global Display Name")) {
							this.setForeground(Color.RED);
							this.setOpaque(true);
						}
					}
				}
				return this;
			} else {
				// Data cells are drawn as a new label holding the value's text.
				this.setForeground(Color.BLACK);
				this.setOpaque(true);
				return new JLabel(value.toString());
			}
		}
	}

	// In order to differentiate mandatory columns.
	private class myListCellRenderer extends JLabel implements ListCellRenderer {
		private static final long serialVersionUID = 1;

		/**
		 * Drop-down entries for the mandatory names of the current channel count get a "* " prefix
		 * and red text; all others are black.
		 */
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			String strColName = value.toString().trim();
			UtilityUtil.setToolTipForMandatoryColumns(this, strColName);
			if (iNumChannels == 1) {
				if (strColName.equals("Array ID")
						|| strColName.equals("Global Display Name")) {
					this.setForeground(Color.RED);
					setText("* " + strColName);
				} else {
					this.setForeground(Color.BLACK);
					setText(strColName);
				}
			} else {
				if (strColName.equals("Array ID")
						|| strColName.equals("Polarity")
						|| strColName.equals("Global Display Name")) {
					this.setForeground(Color.RED);
					setText("* " + strColName);
				} else {
					this.setForeground(Color.BLACK);
					setText(strColName);
				}
			}
			return this;
		}
	}

	/**
	 * Builds one template log entry stamped with the current owner id.
	 */
	public SAFMappingsTemplateLog getAttributesLogObject(String settingId,
			String value, Date date_of_creation) {
		SAFMappingsTemplateLog attributeLogs = new SAFMappingsTemplateLog();
		attributeLogs.setSettingid(settingId);
		attributeLogs.setAttributeValue(value);
		attributeLogs.setDate(date_of_creation);
		attributeLogs.setUserid(AbstractPersistenceType.getInstance()
				.getOwnerId());
		return attributeLogs;
	}

	/**
	 * Writes the selected sample rows to a new timestamped file in the workflow output folder,
	 * through the SAVE_SAF_OBJECT command.
	 */
	protected void saveImportedeSafRows() {
		ArrayList<String> columnList = new ArrayList<String>();
		MicroArrayAttribute[] attributes = CGHUtil
				.getMicroArrayAttributesForProperties();
		if (attributes != null && attributes.length > 0) {
			for (int i = 0; i < attributes.length; i++) {
				MicroArrayAttribute attribute = attributes[i];
				columnList.add(attribute.getName());
			}
		}

		ArrayList<SAFRowData> safRowList = new ArrayList<SAFRowData>();
		// The name is SAF_, then day, English month abbreviation and four-digit year joined
		// without separators, then an underscore and hour.minute.second in the H.mm.ss pattern.
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		SimpleDateFormat date_format = new SimpleDateFormat("H.mm.ss",
				Locale.ENGLISH);
		SimpleDateFormat formatter = new SimpleDateFormat("dd/MMM/yyyy",
				Locale.ENGLISH);
		String fromDate = formatter.format(new Date());
		String[] partSafFile = fromDate.split("/");
		WorkSpace wspace = WorkSpace.getInstance();
		ArrayList<SAFRowData> rowList = (ArrayList<SAFRowData>) wspace
				.get(CytoWorkspaceKeys.SELECTED_ARRAY_SAF_DATA);
		// mkdir creates only the last folder, and a failure is only logged.
		String outputFolderPath = CGHUtil.getWorkflowOutputDirectory()
				+ "\\Sample Attribute Files";
		File outputFolder = new File(outputFolderPath);
		if (!outputFolder.exists())
			if (!outputFolder.mkdir())
				logger
						.debug("File "
								+ outputFolder.getName()
								+ " is not created in saveImportedeSafRows() API");
		String safFileName = outputFolderPath + "\\SAF_" + partSafFile[0]
				+ partSafFile[1] + partSafFile[2] + "_"
				+ date_format.format(cal.getTime()) + ".txt";

		File saf = new File(safFileName);
		if (!saf.exists()) {
			try {
				saf.createNewFile();
			} catch (IOException e) {
				logger.error("Error while creating file " + safFileName, e);
			}
		}
		// The file path, the selected rows and the property attribute names are handed to the
		// command through the workspace.
		wspace.set(30257, safFileName);
		wspace.set(30211, rowList);
		wspace.set(30212, columnList);
		WorkSpace.getInstance().set(500031, true);
		callCommand(new String[] { "SAVE_SAF_OBJECT" });
	}
	

	/**
	 * Mandatory mapping names when one channel is selected.
	 */
	public String[] getMandatoryColumnsForSAF1Color() {
		return new String[] { "Array ID", "Global Display Name" };
	}

	/**
	 * Mandatory mapping names for two channels. They also feed the combo choices and the template
	 * checks in the model.
	 */
	public String[] getMandatoryColumnsForSAF2Color() {
		return new String[] { "Array ID", "Polarity", "Global Display Name" };
	}

	public ArrayList<String> initColList() {
		return UtilityUtil.readSAFcolumnFile();
	}

	/**
	 * Copies the array into a list and passes it to UtilityUtil to be saved.
	 */
	public void writeNewColumns(String[] mappingColSAF) {
		ArrayList<String> arrList = new ArrayList<String>();
		for (int i = 0; i < mappingColSAF.length; i++) {
			arrList.add(mappingColSAF[i]);
		}
		UtilityUtil.writeSAFcolumnFile(arrList);
	}

	/**
	 * Reads the first line with the current charset property, whose default is "UTF8". If it
	 * contains the U+FFFD replacement character, the property is switched to Shift-JIS, which
	 * setUp's own replacement check then uses to reopen the file.
	 */
	private void setEncodingCharSet() {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(fileName), CGHUtil.getProperty(
							"ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8")));
			String str = reader.readLine();
			// replacement characters mean the file is not in the current charset
			if (str != null ? str.contains("\ufffd") : false) {
				// The switch persists until a close or an abort path clears the property.
				CGHUtil.setProperty(
						"ENCODING_CHARSET_FOR_IMPORTING_SAF",
						"Shift-JIS");
			}
		} catch (Exception ex) {
			logger.error(new CGHException(ex));
		} finally {
			try {
				if (reader != null)
					reader.close();
			} catch (IOException c) {
				logger.error(new CGHException(c));
			}
		}
	}
}
