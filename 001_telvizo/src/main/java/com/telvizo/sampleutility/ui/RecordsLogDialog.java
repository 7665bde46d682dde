/*
 * Shows three read-only, sortable tables of logged history (design logs, sample logs and record
 * logs), each in its own tab. When a table has no rows, a bold message card replaces it. createUI
 * builds the three tab panels first, then fills each table once; rows come back as Object arrays
 * and are added as they are. Each tab uses a CardLayout pane holding a table card and an
 * empty-message card, and the populate methods choose the card after loading. showDataInDialog
 * swaps the WorkSpace's current F1 panel value for a records-log value, and dialogClosed puts the
 * saved value back.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.dialogs.LabelCellRenderer;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.HeaderRenderer;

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
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * This class represents a JDialog, which displays record log history in a
 * tabular format.
 *
 * 
 */
@SuppressWarnings("serial")
public class RecordsLogDialog extends CGHDialog
{
	/**
	 * Backs the records tab. It is created with zero rows in getRecordLogPanel, so that method
	 * must run before populateRecordLogs.
	 */
	private DefaultTableModel recordLogsTableModel;
	private JTable recordLogsTable;   
	
	private DefaultTableModel sampleLogsTableModel;
	private JTable sampleLogsTable; 

	private DefaultTableModel designLogsTableModel;
	private JTable designLogsTable; 

	/**
	 * All three panel builders replace cardLayout and switchPane with their own. After createUI
	 * they refer to the panel built last, the records panel, which populateRecordLogs relies on.
	 * The sample and design populate methods use their own saved panes instead.
	 */
	private CardLayout cardLayout = null;
	private JPanel switchPane = null;
	/**
	 * Kept so populateSampleLogs can still reach the sample tab's card pane after switchPane has
	 * been reassigned.
	 */
	private JPanel sampleSwitchPane = null;
	private JPanel designSwitchPane = null;
	private JTabbedPane logTabs = null;

