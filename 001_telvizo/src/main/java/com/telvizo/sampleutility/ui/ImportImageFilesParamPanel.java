/*
 * Implements a Swing parameter panel for a workflow step that imports TIFF microarray images. Each
 * image is split into one table row per sub array, and each row shows its display name, design,
 * genome build, protocol, note and a button to open the image. Per-row state lives in parallel
 * arrays (headers, imageNames, associatedSamples, globalDispNames, isNameChanged, imageNotes,
 * associatedGT, associatedProtocols), all indexed by table row, and is mirrored in "|"-joined
 * workflow parameters. getPanelParameter reloads those arrays from the workflow and rebuilds the
 * table through editColumnsDialog, whose new MyTableModel reads the arrays; saveImportedFiles then
 * writes the table back. The Add and Remove buttons change the arrays and rebuild the same way,
 * and validateParmetersOnRun re-reads everything before checking designs, genome builds and
 * display names.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.ParameterDialogManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.application.worker.WFELauncher;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.Designs;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.entity.ParameterSet;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.chip.ui.components.dialogs.IParameterDialog;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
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
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * Implements the framework's parameter dialog contract. The Swing layout is built once in the
 * constructor, and the table contents are rebuilt from workflow parameters every time
 * getPanelParameter is called.
 */
public class ImportImageFilesParamPanel implements IParameterDialog
{

	/**
	 * Receives notifyParamterChange whenever a user edit, a save with isNeedSave or a remapped
	 * sample association marks the panel dirty; it may be null, so every call site checks it
	 * first.
	 */
	private ParameterDialogManager mgr;
	/**
	 * Set to true by cell edits, by saves that pass isNeedSave and by sample remapping; the
	 * framework reads it through isDirty and may reset it through setDirty.
	 */
	private boolean  dirty;
	/**
	 * The model of this table is replaced on every editColumnsDialog call, which is why that
	 * method also reinstalls every column renderer and editor.
	 */
	private JTable experimentTable = null;
	/**
	 * Opens the file chooser; rows are only added after the images pass the executable, barcode,
	 * duplicate and design checks in popupFileChooser.
	 */
	private JButton addButton = null;
	/**
	 * Enabled and disabled by LabelCellRenderer as selections are painted, and disabled when the
	 * table is emptied.
	 */
	private JButton removeButton = null;
	/**
	 * One sample association name per table row. MyTableModel resizes it to the header count and
	 * stores the string "null" for rows without a sample, and the renderers read it by row index,
	 * so it must be at least as long as the table.
	 */
	private String[] associatedSamples = null;
	/**
	 * Full paths of the imported image files, in the same order as the pack counts saved under
	 * IMAGE_PACK_INFO; MyViewInFEPanel maps a row to a file through that shared order.
	 */
	private String[] listImageFiles = null;
	/**
	 * Array IDs, one per table row and in row order. Null means no images are loaded:
	 * getErrorString then returns its fixed message and MyTableModel builds no rows.
	 */
	private String[] headers = null;
	/**
	 * Image file name without directory or extension, per row; rows coming from the same
	 * multi-pack image repeat the same name.
	 */
	private String[] imageNames = null;
	/**
	 * Display name per row, read back from the table by saveGlobalDisplayName after every save.
	 */
	private String[] globalDispNames = null;
	/**
	 * Note per row; a blank note is kept as a single space, never as an empty string.
	 */
	private String[] imageNotes = null;
	private JPanel paramPanel = null;
	/**
	 * These three flags tell saveImportedFiles which association columns to write.
	 * editColumnsDialog raises all three whenever headers exist, and only the sample flag is
	 * cleared again after writing.
	 */
	private boolean sampleInfoChanged = false;
	private boolean GTInfoChanged = false;
	private boolean protocolInfoChanged = false;
	/**
	 * Design names loaded by loadGTNamesAndProtocols; set to an empty list when loading fails, so
	 * editColumnsDialog can still size its arrays.
	 */
	private List<String> gemlList;
	/**
	 * Protocol names that become the choices of the protocol column editor, after a leading
	 * autoDetermine entry.
	 */
	private List<String> protocolList;
	/**
	 * Design ID per row, mirrored from the design column by saveImportedFiles.
	 */
	private String[] associatedGT  = null;
	/**
	 * Protocol per row as stored, with automaticallyDetermine in place of the displayed
	 * autoDetermine.
	 */
	private String[] associatedProtocols = null;
	/**
	 * Workspace singleton; refreshed at the start of initParamValue before any workspace lookups.
	 */
	private WorkSpace ws = null;
	/**
	 * Returned by getErrorString after validateParmetersOnRun fails. It holds either the genome
	 * build message or a fixed marker used when an error dialog has already been shown.
	 */
	private String errorString;
	/**
	 * Per-row flag that is true once the user has typed a display name. While it is true,
	 * getCorrectSAFRowDisplayName keeps the typed name instead of the one taken from the matching
	 * sample row.
	 */
	private Boolean[] isNameChanged = null;
	/**
	 * Exists only while MyTableModel.reloadTable runs. getCorrectSampleMapped adds 0 when a saved
	 * association was not found and 1 when it was remapped, and reloadTable turns the set into a
	 * single information dialog.
	 */
	private HashSet<Integer> reasonSetForChangedAssociation = null;
	/**
	 * Column positions must match the order of columnNames in MyTableModel; for example index 4 is
	 * "Design File" and index 7 is the button column.
	 */
	static final int ARRAY_ID_COL_INDEX = 2; 
	static final int IMAGE_NAME_COL_INDEX = 0; 
	static final int GLOBAL_DISP_NAME_COL_INDEX= 1; 
	static final int BRCODE_COL_INDEX= 3; 
	static final int GRID_TEMP_COL_INDEX= 4;
	static final int GRID_TEMP_GENOME_BUILD_INDEX = 5;
	static final int PROTOCOL_COL_INDEX = 6; 
	static final int VIEW_IN_FE_COLUMN_INDEX = 7;
	static final int IMAGE_NOTE_COL_INDEX = 8; 
	/**
	 * These three values are read from the workspace default settings by initParamValue each time
	 * the panel is opened.
	 */
	boolean allowGBOtherThanDefault = false;
	boolean allowAnalysisWithDiffDesignAsFE = false;
	String defaultGenomeBuild = null;
	/**
	 * Design cell value for rows whose barcode has no default design. validateGridTemplate
	 * searches for this text, and the design renderer highlights it.
	 */
	public static String needToImportDesign = "Need to import design file";
	/**
	 * Stored form of the automatic protocol choice. saveImportedFiles writes this long form, and
	 * getAssocicatedProtocol turns it back into autoDetermine for display.
	 */
	public static String automaticallyDetermine = "<Automatically Determine>";
	public static String autoDetermine = "<Auto Determine>";
	/**
	 * Builds the static layout and wires the buttons only. Table data is loaded later, when the
	 * framework calls getPanelParameter.
	 */
	public ImportImageFilesParamPanel()
	{
		ws = WorkSpace.getInstance();
		paramPanel = new JPanel();
		init(paramPanel);
		initListeners();
	}
    /*
     * no usage
     */
	@Override
	public void actionCancelClicked()
	{
		// no usage
		
	}
    /*
     * no usage
     */
	@Override
	public void actionOkClicked() 
	{
		// no usage
		
	}

	@Override
	public String getAlgorithmName()
	{
		// The algorithm name is a fixed localized message.
		return CGHMessages.getMessage(31016);
	}
    /*
     * return the saved error message texts
     */
	@Override
	public String getErrorString()
	{
		// With no array IDs the fixed message always wins, whatever errorString holds.
		if (headers == null)
		{
			return CGHMessages.getMessage(31014);
		}
		return errorString;
	}
    /*
     * return the manager that is notified of dialog changes
     */
	@Override
	public ParameterDialogManager getManager()
	{
		return mgr;
	}
    /*
     * return the dialog description
     */
	@Override
	public JPanel getPanelDescription() 
	{
		return CGHUtil.createDescriptionPanel(CGHMessages.getMessage(31015));
	}
    /*
     * return the dialog description
     */
	@Override
	public String getPanelDescriptionText() 
	{
		return CGHMessages.getMessage(31015);
	}
    /*
     * no ok/cancel panel is provided
     */
	@Override
	public JPanel getPanelOkCancel()
	{
		return null;
	}
    /*
     * get the dialog main panel
     */

	@Override
	public JPanel getPanelParameter()
	{
		// initParamValue must run first so that headers and the association arrays reflect the
		// workflow before the new model reads them. Passing false saves the table without marking
		// the panel dirty or notifying the manager.
		initParamValue();
		editColumnsDialog(headers, false);
		return paramPanel;
	}
    
