/*
 * Runs a two-pane Swing dialog for configuring single-cell samples per slide. The left
 * SortableTable lists each multi-pack image from sampleData, then each barcode from the
 * workspace's SINGLECELL_FE_FILES map. The right area shows the SingleCellConfigurationRightPanel
 * stored in panelMap under the selected row's column-1 name. Selection changes, Next, Previous and
 * Remove check the outgoing row with sampleNameCheck before moveToNextOrPrevTiffImage swaps the
 * panel. Tab-separated sample templates can be written from, or read back into, the panels'
 * per-array combo boxes and text fields. Finish turns checked configuration rows into
 * SingleCellDataStructure lists grouped by barcode and stores them in the WorkSpace.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.SingleCellExternalReference;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.cytogenetic.CytoAberrationImageFactory;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.CghDAO;
import com.telvizo.cgh.dal.persistence.PGSQLSingleCellExternalReferenceDAO;
import com.telvizo.cgh.dal.persistence.PGSQLSingleCellSaveExternalReferenceParameters;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.graphicComponents.CGHMessageBox;
import com.telvizo.cgh.util.CGHProgressThreadWithotCancelButton;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.labs.lsibeans.BrowserLauncher;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayableUtils;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.ShadowSettings;
import com.jidesoft.tooltip.shadows.DropShadow;
import com.jidesoft.tooltip.shadows.RightBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.log4j.Logger;

public class SamplePackIVFInfoDialog extends CGHDialog 
{
	/**
	 * Pack-count value that marks a sampleData row as single-pack. createIVFPanel keeps such rows
	 * out of the table and collects their names in singlePacktiffImage. finishButtonAction then
	 * adds each one as an unconfigured one-entry group.
	 */
	public static final String SINGLE_PACK = "1";
	/**
	 * Template file name. importTemplateAction preselects it in the "temp" folder next to the
	 * cached data directory, and generateImportSampleFile writes it into whichever temp folder it
	 * settles on.
	 */
	public static final String SAMPLE_FILE_NAME = "SampleFile.txt";
	/**
	 * Column 0 holds a running row number, column 1 the image name or FE barcode, and column 2 the
	 * pack count. The column-1 value is the key into panelMap, so most methods read it with
	 * getValueAt(row, 1). createIVFPanel replaces this instance with a sortable one built on a
	 * read-only model.
	 */
	public SortableTable tiffImageTable = new SortableTable();
	/**
	 * Rows passed in through setSampleData. Index 1 is the image name and index 2 the pack count.
	 * Index 0 is overwritten with the display number when the row enters the table.
	 */
	private ArrayList<String[]> sampleData = new ArrayList<String[]>();
	/**
	 * One configuration panel per table row, keyed by the row's column-1 value. The Remove action
	 * deletes entries together with their rows. Every lookup by a visible row therefore expects a
	 * matching entry.
	 */
	public HashMap<String, SingleCellConfigurationRightPanel> panelMap = new HashMap<String, SingleCellConfigurationRightPanel>();
	private JPanel mainRightPanel = new JPanel(new BorderLayout());
	private static Logger objLogger = Logger.getLogger(SamplePackIVFInfoDialog.class.getName());
	private WorkSpace ws = WorkSpace.getInstance();
	/**
	 * The dialog that opened this one. Both cancel paths make it visible again, so it must be set
	 * through setSampleData before the user can close this dialog.
	 */
	private JDialog samplInfoDlg;
	/**
	 * Names of single-pack images skipped when the table is built. They are turned into
	 * unconfigured sample groups at finish, and the list is cleared afterwards.
	 */
	private List<String> singlePacktiffImage = new ArrayList<String>();
	private JButton finishButton = new JButton(CGHMessages.getMessage(81702));
	private JButton exportButton = new JButton(CGHMessages.getMessage(83240));
	private JButton deleteButton = null;
	/**
	 * While false, sampleNameCheck runs the duplicate-name and name-validation checks before its
	 * empty-field check. When true, only the empty-field check runs.
	 */
	boolean isApplyConfiguration = false;
	/**
	 * Row whose panel is on display. The selection listener checks this row before letting the
	 * selection move, and puts the selection back here when the check fails.
	 */
	protected int lastSelectedRow = 0;
	/**
	 * When true, the selection listener snaps any new selection back to lastSelectedRow without
	 * running the other checks.
	 */
	protected boolean isInvalidSampleName = false;
	protected Color redChannelColor = Color.RED;
	/**
	 * Color(int) reads the value as packed RGB. 100 * 256 = 25600 = 0x006400, which gives red 0,
	 * green 100 and blue 0. getConfigureColorPanel replaces this value when the workspace holds
	 * GREEN_CHANNEL_COLOR.
	 */
	protected Color greenChannelColor = new Color(100 * 256);
	/**
	 * Barcode → (slot key → FE file path), copied from the SINGLECELL_FE_FILES workspace value.
	 * Slot keys such as "2_1" are turned into array numbers with getActualArrayNo. The map feeds
	 * the FE rows of the table, the file-name balloon, and the red/green file lookup at finish.
	 */
	Map<String,HashMap<String,String>> arraysMap = new HashMap<String, HashMap<String,String>>();
	private boolean isFEFileAnalysis = false;
	CGHProgressThreadWithotCancelButton progressThread = new CGHProgressThreadWithotCancelButton(dlg);
	/**
	 * The balloon showing FE file names and its content panel. Both are kept in fields so the
	 * previous balloon can be hidden, and so the popup can treat clicks on the content panel as
	 * inside it.
	 */
	private BalloonTip feFileNameToolTip = null;
	private JPanel feFileNameToolTipPanel = null;
	/**
	 * Reference size used by getDialogSize when the screen-specific sizing property is on.
	 */
	private int defaultScreenWidth = 1250;
	private int defaultScreenHeight = 704;
	/**
	 * Display names collected during finish. They are merged with the workspace's
	 * IVF_WORKFLOWS_GDN list and written back to it for every row.
	 */
	private List<String> gdns  = new ArrayList<String>();
	
	/**
	 * Sizes the dialog from the main frame, or from the screen when no frame exists. By default,
	 * large enough frames get the fixed size plus 15% when that fits, otherwise the fixed
	 * 1250x704. Example: a 1920x1080 frame gives 1824x972, which beats 1437x809, so 1437x809 is
	 * returned. A 1366x768 frame gives 1297x691: the width passes the 1250 threshold but 1437 does
	 * not fit, so 1250x704 is returned. With the property off, or with a frame under both limits,
	 * 95% by 90% of the frame is used.
	 */
	@Override
	public Dimension getDialogSize()
	{
		dlg.setResizable(true);
		boolean IS_CONFIGURABLE = CGHUtil.getProperty("SINGLE_CELL_DIALOG_SIZE_SCREEN_SPECIFIC", true);
		Dimension dim = CGHUIManager.frame != null ? CGHUIManager.frame.getBounds().getSize():Toolkit.getDefaultToolkit().getScreenSize();
		int width = dim.width * 95 / 100;
		int height = dim.height * 90 / 100;
		if (IS_CONFIGURABLE && (width >= defaultScreenWidth || height >= defaultScreenHeight)){
			int _width = defaultScreenWidth + 15*defaultScreenWidth/100;
			int _height = defaultScreenHeight + 15*defaultScreenHeight/100;
			if(_width < width && _height < height)
				return new Dimension(_width, _height);
			else
				return new Dimension(defaultScreenWidth,defaultScreenHeight);
		}else{
			return new Dimension(width, height);
		}
	}

	
	@Override
	public String setDialogTitle()
	{
		return CGHMessages.getMessage(32199);
	}
	
	@Override
	public void dialogClosing()
	{
	}
	/**
	 * Puts back the F1 panel value that showDataInDialog saved under
	 * LAST_F1_CURRENT_SELECTED_PANEL. This undoes the "Single_Cell_Configuration" marker set while
	 * the dialog was open.
	 */
	@Override
	public void dialogClosed()
	{
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, ws.get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}
	
	@Override
	public boolean closeOnSuccess()
	{
		return true;
	}

	/**
	 * Only makes this dialog the parent of progress bars shown while it is open.
	 */
	@Override
	public void setDataInWorkSpace(WorkSpace ws)
	{
		CGHUIManager.setProgressBarParentComponent(dlg);
	}

	/**
	 * Saves the current F1 panel key before overwriting it. The two set calls must stay in this
	 * order, or the saved value would already be the new marker.
	 */
	@Override
	public void showDataInDialog(WorkSpace ws)
	{
		this.ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, this.ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		this.ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Single_Cell_Configuration");
	}

	/**
	 * Builds the dialog's content: window icon, close handling, and the split pane from
	 * createIVFPanel. sampleData and isFEFileAnalysis must already be set at this point, because
	 * the table and all panels are built from them here.
	 */
	@Override
	public void createUI(JPanel rootPanel)
	{
		objLogger.debug("Creating Pack IVF info dialog");
		dlg.setResizable(false);
		String trayIconPath = CGHUtil.getProperty("TRAY_ICON_IMAGE", "tray_icon_cyto.png");
		dlg.setIconImage(Toolkit.getDefaultToolkit().createImage(
				ImageResource.class.getResource(trayIconPath)));
		
		// Closing the window is routed through the listener below. That way the cancel steps
		// (clearing the combination key and reshowing the previous dialog) run for the window
		// close button as well.
		dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		dlg.setFocusable(true);
		dlg.addWindowListener(new WindowAdapter() 
		{
			@Override
			public void windowClosing(WindowEvent winEvt) 
			{
				objLogger.debug("Image importing was cancelled.");
				// Clearing the key leaves no sample combination from this dialog in the workspace
				// after a cancel. A finish stores designGroup under the same key instead.
				ws.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
				close();
				samplInfoDlg.setVisible(true);
			}
		});
		// Escape is bound in the root pane's focused-window map to an action whose body is empty,
		// so pressing Escape leaves the dialog open.
		KeyStroke closeKS = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
		(dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)).put(
				closeKS, "CloseAction");
		(dlg.getRootPane().getActionMap()).put("CloseAction",
				new AbstractAction() 
		{
			public void actionPerformed(ActionEvent e) 
			{

			}
		});
		
		JSplitPane ivfDialogPanel;
		rootPanel.setLayout(new BorderLayout());
		ivfDialogPanel = createIVFPanel();
		rootPanel.add(ivfDialogPanel);
		rootPanel.validate();
		rootPanel.repaint();
	}


	/**
	 * Builds the left list and the right configuration area, creates one panel per row, and wires
	 * every button and table listener. The first row is selected and displayed on return. Both the
	 * initial row selection and the first-row lookups expect the table to have at least one row.
	 */
	private JSplitPane createIVFPanel()
	{
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
		 String[] columnNames = null;
		 // FE file analysis uses different headings for columns 1 and 2. All later code addresses
		 // columns only by index.
		 if(!isFEFileAnalysis){
			  columnNames =  new String[] {
				CGHMessages.getMessage(81720), 
				CGHMessages.getMessage(81721),
				CGHMessages.getMessage(81722)};
		 }else{
			 columnNames =  new String[] {
						CGHMessages.getMessage(81720), 
						CGHMessages.getMessage(83710),
						CGHMessages.getMessage(83711)};
		 }
		
		// Cells are read-only, so names and counts change only through code paths such as the
		// renumbering after Remove.
		DefaultTableModel model = new DefaultTableModel(columnNames, 0)
		{			
			@Override
			public boolean isCellEditable(int row, int col)
			{
				return false;
			}
			@Override
			public Class getColumnClass(final int columnIndex)
			{				
				return super.getColumnClass(columnIndex);
			}
		};
		
		tiffImageTable  = new SortableTable(model)
		{
		};
		
		// A single or double click in column 1 collects the last path segment of every FE file
		// registered for that row's barcode and shows them in a balloon. Image rows match no
		// barcode, so the list stays empty and showFEFileNameToolTip only hides any open balloon.
		tiffImageTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) 
			{
				Point point = e.getPoint();
				int rindex = tiffImageTable.rowAtPoint(point);
				int cindex = tiffImageTable.columnAtPoint(point);
				if((e.getClickCount()==1 || e.getClickCount()==2))
				{
					if(cindex == 1){					
					Object feFileValue = null ;
					List<String> tooltipValues = new ArrayList<String>() ;
					String feFileName = tiffImageTable.getValueAt(rindex, cindex).toString() ;
					if(feFileName != null)
					{
						// The map is read from the workspace again on each click, so the balloon
						// reflects its current contents rather than the copy taken at build time.
						feFileValue = ws.get(CytoWorkspaceKeys.SINGLECELL_FE_FILES) ;
						if(feFileValue != null && feFileValue instanceof Map)
						{
							arraysMap = (Map<String, HashMap<String, String>>) feFileValue;
						}
						if(!arraysMap.isEmpty())
						{
							for(Map.Entry<String, HashMap<String, String>> entry:arraysMap.entrySet()){
								String barcode = entry.getKey();
								if((feFileName.equalsIgnoreCase(barcode))){
									HashMap<String, String> slotMap = entry.getValue();
									for(String feFilePath : slotMap.values()){
										// Pattern.quote is needed because split takes a regex and
										// the Windows separator "\" would otherwise be an escape.
										// Example: "C:\fe\scan_1.txt" yields "scan_1.txt".
										String[] arr  =  feFilePath.split(Pattern.quote(System.getProperty("file.separator")));
										tooltipValues.add(arr[arr.length -1]) ;	
									}
								}
							}
						}
					}
					SamplePackIVFInfoDialog.this.showFEFileNameToolTip(e.getPoint() ,tooltipValues);
					}
				}
			super.mouseClicked(e);
			}
		});
		tiffImageTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		tiffImageTable.getTableHeader().setReorderingAllowed(false);
		tiffImageTable.setRowHeight(28);
		CGHUtil.setCytoHeaderRendererForTable(tiffImageTable, false);
		DefaultTableCellRenderer dtcrCenter = new DefaultTableCellRenderer();
		dtcrCenter.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumnModel tcm = tiffImageTable.getColumnModel();
		for(int i = 0;i<tiffImageTable.getColumnCount();i++)
		{
			TableColumn  col = tcm.getColumn(i);
			if(i == 0)
			{
				col.setCellRenderer(dtcrCenter);
				col.setWidth(40);
				col.setPreferredWidth(40);
				col.setMaxWidth(40);
			}else if(i == 1)
			{
				col.setWidth(250);
				col.setPreferredWidth(250);
				col.setCellRenderer(new TiffImageColumnRenderer());
			}else if(i==2){
				col.setCellRenderer(dtcrCenter);
				col.setWidth(110);
				col.setPreferredWidth(110);
				col.setMaxWidth(110);
			}
		}
		
		// Numbers start at 1 and are used only by rows that enter the table. Rows not accepted by
		// CytoUtil.isFEImage are dropped entirely, and single-pack rows go to singlePacktiffImage.
		// Example: rows A (2 packs), B ("1") and C (2 packs) give A number 1, C number 2, and B
		// lands in the single-pack list.
		int i = 1;
		for(String []data:sampleData) 
		{
			if (!CytoUtil.isFEImage(data[1]))
				continue;
			if(SINGLE_PACK.equals(data[2])){
				singlePacktiffImage.add(data[1]);
				continue;
			}
			data[0] = i++ +"";
			model.addRow(data);
		}
		// FE barcodes are appended after the image rows and continue the numbering. The pack
		// column holds how many slots that barcode's map lists, e.g. 4 for a map with four slot
		// entries.
		Object feObject = ws.get(CytoWorkspaceKeys.SINGLECELL_FE_FILES) ;
		if(feObject != null && feObject instanceof Map)
		{
			arraysMap = (Map<String, HashMap<String, String>>) feObject;
		}
		if(!arraysMap.isEmpty()){
			for(Map.Entry<String, HashMap<String, String>> entryMap:arraysMap.entrySet()){
				String barcode = entryMap.getKey();
				HashMap<String, String> arrayMap = entryMap.getValue();
				String[] feImageData = new String[3];
				feImageData[0] = i++ +"";
				feImageData[1] = barcode;
				feImageData[2] = arrayMap.size()+"";
				model.addRow(feImageData);
			}
		}
		// JTable.setRowSelectionInterval throws IllegalArgumentException for an out-of-range row.
		// The dialog therefore needs at least one accepted image or FE barcode.
		tiffImageTable.setRowSelectionInterval(0, 0);
		
		
		// bottom toolbar
		final JButton nextButton = new JButton(CGHMessages.getMessage(81698));
		final JButton prevButton = new JButton(CGHMessages.getMessage(81699));
		if(!isFEFileAnalysis)
			deleteButton = new JButton(CGHMessages.getMessage(83346));
		else
			deleteButton = new JButton(CGHMessages.getMessage(83847));
		final JButton cancelButton = new JButton(CGHMessages.getMessage(81701));
		JButton useImportTemplate = new JButton(CGHMessages.getMessage(83697));
		nextButton.setMnemonic(KeyEvent.VK_N);
		prevButton.setMnemonic(KeyEvent.VK_P);
		deleteButton.setMnemonic(KeyEvent.VK_R);
		cancelButton.setMnemonic(KeyEvent.VK_C);
		finishButton.setMnemonic(KeyEvent.VK_F);
		exportButton.setMnemonic(KeyEvent.VK_E);
		useImportTemplate.setMnemonic(KeyEvent.VK_S);
		JPanel deleteRerunPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		prevButton.setEnabled(false);
		deleteRerunPanel.add(deleteButton);
		deleteRerunPanel.add(useImportTemplate);

		JPanel imageListPanel = new JPanel(new GridBagLayout());

		imageListPanel.add(new JScrollPane(tiffImageTable),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new Insets(1, 1, 1, 1), 0, 0));
		imageListPanel.add(deleteRerunPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		
		final JPanel rightTopPanel = new JPanel(new BorderLayout());
		String rightPanelText  = null;
		if(!isFEFileAnalysis)
			rightPanelText  = CGHMessages.getPattern(81791, new String[] {(String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)});
		else
			rightPanelText = CGHMessages.getPattern(83712, new String[] {(String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)});
			mainRightPanel.setBorder(BorderFactory.createTitledBorder(rightPanelText));
		// The initial pack count comes from column 2. It is replaced by the "NumArrays" value of
		// the first design found for the row's barcode, when one exists. Any failure in that
		// lookup is logged, and the column value is kept.
		for(int j=0;j<tiffImageTable.getRowCount();j++)
		{
			int noOfPacks = Integer.parseInt((String)tiffImageTable.getValueAt(j,2));
			try
			{
				final String barcode = (String) tiffImageTable.getValueAt(j, 1);
				ArrayList<Design> designs = ws.getDesigns()
						.getAllDesignForAmaded(
								CGHUtil.getAmadedFromBarcode(barcode));
				if (designs != null && designs.size() > 0)
				{
					Design design = designs.get(0);
					HashMap infoData = design.getGeneralInfo();
					if (infoData != null)
					{
						final Object num = infoData.get("NumArrays");
						if(num!=null)
							noOfPacks = Integer.parseInt(num.toString());
					}
				}
			}catch(Exception ex)
			{
				objLogger.error(new CGHException(1000, ex));
			}
			// Each panel gets its table row index, its name and its pack count. The panel's later
			// lookups use these, so rows deleted afterwards shift the table but not the index the
			// panel was created with.
			SingleCellConfigurationRightPanel singleCellConfigurationRightPanel = new SingleCellConfigurationRightPanel(this
						,j,(String) tiffImageTable.getValueAt(j, 1),noOfPacks,"Primary Reference");
			// Two rows with the same column-1 value would share one map entry, with the later
			// panel replacing the earlier one.
			panelMap.put((String) tiffImageTable.getValueAt(j, 1), singleCellConfigurationRightPanel);
		}
		
		// show the panel of the first row
		mainRightPanel.add(panelMap.get((String) tiffImageTable.getValueAt(0, 1)).mainPanel, BorderLayout.CENTER);
		rightTopPanel.add(mainRightPanel, BorderLayout.CENTER);
		
		JPanel navigationPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		navigationPanel.add(prevButton);
		navigationPanel.add(nextButton);
		navigationPanel.add(finishButton);
		navigationPanel.add(cancelButton);
		
		JPanel rightBottomPanelFirst = new JPanel(new FlowLayout(FlowLayout.TRAILING));  
		rightBottomPanelFirst.add(exportButton);
		rightBottomPanelFirst.add(getConfigureColorPanel());
		
		final JPanel rightBottomPanel = new JPanel(new GridBagLayout());

		// Both bottom panels share grid row 1. The export/color panel is anchored west and the
		// navigation panel east, so they sit side by side in one cell row.
		rightBottomPanel.add(rightTopPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
		rightBottomPanel.add(rightBottomPanelFirst, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 6, 1, 1), 0, 0));
		rightBottomPanel.add(navigationPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));

		splitPane.setLeftComponent(imageListPanel);
		splitPane.setRightComponent(rightBottomPanel);
		splitPane.setDividerLocation(360);

		// With a single row there is nothing to navigate to, and Remove would have to delete the
		// last row, so all three buttons start disabled.
		if (tiffImageTable.getRowCount() == 1) {
			nextButton.setEnabled(false);
			prevButton.setEnabled(false);
			deleteButton.setEnabled(false);
		}
		
		// In FE mode the apply-to-all buttons are enabled only when every panel's array set fits
		// within the first panel's set.
		if (isFEFileAnalysis)
			showHideApplyConfigToAllSamePacksForFE();
		cancelButton.addActionListener(new ActionListener() 
		{

			public void actionPerformed(ActionEvent e) 
			{
				objLogger.debug("Image importing was cancelled.");
				ws.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
				close();
				samplInfoDlg.setVisible(true);
			}
		});
		
		// Removes the selected rows and their panels, renumbers column 0, and picks a new
		// selection. The model is resolved once through the JIDE wrappers to the underlying
		// DefaultTableModel, because rows must be removed from the real model.
		deleteButton.addActionListener(new ActionListener() 
		{
			DefaultTableModel model = (DefaultTableModel) TableModelWrapperUtils
					.getActualTableModel(tiffImageTable.getModel(),
							DefaultTableModel.class);
			
			public void actionPerformed(ActionEvent e) 
			{

				int selectedRow[] = tiffImageTable.getSelectedRows();
				int count = 0;
				// Keeping at least one row preserves the invariant that row 0 and a selected panel
				// always exist.
				if( selectedRow.length == tiffImageTable.getRowCount())
				{
					CGHMessageBox.showError(81696);
					return ;
				}
				// getSelectedRows is ascending, and each removal shifts later rows up by one, so
				// count is subtracted. Example: selecting view rows 1 and 3 removes row 1, then
				// row 3 - 1 = 2, which is the original row 3. The panel name is read before the
				// row is removed, since the view index no longer points to it afterwards.
				for(int i =0;i<selectedRow.length;i++,count++)
				{
					panelMap.remove((String) tiffImageTable.getValueAt(selectedRow[i]-count, 1));
					model.removeRow(tiffImageTable.convertRowIndexToModel(selectedRow[i]-count));
				}
				
				for(int i =0;i<tiffImageTable.getRowCount();i++)
				{
					tiffImageTable.setValueAt(""+(i+1), i, 0);
				}
				
				model.fireTableDataChanged();
				// After a single delete, the same index is selected again, or the previous row if
				// the deleted row was the last. After a multi-row delete, the first row is
				// selected.
				if(selectedRow.length == 1)
				{
					if(selectedRow[0]<tiffImageTable.getRowCount())
						tiffImageTable.setRowSelectionInterval(selectedRow[0], selectedRow[0]);
					else
						tiffImageTable.setRowSelectionInterval(selectedRow[0]-1, selectedRow[0]-1);
				}
				else
					tiffImageTable.setRowSelectionInterval(0, 0);
				
				if(tiffImageTable.getRowCount() == 1)
				{
					deleteButton.setEnabled(false);
					nextButton.setEnabled(false);
					prevButton.setEnabled(false);
				}
				lastSelectedRow = tiffImageTable.getSelectedRow();
				
				// With one row left there is no other row to copy the configuration to, so its
				// apply button is disabled.
				if (tiffImageTable.getRowCount() <= 1) {
					SingleCellConfigurationRightPanel panel = panelMap
							.get((String) tiffImageTable.getValueAt(0, 1));
					if (panel != null)
						panel.applyConfigButton.setEnabled(false);
				}
				 
			}
		});
		
		// Shows a popup with two entries: create a template from the current panels, or import one
		// into them.
		useImportTemplate.addActionListener(new ActionListener() 
		{

			public void actionPerformed(ActionEvent e) 
			{
				JPopupMenu popupMenu = new JPopupMenu();
				JMenuItem createTemplate = new JMenuItem(
				CGHMessages.getMessage(80455));
				createTemplate.addActionListener(new ActionListener() 
				{
					@Override
					public void actionPerformed(ActionEvent e) 
					{
						createTemplateAction();
					}
			    });
				popupMenu.add(createTemplate);
				JMenuItem importTemplate = new JMenuItem(CGHMessages.getMessage(83699));
				importTemplate.addActionListener(new ActionListener()
				{

					@Override
					public void actionPerformed(ActionEvent e) 
					{
						importTemplateAction();
					}
				}
				);
				popupMenu.add(importTemplate);
				popupMenu.setVisible(true);
				popupMenu.show((JComponent) e.getSource(),
						((JComponent) e.getSource()).getX(), ((JComponent) e.getSource()).getY());
				return;
			}
			
		});
		
		// Moves one row down. The row being left is checked first, and the move is abandoned if
		// sampleNameCheck reports a problem. Setting the selection also fires the selection
		// listener, which updates the Next and Previous buttons.
		nextButton.addActionListener(new ActionListener() 
		{
			int selectedRow=1;
			public void actionPerformed(ActionEvent e) 
			{
				if(selectedRow==0)
					prevButton.setEnabled(true);
				selectedRow = tiffImageTable.getSelectedRow()+1;
				if(sampleNameCheck(lastSelectedRow))
					return;
				tiffImageTable.setRowSelectionInterval(selectedRow, selectedRow);
				moveToNextOrPrevTiffImage(selectedRow);
				
			}
		});
		
		// Mirror of Next: the target is the selected row minus one, guarded by the same check on
		// lastSelectedRow.
		prevButton.addActionListener(new ActionListener() 
		{
			int selectedRow;
			public void actionPerformed(ActionEvent e) 
			{
				selectedRow = tiffImageTable.getSelectedRow()-1;
				if(sampleNameCheck(lastSelectedRow))
					return;
				tiffImageTable.setRowSelectionInterval(selectedRow, selectedRow);
				if(selectedRow == tiffImageTable.getRowCount()-1)
					nextButton.setEnabled(false);
				moveToNextOrPrevTiffImage(selectedRow);
				
				
			}
		});
	
		
		exportButton.addActionListener(new ActionListener() 
		{

			public void actionPerformed(ActionEvent e) 
			{
				exportButtonAction();			
			}
		});
		
		// The busy cursor is reset in finally, so it returns to normal even when
		// finishButtonAction throws.
		finishButton.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				try {
					getBusyCursor();
					finishButtonAction();
				} finally {
					getDefaultCursor();
				}
			}

		});
		// Central switch between rows. It validates the row being left, reverts the selection when
		// that fails, enables Next and Previous by position, and shows the new row's panel.
		tiffImageTable.getSelectionModel().addListSelectionListener(
				new ListSelectionListener() 
		{
			@Override
			public void valueChanged(ListSelectionEvent e) 
			{
				if(isInvalidSampleName)
				{
					tiffImageTable.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
					return;
				}
				// When a failed check puts the selection back, this listener runs again. The
				// selected row then equals lastSelectedRow, so the check is skipped and the revert
				// cannot loop. A value of -1 appears while the selection is empty.
				if(tiffImageTable.getSelectedRow() != -1 && lastSelectedRow !=-1 &&  lastSelectedRow != tiffImageTable.getSelectedRow())
				{
					if(sampleNameCheck(lastSelectedRow))
					{
						tiffImageTable.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
						return ;
					}
				}
				lastSelectedRow = tiffImageTable.getSelectedRow();
				// Next and Previous are only adjusted when there is more than one row. A one-row
				// table keeps both disabled from construction or deletion.
				if(tiffImageTable.getRowCount()>1)
				{
					if(tiffImageTable.getSelectedRow() == 0)
					{
						nextButton.setEnabled(true);
						prevButton.setEnabled(false);
					}
					else if(tiffImageTable.getSelectedRow() == tiffImageTable.getRowCount()-1)
					{
						nextButton.setEnabled(false);
						prevButton.setEnabled(true);
					}
					else{
						nextButton.setEnabled(true);
						prevButton.setEnabled(true);
					}
				}
				
				if(tiffImageTable.getSelectedRow()>-1)
				{
					moveToNextOrPrevTiffImage(tiffImageTable.getSelectedRow());
				}
			}
		});
		return splitPane;
	}

	/**
	 * Reads a tab-separated sample template and writes its Cy5/Cy3 names into the per-array combo
	 * boxes and text fields of every row with a matching barcode. Arrays not named in the file are
	 * reset to none. A warning is shown when the file holds more entries than the rows have packs.
	 * Every row's configuration is rebuilt at the end.
	 */
	@SuppressWarnings("unused")
	private void importTemplateAction() {
		JFileChooser fileChooser = new JFileChooser();
		int userSelection;
		fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fileChooser.setMultiSelectionEnabled(false);
		fileChooser.setDialogTitle(CGHMessages.getMessage(83809));
		// Preselects SampleFile.txt in the "temp" folder next to the cached data directory, where
		// generateImportSampleFile first tries to write.
		fileChooser.setSelectedFile(new File(new File(CGHUtil.getCachedDataDirectory()).getParent() + File.separator
				+ "temp" + File.separator + SAMPLE_FILE_NAME));
		userSelection = fileChooser.showDialog(dlg, CGHMessages.getMessage(83873));
		// Only an explicit cancel returns here; any other result goes on to read the selected
		// file.
		if (userSelection == JFileChooser.CANCEL_OPTION) {
			return;
		}

		// The glass pane and wait cursor are shown during the import. Each exit below (parse
		// failure, missing file, normal end) resets both.
		dlg.invalidate();
		Component glassPane = dlg.getGlassPane();
		glassPane.setVisible(true);
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

		Map<String, List<SampleInfo>> sampleInfo = new HashMap<String, List<SampleInfo>>();
		Map<String, Set<String>> barcodeArrayPosition = new HashMap<String, Set<String>>();
		File fileToUpload = fileChooser.getSelectedFile();
		if (fileToUpload != null && fileToUpload.exists()) {
			// The parser shows its own error dialogs, so this path only restores the cursor and
			// returns.
			if (!readSampleFileAndPopulateSampleInfoMap(fileToUpload, sampleInfo, barcodeArrayPosition)) {
				glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				glassPane.setVisible(false);
				dlg.validate();
				return;
			}
			Set<Entry<String, List<SampleInfo>>> sampleInfoEntrySet = sampleInfo.entrySet();
			int packCount = 0;
			int sizeOfSampleInfoMap = 0;
			// Pack count per row name. It is used after the loops to compare the total packs with
			// the number of matched template entries.
			Map<String, Integer> barcodePackCountMap = new HashMap<String, Integer>();
			// For each barcode in the file, every table row is visited. A row matches when its
			// barcode equals the file barcode. Image names are turned into barcodes first.
			for (Entry<String, List<SampleInfo>> entry : sampleInfoEntrySet) {
				String barcode = entry.getKey();
				for (int index = 0; index < tiffImageTable.getRowCount(); index++) {
					SingleCellConfigurationRightPanel imageBarcodePanel = panelMap
							.get((String) tiffImageTable.getValueAt(index, 1));
					String imageBarcode = (String) imageBarcodePanel.ivf_instance.tiffImageTable.getValueAt(index, 1);
					barcodePackCountMap.put(imageBarcode, imageBarcodePanel.noOfPacks);
					// Rows whose name contains ".tif" are image rows. Their barcode is read from
					// the workflow file path that getImageFile finds for the name.
					if(imageBarcode.contains(".tif")){
					imageBarcode = UtilityUtil
							.getBarcodeFromImage(imageBarcodePanel.ivf_instance.getImageFile(imageBarcode));
					}
				 String noneItem = CGHMessages.getMessage(81708);

					if (barcode.equals(imageBarcode)) {
						List<SampleInfo> sampleInfos = entry.getValue();
						SortedSet<String> arrayKeySet = new TreeSet<String>(
								imageBarcodePanel.arrayComboSampleMap.keySet());
						List<JComboBox> programaticallyAddedComboList = new ArrayList<JComboBox>();
						JPanel previousJPanel = null;
						String Cy5InfoForJPanelWhichSetMaleFemale = null;
						String Cy3InfoForJPanelWhichSetMaleFemale = null;
						// Entries are applied in file order. Each entry is matched to the array
						// whose label, minus the "Array " prefix, equals its position.
						for (SampleInfo info : sampleInfos) {

							for (String key : arrayKeySet) {
								JPanel JPanelComp = imageBarcodePanel.arrayComboSampleMap.get(key);
								String arrayNo = ((JLabel) JPanelComp.getComponent(0)).getText().replace("Array ", "");
								if (arrayNo.equals(info.getArrayPosition())) {
									JComboBox comboBox = (JComboBox) JPanelComp.getComponent(1);

									String selctedComboItem = comboBox.getSelectedItem().toString();
									// When the array already shows a male/female pair, a
									// male/female entry only sets the orientation. Any other names
									// are remembered instead of written, together with that
									// array's panel. The next male/female entry that lands on
									// another array's plain combo writes the remembered names into
									// the remembered array's text fields.
									if (selctedComboItem.equals("Male/Female")
											|| selctedComboItem.equals("Female/Male")) {
										if (info.getCy5().equalsIgnoreCase("Male")
												&& info.getCy3().equalsIgnoreCase("Female")) {
											comboBox.setSelectedItem("Male/Female");
										} else if (info.getCy5().equalsIgnoreCase("Female")
												&& info.getCy3().equalsIgnoreCase("Male")) {
											comboBox.setSelectedItem("Female/Male");
										} else {
											// remember the samples until the Male/Female pair is moved
											previousJPanel = JPanelComp;
											Cy5InfoForJPanelWhichSetMaleFemale = info.getCy5();
											Cy3InfoForJPanelWhichSetMaleFemale = info.getCy3();
										}
									} else if (info.getCy5().equalsIgnoreCase("Male")
											&& info.getCy3().equalsIgnoreCase("Female")) {
										// The array becomes the male/female pair. Example: array 1
										// currently shows Male/Female, and the file gives S1/S2
										// for array 1 and Male/Female for array 2. Array 1's names
										// are remembered first. Then array 2 is set to Male/Female
										// here, and S1 and S2 are written into array 1's fields.
										comboBox.setSelectedItem("Male/Female");
										comboBox.setEnabled(true);
										if (previousJPanel != null) {
											((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(0))
													.setText(Cy5InfoForJPanelWhichSetMaleFemale);
											((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(1))
													.setText(Cy3InfoForJPanelWhichSetMaleFemale);
										}
									} else if (info.getCy3().equalsIgnoreCase("Male")
											&& info.getCy5().equalsIgnoreCase("Female")) {
										comboBox.setSelectedItem("Female/Male");
										comboBox.setEnabled(true);
										if (previousJPanel != null) {
											((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(0))
													.setText(Cy5InfoForJPanelWhichSetMaleFemale);
											((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(1))
													.setText(Cy3InfoForJPanelWhichSetMaleFemale);
										}
									} else if (selctedComboItem.equals(noneItem)) {
										// An array set to none is switched on. A male/female entry
										// picks the matching pair option. Any other entry selects
										// the 81707 item and fills both name fields.
										if (info.getCy5().equalsIgnoreCase("Male")
												&& info.getCy3().equalsIgnoreCase("Female")) {
											comboBox.setSelectedItem("Male/Female");
											comboBox.setEnabled(true);
											if (previousJPanel != null) {
												((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(0))
														.setText(Cy5InfoForJPanelWhichSetMaleFemale);
												((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(1))
														.setText(Cy3InfoForJPanelWhichSetMaleFemale);
											}
										} else if (info.getCy5().equalsIgnoreCase("Female")
												&& info.getCy3().equalsIgnoreCase("Male")) {
											comboBox.setSelectedItem("Female/Male");
											comboBox.setEnabled(true);
											if (previousJPanel != null) {
												((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(0))
														.setText(Cy5InfoForJPanelWhichSetMaleFemale);
												((JTextField) ((JPanel) previousJPanel.getComponent(2)).getComponent(1))
														.setText(Cy3InfoForJPanelWhichSetMaleFemale);
											}
										} else {
											comboBox.setSelectedItem(CGHMessages.getMessage(81707));
											comboBox.setEnabled(true);
											((JTextField) ((JPanel) JPanelComp.getComponent(2)).getComponent(0))
													.setText(info.getCy5());
											((JTextField) ((JPanel) JPanelComp.getComponent(2)).getComponent(1))
													.setText(info.getCy3());
										}
									} else {
										((JTextField) ((JPanel) JPanelComp.getComponent(2)).getComponent(0))
												.setText(info.getCy5());
										((JTextField) ((JPanel) JPanelComp.getComponent(2)).getComponent(1))
												.setText(info.getCy3());
									}

								}

								// Arrays of this barcode that the file never names are collected,
								// then set to none once all entries are applied.
								if (barcodeArrayPosition != null && !barcodeArrayPosition.isEmpty()) {
									if (barcodeArrayPosition.containsKey(barcode)) {
										if (!barcodeArrayPosition.get(barcode).contains(arrayNo)) {
											programaticallyAddedComboList.add((JComboBox) JPanelComp.getComponent(1));
										}
									}

								}

							}
							// Counts template entries for every matched row. The same barcode
							// matched by two rows is counted twice, just as both rows' packs are
							// summed below.
							sizeOfSampleInfoMap++;
						}
						if (programaticallyAddedComboList != null && programaticallyAddedComboList.size() > 0) {
							for (JComboBox comboBox : programaticallyAddedComboList) {
								comboBox.setSelectedItem(noneItem);
							}
						}
					}

				}
			}
			glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			glassPane.setVisible(false);
			dlg.validate();
			for (Integer value : barcodePackCountMap.values()) {
				packCount = packCount + value.intValue();
			}
			// Example: two rows with 8 packs each give packCount 16. If 18 entries matched, the
			// warning reports 2 entries that were not imported.
			int diffInNotImported = sizeOfSampleInfoMap - packCount;
			if (diffInNotImported > 0) {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages.getMessage(83882) + diffInNotImported,
						CGHMessages.getMessage(83856), JOptionPane.WARNING_MESSAGE);
			}
			// Rebuilds each row's configuration table from the combo and text values just written.
			for (int index = 0; index < tiffImageTable.getRowCount(); index++) {
				panelMap.get((String) tiffImageTable.getValueAt(index, 1)).addConfiguration(null,
						index);
			}
		} else {
			CGHJOptionPane.showMessageDialog(CGHUIManager
					.getParentComponent(), CGHMessages.getMessage(83777),
					CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			glassPane.setVisible(false);
		}
	}
	

	
	/**
	 * Writes one line "barcode<TAB>position<TAB>Cy5<TAB>Cy3" for each configured array of every
	 * row, in sorted key order. Arrays set to none are left out, as are arrays using any of the
	 * four XRef reference names. The file is only generated when at least one line was produced.
	 */
	private void createTemplateAction() {
		StringBuilder fileContent = new StringBuilder();
		String noneItem = CGHMessages.getMessage(81708);

		for (int tableIndex = 0; tableIndex < tiffImageTable.getRowCount(); tableIndex++) {
			SingleCellConfigurationRightPanel panel = panelMap
					.get((String) tiffImageTable.getValueAt(tableIndex, 1));
			// getBarcode turns image names into barcodes, so the template holds barcodes for both
			// image and FE rows, matching what importTemplateAction compares against.
			String barcode = getBarcode(tableIndex);
			SortedSet<String> arrayKeySet = new TreeSet<String>(
					panel.arrayComboSampleMap.keySet());
			for (String key : arrayKeySet) {
				JPanel JPanelComp = panel.arrayComboSampleMap.get(key);
				String selectedItem = (((JComboBox) JPanelComp
						.getComponent(1)).getSelectedItem()).toString();
				if (selectedItem.equals(noneItem)) {
					continue;
				}
				JLabel arrayNoLabel = (JLabel) JPanelComp.getComponent(0);
				JTextField cy5Field = ((JTextField) ((JPanel) JPanelComp
						.getComponent(2)).getComponent(0));
				JTextField cy3Field = ((JTextField) ((JPanel) JPanelComp
						.getComponent(2)).getComponent(1));
				String cy5 = cy5Field.getText();
				String cy3 = cy3Field.getText();
				if (cy5.equals("Male-XRef1") || cy5.equals("Female-XRef1")
						|| cy3.equals("Male-XRef1")
						|| cy3.equals("Female-XRef1")) {
					continue;
				}
				if (cy5.equals("Male-XRef2") || cy5.equals("Female-XRef2")
						|| cy3.equals("Male-XRef2")
						|| cy3.equals("Female-XRef2")) {
					continue;
				}
				// Strips the label prefix so the position matches what
				// readSampleFileAndPopulateSampleInfoMap stores and importTemplateAction compares.
				String slidePos = arrayNoLabel.getText().replace("Array ", "");

				fileContent.append(barcode).append("\t").append(slidePos)
						.append("\t").append(cy5Field.getText()).append("\t")
						.append(cy3Field.getText());

				fileContent.append(System.lineSeparator());
			}
		}
		if (fileContent.length() > 0) {
			generateImportSampleFile(fileContent);
		}

	}
	
	/**
	 * The expected header is message 83696 split on tabs and must have more than three fields.
	 * Each expected field must equal the file field at the same index; extra trailing file fields
	 * are allowed. A shorter or null file header throws inside the try and ends in the same error
	 * dialog and false.
	 */
	private boolean validateHeader(String header) {
		try {
			String[] headerFields = CGHMessages.getMessage(83696).split("\t");
			String[] sampleFileHeaders = header.split("\t");
			if (headerFields.length > 3) {

				for (int index = 0; index < headerFields.length; index++) {
					if (!headerFields[index].equals(sampleFileHeaders[index])) {
						CGHJOptionPane.showMessageDialog(CGHUIManager
								.getParentComponent(), CGHMessages
								.getMessage(83829), CGHMessages
								.getMessage(81009), JOptionPane.ERROR_MESSAGE);
						return false;
					}

				}
				return true;
			} else {
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages
						.getMessage(83829), CGHMessages.getMessage(81009),
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} catch (Exception e) {
			CGHJOptionPane.showMessageDialog(CGHUIManager
					.getParentComponent(), CGHMessages
					.getMessage(83829), CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			objLogger.error("Error while reading and populating sample header info ..",e);
		}

		return false;

	}
	
	/**
	 * Parses a template. The first line must equal message 83833 after trimming, and the second
	 * must pass validateHeader. Each later non-blank line must have exactly four non-empty
	 * tab-separated fields. Entries are collected per barcode in file order, and the set of
	 * positions per barcode is recorded. The result is true only when validateBarcodeSampleInfo
	 * accepts the collected data.
	 */
	private boolean readSampleFileAndPopulateSampleInfoMap(File sampleFile,
			Map<String, List<SampleInfo>> sampleInfo,
			Map<String, Set<String>> barcodeArrayPosition) {
		boolean isValid = false;
		String[] sampleFileLine = null;
		if (sampleFile.exists()) {
			try (BufferedReader br = new BufferedReader(
					new FileReader(sampleFile))) {
				String newRecord = br.readLine();
				String currentSampleFileHeader = CGHMessages
						.getMessage(83833);
				// An empty file yields a null first line, which skips this check. The null header
				// then fails in validateHeader.
				if (newRecord != null
						&& !newRecord.trim().equals(currentSampleFileHeader)) {
					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(), CGHMessages
							.getMessage(83831), CGHMessages
							.getMessage(81009), JOptionPane.ERROR_MESSAGE);
					return false;
				}
				String header = br.readLine();
				if (!validateHeader(header)) {
					return false;
				}
				newRecord = br.readLine();
				SampleInfo sampleInfoObj = null;
				while (newRecord != null) {

					if (newRecord.trim().isEmpty()) {
						newRecord = br.readLine();
						continue;
					}
					if (!validateSampleFileLine(newRecord)) {
						CGHJOptionPane.showMessageDialog(CGHUIManager
								.getParentComponent(), CGHMessages
								.getMessage(83831), CGHMessages
								.getMessage(81009), JOptionPane.ERROR_MESSAGE);
						return false;
					}
					// Only the names are trimmed; barcode and position are kept as written.
					// Example: "BC1<TAB>2<TAB> S1 <TAB>S2" gives barcode "BC1", position "2", Cy5
					// "S1" and Cy3 "S2".
					sampleFileLine = newRecord.split("\t");
					String cy5 = sampleFileLine[2].trim();
					String cy3 = sampleFileLine[3].trim();
					sampleInfoObj = new SampleInfo();
					sampleInfoObj.setBarCode(sampleFileLine[0]);
					sampleInfoObj.setArrayPosition(sampleFileLine[1]);
					sampleInfoObj.setCy5(cy5);
					sampleInfoObj.setCy3(cy3);

					// Positions per barcode are used by importTemplateAction to find arrays the
					// file does not mention. A repeated position is kept once in the set.
					if (barcodeArrayPosition.containsKey(sampleFileLine[0])) {
						barcodeArrayPosition.get(sampleFileLine[0]).add(
								sampleFileLine[1]);
					} else {
						Set<String> arrayPositionSet = new HashSet<String>();
						arrayPositionSet.add(sampleFileLine[1]);
						barcodeArrayPosition.put(sampleFileLine[0],
								arrayPositionSet);
					}
					List<SampleInfo> sampleInfoList = sampleInfo
							.get(sampleFileLine[0]);
					if (sampleInfoList == null) {
						sampleInfoList = new ArrayList<SamplePackIVFInfoDialog.SampleInfo>();
						sampleInfoList.add(sampleInfoObj);
						sampleInfo.put(sampleFileLine[0], sampleInfoList);
					} else {
						sampleInfoList.add(sampleInfoObj);
					}
					newRecord = br.readLine();
				}
				if (validateBarcodeSampleInfo(sampleInfo)) {
					isValid = true;
				}

			} catch (Exception e) {
				// Any exception while reading, including from design lookups inside
				// validateBarcodeSampleInfo, ends here with an error dialog and false.
				objLogger.error("Error while reading and populating sample info ..",e);
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages
						.getMessage(83831), CGHMessages
						.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				return false;
			}
		} else {
			CGHJOptionPane.showMessageDialog(CGHUIManager
					.getParentComponent(), CGHMessages
					.getMessage(83830), CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return false;
		}
		return isValid;
	}

	
	/**
	 * Method use to validate SampleFileInfo and show the popup highilighting errors.
	 */
	private boolean validateBarcodeSampleInfo(
			Map<String, List<SampleInfo>> sampleInfoMap) {
		List<String[]> clmWarningList = new ArrayList<String[]>(); // barcode,array,Cy5,Cy3, error
		
		// Per-entry rules run only when validateForFEFile found no position set to none. They then
		// apply in this order, one warning per failing entry: second male/female pair, special
		// characters, name over 50 characters, identical Cy5 and Cy3, and a name already used on
		// the barcode. Afterwards each barcode must have one male/female pair and at least one
		// other entry. Both barcode-level warnings can be added. Any warning shows the table and
		// returns false.
		if (validateForFEFile(sampleInfoMap, clmWarningList)) {
			for (Entry<String, List<SampleInfo>> sampleEntry : sampleInfoMap
					.entrySet()) {
				boolean isMaleFemalePresent = false;
				Set<String> cy5Cy3Set = new HashSet<String>();
				boolean isAtleastOneArrayContainsDataOtherThanMaleFemale = false;
				List<SampleInfo> sampleInfoList = sampleEntry.getValue();
				for (SampleInfo sampleInfo : sampleInfoList) {
					String amaded = CGHUtil.getAmadedFromBarcode(sampleInfo.getBarCode());
					ArrayList<Design> designs = ws.getDesigns().getAllDesignForAmaded(amaded);
					// The first design for the barcode is used. A barcode without a design throws
					// here, and readSampleFileAndPopulateSampleInfoMap turns that into its error
					// dialog.
					Design design = designs.get(0);
					if(!CytoUtil.getSlidePositions(design.getNumberOfPacksInfo()).contains(sampleInfo.getArrayPosition())){ // skip positions the design does not have
						continue;
					}
					
					// Male/Female and Female/Male count as the same pair. The first one marks the
					// barcode as having its pair, and any later one is reported and skipped.
					if ((sampleInfo.getCy5()
						.equalsIgnoreCase("Male") && sampleInfo.getCy3()
						.equalsIgnoreCase("Female"))||
						(sampleInfo.getCy3()
						.equalsIgnoreCase("Male") && sampleInfo.getCy5()
						.equalsIgnoreCase("Female"))) {
						if (!isMaleFemalePresent) {
							isMaleFemalePresent = true;
						} else {
							String[] array = new String[5];
							array[0] = sampleInfo.getBarCode();
							array[1] = "Array " + sampleInfo.getArrayPosition();
							array[2] = sampleInfo.getCy5();
							array[3] = sampleInfo.getCy3();
							array[4] = CGHMessages.getMessage(83879);
							clmWarningList.add(array);
							continue;
						}
					} 
					if (CGHUtil.checkSpecialCharsInName(sampleInfo.getCy5())
								|| CGHUtil.checkSpecialCharsInName(sampleInfo
										.getCy3())) {
							 objLogger.warn(sampleInfo.getArrayPosition() + " should not contain special characters.");
								String[] array = new String[5];
								array[0] = sampleInfo.getBarCode();
								array[1] = ("Array " + sampleInfo.getArrayPosition());
								array[2] = sampleInfo.getCy5();
								array[3] = sampleInfo.getCy3();
								array[4] = CGHMessages.getMessage(83849);
								clmWarningList.add(array);
								continue;
						
					}

					if (sampleInfo.getCy5().length() > 50
							|| sampleInfo.getCy3().length() > 50) {
						String[] array = new String[5];
						array[0] = sampleInfo.getBarCode();
						array[1] = "Array " + sampleInfo.getArrayPosition();
						array[2] = sampleInfo.getCy5();
						array[3] = sampleInfo.getCy3();
						array[4] = CGHMessages.getMessage(83857);
						clmWarningList.add(array);
						continue;
					}
					if (sampleInfo.getCy5().trim()
							.equals(sampleInfo.getCy3().trim())) {
						String[] array = new String[5];
						array[0] = sampleInfo.getBarCode();
						array[1] = "Array " + sampleInfo.getArrayPosition();
						array[2] = sampleInfo.getCy5();
						array[3] = sampleInfo.getCy3();
						array[4] = CGHMessages.getMessage(83876);
						clmWarningList.add(array);
						continue;
					}
					// Names are unique per barcode across both channels. Example: S1 in Cy3 of
					// array 1 and S1 in Cy5 of array 3 flags array 3.
					if (cy5Cy3Set.contains(sampleInfo.getCy5())
							|| cy5Cy3Set.contains(sampleInfo.getCy3())) {
						String[] array = new String[5];
						array[0] = sampleInfo.getBarCode();
						array[1] = "Array " + sampleInfo.getArrayPosition();
						array[2] = sampleInfo.getCy5();
						array[3] = sampleInfo.getCy3();
						array[4] = CGHMessages.getMessage(83877);
						clmWarningList.add(array);
						continue;
					} 
						if (!(sampleInfo.getCy5()
								.equalsIgnoreCase("Male") && sampleInfo.getCy3()
								.equalsIgnoreCase("Female"))
								
								&&
								!(sampleInfo.getCy3()
										.equalsIgnoreCase("Male")
										&& sampleInfo.getCy5().equalsIgnoreCase("Female"))) {
							isAtleastOneArrayContainsDataOtherThanMaleFemale = true;
						}
					
					
					// Pair names are added too, so no later entry on the barcode may reuse "Male"
					// or "Female" as a sample name.
					cy5Cy3Set.add(sampleInfo.getCy5().trim());
					cy5Cy3Set.add(sampleInfo.getCy3().trim());
				
				}
				if (!isMaleFemalePresent) {
					String[] array = new String[5];
					array[0] = sampleEntry.getKey();
					array[1] = "";
					array[2] = "";
					array[3] = "";
					array[4] = CGHMessages.getMessage(81690);
					clmWarningList.add(array);
				}  if (!isAtleastOneArrayContainsDataOtherThanMaleFemale) {
					String[] array = new String[5];
					array[0] = sampleEntry.getKey();
					array[1] = "";
					array[2] = "";
					array[3] = "";
					array[4] = CGHMessages.getMessage(81691);
					clmWarningList.add(array);
				}
			}
		}
		if (!clmWarningList.isEmpty()) {
			showWarningMessageOnImportTemplate(clmWarningList);
			return false;
		}
		return true;

	}
	
	/**
	 * String.split drops trailing empty fields. "a<TAB>b<TAB>c<TAB>" therefore yields three fields
	 * and is rejected, just like a line with a blank field.
	 */
	private boolean validateSampleFileLine(String newRecord) {
		String fields[] = newRecord.split("\t");
		if (fields.length != 4) {
			return false;
		}
		for (String field : fields) {
			if (field == null || field.trim().isEmpty()) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Picks a writable folder for the template. The first choice is "temp" next to the cached data
	 * directory. Otherwise a new "temp" is created in that parent, staying in the parent if mkdir
	 * fails, or "temp" under user.home is used. Example: cache folder /data/cache gives
	 * /data/temp/SampleFile.txt. The file starts with the marker line and header that
	 * readSampleFileAndPopulateSampleInfoMap expects.
	 */
	private void generateImportSampleFile(StringBuilder fileContent) {
		File cachedDataDirectory = new File(CGHUtil.getCachedDataDirectory());
		File tempDirectory = new File(cachedDataDirectory.getParent()
				+ File.separator + "temp" + File.separator);
		File importSampleFile = null;
		if (tempDirectory.exists() && tempDirectory.isDirectory()
				&& tempDirectory.canWrite()) {
			importSampleFile = new File(cachedDataDirectory.getParent()
					+ File.separator + "temp" + File.separator
					+ SAMPLE_FILE_NAME);
		} else {
			tempDirectory = new File(cachedDataDirectory.getParent()
					+ File.separator);
			if (tempDirectory.exists() && tempDirectory.isDirectory()
					&& tempDirectory.canWrite()) {
				if (new File(tempDirectory, "temp").mkdir())
					tempDirectory = new File(tempDirectory, "temp");
			} else {
				tempDirectory = new File(System.getProperty("user.home")
						+ File.separator + "temp" + File.separator);
				if (!tempDirectory.exists()) {
					tempDirectory.mkdir();
				}
			}
			importSampleFile = new File(tempDirectory + File.separator
					+ SAMPLE_FILE_NAME);
		}
		if (importSampleFile.isDirectory() && !importSampleFile.exists()) {
			CGHJOptionPane.showMessageDialog(CGHUIManager
					.getParentComponent(), CGHMessages
					.getMessage(83776), CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return;
		} else if (!importSampleFile.getParentFile().exists()) {
			CGHJOptionPane.showMessageDialog(CGHUIManager
					.getParentComponent(), CGHMessages
					.getMessage(83776), CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return;

		} else if (!importSampleFile.getName().contains(".")) {
			CGHJOptionPane.showMessageDialog(CGHUIManager
					.getParentComponent(), CGHMessages
					.getMessage(83776), CGHMessages.getMessage(81009),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		if (importSampleFile != null) {
			if (importSampleFile.isDirectory()) {
				String filePath = importSampleFile.getAbsolutePath();
				importSampleFile = new File(filePath + File.separator
						+ SAMPLE_FILE_NAME);
			}
			// The charset comes from ENCODING_CHARSET_FOR_IMPORTING_SAF and defaults to "UTF8". A
			// write failure is only logged, and the file is still handed to BrowserLauncher below.
			try (BufferedWriter bw = new BufferedWriter(
					new FileWriterWithEncoding(
							importSampleFile,CGHUtil
							.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF","UTF8")))) {
				// Marker line first, then the tab-separated header, matching the two lines the
				// reader checks before any data.
				bw.write(CGHMessages.getMessage(83833));
				bw.write(System.lineSeparator());
				bw.write(CGHMessages.getMessage(83696));
				bw.write(System.lineSeparator());
				bw.write(fileContent.toString());
			} catch (Exception e) {
				objLogger.error("Error while generating import sample file",e);
			}

			try {
				BrowserLauncher.openURL(importSampleFile.getAbsolutePath());
			} catch (IOException e) {
				objLogger.error("Error while opening import sample file",e);
			}
		}

	
	}
	/**
	 * Builds the balloon content: a two-column table numbering each file name from 1, with a fixed
	 * 30-pixel number column inside a 500x150 scroll pane. The panel is also stored in
	 * feFileNameToolTipPanel so customizePopup can exclude it from the popup.
	 */
	private JPanel getFEFileNameToolTipPanel(List<String> values ) { 
	      feFileNameToolTipPanel = new JPanel(); 
	      feFileNameToolTipPanel.setLayout(new GridBagLayout()); 
		int size = values.size();
		String [] [] tooltipTableData = new String[size][2];
		int rowNumber = 0;
		for (int index = 0; index < values.size(); index++) {
			rowNumber++;
			tooltipTableData[index][0] = rowNumber + "";
			tooltipTableData[index][1] = values.get(index);
		}
		
		JideTable feFileDataTooltipTable = new JideTable(tooltipTableData, new String[] {
				CGHMessages.getMessage(80473), CGHMessages.getMessage(80250) });
		TableColumn firstColumn = feFileDataTooltipTable.getColumnModel().getColumn(0);
		firstColumn.setPreferredWidth(30);
		firstColumn.setWidth(30);
		firstColumn.setMaxWidth(30);
		firstColumn.setMinWidth(30);
		CGHUtil.setCytoHeaderRendererForTable(feFileDataTooltipTable, false);
		JScrollPane scrollPanel = new JScrollPane(feFileDataTooltipTable);
		AgilentLafControl.get().setStyle(scrollPanel, ":bizlaf:NoBorders");
		scrollPanel.setPreferredSize(new Dimension(500, 150));
		scrollPanel.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
		scrollPanel.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		feFileNameToolTipPanel.add(scrollPanel);
	      return feFileNameToolTipPanel; 
	 }
	
	/**
	 * Hides any open balloon first, so at most one is visible. A null or empty list ends there
	 * without showing a new one.
	 */
	private void showFEFileNameToolTip(Point p , List<String> values){
		if(feFileNameToolTip !=null){
			feFileNameToolTip.hide();
		}
		if (values == null || values.size()==0) {			
			return;
		}
		feFileNameToolTip = new BalloonTip(getFEFileNameToolTipPanel( values)) {
			private static final long serialVersionUID = 1L;

			@Override
			protected void customizePopup(final JidePopup popup) {
				super.customizePopup(popup);
				// Adding the content panel as excluded lets clicks inside the table and its scroll
				// bars leave the balloon open.
				popup.addExcludedComponent(feFileNameToolTipPanel);
			}
		};
		ShadowSettings settings = feFileNameToolTip.getShadowSettings();
		settings.setColor(Color.BLACK);
		settings.setOpacity(0.25f);

		RoundedRectangularBalloonShape balloonShape = new RoundedRectangularBalloonShape();
		DropShadow dropShadow = new RightBottomDrop();

	    balloonShape.setArrowLeftRatio(0.42d);
	    balloonShape.setArrowRightRatio(0.48d);
	    balloonShape.setVertexPosition(0.75d);
	    balloonShape.setBalloonSizeRatio(0.75d);
	    balloonShape.setCornerSize(7);
	    balloonShape.setPosition(SwingConstants.BOTTOM);
	    
		feFileNameToolTip.setBalloonShape(balloonShape);
		dropShadow.setXOffset(40);
		dropShadow.setYOffset(40);
		dropShadow.setScale(0.1D);

		// Placed 90 pixels right of the click, in the table's coordinates.
		feFileNameToolTip.show(tiffImageTable, p.x + 90, p.y); 
	}
	
	
	/**
	 * Swaps the right area to the panel of the given row and retitles it with that row's name. An
	 * exception, such as a missing panel, is printed and leaves the area as it is after removeAll.
	 */
	private void moveToNextOrPrevTiffImage(int selectedRow) {
		try {
			mainRightPanel.removeAll();

			mainRightPanel.add(panelMap.get((String) tiffImageTable.getValueAt(selectedRow, 1)).mainPanel,BorderLayout.CENTER);

			mainRightPanel.setBorder(BorderFactory.createTitledBorder(CGHMessages
											.getPattern(81791, new String[] { (String) tiffImageTable.getValueAt(selectedRow, 1) })));
			
			mainRightPanel.revalidate();
			mainRightPanel.repaint();
		} catch (Exception e) {

			e.printStackTrace();
		}
	
	}
	
	/**
	 * Opens SamplePackReferencesDialog for the selected row's external references, starting from
	 * an empty set when the panel has none. When the dialog offers no references, an error is
	 * shown instead. The busy cursor is reset on every path.
	 */
	public void  useOtherReferenceAction(){
		getBusyCursor();
		Set<SingleCellExternalReference> externalRefernces = panelMap.get((String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)).getAddedExternalRefences();
		if(externalRefernces == null){
			externalRefernces = new HashSet<SingleCellExternalReference>();
		}
		SamplePackReferencesDialog samplePackReferencesDialog= new SamplePackReferencesDialog(this, externalRefernces);
		try{
			List<SingleCellExternalReference> references = samplePackReferencesDialog.getExternalReferences();
			if(references ==null || references.size() ==0){
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83816), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
				getDefaultCursor();
				return ;
			}
		    samplePackReferencesDialog.display();
		}catch(Exception e){
			e.printStackTrace();
		}
		getDefaultCursor();
	}
	
	/**
	 * Applies removals before additions, both to the panel of the selected row.
	 */
	public void addReferencesInTabbedPane(List<SingleCellExternalReference> newlyAddedReferences, Set<String> removedReferences){
		
		if(removedReferences != null && removedReferences.size()>0){
			panelMap.get((String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)).removeExternalReferences(removedReferences);
		}
		if(newlyAddedReferences != null && newlyAddedReferences.size()>0){
			panelMap.get((String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)).addExternalReference(newlyAddedReferences);
		}
		
		}
			
	
	
	/**
	 * Builds the red and green channel swatches, initialised from the workspace colors when
	 * present, plus a button to change them.
	 */
	JPanel getConfigureColorPanel() {
		objLogger.debug("Creating color configure panel");
		final JTextField redChannelBox = new JTextField();
		final JTextField greenChannelBox = new JTextField();
		Object redColorObject = ws.get(CytoWorkspaceKeys.RED_CHANNEL_COLOR);
		if(redColorObject!=null){
			redChannelColor = (Color) redColorObject;
		}
		Object greenColorObject = ws.get(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR);
		if(greenColorObject!=null){
			greenChannelColor = (Color) greenColorObject;
		}


		redChannelBox.setBackground(redChannelColor);
		redChannelBox.setBorder(BorderFactory.createLineBorder((Color.BLACK)));
		redChannelBox.setMinimumSize(new Dimension(15, 10));
		redChannelBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		redChannelBox.setPreferredSize(new Dimension(15, 10));
		redChannelBox.setEnabled(false);

		greenChannelBox.setBackground(greenChannelColor);
		greenChannelBox.setBorder(BorderFactory.createLineBorder((Color.BLACK)));
		greenChannelBox.setMinimumSize(new Dimension(15, 10));
		greenChannelBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		greenChannelBox.setPreferredSize(new Dimension(15, 10));
		greenChannelBox.setEnabled(false);

		JPanel colorPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		colorPanel.add(redChannelBox);
		colorPanel.add(new JLabel(CGHMessages.getMessage(83243)));
		colorPanel.add(greenChannelBox);
		colorPanel.add(new JLabel(CGHMessages.getMessage(83244)));
		JButton changeColorButton = new JButton(CGHMessages.getMessage(83252));
		changeColorButton.setMnemonic(KeyEvent.VK_H);
		// After ChannelColorDialog closes, both colors are re-read from the workspace. Each
		// non-null color is pushed to every row's panel: text field 0 of each array row is
		// recolored for red, field 1 for green, and also the corresponding swatch in the panel's
		// first child. Each configuration table is then repainted.
		changeColorButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				objLogger.debug("Changing channel color");

				Color tempColor;
				ChannelColorDialog channelColorDialog = new ChannelColorDialog(redChannelBox, greenChannelBox);
				try {
					channelColorDialog.display();
				} catch (Exception e) {
					objLogger.error(new CGHException(1000, e));
					e.printStackTrace();
				}

				/*
				 * Colored Red Channel
				 */
				Object object = ws.get(CytoWorkspaceKeys.RED_CHANNEL_COLOR);
				if (object != null) {
					tempColor = (Color) object;
					redChannelColor = tempColor;
					for (int i = 0; i < tiffImageTable.getRowCount(); i++) {

						SingleCellConfigurationRightPanel rowPanel = panelMap
								.get((String) tiffImageTable
										.getValueAt(i, 1));
						for (JComboBox<String> jc : rowPanel.comboBoxList) {
							((JTextField) (((JPanel) (((JPanel) jc
									.getParent()).getComponent(2)))
									.getComponent(0)))
									.setForeground(tempColor);
						}
						try
						{
							// The swatch is found by position: mainPanel child 0, its child 1,
							// that panel's child 0, then component 0 for red and 2 for green. A
							// panel with a different layout throws here, and the exception is only
							// printed.
							Component component = rowPanel.mainPanel.getComponent(0);
							if(component!=null && component instanceof JPanel && ((JPanel)component).getComponentCount()>1){
								((JTextField) ((JPanel) ((JPanel)((JPanel)component).getComponent(1)).getComponent(0)).getComponent(0)).setBackground(tempColor); 
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						rowPanel.arraysConfigurationTable.repaint();
					}
				}

				/*
				 * Colored Green Channel
				 */
				object = ws.get(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR);

				if (object != null) {
					tempColor = (Color) object;
					greenChannelColor = tempColor;
					for (int i = 0; i < tiffImageTable.getRowCount(); i++) {

						SingleCellConfigurationRightPanel rowPanel = panelMap
								.get((String) tiffImageTable
										.getValueAt(i, 1));
						for (JComboBox<String> jc : rowPanel.comboBoxList) {

							((JTextField) (((JPanel) (((JPanel) jc
									.getParent()).getComponent(2)))
									.getComponent(1)))
									.setForeground(tempColor);
						}
						try
						{
							Component component = rowPanel.mainPanel.getComponent(0);
							if(component!=null && component instanceof JPanel && ((JPanel)component).getComponentCount()>1){
								((JTextField) ((JPanel) ((JPanel)((JPanel)component).getComponent(1)).getComponent(0)).getComponent(2)).setBackground(tempColor);
							}
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						rowPanel.arraysConfigurationTable.repaint();
					}
				}

			}
		});
		colorPanel.add(changeColorButton);
		colorPanel.repaint();
		return colorPanel;
	}
	
	/**
	 * Both helpers hide the glass pane and set the same cursor on it and on the dialog. The busy
	 * one uses WAIT_CURSOR, the default one DEFAULT_CURSOR.
	 */
	private void getBusyCursor()
	{
		dlg.getGlassPane().setVisible(false);
		dlg.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}
	
	private void getDefaultCursor()
	{
		dlg.getGlassPane().setVisible(false);
		dlg.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		dlg.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Write current table contains to file
	 */
	private void exportButtonAction() {
		
		// Every row must pass sampleNameCheck before the save chooser opens.
		for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
			/* check for sample names */
			if (sampleNameCheck(i)) {
				return;
			}
		}

		// The default name drops the last four characters of the first row's name. Example:
		// "slide.tif" becomes "slide.txt". Names shorter than four characters throw here.
		String name = (String) tiffImageTable.getValueAt(0, 1);
		name = name.substring(0, name.length() - 4);
		String fileName = name + ".txt";
		JFileChooser fc = new JFileChooser("") {
			private static final long serialVersionUID = 1L;

			@Override
			public void approveSelection() {
				String fileName = getSelectedFile().getAbsolutePath();
				// ".txt" is appended unless the name already ends with it in any case. "a.TXT"
				// stays as it is.
				if (!fileName.toUpperCase().endsWith(".TXT")) {
					fileName = fileName + ".txt";
				}
				File file = new File(fileName);
				if (file.exists()) {
					int confirmation = CGHJOptionPane.showConfirmDialog(CGHUIManager
							.getParentComponent(), CGHMessages
							.getMessage(83241), CGHMessages
							.getMessage(83240),
							JOptionPane.YES_NO_CANCEL_OPTION);
					// Yes overwrites. No returns before approveSelection, so the chooser stays
					// open for another name. Any other answer cancels the chooser.
					switch (confirmation) {
					case JOptionPane.YES_OPTION:
						writeGDNtoFile(file);
						break;
					case JOptionPane.NO_OPTION:
						return;
					default:
						super.cancelSelection();
						break;
					}
				} else {
					writeGDNtoFile(file);
				}
				super.approveSelection();
			}
		};
		fc.setSelectedFile(new File(fileName));
		fc.setApproveButtonText(CGHMessages.getMessage(80104));
		fc.setMultiSelectionEnabled(false);
		fc.setDialogTitle(CGHMessages.getMessage(83240));
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		fc.setFileFilter(new FileFilter() {
			@Override
			public String getDescription() {
				return CGHMessages.getMessage(31020);
			}

			@Override
			public boolean accept(File f) {
				String filename = f.getName().toLowerCase();
				if (f.isDirectory() || filename.toUpperCase().endsWith(".TXT")) {
					return true;
				} else {
					return false;
				}
			}
		});

		fc.showSaveDialog(dlg);
	}

	/**
	 * Write configured GDN to file
	 */
	private void writeGDNtoFile(File file) {
		// Writes a five-column header, then one line per configuration-table row of every panel:
		// the column-1 display name, the row's barcode, "1", and two empty sample columns.
		// Example: "G1<TAB>BC1<TAB>1<TAB><TAB>". A success message follows.
		try {
			List<String> colName = new ArrayList<String>();
			StringBuilder sb = new StringBuilder();
			colName.add("Global Display Name");
			colName.add("Array ID");
			colName.add("Polarity");
			colName.add("Green Sample");
			colName.add("Red Sample");

			String delimite = "\t";
			ArrayList<String> lines = new ArrayList<String>();
			int i = 0;
			while (i < tiffImageTable.getRowCount()) {
				SingleCellConfigurationRightPanel panel = panelMap.get((String) tiffImageTable.getValueAt(i, 1));
				SortableTable table = panel.arraysConfigurationTable;
				String barcode = getBarcode(i);
				for (int r = 0; r < table.getRowCount(); r++) {
					sb.append((String) table.getValueAt(r, 1) + delimite
							+ barcode + delimite + "1" + delimite + delimite);
					sb.append("\n");
				}
				i++;
			}
			if (!file.exists()) {
				if (!file.createNewFile()) {
					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(), CGHMessages
							.getMessage(83245), CGHMessages
							.getMessage(81009), JOptionPane.ERROR_MESSAGE);
					return;
				}

			}

			// The file is only written when CytoUtil.isFileOpened(file, true) returns false.
			if (!CytoUtil.isFileOpened(file, true))
			{
				FileWriterWithEncoding fstream = new FileWriterWithEncoding(file
						.getAbsoluteFile(),CGHUtil
						.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF","UTF8"));
				BufferedWriter output = new BufferedWriter(fstream);
				Iterator<String> ite = colName.iterator();
				for (; ite.hasNext();) {
					String s = ite.next();
					output.write(s + "\t");
				}
				output.newLine();
				// All lines were gathered in one StringBuilder, so they are written as a single
				// string followed by one newline.
				lines.add(sb.toString());
				ite = lines.iterator();
				for (; ite.hasNext();) {
					String s = ite.next();
					output.write(s);
					output.newLine();
				}
				output.close();
				CGHJOptionPane.showMessageDialog(CGHUIManager
						.getParentComponent(), CGHMessages
						.getMessage(83242), CGHMessages
						.getMessage(83240),
						JOptionPane.INFORMATION_MESSAGE);
			}

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Renders each panel's first sub-panel under a bold barcode label and saves it as a PNG in
	 * "SingleCellConfigImage" under java.io.tmpdir. FE rows are named after the unique key of the
	 * first sample in their group. Image rows are named after their image name, and their label
	 * shows the barcode read from the workflow file.
	 */
	private void generateConfigImage(Map<String, List<SingleCellDataStructure>> sampleInformation) {
		if (panelMap != null) {
			Set<Entry<String, SingleCellConfigurationRightPanel>> entries = panelMap.entrySet();
			CytoAberrationImageFactory imageFactroy = new CytoAberrationImageFactory();
			String imageName;
			BufferedImage bufferedImage;
			String outputPath = System.getProperty("java.io.tmpdir") + File.separator +"SingleCellConfigImage";
			File f = new File(outputPath);
			if (!f.exists()) {
				if (!f.mkdir()) {
					objLogger.error("Not able to create folder : "+outputPath);
					return;
				}
			}
			for (Entry<String, SingleCellConfigurationRightPanel> panelEntry : entries) {
				imageName = panelEntry.getKey();
				// The label defaults to the selected row's name. Only image entries replace it
				// with their own barcode.
				String barcode = (String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1);
				if (!imageName.contains(".tif")) {
					List<SingleCellDataStructure> value = sampleInformation.get(imageName);
					if (value != null) {
						imageName = value.get(0).getUniqueKey();
					}
				} else {
					barcode = UtilityUtil.getBarcodeFromImage(getImageFile(imageName));
				}

				SingleCellConfigurationRightPanel rightPanel = panelEntry.getValue();

				try {
					JPanel panel = new JPanel(new GridBagLayout());
					JLabel label = new JLabel(CGHMessages.getMessage(83710) + "\t:\t" + barcode);
					// A Swing component has only one parent, so adding panel2 below moves it out
					// of the right panel.
					JPanel panel2 = (JPanel) ((JPanel) rightPanel.mainPanel.getComponent(0)).getComponent(0);
					label.setFont(label.getFont().deriveFont(Font.BOLD, 14.0f));
					panel.add(label, new GridBagConstraints(0, 0, 0, 0, 0.0, 0.0, GridBagConstraints.NORTH,
							GridBagConstraints.CENTER, new Insets(0, 0, 0, 0), 0, 0));
					panel.add(panel2, new GridBagConstraints(0, 1, 0, 0, 0.0, 0.0, GridBagConstraints.WEST,
							GridBagConstraints.NONE, new Insets(30, 0, 0, 0), 0, 0));
					// An 8-pack panel that has been laid out is captured at its on-screen width.
					// Other panels, and panels never shown (width 0), use 700x300.
					if (rightPanel.noOfPacks == 8 && rightPanel.mainPanel.getWidth() != 0) {
						bufferedImage = imageFactroy.getImageFromComponent(panel,
								new Dimension(rightPanel.mainPanel.getWidth(), 300), false);
					} else {
						bufferedImage = imageFactroy.getImageFromComponent(panel, new Dimension(700, 300), false);
					}
					OutputStream outputStream = new FileOutputStream(outputPath + File.separator + imageName + ".png");
					ImageIO.write(bufferedImage, "png", outputStream);
					outputStream.close();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Runs when the finish button is clicked. Builds the sample data of every
	 * configured image or FE file and stores it in the workspace.
	 */
	private void finishButtonAction() {

		// Every row must pass sampleNameCheck, and at least one configuration row in any panel
		// must have its extraction flag (column 4) ticked.
		for (int tableIndex = 0; tableIndex < tiffImageTable.getRowCount(); tableIndex++) {

			if(sampleNameCheck(tableIndex))
			return;
		}
		boolean isExtractionChecked = false;
		for (SingleCellConfigurationRightPanel singleCellConfigurationRightPanel : panelMap.values()) {
			SortableTable sortableTable = singleCellConfigurationRightPanel.arraysConfigurationTable;
			for (int index = 0; index < sortableTable.getRowCount(); index++) {

				Boolean currentValue = (Boolean) sortableTable.getValueAt(index, 4);
				if (currentValue) {
					isExtractionChecked = true;
					break;
				}
			}
			if (isExtractionChecked) {
				break;
			}
		}

		if (isExtractionChecked == false) {
			CGHMessageBox.showError(80921);
			return;
		}

		// Column visit order for each checked row: -1 takes the display name from column 1, 3
		// reads the reference sample, and 2 reads the sample itself. The reference must be read
		// before the sample, because case 2 uses referenceSampleName to work out polarity.
		int dye[] = new int[3];
		dye[0] = -1;
		dye[1] = 3;
		dye[2] = 2;
		String referenceSampleName = "";
		// Keeps table order. Rows that resolve to the same barcode add their samples to one shared
		// list.
		final Map<String, List<SingleCellDataStructure>> designGroup = new LinkedHashMap<String, List<SingleCellDataStructure>>();

		for (int row = 0; row < tiffImageTable.getRowCount(); row++) {
			String referenceNumber = null;
			List<SingleCellDataStructure> samples = new ArrayList<SingleCellDataStructure>();
			boolean fileImge = CytoUtil.isFEImage(String.valueOf(tiffImageTable.getValueAt(row, 1)));

			final SingleCellConfigurationRightPanel panel = panelMap
					.get(tiffImageTable.getValueAt(row, 1));
			SortableTable table = panel.arraysConfigurationTable;
			String bNo = "";
			// One nanoTime value per table row, used as the key of every structure built for that
			// row.
			long key1 = System.nanoTime();
			
			final String imageFile = getImageFile((String) tiffImageTable.getValueAt(row, 1));
			String barcode = getBarcode(row);

			if (!designGroup.containsKey(barcode)) {
				designGroup.put(barcode, samples);
			} else {
				samples = designGroup.get(barcode);
			}

			StringBuilder stringBuilder = new StringBuilder();
			String sampleBarcode = null;
			String GDN = null;
			String newArrayID = null;
			String arrayName = null;
			String polarity = null;
			String imgFilePath = null;
			String channelColor = null;
			String sampleName = null;
			SingleCellDataStructure singleCellDataStructure = null;
			// Row index in the configuration table at which image rows add their reference
			// structure, e.g. 27 for an 8-array design.
			int referenceJobNo = getReferenceJobPositionForEachImage(barcode);
			int rowCount = table.getRowCount();

			for (int i = 0; i < rowCount; i++) {
				// The array label in column 0 is read from every fourth row and reused for the
				// next three. Rows 0–3 use row 0's label, rows 4–7 use row 4's label.
				if (i % 4 == 0) {
					bNo = (String) table.getValueAt(i, 0);
				}
				String refRedSample = ((JTextField) ((JPanel) panel.arrayComboSampleMap.get(panel.refernceString).getComponent(2)).getComponent(0)).getText();
				if (((Boolean) table.getValueAt(i, 4)).booleanValue() == true) 
				{
						for (int j = 0; j < dye.length; j++) 
						{
							switch (dye[j]) 
							{
								case -1:
								{
									sampleBarcode = barcode;
									GDN = (String) table.getValueAt(i, 1);
									if(!stringBuilder.toString().isEmpty()){
										stringBuilder.append(";");
									}
									stringBuilder.append(GDN);
									break;
								}
								case 2:
								{
									// Example: with label "Array 1_3", where the 1100 message text
									// is the "Array" prefix, arrayNo becomes "1_3" and arrayName
									// becomes that prefix plus "3".
									String arrayNo = bNo.replace(" ", "").replace(CGHMessages.getMessage(1100), "");
									arrayName = CGHMessages.getMessage(1100) + getActualArrayNo(arrayNo);
									// A sample typed into the array's red field is tagged Red,
									// anything else Green. The second polarity half is Red when
									// the reference equals the reference array's red field, e.g.
									// "Green/Red".
									if (((JLabel) panel.arrayComboSampleMap.get(bNo).getComponent(0)).getText().equals(bNo)) {
										if (((JTextField) ((JPanel) panel.arrayComboSampleMap.get(bNo).getComponent(2)).getComponent(0)).getText().equals((String) table.getValueAt(i, dye[j]))) {
											channelColor = "Red";
											sampleName = (String) table.getValueAt(i, dye[j]);
										} else {
											channelColor = "Green";
											sampleName = (String) table.getValueAt(i, dye[j]);
										}
									}
									if (isExternalReferenceUsed(referenceSampleName)) {
										refRedSample = getRedChannelOfExternalReference(referenceSampleName, panel);
									}
									if (referenceSampleName.equals(refRedSample)) {
										polarity = channelColor + "/Red";
									} else {
										polarity = channelColor + "/Green";
									}
									imgFilePath = imageFile;
									break;
								}
								case 3:
								{
									// The reference array comes from the panel's refernceString.
									// The first one read is kept as referenceNumber for
									// auto-naming and for saving the reference.
									String refArrayNo = panelMap.get(tiffImageTable.getValueAt(row, 1)).refernceString
											.replace(" ", "").replace(CGHMessages.getMessage(1100), "");
									if(referenceNumber == null){
										referenceNumber = refArrayNo;
									}
									String refArrayName = CGHMessages.getMessage(1100) + getActualArrayNo(refArrayNo);
									newArrayID = refArrayName + (String) table.getValueAt(i, dye[j]);
									referenceSampleName = (String) table.getValueAt(i, dye[j]);
									break;
								}
								default:
									break;
							}
					}
						// Three cases. Image rows with an external reference panel carry the
						// stored reference file path when one exists. FE barcode rows add the red
						// and green FE file paths from arraysMap. Other image rows build a plain
						// structure, tagged with the external reference when one of the XRef names
						// is in use.
						if(fileImge && panel.isExternalReference && panel.refString!=null){
							String filePath = AbstractPersistenceType.getInstance().getSingleCellReferenceLocation(panel.refString);
							if(filePath!=null && filePath.length()>0){
								singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, GDN , newArrayID, arrayName, polarity, imgFilePath,
										channelColor, sampleName, key1+"", true,filePath);
								if(!gdns.contains(GDN))
									gdns.add(GDN);
							}else{
								singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, GDN , newArrayID, arrayName, polarity, imgFilePath,
										channelColor, sampleName, key1+"", true);
								if(!gdns.contains(GDN))
									gdns.add(GDN);
							}
						}else if(!fileImge){
							if(arraysMap !=null && arraysMap.get(sampleBarcode) !=null){
								String redCy5 = null;
								String greenCy3 = null;
								HashMap<String, String> slotMap = arraysMap.get(sampleBarcode);
								if(slotMap!=null){
									Set<Entry<String, String>> slotEntries = slotMap.entrySet();
									for(Entry<String, String> slotEntry : slotEntries){
										// Slot keys are turned into array numbers. The slot whose
										// number occurs in newArrayID gives the red file, and the
										// one in arrayName gives the green file. The loop stops
										// once both are found.
										String slotPos = getActualArrayNo(slotEntry.getKey());
										if(newArrayID.contains(slotPos)){
											redCy5=slotEntry.getValue();	
										}
										
										if(arrayName.contains(slotPos)){
											greenCy3=slotEntry.getValue();
										}
										
										if(greenCy3 !=null && redCy5 !=null){
											break;
										}
									}
								}
								
								if(isExternalReferenceUsed(referenceSampleName)){
									String externalRefIdAndName[] = this.getExternalReferenceIdAndNameByChannelName(referenceSampleName,row);
									String externalRefId = externalRefIdAndName[0];
									String externalRefName = externalRefIdAndName[1];
									
									singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, GDN , newArrayID, arrayName, polarity, imgFilePath,
											channelColor, sampleName, key1+"", true,greenCy3,redCy5,true,externalRefId);
									singleCellDataStructure.setExternalReferenceName(externalRefName);
									if(!gdns.contains(GDN))
										gdns.add(GDN);
									
								}else{
									singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, GDN , newArrayID, arrayName, polarity, imgFilePath,
											channelColor, sampleName, key1+"", true,greenCy3,redCy5,true,null);
									if(!gdns.contains(GDN))
										gdns.add(GDN);
								}
								
							}
							// Reaching this branch marks the dialog as FE file analysis.
							isFEFileAnalysis = true;
						}else{
							if(isExternalReferenceUsed(referenceSampleName)){
									String externalRefIdAndName[] = this.getExternalReferenceIdAndNameByChannelName(referenceSampleName,row);
									String externalRefId = externalRefIdAndName[0];
									String externalRefName = externalRefIdAndName[1];
									singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, GDN , newArrayID, arrayName, polarity, imgFilePath,
											channelColor, sampleName, key1+"", true,externalRefId);
									if(!gdns.contains(GDN))
										gdns.add(GDN);
									singleCellDataStructure.setExternalReferenceName(externalRefName);
							}else{
								singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, GDN , newArrayID, arrayName, polarity, imgFilePath,
										channelColor, sampleName, key1+"", true);
								if(!gdns.contains(GDN))
									gdns.add(GDN);
							}
						}
						samples.add(singleCellDataStructure);
					}
					
				
				// Image rows add one extra structure at the reference row, named
				// barcode_referenceNumber. If that name is taken, the first free "_AUTO<n>" suffix
				// above the highest stored count is used. Example: "BC_3" exists and the highest
				// count is 2, so "BC_3_AUTO3" is tried first, then "BC_3_AUTO4" and so on.
				if(fileImge){
					if(i == referenceJobNo ){
						try{
								String autoRename = barcode+"_"+referenceNumber;
								if(!WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(autoRename).isEmpty()){
									int lastSavedVersion =	AbstractPersistenceType.getInstance().getHighestAutoRenamCount(autoRename+"_AUTO");
									lastSavedVersion++;
									do{
										autoRename = barcode+"_"+referenceNumber+"_AUTO"+lastSavedVersion;
										ArrayList microArraysWithName =  WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(autoRename);
										lastSavedVersion++;
										if(microArraysWithName.isEmpty()){
											break ;
										}
									}while(true);		
								}
								String referenceJobNumber = panelMap.get(tiffImageTable.getValueAt(row, 1)).refernceString;
								JPanel referenceJobPanel = panel.arrayComboSampleMap.get(referenceJobNumber);
								JComboBox referenceJobComboBox = (JComboBox) referenceJobPanel.getComponent(1);
								
								String referenceJobNumberSelectedItem = referenceJobComboBox.getSelectedItem().toString();		
								Map<String, String> referenceJobMap = new HashMap<String, String>(); 
								if(WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL)!=null){
									referenceJobMap = (Map<String, String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL);
								}
								// The chosen reference channel is recorded under the auto name.
								// The name goes into IVF_REFERENCE_GDN and is dropped from gdns,
								// so it is tracked only as a reference.
								referenceJobMap.put(autoRename, referenceJobNumberSelectedItem);
								WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL,referenceJobMap);
								ArrayList<String> autorenamgdnList = new ArrayList<String>();
								singleCellDataStructure = new SingleCellDataStructure(sampleBarcode, autoRename , newArrayID, arrayName, polarity, imgFilePath,
										channelColor, sampleName, key1+"", true);
								if(WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_GDN)!=null){
									autorenamgdnList = (ArrayList<String>) WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_GDN);
								}
								autorenamgdnList.add(autoRename);
								if(gdns.contains(autoRename))
									gdns.remove(autoRename);
								WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_REFERENCE_GDN,autorenamgdnList);
								samples.add(singleCellDataStructure);
							
						
					}catch(Exception e){
						e.printStackTrace();
					}		
					}
				}
				
				
				}
			// The display names collected so far are merged with the stored workflow list, without
			// duplicates, and written back after every row.
			if(WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN)!=null &&
					!((List<String>)WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN)).isEmpty()){
				List<String> gdnList = (List<String>)WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN); 
				for (String singleGdn : gdnList) {
					if(!gdns.contains(singleGdn))
						gdns.add(singleGdn);
				}
			}
			WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN, gdns);
			
			// Saving a reference needs a row that does not already use an external reference, has
			// save-reference on, and has a reference array. Image rows pass the image name without
			// ".tif". FE rows, handled next, pass the FE file of the reference slot instead. The
			// saved display name is every checked display name of the row joined by ";", e.g.
			// "G1;G2".
			if(!panel.isExternalReference && fileImge && panel.isSaveReference() && referenceNumber!=null){
			String barcodeForExternalREf = (String) tiffImageTable.getValueAt(row, 1);
			if(barcodeForExternalREf.indexOf(".tif")!=-1){
				barcodeForExternalREf = barcodeForExternalREf.substring(0, barcodeForExternalREf.indexOf(".tif"));
			}
			String referenceJobNumber = panelMap.get(tiffImageTable.getValueAt(row, 1)).refernceString;
			JPanel referenceJobPanel = panel.arrayComboSampleMap.get(referenceJobNumber);
			JComboBox referenceJobComboBox = (JComboBox) referenceJobPanel.getComponent(1);
			String referenceJobNumberSelectedItem = referenceJobComboBox.getSelectedItem().toString();
			
			String	 userName =""; 
			try {
				userName = (String) PersistenceManager.getReference().getValue("Users", CytoUtil.getPersonIdForCurrentUser(), "GET_USERNAME_FROM_USERID", null);
			} catch (CGHException e1) {
				e1.printStackTrace();
			} catch (IncompleteImportException e1) {
				e1.printStackTrace();
			}
			
			saveExternalReferenceDetails(barcode, referenceJobNumberSelectedItem, panel.getExternalReferenceName(), referenceNumber, userName, fileImge, null, stringBuilder.toString(), barcodeForExternalREf);
		}else if(!panel.isExternalReference && panel.isSaveReference() && referenceNumber!=null){
			String featureLabelFile = null;
			HashMap<String, String> slotMap = arraysMap.get(barcode);
			if(slotMap!=null){
				featureLabelFile = slotMap.get(referenceNumber);
			}
			String referenceJobNumber = panelMap.get(tiffImageTable.getValueAt(row, 1)).refernceString;
			JPanel referenceJobPanel = panel.arrayComboSampleMap.get(referenceJobNumber);
			JComboBox referenceJobComboBox = (JComboBox) referenceJobPanel.getComponent(1);
			String referenceJobNumberSelectedItem = referenceJobComboBox.getSelectedItem().toString();
			String	 userName="";
			try {
				userName = (String) PersistenceManager.getReference().getValue("Users", CGHUtil.getCurrentUser(), "GET_USERID_FROM_USERNAME", null);
			} catch (CGHException e1) {
				e1.printStackTrace();
			} catch (IncompleteImportException e1) {
				e1.printStackTrace();
			}
			saveExternalReferenceDetails(barcode, referenceJobNumberSelectedItem, panel.getExternalReferenceName(), referenceNumber, userName, fileImge, featureLabelFile, stringBuilder.toString(), null);
		}
		}
		try {
			generateConfigImage(designGroup);

		} catch (Exception e) {

			e.printStackTrace();
		}
		// Single-pack images become groups holding one structure with only barcode and image path,
		// flagged false. A barcode already in designGroup is replaced.
		if (!singlePacktiffImage.isEmpty()) {
			for(String singleTiffImage : singlePacktiffImage){
				final List<SingleCellDataStructure> samples = new ArrayList<SingleCellDataStructure>();
				final String imageFile = getImageFile(singleTiffImage);
				final String barcode = UtilityUtil.getBarcodeFromImage(imageFile);
				samples.add(new SingleCellDataStructure(barcode, null, null, null, null, imageFile, null, null, null, false));
				designGroup.put(barcode, samples);
			}
		}
		singlePacktiffImage.clear();
		// The combination map written here is the one the cancel paths set to null.
		ws.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, designGroup);
		ws.set(CytoWorkspaceKeys.IS_IVF_SAMPLE,true);
		ws.set(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE,true);
		close();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the save parameters with a fresh id. The userName argument is replaced by a lookup
	 * for the current user and kept only when that lookup throws. A failed save is printed and not
	 * reported to the user.
	 */
	private void saveExternalReferenceDetails(String barcode, String channelName,String externalRefName,String referenceNumber,String userName,boolean istiffImage, String referenceFilePath, String globalDisplayName, String tiffImageName){
		PGSQLSingleCellSaveExternalReferenceParameters params = new PGSQLSingleCellSaveExternalReferenceParameters();
		params.setParameterId(AbstractPersistenceType.getInstance().getUniqueIdForExRefParameters());
		params.setBarcode(barcode);
		params.setChannelName(channelName);
		params.setReferenceName(externalRefName);
		params.setReferenceNumber(referenceNumber);
		try {
			userName = (String) PersistenceManager.getReference().getValue("Users", CytoUtil.getPersonIdForCurrentUser(), "GET_USERNAME_FROM_USERID", null);
		} catch (CGHException e) {
			e.printStackTrace();
		} catch (IncompleteImportException e) {
			e.printStackTrace();
		}
		params.setSavedBy(userName);
		params.setTiffImage(istiffImage);
		params.setReferenceFilePath(referenceFilePath);
		params.setGlobalDisplayName(globalDisplayName);
		params.setTiffImageName(tiffImageName);
		CghDAO cghDAO = new PGSQLSingleCellExternalReferenceDAO();
		try {
			cghDAO.setValue(null, "SAVE_EXTERNAL_REF_DETAILS", params, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * True for the four fixed XRef sample names, the same names createTemplateAction leaves out of
	 * templates.
	 */
	private boolean isExternalReferenceUsed(String referenceSampleName){
		if(referenceSampleName.equals("Male-XRef1") || referenceSampleName.equals("Male-XRef2") || referenceSampleName.equals("Female-XRef1") || referenceSampleName.equals("Female-XRef2"))
			return true;
		
		return false;
	}
	

	/**
	 * Maps "row_column" slot keys to a running array number: rows 1 and 2 with columns 1 to 4 give
	 * (row-1)*4+column. Example: "2_3" → 7. Any other key gives "".
	 */
	public String getActualArrayNo(String array) {
		String arrayNo = "";
		switch (array) {
			case "1_1":
				arrayNo = arrayNo + "1";
				break;
			case "1_2":
				arrayNo = arrayNo + "2";
				break;
			case "1_3":
				arrayNo = arrayNo + "3";
				break;
			case "1_4":
				arrayNo = arrayNo + "4";
				break;
			case "2_1":
				arrayNo = arrayNo + "5";
				break;
			case "2_2":
				arrayNo = arrayNo + "6";
				break;
			case "2_3":
				arrayNo = arrayNo + "7";
				break;
			case "2_4":
				arrayNo = arrayNo + "8";
				break;
			default:
				arrayNo = arrayNo + "";
				break;
		}
	
		return arrayNo;
	}
	
	/**
	 * Returns true (after showing an error) for the first problem found across all panels, not
	 * only the given row's. Duplicate display names are checked first, then name validation; these
	 * two are skipped when isApplyConfiguration is true. Last, every combo not set to one of the
	 * three listed items must have both name fields filled. Callers treat true as "stop".
	 */
	boolean sampleNameCheck(int row)
	{
		for (SingleCellConfigurationRightPanel panel : panelMap.values()) {

			if (!isApplyConfiguration&& ((panel.checkduplicteGDNForSelectedRow((String) tiffImageTable.getValueAt(row, 1)) != null)||(panel.sameGDNsWithinConfigurationDlg(null,row)))) {
				CGHMessageBox.showError(80930);
				return true;
			} else if (!isApplyConfiguration && panel.checkGDNValidation() != null) {
				CGHMessageBox.showError(80932);
				return true;
			} else {
				for (JComboBox jc : panel.comboBoxList) {
					if (!jc.getSelectedItem().equals(CGHMessages.getMessage(81708)) && !jc.getSelectedItem().equals(CGHMessages.getMessage(81705)) && !jc.getSelectedItem().equals(CGHMessages.getMessage(81706))) {
						for (int i = 0; i < 2; i++) {
							String text = ((JTextField) (((JPanel) ((JPanel) jc.getParent()).getComponent(2)).getComponent(i))).getText();
							if (text == null|| (text.trim().length() == 0)) {
								CGHMessageBox.showError(81693);
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Returns the first path in the pipe-separated WS_CURRENT_IMAGE_IMPORT workflow value that
	 * ends with the given name, or null when none matches or the value is empty. Example:
	 * "C:/a/x.tif|C:/b/y.tif" with "y.tif" returns "C:/b/y.tif".
	 */
	String getImageFile(String barcode)
	{
		String file =null;
		String workFlowTiffImage = null;
		
		workFlowTiffImage = CGHUtil.getParameterValueofCurrentWorkflow("WS_CURRENT_IMAGE_IMPORT");
		if (workFlowTiffImage != null&& workFlowTiffImage.trim().length() > 0) {
			String array[] = CGHUtil.convertPipeSeperatedStringToStringArray(workFlowTiffImage);
			for (String element : array) {
				if (element.endsWith(barcode)) {
					file = element;
					break;
				}
			}
		}
		return file;
	}
	
	/**
	 * Image rows are mapped to the barcode read from their workflow file, while FE rows already
	 * hold a barcode.
	 */
	public String getBarcode(int row){
	String barcode = null;
	if(CytoUtil.isFEImage((String) tiffImageTable.getValueAt(row, 1)))
	{
	   barcode = UtilityUtil.getBarcodeFromImage(getImageFile((String) tiffImageTable.getValueAt(row, 1)));
	}else
	{
		barcode = (String) tiffImageTable.getValueAt(row, 1);
	}
	return barcode;
	}
	

	/**
	 * Rows are appended rather than replaced, so calling this twice lists both sets.
	 */
	public void setSampleData(ArrayList<String[]> data, final JDialog samplInfoDlg) {
		this.samplInfoDlg = samplInfoDlg;
		sampleData.addAll(data);
	}

	
	/**
	 * The index refers to sampleData, not to a table row.
	 */
	public String getImageOrFEFileName(int row)
	{
        return sampleData.get(row)[1];
	}
	
	public void setFEFileAnalysis(boolean isFEFileAnalysis)
	{
		this.isFEFileAnalysis = isFEFileAnalysis;
	}


	/**
	 * Copies the selected row's combo settings to every other row whose panel has bKeySize valid
	 * arrays, combo by combo in list order. None disables both fields. The 81707 item makes them
	 * editable and copies the names. Any other choice copies the names read-only and makes that
	 * array the panel's reference. Each target then rebuilds its configuration and refreshes its
	 * external reference data.
	 */
	void setconfigurationTable(final List<Object[]> data, final List<JComboBox<String>> compareCombo, final int bKeySize) {

		for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
			if (i != tiffImageTable.getSelectedRow()) {
				final SingleCellConfigurationRightPanel panel = panelMap
				.get(tiffImageTable.getValueAt(i, 1));
				// Panels with a different number of arrays are skipped, since combo j must refer
				// to an array in both panels.
				if (bKeySize == panel.getValidArrayNames().size()) {
			
				JTextField jText;
				for (int j = 0; j < compareCombo.size(); j++) 
				{
					JComboBox<String> jc = compareCombo.get(j);
					JTextField jText1 = (JTextField) (((JPanel) (((JPanel) panel.comboBoxList
							.get(j).getParent()).getComponent(2)))
							.getComponent(0));
					JTextField jText2 = (JTextField) (((JPanel) (((JPanel) panel.comboBoxList
							.get(j).getParent()).getComponent(2)))
							.getComponent(1));
							
					if (jc.getSelectedItem().equals(
							CGHMessages.getMessage(81708))) {
						jText1.setEnabled(false);
						jText2.setEnabled(false);
						panel.comboBoxList.get(j)
								.setSelectedItem(jc.getSelectedItem());

					} else if (jc.getSelectedItem().equals(
							CGHMessages.getMessage(81707))) {
						jText1.setEnabled(true);
						jText2.setEnabled(true);

						jText1.setEditable(true);
						jText2.setEditable(true);
						jText = (JTextField) ((JPanel) (((JPanel) jc
								.getParent()).getComponent(2)))
								.getComponent(0);
						jText1.setText(jText.getText());
						jText = (JTextField) ((JPanel) (((JPanel) jc
								.getParent()).getComponent(2)))
								.getComponent(1);
						jText2.setText(jText.getText());
						panel.comboBoxList.get(j)
								.setSelectedItem(jc.getSelectedItem());

					} else {
						jText1.setEnabled(true);
						jText2.setEnabled(true);
						jText1.setEditable(false);
						jText2.setEditable(false);

						jText = (JTextField) ((JPanel) (((JPanel) jc
								.getParent()).getComponent(2)))
								.getComponent(0);
						jText1.setText(jText.getText());
						jText = (JTextField) ((JPanel) (((JPanel) jc
								.getParent()).getComponent(2)))
								.getComponent(1);
						jText2.setText(jText.getText());
						panel.comboBoxList.get(j).setSelectedItem(jc.getSelectedItem());
						panel.refernceString = ((JLabel) ((JPanel) jc.getParent()).getComponent(0)).getText();

					}
				
				}
				
			panel.addConfiguration(data, i);
			panel.applyConfigButton.setEnabled(true);
			panel.repaint();
			panel.revalidate();
			
			// refresh the external reference data of the panel
			panel.updateTableDataForExternalReference(i);
			
			} 
			}
		}
		
		DefaultTableModel model = (DefaultTableModel) TableModelWrapperUtils
					.getActualTableModel(tiffImageTable.getModel(),
							DefaultTableModel.class);
		model.fireTableDataChanged();
		
	}
	
	 

	/**
	 * One template line: barcode, array position as written in the file, and the trimmed Cy5 and
	 * Cy3 names.
	 */
	class SampleInfo {
		private String barCode;
		private String arrayPosition;
		private String cy5;
		private String cy3;

		public String getBarCode() {
			return barCode;
		}

		public String getArrayPosition() {
			return arrayPosition;
		}

		public String getCy5() {
			return cy5;
		}

		public String getCy3() {
			return cy3;
		}

		public void setBarCode(String barCode) {
			this.barCode = barCode;
		}

		public void setArrayPosition(String arrayPosition) {
			this.arrayPosition = arrayPosition;
		}

		public void setCy5(String cy5) {
			this.cy5 = cy5;
		}

		public void setCy3(String cy3) {
			this.cy3 = cy3;
		}

	}
	/**
	 * Finds the slot map of the barcode (ignoring case) and maps each slot key to its array
	 * number. The order follows the HashMap's key set. An unknown barcode gives an empty list, and
	 * unknown keys give "".
	 */
	public List<String> getAllSlidePositionsForFeFileBarcode(String barcode){
		List<String> arrayNos = new ArrayList<String>();
		if(arraysMap != null && !arraysMap.isEmpty()){
			Set<String> keySet = null;
			for(Map.Entry<String, HashMap<String, String>> entryMap:arraysMap.entrySet()){
				String fileBarcode = entryMap.getKey();
				if(fileBarcode.equalsIgnoreCase(barcode) ){
					keySet = entryMap.getValue().keySet();
					break;
				}
			}
			if(keySet!=null){
				for(String string : keySet){
					arrayNos.add(getActualArrayNo(string));
				}
			}
			
		}
		return arrayNos;
	}
	
	/**
	 * Returns the id and name of the first external reference on the row's panel whose green or
	 * red channel equals the name, or null. finishButtonAction indexes the result directly after
	 * isExternalReferenceUsed, so a match must exist for those names.
	 */
	private String[] getExternalReferenceIdAndNameByChannelName(String channelName,int rowNo){
		Set<SingleCellExternalReference> externalReferencesSet = panelMap.get((String) tiffImageTable.getValueAt(rowNo, 1)).getAddedExternalRefences();	
		if(externalReferencesSet!=null){
				for (SingleCellExternalReference singleCellExternalReference : externalReferencesSet) {
					if(singleCellExternalReference.getGreenChannel().equals(channelName) || singleCellExternalReference.getRedChannel().equals(channelName)){
						return new String[]{singleCellExternalReference.getId(),singleCellExternalReference.getName()};
					}
				}
		}
		return null;
	}
	

	/**
	 * Walks the panel's split pane: bottom component, then its child 1, which holds one panel per
	 * reference row. Each row's child 2 holds the red (0) and green (1) fields. Returns the red
	 * text of the first row where either field equals the name, or null.
	 */
	private String getRedChannelOfExternalReference(String channelName,SingleCellConfigurationRightPanel panel){
		JPanel mainJPanel = null;
		JPanel panelRightBottom = null;
		if(panel.splitPane!=null && panel.splitPane.getBottomComponent()!=null && panel.splitPane.getBottomComponent() instanceof JPanel){
			 mainJPanel = (JPanel) panel.splitPane.getBottomComponent() ;
				 panelRightBottom  = (JPanel) mainJPanel.getComponent(1);
		}
		if(panelRightBottom!=null && mainJPanel!=null){
			int size = panelRightBottom.getComponents().length;
			for (int i = 0; i < size; i++) {
				String redChannel = ((JTextField)(((JPanel)(((JPanel)panelRightBottom.getComponent(i)).getComponent(2))).getComponent(0))).getText();
				String greenChannel = ((JTextField)(((JPanel)(((JPanel)panelRightBottom.getComponent(i)).getComponent(2))).getComponent(1))).getText();
				if(redChannel.equals(channelName) || greenChannel.equals(channelName)){
					channelName = redChannel;
					return channelName;
				}
			}
		}
		return null;
	}
	/**
	 * Shows all warnings as an HTML table with one row per five-element entry. Entries with a
	 * single element are listed in bold below the table.
	 */
	private void  showWarningMessageOnImportTemplate(List<String[]> warningList){
		StringBuilder message = new StringBuilder("<html>" + CGHMessages
				.getMessage(83851) + "<br><br>");
		message.append("<table border='1'> <tr> <th>"
				+ CGHMessages.getMessage(83710) + "</th>");
		message.append("<th>" + CGHMessages.getMessage(83852)
				+ "</th>");
		message.append("<th>" + CGHMessages.getMessage(83853)
				+ "</th>");
		message.append("<th>" + CGHMessages.getMessage(83854)
				+ "</th>");
		message.append("<th>" + CGHMessages.getMessage(83855)
				+ "</th> </tr>");
		String mandatoryFiledMessage = "";

		for (String[] tmp : warningList) {
			if (tmp.length > 1) {
				// Columns 1 and 2 longer than 50 characters are cut to 50 followed by "...".
				if (tmp[1].length() > 50) {
					tmp[1] = tmp[1].substring(0, 50) + "...";
				}
				if (tmp[2].length() > 50) {
					tmp[2] = tmp[2].substring(0, 50) + "...";
				}
				message.append("<tr> <td>" + tmp[0] + "</td> <td>" + tmp[1]
						+ "</td> <td>" + tmp[2] + "</td> <td>"
						+ tmp[3] + "</td>  <td>" + tmp[4]
						+ "</td></tr>");
			} else {
				mandatoryFiledMessage = mandatoryFiledMessage + "<br>" + "<strong>" + tmp[0] + "</strong>";
			}
		}
		message.append("</table> ");
		message.append(mandatoryFiledMessage + "</html>");
		CGHJOptionPane.showMessageDialog(CGHUIManager
				.getParentComponent(), message
				.toString(), CGHMessages
				.getMessage(83856), JOptionPane.ERROR_MESSAGE);
	
	}
	
	/**
	 * Enables every panel's apply-to-all button only when there are at least two panels and every
	 * panel's valid arrays are contained in the first panel's set. Example: first {1,2} and second
	 * {1,2} enables; second {1,3} does not. A smaller set such as {1} still passes, since only one
	 * direction is checked.
	 */
	private void showHideApplyConfigToAllSamePacksForFE(){
		Set<String> panelKeys = panelMap.keySet();
		boolean isApplyConfigToAllSamePacks = false;
		if(panelKeys.size()<=1){
			isApplyConfigToAllSamePacks = true;
		}
		String firstKey = null;
		Set<String> availbleSlotPosSet = null;
		for(Iterator<String> itr = panelKeys.iterator() ; itr.hasNext();){
			firstKey = itr.next();
			availbleSlotPosSet =  panelMap.get(firstKey).getValidArrayNames();
			break;
		}
		for(String key : panelKeys){
			SingleCellConfigurationRightPanel singleCellConfigurationRightPanel = panelMap.get(key);
			 Set<String> validArrayNames = singleCellConfigurationRightPanel.getValidArrayNames();
			if(!key.equals(firstKey)){
				for(String slotPos : validArrayNames){
					if(!availbleSlotPosSet.contains(slotPos)){
						isApplyConfigToAllSamePacks = true;
						break;
					}
					
				}
				
			}
		}
		if(!isApplyConfigToAllSamePacks){
			for(String key : panelKeys){
				SingleCellConfigurationRightPanel singleCellConfigurationRightPanel = panelMap.get(key);
				singleCellConfigurationRightPanel.applyConfigButton.setEnabled(true);
			}
		}
	}
	/**
	 * For each FE barcode row that appears in the template, adds a warning for every array whose
	 * combo is set to none although the file gives it a sample. Returns false when the warning
	 * list is non-empty.
	 */
	public boolean validateForFEFile(Map<String, List<SampleInfo>> sampleIInfo,List<String[]> clmWarningList) {
		for (int index = 0; index < tiffImageTable.getRowCount(); index++) {

			SingleCellConfigurationRightPanel imageBarcodePanel = panelMap.get((String) tiffImageTable.getValueAt(index, 1));

			String imageOrbarcode = (String) imageBarcodePanel.ivf_instance.tiffImageTable.getValueAt(index, 1);
			String barcode = imageOrbarcode;
			if(!imageOrbarcode.contains(".tif")){
				SortedSet<String> arrayKeySet = new TreeSet<String>(imageBarcodePanel.arrayComboSampleMap.keySet());
				List<SampleInfo> samplePos = sampleIInfo.get(barcode);
				if (samplePos == null)
					continue;
				for(String key : arrayKeySet){
					boolean isNoneSelected = false;
					JPanel JPanelComp = imageBarcodePanel.arrayComboSampleMap.get(key);
					String selectedComboItem = (((JComboBox) JPanelComp
							.getComponent(1)).getSelectedItem()).toString();
					if (selectedComboItem.equals(CGHMessages.getMessage(81708))) {
						isNoneSelected = true;
					}
					String arrayPos = ((JLabel) JPanelComp.getComponent(0)).getText().replace("Array ", "");
					boolean isArrayOnSample = false;
					for (SampleInfo info : samplePos) {
						
						if(info.getArrayPosition().equals(arrayPos)){
							isArrayOnSample = true;
							break;
						}
					}
					if(isArrayOnSample && isNoneSelected){
						String[] array = new String[5];
						array[0] = barcode;
						array[1] = "Array " + arrayPos;
						array[2] = "";
						array[3] = "";
						array[4] = CGHMessages.getMessage(83886);
						clmWarningList.add(array);
					}
				}
			}
		}
		if(clmWarningList.size()>0){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns the configuration table row of the reference job, derived from
	 * the number of arrays of the design of the given barcode.
	 */
	private int getReferenceJobPositionForEachImage(String tiffImageName) {
		// The design is looked up by the identifier from CGHUtil.getDesignIdentifier. A missing
		// identifier, missing design or any exception gives 0.
		try {
			String productID = CGHUtil.getDesignIdentifier(tiffImageName);
			
			if(productID == null) return 0;

			final Design parentDesign = ws.getDesigns()
					.getAllDesignsByName(productID)[0];

			if(parentDesign == null) return 0;
			// Find out the number of arrays to create in design configuration table
			int numOfArrays = Integer.valueOf(
					parentDesign.getGeneralInfo().get("NumArrays").toString()).intValue();
			// Example: 8 arrays give 4*7-1 = 27, and 4 arrays give 11. One array gives -1, which
			// matches no table row, so no reference structure is added.
			return 4*(numOfArrays-1)-1;
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return 0;

	}
	/**
	 * This <code>TableCellRenderer</code> renders the tiff image column as a
	 * label with an overlay icon.
	 */

	static class TiffImageColumnRenderer implements TableCellRenderer 
	{
		/**
		 * The shared label and check icon are reused for every cell, while a new overlay wrapper
		 * is built on each call to hold them.
		 */
		DefaultOverlayable textField;
		JLabel correctIcon;
		JLabel label;
		

		TiffImageColumnRenderer() {
			textField = new DefaultOverlayable();
			correctIcon = new JLabel(OverlayableUtils
					.getPredefinedOverlayIcon("icons/overlay_correct.png"));
			label = new JLabel();
			label.setOpaque(false);
			textField.setOpaque(true);

		}

		/**
		 * Shows the value indented by four spaces with the check icon overlaid on the west side.
		 * Selected rows use the table's selection colors. A null value throws at toString.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			StringBuilder sb = new StringBuilder();
			sb.append(value.toString());
			label.setText("    " + sb.toString());
			textField = new DefaultOverlayable(label, correctIcon, SwingConstants.WEST);
			textField.setOpaque(true);
			if (isRowSelected(table, row)) {
				label.setForeground(table.getSelectionForeground());
				textField.setBackground(table.getSelectionBackground());

			} else {
				label.setForeground(table.getForeground());
				textField.setBackground(table.getBackground());
			}
			return textField;
		}

		/**
		 * Scans getSelectedRows, so every row of a multi-row selection is drawn as selected.
		 */
		public Boolean isRowSelected(JTable table, int row) {
			Boolean lReturn = false;
			int selectedRows[] = table.getSelectedRows();
			if (selectedRows != null && selectedRows.length > 0) {
				for (int k = 0; k < selectedRows.length; k++) {
					if (row == selectedRows[k]) {
						lReturn = true;
						break;
					}
				}
			}
			return lReturn;
		}
	}
	
}
