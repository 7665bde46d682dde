/*
 * Lets the user map the columns of a tab-separated sample attribute file onto sample attributes
 * before the file is imported. showDataInDialog checks the file extension and calls setUp, which
 * reads the header line and up to ten preview rows into safHeadersList and columns. It then builds
 * a MappingTableModel: the first table row holds one editable combo box per file column, and the
 * remaining rows show the preview. The skip-lines spinner, the colour radio buttons and the reset
 * button each change shared fields and rerun showDataInDialog, which rereads the file from the
 * start. On import, validate checks the chosen mapping; the name-to-column map and the settings
 * then go into the WorkSpace, unknown names become new custom attributes, and an import command is
 * run.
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
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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

/**
 * The dialog lifecycle comes from CGHDialog: createUI builds the components once, and
 * showDataInDialog fills them and may run again whenever an input changes. Most state lives in
 * instance fields shared by the listeners, the table model and the renderers, so all of them must
 * work on the same dialog instance.
 */
public class SAFMappingDialog extends CGHDialog {

	/**
	 * Upper bound on the data rows setUp reads into columns for the preview table.
	 */
	private static final int PREVIEW_ROW_DATA_COUNT = 10;
	private static Logger logger = Logger.getLogger(SAFMappingDialog.class.getName());

	/**
	 * createUI adds an extra red notice when SAFFileReader reports more rows than this.
	 */
	private static final int ROW_COUNT_SAF_FILE = 11;
	private JTable table;
	private JScrollPane jsp;
	/**
	 * Set by MappingTableModel.getValueAt when a preview cell cannot be read; dialogClosed then
	 * shows an error message.
	 */
	private boolean showWarning = false;
	/**
	 * Names offered in every column's combo box. At import it is replaced by the ordered list that
	 * writeNewColumns stores.
	 */
	private String[] mappingColSAF = null;
	private JButton resetBtn;
	private JButton importBtn;
	/**
	 * Trimmed header names in file order, without the analysis method column; index i matches
	 * columns index i and table column i.
	 */
	private ArrayList<String> safHeadersList = null;
	/**
	 * Preview data stored column by column: columns.get(k).get(r) is data row r under header k.
	 */
	private ArrayList<ArrayList<?>> columns = null;
	/**
	 * Rebuilt by each validate call; holds the reasons a mapping was rejected.
	 */
	private StringBuilder errorLogs = null;
	/**
	 * After validate this is non-null only when the first data row fails a numeric check; the
	 * import button then asks the user to confirm.
	 */
	private StringBuilder warningLogs = null;
	private JSpinner numLinesSkipped;
	private JCheckBox isAutoImportFormatTemplate = null;
	/**
	 * Spinner value, counted from 1: a value of 1 means the first line is the header. setUp raises
	 * it by one for each blank line met before the header, and getLines2Skip derives the stored
	 * skip count from it.
	 */
	private int iNumLinesSkipped = 1;
	private JRadioButton oneColorRadio = null;
	private JRadioButton twoColorRadio = null;
	/**
	 * Either 1 or 2; selects which mandatory names validate and the renderers use.
	 */
	private int iNumChannels = 2;
	/**
	 * Maps each mapping name to a file column index; rebuilt on each import click and read by
	 * validate.
	 */
	private HashMap<String, Integer> colMap = null;
	private String fileName = null;
	/**
	 * Names of the attributes created during import; stored in the WorkSpace and written to the
	 * log.
	 */
	ArrayList<String> addedAttrList = new ArrayList<String>();
	
	/**
	 * Index into safHeadersList of the column that the template maps to Global Display Name. setUp
	 * does not set it when there is no template or no header matches.
	 */
	private int globalDisplayNameColumnIndex = 0;
	
	/**
	 * Index into safHeadersList of the column that the template maps to Array ID, found the same
	 * way as the display name column.
	 */
	private int arrayIdColumnIndex = 0;

	/**
	 * Template column names that are missing from the file. The MappingTableModel constructor
	 * fills this list, and showDataInDialog checks it right after building the model.
	 */
	private List<String> skippedAttributes;

	/**
	 * Header text of a column that setUp leaves out of the table. It can be configured, with a
	 * default used when the property is absent.
	 */
	private String safAnalysisMethodColumnName = CGHUtil.getProperty("SAF_ANALAYSIS_METHOD_COLUMN_NAME",
			"Analysis Method");

	/**
	 * Position of that column among the raw header fields, or null when the header line lacks it.
	 * It is used to drop the field from each data row and to shift indices in the import map.
	 */
	private Integer analysisMethodColumnIndex = null;
	
	/**
	 * Get the no. of lines to be skipped for the extraction...
	 * 
	 * @return an integer: no. of lines to be skipped while reading a SAF file.
	 */
	private int getLines2Skip() {
		// Example: a spinner value of 3 gives 2, the number of lines before the header; blank
		// lines counted by setUp add to this.
		return iNumLinesSkipped - 1;
	}