    //init the layout
	public void init(JPanel panel) 
	{
		// Table and buttons go into the centre of a BorderLayout, so the table takes the dialog's
		// free space.
		panel.setLayout(new BorderLayout(1,1));
		JPanel tablePanel = new JPanel( new GridBagLayout());
		// The first model is built while headers is still null, so the table starts with no rows.
		experimentTable = new JTable(new MyTableModel());
		experimentTable.setRowHeight(20);
		experimentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		experimentTable.setCellSelectionEnabled(true);
		experimentTable.getTableHeader().setReorderingAllowed(false);
		// Preferred viewport of 700 by 20 pixels; the GridBag weights below let it grow with the
		// panel.
		experimentTable.setPreferredScrollableViewportSize(new Dimension(700, 20));
		removeButton = new JButton("Remove");
		addButton = new JButton("Add TIFF image(s)");
		JPanel buttonPannel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		
		buttonPannel.add(addButton);
		buttonPannel.add(removeButton);
		
		// The scroll pane spans grid rows 0 and 1 with full weight, and the right-aligned button
		// bar sits below it in row 2 with no vertical weight.
		tablePanel.add(new JScrollPane(experimentTable), new GridBagConstraints(0, 0, 1, 2, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
		tablePanel.add(buttonPannel, new GridBagConstraints(0, 2, 1, 1, 1.0, 0, GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 1, 0), 0, 0));
		
		panel.add(tablePanel,BorderLayout.CENTER);
		
	}

    //init listeners
	public void initListeners() 
	{
		// Both buttons call private methods that change the per-row arrays and rebuild the table
		// themselves.
		addButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				
				popupFileChooser();
			}
			
		});
		
		removeButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) 
			{
				
				removeFilesFromList();
			}
			
		});
	}
	
	// every time open the dialog ,init the field' values
	public void initParamValue()
	{
		// Re-reads the workspace and reloads design and protocol names before reading parameters,
		// because editColumnsDialog builds its combo choices from those lists.
		ws = WorkSpace.getInstance();
		loadGTNamesAndProtocols();
		try
		{
			// Commits any open cell edit so its value reaches the old model before the model is
			// replaced; failures here, for example when no cell is being edited, are swallowed.
			experimentTable.getCellEditor(experimentTable.getEditingRow(), experimentTable.getEditingColumn()).stopCellEditing();
		}catch(Exception ex)
		{
			//ignore
			
		}
		// Each workflow value below was written by saveImportedFiles as entries joined by "|", one
		// entry per table row.
		Object valObject = CGHUtil.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE");
		// With no saved array IDs the table is emptied and Remove is disabled; the other arrays
		// keep whatever they held before.
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			
			if (experimentTable != null)
			{
				TableModel dataModel = experimentTable.getModel();
				if (dataModel instanceof MyTableModel)
				{
					((MyTableModel)dataModel).clearTable();
				}
			}
			headers = null;
			removeButton.setEnabled(false);
			
		}else
		{
			// Two saved IDs such as "A_1_1|A_1_2" give a headers array of length two, meaning two
			// table rows.
			headers = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
		}
		
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("WS_IMAGE_FILES_FE_IMPORT");
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			//do nothing
		}else
		{
			listImageFiles = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
		}
		
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("SAMPLE_ID_ASSOCIATION_FE");
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			//do nothing
			
		}else
		{
			associatedSamples = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
		}
		Object globalDispNameAssociationFE = CGHUtil.getParameterValueofCurrentWorkflow("GLOBAL_DISP_NAME_ASSOCIATION_FE");
		if ((globalDispNameAssociationFE == null)||
			    globalDispNameAssociationFE.toString().length() < 1)
		{
			// do nothing
		}else
		{
				
			// Display names are pushed into the current model right away. MyTableModel.setValueAt
			// ignores rows beyond its row count, so extra names are dropped.
			globalDispNames  = CGHUtil.convertPipeSeperatedStringToStringArray(globalDispNameAssociationFE.toString());
			if (globalDispNames != null && globalDispNames.length > 0)
			{
				for (int i = 0; i < globalDispNames.length ; i ++)
				{
					if (globalDispNames[i] != null)
					{
						experimentTable.setValueAt(globalDispNames[i], i, GLOBAL_DISP_NAME_COL_INDEX);
					}else
					{
						// A null name becomes an empty cell, which saveGlobalDisplayName later
						// fills with the name derived from the image and pack position.
						experimentTable.setValueAt("", i, GLOBAL_DISP_NAME_COL_INDEX);
					}
				
				}
			}	
			
		}
		
		Object imageNoteAssociationFE = CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_NOTES_ASSOCIATION_FE");
		if ((imageNoteAssociationFE == null)||
				imageNoteAssociationFE.toString().length()< 1)
		{
			//do nothing
			
		}else
		{
			imageNotes	= CGHUtil.convertPipeSeperatedStringToStringArray(imageNoteAssociationFE.toString());
			if (imageNotes != null && imageNotes.length > 0)
			{
				for (int i = 0; i< imageNotes.length; i++)
				{
					if (imageNotes[i]!= null)
					{
						experimentTable.setValueAt(imageNotes[i], i, IMAGE_NOTE_COL_INDEX);
					}else
					{
						// A missing note becomes a single space, matching the default that
						// MyTableModel gives rows without notes.
						experimentTable.setValueAt(" ", i, IMAGE_NOTE_COL_INDEX);
						
					}
				}
			}
		}
		String isNameChangedInfo = CGHUtil.getParameterValueofCurrentWorkflow("IS_GLOBAL_DISP_NAME_CHANGED");
		if ((isNameChangedInfo == null)||
			    isNameChangedInfo.toString().length()< 1)
		{
				//do nothing
			
		}else
		{
			// StringTokenizer skips empty tokens, so the flag array has one entry per non-empty
			// token.
			StringTokenizer tokenizer = new StringTokenizer(isNameChangedInfo, "|");
			
			isNameChanged = new Boolean[tokenizer.countTokens()];
			
			int i = 0;
			while(tokenizer.hasMoreElements())
			{
				String tmpStr = tokenizer.nextElement().toString();
				// Boolean.valueOf is true only for "true", ignoring case; any other token, such as
				// "null", gives false.
				isNameChanged[i] = Boolean.valueOf(tmpStr);
				i ++;		
			}
		}
		
		
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_LIST_FE");
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			//do nothing
			
		}else
		{
			imageNames = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
		}
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("GT_ASSOCIATION_FE");
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			//do nothing
			
		}else
		{
			associatedGT = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
		}
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("PROTOCOL_ASSOCIATION_FE");
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			//do nothing
		}else
		{
			associatedProtocols = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
		}
		
		// workspace setting
		Object obj = ws.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		// Default settings are loaded into the workspace the first time they are missing. If they
		// are still absent, an empty map is used and the three settings below keep their previous
		// values.
		if (obj == null)
		{
			CGHUtil.loadDeafultSettingsToWorkspace();
			obj = ws.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS);
		}
		HashMap<String, Object> workspaceSettings  = new HashMap<String, Object>(15);
		if (obj != null)
		{
			workspaceSettings = (HashMap<String, Object>) obj;
		}
		obj = workspaceSettings.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD);
		if (obj != null)
		{
			defaultGenomeBuild = obj.toString();
		}
		obj = workspaceSettings.get(CytoWorkspaceKeys.ALLOW_GENOME_BUILD_OTHER_THAN_DEFAULT);
		if (obj != null)
		{
			// Boolean.parseBoolean is true only for the text "true", ignoring case.
			allowGBOtherThanDefault = Boolean.parseBoolean(obj.toString());
		}
		obj = workspaceSettings.get(CytoWorkspaceKeys.ALLOW_ANALYSIS_WITH_DIFF_DESGN_AS_FE);
		if (obj != null)
		{
			allowAnalysisWithDiffDesignAsFE = Boolean.parseBoolean(obj.toString());
		}
	}
	/**
	 * Builds the sample choice list from the SAF white rows, with "<Set Empty>" always at index 0.
	 * For example, two rows give a three-entry array, and a null row list gives only the
	 * placeholder.
	 */
	private String[] initSampleInfo()
	{		
        ArrayList<SAFRowData> rows = CGHUtil.readOnlySAFDataForWhiteRows();
        int rowCount = 0;
        
        if (rows != null)
        {
        	rowCount = rows.size();
        }else
        {
        	rows = new ArrayList<SAFRowData>();
        }
      
        // The array is one longer than the row count because slot 0 holds the placeholder.
        String[] samples = new String[rowCount + 1];//0 is "<Set Empty>"
        samples[0] = "<Set Empty>";
        if (rowCount == 0)
		{
        	
        	return samples;
        }
        for (int i = 0; i < rowCount ; i ++)
        {
        	samples[i+1] = CGHUtil.getSAFAssociationName(rows.get(i));
        }
		
		return samples;
	}
    
    // rebuild the table model, renderers and editors, then save the current values
	public void editColumnsDialog(String[] headers, boolean isNeedSave) 
	{
			
		MyTableModel tableModel = new MyTableModel();
		experimentTable.setModel(tableModel);
		// Header rendering is set on the new model's columns; the column objects are replaced with
		// each new model.
		CGHUtil.setHeaderRendererForTable(experimentTable, true);
		
		TableColumnModel colModel = experimentTable.getColumnModel();

		// Label renderers grey out rows without a sample and also toggle the Remove button while
		// painting.
		colModel.getColumn(IMAGE_NAME_COL_INDEX).setCellRenderer(new LabelCellRenderer());
		colModel.getColumn(GLOBAL_DISP_NAME_COL_INDEX).setCellRenderer(new LabelCellRenderer());
		// The display name and note columns share the text editor class, which decides by column
		// index what to validate and save.
		colModel.getColumn(GLOBAL_DISP_NAME_COL_INDEX).setCellEditor(new MyTextCellEditor(new JTextField()));
		colModel.getColumn(ARRAY_ID_COL_INDEX).setCellRenderer(new LabelCellRenderer());
		colModel.getColumn(BRCODE_COL_INDEX).setCellRenderer(new LabelCellRenderer());//BarCode
		
		initSampleInfo();
		// The button column gets a fresh MyViewInFEPanel for each render and each edit, so a click
		// reaches that row's panel.
		colModel.getColumn(VIEW_IN_FE_COLUMN_INDEX).setCellEditor(new ViewInFEEditor());
		colModel.getColumn(VIEW_IN_FE_COLUMN_INDEX).setCellRenderer(new ViewInFERenderer());
		
		colModel.getColumn(IMAGE_NOTE_COL_INDEX).setCellRenderer(new LabelCellRenderer());
		colModel.getColumn(IMAGE_NOTE_COL_INDEX).setCellEditor(new MyTextCellEditor(new JTextField()));
		// Design names are listed with autoDetermine at index 0, so each name shifts up by one
		// position.
		String[] gemlNamesArray = new String[gemlList.size()+1];
		gemlNamesArray[0] = autoDetermine;
		for (int i = 1; i <= gemlList.size();i++)
		{
			gemlNamesArray[i] = gemlList.get(i-1);
		}
		// Protocol choices are autoDetermine followed by every stored protocol name; for example,
		// two protocols give three choices.
		String[] protocolNamesArray = new String[protocolList.size()+1];
		protocolNamesArray[0] = autoDetermine;
		for (int i = 0; i < protocolList.size();i++)
		{
			protocolNamesArray[i+1] = protocolList.get(i);
		}

		// The design column shows either the design ID or the highlighted needToImportDesign text;
		// MyTableModel.isCellEditable never allows it to be edited.
		colModel.getColumn(GRID_TEMP_COL_INDEX).setCellRenderer(new MyGEMLCellRenderer());
		colModel.getColumn(GRID_TEMP_COL_INDEX).setCellEditor(new MyGEMLCellEditor());
		colModel.getColumn(GRID_TEMP_GENOME_BUILD_INDEX).setCellRenderer(new LabelCellRenderer());
		colModel.getColumn(PROTOCOL_COL_INDEX).setCellRenderer(new LabelCellRenderer());
		// The protocol editor receives the same choices both as combo items and as the full list
		// its type-ahead filter starts from.
		colModel.getColumn(PROTOCOL_COL_INDEX).setCellEditor(new ComboCellEditorProtocol(new JComboBox(protocolNamesArray), protocolNamesArray));
		
		String headerValue = "";
		
		// Whenever rows exist, all three association flags are raised so saveImportedFiles
		// rewrites every column. With no headers, an empty string is saved as the array ID list.
		if(headers!=null){
				headerValue = CGHUtil.convertArrayToString(headers);
				sampleInfoChanged = true;
				GTInfoChanged = true;
				protocolInfoChanged = true;
			}
		
		saveImportedFiles(headerValue , isNeedSave);		
		
	}

	// strips the last two "_" separated parts (the slide position) from an array ID
	private String getNameWithoutArrayID(String arrayID){
		// For example "ABC_1_4" gives "ABC", and an ID with no underscore is returned unchanged.
		String subString = arrayID;
		int lastIndex = subString.lastIndexOf("_");
		if(lastIndex != -1)
		{
			subString = subString.substring(0, lastIndex);
			subString = subString.substring(0, subString.lastIndexOf("_"));
		}
		return subString;
	}
	
	/**
	 * Returns the tail of the ID starting at the second-to-last underscore, underscore included.
	 * For example "ABC_1_4" gives "_1_4", and an ID with fewer than two underscores gives "".
	 */
	private String getPackInfoFromArrayID(String arrayID){
		String packInfo = "";
		int lastIndex = arrayID.lastIndexOf("_");
		if(lastIndex !=-1)
			// Check for the 2nd underscore
		{
			String subString = arrayID.substring(0, lastIndex);
			lastIndex = subString.lastIndexOf("_");
			if(lastIndex !=-1)
			{
				packInfo = arrayID.substring(lastIndex);	
			}
			else
			{
				packInfo = "";
			}
		}
		return packInfo;
		
	}
	@Override
	public boolean isDirty() 
	{
		return dirty;
	}
    /*
     * no usage
     */
	@Override
	public void loadFromXML() 
	{
		//no usage
		
	}
    /*
     * reset the field value and save to framework
     */
	@Override
	public void resetPanelParameter() 
	{
		// set values to null
		headers = null;
		// Clears every per-row array and blanks every stored import parameter, so the next
		// getPanelParameter builds an empty table.
		imageNames = null;
		associatedSamples = null;
		globalDispNames = null;
		isNameChanged = null;
		associatedProtocols = null;
		associatedGT = null;
		listImageFiles = null;
		imageNotes = null;
		CGHUtil.saveParameterInCurrentWorkflow(501,"ARRAYID_IMPORT_FE","ARRAYID_IMPORT_FE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"WS_IMAGE_FILES_FE_IMPORT","WS_IMAGE_FILES_FE_IMPORT","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"SAMPLE_ID_ASSOCIATION_FE","SAMPLE_ID_ASSOCIATION_FE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"IMAGE_LIST_FE","IMAGE_LIST_FE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"IMAGE_PACK_INFO","IMAGE_PACK_INFO","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"GLOBAL_DISP_NAME_ASSOCIATION_FE","GLOBAL_DISP_NAME_ASSOCIATION_FE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"IS_GLOBAL_DISP_NAME_CHANGED","IS_GLOBAL_DISP_NAME_CHANGED","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"WS_CURRENT_IMAGE_IMPORT","WS_CURRENT_IMAGE_IMPORT","STRING","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"PROTOCOL_ASSOCIATION_FE","PROTOCOL_ASSOCIATION_FE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"GT_ASSOCIATION_FE","GT_ASSOCIATION_FE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"WF_IMAGE_IMPORT_RED_SAMPLE","WF_IMAGE_IMPORT_RED_SAMPLE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(501,"WF_IMAGE_IMPORT_GREEN_SAMPLE","WF_IMAGE_IMPORT_GREEN_SAMPLE","String","");
		CGHUtil.saveParameterInCurrentWorkflow(511, "IMAGE_NOTES_ASSOCIATION_FE", "IMAGE_NOTES_ASSOCIATION_FE", "String", "");		
	    // After a reset, the workflow is again set to run once per array.
	    CGHUtil.saveParameterInCurrentWorkflow(443, "EXECUTE_WF_PER_ARRAY", "EXECUTE_WF_PER_ARRAY","boolean","true");
	    // The current workflow copy becomes the backup and the dirty flag is cleared, so these
	    // programmatic writes do not show up as unsaved changes.
	    WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
	    WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
		
	}
    /*
     * nothing to save here
     */
	@Override
	public boolean saveToXML() 
	{
		return true;
	}
    /*
     * set the dirty flag
     */
	@Override
	public void setDirty(boolean dirty) 
	{

		this.dirty = dirty;
		
	}
    /*
     * set the manager
     */

	@Override
	public void setManager(ParameterDialogManager mgr) 
	{
		this.mgr = mgr;
	}
    /*
     * the parameters are valid once array IDs have been imported
     */
	@Override
	public boolean validateParmeters() 
	{	
		// The only requirement here is that array IDs have been saved; an empty table leaves
		// ARRAYID_IMPORT_FE as "" and fails.
		Object valObject = CGHUtil.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE");
		if ((valObject == null)||
				valObject.toString().length()< 1)
		{
			return false;
		}
		
		return true;
	}
	
	// returns the AMADID of the first row whose design still has to be imported, or null
	private  String validateGridTemplate()
	{
		// Rows are scanned in order and the first row showing needToImportDesign decides the
		// result; its AMADID comes from the barcode column.
		String amededNo = null;
		int rowCount = experimentTable.getRowCount();
		if (rowCount > 0)
		{
			for (int row = 0  ; row < rowCount; row ++)
			{
			Object  valObject = experimentTable.getValueAt(row, GRID_TEMP_COL_INDEX);
				if (((String)valObject).equals(needToImportDesign))
				{
					amededNo = (String)experimentTable.getValueAt(row, BRCODE_COL_INDEX);
					return CGHUtil.getAmadedFromBarcode(amededNo);
					
				}
			}
		}
		
		return amededNo;
		
	}
	/*
     * validates the parameters when the workflow is run and tells the user what is wrong
     */
	@Override
	public boolean validateParmetersOnRun()
	{
		// Checks run in a fixed order: reload the parameters, require array IDs, require a design
		// for every row, require a single genome build, then require display names that are unused
		// in the workspace and unique among the rows.
		initParamValue();
		if (validateParmeters())
		{
			// A non-null result names the design that is still missing, and the error branch below
			// reports it.
			String amadedNo = validateGridTemplate();
			if (amadedNo == null)
			{
				// The genome build check relies on every row already holding a design ID, which
				// the previous check ensures.
				if (!validateGemoneBuild())
				{
					errorString = CGHMessages.getPattern(80587, new String[0]);
					return false;
				}
				
				// existNameList collects names already used by arrays in the workspace.
				// allUsedNameSet holds each name once, and usedNameSet holds names seen more than
				// once; for example "A|B|A" gives {A, B} and {A}.
				ArrayList<String> existNameList = new ArrayList<String>();
				HashSet<String> allUsedNameSet = new HashSet<String>();
				HashSet<String> usedNameSet = new HashSet<String>();
				
				
				Object globalDispObject = CGHUtil.getParameterValueofCurrentWorkflow("GLOBAL_DISP_NAME_ASSOCIATION_FE");
				if (globalDispObject != null)
				{
					String[] globalDispNameArray = CGHUtil.convertPipeSeperatedStringToStringArray(globalDispObject.toString());
					
					for (int i = 0; i < globalDispNameArray.length ; i++)
					{
						
					
						// Names are trimmed for the workspace lookup but kept untrimmed in the
						// lists and sets.
						ArrayList<MicroArray> maList = ws.getMicroArrays().getMicroArraysByName(globalDispNameArray[i].trim());						
						Iterator<MicroArray> iter = maList.iterator();
						while(iter.hasNext())
						{
							MicroArray ma = iter.next();
							if (ma != null)
							{
								if (!existNameList.contains(globalDispNameArray[i]))
								{
									existNameList.add(globalDispNameArray[i]);
								}
								
							}
						}
						if (!allUsedNameSet.contains(globalDispNameArray[i]))
						{
							allUsedNameSet.add(globalDispNameArray[i]);
						}else
						{
							usedNameSet.add(globalDispNameArray[i]);
						}
						
					}
					// A clash with existing arrays is reported before any duplicates among the
					// rows, and each error shows its own dialog.
					if (existNameList.size() > 0)
					{
						String existedInfo = "<html>" + CGHMessages.getMessage(21048);
						for (int i = 0; i < existNameList.size(); i ++)
						{
							existedInfo = existedInfo.concat("<br>").concat(existNameList.get(i));
						}
						String addString = CGHMessages.getMessage(31432);
						existedInfo = existedInfo + addString;
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), existedInfo, "Error", JOptionPane.ERROR_MESSAGE);                     
						errorString = "do not show Dialog.";//just to avoid the dialog to appear
						return false;
					}
					// The set being smaller than the name count means some name repeated; "A|B|A"
					// gives 2 against 3.
					if (allUsedNameSet.size() < globalDispNameArray.length)
					{
						String outputString = "<html>";
						Iterator<String> iter = usedNameSet.iterator();
						String duplicate = "";
						while(iter.hasNext())
						{
							duplicate = duplicate + iter.next() + ",";
						}
						// Drops the trailing comma. usedNameSet cannot be empty here, because the
						// size check above only fails when a name was added to it.
						duplicate = duplicate.substring(0,duplicate.lastIndexOf(","));
						outputString = outputString + CGHMessages.getPattern(10008, new String[]{duplicate});
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), outputString, "Error", JOptionPane.ERROR_MESSAGE);                     
						errorString = "do not show Dialog.";//just to avoid the dialog to appear
						return false;
					}
				}
				return true;
			}else
			{
				// The message names the AMADID whose design file must be imported first.
				String messageText = CGHMessages.getPattern(80360, new String[]{amadedNo});
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), messageText, "Error", JOptionPane.ERROR_MESSAGE);                     
				errorString = "do not show Dialog.";//just to avoid the dialog to appear
				return false;
			}
		}
		return false;
	}
	
	// all rows must use designs of the same genome build as the first row
	private boolean validateGemoneBuild()
	{

				// Every row's design must share the first row's genome build, ignoring case. A
				// single row always passes, while an empty first build fails any table with two or
				// more rows.
				int rowCount = experimentTable.getRowCount();
				if (rowCount > 0)
				{
					// Design cells hold design IDs at this point, since validateGridTemplate
					// already rejected rows showing needToImportDesign.
					String firstDesignID = (String)experimentTable.getValueAt(0, GRID_TEMP_COL_INDEX);
					Designs designs = WorkSpace.getInstance().getDesigns();

					String firstGenomeBuild = designs.getDesignById(firstDesignID).getGenomeBuild();

					for (int row = 1; row < rowCount; row ++)
					{
						String designID = (String)experimentTable.getValueAt(row, GRID_TEMP_COL_INDEX);
						String genomebuild =designs.getDesignById(designID).getGenomeBuild();

						if(firstGenomeBuild !=null && firstGenomeBuild.length() > 0 && firstGenomeBuild.equalsIgnoreCase(genomebuild)) {
						}else {
							return false;
						}
					}
				}
				return true;
	}

	// maps a saved sample association to the current SAF row data, recording why it changed
	private String getCorrectSampleMapped(ArrayList<SAFRowData> rows, String association)
	{
		// Looks up the saved association's array ID, case-insensitively, among rows that are not
		// MicroArraySAFRowData, preferring the row whose Global Display Name equals the saved one.
		// If no row has that name, the first row with the array ID is used and flagged as not
		// found; if no row has the array ID, "" is returned. A parse failure falls through and
		// returns the association unchanged.
		if (association != null && association.length() > 0)
		{
			boolean changed = false;
			boolean notFound = false;
			String mappedName = null;
			try
			{
				// For "S1/Ref (ARR_1_1/Disp1)" this gives the array ID "ARR_1_1" and the display
				// name "Disp1".
				String[] rowValues = getSAFRowValueFrom(association);
				String arrayID = rowValues[2];
				String displayName = rowValues[3];
				ArrayList<SAFRowData> matchingRows = new ArrayList<SAFRowData>();
				for (int i = 0; i < rows.size(); i++)
				{
					if (!(rows.get(i) instanceof MicroArray.MicroArraySAFRowData)
							&& rows.get(i).getArrayID().equalsIgnoreCase(arrayID))
					{
						matchingRows.add(rows.get(i));
					}
				}
				if (matchingRows.size() > 0)
				{
					for (int i = 0; i < matchingRows.size(); i++)
					{
						SAFRowData row = matchingRows.get(i);
						String rowDisplayName = row.getOtherValues("Global Display Name");
						if (rowDisplayName == null || !rowDisplayName.equals(displayName))
						{
							continue;
						}
						mappedName = CGHUtil.getSAFAssociationName(row);
						// Same row found but its current association text differs, so the saved
						// value counts as changed and the new text replaces it.
						if (!mappedName.equals(association))
						{
							changed = true;
						}
						break;
					}
					if (mappedName == null)
					{
						mappedName = CGHUtil.getSAFAssociationName(matchingRows.get(0));
						notFound = true;
					}
				}else
				{
					mappedName = "";
					notFound = true;
				}
				return mappedName;
			}catch(Exception ex)
			{
				notFound = true;
			}finally
			{
				// The finally block also runs after the return above, so the dirty flag, the
				// manager notice and the reason code are all set before the caller receives the
				// mapped name.
				if (changed || notFound)
				{
					dirty = true;
					if (mgr != null)
					{
						mgr.notifyParamterChange();
					}
					if (notFound)
					{
						// Reason 0 means the saved association was not found as it was; reason 1
						// means it was found under a changed name.
						reasonSetForChangedAssociation.add(0);
					}else
					{
						reasonSetForChangedAssociation.add(1);
					}
				}
			}
		}
		return association;
	}

	// splits an association name; index 2 and 3 hold the array ID and display name inside the last parentheses
	private String[] getSAFRowValueFrom(String association)
	{
		// Splits "A/B (C/D)" into "A", "B", "C" and "D": the text before the first "/", the text
		// up to the last "(", and the inner text of the last parentheses split at its last "/". A
		// missing "/" or "(" makes substring throw, which both callers catch.
		String[] rowValues = new String[4];
		int slashIndex = association.indexOf("/");
		rowValues[0] = association.substring(0, slashIndex).trim();
		rowValues[1] = association.substring(slashIndex + 1, association.lastIndexOf("(")).trim();
		int openIndex = association.lastIndexOf("(");
		int closeIndex = association.lastIndexOf(")");
		// Slots 2 and 3 stay null when ")" comes before the last "(".
		if (openIndex != -1 && closeIndex != -1 && openIndex < closeIndex)
		{
			String inner = association.substring(openIndex + 1, closeIndex);
			int innerSlashIndex = inner.lastIndexOf("/");
			rowValues[2] = inner.substring(0, innerSlashIndex);
			rowValues[3] = inner.substring(innerSlashIndex + 1);
		}
		return rowValues;
	}

	/**
	 * Uses the same matching as getCorrectSampleMapped. If matching rows exist but none has the
	 * saved name, the first row's display name wins. If the saved name is found, it is kept unless
	 * the user changed it, in which case currentName wins. No match or a parse failure gives
	 * defaultName.
	 */
	private String getCorrectSAFRowDisplayName(String association, String currentName, String defaultName, boolean nameChanged)
	{
		if (association != null && association.length() > 0)
		{
			try
			{
				ArrayList<SAFRowData> rows = CGHUtil.getSAFRowData();
				String[] rowValues = getSAFRowValueFrom(association);
				String arrayID = rowValues[2];
				String displayName = rowValues[3];
				ArrayList<SAFRowData> matchingRows = new ArrayList<SAFRowData>();
				ArrayList<String> matchingNames = new ArrayList<String>();
				for (int i = 0; i < rows.size(); i++)
				{
					SAFRowData row = rows.get(i);
					if (!(row instanceof MicroArray.MicroArraySAFRowData)
							&& row.getArrayID().equalsIgnoreCase(arrayID))
					{
						matchingRows.add(row);
						matchingNames.add(row.getOtherValues("Global Display Name"));
					}
				}
				String foundName = null;
				if (matchingRows.size() > 0)
				{
					for (int i = 0; i < matchingRows.size(); i++)
					{
						String rowDisplayName = matchingRows.get(i).getOtherValues("Global Display Name");
						if (rowDisplayName != null && rowDisplayName.equals(displayName))
						{
							foundName = rowDisplayName;
							break;
						}
					}
					if (foundName == null)
					{
						return matchingRows.get(0).getOtherValues("Global Display Name");
					}
					if (!nameChanged)
					{
						return foundName;
					}
					return currentName;
				}
				return defaultName;
			}catch(Exception ex)
			{
				return defaultName;
			}
		}
		return defaultName;
	}

	/**
	 * A usable saved association for this index wins: a real name is remapped through
	 * getCorrectSampleMapped and written back, while "<Set Empty>" gives "". Without one, the
	 * first SAF row whose array ID equals this ID exactly supplies the association, else "".
	 */
	private String getAssocicatedSample(int index, String arrayID)
	{
		ArrayList<SAFRowData> rows = CGHUtil.getSAFRowData();
		// The outer check already excludes null and "null", so the inner check only filters "<Set
		// Empty>".
		if (associatedSamples != null && associatedSamples.length > 0 && index < associatedSamples.length
				&& associatedSamples[index] != null && !associatedSamples[index].equalsIgnoreCase("null"))
		{
			if (associatedSamples[index] != null && !associatedSamples[index].equalsIgnoreCase("null")
					&& !associatedSamples[index].equalsIgnoreCase("<Set Empty>"))
			{
				associatedSamples[index] = getCorrectSampleMapped(rows, associatedSamples[index]);
				return associatedSamples[index];
			}
			return "";
		}
		for (int i = 0; i < rows.size(); i++)
		{
			SAFRowData row = rows.get(i);
			if (arrayID.equals(row.getArrayID()))
			{
				return CGHUtil.getSAFAssociationName(row);
			}
		}
		return "";
	}

	/**
	 * With saved names and a real sample association, the name derived from the sample row
	 * replaces the saved one and clears the user-change flag. With saved names but no sample, a
	 * user-typed name is kept, otherwise defaultName is stored. Without saved names, the first SAF
	 * row with this exact array ID supplies the name, else defaultName.
	 */
	private String getAssociatedSAFGlobaldisplayName(int index, String arrayID, String defaultName)
	{
		if (globalDispNames != null && globalDispNames.length > 0 && index < globalDispNames.length)
		{
			if (associatedSamples != null && associatedSamples.length > 0 && index < associatedSamples.length)
			{
				if (associatedSamples[index] != null && !associatedSamples[index].equalsIgnoreCase("null")
						&& !associatedSamples[index].equalsIgnoreCase("<Set Empty>"))
				{
					String correctName = getCorrectSAFRowDisplayName(associatedSamples[index],
							globalDispNames[index], defaultName, isNameChanged[index]);
					if (!globalDispNames[index].equals(correctName))
					{
						// The name now comes from the sample row, so it no longer counts as typed
						// by the user.
						isNameChanged[index] = false;
						globalDispNames[index] = correctName;
						return correctName;
					}
					return globalDispNames[index];
				}
				if (isNameChanged != null && isNameChanged[index] != null && isNameChanged[index])
				{
					return globalDispNames[index];
				}
				globalDispNames[index] = defaultName;
				return defaultName;
			}
			globalDispNames[index] = defaultName;
			return defaultName;
		}
		ArrayList<SAFRowData> rows = CGHUtil.getSAFRowData();
		for (int i = 0; i < rows.size(); i++)
		{
			if (arrayID.equals(rows.get(i).getArrayID()))
			{
				return rows.get(i).getOtherValues("Global Display Name");
			}
		}
		return defaultName;
	}

	private String getAssocicatedGT(int index, String arrayID)
	{
		// The AMADID is derived from the barcode part of the array ID, for example "ABC" for
		// "ABC_1_2".
		String amadedNo = CGHUtil.getAmadedFromBarcode(getNameWithoutArrayID(arrayID));
		Design design = WorkSpace.getInstance().getDesigns().getDefaultDesignForAmaded(amadedNo);
		if (design != null)
		{
			// Returns the design ID, which validateGemoneBuild later resolves through
			// getDesignById.
			return design.getId();
		}
		return needToImportDesign;
	}

	/**
	 * Uses the same default-design lookup as getAssocicatedGT, so the build shown always belongs
	 * to the design shown.
	 */
	private String getAssocicatedGenomeBuild(int index, String arrayID)
	{
		String amadedNo = CGHUtil.getAmadedFromBarcode(getNameWithoutArrayID(arrayID));
		Design design = WorkSpace.getInstance().getDesigns().getDefaultDesignForAmaded(amadedNo);
		if (design != null)
		{
			return design.getGenomeBuild();
		}
		// Without a design, default settings are reloaded and the default build is shown; string
		// concatenation turns a missing value into "null".
		CGHUtil.loadDeafultSettingsToWorkspace();
		return "" + ((HashMap) ws.get(CytoWorkspaceKeys.COMMON_DEFAULT_SETTINGS))
				.get(CytoWorkspaceKeys.DEFAULT_GENOME_BUILD);
	}

	/**
	 * Rows with no saved entry, or whose entry is "null" or "<Set Empty>", show autoDetermine; a
	 * stored automaticallyDetermine is shown as autoDetermine.
	 */
	private String getAssocicatedProtocol(int index, String arrayID)
	{
		if (associatedProtocols != null && associatedProtocols.length > 0 && index < associatedProtocols.length)
		{
			if (!associatedProtocols[index].equalsIgnoreCase("null")
					&& !associatedProtocols[index].equalsIgnoreCase("<Set Empty>"))
			{
				String protocol = associatedProtocols[index];
				if (protocol.equals(automaticallyDetermine))
				{
					protocol = "" + autoDetermine;
				}
				return protocol;
			}
			return autoDetermine;
		}
		return autoDetermine;
	}

	// saves the table contents into the current workflow parameters
	protected void saveImportedFiles(String headerValue, boolean isNeedSave)
	{
		if (ws.getSelectedWorkflow() == null)
		{
			return;
		}
		// Reads the currently saved array IDs so the file and image lists are only rewritten when
		// the IDs actually changed.
		ParameterSet parameterSet = ws.getWorkflows().getParameterSet(ws.getSelectedWorkflow().getId(), 1);
		ParameterSet.Parameter parameter = parameterSet.getParameterList().get("ARRAYID_IMPORT_FE");
		String savedHeaderValue = null;
		if (parameter != null)
		{
			savedHeaderValue = (String) parameter.getValue();
		}
		// Rows before lastRow get a trailing "|" and the last row gets none, so three rows give
		// "a|b|c". With an empty table lastRow is -1 and neither part runs.
		int lastRow = experimentTable.getRowCount() - 1;
		if (savedHeaderValue == null || !headerValue.equals(savedHeaderValue))
		{
			CGHUtil.saveParameterInCurrentWorkflow(501, "ARRAYID_IMPORT_FE", "ARRAYID_IMPORT_FE", "String", headerValue);
			objLogger.debug("saved ARRAYID_IMPORT_FE as " + headerValue);
			String imageList = "";
			// Distinct image names in row order, used to decide which imported files are still in
			// use.
			ArrayList<String> imageNameList = new ArrayList<String>();
			for (int row = 0; row < lastRow; row++)
			{
				String imageName = (String) experimentTable.getValueAt(row, IMAGE_NAME_COL_INDEX);
				imageList = imageList + imageName + "|";
				if (!imageNameList.contains(imageName))
				{
					imageNameList.add(imageName);
				}
			}
			if (experimentTable.getRowCount() > 0)
			{
				String imageName = (String) experimentTable.getValueAt(lastRow, IMAGE_NAME_COL_INDEX);
				imageList = imageList + imageName;
				if (!imageNameList.contains(imageName))
				{
					imageNameList.add(imageName);
				}
			}
			CGHUtil.saveParameterInCurrentWorkflow(501, "IMAGE_LIST_FE", "IMAGE_LIST_FE", "String", imageList);
			ArrayList<String> usedImageFiles = new ArrayList<String>();
			ArrayList<String> packInfoList = new ArrayList<String>();
			String imageFilesValue = "";
			String packInfoValue = "";
			if (listImageFiles != null)
			{
				// Keeps only files whose bare name is still in the table, in listImageFiles order,
				// and counts the rows per file ignoring case. An image split into four sub arrays
				// fills four rows and records "4"; MyViewInFEPanel relies on files and counts
				// staying aligned.
				for (int i = 0; i < listImageFiles.length; i++)
				{
					String fileName = getNameWithoutPath(listImageFiles[i]);
					if (imageNameList.contains(fileName))
					{
						usedImageFiles.add(listImageFiles[i]);
						// number of table rows (sub arrays) that come from this image
						int packCount = 0;
						for (int row = 0; row < experimentTable.getRowCount(); row++)
						{
							if (((String) experimentTable.getValueAt(row, IMAGE_NAME_COL_INDEX)).equalsIgnoreCase(fileName))
							{
								packCount++;
							}
						}
						packInfoList.add(Integer.toString(packCount));
					}
				}
			}
			if (usedImageFiles.size() > 0)
			{
				imageFilesValue = CGHUtil.convertArrayListToString(usedImageFiles);
			}
			CGHUtil.saveParameterInCurrentWorkflow(501, "WS_IMAGE_FILES_FE_IMPORT", "WS_IMAGE_FILES_FE_IMPORT", "String", imageFilesValue);
			if (packInfoList.size() > 0)
			{
				packInfoValue = CGHUtil.convertArrayListToString(packInfoList);
			}
			CGHUtil.saveParameterInCurrentWorkflow(501, "IMAGE_PACK_INFO", "IMAGE_PACK_INFO", "String", packInfoValue);
		}
		int rowCount = experimentTable.getRowCount();
		if (GTInfoChanged)
		{
			String gtValue = "";
			ArrayList<String> gtList = new ArrayList<String>();
			for (int row = 0; row < lastRow; row++)
			{
				String value = (String) experimentTable.getValueAt(row, GRID_TEMP_COL_INDEX);
				// Blank design cells are written as the text "null".
				if (value != null && value.trim().length() > 0)
				{
					gtValue = gtValue + value + "|";
				}else
				{
					gtValue = gtValue + "null|";
				}
				gtList.add(value);
			}
			if (experimentTable.getRowCount() > 0)
			{
				String value = (String) experimentTable.getValueAt(lastRow, GRID_TEMP_COL_INDEX);
				if (value != null && value.trim().length() > 0)
				{
					gtValue = gtValue + value;
				}else
				{
					gtValue = gtValue + "null";
				}
				gtList.add(value);
			}else
			{
				// With no rows the mirror array is cleared; otherwise it is replaced with the
				// column values just written.
				associatedGT = null;
			}
			if (gtList.size() > 0)
			{
				associatedGT = gtList.toArray(new String[0]);
			}
			CGHUtil.saveParameterInCurrentWorkflow(501, "GT_ASSOCIATION_FE", "GT_ASSOCIATION_FE", "String", gtValue);
		}
		if (protocolInfoChanged)
		{
			String protocolValue = "";
			ArrayList<String> protocolValueList = new ArrayList<String>();
			for (int row = 0; row < lastRow; row++)
			{
				String value = (String) experimentTable.getValueAt(row, PROTOCOL_COL_INDEX);
				if (value != null && value.trim().length() > 0)
				{
					// The displayed autoDetermine is stored as automaticallyDetermine, and
					// getAssocicatedProtocol reverses this when the table is reloaded.
					if (value.equals(autoDetermine))
					{
						value = automaticallyDetermine;
					}
					protocolValue = protocolValue + value + "|";
				}else
				{
					protocolValue = protocolValue + "null|";
				}
				protocolValueList.add(value);
			}
			if (experimentTable.getRowCount() > 0)
			{
				String value = (String) experimentTable.getValueAt(lastRow, PROTOCOL_COL_INDEX);
				if (value != null && value.trim().length() > 0)
				{
					if (value.equals(autoDetermine))
					{
						value = automaticallyDetermine;
					}
					protocolValue = protocolValue + value;
				}else
				{
					protocolValue = protocolValue + "null";
				}
				protocolValueList.add(value);
			}else
			{
				associatedProtocols = null;
			}
			if (protocolValueList.size() > 0)
			{
				associatedProtocols = protocolValueList.toArray(new String[0]);
			}
			CGHUtil.saveParameterInCurrentWorkflow(501, "PROTOCOL_ASSOCIATION_FE", "PROTOCOL_ASSOCIATION_FE", "String", protocolValue);
		}
		if (sampleInfoChanged)
		{
			String sampleValue = "";
			ArrayList<String> sampleList = new ArrayList<String>();
			if (rowCount > 0)
			{
				// Samples come from associatedSamples rather than the table, and every entry,
				// including the last, gets a trailing "|"; two rows give for example "s1|null|".
				for (int row = 0; row < rowCount; row++)
				{
					String sample = "null";
					if (associatedSamples != null && associatedSamples.length > row && associatedSamples[row] != null)
					{
						sample = associatedSamples[row];
					}
					sampleValue = sampleValue + sample + "|";
					sampleList.add(sample);
				}
			}else
			{
				associatedSamples = null;
			}
			if (sampleList.size() > 0)
			{
				associatedSamples = sampleList.toArray(new String[0]);
			}
			CGHUtil.saveParameterInCurrentWorkflow(501, "SAMPLE_ID_ASSOCIATION_FE", "SAMPLE_ID_ASSOCIATION_FE", "String", sampleValue);
			// Only the sample flag is reset, so later saves skip samples until editColumnsDialog
			// raises the flag again.
			sampleInfoChanged = false;
		}
		// Only user-driven saves mark the panel dirty; either way the backup copy is refreshed so
		// these writes do not flag the workflow.
		if (isNeedSave)
		{
			dirty = true;
			WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
			if (mgr != null)
			{
				mgr.notifyParamterChange();
			}
		}
		// Display names and notes are written on every call, regardless of the association flags.
		saveGlobalDisplayName();
		saveImageNotes();
	}

	// file name without directory and extension; returned unchanged when it has no directory
	private String getNameWithoutPath(String path)
	{
		String name = path;
		if (path != null)
		{
			// Only the platform separator is searched, so a path without it is returned whole,
			// extension included. On Windows "C:\img\a.tif" gives "a"; a null path gives null.
			int separatorIndex = path.lastIndexOf(System.getProperty("file.separator"));
			if (separatorIndex <= -1)
			{
				return path;
			}
			name = path.substring(separatorIndex + 1);
			int dotIndex = name.lastIndexOf(".");
			if (dotIndex > -1)
			{
				name = name.substring(0, dotIndex);
			}
		}
		return name;
	}

	private void popupFileChooser()
	{
		// Importing requires the FE executable, because the panel later opens images with it.
		if (!isFEpathSet())
		{
			return;
		}
		File[] selectedFiles = getUserSelectedFiles();
		if (selectedFiles == null)
		{
			return;
		}
		String[] savedHeaders = null;
		String[] savedImageNames = null;
		ArrayList<String> importedFiles = new ArrayList<String>();
		int savedHeaderCount = 0;
		String newFilesValue = "";
		// The saved IDs, image names and files are read fresh from the workflow rather than from
		// the fields, so new rows are appended to what was last saved.
		String valObject = CGHUtil.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE");
		if (valObject != null && valObject.length() > 0)
		{
			savedHeaders = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			savedHeaderCount = savedHeaders.length;
		}
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_LIST_FE");
		if (valObject != null && valObject.length() > 0)
		{
			savedImageNames = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
		}
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("WS_IMAGE_FILES_FE_IMPORT");
		if (valObject != null && valObject.length() >= 1)
		{
			String[] files = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			for (int i = 0; i < files.length; i++)
			{
				importedFiles.add(files[i]);
			}
		}
		ArrayList<String> newFiles = new ArrayList<String>();
		ArrayList<String> importedNames = new ArrayList<String>();
		for (int i = 0; i < importedFiles.size(); i++)
		{
			importedNames.add(getNameWithoutPath(importedFiles.get(i)));
		}
		StringBuilder duplicates = new StringBuilder();
		boolean hasDuplicates = false;
		// A file is accepted only if it exists, its barcode lookup returns no TIFF error marker,
		// and its bare name is not already imported. Duplicates are collected into one message,
		// while unreadable or missing files get one dialog each.
		for (int i = 0; i < selectedFiles.length; i++)
		{
			String path = selectedFiles[i].getAbsolutePath();
			if (selectedFiles[i].exists())
			{
				String barcode = UtilityUtil.getBarcodeFromImage(path);
				if (barcode != null && !barcode.contains(path + ": Not a TIFF file")
						&& !barcode.contains(path + ": Cannot read TIFF header"))
				{
					if (!importedNames.contains(getNameWithoutPath(path)))
					{
						newFilesValue = newFilesValue + path + "|";
						newFiles.add(path);
					}else
					{
						duplicates.append("\n" + path);
						hasDuplicates = true;
					}
				}else
				{
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(80440, new Object[]{selectedFiles[i].getName()}),
							CGHMessages.getMessage(80439), JOptionPane.ERROR_MESSAGE);
				}
			}else
			{
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(10005, new String[]{path}));
			}
		}
		int offset = 0;
		String[] allFiles;
		// allFiles lists the previously imported files first, then the new ones, keeping the order
		// that the pack counts follow.
		if (!importedFiles.isEmpty())
		{
			allFiles = new String[newFiles.size() + importedFiles.size()];
			for (int i = 0; i < importedFiles.size(); i++)
			{
				allFiles[i] = importedFiles.get(i);
			}
			offset = importedFiles.size();
		}else
		{
			allFiles = new String[newFiles.size()];
		}
		for (int i = 0; i < newFiles.size(); i++)
		{
			allFiles[offset + i] = newFiles.get(i);
		}
		if (hasDuplicates && duplicates.length() != 0)
		{
			CGHJOptionPane.showMessageDialog(CGHUIManager.frame, CGHMessages.getMessage(31018) + duplicates + "\n",
					CGHMessages.getMessage(31019), JOptionPane.ERROR_MESSAGE);
		}
		// The file list is replaced even when nothing new was accepted.
		listImageFiles = allFiles;
		// Remembers the first selected file's path; getUserSelectedFiles starts the next chooser
		// there when no default input path is set.
		CGHUtil.saveParameterInCurrentWorkflow(501, "FE_IMPORT_PATH", "FE_IMPORT_PATH", "String", selectedFiles[0].getAbsolutePath());
		// With no new files, only the backup copy is refreshed and the table is left untouched.
		if (newFilesValue.length() <= 0)
		{
			WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
			return;
		}
		// WS_CURRENT_IMAGE_IMPORT holds only the new files, and checkForDesign reads it from
		// there.
		CGHUtil.saveParameterInCurrentWorkflow(501, "WS_CURRENT_IMAGE_IMPORT", "WS_CURRENT_IMAGE_IMPORT", "STRING", newFilesValue);
		if (!checkForDesign())
		{
			// A missing design cancels the whole import by blanking the pending file list.
			CGHUtil.saveParameterInCurrentWorkflow(501, "WS_CURRENT_IMAGE_IMPORT", "WS_CURRENT_IMAGE_IMPORT", "STRING", "");
			WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
			return;
		}
		SamplePackInfoDialog dialog = new SamplePackInfoDialog();
		try
		{
			// Exceptions from the pack dialog are ignored; whether CURRENT_IMAGE_PACK_INFO was set
			// afterwards decides if rows are added.
			dialog.setFEFileAnalysis(false);
			dialog.display();
		}catch(Exception ex)
		{
			//ignore
		}
		WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
		WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
		// number of sub arrays per newly added image
		String[] packCounts = null;
		int newRowCount = 0;
		int packedFileCount = 0;
		// Each token is the sub array count of one new file, in newFiles order; for example "1|4"
		// gives newRowCount 5 and packedFileCount 2.
		valObject = CGHUtil.getParameterValueofCurrentWorkflow("CURRENT_IMAGE_PACK_INFO");
		if (valObject != null && valObject.length() > 0)
		{
			StringTokenizer tokenizer = new StringTokenizer(valObject, "|");
			packCounts = new String[tokenizer.countTokens()];
			int index = 0;
			while (tokenizer.hasMoreElements())
			{
				packCounts[index] = (String) tokenizer.nextElement();
				newRowCount += Integer.parseInt(packCounts[index]);
				index++;
			}
			packedFileCount = index;
		}
		if (packCounts != null)
		{
			// Saved rows keep their positions and new rows are appended after them; with "1|4" and
			// three saved rows the table grows to eight.
			int totalRows = savedHeaderCount + newRowCount;
			String[] newHeaders = new String[totalRows];
			String[] newImageNames = new String[totalRows];
			int row;
			for (row = 0; row < savedHeaderCount; row++)
			{
				newHeaders[row] = savedHeaders[row];
				newImageNames[row] = savedImageNames[row];
			}
			for (int fileIndex = 0; fileIndex < packedFileCount; fileIndex++)
			{
				String barcode = UtilityUtil.getBarcodeFromImage(newFiles.get(fileIndex));
				int packCount = Integer.parseInt(packCounts[fileIndex]);
				// Each pack of a file becomes its own row, and the shared row counter continues
				// across files.
				for (int pack = 0; pack < packCount; pack++, row++)
				{
					String arrayID;
					// A single-pack image uses the bare barcode as its array ID; multi-pack images
					// append the slide position for packs 1..packCount.
					if (packCount == 1)
					{
						arrayID = barcode;
					}else
					{
						arrayID = barcode + CytoUtil.getSlidePosition(packCount, pack + 1);
					}
					newImageNames[row] = getNameWithoutPath(newFiles.get(fileIndex));
					newHeaders[row] = arrayID;
				}
			}
			imageNames = newImageNames;
			headers = newHeaders;
			// Passing true saves the new rows and marks the panel dirty.
			editColumnsDialog(headers, true);
		}
	}

	// true when a design is available for every image being imported
	private boolean checkForDesign()
	{
		// Returns false and lists file names when any new image's barcode maps to a design
		// identifier with no loaded design. Files without a barcode are skipped, and a
		// CGHException is logged with that file treated as having a design.
		String[] currentFiles = null;
		ArrayList<String> fileList = new ArrayList<String>();
		String valObject = CGHUtil.getParameterValueofCurrentWorkflow("WS_CURRENT_IMAGE_IMPORT");
		if (valObject != null && valObject.trim().length() > 0)
		{
			currentFiles = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
		}
		if (currentFiles != null)
		{
			for (int i = 0; i < currentFiles.length; i++)
			{
				fileList.add(currentFiles[i]);
			}
		}
		String[] files = fileList.toArray(new String[0]);
		String missingDesignFiles = "";
		for (int i = 0; i < files.length; i++)
		{
			File file = new File(files[i]);
			String barcode = UtilityUtil.getBarcodeFromImage(files[i]);
			if (barcode != null)
			{
				try
				{
					String designIdentifier = CGHUtil.getDesignIdentifier(barcode);
					Design[] designs = ws.getDesigns().getAllDesignsByName(designIdentifier);
					if (designs == null || designs.length <= 0)
					{
						if (missingDesignFiles.trim().length() == 0)
						{
							missingDesignFiles = file.getName();
						}else
						{
							// Names are joined with a comma and line break for the message.
							missingDesignFiles = missingDesignFiles + ",\n" + file.getName();
						}
					}
				}catch(CGHException ex)
				{
					objLogger.error(new CGHException(1000, ex));
				}
			}
		}
		if (missingDesignFiles.trim().length() > 0)
		{
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getPattern(80669, new Object[]{missingDesignFiles}), CGHMessages.getMessage(31940),
					JOptionPane.INFORMATION_MESSAGE);
			return false;
		}
		return true;
	}

	private boolean isFEpathSet()
	{
		// The executable must sit directly in the FE location folder.
		if (new File(UtilityUtil.getFELocationPath() + File.separator + "FeNoWindows.exe").exists())
		{
			return true;
		}
		CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(80663));
		return false;
	}

	private File[] getUserSelectedFiles()
	{
		// The start folder is the workspace default input path, otherwise the last import path,
		// otherwise "" for the chooser's default.
		String startPath = (String) WorkSpace.getInstance().get(CytoWorkspaceKeys.DEFAULT_ARRAY_INPUT_PATH);
		if (startPath == null || startPath.isEmpty())
		{
			startPath = CGHUtil.getParameterValueofCurrentWorkflow("FE_IMPORT_PATH");
		}
		if (startPath == null)
		{
			startPath = "";
		}
		JFileChooser chooser = new JFileChooser(startPath);
		chooser.setMultiSelectionEnabled(true);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File file)
			{
				String name = file.getName().toLowerCase();
				// Matches directories and names ending in "tif" ignoring case, so ".tif" files are
				// listed but ".tiff" files are not.
				return file.isDirectory() || name.endsWith("tif");
			}

			@Override
			public String getDescription()
			{
				return "MicroArray Images";
			}
		});
		if (chooser.showOpenDialog(CGHUIManager.getParentComponent()) == JFileChooser.APPROVE_OPTION)
		{
			// Cancel or close returns null, which popupFileChooser treats as no action.
			return chooser.getSelectedFiles();
		}
		return null;
	}

	private void removeFilesFromList()
	{
		String[] savedHeaders = null;
		String[] savedImageNames = null;
		String[] savedSamples = null;
		String[] savedDispNames = null;
		String[] savedNotes = null;
		String[] currentHeaders = this.headers;
		boolean[] savedNameChanged = null;
		// Removal works on whole rows taken from the table selection.
		int[] selectedRows = experimentTable.getSelectedRows();
		if (selectedRows == null || selectedRows.length == 0)
		{
			return;
		}
		String valObject = CGHUtil.getParameterValueofCurrentWorkflow("ARRAYID_IMPORT_FE");
		// Partial removal needs saved IDs, loaded headers and fewer selected rows than headers;
		// selecting every row, for example 3 of 3, takes the clear-all branch instead.
		if (valObject != null && valObject.length() >= 1
				&& this.headers != null && selectedRows.length != this.headers.length)
		{
			savedHeaders = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			valObject = CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_LIST_FE");
			if (valObject != null && valObject.length() >= 1)
			{
				savedImageNames = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			}
			valObject = CGHUtil.getParameterValueofCurrentWorkflow("SAMPLE_ID_ASSOCIATION_FE");
			if (valObject != null && valObject.length() >= 1)
			{
				savedSamples = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			}
			valObject = CGHUtil.getParameterValueofCurrentWorkflow("GLOBAL_DISP_NAME_ASSOCIATION_FE");
			if (valObject != null && valObject.length() >= 1)
			{
				savedDispNames = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			}
			valObject = CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_NOTES_ASSOCIATION_FE");
			if (valObject != null && valObject.length() >= 1)
			{
				savedNotes = CGHUtil.convertPipeSeperatedStringToStringArray(valObject);
			}
			valObject = CGHUtil.getParameterValueofCurrentWorkflow("IS_GLOBAL_DISP_NAME_CHANGED");
			if (valObject != null && valObject.length() >= 1)
			{
				savedNameChanged = CGHUtil.convertPipeSeperatedStringToBooleanArray(valObject);
			}
			// all sub arrays of an image must be removed together
			HashMap<String, Integer> selectedCount = new HashMap<String, Integer>();
			HashMap<String, Integer> totalCount = new HashMap<String, Integer>();
			for (int i = 0; i < selectedRows.length; i++)
			{
				int row = selectedRows[i];
				String imageName = (String) experimentTable.getValueAt(row, IMAGE_NAME_COL_INDEX);
				Integer count = selectedCount.get(imageName);
				if (count == null)
				{
					selectedCount.put(imageName, 1);
					int total = 0;
					int rowCount = experimentTable.getRowCount();
					for (int r = 0; r < rowCount; r++)
					{
						if (((String) experimentTable.getValueAt(r, IMAGE_NAME_COL_INDEX)).equalsIgnoreCase(imageName))
						{
							total++;
						}
					}
					totalCount.put(imageName, total);
				}else
				{
					selectedCount.put(imageName, count.intValue() + 1);
				}
			}
			for (Map.Entry<String, Integer> entry : selectedCount.entrySet())
			{
				Integer total = totalCount.get(entry.getKey());
				if (entry.getValue().intValue() != total.intValue())
				{
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(31908));
					return;
				}
			}
			// Selected positions are nulled in the saved arrays, which assumes those arrays are in
			// the same row order as the table.
			for (int i = 0; i < selectedRows.length; i++)
			{
				int row = selectedRows[i];
				currentHeaders[row] = null;
				if (savedHeaders != null)
				{
					savedHeaders[row] = null;
					savedImageNames[row] = null;
					savedSamples[row] = null;
					savedDispNames[row] = null;
					savedNotes[row] = null;
				}
			}
			if (savedHeaders != null)
			{
				ArrayList<String> headerList = new ArrayList<String>();
				ArrayList<String> imageNameList = new ArrayList<String>();
				ArrayList<String> sampleList = new ArrayList<String>();
				ArrayList<String> dispNameList = new ArrayList<String>();
				ArrayList<String> noteList = new ArrayList<String>();
				ArrayList<Boolean> nameChangedList = new ArrayList<Boolean>();
				int length = savedHeaders.length;
				// Compacts each array by skipping nulled entries, keeping the survivors in their
				// original order.
				for (int i = 0; i < length; i++)
				{
					if (savedHeaders[i] != null)
					{
						headerList.add(savedHeaders[i]);
					}
					if (savedImageNames[i] != null)
					{
						imageNameList.add(savedImageNames[i]);
					}
					if (savedSamples[i] != null)
					{
						sampleList.add(savedSamples[i]);
					}
					if (savedDispNames[i] != null)
					{
						dispNameList.add(savedDispNames[i]);
						// The name-changed flag is kept only next to a kept display name, so the
						// two arrays stay aligned.
						nameChangedList.add(Boolean.valueOf(savedNameChanged[i]));
					}
					if (savedNotes[i] != null)
					{
						noteList.add(savedNotes[i]);
					}
				}
				// The compacted arrays become the fields that the rebuild below reads;
				// listImageFiles is left as is, and saveImportedFiles filters it by the remaining
				// image names.
				imageNames = imageNameList.toArray(new String[0]);
				this.headers = headerList.toArray(new String[0]);
				associatedSamples = sampleList.toArray(new String[0]);
				globalDispNames = dispNameList.toArray(new String[0]);
				isNameChanged = nameChangedList.toArray(new Boolean[0]);
				imageNotes = noteList.toArray(new String[0]);
			}else
			{
				imageNames = null;
				this.headers = null;
				associatedSamples = null;
				globalDispNames = null;
				isNameChanged = null;
				imageNotes = null;
			}
		}else
		{
			((MyTableModel) experimentTable.getModel()).clearTable();
			// Clear-all path: every array is nulled, the empty table is saved and each import
			// parameter blanked.
			this.headers = null;
			imageNames = null;
			associatedSamples = null;
			globalDispNames = null;
			isNameChanged = null;
			imageNotes = null;
			editColumnsDialog(this.headers, true);
			CGHUtil.saveParameterInCurrentWorkflow(501,"WS_IMAGE_FILES_FE_IMPORT","WS_IMAGE_FILES_FE_IMPORT","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"SAMPLE_ID_ASSOCIATION_FE","SAMPLE_ID_ASSOCIATION_FE","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"IMAGE_LIST_FE","IMAGE_LIST_FE","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"WF_IMAGE_IMPORT_RED_SAMPLE","WF_IMAGE_IMPORT_RED_SAMPLE","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"WF_IMAGE_IMPORT_GREEN_SAMPLE","WF_IMAGE_IMPORT_GREEN_SAMPLE","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"IMAGE_PACK_INFO","IMAGE_PACK_INFO","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"GLOBAL_DISP_NAME_ASSOCIATION_FE","GLOBAL_DISP_NAME_ASSOCIATION_FE","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"IS_GLOBAL_DISP_NAME_CHANGED","IS_GLOBAL_DISP_NAME_CHANGED","String","");
			CGHUtil.saveParameterInCurrentWorkflow(501,"IMAGE_NOTES_ASSOCIATION_FE","IMAGE_NOTES_ASSOCIATION_FE","String","");
			WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
			// The file list is dropped only after the first save here, and the final rebuild below
			// saves the empty state again.
			listImageFiles = null;
			removeButton.setEnabled(false);
		}
		// Both paths end with a rebuild that saves and marks the panel dirty.
		editColumnsDialog(this.headers, true);
	}

	public static Boolean isRowSelected(JTable table, int row)
	{
		// Linear search through the selected rows; used by the renderers so that the whole row is
		// highlighted when the row is selected.
		int[] selectedRows = table.getSelectedRows();
		boolean selected = false;
		if (selectedRows != null && selectedRows.length > 0)
		{
			for (int i = 0; i < selectedRows.length; i++)
			{
				if (row == selectedRows[i])
				{
					selected = true;
					break;
				}
			}
		}
		return selected;
	}

	public void loadGTNamesAndProtocols()
	{
		try
		{
			// Asks the persistence layer for all design names through a query map; checked
			// failures leave an empty list.
			Map queryMap = new HashMap();
			queryMap.put("type", "GemlMaster");
			queryMap.put("data", "getAllData");
			try
			{
				gemlList = (List<String>) PersistenceManager.getReference().getValue("Design", null, "All", queryMap);
			}catch(CGHException ex)
			{
				ex.printStackTrace();
				gemlList = new ArrayList<String>();
			}catch(IncompleteImportException ex)
			{
				ex.printStackTrace();
				gemlList = new ArrayList<String>();
			}
			protocolList = CGHDBUtil.getAllProtocolNames();
		}catch(RuntimeException ex)
		{
			// A runtime failure anywhere empties both lists, so editColumnsDialog still gets
			// usable lists.
			gemlList = new ArrayList<String>();
			protocolList = new ArrayList<String>();
		}
	}

	public void saveGlobalDisplayName()
	{
		// Blank cells are filled with the image name plus pack position before saving; for example
		// "img1" with "ABC_1_2" gives "img1_1_2". Flags default to false for rows without one.
		int lastRow = experimentTable.getRowCount() - 1;
		String dispNameValue = "";
		String nameChangedValue = "";
		ArrayList<String> dispNameList = new ArrayList<String>();
		ArrayList<Boolean> nameChangedList = new ArrayList<Boolean>();
		for (int row = 0; row < lastRow; row++)
		{
			Object value = experimentTable.getValueAt(row, GLOBAL_DISP_NAME_COL_INDEX);
			Boolean changed = false;
			if (value == null || ((String) value).trim().length() <= 0)
			{
				value = getGlobalDisplayNameFor(experimentTable.getValueAt(row, IMAGE_NAME_COL_INDEX).toString(),
						experimentTable.getValueAt(row, ARRAY_ID_COL_INDEX).toString());
			}
			dispNameValue = dispNameValue + value + "|";
			dispNameList.add(value.toString());
			if (isNameChanged != null && isNameChanged.length > row && isNameChanged[row] != null)
			{
				changed = isNameChanged[row];
			}
			nameChangedList.add(changed);
			nameChangedValue = nameChangedValue + changed + "|";
		}
		// Both parameters are written only when the table has rows; an empty table leaves the
		// stored values untouched and clears the field.
		if (experimentTable.getRowCount() > 0)
		{
			Object value = experimentTable.getValueAt(lastRow, GLOBAL_DISP_NAME_COL_INDEX);
			Boolean changed = false;
			if (value == null || ((String) value).trim().length() <= 0)
			{
				value = getGlobalDisplayNameFor(experimentTable.getValueAt(lastRow, IMAGE_NAME_COL_INDEX).toString(),
						experimentTable.getValueAt(lastRow, ARRAY_ID_COL_INDEX).toString());
			}
			dispNameValue = dispNameValue + value;
			dispNameList.add(value.toString());
			if (isNameChanged != null && isNameChanged.length > lastRow && isNameChanged[lastRow] != null)
			{
				changed = isNameChanged[lastRow];
			}
			nameChangedList.add(changed);
			nameChangedValue = nameChangedValue + changed;
			CGHUtil.saveParameterInCurrentWorkflow(501, "GLOBAL_DISP_NAME_ASSOCIATION_FE", "GLOBAL_DISP_NAME_ASSOCIATION_FE", "String", dispNameValue);
			CGHUtil.saveParameterInCurrentWorkflow(501, "IS_GLOBAL_DISP_NAME_CHANGED", "IS_GLOBAL_DISP_NAME_CHANGED", "String", nameChangedValue);
			WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
		}else
		{
			globalDispNames = null;
		}
		if (dispNameList.size() > 0)
		{
			globalDispNames = dispNameList.toArray(new String[0]);
			isNameChanged = nameChangedList.toArray(new Boolean[0]);
		}
	}

	public void saveImageNotes()
	{
		// Notes are saved with the same "|" joining as the other columns, and the last row's note
		// is written as it is.
		int lastRow = experimentTable.getRowCount() - 1;
		String notesValue = "";
		ArrayList<String> noteList = new ArrayList<String>();
		for (int row = 0; row < lastRow; row++)
		{
			Object value = experimentTable.getValueAt(row, IMAGE_NOTE_COL_INDEX);
			if (value == null || ((String) value).trim().length() <= 0)
			{
				value = experimentTable.getValueAt(row, IMAGE_NOTE_COL_INDEX).toString();
			}
			noteList.add(value.toString());
			notesValue = notesValue + value + "|";
		}
		if (experimentTable.getRowCount() > 0)
		{
			Object value = experimentTable.getValueAt(lastRow, IMAGE_NOTE_COL_INDEX);
			notesValue = notesValue + (String) value;
			noteList.add(value.toString());
			// Notes use parameter group 511, the same group that resetPanelParameter clears them
			// under.
			CGHUtil.saveParameterInCurrentWorkflow(511, "IMAGE_NOTES_ASSOCIATION_FE", "IMAGE_NOTES_ASSOCIATION_FE", "String", notesValue);
			WorkSpace.getInstance().setBackupWorkflow(CGHUtil.getCopyofSelectedWorkflow());
			WorkSpace.getInstance().getSelectedWorkflow().setDirtyWorkflowFlag(false);
		}else
		{
			imageNotes = null;
		}
		if (noteList.size() > 0)
		{
			imageNotes = noteList.toArray(new String[0]);
		}
	}

	public String getGlobalDisplayNameFor(String imageName, String arrayID)
	{
		// Appends the pack position to the image name; for example "img1" with "ABC_1_4" gives
		// "img1_1_4", and an unsplit barcode gives just "img1".
		return imageName + getPackInfoFromArrayID(arrayID);
	}

	/**
	 * Edits both the display name and note columns. New listeners are attached each time editing
	 * starts, and saveGlobalDispName removes them, so Enter or focus loss commits the edit once.
	 */
	public class MyTextCellEditor extends DefaultCellEditor 
	{
		private static final long serialVersionUID = 1L;
		ActionListener actionListener=null;
		FocusListener focuslist= null;
		JTextField textField;
		public MyTextCellEditor(JTextField textfield) 
		{
			super(textfield);	
			textField = textfield;
		}

		@Override
	    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) 
		{

			// The model fills every display name and note cell, and a blank note is a space, so
			// the value is not expected to be null.
			textField.setText(value.toString());
			actionListener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					
					int column = table.getEditingColumn();
					int row = table.getEditingRow();
					saveGlobalDispName(row, column);
				}
				
			};
			focuslist = new FocusAdapter()
			{
				@Override
			    public void focusLost(FocusEvent e)
			    {
					super.focusLost(e);
					int column = table.getEditingColumn();
					int row = table.getEditingRow();
					saveGlobalDispName(row, column);
			    }
			};
			textField.addActionListener(actionListener);
			textField.addFocusListener(focuslist);
			return textField;
		}
		/**
		 * A trimmed, non-blank display name is stored, flagged as typed by the user and saved. A
		 * note longer than the IMAGE_NOTE_LENGTH property, default 50, is rejected and the old
		 * text restored. A blank note becomes a single space, and a blank display name leaves the
		 * cell as it was.
		 */
		private void saveGlobalDispName(int row, int column)
		{
			
			// Detaching first means the focus loss that follows an Enter does not save the same
			// edit twice.
			textField.removeActionListener(actionListener);
			textField.removeFocusListener(focuslist);
			String newValue = textField.getText();
			if (newValue != null && newValue.trim().length() > 0)
			{
				newValue = newValue.trim();
				if(column == GLOBAL_DISP_NAME_COL_INDEX)
				{
					if(isNameChanged != null)
					{
						// The flag stops reloads from replacing the typed name with the sample
						// row's name.
						isNameChanged[row] = true;
					}
					experimentTable.setValueAt(newValue, row, column);
					dirty = true;
					if(mgr != null)
					{
						mgr.notifyParamterChange();
					}
					saveGlobalDisplayName();
				}else if (column == IMAGE_NOTE_COL_INDEX)
				{
					int imageNoteLength = CGHUtil.getProperty("IMAGE_NOTE_LENGTH", 50);
					if(newValue.length() > imageNoteLength)
					{
						String messageText = CGHMessages.getPattern(80454, new Object[]{Integer.valueOf(imageNoteLength)});
						CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), messageText, "Error", JOptionPane.ERROR_MESSAGE);
						// The old value is read back from the model, which this path has not
						// changed.
						Object oldValue = experimentTable.getValueAt(row, column);
						textField.setText(oldValue.toString());
					}else
					{
						experimentTable.setValueAt(newValue, row, column);
						dirty = true;
						if(mgr != null)
						{
							mgr.notifyParamterChange();
						}
						saveImageNotes();
						
					}
				
				}
				
			}
			if (column == IMAGE_NOTE_COL_INDEX && newValue != null && newValue.trim().length() == 0)
			{
				
				experimentTable.setValueAt(" ", row, column);
				dirty = true;
				if(mgr != null)
				{
					mgr.notifyParamterChange();
				}
				saveImageNotes();
				
			}
		}
		
	}
	/**
	 * 
	 * This is ComboReferenceCellEditor class
	 *
	 */
	class ComboReferenceCellEditor extends AbstractCellEditor implements TableCellEditor 
	{

		JComboBox combo;
		ActionListener listener=null;
		/**
		 * Offers a fixed list of values; picking one writes the cell, saves all columns and ends
		 * editing.
		 */
		public ComboReferenceCellEditor (String[] amadeNum) 
		{
			if (amadeNum != null)
			{	
				combo = new JComboBox(amadeNum);
			}else
			{	
				combo = new JComboBox();
			}
		}

		@Override
	    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) 
		{

			// The listener is attached only after the initial selection, so setting the shown
			// value does not trigger a save.
			combo.setSelectedItem(value);
			listener = new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e) 
				{
					perform(row, column, (String)combo.getSelectedItem());
				}
				
			};
			combo.addActionListener(listener);
			return combo;
		}
		private void perform(int row, int column, String s)
		{
			
			if (s != null)
			{	
				experimentTable.setValueAt(combo.getSelectedItem(), row, column);	
				String headerValue = CGHUtil.convertArrayToString(headers);
				saveImportedFiles(headerValue, true);
				// The listener is detached after the first save so later edits of other cells
				// start clean.
				combo.removeActionListener(listener);
				stopCellEditing();
				
			}
			
		}

		@Override
		public Object getCellEditorValue() 
		{
			if (combo != null)
			{
				return combo.getSelectedItem();
			}
			return "";
		}

		
	}
