/*
 * Builds a three-tab log viewer (design, sample and record logs), each tab a read-only sortable
 * table that sits in a CardLayout next to a bold no-data message. createUI builds the three tab
 * panels, then calls the three populate methods. Each populate method empties its table model,
 * refills it from a CGHDBUtil query, and shows either the table card or the message card depending
 * on the row count. The Export button maps the selected tab index to its table and passes it to
 * exportLogs, which writes the visible rows as tab-separated text to a .txt file the user picks.
 * showDataInDialog swaps the workspace F1 panel key to a records-log value, and dialogClosed
 * restores the saved one.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.dialogs.LabelCellRenderer;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.HeaderRenderer;
import com.telvizo.labs.lsibeans.BrowserLauncher;
import com.jidesoft.grid.AutoFilterTableHeader;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.filechooser.FileNameExtensionFilter;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import org.apache.commons.io.output.FileWriterWithEncoding;

/**
 * Records Log Dialog with Design, Samples and Records Tabs
 */
public class RecordsLogDialog extends CGHDialog 
{
	/* Records Log Table */
    private DefaultTableModel recordLogsTableModel;
    private JTable recordLogsTable;
    /* Samples Log Table */
    private DefaultTableModel sampleLogsTableModel;
    private JTable sampleLogsTable;
    /* Design Log Table */
    private DefaultTableModel designLogsTableModel;
    private JTable designLogsTable;
    /* Card switching between table and "no data" message */
    private CardLayout cardLayout = null;
    private JPanel switchPane = null; 
    /* Card panels of each tab */
    private JPanel recordSwitchPane = null;
    private JPanel sampleSwitchPane = null;
    private JPanel designSwitchPane = null;
    /* Tabs */
    private JTabbedPane logTabs = null;
    /**
     * Card names passed to CardLayout; a name only has to be unique within one switch pane.
     */
    static final String TABLE_PANEL = "TABLE_PANEL";
    static final String NO_RECORDS_PANEL = "NO_RECORDS_PANEL";
    static final String NO_SAMPLES_PANEL = "NO_SAMPLES_PANEL";

    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
	 */
    public boolean closeOnSuccess(){
		return false;
    }
    
    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
	 */
    public void dialogClosed() {
    	//set last content selected as old one
    	WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
    }

    
    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
	 */
    public void dialogClosing() 
    {
    }

    
    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
	 */
    public Dimension getDialogSize()
    {
        return new Dimension(1000,410);
    }

       
    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
	 */
    public void setDataInWorkSpace(WorkSpace ws)
    {

    }
    
    
    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle()
	 */
    public String setDialogTitle()
    {
        return CGHMessages.getMessage(80614);
    }
   
    
    /**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
	 */
    public void showDataInDialog(WorkSpace ws)
    {
    	//save last content selected
		ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, 
				ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
        //change current content selected to RecordsLog, in order to change help id
        ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Content|Sub_RecordsLog");
    }

    
    /**
  	 * @see com.telvizo.cgh.application.framework.CGHDialog#createUI(javax.swing.JPanel)
  	 */
    public void createUI(JPanel dataPanel){
    	// In BorderLayout the tabs take NORTH at their preferred height, which the 285-pixel
    	// switch panes set, and the button row takes SOUTH.
    	dataPanel.setLayout(new BorderLayout());
    	/* Panel A - Buttons*/
    	JPanel bottomPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
    	bottomPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    	/* Close Button*/
    	JButton closeButton = new JButton(CGHMessages.getMessage(5009));
    	closeButton.setMnemonic(KeyEvent.VK_C);
    	closeButton.addActionListener(new ActionListener(){
    		public void actionPerformed(ActionEvent aev){
    			close();
    		}
    	});
    	/* Export Button */
    	JButton exportButton = new JButton(CGHMessages.getMessage(80111));
		exportButton.setMnemonic(KeyEvent.VK_E);
    	exportButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				JTable table = null;
				// The cases follow the addTab order below (0 design, 1 sample, 2 records), so
				// reordering the tabs means changing these indexes too. If getSelectedIndex
				// returns -1, table stays null and the empty message is shown.
				switch(logTabs.getSelectedIndex()){
				case 0 : table = designLogsTable;
						break;
				case 1 : table = sampleLogsTable;
						break;
				case 2 : table = recordLogsTable;
						break;
			
				}
				// getRowCount counts view rows, so an empty table shows message 84287 instead of
				// producing a file with only a header line.
				if(table == null || table.getRowCount() == 0)
				{
					CGHJOptionPane.showMessageDialog(dlg, CGHMessages
							.getMessage(84287));
				}
				else
				{
                    //export the selected tab's table content into a txt file
					exportLogs(table);
				}
			}
    		
    	});
    	bottomPanel.add(exportButton);
    	bottomPanel.add(closeButton);
    	
    	/* Panel B - Tabs */
    	logTabs = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
    	AgilentLafControl.get().setStyle(logTabs, ":agilentlaf:Secondary");
    	// The panels are built in design, sample, records order, and each call reassigns
    	// cardLayout and switchPane.
    	logTabs.addTab(CGHMessages.getMessage(84284), null, getDesignLogPanel(), CGHMessages.getMessage(84284));
    	logTabs.addTab(CGHMessages.getMessage(81481), null, getSampleLogPanel(),CGHMessages.getMessage(81481));
    	logTabs.addTab(CGHMessages.getMessage(81480), null, getRecordLogPanel(),CGHMessages.getMessage(81480));
    	
    	/* Adding to Panels to dialog pane */
    	dataPanel.add(logTabs, BorderLayout.NORTH);
    	dataPanel.add(bottomPanel,BorderLayout.SOUTH);
		logTabs.setSelectedIndex(0);
    	// Population has to come after the panels are built, because each populate method uses the
    	// model and switch pane that its get...LogPanel call created.
    	populateRecordLogs();
    	populateSampleLogs();
    	populateDesignLogs();
    }
    
    /**
	 * generate Records Log panel and returns it
	 * @return JPanel
	 */
    private JPanel getRecordLogPanel(){
    	/* Table Headers */
		String headers[] = {CGHMessages.getMessage(81474), CGHMessages.getMessage(81475), CGHMessages.getMessage(81250), CGHMessages.getMessage(81476), CGHMessages.getMessage(81477)}; 
		// Every cell reports itself non-editable, so the null editors passed to
		// tableColumnModifier never come into play.
		recordLogsTableModel=new DefaultTableModel(headers, 0) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row,int col)
            {
                return false;
            }
        };
        /* Table container */
        GridBagConstraints gbcErrTable = new GridBagConstraints();
        gbcErrTable.gridx = 0;
        gbcErrTable.gridy = 0;
        gbcErrTable.weightx = 1;
        gbcErrTable.weighty = 1;
        gbcErrTable.fill = GridBagConstraints.BOTH;
        gbcErrTable.insets = new Insets(10, 10, 10, 10);
        
        cardLayout = new CardLayout();
        switchPane = new JPanel(cardLayout);
        // The preferred size fixes the card area. The outer GridBagLayout panel below holds it as
        // its only child with default constraints, so it is centred at this size rather than
        // stretched.
        switchPane.setPreferredSize(new Dimension(975, 285));
        recordSwitchPane = switchPane;
        /* message panel */
        JLabel jlb = new JLabel(CGHMessages.getMessage(81483));
        Font font = jlb.getFont();
        jlb.setFont(new Font(font.getName(), Font.BOLD, 12));
        // A single default-constrained child in a GridBagLayout is centred, so the bold message
        // sits in the middle of the white panel.
        JPanel noErrorsPnl = new JPanel(new GridBagLayout());	
        noErrorsPnl.add(jlb);
        noErrorsPnl.setBackground(Color.white);
        
        /* Table values */
        recordLogsTable = new JTable(); 
        // The row sorter lets header clicks reorder rows, and exportLogs reads through the view,
        // so exported files follow the current sort.
        recordLogsTable.setAutoCreateRowSorter(true);
        recordLogsTable.setRowHeight(25);
        // The column model has to be installed before setModel, because the JTable creates the
        // model's columns in whatever column model is current. The no-op moveColumn makes header
        // drags do nothing, so view column order stays equal to model order and indexes 0 to 4
        // below keep pointing at the same columns.
        recordLogsTable.setColumnModel(new DefaultTableColumnModel(){
			private static final long serialVersionUID = 1L;
	    	public void moveColumn(int columnIndex, int newIndex) {
	           // Not allowed to move Columns
	        }
	    });
        recordLogsTable.setModel(recordLogsTableModel);
        TableColumnModel recordLogsTableColModel = recordLogsTable.getColumnModel();
        // Each call bounds one column's width. For example, column 0 here can range from 300 to
        // 500 pixels, while column 2 is held between 10 and 80.
        tableColumnModifier(recordLogsTableColModel, 0, recordLogsTableModel.getColumnName( 0 ), new LabelCellRenderer(), null ,300 , 500);
		tableColumnModifier(recordLogsTableColModel, 1, recordLogsTableModel.getColumnName( 1 ), new LabelCellRenderer(), null ,200 , 500);
		tableColumnModifier(recordLogsTableColModel, 2, recordLogsTableModel.getColumnName( 2 ), new LabelCellRenderer(), null ,10 , 80);
		tableColumnModifier(recordLogsTableColModel, 3, recordLogsTableModel.getColumnName( 3 ), new LabelCellRenderer(), null ,150 , 150);
		tableColumnModifier(recordLogsTableColModel, 4, recordLogsTableModel.getColumnName( 4 ), new LabelCellRenderer(), null ,180 , 250);
		JScrollPane keysInfoScrollPane = new JScrollPane(recordLogsTable); 
        JPanel tablePnl = new JPanel(new GridBagLayout());
        tablePnl.add(keysInfoScrollPane, gbcErrTable);
        
        // CardLayout shows the first card added, so the table card is visible until
        // populateRecordLogs picks a card.
        switchPane.add(tablePnl,TABLE_PANEL);
        switchPane.add(noErrorsPnl,NO_RECORDS_PANEL);
        
        /* panels pane */
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(switchPane);    
        return panel;
    }
    
    /**
     * gets samples Log panel and returns it
     * @return JPanel
     */
    private JPanel getSampleLogPanel(){
    	
    	/* Table Headers */
		String headers[] = {CGHMessages.getMessage(81474), CGHMessages.getMessage(81250), CGHMessages.getMessage(81476), CGHMessages.getMessage(81477)}; 
    	// Same structure as the records tab but with four headers, so only column indexes 0 to 3
    	// are configured below.
    	sampleLogsTableModel = new DefaultTableModel(headers, 0) {
			private static final long serialVersionUID = 1L;
			public boolean isCellEditable(int row,int col)
            {
                return false;
            }
        };
        
        
        /* Table container */
        GridBagConstraints gbcErrTable = new GridBagConstraints();
        gbcErrTable.gridx = 0;
        gbcErrTable.gridy = 0;
        gbcErrTable.weightx = 1;
        gbcErrTable.weighty = 1;
        gbcErrTable.fill = GridBagConstraints.BOTH;
        gbcErrTable.insets = new Insets(10, 10, 10, 10);
        
        cardLayout = new CardLayout();
        switchPane = new JPanel(cardLayout);
        switchPane.setPreferredSize(new Dimension(970, 285));
        sampleSwitchPane = switchPane;
        /* message panel */
        JLabel jlb = new JLabel(CGHMessages.getMessage(81484));
        Font font = jlb.getFont();
        jlb.setFont(new Font(font.getName(), Font.BOLD, 12));
        JPanel noErrorsPnl = new JPanel(new GridBagLayout());	
        noErrorsPnl.add(jlb);
        noErrorsPnl.setBackground(Color.white);
        
        /* Table values */
        sampleLogsTable = new JTable(); 
        sampleLogsTable.setAutoCreateRowSorter(true);
        sampleLogsTable.setRowHeight(25);
        sampleLogsTable.setColumnModel(new DefaultTableColumnModel(){
			private static final long serialVersionUID = 1L;
	    	public void moveColumn(int columnIndex, int newIndex) {
	           // Not allowed to move Columns
	        }
	    });
        sampleLogsTable.setModel(sampleLogsTableModel);
        TableColumnModel sampleLogsTableColModel = sampleLogsTable.getColumnModel();
        // Every sample column starts at a 20-pixel minimum; only the maximum widths differ, from
        // 80 to 500.
        tableColumnModifier(sampleLogsTableColModel, 0, sampleLogsTableModel.getColumnName( 0 ), new LabelCellRenderer(), null ,20 , 500);
		tableColumnModifier(sampleLogsTableColModel, 1, sampleLogsTableModel.getColumnName( 1 ), new LabelCellRenderer(), null ,20 , 500);
		tableColumnModifier(sampleLogsTableColModel, 2, sampleLogsTableModel.getColumnName( 2 ), new LabelCellRenderer(), null ,20 , 80);
		tableColumnModifier(sampleLogsTableColModel, 3, sampleLogsTableModel.getColumnName( 3 ), new LabelCellRenderer(), null ,20 , 150);
		JScrollPane keysInfoScrollPane = new JScrollPane(sampleLogsTable); 
        JPanel tablePnl = new JPanel(new GridBagLayout());
        tablePnl.add(keysInfoScrollPane, gbcErrTable);
        
        switchPane.add(tablePnl,TABLE_PANEL);
        switchPane.add(noErrorsPnl,NO_SAMPLES_PANEL);
        
        /* panels pane */
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(switchPane);    
    	
    	return panel;
    	
    	
    }
    
    /**
     * generates design tab and returns it
     * @return JPanel
     */
    private JPanel getDesignLogPanel(){
        	
    	/* Table Headers */
		String headers[] = {CGHMessages.getMessage(81419), CGHMessages.getMessage(84285), CGHMessages.getMessage(84286), CGHMessages.getMessage(81476), CGHMessages.getMessage(81477)}; 
    	// Five read-only columns, built the same way as the records table.
    	designLogsTableModel = new DefaultTableModel(headers, 0) {
			private static final long serialVersionUID = 1L;

			public boolean isCellEditable(int row,int col){
                return false;
            }
        };
        
        
        /* Table container */
        GridBagConstraints gbcErrTable = new GridBagConstraints();
        gbcErrTable.gridx = 0;
        gbcErrTable.gridy = 0;
        gbcErrTable.weightx = 1;
        gbcErrTable.weighty = 1;
        gbcErrTable.fill = GridBagConstraints.BOTH;
        gbcErrTable.insets = new Insets(10, 10, 10, 10);
        
        cardLayout = new CardLayout();
        switchPane = new JPanel(cardLayout);
        switchPane.setPreferredSize(new Dimension(970, 285));
        designSwitchPane = switchPane;
        /* message panel */
        JLabel jlb = new JLabel(CGHMessages.getMessage(81485));
        Font font = jlb.getFont();
        jlb.setFont(new Font(font.getName(), Font.BOLD, 12));
        JPanel noErrorsPnl = new JPanel(new GridBagLayout());	
        noErrorsPnl.add(jlb);
        noErrorsPnl.setBackground(Color.white);
        
        /* Table values */
        designLogsTable = new JTable(); 
        designLogsTable.setAutoCreateRowSorter(true);
        designLogsTable.setRowHeight(25);
        designLogsTable.setColumnModel(new DefaultTableColumnModel(){
			private static final long serialVersionUID = 1L;
			public void moveColumn(int columnIndex, int newIndex) {
	           // Not allowed to move Columns
	        }
	    });
        designLogsTable.setModel(designLogsTableModel);

		// Only the design tab replaces its header with a JIDE AutoFilterTableHeader, set up for
		// multi-value filters with filter icons and tooltips. It is installed after setModel so it
		// is attached to the table's columns.
		AutoFilterTableHeader header = new AutoFilterTableHeader(designLogsTable);
		header.setAllowMultipleValues(true);
		header.setShowFilterIcon(true);
		header.setAutoFilterEnabled(true);
		header.setUseNativeHeaderRenderer(true);
		header.setShowFilterNameAsToolTip(true);
		designLogsTable.setTableHeader(header);

        TableColumnModel designLogsTableColModel = designLogsTable.getColumnModel();
        tableColumnModifier(designLogsTableColModel, 0, designLogsTableModel.getColumnName( 0 ), new LabelCellRenderer(), null ,20 , 500);
		tableColumnModifier(designLogsTableColModel, 1, designLogsTableModel.getColumnName( 1 ), new LabelCellRenderer(), null ,20 , 500);
		tableColumnModifier(designLogsTableColModel, 2, designLogsTableModel.getColumnName( 2 ), new LabelCellRenderer(), null ,20 , 80);
		tableColumnModifier(designLogsTableColModel, 3, designLogsTableModel.getColumnName( 3 ), new LabelCellRenderer(), null ,20 , 150);
		tableColumnModifier(designLogsTableColModel, 4, designLogsTableModel.getColumnName( 4 ), new LabelCellRenderer(), null ,20 , 150);
		JScrollPane keysInfoScrollPane = new JScrollPane(designLogsTable); 
        JPanel tablePnl = new JPanel(new GridBagLayout());
        tablePnl.add(keysInfoScrollPane, gbcErrTable);
        
        switchPane.add(tablePnl,TABLE_PANEL);
        // The design pane reuses NO_SAMPLES_PANEL as its message key. It is a separate container
        // from the sample tab's pane, so the names do not collide.
        switchPane.add(noErrorsPnl,NO_SAMPLES_PANEL);
        
        /* panels pane */
        JPanel panel = new JPanel(new GridBagLayout());
        panel.add(switchPane);    
    	
    	return panel;
    	
    	
    }
    
    /**
     * Populates table with data from DB and manage releveant flag
     */
    private void populateRecordLogs(){

    	// The query runs before the old rows are cleared. Each element must be an Object[] whose
    	// entries line up with the five columns, or the cast in the loop throws.
    	Iterator iter = CGHDBUtil.getAllRecordLogs().iterator();

    	// Rows are removed from the last index down, so each removal leaves the indexes still to
    	// be removed unchanged. For example, with 3 rows it removes 2, then 1, then 0.
    	if(recordLogsTableModel.getRowCount() != 0){
    		int rowCount = recordLogsTableModel.getRowCount();
    		rowCount -= 1;

    		for(int i = rowCount; i >= 0 ; i--){
    			recordLogsTableModel.removeRow(i);
    		}
    	}
    	
    	while(iter.hasNext())
    	{
    		recordLogsTableModel.addRow((Object[]) iter.next()); 
    	}
       	//set visibility on / off
    	if(recordLogsTableModel.getRowCount() == 0)
    		((CardLayout) recordSwitchPane.getLayout()).show(recordSwitchPane, NO_RECORDS_PANEL);
    	else
    		((CardLayout) recordSwitchPane.getLayout()).show(recordSwitchPane, TABLE_PANEL);

    	// addRow already notifies listeners row by row; this final event makes the table redraw
    	// once after the whole refill.
    	recordLogsTableModel.fireTableDataChanged();
    }
    
    /**
     * Populates table with data from DB and manage releveant flag
     */
    private void populateSampleLogs(){

    	// Same clear-and-refill cycle as populateRecordLogs, but it uses the sample model and
    	// switches the sample pane's cards.
    	Iterator iter = CGHDBUtil.getAllSampleLogs(false).iterator();

    	if(sampleLogsTableModel.getRowCount() != 0){
    		int rowCount = sampleLogsTableModel.getRowCount();
    		rowCount -= 1;

    		for(int i = rowCount; i >= 0 ; i--){
    			sampleLogsTableModel.removeRow(i);
    		}
    	}
    	
    	while(iter.hasNext())
    	{
    		sampleLogsTableModel.addRow((Object[]) iter.next()); 
    	}
       	//set visibility on / off
    	if(sampleLogsTableModel.getRowCount() == 0)
    		((CardLayout) sampleSwitchPane.getLayout()).show(sampleSwitchPane, NO_SAMPLES_PANEL);
    	else
    		((CardLayout) sampleSwitchPane.getLayout()).show(sampleSwitchPane, TABLE_PANEL);

    	sampleLogsTableModel.fireTableDataChanged();
    }
    
    /**
     * Populates Design Logs
     */
    private void populateDesignLogs(){

    	// Same cycle again for the design model; the empty case shows the design pane's own
    	// NO_SAMPLES_PANEL card.
    	Iterator iter = CGHDBUtil.getAllAnalysisPackageZipLogs().iterator();

    	if(designLogsTableModel.getRowCount() != 0){
    		int rowCount = designLogsTableModel.getRowCount();
    		rowCount -= 1;

    		for(int i = rowCount; i >= 0 ; i--){
    			designLogsTableModel.removeRow(i);
    		}
    	}
    	
    	while(iter != null && iter.hasNext())
    	{
    		designLogsTableModel.addRow((Object[]) iter.next()); 
    	}
       	//set visibility on / off
    	if(designLogsTableModel.getRowCount() == 0)
    		((CardLayout) designSwitchPane.getLayout()).show(designSwitchPane, NO_SAMPLES_PANEL);
    	else
    		((CardLayout) designSwitchPane.getLayout()).show(designSwitchPane, TABLE_PANEL);

    	designLogsTableModel.fireTableDataChanged();
    }
    
    /**
	 * A Common method used for modifying columns of table interface
	 * @param model
	 * @param index
	 * @param header
	 * @param renderer
	 * @param editor
	 * @param minWidth
	 * @param maxWidth
	 */
    private void tableColumnModifier(TableColumnModel model, int index, String header, TableCellRenderer renderer, TableCellEditor editor, int minWidth ,int maxWidth){
    	// getColumn fails for an index at or beyond the column count, so callers must stay below
    	// the model's column count. Every header gets a fresh HeaderRenderer, while the renderer
    	// argument applies only to body cells.
    	model.getColumn( index ).setHeaderValue(header);
    	model.getColumn( index ).setHeaderRenderer(new HeaderRenderer());
        model.getColumn( index ).setCellRenderer(renderer);
        model.getColumn( index ).setCellEditor(editor);
        model.getColumn( index ).setMinWidth(minWidth);
        model.getColumn( index ).setMaxWidth(maxWidth);
    }
    
    /**
	 * Exports the given log table in to txt file with user specified name
	 */
    private void exportLogs (JTable jTable) {
		JFileChooser jFileChooser = new JFileChooser();
		jFileChooser.setDialogTitle(CGHMessages.getMessage("EXPORT"));
		jFileChooser.setApproveButtonText(CGHMessages.getMessage("EXPORT"));
		// The filter only narrows what the chooser lists; whatever name the user types is still
		// forced to end in .txt below.
		jFileChooser.setFileFilter(new FileNameExtensionFilter(CGHMessages.getMessage(31020), "txt"));

		// An open dialog is relabelled as Export. Anything other than approval (cancel, window
		// close, error) returns without writing.
		if (jFileChooser.showOpenDialog(getDialogInstance()) == JFileChooser.APPROVE_OPTION) {
			File file = jFileChooser.getSelectedFile();
			if (null != file) {
				String selectedFileName = file.getAbsolutePath();
				if (null == selectedFileName)
					return;

				// The check ignores case, so "run.TXT" is kept as it is, while "run" becomes
				// "run.txt". The overwrite prompt below checks this final name.
				if (!selectedFileName.toLowerCase().endsWith(".txt"))
					selectedFileName += ".txt";

				File exportFile = new File(selectedFileName);
				if (exportFile.exists()) {
					// Any answer other than yes, including closing the prompt, returns and leaves
					// the existing file as it was.
					int i = CGHJOptionPane.showConfirmDialog(
								CGHUIManager.getParentComponent()
								, CGHMessages.getMessage(10029)
								, "Confirm Overwrite"
								, CGHJOptionPane.YES_NO_OPTION);
					if (i != CGHJOptionPane.YES_OPTION)
						return;
				}
				// Write the table contents to the file
				try (BufferedWriter bw = new BufferedWriter(new FileWriterWithEncoding(selectedFileName, CGHUtil.getProperty("ENCODING_CHARSET_FOR_IMPORTING_SAF", "UTF8")))) {
					
					// Column and row counts come from the table view, so headers and rows are
					// written in the on-screen order.
					int colNo = jTable.getColumnCount();
					//write table headers
					for (int j = 0; j < colNo; j++) {
						// Every value, including the last in a line, is followed by a tab. newLine
						// is written before each data row, so the file has no final line break.
						bw.write(jTable.getColumnName(j) + "\t");
					}
					//now write according to table column count
					for (int i = 0; i < jTable.getRowCount(); i++) {
						bw.newLine();
						for (int j = 0; j < colNo; j++) {
							// Calling toString on a null cell throws, and the outer catch turns
							// that into error message 84273.
							bw.write(jTable.getValueAt(i, j)
									.toString() + "\t");

						}
					}

				
					// Closing here flushes everything to disk before the user is offered to open
					// the file; the automatic close afterwards finds the writer already closed.
					bw.close();
					// Message 84345 is filled with the selected tab's title. Answering yes hands
					// the written file's absolute path to BrowserLauncher.
					int yesNoOption = CGHJOptionPane.showConfirmDialog(dlg, CGHMessages.getPattern(84345, new Object[] {logTabs.getTitleAt(logTabs.getSelectedIndex())}), CGHMessages.getMessage("EXPORT"),CGHJOptionPane.YES_NO_OPTION);
					if(yesNoOption == CGHJOptionPane.YES_OPTION){
						try {
							BrowserLauncher.openURL(exportFile.getAbsolutePath());
						} catch (IOException e) {
							// A failure to open the file only prints a stack trace, because the
							// export itself has already completed.
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					// Any exception from creating or writing the file ends here with message 84273
					// shown over the parent component.
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent()
							, CGHMessages.getMessage(84273)
											);
				}
			}
		}
	}
}
