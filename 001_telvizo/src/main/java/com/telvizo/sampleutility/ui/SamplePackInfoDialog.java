/*
 * Shows the files queued for an image or feature-extraction import as a table, lets the user set a
 * pack count per file and choose IVF handling, and saves the choice into the current workflow. The
 * table model's constructor reads the file list from workflow parameters, builds the rows, fills
 * the shared sampleData list and records repeated arrays in duplicateArrays. createUI creates the
 * table first, because the checkbox panel built after it reads the table rows to decide whether
 * IVF can be turned on. On OK the IVF choice is checked against the workflow state read from
 * SampleParameters in the constructor; the dialog then either hands sampleData to
 * SamplePackIVFInfoDialog or calls fireImport, which joins the pack column into the
 * CURRENT_IMAGE_PACK_INFO parameter. isFEFileAnalysis is read while the UI is built, so it must be
 * set before createUI runs.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.dialogs.DyeFlipDialog;
import com.telvizo.cgh.ui.components.graphicComponents.CGHHeaderRenderer;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.GenomeBuildReader;
import com.telvizo.chip.ui.components.dialogs.MessagesDialog;
import com.telvizo.sampleutility.application.utility.UtilityUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class SamplePackInfoDialog extends CGHDialog
{
	JButton btnBackground;
	JButton btnOk;
	JButton btnCancel;
	
	JTable table = null;
	
	/**
	 * Built when the object is created, so it already exists when both setupListeners and
	 * createHelpOkCancelPanel add listeners to it; isIVF follows its state only where the code
	 * assigns it.
	 */
	JCheckBox ivfCheckbox = new JCheckBox(CGHMessages.getMessage(81697));
	
	ImageIcon icoHealthy;
	ImageIcon icoCorrupt;
	ImageIcon icoReimport;
	ImageIcon icoRemove;
    ImageIcon icoUpdate;
    
    /**
     * Created in init and used by ComboCellEditor.perform to look up a species name for the chosen
     * pack value.
     */
    GenomeBuildReader genBldReader = null;
	// differentiates fe file analysis (modify batch importing) from normal batch importing
	private boolean isFEFileAnalysis;
	
    /**
     * One entry per table row, holding {row number, file name, pack count}; the table model
     * constructor clears and refills it, and it is passed to the IVF dialog and used for the
     * duplicate and single-sample checks.
     */
    private ArrayList<String[]> sampleData = new ArrayList<String[]>();
    //this flag is added to pass isIVF (if user selects IVF CheckBox as on ok button) 
    //this will be set in ActionListener of IVF Check Box
	private boolean isIVF;
	//added to know whether the samples which satisfy the requirement are in workflow or not
	private Boolean sampleReviewTablecontainsIVFWfs = null;
	/**
	 * These two stay null unless the first SampleParameters entry is IVF; then exactly one is
	 * true, depending on whether that entry's path ends in ".tif".
	 */
	private Boolean sampleReviewTablecontainsIVFTiffs = null;
	private Boolean sampleReviewTablecontainsIVFFEs = null;
	
	private static Logger objLogger = Logger.getLogger(SamplePackInfoDialog.class.getName());
	
	/**
	 * Comma-and-space separated file names of feature-extraction files whose barcode and array
	 * part repeat an earlier file; stays null unless the IVF feature-extraction import parameter
	 * supplied the file list.
	 */
	private StringBuilder duplicateArrays ;

	private WorkSpace ws = WorkSpace
			.getInstance();
	
	/**
	 * Stays empty until fireImport appends to it; the OK handler uses the empty value to tell
	 * whether the import has already been triggered.
	 */
	String packInfo = "";	
	/**
	 * Only entry 0 of SampleParameters is inspected: with entries present, an IVF first entry with
	 * path "x.tif" gives Wfs=true, Tiffs=true, FEs=false; a non-IVF first entry gives Wfs=false
	 * and leaves the other two null.
	 */
	public SamplePackInfoDialog() {
		SampleParameters objSP = SampleParameters.getInstance();
		if (objSP.allGDNs.size() > 0) {
			if (objSP.isIVF(0)) {
				sampleReviewTablecontainsIVFWfs = true;
				/* There will at least be one entry in the table so we can
				 * easily check for tif extension instead of iterating all entries */
				if (objSP.getFilePath(0).endsWith(".tif")) {
					sampleReviewTablecontainsIVFTiffs =  true;
					sampleReviewTablecontainsIVFFEs = false;
				} else {
					sampleReviewTablecontainsIVFTiffs = false;
					sampleReviewTablecontainsIVFFEs = true;
				}
			} else {
				sampleReviewTablecontainsIVFWfs = false;
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
	 */
	public Dimension getDialogSize()
	{
		return (new Dimension(450, 450));
	}
	
	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle()
	 */
	public String setDialogTitle()
	{
		// Depends on isFEFileAnalysis, so the flag must be set before the framework asks for the
		// title.
		if(isFEFileAnalysis)
			return CGHMessages.getMessage(83709);
		else
			return CGHMessages.getMessage(31035);
	}

	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
	 */
	public void dialogClosing()
	{
		// Closing the window goes through the same path as Cancel and Escape, so the saved pack
		// info and the IVF reference combination are cleared.
		dialogClose();
	}

	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
	 */
	public void dialogClosed()
	{
        
	}

	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
	 */
	public boolean closeOnSuccess()
	{
		return true;
	}

	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
	 */
	public void setDataInWorkSpace(WorkSpace ws)
	{	
	}

	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
	 */
	public void showDataInDialog(WorkSpace ws)
	{	
	}

	/* (non-Javadoc)
	 * @see com.telvizo.cgh.application.framework.CGHDialog#createUI(javax.swing.JPanel)
	 */
	public void createUI(JPanel containerPanel)
	{
		objLogger.debug("Creating Pack info dialog");
		// Must run first: the buttons and genBldReader it creates are used by the panels and
		// listeners that follow.
		this.init();
		this.setToolTips();
		containerPanel.setLayout(new BorderLayout());
		// The table panel is added before the button panel is built, because
		// createHelpOkCancelPanel reads the table field that createTablePanel assigns.
		containerPanel.add(createTablePanel(), BorderLayout.CENTER);
		containerPanel.add(createHelpOkCancelPanel(), BorderLayout.SOUTH);
		containerPanel.validate();
		// Listeners are attached only after init has created the buttons they are registered on.
		this.setupListeners();
		dlg.setResizable(true);

		// close the dialog on escape
		KeyStroke keyStoke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0,
				false);
		// Binds Escape anywhere in the window to the same close routine as Cancel.
		dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.put(keyStoke, "CloseAction");
		dlg.getRootPane().getActionMap().put("CloseAction", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				dialogClose();
			}
		});
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		// Icon path comes from the TRAY_ICON_IMAGE property, falling back to "tray_icon_cyto.png".
		Image img = toolkit.createImage(ImageResource.class.getResource(CGHUtil.getProperty("TRAY_ICON_IMAGE", "tray_icon_cyto.png")));
		dlg.setIconImage(img);
		containerPanel.repaint();
		
	}

	/**
	 * Method which returns the dialog instance
	 * @return dialog JDialog
	 */
	JDialog getDialogue()
	{
		return dlg;
	}

	/**
	 * Method which initializes all the variables
	 *
	 */
	private void init()
	{
		icoHealthy = new ImageIcon(ImageResource.class.getResource("healthy.gif"));
		icoCorrupt = new ImageIcon(ImageResource.class.getResource("corrupt.gif"));
		icoReimport = new ImageIcon(ImageResource.class.getResource("reimport.gif"));
		icoRemove = new ImageIcon(ImageResource.class.getResource("delete.gif"));
		icoUpdate = new ImageIcon(ImageResource.class.getResource("update.gif"));

		btnBackground = new JButton("Run In Background");
		
		btnOk = new JButton(CGHMessages.getMessage(81289));
		btnOk.setMnemonic(KeyEvent.VK_P);
		
		btnCancel = new JButton(CGHMessages.getMessage(5123));
		btnCancel.setMnemonic(KeyEvent.VK_C);
		
		genBldReader = new GenomeBuildReader();
	}

	/**
	 * Method to add tool tips
	 */
	private void setToolTips()
	{
		
	}

	/**
	 * Method to add listeners
	 */
	private void setupListeners()
	{
		ActionListener listener = new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// Commits any pack value still being edited in the combo, so the checks and
				// fireImport read the final column values.
				stopTableCellEditing();
				if(ae.getSource().equals(btnBackground))
				{
					MessagesDialog.showMessage("Function not implemented");
				}
				else if (ae.getSource().equals(btnOk))
				{
					// Runs only when SampleParameters had entries; if the workflow is IVF but
					// isIVF is false, or the reverse, an error is shown and OK is refused.
					if (sampleReviewTablecontainsIVFWfs != null) {
						boolean showErrorPopup = false;
						if (sampleReviewTablecontainsIVFWfs) {
							if (!isIVF) {
								showErrorPopup = true;
							}
						} else {
							if (isIVF) {
								showErrorPopup = true;
							}
						}
						if (showErrorPopup) {
							
							CGHJOptionPane
							.showMessageDialog(
									dlg,
									CGHMessages
											.getMessage(81786),
									CGHMessages
									.getMessage(81009),
									JOptionPane.ERROR_MESSAGE);
							return;
						} else if ((isFEFileAnalysis && sampleReviewTablecontainsIVFTiffs != null && sampleReviewTablecontainsIVFTiffs)
								|| (!isFEFileAnalysis && sampleReviewTablecontainsIVFFEs != null && sampleReviewTablecontainsIVFFEs)) {
							CGHJOptionPane.showMessageDialog(
									dlg,
									CGHMessages
											.getMessage(83774),
									CGHMessages
									.getMessage(81009),
									JOptionPane.ERROR_MESSAGE);
							return;
						}
					}
					if (isIVF) {
						if((duplicateArrays != null)&&(duplicateArrays.length()>0))
						{
							// Splitting on "," counts the names because they were joined with ",
							// ".
							String [] duplicateNames = duplicateArrays.toString().split(",");
							// If only one file would remain after removing duplicates the import
							// stops with an error; otherwise a warning is shown and it continues.
							// Example: 3 files with 2 duplicates leaves 1, so error; 4 files with
							// 1 duplicate leaves 3, so warning.
							if((sampleData.size()-duplicateNames.length) == 1){
								CGHJOptionPane
								.showMessageDialog(
										CGHUIManager
												.getParentComponent(),
										CGHMessages.getPattern(83848,
												new Object[] { duplicateArrays
														.toString() }),
										CGHMessages
												.getMessage(83767),
										JOptionPane.ERROR_MESSAGE);
								return;
							}else{
								CGHJOptionPane
								.showMessageDialog(
										CGHUIManager
												.getParentComponent(),
										CGHMessages.getPattern(83768,
												new Object[] { duplicateArrays
														.toString() }),
										CGHMessages
												.getMessage(83767),
										JOptionPane.WARNING_MESSAGE);
							}
							
							
						}
						// This dialog is hidden, not closed, so it can be passed to the IVF dialog
						// as its owner.
						dlg.setVisible(false);

						// show IVF dialog
						SamplePackIVFInfoDialog ivfinfo = new SamplePackIVFInfoDialog();
						try {
							ivfinfo.setSampleData(sampleData,dlg);
							ivfinfo.setFEFileAnalysis(isFEFileAnalysis);
							ivfinfo.display();
							// Imports only if nothing has been imported yet and the IVF dialog
							// left a reference sample channel combination in the workspace.
							if (packInfo.isEmpty() && ws.get(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION) != null) fireImport();
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}
					else {
						// The non-IVF path records that the current sample is not IVF before
						// importing.
						WorkSpace.getInstance().set(
								CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE, false);
						fireImport();
					}
				}
				else if (ae.getSource().equals(btnCancel))
					dialogClose();
				else if (ae.getSource().equals(ivfCheckbox))
				{
				}
			}
		};
		// One listener serves all four sources and dispatches on the event source.
		btnBackground.addActionListener(listener);
	    ivfCheckbox.addActionListener(listener);
		btnOk.addActionListener(listener);
		btnCancel.addActionListener(listener);
		
	}

	/** Checks whether all selected tif images are of non single cell AMADIDs */

	private boolean ifAllNonSingleCellAmadidSelected()
	{
				
		// Returns true only when every table row is a TIFF whose design is not single-cell, and
		// lists those designs in an error message. A text-file row is not counted, so any text row
		// makes the result false; an empty table gives 0 == 0 and returns true. Any unexpected
		// exception returns false.
		try
		{
			List<String> nonSupportIdAmadIds = null;
			Object object = ws
			.get(CytoWorkspaceKeys.NON_SUPPORTED_SINGLE_CELL_AMADIDS);

			if(object != null)
				nonSupportIdAmadIds = (List<String>) object;
			
			String designIdWithImageName = "";
		
			boolean hasNonSingleCellTiffImage = false;
			int countOfNonSingleCellTiffImages = 0;
					
			for (int index = 0; index < table.getRowCount(); index++)
			{
				
				try
				{
					String imageName = table.getValueAt(index, 1).toString();

					// Rows that are not text files are treated as TIFF images and checked through
					// their barcode.
					if(!CytoUtil.isTextFile(imageName)) // if image file is .tif file
					{
					String barcode = UtilityUtil.getBarcodeFromImage(imageName); //To get the barcode
					String designId = CGHUtil.getDesignIdentifier(barcode);  //Get AmadId
					
					//if tif is of non_singleCell
					if(!CytoUtil.isSingleCellAmadid(designId))
					{
						hasNonSingleCellTiffImage = true;
						// Each entry is added as a new line of the form "design (file name)",
						// keeping only the part after the last path separator.
						designIdWithImageName += "\n"+designId + " ("
								+ imageName.substring(
										imageName.lastIndexOf(File.separator) + 1,
										imageName.length()) + ")";
						countOfNonSingleCellTiffImages++;
					}
					}
				}
				catch (CGHException e)
				{
					e.printStackTrace();
				}
				
			}
			if ((hasNonSingleCellTiffImage)&&(designIdWithImageName.length() > 0))
			{
				CGHJOptionPane.showMessageDialog(dlg,
						CGHMessages.getMessage(81781) + designIdWithImageName,
						CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
			}
			
			if(countOfNonSingleCellTiffImages != table.getRowCount())
				return false;
			else
				return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		
	}

	
	/** Checks whether the selected tif images mix single cell and non single cell AMADIDs */
	
	private boolean ifBothSingleCellAndNonSingleCellAmadidTiffImages()
	{
		// Returns true, after showing an error, only when the TIFF rows include both single-cell
		// and non-single-cell designs. A row whose design lookup throws CGHException is skipped,
		// and any other exception returns false.
		try
		{
			boolean hasSingleCellTiffImage = false;
			boolean hasNonSingleCellTiffImage = false;
			List<String> nonSupportIdAmadIds = null;
			
			Object object = ws
			.get(CytoWorkspaceKeys.NON_SUPPORTED_SINGLE_CELL_AMADIDS);

			if(object != null)
				nonSupportIdAmadIds = (List<String>) object;
			String designIdWithImageName = "";
			
			for (int index = 0; index < table.getRowCount(); index++)
			{
				try
				{
					String imageName = table.getValueAt(index, 1).toString();

					if(!CytoUtil.isTextFile(imageName)) // if image file is .tif file
					{
					String barcode = UtilityUtil.getBarcodeFromImage(imageName);//To get the barcode
					String designId = CGHUtil.getDesignIdentifier(barcode);  //Get AmadId
					
					if(CytoUtil.isSingleCellAmadid(designId))
					{
						hasSingleCellTiffImage = true;						
					}
					else//if tif is of non singleCell
					{
							hasNonSingleCellTiffImage = true;
							designIdWithImageName += "\n"+designId + " ("
									+ imageName.substring(
											imageName.lastIndexOf(File.separator) + 1,
											imageName.length()) + ")";
							
					}
				}
				}
				catch (CGHException e)
				{
					e.printStackTrace();
				}
				
			}
			if ((hasSingleCellTiffImage
					&& hasNonSingleCellTiffImage))
			{
				if(designIdWithImageName.length() > 0)
				{
					CGHJOptionPane.showMessageDialog(dlg,
							CGHMessages.getMessage(81786)+CGHMessages.getPattern(81787, new Object[] {designIdWithImageName}),
							CGHMessages.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
				}
				else
				CGHJOptionPane.showMessageDialog(dlg,
						CGHMessages.getMessage(81786),
						CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
				return true;
			}
			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		return false;
	}

	/**
	 * This is a custom method which is called when the user clicks 'Ok' without IVF selected.
	 */
	public void fireImport()
	{
		// Joins the pack column with "|" into packInfo, for example rows "1", "2", "4" give
		// "1|2|4". The last value is read at index rowCount-1, so at least one row is required.
		close();
		for (int i = 0; i < table.getRowCount()-1; i++) {
			packInfo += (((String) table.getValueAt(i, 2)) + "|");
		}

		// For a non-IVF import any IVF reference combination left in the workspace is removed
		// before the pack info is saved.
		if (!isIVF) WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
		packInfo += ((String) table.getValueAt(table.getRowCount()-1, 2));
		//save pack info as string in current workflow
		CGHUtil.saveParameterInCurrentWorkflow(501,
				"CURRENT_IMAGE_PACK_INFO",
				"CURRENT_IMAGE_PACK_INFO", "String",
				packInfo);
		
	}
	
	/**
	 * This is a custom method which is called when the user clicks 'Cancel'.
	 */
	private void dialogClose()
	{
		// Saves an empty pack info and clears the IVF reference combination, so a cancelled dialog
		// leaves neither value behind.
		objLogger.debug("Image importing was cancelled.");
		
		//clear the pack info in the current workflow
		CGHUtil.saveParameterInCurrentWorkflow(501,
				"CURRENT_IMAGE_PACK_INFO",
				"CURRENT_IMAGE_PACK_INFO", "String",
				"");
		
		//added for removing the value from WS of IVF genome mixed table
		WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
		
		close();
	}
	
	/**
	 * creates panel of ivf pack info table
	 * @return  pack info table panel   
	 */
	private JPanel createTablePanel()
	{
		JPanel containerPanel = new JPanel();
		containerPanel.setLayout(new BorderLayout());
		containerPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		// Assigns the field that later steps, such as createHelpOkCancelPanel and fireImport,
		// read.
		table = createTable();
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(table);
		// The panel has no children yet, so this copies its preferred size before the scroll pane
		// is added.
		scrollPane.setPreferredSize(containerPanel.getPreferredSize());
		containerPanel.add(scrollPane);
		return containerPanel;
		
	}
	
	/**creates panel of IVF check box and Ok Cancel buttons
	 * @return IVF check box and Ok Cancel button panel
	 *   
	 */
	private JPanel createHelpOkCancelPanel()
	{
		JPanel containerPanel = new JPanel();
		containerPanel.setLayout(new BorderLayout(2, 2));
		JPanel checkBoxpPanel = new JPanel();

		// These counters are compared with the row count below to decide whether the IVF checkbox
		// is selected or enabled.
		int feImageCount = 0;
		int textFileCount = 0;
		boolean isAllArrayAmadidsSingelCell = true;
		String dyeSwapIdentifier = null;
		for (int i = 0; i < table.getRowCount(); i++) {

			// Counts feature-extraction images whose pack value is "1".
			if(((String) table.getValueAt(i, 2)).equals("1")&&CytoUtil.isFEImage(((File) table.getValueAt(i, 1)).getAbsolutePath())){
				feImageCount ++ ;
			}
 			// Text files are counted; every other row is checked for a single-cell design.
 			if(CytoUtil.isTextFile(((File) table.getValueAt(i, 1)).getAbsolutePath())){
				textFileCount++ ;
			}
 			else
 			{
 				String barcode = UtilityUtil
					.getBarcodeFromImage(((File) table.getValueAt(i, 1)).getAbsolutePath());
 				String arrayName = null;
 				try
				{
					arrayName = CGHUtil
					.getDesignIdentifier(barcode);
				} catch (CGHException e) {
					e.printStackTrace();
				}
 				if(!CytoUtil.isSingleCellAmadid(arrayName))
 				{
 					isAllArrayAmadidsSingelCell = false;
 					// The loop stops at the first non-single-cell design, so the two counters
 					// cover only the rows up to that point.
 					break;	
 				}
 				
 			}
		}
		checkBoxpPanel.add(ivfCheckbox);
		// If every row is a text file, the checkbox starts selected.
		if(textFileCount == table.getRowCount())
		{
			ivfCheckbox.setSelected(true);
		}

		
		/* enable the chechBox if selected set of arrays are SIngle cell arrays */
		if (feImageCount == table.getRowCount()) {

			// All rows being single-pack feature-extraction images disables the checkbox without
			// changing its selection.
			ivfCheckbox.setEnabled(false);

		} else if (isAllArrayAmadidsSingelCell) {
			// Only single-cell designs: IVF is enabled and preselected when the workflow's IVF
			// state is unknown or IVF, and isIVF is synced to it.
			if (sampleReviewTablecontainsIVFWfs == null
					|| (sampleReviewTablecontainsIVFWfs != null && sampleReviewTablecontainsIVFWfs)) {
				ivfCheckbox.setEnabled(true);
				ivfCheckbox.setSelected(true);

				/* set isIVF */
				isIVF = ivfCheckbox.isSelected();
			}
		} else if (!isAllArrayAmadidsSingelCell) {
			ivfCheckbox.setEnabled(false);
		}

		// For a feature-extraction analysis, IVF stays available only if every barcode prefix (the
		// text before "_") occurs at least twice.
		if (isFEFileAnalysis) {

			boolean disableIVF = false;

			/*
			 * count the occurrences of each barcode
			 */
			if (sampleData.size() != 1) {
				Map<String, Integer> barcodeCountMap = new HashMap<String, Integer>();
				for (int i = 0; i < table.getRowCount(); i++) {
					try {
						String barcode = DyeFlipDialog
								.getBarcode(((File) table.getValueAt(i, 1))
										.getAbsolutePath());

						// A barcode without "_" makes substring throw; the error is logged and
						// that row is left out of the count.
						String trimmedBarcode = barcode.substring(0,
								barcode.indexOf("_"));
						Integer countOccuanceofbarcode = barcodeCountMap
								.get(trimmedBarcode);
						int occuanceCount = 0;
						if (countOccuanceofbarcode != null) {
							occuanceCount = countOccuanceofbarcode;
						}
						occuanceCount++;
						barcodeCountMap.put(trimmedBarcode, occuanceCount);
					} catch (Exception ex) {
						objLogger.error(new CGHException(
								1000, ex));
					}
				}
				/*
				 * disable the IVF checkbox if any barcode occurs only once
				 */

				Set<String> keySet = barcodeCountMap.keySet();
				for (Iterator<String> iterator = keySet.iterator(); iterator
						.hasNext();) {
					String barcode = iterator.next();
					// Example: prefixes A, A, B give B a count of 1, so IVF is disabled.
					if (barcodeCountMap.get(barcode) == 1) {
						disableIVF = true;

						break;

					}

				}
			} else {
				// A single sample can never be paired, so IVF is disabled.
				disableIVF = true;

			}

			if (disableIVF) {
				// disableIVFCheckBox clears the selection but not the flag, so isIVF is reset here
				// as well.
				disableIVFCheckBox();
				isIVF = false;
			}

		}
		
		// Runs on every toggle, unchecking included, and undoes the selection when a rule forbids
		// IVF; the final state is copied into isIVF.
		ivfCheckbox.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				
				JCheckBox ic = (JCheckBox) e.getSource();
				
				for (int index = 0; index < table.getRowCount(); index++)
				{
					String fileName = table.getValueAt(index, 1).toString();
					if(!(CytoUtil.isTextFile(fileName)))// if image file is .tif file
					{
						
						// A TIFF row with pack value 1 cannot be used for IVF.
						if (Integer.parseInt(table.getValueAt(index, 2).toString()) == 1) {
							CGHJOptionPane
							.showMessageDialog(
									dlg,
									CGHMessages
											.getMessage(81788),
									CGHMessages
									.getMessage(81009),
									JOptionPane.ERROR_MESSAGE);
							ic.setSelected(false);
							return;
						}
					}
					
				}
				
				// An existing workflow known to be non-IVF rejects IVF.
				if ((sampleReviewTablecontainsIVFWfs != null && !sampleReviewTablecontainsIVFWfs)) {

					CGHJOptionPane
					.showMessageDialog(
							dlg,
							CGHMessages
							.getMessage(81786),
							CGHMessages
							.getMessage(81009),
							JOptionPane.ERROR_MESSAGE);
					
					ic.setSelected(false);
					return;
				}
				// Both helpers show their own error messages before the selection is cleared.
				if (ifBothSingleCellAndNonSingleCellAmadidTiffImages())
					ic.setSelected(false);
				else if (ifAllNonSingleCellAmadidSelected())
					ic.setSelected(false);
				isIVF = ic.isSelected();
				

			}
		});
		
		// Only OK and Cancel are placed on the panel.
		JPanel buttonsContainerPanel = new JPanel(new FlowLayout(
				FlowLayout.RIGHT));

		
		buttonsContainerPanel.add(btnOk);
		buttonsContainerPanel.add(btnCancel);
		
		JPanel btnCheckPanel = new JPanel(new BorderLayout());
		btnCheckPanel.add(checkBoxpPanel,BorderLayout.WEST);
		btnCheckPanel.add(buttonsContainerPanel,BorderLayout.EAST);
		containerPanel.add(btnCheckPanel, BorderLayout.SOUTH);
		
		return containerPanel;
	}
	
	/**creates ivf pack info table
	 * @return  pack info table  
	 */
	@SuppressWarnings("serial")
	private JTable createTable()
	{
		objLogger.debug("Started importing fe files table creation");
		// The model constructor reads the workflow parameters and builds all rows, so the table's
		// content is fixed at this point.
		GEMLGenomeSetterTableModel tblModel = new GEMLGenomeSetterTableModel();
		JTable table = new JTable(tblModel);
		TableColumnModel colModel = table.getColumnModel();
		// These are the only pack counts the combo offers.
		String[] comboValues = { "1", "2", "4", "8" };
		// Only column 0 gets its width limits; the other widths passed are ignored by
		// tableColumnModifier.
		tableColumnModifier(colModel, 0, tblModel.getColumnName(0),
				new LabelCellRenderer(), null, 10, 40);
		tableColumnModifier(colModel, 1, tblModel.getColumnName(1),
				new LabelCellRenderer(), null, 200, 350);
		tableColumnModifier(colModel, 2, tblModel.getColumnName(2),
				new LabelCellRenderer(), new ComboCellEditor(comboValues), 110,
				110);
		
		 
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		
		table.getTableHeader().setReorderingAllowed(false);
		
			// Hides the pack column during a feature-extraction analysis.
			if(isFEFileAnalysis){
				setColumnRenderer(table);
			}
		return table;
	}
	
	
	// hide the pack column in the sample pack info dialog
	// it should be applicable only for modify batch importing scenario i.e. fe file analysis
	private void setColumnRenderer(JTable table) {
		// Setting both limits to 0 hides the column while the model still holds its values, so
		// fireImport can still read them.
		TableColumn col = table.getColumnModel().getColumn(2);
		col.setMinWidth(0);
		col.setMaxWidth(0);
	}

	/**
	 * sets up a table column
	 * @param colModel column model of the table
	 * @param columnIndex index of the column
	 * @param headerValue header text
	 * @param cellRenderer renderer of the cells
	 * @param editor editor of the cells
	 * @param minWidth minimum width, applied to the first column only
	 * @param maxWidth maximum width, applied to the first column only
	 */
	@SuppressWarnings("unused")
	private void tableColumnModifier(TableColumnModel colModel,int columnIndex,String headerValue,TableCellRenderer cellRenderer, TableCellEditor editor,int minWidth,int maxWidth)
    {
    	
        //Header
        colModel.getColumn(columnIndex).setHeaderValue(headerValue);
        // Each header uses the application's header renderer, whatever header value is passed.
        colModel.getColumn(columnIndex).setHeaderRenderer(new CGHHeaderRenderer(true));
        
        //cell Renderer
        colModel.getColumn(columnIndex).setCellRenderer(cellRenderer);
        
        colModel.getColumn(columnIndex).setCellEditor(editor);
        
        if(columnIndex == 0)
        {
             colModel.getColumn(columnIndex).setMinWidth(minWidth);
             colModel.getColumn(columnIndex).setMaxWidth(maxWidth);
        		
        }
        
    }
	
	
	/**
	 * stops the editing of the table cell
	 */
	public void stopTableCellEditing()
	{
		// stopCellEditing pushes the combo value into the model through the editor's
		// getCellEditorValue.
		if(table.isEditing())
		{
			table.getCellEditor().stopCellEditing();
		}
	}
    /**
     * Table Column Renderer
     */
	private class LabelCellRenderer extends JLabel implements TableCellRenderer
    {
		private static final long serialVersionUID = 1L;

		public LabelCellRenderer() {
            // NOP
        }

        public Component getTableCellRendererComponent(
            JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column)
        {
       
        	// One label instance is reused for every cell, so each branch sets its own text and,
        	// except column 1, its colors. Column 0 shows the row number on grey.
        	if(column == 0)
        	{
        		setText("" +  value );
        		setHorizontalAlignment(SwingConstants.CENTER);
        		this.setBackground(new Color(200,200,200));
        		this.setOpaque(true);
        	}
        	else if(column == 1)
        	{
        		// Column 1 holds a File, and only its name is shown.
        		setText(" " + ((File) value).getName() );
        	}
        	else
        	{
        		// Yellow marks pack cells the user may edit, that is rows whose design was not
        		// found.
        		if(column == 2 && table.getModel().isCellEditable(row, column))
        		{
        			this.setBackground(Color.yellow);
        			this.setOpaque(true);
        		}
        		else
        		{
        			this.setBackground(Color.white);
        			this.setOpaque(true);
        		}
        		setText(" " + (String) value); 
        	}
        	
	        return this;
        }
        
    }
    /**
	 * Table Column Editor
	 */
	private class ComboCellEditor extends AbstractCellEditor implements
			TableCellEditor {

		private static final long serialVersionUID = 1L;
		JComboBox combo;
		/**
		 * The listener is kept so it can be removed before the combo is reused for another cell.
		 */
		ActionListener listener = null;

		// constructor which is used to set the values to jcombo
		public ComboCellEditor(String[] values) {
			if (values != null) {
				combo = new JComboBox(values);
			} else {
				combo = new JComboBox();
			}
		}

		/*
		 * Prepare the editor by setting the value in jCombo
		 * method called by JTable through the events getTableCellEditorComponent
		 * and prepare editor(in between it calls isCellEditable()).
		 */

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, final int row, final int column) {

			// preparing JCombo editor by selecting the values under it
			combo.removeActionListener(listener);
			// setSelectedItem fires an action event, so the previous cell's listener must be
			// removed first or the new value would be written into the old row.
			combo.setSelectedItem(value);

			/*
			 * add listener which applies the selection to the edited cell.
			 */
			listener = new ActionListener() {
				public void actionPerformed(ActionEvent ea) {
					// row and column are captured from the cell being edited, so the selection is
					// applied to that cell.
					perform(row, column, (String) combo.getSelectedItem());
				}
			};
			combo.addActionListener(listener);

			// return JCombo as editor
			return combo;
		}

		// applies the selected value to the table and stops editing
		private void perform(int row, int col,String value) {
			// A null selection is ignored and editing stays open.
			if(value!=null)
			{
				table.setValueAt(value, row, col);
				// The model stores values only for column 2, so writing to column col-1 does not
				// replace the stored file.
				table.setValueAt(genBldReader.getSpecieName(value), row, col-1);
				// The listener is removed before editing stops so later combo changes do not write
				// into this row.
				combo.removeActionListener(listener);
				stopCellEditing();
			}
		}

		// return the value of jCombo to table model
		public Object getCellEditorValue() {
			return combo.getSelectedItem();
		}

	}
	private class GEMLGenomeSetterTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;
		/**
		 * Rows carry a fourth, hidden slot: a Boolean that is true when the row's design was found
		 * or the file is text; it controls whether the pack cell can be edited.
		 */
		private String[] columnNames = {CGHMessages.getMessage(80473) , CGHMessages.getMessage(10096) , CGHMessages.getMessage(80551) };
		private ArrayList<Object[]>data = new ArrayList<Object[]>();
		
		/**
         * Constructor which sets the data
         */
        GEMLGenomeSetterTableModel()
        {
        	
        	// Cleared first so sampleData has exactly one entry per row built below.
        	sampleData.clear();
        	String[] fileNames = null;
        	String[] ivfNames = null;
        	ArrayList<String >tempFileNames = new ArrayList<String>();
        	
        	// The IVF feature-extraction file list is used if present; otherwise the image import
        	// list is read.
        	String parameterValues = CGHUtil
        			.getParameterValueofCurrentWorkflow("WS_CURRENT_IVF_FE_IMPORT");
        	Map<String, HashMap<String, String>> singleCellFEFileMap = new HashMap<String, HashMap<String, String>>();
        	if (parameterValues != null && !parameterValues.trim().isEmpty()) {
        		ivfNames = CGHUtil
        				.convertPipeSeperatedStringToStringArray(parameterValues);
        	}
        	if (ivfNames == null) {
        		parameterValues = CGHUtil
        			.getParameterValueofCurrentWorkflow("WS_CURRENT_IMAGE_IMPORT");
				if (parameterValues != null
						&& parameterValues.trim().length() > 0) {
					fileNames = CGHUtil
							.convertPipeSeperatedStringToStringArray(parameterValues);
				}
				if (fileNames != null) {
					for (int index = 0; index < fileNames.length; index++) {
						tempFileNames.add(fileNames[index]);
					}
				}
        		
        		
        	} else {
        		for (int index = 0; index < ivfNames.length; index++) {
        			tempFileNames.add(ivfNames[index]);
        		}
        		
        		HashMap<String, String> hashMap = null;
        		
        		// Repeated arrays are collected only for the IVF feature-extraction list.
        		duplicateArrays = new StringBuilder(); 
        		for (int index = 0; index < ivfNames.length; index++) {
        			
        			try {
						// The barcode is split at the first "_": "AB_1_2" gives barcode "AB" and
						// array "1_2"; without "_" the array part is the whole barcode.
						String barcode = DyeFlipDialog.getBarcode(ivfNames[index]);
						String arrayName = barcode.substring(barcode.indexOf("_") + 1);
						if (barcode.indexOf("_") != -1) {
							barcode = barcode.substring(0, barcode.indexOf("_"));
						}
						if (!singleCellFEFileMap.containsKey(barcode)) {
							singleCellFEFileMap.put(barcode,
									new HashMap<String, String>());
						}
						// A second file with the same barcode and array is not stored in the map;
						// its file name is added to duplicateArrays instead.
						if (singleCellFEFileMap.get(barcode).get(arrayName) == null) {
							singleCellFEFileMap.get(barcode).put(arrayName,
									ivfNames[index]);
						} else {
							if (duplicateArrays.length() > 0)
								duplicateArrays.append(", ");
							duplicateArrays
									.append(ivfNames[index]
											.substring(ivfNames[index]
													.lastIndexOf(File.separator) + 1));
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
        			
        		}
        	}
        	
        	//add map to workspace
        	WorkSpace.getInstance().set(
    				CytoWorkspaceKeys.SINGLECELL_FE_FILES, singleCellFEFileMap);
        	
        	
        	// Whichever list was read becomes the row order; the row number in column 0 is the
        	// index plus one.
        	fileNames = tempFileNames.toArray(new String[0]);
        	
        	String nonExistantGEMLFileList="";
        	for (int index = 0; index < fileNames.length; index++)
        	{
        		File fileObj = new File(fileNames[index]);

        		// columnNames.length + 1 makes room for the hidden design-found flag.
        		Object[] rowData = new Object[columnNames.length + 1];
        		rowData[0] = "" + (index + 1);
        		rowData[1] = fileObj;

        		// The pack count defaults to "1" and is replaced by the design's NumArrays value
        		// when that design is found.
        		String count = "1";
        		if (CytoUtil.isFEImage(fileNames[index])) {
        			Boolean isExists = true;

        			// To get the barcode
        			String barcode = UtilityUtil
        					.getBarcodeFromImage(fileNames[index]);
        			if (barcode != null) {
        				try {
        					String arrayName = CGHUtil
        							.getDesignIdentifier(barcode);
        					Design[] designs = ws.getDesigns()
        							.getAllDesignsByName(arrayName);
        					if (designs != null && designs.length > 0) {
								HashMap<String, Object> designGeneralInfo = designs[0]
										.getGeneralInfo();
								if (designGeneralInfo != null) {
									Object numOfArraysObj = designGeneralInfo
											.get("NumArrays");
									if (numOfArraysObj != null) {
										count = Integer.valueOf(
												numOfArraysObj.toString())
												.toString();
									}
								}
							} else {
        						// A missing design makes the pack cell editable and adds the file
        						// name to the list reported after the loop.
        						isExists = false;
        						if (nonExistantGEMLFileList.trim().length() == 0) {
        							nonExistantGEMLFileList = fileObj.getName();
        						} else {
        							nonExistantGEMLFileList = nonExistantGEMLFileList
        									+ ",\n" + fileObj.getName();
        						}
        					}

        				} catch (CGHException ex) {
        					// A failed design lookup is logged, and the row keeps pack "1" and
        					// stays non-editable.
        					objLogger.error(new CGHException(1000, ex).toString());
        				}

					}
        			rowData[2] = count;

        			rowData[3] = isExists;

        		} else if (CytoUtil.isTextFile(fileNames[index])) {
					// Text files get pack "1" and are never editable; files that are neither type
					// leave slots 2 and 3 null.
					rowData[2] = count;
					rowData[3] = true;
				}
				data.add(rowData);
				
				sampleData.add(new String[] {(String) rowData[0],
						fileObj.getName(), count });

				// Empties the IVF feature-extraction parameter, so the next dialog built in this
				// workflow reads the image import list instead.
				CGHUtil.saveParameterInCurrentWorkflow(
						501,
						"WS_CURRENT_IVF_FE_IMPORT",
						"WS_CURRENT_IVF_FE_IMPORT",
						"STRING", "");

			}
			// One message lists all files whose design was not found.
			if (nonExistantGEMLFileList.trim().length() > 0) {
				CGHJOptionPane
						.showMessageDialog(
								dlg,
								CGHMessages
										.getMessage(31830)
										+ nonExistantGEMLFileList,
								CGHMessages.getMessage(31831),
								JOptionPane.INFORMATION_MESSAGE);
			}      
		}
		
		public int getRowCount()
		{
			if(data != null)
				return data.size();
			else
				return 0;
		}
		
		public int getColumnCount()
		{
			return columnNames.length;
		}
		
		public String getColumnName(int column)
		{
			return columnNames[column];
		}
		
		public Class<?> getColumnClass(int columnIndex)
		{
			// The class is taken from row 0, so this depends on at least one row existing.
			return getValueAt(0, columnIndex).getClass();
		}
		public boolean isCellEditable(int row, int column)
		{
			Object[] values = data.get(row);
			
			// Only the pack column is editable, and only where the hidden flag is false.
			if(column == 2 && !(Boolean)values[3])
			{
					return true;
			}
			else
				return false;
		}
		public Object getValueAt(int row, int column)
		{
			return (data.get(row)[column]);
		}
		
		/**
		 * Null, "-", and values equal to the current one are ignored. Only column 2 is stored; a
		 * different value in another column is not stored but still fires a table change.
		 */
		public void setValueAt(Object value, int row, int column)
		{
			//Cell cannot be modified
			if(column == 3)
				return;

			if (value == null || "-".equals(value))
			{
				
			}
			else if (!data.get(row)[column].equals(value))	
			{
				
				if(data.size() > row)
				{
					if(column == 2)
						data.get(row)[column] = value;
					
					fireTableDataChanged();
				}
			}
		}
		
		}

	public boolean isFEFileAnalysis() {
		return isFEFileAnalysis;
	}

	public void setFEFileAnalysis(boolean isFEFileAnalysis) {
		this.isFEFileAnalysis = isFEFileAnalysis;
	}

	
	/**
	 * Leaves isIVF unchanged; callers that need it false must reset it themselves.
	 */
	public void disableIVFCheckBox() {
		ivfCheckbox.setEnabled(false);
		ivfCheckbox.setSelected(false);

	}

	}