/**
 * Shows the design cell as a label panel. getCellEditorValue returns the model value for the
 * remembered row, so stopping an edit never changes the cell.
 */
class MyGEMLCellEditor extends AbstractCellEditor implements TableCellEditor 
{

	private static final long serialVersionUID = -1015149272483169658L;
	JPanel panel = null;
	int row;
	public MyGEMLCellEditor () 
	{
		
	}

	@Override
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) 
	{
		this.row = row;
		
		panel = new JPanel();
		JLabel tableLabel = new JLabel();
		panel.setLayout(new GridBagLayout());
		panel.add(tableLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
		panel.setOpaque(true);
		tableLabel.setOpaque(true);
		// An empty value shows needToImportDesign on the same highlight colour that the renderer
		// uses.
		if (value.equals(""))
		{
			tableLabel.setText(needToImportDesign);
			panel.setBackground( new Color(255, 250, 32));
			tableLabel.setBackground( new Color(255, 250, 32));
				
		}else 
		{	
			tableLabel.setText(value.toString());
			// Selection colours come from isRowSelected instead of the isSelected argument,
			// because the table uses cell selection.
			if (isRowSelected(experimentTable, row))
			{
				panel.setBackground(experimentTable.getSelectionBackground());
				tableLabel.setBackground(experimentTable.getSelectionBackground());
				panel.setForeground(experimentTable.getSelectionForeground());
				tableLabel.setForeground(experimentTable.getSelectionForeground());
			}else
			{
				panel.setBackground(new Color(218,218,218));
				tableLabel.setBackground(new Color(218,218,218));
				panel.setForeground(Color.BLACK);
				tableLabel.setForeground(Color.BLACK);
			}
		}
		return panel;

	}	
	@Override
	public Object getCellEditorValue() 
	{
		return experimentTable.getValueAt(row, GRID_TEMP_COL_INDEX);
	}
			
	}
	