	/**
	 * Each listener writes a field that setUp or validate reads and then rebuilds the table from
	 * the file, so any choices already made in the mapping row are replaced.
	 */
	private void initListeners() {
		ChangeListener chListener = new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				iNumLinesSkipped = ((Number)numLinesSkipped.getValue()).intValue();
				
				//if number of lines skipped field changed in between, we first need to reload data in dialog
				showDataInDialog(WorkSpace.getInstance());
			}
		};
		
		/***
		 * The no. of channels which are being extracted from this SAF.
		 */
		ActionListener listener =	new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand() == "1 Color")
					iNumChannels = 1;
				else
					iNumChannels = 2;
				
				// if radio buttons changed in between, we first need to reload data in dialog
				showDataInDialog(WorkSpace.getInstance());
			}
		};
		// One listener serves both radio buttons of the group.
		oneColorRadio.addActionListener(listener);
		twoColorRadio.addActionListener(listener);
		numLinesSkipped.addChangeListener(chListener);
	}

	public Dimension getDialogSize() {
		// Fixed starting size; createUI makes the dialog resizable.
		return new Dimension(920, 460);
	}

	public String setDialogTitle() {
		return CGHMessages.getMessage(30992);
	}

	public void dialogClosing() {
	}

	/**
	 * Reports a preview read failure, flagged by MappingTableModel.getValueAt, after the dialog
	 * has gone.
	 */
	public void dialogClosed() {
		if(this.showWarning){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),getLiteral(31001),getLiteral(2005),JOptionPane.OK_OPTION);			
		}
	}
	
	public boolean closeOnSuccess() {
		//always keep default setting of closing dialog after clicking import button
		return true;
	}

	/**
	 * Nothing is written here; the import button stores the mapping in the WorkSpace itself.
	 */
	public void setDataInWorkSpace(WorkSpace workSpace) {
	}

	/**
	 * Open the Mapping dialog and initialize all the fields in the background...
	 */
	public void showDataInDialog(WorkSpace workSpace) {
		// The file path comes from the WorkSpace. A null path is only logged before the method
		// continues.
		fileName = (String)workSpace.get(FEWorkspaceKeys.FILES_SAF_IMPORT);
		if(fileName == null) 			
			logger.debug(CGHUtil.getDebugMsg(1131, "doJob"));
		
		// The extension check runs only when the name contains a dot; a name without one goes
		// straight to setUp.
		if(fileName!=null && fileName.length() > 0 && fileName.indexOf(".")!=-1){
			// Takes the text after the last dot. For example, sample.v2.TXT gives TXT, which
			// passes the trimmed, lower-cased test.
			String fileExt = fileName.substring(fileName.lastIndexOf(".")+1);
			
			if(fileExt != null && fileExt.length() != 0){
				if(!fileExt.trim().toLowerCase().equals("txt")  &&
				   !fileExt.trim().toLowerCase().equals("xls")){
					String message = getLiteral(80562);
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),message,getLiteral(2005),JOptionPane.OK_OPTION);			
					// Clears the inherited dlg reference and leaves without reading the file.
					dlg = null;
					return;
				}
			}
		}
		
		// Set up the data, and if an error occurs, throw up an error dialog and return...
		try {
			// A false result means the header line was rejected and a message was already shown;
			// the WorkSpace flag is set to false, the same flag the cancel button clears.
			if (!setUp()) {
				WorkSpace.getInstance().set(20121, false);
				return;
			}
		}
		catch(ArrayIndexOutOfBoundsException e){
			// An index error while parsing is reported, the dialog is closed, and an unchecked
			// exception is thrown to the caller, so nothing below runs.
			logger.error("Err occured while fetching headers from SAF file: ");
			logger.error(new CGHException(e));			
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),getLiteral(31001), getLiteral(2005),JOptionPane.OK_OPTION);
			close();			
			throw new NullPointerException("Setup unsuccessful, failed to create data"); 
		}
		catch (IOException e) {
			// Other read errors are only logged. setUp has already replaced safHeadersList with a
			// new list, so the code below runs on whatever was read.
			logger.error(new CGHException(e));
		}
		
		//prepare headers
		ArrayList<String>mappingChoices = new ArrayList<String>();
		
		//first add mandatory columns
		String[] mandatoryColumns = getMandatoryColumnsForSAF2Color();
		// The combo choices start with the three 2-colour mandatory names, then every known
		// attribute, then every file header, each name once. This order later decides the ordering
		// at import.
		for(int i=0; i<mandatoryColumns.length; i++){
			if(!mappingChoices.contains(mandatoryColumns[i]))
				mappingChoices.add(mandatoryColumns[i]);
		}
		MicroArrayAttribute[] microArrayAttributes = CGHUtil.getMicroArrayAttributes();		
		for(int i=0;i<microArrayAttributes.length; i++){
			if(!mappingChoices.contains(microArrayAttributes[i].toString()))
				mappingChoices.add(microArrayAttributes[i].toString());
		}
		
		//Add SAF headers as more columns
		for (int i = 0; i < safHeadersList.size(); i++)
		{
			if (!mappingChoices.contains(safHeadersList.get(i)))
				mappingChoices.add(safHeadersList.get(i));
		}
		
		mappingColSAF = mappingChoices.toArray(new String[0]);
			
		MappingTableModel model = null;
		// When no header line was read, columns may be null; the model then gets an empty list,
		// which gives it zero columns and a single row.
		if (columns != null)
			model = new MappingTableModel(columns.get(0).size(), safHeadersList, columns, mappingChoices);
		else
			model = new MappingTableModel(0, safHeadersList, new ArrayList(), mappingChoices);
		
		// The model constructor has just filled skippedAttributes, so this check must come after
		// it. If any template column is missing from the file, the missing names are listed in a
		// warning and the dialog is not filled.
		if (skippedAttributes.size() > 0){
			JPanel panelToShow = new JPanel(new BorderLayout(2, 2));
			JTextArea area = new JTextArea(5, 1);
			area.setEditable(false);
			area.setWrapStyleWord(true);
			area.setBackground(Color.WHITE);
			String displayText = "";			
			for(String parentCell : skippedAttributes){
				displayText += parentCell + "\n";
			}
			area.setText(displayText);
			JLabel  label = new JLabel("<html>Sample attribute mapping template requires below attributes "
					+ "as columns in SAF file for it to be imported.<br>Please add below attributes as new "
					+ "columns in SAF file or modify sample attribute mapping template.</html>");
			panelToShow.add(label, BorderLayout.NORTH);
			panelToShow.add(new JScrollPane(area), BorderLayout.CENTER);
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),panelToShow,"Warning",JOptionPane.WARNING_MESSAGE);
			dlg = null;
			return;
		}
		
		// Each column gets its own combo editor and renderer. The editor is editable, so a name
		// can be typed in as well as picked from the list.
		table.setModel(model);
		TableColumnModel tcm = table.getColumnModel();
		int numberOfColumns = table.getColumnCount();
		for (int i = 0; i < numberOfColumns; i++) {
			// create editor for current column
			JComboBox combo = new JComboBox(mappingColSAF);
			combo.setEditable(true);
			combo.setRenderer(new myListCellRenderer());
			TableColumn col = tcm.getColumn(i);
			col.sizeWidthToFit();
			col.setCellEditor(new ColumnMappingCellEditor(combo));

			// create renderer for cells of current column
			col.setCellRenderer(new ComboBoxCellRenderer());

			col.setHeaderRenderer(new CGHHeaderRenderer(true));
			col.setMinWidth(100);			
		}
		
		// Default settings are loaded when they are absent. String.valueOf turns a missing entry
		// into the text null, which parseBoolean reads as false.
		if (workSpace.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS) == null)
			CGHUtil.loadDeafultSettingsToWorkspace();
		String autoImportTemplateObj = String.valueOf(((HashMap) workSpace
				.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS))
				.get(Integer.valueOf(CytoWorkspaceKeys.AUTO_SAF_IMPORT_FORMAT_TEMPLATE)));
		
		if(autoImportTemplateObj != null && autoImportTemplateObj.length()>0){
			boolean value = false;
			try{
				value = Boolean.parseBoolean(autoImportTemplateObj);
			}
			catch(Exception e){
				logger.error("Error While parsing AUTO_SAF_IMPORT_FORMAT_TEMPLATE value to boolean",e);
				logger.error(new CGHException(e));	
			}
			isAutoImportFormatTemplate.setSelected(value);
		}
		
		// Set in the model constructor when a mandatory attribute in the template points at a
		// column that is absent from the file. The message only informs the user; the table stays
		// usable.
		if (model.safMappingFailed)
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(80423), CGHMessages
							.getMessage(80424), JOptionPane.INFORMATION_MESSAGE,
					null);
	}

	/**
	 * Open SAF file in a stream and get its headers and some part of its data
	 * to intialize various components in this dialog...
	 * 
	 * @return false if the headers of the SAF file are not acceptable, otherwise true
	 */
	@SuppressWarnings("unchecked")
	private boolean setUp() throws ArrayIndexOutOfBoundsException, FileNotFoundException, IOException {
		String  oneLine = "";
		String[] commonHeaders = null;
		String tab = "\t";		
		// Reset on each call so that a reload does not keep headers from an earlier read.
		safHeadersList = new ArrayList<String>();
		SAFFileReader reader = new SAFFileReader(fileName);

		/* Skip lines in a SAF file using SpinnerModel "numLinesSkipped" */
		for (int i = 0; i <= getLines2Skip(); i++) {

			// The loop bound is evaluated again on each pass, so each blank line raises
			// iNumLinesSkipped and extends the loop by one; the last line read is taken as the
			// header. Example: with the spinner at 2 and lines '#meta', '', 'A\tB', all three
			// lines are read, iNumLinesSkipped ends at 3 and the header is 'A\tB'.
			oneLine = reader.readLine();
			
			/* We skip the lines until we get headers */
			if(oneLine != null && oneLine.trim().length() == 0)
				iNumLinesSkipped++;
		}

		// The default template maps attribute names to file column names. It stays null if the
		// lookup fails, and the two index fields are then not set below.
		Map safMappingTempletAttrMap=null;
		try {
			 safMappingTempletAttrMap=((Map) PersistenceManager.getReference()
			 .getValue(
			 "SAF" ,"","GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES" ,
			 null));
		} catch (Exception e) {
			logger.error(new CGHException(e));
		}

		/* Read headers from a SAF file line to a String is oneLine */
		if (oneLine != null) {

			/* Split the String into colNames... */
			commonHeaders = oneLine.split(tab);

			// Header fields are checked in order. A repeat of an earlier trimmed header, or a
			// header named name in any case, rejects the whole file. The analysis method column is
			// recorded but not listed, and every other header is listed.
			for (int i = 0; i < commonHeaders.length; i++) {
				if (safHeadersList.contains(commonHeaders[i].trim())) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(32135), CGHMessages.getMessage(30981), JOptionPane.INFORMATION_MESSAGE, null);
					reader.close();
					return false;
				} else if (commonHeaders[i]!=null && commonHeaders[i].trim().equalsIgnoreCase("name")) {
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83883), CGHMessages.getMessage(30981), JOptionPane.INFORMATION_MESSAGE, null);
					reader.close();
					return false;
				} else if (commonHeaders[i].equalsIgnoreCase(safAnalysisMethodColumnName)) {
					analysisMethodColumnIndex = i;
				} else {
					safHeadersList.add(commonHeaders[i].trim());
					if (safMappingTempletAttrMap != null && commonHeaders[i].equalsIgnoreCase((String) safMappingTempletAttrMap.get("Global Display Name"))) {
						// The index is taken after the add, so it points into safHeadersList,
						// which lines up with the data once the analysis method field is removed.
						globalDisplayNameColumnIndex = safHeadersList.size() - 1;
					}
					else if (safMappingTempletAttrMap != null && commonHeaders[i].equalsIgnoreCase(((String) safMappingTempletAttrMap.get("Array ID")))) {
						arrayIdColumnIndex = safHeadersList.size() - 1;
					}
				}
			}

			/* Get the no. of columns = safHeadersList.size() ... */
			int columnTotal = safHeadersList.size();
			columns = new ArrayList<ArrayList<?>>(columnTotal);
			for (int i = 0; i < columnTotal; i++)
				columns.add(new ArrayList());

			// Counts blank or missing lines. A read past the end of the file returns null and is
			// treated like a blank line, so once the file is exhausted the loop ends through this
			// counter after more than 500 such reads.
			int blankCount = 0;
			// In describe-samples mode the preview keeps only rows that match samples held in
			// SampleParameters.
			Object isFromDescObj=WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES);
			/* Read some initial lines in the SAF file... */
			for (int i = 0; i < PREVIEW_ROW_DATA_COUNT; i++) {
				//to skip large no of rows for importing saf file if saf file contains many blank lines we are returning it.
				if(blankCount > 500){
					reader.close();
					return true;
				}	
				String[] tempColumns;				
				String line = reader.readLine();	
				String trimLine = line;
				
				if(line == null || trimLine.trim().isEmpty()){					
					// The decrement means blank lines and reads past the end do not use up a
					// preview slot.
					i--;
					blankCount++;
					continue;
				}				
				
				/* Replace all "tab and tab" by "tab and a blank space and tab"... */
				while(line.indexOf(tab + tab) >= 0){
					// replaceAll does not overlap matches, so three tabs become tab, space, tab,
					// tab on the first pass. The loop repeats until no two tabs are adjacent,
					// leaving each empty field as a single space.
					line = line.replaceAll(tab+tab, tab + " " + tab);					
				}
				
				/*
				 * In case a line ends with a "tab", we add a dummy element to
				 * tempColumns like: String[] headers = {"1", "2", ""};
				 * Otherwise, "2", instead of "", will be the last element of
				 * header[].
				 */
				if (line.endsWith(tab)) /* ends with a TAB */
					line += " ";

				tempColumns = line.split(tab);
				/* The analysis method column is left out of the headers, so out of the data too */
				if (analysisMethodColumnIndex != null && analysisMethodColumnIndex < tempColumns.length) {
					// The field is removed only when the row is long enough to hold it; shorter
					// rows keep all their fields.
					List<String> values = new ArrayList<String>(Arrays.asList(tempColumns));
					values.remove(analysisMethodColumnIndex.intValue());
					tempColumns = values.toArray(new String[0]);
				}
				
				// A row of the wrong width is padded with empty strings or cut to the header
				// count; with 3 headers, the fields a,b become a,b,''. A row made of one blank
				// field is dropped.
				if(tempColumns.length != columnTotal){
					logger.debug("skipping line :"+line);
					if(tempColumns.length == 1 && tempColumns[0].trim().length() == 0)
						continue;
										
					String[] temp = new String[columnTotal];
					
					for(int ii=0; ii<columnTotal; ii++){
						if(ii < tempColumns.length)
							temp[ii] = tempColumns[ii];
						else
							temp[ii] = "";
					}
					tempColumns = temp;
				}
				else{
					/* empty row skip it */
					int n = 0;
					// A full-width row of blank fields is dropped but, unlike a blank line, it
					// still uses up a preview slot.
					while (n < columnTotal && tempColumns[n] != null && tempColumns[n].trim().length() <= 0) 
						n++;
					if (n == columnTotal)
						continue;
				}
				/* Add columns in columns... */
				if (isFromDescObj != null && (boolean)isFromDescObj) {
					// The IVF answer for argument 0 decides whether rows are matched by global
					// display name or by array ID.
					Boolean isIvfCompatible = SampleParameters.getInstance().isIVF(0);
					if (isIvfCompatible != null && isIvfCompatible) {
						// Snapshot of the names already kept. A later row with the same name
						// replaces the earlier row in place instead of adding a second one.
						ArrayList<String> sampleNamesList = new ArrayList<>();
						if (columns.get(globalDisplayNameColumnIndex) != null && columns.get(globalDisplayNameColumnIndex).size()>0) {
							sampleNamesList.addAll((ArrayList<String>) columns.get(globalDisplayNameColumnIndex));
						}
						ArrayList<String> globalDisplayNameList = (ArrayList<String>) SampleParameters.getInstance().getGlobalDisplayName();
						boolean isUpdated = false;						
						// A row is kept only if its display name equals one of the names from
						// SampleParameters, ignoring case and surrounding spaces.
						for (String globalDisplayName : globalDisplayNameList) {
							if (tempColumns[globalDisplayNameColumnIndex].trim().equalsIgnoreCase(globalDisplayName.trim()) && !(sampleNamesList.contains(globalDisplayName.trim()))) {
								for (int k = 0; k < tempColumns.length; k++) {
									String element = tempColumns[k];
									((ArrayList) columns.get(k)).add(element);
								}
								isUpdated = true;
							} else if (tempColumns[globalDisplayNameColumnIndex].trim().equalsIgnoreCase(globalDisplayName.trim()) && sampleNamesList.contains(globalDisplayName.trim())) {							
								int indexOfSampleName = sampleNamesList.indexOf(globalDisplayName.trim());
								for (int k = 0; k < tempColumns.length; k++) {
									String element = tempColumns[k];
									((ArrayList) columns.get(k)).set(indexOfSampleName, element);
								}
								isUpdated = true;
							}							
						}
						// A row that matched no name gives its preview slot back.
						if (!isUpdated) {
							i--;
						}
						sampleNamesList.clear();
					} else {
						// The same rule keyed on the array ID column, compared ignoring case but
						// without trimming. Here an unmatched row is not given back its slot.
						ArrayList<String> arrayIdList = new ArrayList<>();
						if (columns.get(arrayIdColumnIndex) != null && columns.get(arrayIdColumnIndex).size() > 0) {
							arrayIdList.addAll((ArrayList<String>) columns.get(arrayIdColumnIndex));
						}
						ArrayList<String> sampleArrayIds = (ArrayList<String>) SampleParameters.getInstance().getArrayId();
						for (String arrayId : sampleArrayIds) {
							if (tempColumns[arrayIdColumnIndex].equalsIgnoreCase(arrayId) && !(arrayIdList.contains(arrayId))) {
								for (int k = 0; k < tempColumns.length; k++) {									
									if(analysisMethodColumnIndex == null) {
										String element = tempColumns[k];
										((ArrayList) columns.get(k)).add(element);
									}else {
										String element = tempColumns[k];
										((ArrayList) columns.get(k)).add(element);
									}									
								}
							} else if (tempColumns[arrayIdColumnIndex].equalsIgnoreCase(arrayId) && arrayIdList.contains(arrayId)) {
								int indexOfArrayId = arrayIdList.indexOf(arrayId);
								for (int k = 0; k < tempColumns.length; k++) {									
									if(analysisMethodColumnIndex == null) {
										String element = tempColumns[k];
										((ArrayList) columns.get(k)).set(indexOfArrayId, element);
									}else {
										String element = tempColumns[k];
										((ArrayList) columns.get(k)).set(indexOfArrayId, element);
									}
									
								}
							}
						}
						arrayIdList.clear();
					}
				} else {
					// Outside describe-samples mode every accepted row is appended, each field
					// going to the column list at the same index.
					for (int k = 0; k < tempColumns.length; k++) {
						String element = tempColumns[k];
						((ArrayList) columns.get(k)).add(element);
					}
				}
			}
		}
		reader.close();
		return true;
	}

	/**
	 * Builds the layout once; showDataInDialog fills the table later.
	 */
	public void createUI(JPanel mainPanel) {
		getDialogInstance().setModal(true);
		getDialogInstance().setResizable(true);		
		GridBagConstraints gbc = null;
		mainPanel.setLayout(new GridBagLayout());		
				
		// The other fixed elements on the dialog...
		createTablePanel();
		// getButtonPanel creates importBtn, which getSAFInfoPanel enables, so it must run before
		// getSAFInfoPanel is called below. createTablePanel, called just above, likewise creates
		// jsp for the layout.
		JPanel actionPanel = getButtonPanel();
		
		/* Add UI components in above panels to the General Panel and action panel... */
		gbc = new GridBagConstraints(0, 0, 1, 1, 0.5, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0);
		mainPanel.add(getSAFInfoPanel(), gbc);
		
		JLabel infoLabel = new JLabel(CGHMessages.getMessage(31123));		
		infoLabel.setForeground(Color.red);		
		mainPanel.add(infoLabel, new GridBagConstraints(0,1,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
		
		gbc = new GridBagConstraints(0, 3, 1, 1, 1.0, 1.0,GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 10), 0, 0);
		mainPanel.add(jsp, gbc);
		
		try{
			// The row count is read with a separate SAFFileReader. Any failure is only logged, and
			// the notice is then left out.
			fileName = (String)WorkSpace.getInstance().get(FEWorkspaceKeys.FILES_SAF_IMPORT);
			if(fileName != null){
				// If SAF file contains more than ROW_COUNT_SAF_FILE rows we show info about it.
				if(new SAFFileReader(fileName).getRowsCountOfSAFFile() > ROW_COUNT_SAF_FILE){
					JLabel label = new JLabel(CGHMessages.getMessage(32228));		
					label.setForeground(Color.red);		
					mainPanel.add(label, new GridBagConstraints(0,4,1,1,0.0,0.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(2,10,2,2),0,0));
				}
			}
		}
		catch(Exception e){
			logger.error(new CGHException(e));
		}
		// Grid rows 0, 1, 3, 4 and 5 are used; row 4 holds the notice only for longer files.
		mainPanel.add(actionPanel, new GridBagConstraints(0,5,1,1,1.0,0.0,GridBagConstraints.CENTER,GridBagConstraints.HORIZONTAL,new Insets(0,10,5,10),0,0));
	}

	/**
	 * Create JTable and initialize.
	 */
	private void createTablePanel() {
		// Only whole rows can be selected, and columns keep their width because auto-resize is
		// off; showDataInDialog later gives each column a minimum width of 100.
		table = new JTable();
		table.setRowHeight(22);
		table.setPreferredScrollableViewportSize(new Dimension(770, 180));
		table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Column reordering is disabled, so view column indices equal model indices; validate
		// reads cells by model index through table.getValueAt.
		table.getTableHeader().setReorderingAllowed(false);
		table.setIntercellSpacing(new Dimension(1, 3));
		table.setCellSelectionEnabled(false);
		table.setColumnSelectionAllowed(false);
		table.setRowSelectionAllowed(true);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.setShowGrid(true);
		jsp = new JScrollPane(table);
	}
	
	private JPanel getSAFInfoPanel(){
		GridBagConstraints gbc = null;
		JPanel choosePanel = new JPanel(new GridBagLayout());
		JPanel linesPopulatorPanel = new JPanel(new GridBagLayout());
		linesPopulatorPanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY,1), CGHMessages.getMessage(31022)));
		JLabel numLinesToSkipLabel = new JLabel(CGHMessages.getMessage(31023));
		/* This will skip the header lines with non-metadata, such as: ###, #met, Provider=<company/...> etc.
		 */
		SpinnerNumberModel model = new SpinnerNumberModel(1, 1, null, 1);
		// The spinner has a minimum of 1 and no maximum, and 1 means the header is the first line.
		// Its text field is made read-only, so the value changes only through the arrows, and each
		// change rereads the file.
		numLinesSkipped = new JSpinner(model);
		Dimension preferredSize = new Dimension(130, 21);
		numLinesSkipped.setMaximumSize(preferredSize);
		numLinesSkipped.setMinimumSize(preferredSize);
		numLinesSkipped.setPreferredSize(preferredSize);
		((JSpinner.DefaultEditor)numLinesSkipped.getEditor()).getTextField().setEditable(false);
		
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		// importBtn must already exist here.
		importBtn.setEnabled(true);
		
		JPanel colorSelectPanel = new JPanel(new GridBagLayout());
		colorSelectPanel.setBorder(BorderFactory.createTitledBorder(new LineBorder(Color.GRAY,1), CGHMessages.getMessage(31024)));
		JLabel numChannelsLabel = new JLabel(CGHMessages.getMessage(31025));
		oneColorRadio = new JRadioButton("1 Color");
		twoColorRadio = new JRadioButton("2 Color");
		// now group the radio button objects
		ButtonGroup channelsGroup = new ButtonGroup();
		channelsGroup.add(oneColorRadio);
		channelsGroup.add(twoColorRadio);
		
		JPanel importFormatTemplate = new JPanel(new GridBagLayout());
		isAutoImportFormatTemplate = new JCheckBox(CGHMessages.getMessage(31835));
		// Two colour is preselected, matching the starting value of iNumChannels.
		twoColorRadio.setSelected(true);
		// With the colour panel hidden, iNumChannels keeps its value of 2 unless something else
		// fires the radio buttons.
		colorSelectPanel.setVisible(false);
		// Initialize all listeners...
		initListeners();
		
		/* Add the components to the dialog...*/
		/* Skip lines populator panel... */
		linesPopulatorPanel.add(numLinesToSkipLabel, new GridBagConstraints(0,0,1,1,1.0,1.0,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,2,5),0,0));
		gbc = new GridBagConstraints(1,0,1,1,20,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,0,2,5),0,0);
		linesPopulatorPanel.add(numLinesSkipped,gbc);
			
		/* Add channel selector panel... */
		colorSelectPanel.add(numChannelsLabel, new GridBagConstraints(2,0,1,1,1,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,10,2,5),0,0));
		gbc = new GridBagConstraints(3,0,1,1,20,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,0,2,5),0,0);
		colorSelectPanel.add(oneColorRadio,gbc);
		gbc = new GridBagConstraints(4,0,1,1,20,1,GridBagConstraints.WEST,GridBagConstraints.NONE,new Insets(5,0,2,5),0,0);
		colorSelectPanel.add(twoColorRadio,gbc);
		
		
		
		JPanel northPanel = new JPanel(new GridBagLayout());
		/* Put population and channel selection panels together... */
		northPanel.add(linesPopulatorPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		northPanel.add(colorSelectPanel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		northPanel.add(importFormatTemplate, new GridBagConstraints(2, 0, 1, 1, 1.0, 0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0 , 0));
		
		/* put the two panels with button panel together... */
		choosePanel.add(northPanel, new GridBagConstraints(0, 0, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		choosePanel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5,5,5,5), 0, 0));
		
		return choosePanel;
	}

	/**
	 * Validate the user-set mapping between the File and SAF database column by
	 * clicking a Button in UI.
	 * 
	 * @return :boolean: 'true' -- mapping is perfect. 'false' -- mapping has
	 *         either one of: a). some mandatory columns in SAF database have no
	 *         mapping; or/and b). a mapping is empty or left as "Select".
	 */
	private boolean validate() {
		// errorLogs is rebuilt on each call, so messages from an earlier click do not carry over.
		errorLogs = new StringBuilder();
		ArrayList userSetMapping = ((MappingTableModel) table.getModel())
				.getMappingColList();
		/* Condition check between two set of columns */
		String[] mandCols = null;
		// Any channel count other than 1 or 2 leaves no mandatory names.
		if (iNumChannels == 1)
			mandCols = getMandatoryColumnsForSAF1Color();
		else if (iNumChannels == 2)
			mandCols = getMandatoryColumnsForSAF2Color();
		else
			mandCols = new String[0];
		
		boolean validationFailed = false;
		// Each missing mandatory name adds its own line; checking goes on so that all of them are
		// reported together.
		for (int i = 0; i < mandCols.length; i++) {
			String col = mandCols[i];
			if (userSetMapping.contains(col) == false) {
				errorLogs.append("\n"
						+ CGHMessages.getPattern(21204, new Object[] { col }));
				validationFailed = true;
			}
		}
		
		// Adds at most one line for empty mappings, however many there are.
		for (int i=0; i< userSetMapping.size(); i++){
			if(userSetMapping.get(i).toString().trim().length()==0){
				errorLogs.append("\n" + CGHMessages.getMessage(31409));
				validationFailed = true;
				break;
			}
		}
		
		/* Validate user selections */
		if (userSetMapping.contains("Select")) {
			// A column left at Select counts as unmapped.
			errorLogs.append("\n" + CGHMessages.getMessage(31026));
			validationFailed = true;
		}
		// A one-colour mapping may not use names that belong to two-colour data.
		if (iNumChannels == 1)
		{
			if (userSetMapping.contains("Red Sample") || userSetMapping.contains("Polarity"))
			{
				errorLogs.append("\n" + CGHMessages.getPattern(CGHMessages.getMessage(31027), new Object[]{""}));
				validationFailed = true;
			}
		}	
		else if(iNumChannels == 2 && colMap.get("Polarity") != null){
		}
				
		// Only errors stop the import; the numeric checks below produce warnings.
		if (validationFailed)
			return false;
		
		/* check if values in "LogRatio, Start, Stop" columns are not numerics and avoid it if required by giving warning*/
		warningLogs = new StringBuilder();
		validationFailed = false;
		ArrayList userSetMapping2 = ((MappingTableModel) table.getModel()).getMappingColList();
		// Only the first data row is tested. Example: a column mapped to Start that holds 12.5
		// fails Integer.parseInt and adds a warning naming column i+1 and its header.
		for(int i=0; i<userSetMapping2.size(); i++){
			String col = (String)userSetMapping2.get(i);
			if(col.equalsIgnoreCase("LogRatio")){
				String val = (String)table.getValueAt(1, i);		
				try{
					double dval = Double.valueOf(val);
				}
				catch(NumberFormatException npe){
					validationFailed = true;
					warningLogs.append("\n" + CGHMessages.getPattern(21207, new Object[]{(i+1), safHeadersList.get(i)}));
				}				
			}
			else if(col.equalsIgnoreCase("Start") || col.equalsIgnoreCase("Stop")){
				String val = (String)table.getValueAt(1, i);
				try{
					int ival = Integer.parseInt(val);
				}
				catch(NumberFormatException npe){
					validationFailed = true;
					warningLogs.append("\n" + CGHMessages.getPattern(21386, new Object[]{(i+1), safHeadersList.get(i)}));
				}
			}
		}		
		// A failed numeric check still returns true with warningLogs set, which leaves the user to
		// confirm. Otherwise warningLogs is cleared to null, which the import button reads as no
		// warnings.
		if(validationFailed){
			warningLogs.append("\n"+getLiteral(10125));
			return true;	//note: here we return true
		}
		else
			warningLogs = null;
		
		return true;
	}

	/**
	 * Create Button Panel for Action Listeners And its Actions.
	 * 
	 * @return the panel holding the dialog's buttons
	 */
	private JPanel getButtonPanel() {
		// The left side holds a message label; the right side holds the reset, import and cancel
		// buttons.
		JPanel actionPanel = new JPanel(new BorderLayout());
		JPanel buttonPanel1 = new JPanel(new FlowLayout(FlowLayout.LEFT));
		JPanel buttonPanel2 = new JPanel(new FlowLayout(FlowLayout.TRAILING,10,10));
		buttonPanel1.add(new JLabel(CGHMessages.getMessage(84367)));
		resetBtn = new JButton(getLiteral(5011));
		JButton cancelButton = new JButton(getLiteral(5123));
		importBtn = new JButton(getLiteral(6129));
		JButton saveTemplateButton = new JButton(getLiteral(5022));
		buttonPanel2.add(resetBtn);
		buttonPanel2.add(importBtn);
		buttonPanel2.add(cancelButton);
		/* Action Listener definition */
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Cancelling clears the same WorkSpace flag that a rejected header line clears.
				WorkSpace.getInstance().set(20121, false);
				close();
			}
		});
		
		resetBtn.addActionListener(new ActionListener() { // Restore all the modifications to the default status.
			public void actionPerformed(ActionEvent ae) {
				// After confirmation the spinner, the radio buttons and the fields go back to
				// their defaults and the file is reread. If the spinner value actually changes,
				// its listener rereads the file as well.
				int toReset = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),getLiteral(21208),getLiteral(2004),JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
				if (toReset == JOptionPane.YES_OPTION)
				{
					numLinesSkipped.setValue(1);
					twoColorRadio.setSelected(true);
					iNumLinesSkipped = 1;
					iNumChannels = 2;
					showDataInDialog(WorkSpace.getInstance());
				}
			}
		});
		
		importBtn.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
			
				// Reads the mapping row as the table shows it, in file column order.
				ArrayList userSetMapping = ((MappingTableModel) table.getModel()).getMappingColList();
				boolean attributesAdded = false;
				colMap = new HashMap<String, Integer>();
				
				// count advances only when a new name is added. Indices at or past the analysis
				// method column are raised by one. Example: the names Array ID, Polarity and
				// Global Display Name, with the analysis method at field 1, get 0, 2 and 3.
				int count=-1;
				for(int i=0; i<userSetMapping.size(); i++){
					String column = (String)userSetMapping.get(i);
					if(colMap.isEmpty() || !colMap.containsKey(column)){
						count++;
						// the importer reads the file's columns, the analysis method column among them
						colMap.put(column, analysisMethodColumnIndex != null && count >= analysisMethodColumnIndex ? count + 1 : count);
					}
				}
				
				/* First validate the mapping, and then set the mapping settings in WorkSpace */
				if (validate()) {
					WorkSpace workSpace = WorkSpace.getInstance();
					// Declining the warning leaves before anything is stored.
					if (warningLogs != null){
						int toReset = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(31029)+warningLogs+"\n",getLiteral(2004),JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
						if(toReset != JOptionPane.YES_OPTION)
							return;
					}
					// Stores the name-to-column map, the channel count and the number of lines
					// before the header.
					workSpace.set(FEWorkspaceKeys.SAF_MAPPING_OBJECT, colMap);
					// set number of color
					workSpace.set(FEWorkspaceKeys.SAF_CHANNELS, Integer.valueOf(iNumChannels));
					// set number of lines in the file to be skipped...
					workSpace.set(FEWorkspaceKeys.SAF_SKIPPED_LINES, Integer.valueOf(getLines2Skip()));
					
					//We make a new list to get ordered display for attributes
					ArrayList orderedUserSetMapping = new ArrayList();
					//We first order all existing attributes as they appear in SAF, using Entries in SAF in other format
					for(int i=0; i<mappingColSAF.length; i++){
						// Names that are not file headers are always kept; file headers are kept
						// only when some column is mapped to them. Both follow the order of the
						// combo list.
						if(!orderedUserSetMapping.contains(mappingColSAF[i])){
							if(!safHeadersList.contains(mappingColSAF[i]))
								orderedUserSetMapping.add(mappingColSAF[i]);
							else{
								if(userSetMapping.contains(mappingColSAF[i]))
									orderedUserSetMapping.add(mappingColSAF[i]);
							}
						}
							
					}
					//Now we append all other columns to list just to make sure if no column is missed to display
					for(int i=0; i<userSetMapping.size(); i++){
						if(!orderedUserSetMapping.contains(userSetMapping.get(i)))
							orderedUserSetMapping.add((String)userSetMapping.get(i));
					}
					mappingColSAF = (String[])orderedUserSetMapping.toArray(new String[0]);
					
					// Five fixed names are never turned into attributes. Every other name is
					// either found among the known attributes or created as a new one, and in both
					// cases its list of values is set afterwards.
					for(int i=0; i<mappingColSAF.length; i++){
						String colName = mappingColSAF[i];
						if(!colName.equalsIgnoreCase("Array ID") && 
								!colName.equalsIgnoreCase("Reference") &&
								!colName.equalsIgnoreCase("Sample Notes") &&
								!colName.equalsIgnoreCase("Genome Build") &&
								!colName.equalsIgnoreCase("DLRSD")){
							MicroArrayAttribute arr = null;
							if(CGHUtil.getAttribute(colName) != null){
								arr = CGHUtil.getAttribute(colName);
							}
							
							Object updateAttributeObject = arr;
							
							if(arr != null){
								((MicroArrayAttribute)updateAttributeObject).setOrderInSAFTable(arr.getOrderInSAFTable());
								((MicroArrayAttribute)updateAttributeObject).setDataType(arr.getDataType());
								((MicroArrayAttribute)updateAttributeObject).setListOfValues(arr.getListOfValues());
								((MicroArrayAttribute)updateAttributeObject).setType(arr.getType());
								((MicroArrayAttribute)updateAttributeObject).setReadOnly(arr.isReadOnly());
								((MicroArrayAttribute)updateAttributeObject).setShowInGroupBy(arr.isShowInGroupBy());
								((MicroArrayAttribute)updateAttributeObject).setShowInProperties(arr.isShowInProperties());
								((MicroArrayAttribute)updateAttributeObject).setFilterColumn(arr.isFilterColumn());
								((MicroArrayAttribute)updateAttributeObject).setOrderInTriage(arr.getOrderInTriage());
								((MicroArrayAttribute)updateAttributeObject).setPersonId(arr.getPersonId());
							}
							else{	// If attribute is not already there in attribute list...
								// A name with no known attribute becomes a new custom attribute.
								// It gets a unique id, is editable, appears in group-by,
								// properties and filters, belongs to the current owner id, and is
								// recorded in addedAttrList.
								attributesAdded = true;	// set flag 
								// Create expected micro array attribute object
								updateAttributeObject = new MicroArrayAttribute(colName);
								((MicroArrayAttribute)updateAttributeObject).setId(CGHUtil.getUniqueId((MicroArrayAttribute)updateAttributeObject));
								((MicroArrayAttribute)updateAttributeObject).setReadOnly(false);
								((MicroArrayAttribute)updateAttributeObject).setShowInGroupBy(true);
								((MicroArrayAttribute)updateAttributeObject).setShowInProperties(true);
								((MicroArrayAttribute)updateAttributeObject).setFilterColumn(true);
																
								((MicroArrayAttribute)updateAttributeObject).setPersonId(AbstractPersistenceType.getInstance().getOwnerId());
								((MicroArrayAttribute)updateAttributeObject).setCustomAttribute(true);
								addedAttrList.add(colName);
								
							}
							CGHUtil.setListOfValuesForAttrib((MicroArrayAttribute)updateAttributeObject);
						}
					}
					// This runs only when something was created. The attribute list is saved, the
					// new names are handed on as the selected attributes, and one log entry per
					// name is written, tagged SAF Import with the current time.
					if (attributesAdded){
						// Save attribute list in database
						CGHUtil.saveAttributeList();
						// Put only added attributeNames into work space
						 WorkSpace.getInstance().set(CytoWorkspaceKeys.SELECTED_ATTRIBUTES,addedAttrList);
						
						 ArrayList<SAFMappingsTemplateLog> attributesAddedLogList= new  ArrayList<SAFMappingsTemplateLog>();
						 
						 for(int i=0;i<addedAttrList.size();i++){
							 String settingid="SAF Import";
							 String attributeValue =addedAttrList.get(i);
							 Date date = new Date();
							 attributesAddedLogList.add(getAttributesLogObject(settingid, attributeValue, date));
						 }
						 
						 // A failure to write the log is printed and does not stop the import.
						 try {
							PersistenceManager.getReference().setValue("SAF", "", "UPDATE_SAF_LOGS_IN_DATABASE", attributesAddedLogList, null);
						} catch (CGHException e) {
							e.printStackTrace();
						}
						 attributesAddedLogList.clear();
					}
						
					// The final ordered names are handed to UtilityUtil to be written as the SAF
					// column file.
					writeNewColumns(mappingColSAF);
					// set boolean flag so that another dialog pops up
					workSpace.set(500020, true);

					// The import itself is done by a command that runs after all the WorkSpace
					// values above are set; the dialog closes only afterwards.
					callCommand(new String[] { "IMPORT_SAMPLE_ATTRIBUTE_FILE" });
					// finally close me...
					close();					
				}
				else if(errorLogs != null){
					// errorLogs is non-null after any validate call, so a rejected mapping always
					// shows its reasons.
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(31029)+errorLogs+"\n",getLiteral(2005),JOptionPane.OK_OPTION);
				}
			}
		});
		saveTemplateButton.addActionListener(new ActionListener(){

			public void actionPerformed(ActionEvent e) {
				ArrayList userSetMapping = ((MappingTableModel) table.getModel())
				.getMappingColList();

				colMap =  new HashMap<String, Integer>();
				
				/* the index of each element in 'userSetMapping' is its column index */
				for(int ii=0; ii<userSetMapping.size(); ii++){
					String col = (String)userSetMapping.get(ii);
					colMap.put(col, ii);
				}

				if (validate()) {
					ArrayList userSetMapping2 = ((MappingTableModel) table.getModel()).getMappingColList();
					if(userSetMapping2.size() !=  safHeadersList.size()){							
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(31029)+errorLogs+"\n",getLiteral(2005),JOptionPane.OK_OPTION);
						return;
					}	
					Map<String,String> columnMapping = new HashMap<String,String>();
					for(int i=0;i<userSetMapping2.size();i++){
						columnMapping.put(safHeadersList.get(i), (String) userSetMapping2.get(i));
					}					
					boolean mapSaved = AbstractPersistenceType.getInstance().saveSafAttributeColumnMap(1, columnMapping, AbstractPersistenceType.getInstance().getOwnerId());					
					// if saf attribute column map saved successfully then update default settings for auto-import of saf format templates.					
					if(mapSaved){	
						HashMap<Object,Object> defSet = new HashMap<Object, Object>();
						defSet.put(CytoWorkspaceKeys.AUTO_SAF_IMPORT_FORMAT_TEMPLATE, isAutoImportFormatTemplate.isSelected());						
						HashMap commonDefaultSettings =(HashMap)WorkSpace.getInstance().get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
						if(commonDefaultSettings == null){							
							commonDefaultSettings = new HashMap();
							WorkSpace.getInstance().set(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS, commonDefaultSettings);
						}
						commonDefaultSettings.putAll(defSet);
						CGHUtil.saveDeafultSettingsToDatabase(commonDefaultSettings);				
						CGHUtil.loadDeafultSettingsToWorkspace();	
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(31834)+"\n",getLiteral(5022),JOptionPane.INFORMATION_MESSAGE);
					}
					else{
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(31833)+errorLogs+"\n",getLiteral(2005),JOptionPane.OK_OPTION);						
					}
										
				}
				else if(errorLogs != null){
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(31029)+errorLogs+"\n",getLiteral(2005),JOptionPane.OK_OPTION);
				}
				
			}
			
		});
		
		/* Add two sub-panels to the whole action panel... */
		actionPanel.add(buttonPanel1, BorderLayout.LINE_START);
		actionPanel.add(buttonPanel2, BorderLayout.LINE_END);
		return actionPanel;
	}
	
	/**
	 * Builds one log row for a created attribute, stamped with the current owner id.
	 */
	public SAFMappingsTemplateLog getAttributesLogObject(String settingid, String attributeValue, Date date) {
		SAFMappingsTemplateLog logEntry = new SAFMappingsTemplateLog();
		
		logEntry.setSettingid(settingid);
		logEntry.setAttributeValue(attributeValue);
		logEntry.setDate(date);
		logEntry.setUserid(AbstractPersistenceType.getInstance().getOwnerId());
		
		return logEntry;
	}

	
	/**
	 * Saves the rows held in the WorkSpace under a new time-stamped file in a Sample Attribute
	 * Files folder of the workflow output directory, then leaves the writing to a command.
	 */
	protected void saveImportedeSafRows()
	{		
		ArrayList<String> attrNamesList = new ArrayList<String>();
		MicroArrayAttribute[] arrOfAttributes=CGHUtil.getMicroArrayAttributesForProperties();
		
		// Names of every attribute shown in properties, passed on as the column list.
		if(arrOfAttributes!=null && arrOfAttributes.length>0)
		for (int m = 0; m < arrOfAttributes.length; m++) {
			
			attrNamesList.add(arrOfAttributes[m].getName());
		}
		
		//getting file name
		
		ArrayList<String> arr = new ArrayList<String>();
		
		Calendar cal = Calendar.getInstance(Locale.ENGLISH);
		SimpleDateFormat timeFormat = new SimpleDateFormat("H.mm.ss",Locale.ENGLISH);
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MMM/yyyy",Locale.ENGLISH);
		// The dd/MMM/yyyy text is split at the slashes and joined again, so the file name holds
		// the day, the English month abbreviation and the year with no separators, followed by the
		// time as H.mm.ss.
		String[] dateParts = dateFormat.format(new Date()).split("/") ; 
		
		WorkSpace workSpace = WorkSpace.getInstance();
		ArrayList rows = (ArrayList) workSpace.get(CytoWorkspaceKeys.SELECTED_ARRAY_SAF_DATA);
		String folder=CGHUtil.getWorkflowOutputDirectory();
		
		String currentDirectory =folder+"\\Sample Attribute Files";
		File dir = new File(currentDirectory);
		// mkdir creates only the last folder level, so the output directory itself must already
		// exist.
		if (!dir.exists())
			dir.mkdir();
		
		String newFilePath=currentDirectory+"\\SAF_"+dateParts[0]+dateParts[1]+dateParts[2]+"_"+timeFormat.format(cal.getTime())+".txt" ;
		File file =new File(newFilePath);
		// An existing file of that name is kept as it is; a failure to create the file is only
		// logged.
		if(!file.exists()){	
			
			try {
				file.createNewFile();
			} catch (IOException e) {
				logger.error("Error while creating file "+newFilePath,e);
				}
		}
		
		// The path, the rows and the names are set before the flag and the command that reads
		// them.
		workSpace.set(30257,newFilePath);
		workSpace.set(30211, rows);
		workSpace.set(30212, attrNamesList);
		WorkSpace.getInstance().set(500031, true);
		callCommand(new String[]{"SAVE_SAF_OBJECT"});
	}

	/**
	 * Used only when one colour is chosen; the renderers treat the same two names as required.
	 */
	public String[] getMandatoryColumnsForSAF1Color() {
		/* Number of mandatory columns is just 2 */
		return new String[]{"Array ID", "Global Display Name"};
	}
	
	
	/**
	 * Inner class: encodes columns in SAF files... 
	 *
	 */
	private class MappingTableModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		int rowCnt, colCnt;
		ArrayList<?> data;
		boolean safMappingFailed = false;

		private ArrayList<String> mappingColList; // Instance scoped one, for table to show
		private ArrayList<String> colNamesInSAFFile;
		private ArrayList<String> mappingChoices;

		@SuppressWarnings({ "unchecked" })
		public MappingTableModel(int rowCount, ArrayList<String> columnNames, ArrayList<?> data,
				ArrayList<String> choices) {
			// One extra row is added for the mapping combo boxes. colCnt is the number of preview
			// column lists, which equals the header count.
			rowCnt = rowCount + 1;
			colCnt = data.size();
			colNamesInSAFFile = columnNames;
			this.data = data;
			mappingColList = new ArrayList<>(colCnt);

			mappingChoices = choices;
			Map safMappingTempletAttrMap = null;
			// The same template lookup as in setUp. It stays null when the lookup fails, which
			// selects the plain mapping further down.
			try {
				safMappingTempletAttrMap = ((Map) PersistenceManager.getReference()
						.getValue(
								"SAF", "", "GET_DEFAULT_SAF_MAPPING_TEMPLETE_ATTRIBUTES",
								null));
			} catch (Exception e) {
				logger.error(new CGHException(e));
			}
			// Only the 2-colour mandatory names are tested for safMappingFailed, whatever the
			// channel count.
			List<String> allColNamesToImport = new ArrayList<>(Arrays.asList(getMandatoryColumnsForSAF2Color()));
			
			List<String> allAvailableAttrNames = new ArrayList<>();
			MicroArrayAttribute[] arr = CGHUtil.getMicroArrayAttributes();
			for (MicroArrayAttribute microArrayAttribute : arr) {
				allAvailableAttrNames.add(microArrayAttribute.getName());
			}
						
			if (safMappingTempletAttrMap != null) {
				for (Iterator iterator = safMappingTempletAttrMap.entrySet().iterator(); iterator.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					// Stops at the first template entry whose attribute is mandatory and whose
					// column is missing from the file.
					if (allColNamesToImport.contains(entry.getKey())
							&& !colNamesInSAFFile.contains(entry.getValue())) {
						safMappingFailed = true;
						break;
					}
				}
			}
			skippedAttributes = new ArrayList<String>();
			if(safMappingTempletAttrMap != null && !safMappingTempletAttrMap.isEmpty()){
				
				Set<Map.Entry> templateColumnsSet= safMappingTempletAttrMap.entrySet();
				for (Map.Entry entry : templateColumnsSet) {
					String value = (String) entry.getValue();
					// The analysis method column is exempt because setUp leaves it out of the
					// headers.
					if (!value.equalsIgnoreCase(safAnalysisMethodColumnName) && !colNamesInSAFFile.contains(value)) {
						skippedAttributes.add(value);
					}
				}
				// set saf attribute template value to mappingColList as saf attribute column template is available.
				Set keySet = safMappingTempletAttrMap.keySet();
				Collection values = safMappingTempletAttrMap.values();
				// For each file column the template picks the mapping. A header that is itself a
				// template attribute takes that attribute's value when the value is a header or a
				// known attribute, and an empty entry otherwise. A header that is a template
				// column takes every attribute name mapped to it, so two attributes on one column
				// add two entries. Any other header found in the choices maps to itself.
				for (int i = 0; i < this.colCnt; i++) {
					if (i < columnNames.size()) {
						String key = this.colNamesInSAFFile.get(i);
						Object value = null;
						if (keySet.contains(key)) {
							value = ((String) safMappingTempletAttrMap.get(key)).trim();
							if (this.colNamesInSAFFile.indexOf(value) == -1) {
								if (allAvailableAttrNames.contains(value)) {
									mappingColList.add((String) value);
								} else {
									mappingColList.add("");
								}
							} else
								mappingColList.add((String) value);
								
						} else if (values.contains(key)) {
							safMappingTempletAttrMap.forEach((name, columnName) -> {
								if (key.equals(columnName)) {
									mappingColList.add((String)name);
								}
							});
						} else if (mappingChoices.contains(this.colNamesInSAFFile.get(i))) {
							mappingColList.add(this.colNamesInSAFFile.get(i).trim());
						}
					}
				}
			}
			else{
				// Without a template each column starts mapped to its own header, because
				// showDataInDialog puts every header into the choices.
				for (int i = 0; i < this.colCnt; i++) {
					if (i < columnNames.size() && mappingChoices.contains(this.colNamesInSAFFile.get(i))) {
						mappingColList.add(this.colNamesInSAFFile.get(i).trim());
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

		public Object getValueAt(int row, int col) {
			// A mapping-row cell past the end of mappingColList shows as empty.
			if (row == 0) {
				if (mappingColList != null && col < mappingColList.size())
					return mappingColList.get(col);
				else
					return null;
			} else {
				try {
					// A column mapped to status shows fixed text instead of its data.
					if (mappingColList.get(col).equalsIgnoreCase("status"))
						return "Not Extracted";
					else
						return ((ArrayList) data.get(col)).get(row - 1);
				} catch (Exception e) {
					// Any read error hides and closes the dialog and sets showWarning, so that
					// dialogClosed reports it.
					getDialogInstance().setVisible(false);
					showWarning = true;
					close();
					return "";
				}
			}
		}

		public void setValueAt(Object obj, int row, int col) {
			// The value typed or picked in the mapping row.
			String selectValue = (String) obj;
			int index = alreadyExists(selectValue, col);

			// LogRatio and Select may appear in several columns; any other name already used by
			// another column needs confirmation. Example: column 0 is Array ID and Array ID is
			// picked for column 2. On OK, column 0 becomes Select and column 2 becomes Array ID,
			// and validate then rejects the Select until it is changed.
			if (selectValue.equalsIgnoreCase("LogRatio") || selectValue.equalsIgnoreCase("Select") || (index == -1)) {
				if (col < mappingColList.size())
					mappingColList.set(col, selectValue.trim());
			} else {
				int toReset = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(21201, new Object[] { selectValue }),
						CGHMessages.getMessage(2004), JOptionPane.OK_CANCEL_OPTION, JOptionPane.OK_CANCEL_OPTION);
				if (toReset == JOptionPane.OK_OPTION) {
					mappingColList.set(index, "Select"); // set old key object to
														// "Select"...
					mappingColList.set(col, selectValue.trim()); // set new key
																// object
					fireTableCellUpdated(0, index); // refresh the cell of the old key object
				}
			}
		}

		public String getColumnName(int col) {
			if (col < colNamesInSAFFile.size())
				return colNamesInSAFFile.get(col).trim();
			return "";
		}

		/**
		 * Only the mapping row can be edited.
		 */
		public boolean isCellEditable(int row, int col) {
			if (row == 0)
				return true;
			return false;
		}

		/**
		 * Searches, ignoring case, for selStr in any column other than col and returns the first
		 * matching index, or -1 if there is none.
		 */
		private int alreadyExists(final String selStr, int col) {
			// Check if the object for selectValue already exists...
			for (int i = 0; i < mappingColList.size(); i++) {
				if (mappingColList.get(i).equalsIgnoreCase(selStr.trim()) && col != i)
					return i;
			}
			return -1;
		}

		/**
		 * Returns the live list, so callers read the current choices.
		 */
		public ArrayList<String> getMappingColList() {
			return mappingColList;
		}
	}

	/**
	 * Used by validate for two colours, and by showDataInDialog and the table model in every case.
	 */
	public String[] getMandatoryColumnsForSAF2Color() {
		return new String[] { "Array ID", "Polarity", "Global Display Name" };
	}

	/**
	 * Reads the column file back through UtilityUtil.
	 */
	public ArrayList<String> initColList() {
		return UtilityUtil.readSAFcolumnFile();
	}
	
	/**
	 * Copies the names in order and writes them through UtilityUtil.
	 */
	public void writeNewColumns(String[] newCols) {	
		ArrayList<String> all = new ArrayList<String>();
		for(int i=0; i<newCols.length; i++)
			all.add(newCols[i]);
		UtilityUtil.writeSAFcolumnFile(all);
	}		
	
	/**
	 * Inner classes for table cell renderers
	 *
	 */
	private static class ColumnMappingCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 1L;

		public ColumnMappingCellEditor(JComboBox comboBox) {
			super(comboBox);
		}

		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
			return (JComboBox)super.getTableCellEditorComponent(table, value, isSelected, row, col);
		}
	}
	
	/**
	 * Draws the mapping row as a one-item combo box showing the current name; each data-row cell
	 * is drawn as a new JLabel.
	 */
	private class ComboBoxCellRenderer extends JComboBox implements TableCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col){
			// Required names and the sample names listed here are drawn in red in the mapping row.
			if(row == 0){
				removeAllItems();
				if (value != null)
				{
					String objValue = value.toString().trim();
					this.addItem(objValue);
					if (iNumChannels == 1)
					{
						if (objValue.equals("Array ID") || objValue.equals("Green Sample") || objValue.equals("Global Display Name"))
						{
							this.setForeground(Color.RED);
							this.setOpaque(true);
						}						
					}
					else
					{
						if (objValue.equals("Array ID") || objValue.equals("Polarity") ||
								objValue.equals("Red Sample") || objValue.equals("Green Sample") || objValue.equals("Global Display Name"))
						{
							this.setForeground(Color.RED);
							this.setOpaque(true);
						}
					}
				}
				return this;
			}else{
				// Sets the renderer's colour back to black before a data row returns its own
				// label.
				this.setForeground(Color.BLACK);
				this.setOpaque(true);
				return new JLabel(value.toString());
			}
		}

	}

	/**
	 * Draws each entry of a mapping combo list. The mandatory names for the current channel count
	 * are red and prefixed with *, and the others are black.
	 */
	private class myListCellRenderer extends JLabel implements ListCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
				boolean cellHasFocus) {
			String col = value.toString().trim();
			
			// The tooltip for the name is set by UtilityUtil.
			UtilityUtil.setToolTipForMandatoryColumns(this, col);
			
			if (iNumChannels == 1)
			{
				if (col.equals("Array ID") || col.equals("Global Display Name"))
				{
					this.setForeground(Color.RED);
					this.setText("* " + col);
				}
				else
				{
					this.setForeground(Color.BLACK);
					this.setText(col);
				}
			}
			else
			{
				if (col.equals("Array ID") || col.equals("Polarity") || col.equals("Global Display Name"))
				{
					this.setForeground(Color.RED);
					this.setText("* " + col);
				}
				else
				{
					this.setForeground(Color.BLACK);
					this.setText(col);
				}
			}
			return this;
		}

	}
	
}