	/**
	 * Card names are looked up per pane, so the same name can appear in several switch panes
	 * without clashing.
	 */
	static final String TABLE_PANEL = "TABLE_PANEL";
	static final String NO_RECORDS_PANEL = "NO_RECORDS_PANEL";
	/**
	 * This name is also used for the empty card in the design pane, so populateDesignLogs shows
	 * this name too.
	 */
	static final String NO_SAMPLES_PANEL = "NO_SAMPLES_PANEL";

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
	 */
	@Override
	public boolean closeOnSuccess()
	{
		return false;
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
	 */
	@Override
	public void dialogClosed()
	{
		// Restores the value that showDataInDialog saved under the last-panel key. If that method
		// never ran, whatever the key currently holds is written back instead.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
	 */
	@Override
	public void dialogClosing()
	{
		// no need to handle
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
	 */
	@Override
	public Dimension getDialogSize()
	{
		int height = 410;
		int width = 1000;
		return new Dimension(width,height);
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
	 */
	@Override
	public void setDataInWorkSpace(WorkSpace workSpace)
	{
		// no need to handle
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle
	 */
	@Override
	public String setDialogTitle()
	{
		return CGHMessages.getMessage(80614);
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
	 */
	@Override
	public void showDataInDialog(WorkSpace workSpace)
	{
		// remember the previously selected F1 panel and select the records log panel
		workSpace.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL,
				workSpace.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		// The save above must come before this overwrite; otherwise dialogClosed would restore the
		// records-log value itself.
		workSpace.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				"Content|Sub_RecordsLog");
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#createUI
	 */
	@Override
	public void createUI(JPanel panel)
	{
		panel.setLayout(new BorderLayout());
		JButton closeButton;
		JPanel panel_bottom = new JPanel();
		panel_bottom.setLayout(
				new FlowLayout(FlowLayout.TRAILING));
		panel_bottom.setBorder(BorderFactory.createEmptyBorder(5,
				5,
				5,
				5));
		closeButton = new JButton(CGHMessages.getMessage(5009));
		// Alt+C triggers the same close action as clicking.
		closeButton.setMnemonic(KeyEvent.VK_C);
		closeButton.addActionListener(new ActionListener()
				{
			/**
			 * close CGH Dialog if the CLOSE button is clicked
			 */
			public void actionPerformed(ActionEvent e)
			{
				close();
			}
				});
		panel_bottom.add(closeButton);

		// Scroll tab layout keeps all tabs on one row instead of wrapping them.
		logTabs = new JTabbedPane(JTabbedPane.TOP,JTabbedPane.SCROLL_TAB_LAYOUT);
		AgilentLafControl.get().setStyle(logTabs,":agilentlaf:Secondary");

		// Tabs are built in the order design, sample, record. This order also decides which pane
		// the shared cardLayout and switchPane fields hold afterwards.
		logTabs.addTab(CGHMessages.getMessage(81482),
									null, getDesignLogPanel(),
									CGHMessages.getMessage(81482));
		logTabs.addTab(CGHMessages.getMessage(81481),
									null, getSampleLogPanel(),
									CGHMessages.getMessage(81481));
		
		logTabs.addTab(CGHMessages.getMessage(81480),
									null, getRecordLogPanel(),
									CGHMessages.getMessage(81480));
		
		panel.add(logTabs,BorderLayout.NORTH);
		panel.add(panel_bottom,BorderLayout.SOUTH);
		
		// Index 0 is the design tab, the first one added.
		logTabs.setSelectedIndex(0);
		//populate data in the tables
		populateRecordLogs();
		populateSampleLogs();
		populateDesignLogs();
	}
	
	
	
	/**
	 * Builds the records tab: a five-column read-only model, a table whose columns cannot be
	 * reordered and have width limits, and a card pane that switches between the table and a
	 * no-records message. As side effects it sets recordLogsTableModel, recordLogsTable,
	 * cardLayout and switchPane.
	 */
	private JPanel getRecordLogPanel()
	{
		final String columnNames[]={
				CGHMessages.getMessage(81474),
				CGHMessages.getMessage(81475),
				CGHMessages.getMessage(81250),
				CGHMessages.getMessage(81476),
				CGHMessages.getMessage(81477)
			};
		/**
		 * If the cell in recordTable are to be editable set isCellEditable 
		 * as true
		 */
		recordLogsTableModel = new DefaultTableModel(columnNames,0)
		{
			// Returning false for every row and column makes the whole table read-only.
			public boolean isCellEditable(int row, int column)
			{
				return false;//Will return false 
			}
		};
		// These constraints let the scroll pane fill its grid cell in both directions, with a
		// 10-pixel margin on every side.
		GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(10, 10, 10, 10);
	    
	    cardLayout = new CardLayout();
	    switchPane = new JPanel(cardLayout);
	    // The outer panel adds this pane without constraints, so it is centered at exactly this
	    // preferred size rather than stretched.
	    switchPane.setPreferredSize(new Dimension(975,285));
	    
	    JLabel noRecordsLabel = new JLabel(CGHMessages.getMessage(81483));
	    // Change the font to bold.
	    Font tempFont = noRecordsLabel.getFont();
	    // Keeps the label's font family but forces bold at 12 points, whatever the original size
	    // was.
	    noRecordsLabel.setFont(new Font(tempFont.getName(), Font.BOLD, 12));
	    JPanel noRecordsPanel = new JPanel(new GridBagLayout());
	    noRecordsPanel.add(noRecordsLabel);
	    noRecordsPanel.setBackground(Color.white);
	    
	    recordLogsTable=new JTable();
	    // Sorting reorders only the view; the model keeps rows in load order.
	    recordLogsTable.setAutoCreateRowSorter(true);
	    recordLogsTable.setRowHeight(25);
	    // The empty moveColumn stops header drags from reordering columns. Because the model is
	    // set after this column model, the table creates its columns inside it, so this override
	    // is the one in use.
	    recordLogsTable.setColumnModel(new DefaultTableColumnModel()
	    {
	    	public void moveColumn(int column, int targetColumn) 
	    	{ 
	    		// no movement
	    	}
	    });
	    recordLogsTable.setModel(recordLogsTableModel);
	    
	    TableColumnModel tabColumnModel = recordLogsTable.getColumnModel();
	    
	    // Each column gets a minimum and a maximum width. For example, column 2 may shrink to 10
	    // pixels but never grow past 80, while column 0 stays between 300 and 500.
	    tableColumnModifier( tabColumnModel, 0, recordLogsTableModel.getColumnName(0), new LabelCellRenderer(), null, 300, 500);
	    tableColumnModifier( tabColumnModel, 1, recordLogsTableModel.getColumnName(1), new LabelCellRenderer(), null, 200, 500);
	    tableColumnModifier( tabColumnModel, 2, recordLogsTableModel.getColumnName(2), new LabelCellRenderer(), null, 10, 80);
	    tableColumnModifier( tabColumnModel, 3, recordLogsTableModel.getColumnName(3), new LabelCellRenderer(), null, 150, 150);
	    tableColumnModifier( tabColumnModel, 4, recordLogsTableModel.getColumnName(4), new LabelCellRenderer(), null, 180, 250);
	    
	    /**
	     * Create a scroll pane and show the recordTable in the scroll
	     * pane.
	     */
	    JScrollPane scrollPane=new JScrollPane(recordLogsTable);
	    JPanel recordLogPanel = new JPanel(new GridBagLayout());
	    recordLogPanel.add(scrollPane, gbc);
	    switchPane.add(recordLogPanel, TABLE_PANEL);
	    switchPane.add(noRecordsPanel, NO_RECORDS_PANEL);
	    // Added without constraints, so GridBagLayout centers the switch pane instead of
	    // stretching it.
	    JPanel recordsLogPanel = new JPanel(new GridBagLayout());
	    recordsLogPanel.add(switchPane);
	    
	    return recordsLogPanel;
	}



	/**
	 * Method for populating the Sample history log data in tabular form
	 *
	 */
	private JPanel getSampleLogPanel() {
		// Four columns, one fewer than the records table. Sample rows are added as they come, so
		// their entries must follow this column order.
		final String columnNames[] = {
				CGHMessages.getMessage(81474),
				CGHMessages.getMessage(81250),
				CGHMessages.getMessage(81476),
				CGHMessages.getMessage(81477)
		};
		/**
		 * If the cell in sampleTable are to be editable set isCellEditable 
		 * as true
		 */
		sampleLogsTableModel = new DefaultTableModel(columnNames,0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;//Will return false 
			}
		};
		GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(10, 10, 10, 10);
	    
	    cardLayout = new CardLayout();
	    switchPane = new JPanel(cardLayout);
	    switchPane.setPreferredSize(new Dimension(970,285));
	    // Saved here because the design builder reassigns switchPane afterwards.
	    sampleSwitchPane = switchPane;
	    
	    JLabel noSamplesLabel = new JLabel(CGHMessages.getMessage(81484));
	    // Change the font to bold.
	    Font tempFont = noSamplesLabel.getFont();
	    noSamplesLabel.setFont(new Font(tempFont.getName(), Font.BOLD, 12));
	    JPanel noSamplesPanel = new JPanel(new GridBagLayout());
	    noSamplesPanel.add(noSamplesLabel);
	    noSamplesPanel.setBackground(Color.white);
	    
	    sampleLogsTable=new JTable();
	    sampleLogsTable.setAutoCreateRowSorter(true);
	    sampleLogsTable.setRowHeight(25);
	    sampleLogsTable.setColumnModel(new DefaultTableColumnModel()
	    {
	    	public void moveColumn(int column, int targetColumn) 
	    	{ 
	    		// no movement
	    	}
	    });
	    sampleLogsTable.setModel(sampleLogsTableModel);
	    
	    TableColumnModel tabColumnModel = sampleLogsTable.getColumnModel();
	    
	    // Every sample column has a 20-pixel minimum; only the maximums differ.
	    tableColumnModifier( tabColumnModel, 0, sampleLogsTableModel.getColumnName(0), new LabelCellRenderer(), null, 20, 500);
	    tableColumnModifier( tabColumnModel, 1, sampleLogsTableModel.getColumnName(1), new LabelCellRenderer(), null, 20, 500);
	    tableColumnModifier( tabColumnModel, 2, sampleLogsTableModel.getColumnName(2), new LabelCellRenderer(), null, 20, 80);
	    tableColumnModifier( tabColumnModel, 3, sampleLogsTableModel.getColumnName(3), new LabelCellRenderer(), null, 20, 150);
	    /**
	     * Create a scroll pane and show the sample table in the scroll
	     * pane.
	     */
	    JScrollPane scrollPane=new JScrollPane(sampleLogsTable);
	    JPanel sampleLogPanel = new JPanel(new GridBagLayout());
	    sampleLogPanel.add(scrollPane, gbc);
	    switchPane.add(sampleLogPanel, TABLE_PANEL);
	    switchPane.add(noSamplesPanel, NO_SAMPLES_PANEL);
	    JPanel samplesLogPanel = new JPanel(new GridBagLayout());
	    samplesLogPanel.add(switchPane);

	    return samplesLogPanel;
	}
	
	/**
	 * Builds the panel showing the design logs in tabular form
	 *
	 */
	private JPanel getDesignLogPanel() {
		final String columnNames[] = {
				CGHMessages.getMessage(81478),
				CGHMessages.getMessage(81250),
				CGHMessages.getMessage(81476),
				CGHMessages.getMessage(81477)
		};

		designLogsTableModel = new DefaultTableModel(columnNames,0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;//Will return false 
			}
		};
		GridBagConstraints gbc = new GridBagConstraints();
	    gbc.gridx = 0;
	    gbc.gridy = 0;
	    gbc.weightx = 1.0;
	    gbc.weighty = 1.0;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(10, 10, 10, 10);
	    
	    // Reassigns the shared fields once more; this pane is also kept in designSwitchPane for
	    // populateDesignLogs.
	    cardLayout = new CardLayout();
	    switchPane = new JPanel(cardLayout);
	    switchPane.setPreferredSize(new Dimension(970,285));
	    designSwitchPane = switchPane;
	    
	    JLabel noDesignsLabel = new JLabel(CGHMessages.getMessage(81485));
	    // Change the font to bold.
	    Font tempFont = noDesignsLabel.getFont();
	    noDesignsLabel.setFont(new Font(tempFont.getName(), Font.BOLD, 12));
	    JPanel noDesignsPanel = new JPanel(new GridBagLayout());
	    noDesignsPanel.add(noDesignsLabel);
	    noDesignsPanel.setBackground(Color.white);
	    
	    designLogsTable=new JTable();
	    designLogsTable.setAutoCreateRowSorter(true);
	    designLogsTable.setRowHeight(25);
	    designLogsTable.setColumnModel(new DefaultTableColumnModel()
	    {
	    	public void moveColumn(int column, int targetColumn) 
	    	{ 
	    		// no movement
	    	}
	    });
	    designLogsTable.setModel(designLogsTableModel);
	    
	    TableColumnModel tabColumnModel = designLogsTable.getColumnModel();
	    
	    tableColumnModifier( tabColumnModel, 0, designLogsTableModel.getColumnName(0), new LabelCellRenderer(), null, 20, 500);
	    tableColumnModifier( tabColumnModel, 1, designLogsTableModel.getColumnName(1), new LabelCellRenderer(), null, 20, 500);
	    tableColumnModifier( tabColumnModel, 2, designLogsTableModel.getColumnName(2), new LabelCellRenderer(), null, 20, 80);
	    tableColumnModifier( tabColumnModel, 3, designLogsTableModel.getColumnName(3), new LabelCellRenderer(), null, 20, 150);
	    /**
	     * Create a scroll pane and show the design table in the scroll
	     * pane.
	     */
	    JScrollPane scrollPane=new JScrollPane(designLogsTable);
	    JPanel designLogPanel = new JPanel(new GridBagLayout());
	    designLogPanel.add(scrollPane, gbc);
	    switchPane.add(designLogPanel, TABLE_PANEL);
	    // The empty-design card is registered under NO_SAMPLES_PANEL, which is the name
	    // populateDesignLogs shows when no rows load.
	    switchPane.add(noDesignsPanel, NO_SAMPLES_PANEL);
	    JPanel designsLogPanel = new JPanel(new GridBagLayout());
	    designsLogPanel.add(switchPane);

	    return designsLogPanel;
	}

	/**
	 * Method for populating the record history log data in tabular form
	 *
	 */
	private void populateRecordLogs()
	{
		// get all record logs
		Iterator recordLogsIter = CGHDBUtil.getAllRecordLogs().iterator();
		
		//remove all rows before adding new rows into the table.
		if(recordLogsTableModel.getRowCount()!=0)
		{
			// Removing from the last row down keeps the remaining indexes valid while rows are
			// deleted. Each removal fires its own delete event.
			for(int i=recordLogsTableModel.getRowCount()-1;i>=0;i--)
			{
				recordLogsTableModel.removeRow(i);
			}
		}
		//add record log rows
		while(recordLogsIter.hasNext())
		{
			// Each entry is cast to Object[]; an element of any other type throws
			// ClassCastException and leaves the table partly filled.
			recordLogsTableModel.addRow((Object[])recordLogsIter.next());
		}
		// cardLayout and switchPane here belong to the records pane, because getRecordLogPanel ran
		// last in createUI.
		if(recordLogsTableModel.getRowCount()==0)
		{
			cardLayout.show(switchPane, NO_RECORDS_PANEL);
		}
		else
		{
			cardLayout.show(switchPane, TABLE_PANEL);
		}
		// A whole-model change event after the per-row events makes the table and its sorter
		// refresh once over all the data.
		recordLogsTableModel.fireTableDataChanged();
	}

	/**
	 * Method for populating the sample history log data in tabular form
	 *
	 */
	private void populateSampleLogs()
	{
		boolean isSamplePassport = false;

		// get all sample logs
		Iterator sampleLogsIter = CGHDBUtil.getAllSampleLogs(isSamplePassport).iterator();

		//remove all rows before adding new rows into the table.
		if(sampleLogsTableModel.getRowCount()!=0)
		{
			for(int i=sampleLogsTableModel.getRowCount()-1;i>=0;i--)
			{
				sampleLogsTableModel.removeRow(i);
			}
		}
		//add sample log rows
		while(sampleLogsIter.hasNext())
		{
			// DefaultTableModel pads short arrays with nulls and drops entries beyond the fourth
			// column.
			sampleLogsTableModel.addRow((Object[])sampleLogsIter.next());
		}

		// The CardLayout is fetched from sampleSwitchPane itself, so this does not depend on what
		// the shared fields currently hold.
		if(sampleLogsTableModel.getRowCount()==0)
		{
			((CardLayout) sampleSwitchPane.getLayout()).show(sampleSwitchPane, NO_SAMPLES_PANEL);
		}
		else
		{
			((CardLayout) sampleSwitchPane.getLayout()).show(sampleSwitchPane, TABLE_PANEL);
		}

		sampleLogsTableModel.fireTableDataChanged();
	}

	/**
	 * Method for populating the design log data in tabular form
	 *
	 */
	private void populateDesignLogs()
	{
		List designList = null;
		try
		{
			// If either caught exception is thrown, its stack trace is printed and designList
			// stays null.
			designList =
				(List) PersistenceManager.getReference().getValue("Design", null, "getAllDesignLogs", null);
		}
		catch (CGHException exp)
		{
			exp.printStackTrace();
		}
		catch (IncompleteImportException exp)
		{
			exp.printStackTrace();
		}
		
		// A null list gives a null iterator, which the loop checks. A failed lookup therefore
		// empties the table and shows the empty card instead of throwing.
		Iterator designLogsIter = designList == null ? null : designList.iterator();
		
		//remove all rows before adding new rows into the table.
		if(designLogsTableModel.getRowCount()!=0)
		{
			for(int i=designLogsTableModel.getRowCount()-1;i>=0;i--)
			{
				designLogsTableModel.removeRow(i);
				}
		}
		//add design log rows
		while(designLogsIter!=null&&designLogsIter.hasNext())
		{
		
			designLogsTableModel.addRow((Object[])designLogsIter.next());
		}

		// Shows NO_SAMPLES_PANEL, the name under which the empty-design card was registered.
		if(designLogsTableModel.getRowCount()==0)
		{
			((CardLayout) designSwitchPane.getLayout()).show(designSwitchPane, NO_SAMPLES_PANEL);
		}
		else
		{
			((CardLayout) designSwitchPane.getLayout()).show(designSwitchPane, TABLE_PANEL);
		}

		designLogsTableModel.fireTableDataChanged();
	}

	/**
	 * Groups the column modification code in one function.
	 * 
	 * @param tabColumnModel TableColumnModel
	 * @param ind int
	 * @param colHeader String
	 * @param tabCellRenderer TableCellRenderer
	 * @param tabCellEditor TableCellEditor
	 * @param minWidth int
	 * @param maxWidth int
	 */
	private void tableColumnModifier(
			TableColumnModel tabColumnModel,
			int ind,
			String colHeader,
			TableCellRenderer tabCellRenderer,
			TableCellEditor tabCellEditor,
			int minWidth,
			int maxWidth){
		// Configures one existing column in place: header text, a new HeaderRenderer, the given
		// cell renderer and editor, then the width limits. The index must be below the model's
		// column count. A null editor, as every caller here passes, leaves the column with no
		// editor of its own.
		tabColumnModel.getColumn(ind).setHeaderValue(colHeader);
		tabColumnModel.getColumn(ind).setHeaderRenderer(new HeaderRenderer());
		tabColumnModel.getColumn(ind).setCellRenderer(tabCellRenderer);
		tabColumnModel.getColumn(ind).setCellEditor(tabCellEditor);
		// Set min width of a column.
		tabColumnModel.getColumn(ind).setMinWidth(minWidth);
		tabColumnModel.getColumn(ind).setMaxWidth(maxWidth);
	}
}