/**
 * Renders the design column, highlighting rows whose design still has to be imported; other rows
 * are grey, or use selection colours when their row is selected.
 */
class MyGEMLCellRenderer extends JLabel implements TableCellRenderer 
{

	private static final long serialVersionUID = 6202208026724763224L;
	public MyGEMLCellRenderer() 
	{
		
	}

	@Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		setOpaque(true);
		// A null value is treated like needToImportDesign, so such a row also shows the import
		// text.
		if(value != null && !value.equals(needToImportDesign)){
			setText(value.toString());
			if (isRowSelected(table, row))
			{
				super.setBackground(table.getSelectionBackground());
				super.setForeground(table.getSelectionForeground());
			}else
			{
				setBackground(new Color(218,218,218));
				setForeground(Color.BLACK);
		
			}
		}else
		{
			setText(needToImportDesign);
			
			super.setBackground( new Color(255, 250, 32));
			
		}
		return this;
	}

}

/**
 * Edits the protocol column through a non-editable combo. A choice is saved immediately and copied
 * to the other sub arrays of the same barcode.
 */
private class ComboCellEditorProtocol extends DefaultCellEditor implements TableCellEditor
{

	JComboBox combo = null;
	ActionListener listener=null;
	KeyListener keyLstner = null;
	ArrayList<String> itemList = null;
	ArrayList<String> customItems =null;

	/**
	 * The full choice list is kept separately because the type-ahead filter removes items from the
	 * combo itself.
	 */
	public ComboCellEditorProtocol (JComboBox box, String[] items) 
	{
		super(box);
		combo = box;
		combo.setEditable(false);
		itemList = new ArrayList<String>();
		for (int i = 0; i < items.length ; i ++)
		{
			itemList.add(items[i]);
		}
		customItems = new ArrayList<String>();
	}

	@Override
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) 
	{
		// A "<Set Empty>" value is shown as no selection.
		if (value.toString().equalsIgnoreCase("<Set Empty>"))
		{
			value = "";
		}
		// Listeners from the previous edit are removed before setSelectedItem, because selecting
		// an item fires an action event that would otherwise save again.
		combo.removeActionListener(listener);
		((JTextField)combo.getEditor().getEditorComponent()).removeKeyListener(keyLstner);
		combo.setSelectedItem(value);
		listener = new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e) 
			{
				// The edited row is saved first; rows whose array ID is the barcode plus one of
				// the seven positions _1_2 to _2_4 then receive the same protocol and are saved
				// one by one. These are the rows that isCellEditable locks.
				perform(row, column, (String)combo.getSelectedItem());
				// apply the protocol to the other sub arrays of the same barcode
				String barcode = (String)experimentTable.getValueAt(row, BRCODE_COL_INDEX);
				for(int i=0;i<experimentTable.getRowCount();i++) {
					Object subArrID = experimentTable.getValueAt(i, ARRAY_ID_COL_INDEX);
					if(subArrID.equals(barcode + "_1_2") || subArrID.equals(barcode + "_1_3") || subArrID.equals(barcode + "_1_4") ||
							subArrID.equals(barcode + "_2_1") || subArrID.equals(barcode + "_2_2") || subArrID.equals(barcode + "_2_3") ||
							subArrID.equals(barcode + "_2_4")) {
						experimentTable.setValueAt(combo.getSelectedItem(), i, PROTOCOL_COL_INDEX);
						perform(i, PROTOCOL_COL_INDEX, (String)combo.getSelectedItem());
					}
				}
				experimentTable.repaint();
			}
			
		};
		combo.addActionListener(listener);
		
		keyLstner = new KeyAdapter()
		{
			// Filters the combo to items that start with the typed text, ignoring case; arrow keys
			// keep normal navigation, and Escape ends editing.
			public void keyReleased(final KeyEvent evt)
			{
				// ignore arrow keys
				if (evt.getKeyCode() == KeyEvent.VK_UP
						|| evt.getKeyCode() == KeyEvent.VK_RIGHT
						|| evt.getKeyCode() == KeyEvent.VK_LEFT
						|| evt.getKeyCode() == KeyEvent.VK_DOWN)
				{
					return;
				}
				if (evt.getKeyCode() == KeyEvent.VK_ESCAPE)
				{
					// when esc pressed, end handle the key
					stopCellEditing();
					combo.removeActionListener(listener);
					combo.removeKeyListener(keyLstner);
					return;
				}
				
				// Matches are appended first and then the old items are removed from the front.
				// With items [Auto, ProtA, ProtB] and typed "p", five items exist after appending
				// and the first three are removed, leaving [ProtA, ProtB].
				customItems.clear();
				
				String selText = ((JTextField)combo.getEditor().getEditorComponent()).getText();
				for (int i = 0; i < itemList.size(); i ++)
				{
					if ((itemList.get(i).toLowerCase()).startsWith(selText.toLowerCase()))
					{
						customItems.add(itemList.get(i));
					}
				}
				
				for (int i = 0; i < customItems.size() ; i ++ )
				{
					combo.addItem(customItems.get(i));
				}

				int prevSize = combo.getItemCount();
				// The listener is detached during removal so that shifting the selection does not
				// save a protocol.
				combo.removeActionListener(listener);
				for (int i = 0; i < prevSize - customItems.size() ; i ++ )
				{
					combo.removeItemAt(0);
				}
	      		
	      		combo.addActionListener(listener);
	      		if (combo.isDisplayable())
	      		{
	      			combo.showPopup();
	      		}
	      		((JTextField)combo.getEditor().getEditorComponent()).setText(selText);
	      		// The popup shows at most 10 rows, or exactly as many as there are matches.
	      		if(customItems.size() > 10)
				{
	      			combo.setMaximumRowCount(10);
				}else
	      		{
	      			combo.setMaximumRowCount(customItems.size());
	      		}
			}
		};
		((JTextField)combo.getEditor().getEditorComponent()).addKeyListener(keyLstner);
		return combo;
	}
	/**
	 * Writes the choice to the cell and the editor text, raises the protocol flag so
	 * saveImportedFiles writes the column, saves with isNeedSave, detaches both listeners and ends
	 * editing.
	 */
	private void perform(int row, int column, String s)
	{
		
		if (s != null)
		{	
			((JTextField)combo.getEditor().getEditorComponent()).setText(s);
			experimentTable.setValueAt(s, row, column);
			String headerValue = CGHUtil.convertArrayToString(headers);
			protocolInfoChanged = true;
			saveImportedFiles(headerValue, true);
			combo.removeActionListener(listener);
			combo.removeKeyListener(keyLstner);
			stopCellEditing();
			
		}
		
	}

	@Override
	public Object getCellEditorValue() 
	{
		if (combo != null)
		{
			return combo.getSelectedItem();
		}
		return "";
	}
}
/**
 * 
 * This is ExtensionFileFilter class
 *
 */
class ExtensionFileFilter extends FileFilter
{
    String description;
    String[] extensions;

    /**
     * Wraps a single extension in an array for the main constructor.
     */
    public ExtensionFileFilter( final String description , final String extension ) {
        this( description , new String[] { extension } );
    }

    /**
     * A null description falls back to the first extension. The extensions are copied and
     * lower-cased, so the caller's array is left unchanged.
     */
    public ExtensionFileFilter( String description , final String[] extensions ) {
        if( description == null ) {
            description = extensions[ 0 ];
        }
        this.description = description;
        this.extensions = extensions.clone();
        toLower( this.extensions );
    }

    private void toLower( final String[] array ) {
        for( int i = 0 , n = array.length ; i < n ; i++ ) {
            array[ i ] = array[ i ].toLowerCase();
        }
    }

    public String getDescription() {
        return description;
    }

    /**
     * Directories always pass so they stay navigable. A file passes when its lower-cased absolute
     * path ends with any extension, so "tif" also matches a name ending in "xtif".
     */
    public boolean accept( final File file ) {
        if( file.isDirectory() ) {
            return true;
        } else {
            final String path = file.getAbsolutePath().toLowerCase();
            for( int i = 0 , n = extensions.length ; i < n ; i++ ) {
                final String extension = extensions[ i ];
                if( path.endsWith( extension ) ) {
                    return true;
                }
            }
        }
        return false;
    }
}

/**
 * The per-row button that opens the row's image in FE. A new panel is built for every render and
 * every edit, so it always reflects the row's current sample and selection state.
 */
class MyViewInFEPanel extends JPanel implements ActionListener
{
	
	private static final long serialVersionUID = 8618453304144106501L;
	int row = -1, column = -1;
	JTable table = null;
	JButton button = new JButton("");
	MyViewInFEPanel(JTable table, int row, int column)
	{
		this.table = table;
		this.row = row;
		this.column = column;
		creteUI();
		
	}

	public void creteUI() 
	{
		setLayout(new GridBagLayout());
		setOpaque(true);
		button.setOpaque(true);
		boolean isEmpty = false;
		// Rows without a real sample are drawn grey unless selected, matching LabelCellRenderer.
		String sample = associatedSamples[row];
		if(sample == null || sample.equals("") || sample.equals("null") || sample.equals("<Set Empty>"))
		{
			isEmpty = true;
		}
		int[] rows = table.getSelectedRows();
		ArrayList<Integer> rowList = new ArrayList<Integer>();
		for (int i = 0 ; i < rows.length ;i ++)
		{
			rowList.add(rows[i]);
		}

		if (table.getSelectedRow() != -1 && rowList.contains(row))
		{
			setBackground(table.getSelectionBackground());
			button.setBackground(table.getSelectionBackground());
		}else
		{
			if (isEmpty == false)
			{
				setBackground(table.getBackground());
				button.setBackground(table.getBackground());
						
			}else
			{
				setBackground(new Color(218, 218, 218));
				button.setBackground(new Color(218, 218, 218));
			}
		}
		button.setForeground(Color.BLACK);
		// The panel is its own listener, so a click runs actionPerformed for the row given at
		// construction.
		button.addActionListener(this);
		button.setText(CGHMessages.getMessage(80453));
		
		add(button, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 5, 0, 5), 0, 0));
	}

	//opens the image of this row in Feature Extraction
	public void actionPerformed(ActionEvent arg0) 
	{
		try
		{
			String[] packInfos = null;
			Object valObject = CGHUtil.getParameterValueofCurrentWorkflow("IMAGE_PACK_INFO");
			if ((valObject == null)||
				valObject.toString().length() < 1)
			{
				//do nothing
			}else
			{
				packInfos = CGHUtil.convertPipeSeperatedStringToStringArray(valObject.toString());
			}
					
			if(packInfos != null)
			{
				//Convert the row num into a file number using the packing information
				int totNum = 0;
				int fileNum = 0;
				for(String packNumStr:packInfos)
				{
					int packNum = Integer.parseInt(packNumStr);
					totNum+=packNum;
					if(totNum > row)
					{
						break;
					}else
					{
						fileNum++;
					}
							
				}
				//Open the file corresponding to the file number
				String fileName = listImageFiles[fileNum];
				// Launches the FE executable with its openimagefile command, quoting both the
				// executable path and the image path for paths with spaces.
				String cmdString = "\"" + WFELauncher.getFELocationPath() + "FeNoWindows.exe\" -c openimagefile \"" + fileName + "\"";
				System.out.println(cmdString);
				Runtime.getRuntime().exec(cmdString);		
			}
	        
		} catch (Exception ex) 
		{
			// Any failure, such as a bad pack count, is logged and printed instead of being shown
			// to the user.
			IParameterDialog.objLogger.error(new CGHException(1000, ex));
			ex.printStackTrace();
		}
	}
	
}

/**
 * 
 * This is ViewInFEEditor class
 *
 */
class ViewInFEEditor extends AbstractCellEditor implements TableCellEditor 
{

	private static final long serialVersionUID = 9211593205481412107L;
	
	MyViewInFEPanel panel = null;

	public ViewInFEEditor () 
	{
		
	}

	@Override
    public Component getTableCellEditorComponent(final JTable table, Object value, boolean isSelected, final int row, final int column) 
	{
		// A fresh panel per edit keeps the button bound to the edited row.
		panel = new MyViewInFEPanel(table, row, column);
		
		return panel;
	}
	

	@Override
	public Object getCellEditorValue() 
	{
		// The column holds no data, so the editor returns no value.
		return null;
	}
	
}

/**
 * 
 * This is ViewInFERenderer class
 *
 */
class ViewInFERenderer extends JPanel implements TableCellRenderer 
{

	private static final long serialVersionUID = -1250498505021376387L;
	
	MyViewInFEPanel panel = null;
	public ViewInFERenderer() 
	{
	}

	@Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, final int row, final int column) 
	{
		// The last panel built is kept so the colour overrides below can reach it.
		panel = new MyViewInFEPanel(table, row, column);
		return panel;
		
	}
	/**
	 * Colour changes are forwarded to the most recently built panel; before any panel exists they
	 * do nothing.
	 */
	public void setBackground(Color c)
	{
		if (panel != null)
		{
			panel.button.setBackground(c);
			panel.setBackground(c);
		}
	}
	public void setForeground(Color c)
	{
		if (panel != null)
		{
			panel.button.setBackground(c);
			panel.setBackground(c);
		}
	}
}

/**
 * Draws plain text columns with two leading spaces. Rows without a sample are grey and selected
 * rows use selection colours; painting also switches the Remove button on whenever any row is
 * selected.
 */
private class LabelCellRenderer extends JLabel implements TableCellRenderer {
	@Override
    public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
	{
		// rows without an associated sample are shown grey
		boolean isEmpty = false;
		// Requires associatedSamples to cover every row, which MyTableModel ensures by resizing it
		// to the header count.
		String sample = associatedSamples[row];
		if(sample == null || sample.equals("") || sample.equals("null") || sample.equals("<Set Empty>"))
		{
			isEmpty = true;
			setText("  " + (String)value);
		}else
		{
			setText("  " + (String)value);
		}
		int[] rows = table.getSelectedRows();
		ArrayList<Integer> rowList = new ArrayList<Integer>();
		// Button state follows painting, so it updates whenever the table repaints after a
		// selection change.
		if(rows.length>0){
			removeButton.setEnabled(true);
		}else{
			removeButton.setEnabled(false);	
		}
		for (int i = 0 ; i < rows.length ;i ++)
		{
			rowList.add(rows[i]);
		}
		
		if (table.getSelectedRow() != -1 && rowList.contains(row))
		{
			setForeground(table.getSelectionForeground());
			super.setBackground(table.getSelectionBackground());
		} else 
		{
			if (isEmpty == false)
			{
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}else
			{
				setBackground(new Color(218, 218, 218));
				setForeground(Color.BLACK);
				
			}	
		}
		
		setOpaque(true);
		return this;
	}
	
}

/**
 *This is MyTableModel class
 */
class MyTableModel extends AbstractTableModel 
{

	/**
	 * Holds the table cells; data stays null until headers exist, and getRowCount then reports 0.
	 */
	Object[][] data = null;
	/**
	 * Column order must match the index constants of the outer class.
	 */
	String[] columnNames = {"Image Name", "Global Display Name", "Array ID", "Barcode", "Design File", "Genome Build", "FE Protocol",CGHMessages.getMessage(80452), "Image Note"};
	
	MyTableModel()
	{
		// The data is built once, in the constructor, so replacing the model is the only way to
		// refresh it.
		reloadTable();
	}

	private void reloadTable()
	{
		if (headers != null)
		{
			 
			data = new Object[headers.length][columnNames.length];

			String associatedSample = null;
			// A new reason set is created per reload; getCorrectSampleMapped adds to it while rows
			// are built, and the set is cleared again at the end.
			reasonSetForChangedAssociation = new HashSet<Integer>();
			// Pads associatedSamples with nulls or truncates it so it has exactly one entry per
			// header.
			associatedSamples = associatedSamples == null ? new String[headers.length] : Arrays.copyOf(associatedSamples, headers.length);
			for (int i = 0; i < headers.length ; i ++)
			{
				
				String headerValue = headers[i];
				String value = "";
				if (imageNames != null && imageNames.length > i )
				{
					value = imageNames[i];
				}
				String notes = " ";
				if (imageNotes != null && imageNotes.length > i )
				{
					if (imageNotes[i] != null)
					{
						notes = imageNotes[i];
					}
				}	
				
				data[i][IMAGE_NAME_COL_INDEX] = value;
				
				data[i][ARRAY_ID_COL_INDEX] = headerValue;
				data[i][BRCODE_COL_INDEX] = getNameWithoutArrayID(headerValue);

				// The sample is resolved before the display name because
				// getAssociatedSAFGlobaldisplayName reads associatedSamples[i].
				associatedSample = getAssocicatedSample(i, headerValue);
				
				if (associatedSample != null && !associatedSample.equals(""))
				{
					associatedSamples[i] = associatedSample;
				}else
				{
					// Rows without a sample store the text "null", which the renderers treat as
					// empty.
					associatedSamples[i]="null";
				}
				String dispName = getGlobalDisplayNameFor(value,headerValue) ;
				String newAssRowDispName = getAssociatedSAFGlobaldisplayName(i, headerValue, dispName);
				data[i][GLOBAL_DISP_NAME_COL_INDEX] =newAssRowDispName;
				
				data[i][GRID_TEMP_COL_INDEX] = getAssocicatedGT(i, headerValue);
	
				data[i][GRID_TEMP_GENOME_BUILD_INDEX] = getAssocicatedGenomeBuild(i, headerValue);
				
				data[i][PROTOCOL_COL_INDEX] = getAssocicatedProtocol(i, headerValue);
				data[i][VIEW_IN_FE_COLUMN_INDEX] = "";
				data[i][IMAGE_NOTE_COL_INDEX]=notes;
			}
			// All remapping reasons of one reload are combined into a single information dialog.
			if(reasonSetForChangedAssociation.size()>0){
				String reason = CGHMessages.getMessage(31405);
				boolean oneReason = false;
				if (reasonSetForChangedAssociation.contains(0))
				{
					reason = reason + CGHMessages.getMessage(31406);
					oneReason = true;
				}
				if (reasonSetForChangedAssociation.contains(1))
				{
					if (oneReason)
					{
						reason = reason + "\n " + CGHMessages.getMessage(31408);
					}
					reason = reason + CGHMessages.getMessage(31407);
				}
				reason = reason + ".";
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),reason,CGHMessages.getMessage(31404),JOptionPane.INFORMATION_MESSAGE);
			}
			reasonSetForChangedAssociation = null;

		}
	}
	public void clearTable()
	{
		// Keeps the column count and drops every row.
		data = new Object[0][columnNames.length];
		fireTableRowsDeleted(1, 0);
	}
	
	public int getColumnCount() 
	{
		return columnNames.length;
	}

	public int getRowCount() 
	{
		if (data == null)
		{
			return 0;
		}
		return data.length;
	}

	@Override
	public boolean isCellEditable(int row, int col) 
	{
		// The display name, button and note columns are always editable. The protocol column is
		// editable only on rows whose array ID contains none of the seven positions _1_2 to _2_4,
		// so "ABC_1_1" is editable and "ABC_2_3" is not; all other columns are read-only.
		if(col != GLOBAL_DISP_NAME_COL_INDEX && col != VIEW_IN_FE_COLUMN_INDEX && col != IMAGE_NOTE_COL_INDEX)
		{
			if((col == PROTOCOL_COL_INDEX)){
				// the protocol is only editable on the first sub array of a slide
				String arrayID = (String)experimentTable.getValueAt(row, ARRAY_ID_COL_INDEX);
				if(arrayID.contains("_1_2") || arrayID.contains("_1_3") || arrayID.contains("_1_4") || arrayID.contains("_2_1") || arrayID.contains("_2_2") || arrayID.contains("_2_3") || arrayID.contains("_2_4"))
					return false;
				else
					return true;
			}else{
				return false;
			}
		}

		return true;
	}

	public void setValueAt(Object value, int row, int col) 
	{
		// Writes outside the current rows or columns are silently ignored. No change event is
		// fired, which is why the protocol editor repaints the table itself after copying a value
		// to several rows.
		if ( 
			(getRowCount() <= row)
			|| (getColumnCount() <= col))
		{
			return;
		}
		data[row][col] = value;
	}

	public Object getValueAt(int row, int col) 
	{
		// Reads past the last row or column return "" instead of throwing.
		if ( 
			(getRowCount() <= row)
			|| (getColumnCount() <= col))
		{
			return "";
		}
		
		return data[row][col];
		
	}

	@Override
	public String getColumnName(int i)
	{
		// Column indices past the last one have no name.
		if (i >= columnNames.length)
		{
			return null;
		}
		
		return columnNames[i];
	}
	
}
}
