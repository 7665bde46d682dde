/*
 * Shows the stored single-cell external references for the design of the image row currently
 * selected in the parent SamplePackIVFInfoDialog. In the table the user can star favourites, tick
 * which references to use, and delete references from the database. The constructor resolves the
 * design identifier from that row and loads the references. createUI then builds the table through
 * populateTableData and wires the OK and Cancel buttons. Rows are Data wrappers shared by the
 * model, the renderers and the button listeners, and isFavoriteMap keeps the favourite flags as
 * loaded so that only changed flags are written back. On OK the ticked and unticked rows are
 * compared with the references already present, and the differences are handed back to the parent
 * dialog.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SingleCellExternalReference;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PGSQLSingleCellExternalReferenceDAO;
import com.telvizo.cgh.dal.persistence.PGSQLSingleCellExternalReferenceMaster;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.jidesoft.swing.JideButton;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SamplePackReferencesDialog extends CGHDialog{
	private JTable attributeTable = null;
    private ReferencTableModel model = null;
    private JButton attributeTableOkButton = new JButton(CGHMessages.getMessage(80108));
    private JButton attributeTableCancelButton = new JButton(CGHMessages.getMessage(80109));
    /**
     * Parent dialog, used for its selected image row, its right-hand panels and for receiving the
     * added or removed references.
     */
    private SamplePackIVFInfoDialog ivf_instance = null;
    private String amadid = null;
    private String designId;
    /**
     * References already attached in the parent, matched by name only; they decide which rows
     * start ticked and what OK adds or removes.
     */
    private Set<SingleCellExternalReference> alreadyPresentReferences;
    /**
     * Favourite flag of each reference name as it was when the table was filled; the baseline for
     * detecting changed stars.
     */
    private Map<String, Boolean> isFavoriteMap = new HashMap<String, Boolean>();
    private List<PGSQLSingleCellExternalReferenceMaster> externalReferences;

	/**
	 * Reads column 1 of the parent's selected image row. If a CGHException is raised while
	 * resolving the identifier or loading references, it is printed and the remaining fields keep
	 * their defaults.
	 */
	public SamplePackReferencesDialog(final SamplePackIVFInfoDialog ivf_instance, Set<SingleCellExternalReference> alreadyPresentReferences) {
		this.ivf_instance = ivf_instance;
		
		String imgBarCode = null;
		Design design = null;
		try {
			 // When the cell names an FE image, the barcode is read from that image file;
			 // otherwise the cell text itself is used as the barcode.
			 imgBarCode = (CytoUtil.isFEImage((String) (ivf_instance.tiffImageTable.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1)))) ?  
											UtilityUtil.getBarcodeFromImage(ivf_instance.getImageFile((String) (ivf_instance.tiffImageTable.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1)))) :
												(String) (ivf_instance.tiffImageTable.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1));
			amadid  = CGHUtil.getDesignIdentifier(imgBarCode);
			design = WorkSpace.getInstance().getDesigns().getDefaultDesignForAmaded(amadid);
			// designId stays null when no default design exists for the identifier, and that null
			// is passed on to the reference lookup.
			if (design != null) {
				designId = design.getId();
			}
			this.alreadyPresentReferences  = alreadyPresentReferences;
			externalReferences = AbstractPersistenceType.getInstance().getSingleCellReferences(amadid, designId);
		} catch (CGHException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns false; both button listeners call close() themselves once their work is done.
	 */
	@Override
	public boolean closeOnSuccess() {
		return false;
	}

	@Override
	public void dialogClosed() {
		
	}

	@Override
	public void dialogClosing() {
		
	}

	@Override
	public Dimension getDialogSize() {
		return null;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workspace) {
		
	}

	@Override
	public String setDialogTitle() {
		return CGHMessages.getMessage(83685);
	}

	@Override
	public void showDataInDialog(WorkSpace workspace) {
		
	}

	/**
	 * OK is disabled when the table is empty, so an empty list can never be confirmed. Listeners
	 * are attached only after the footer buttons have been placed.
	 */
	@Override
	public void createUI(final JPanel panel) {
		attributeTable = new JTable();
		populateTableData();
		CGHUtil.setCytoHeaderRendererForTable(attributeTable, true);
		attributeTable.setRowHeight(30);
		attributeTable.setPreferredScrollableViewportSize(new Dimension(900,400));
		attributeTable.setFillsViewportHeight(true);
    	attributeTable.getTableHeader().setReorderingAllowed(false);
	 	JScrollPane scrollPane = new JScrollPane(attributeTable);
		
	 	panel.setLayout(new GridBagLayout());
	 	// The header label shows the resolved design identifier appended to the message text.
	 	JLabel label = new JLabel(CGHMessages.getMessage(83763)+amadid);
	 	panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 1,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(5, 1, 5, 1), 0, 0));
	 	panel.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(1, 1, 1, 1), 0, 0));
	 	panel.add(getFooterPanel(), new GridBagConstraints(0, 2, 1, 1, 1, 1,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(1, 1, 1, 1), 0, 0));
	 	
	 	setupListeners();
	 	
	 	if (attributeTable.getRowCount() == 0) {
	 		attributeTableOkButton.setEnabled(false);
	 	}
	 
	}
	
	/**
	 * The info label fills column 0 and the button box keeps its natural size at the top right of
	 * column 1. The buttons are the dialog's own fields, so the listeners added in setupListeners
	 * apply to them.
	 */
	private JPanel getFooterPanel(){
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        JLabel infoLabel = new JLabel(CGHMessages.getMessage(83764));
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(attributeTableOkButton);
        buttonPanel.add(attributeTableCancelButton);

        panel.add(infoLabel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
                new Insets(1, 15, 1, 1), 0, 0));
        panel.add(buttonPanel, new GridBagConstraints(1, 1, 1, 1, 1, 1,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(1, 1, 1, 1), 0, 0));

        return panel;
    }
	
	/**
	 * Taken before any edit. When two references share a name, the later one's flag overwrites the
	 * earlier one.
	 */
	private void populateIsFavoriteMap(List<PGSQLSingleCellExternalReferenceMaster> attributes){
        isFavoriteMap.clear();

        for(PGSQLSingleCellExternalReferenceMaster attribute: attributes){
        	isFavoriteMap.put(attribute.getName(), attribute.getIsFavorite());
        }
    }
    
	/**
	 * Indices follow the order in getValueAt: 0 name, 1 array position, 2 channel, 3 saved by, 4
	 * creation date, 5 times used, 6 favourite, 7 selected, 8 delete. Columns 1 to 5 share one
	 * centred renderer.
	 */
	private void setColumnRenderers() {
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		TableColumnModel columnModel = attributeTable.getColumnModel();

		TableColumn selectedColumn = null;
		for (int i=0; i<columnModel.getColumnCount(); i++) {
			selectedColumn = columnModel.getColumn(i);
			switch(i){
				case 0:
					selectedColumn.setPreferredWidth(120); break;
				case 1:
				case 2:
				case 3:
					selectedColumn.setCellRenderer(renderer);
					selectedColumn.setPreferredWidth(100);
					break;
				case 4:
					selectedColumn.setCellRenderer(renderer);
					selectedColumn.setPreferredWidth(80);
					break;
				case 5:
					selectedColumn.setCellRenderer(renderer);
					selectedColumn.setPreferredWidth(150);
					break;
				case 6:
					selectedColumn.setPreferredWidth(75); 
					selectedColumn.setCellRenderer(new FavoriteColumnRenderer());
					break;
					
				case 7:
					selectedColumn.setPreferredWidth(50); 
					// Reassigning the local renderer is harmless here, because columns are visited
					// from 0 upward and columns 1 to 5 already hold the earlier instance.
					renderer = new SelectedColumnRenderer();
					renderer.setHorizontalAlignment(SwingConstants.CENTER);
					selectedColumn.setCellRenderer(renderer);
					break;
					
				case 8:
					selectedColumn.setPreferredWidth(75);
					selectedColumn.setCellRenderer(new DeleteColumnRenderer());
					selectedColumn.setCellEditor(new DeleteColumnEditor());
					break;
			}
		}
	} 
	
	/**
	 * Sorts the loaded list in place by the references' natural order, so getExternalReferences
	 * returns the same sorted list. Renderers are set after setModel because installing a model
	 * rebuilds the table's columns, which would drop renderers set earlier.
	 */
	private void populateTableData() {
		
		Collections.sort(externalReferences);
		populateIsFavoriteMap(externalReferences);
		
		model = new ReferencTableModel(externalReferences, alreadyPresentReferences);
		attributeTable.setModel(model);
		setColumnRenderers();
		model.fireTableDataChanged();
	}
	
	private void setupListeners() {
		// Example: present {A, B}; rows A ticked, B unticked, C ticked. That gives add [C] and
		// remove {B}, so the total is 1 + 2 - 1 = 2 and the change is accepted. Ticking a new D as
		// well makes the total 3, which shows an error and leaves the dialog open with nothing
		// passed on or saved.
		attributeTableOkButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				
				final Set<String> alreadyPresentReferenceNames = new HashSet<String>();
				for (SingleCellExternalReference ref : alreadyPresentReferences) {
					alreadyPresentReferenceNames.add(ref.getName());
				}
				
				final List<Data> rows = model.data;
				final List<SingleCellExternalReference> refToBeAdded = new ArrayList<SingleCellExternalReference>();
				
				final Set<String> refToBeRemoved = new HashSet<String>();
				final Set<String> unselectedReferenceNames = new HashSet<String>();
				
				if (rows != null) {
					for (Data exref : rows) {
						if (exref.isSelected) {
							// Rows that are ticked and already present produce nothing; only newly
							// ticked names are added.
							if (!alreadyPresentReferenceNames.contains(exref.exReference.getName())) {
								// The first two "/"-separated parts of the channel name become the
								// two channel names of the new reference.
								String[] channels = exref.exReference.getChannelName().split("/");
								
								SingleCellExternalReference scexref = new SingleCellExternalReference(exref.exReference.getReferenceId(), exref.exReference.getName(), channels[0], channels[1]);
								refToBeAdded.add(scexref);
							}
						} else {
							unselectedReferenceNames.add(exref.exReference.getName());
						}
					}
				} 
				
				// Only unticked names that are actually present are removed; unticked rows that
				// were never present are ignored.
				for (SingleCellExternalReference sref : alreadyPresentReferences) {
					if (unselectedReferenceNames.contains(sref.getName())) {
						refToBeRemoved.add(sref.getName());
					}
				}

				// Count of references that would be attached after applying the changes; more than
				// two is rejected.
				int totalLabels = refToBeAdded.size() + alreadyPresentReferenceNames.size() - refToBeRemoved.size();
				if (totalLabels > 2) {
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
	    					CGHMessages.getMessage(83761),
	    					CGHMessages.getMessage(81009),
	    					JOptionPane.ERROR_MESSAGE);
					return;
				} 
				
				// The parent is called only when something is actually added or removed.
				if ((refToBeAdded != null && refToBeAdded.size() > 0) || refToBeRemoved.size() > 0) {
					ivf_instance.addReferencesInTabbedPane(refToBeAdded, refToBeRemoved);
				}
				// Favourite changes are saved on both OK and Cancel, so star toggles persist
				// whichever button is used.
				saveFavoriteChangedExternalReferences();
				close();
			}
		});
		//Add listener to Cancel Button
		attributeTableCancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveFavoriteChangedExternalReferences();
	            close();
			}
		});
    
	}
	
	/**
	 * Makes one DAO update per changed row with the "SET_FAVORITE" key. A failure on one row is
	 * printed and the loop moves on to the rest.
	 */
	private void saveFavoriteChangedExternalReferences() {
		List<PGSQLSingleCellExternalReferenceMaster> isFavoriteChanged = getIsFavoriteChangedReferences();

		if (isFavoriteChanged.size() > 0){

			for(PGSQLSingleCellExternalReferenceMaster reference: isFavoriteChanged){
				try {
					new PGSQLSingleCellExternalReferenceDAO().setValue(reference.getReferenceId(), "SET_FAVORITE",
							reference.getIsFavorite(), null);
				} catch (CGHException ex) {
					ex.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Compares each remaining row's current flag with the snapshot. The snapshot is not refreshed
	 * after saving, so a flag already saved during a delete is written again on OK or Cancel.
	 */
	private List<PGSQLSingleCellExternalReferenceMaster> getIsFavoriteChangedReferences(){
		ReferencTableModel model = (ReferencTableModel) attributeTable.getModel();
		List<Data> data = model.data;
		List<PGSQLSingleCellExternalReferenceMaster> isFavoriteChangedReferences = new ArrayList<PGSQLSingleCellExternalReferenceMaster>();

		for (Data d: data) {
			boolean oldIsFavorite = isFavoriteMap.get(d.exReference.getName());
			if (oldIsFavorite != d.exReference.getIsFavorite())
				isFavoriteChangedReferences.add(d.exReference);
		}

		return isFavoriteChangedReferences;
	}

	/**
	 * A nine-column model over the Data list. The button listeners read that list directly and the
	 * delete editor removes entries from it.
	 */
	private class ReferencTableModel extends AbstractTableModel{
    	
        private static final long serialVersionUID = 1L;
        private String[] columnNames = { 
        		CGHMessages.getMessage(83686), 
        		CGHMessages.getMessage(83745),
        		CGHMessages.getMessage(83746), 
        		CGHMessages.getMessage(83747),
        		CGHMessages.getMessage(83748),
        		CGHMessages.getMessage(83749),
        		CGHMessages.getMessage(83750),
        		CGHMessages.getMessage(6169), //Selected
        		CGHMessages.getMessage(83751) //Delete
                                        };
        List<Data> data = new ArrayList<Data>();
        
        /**
         * A row starts ticked when a reference with the same name is in the already-present set.
         */
        ReferencTableModel(List<PGSQLSingleCellExternalReferenceMaster> externalreferences, Set<SingleCellExternalReference> externalRefSelected){
            if (externalreferences != null) {
	        	for (PGSQLSingleCellExternalReferenceMaster ref : externalreferences) {
	        		if (isContainsReference(externalRefSelected, ref.getName())) {
	        			data.add(new Data(ref, true)); 
	        		} else {
	        			data.add(new Data(ref, false));
	        		}
	        	}
            }
        }
        
        /**
         * A linear scan comparing names; reference ids are not considered.
         */
        private boolean isContainsReference(Set<SingleCellExternalReference> externalRefSelected, String refName) {
        	for (SingleCellExternalReference ref : externalRefSelected) {
        		if (ref.getName().equals(refName)) {
        			return true;
        		}
        	}
        	return false;
        }
        
        @Override
        public int getColumnCount() {
            return columnNames.length;
        }
    
        @Override
        public int getRowCount() {
            return data != null ? data.size():0;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
         }
    
        @Override
        public Object getValueAt(int row, int col) {
        	switch (col) {
        	case 0: return data.get(row).exReference.getName();
        	case 1: return data.get(row).exReference.getArrayPosition();
        	case 2: return data.get(row).exReference.getChannelName();
        	case 3: return data.get(row).exReference.getSavedBy();
        	case 4: return data.get(row).exReference.getCreationDate().toString();
        	case 5: return data.get(row).exReference.getNoOfTimeUsed();
        	case 6: return data.get(row).exReference.getIsFavorite();
        	case 7: return data.get(row).isSelected;
        	// The delete column only needs placeholder text, because its renderer and editor show
        	// a button instead.
        	case 8: return "X";
        	}
        	return null;
        }
    
        /**
         * Only the favourite, selected and delete columns accept edits.
         */
        public boolean isCellEditable(int row, int col) {
        	if(col == 6 || col ==7 || col == 8){
                return true;
            }else{
                return false;
            }
        }
        
        /**
         * Takes the class from row 0, so columns 6 and 7 report Boolean. JTable then edits them
         * with its default check-box editor, which sends the toggled value to setValueAt. Column 8
         * reports String and uses the DeleteColumnEditor set on it.
         */
        public Class getColumnClass(int c) {
            return getValueAt(0, c).getClass();
         }
        
        /**
         * Column 6 writes straight onto the reference object, which is what
         * getIsFavoriteChangedReferences later compares. Column 8 changes nothing but still fires
         * a cell update.
         */
        public void setValueAt(Object value, int row, int col) {
        	Data exref = data.get(row);
        	
        	if (exref != null) {
        		switch(col) {
        		case 6: 
        			exref.exReference.setIsFavorite((Boolean)value);
        			break;
        		case 7 :
        			exref.isSelected = (Boolean)value;
        			break;
        		}
        		fireTableCellUpdated(row, col);
        	}
        }
    
   
     }
	
	/**
	 * The favourite flag lives on the wrapped reference itself, so star edits change the entries
	 * of the loaded list.
	 */
	private class Data {
		PGSQLSingleCellExternalReferenceMaster exReference;
		boolean isSelected = false;
		
		Data(PGSQLSingleCellExternalReferenceMaster exReference, boolean isSelected) {
			this.exReference = exReference;
			this.isSelected = isSelected;
		}
	}
	
	/**
	 * One button is reused for every cell, and only its star icon is swapped for each row's flag.
	 * The value is read back through the model and matches the value argument.
	 */
	private class FavoriteColumnRenderer implements TableCellRenderer {
		JideButton btnFavorites = new JideButton();
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
		    ReferencTableModel model = (ReferencTableModel)attributeTable.getModel();
		    boolean isFavorite = Boolean.TRUE.equals(model.getValueAt(row, column));
		    URL imgURL = null;
		    if(isFavorite) {
		    	imgURL = ImageResource.class.getResource("jideIcons/StarFilled-16x16.png");
		    } else {
		    	imgURL = ImageResource.class.getResource("jideIcons/StarEmpty-16x16.png");
		    }
		    btnFavorites.setIcon(new ImageIcon(imgURL));
		    btnFavorites.repaint();
		    return btnFavorites;
		}

	}
	
	/**
	 * The label set up by the super call is discarded. A fresh panel wraps the shared check box,
	 * so the panel's default flow layout centres it in the cell.
	 */
	private class SelectedColumnRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		JCheckBox checkBox = new JCheckBox();
		
		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			JPanel pnl = new JPanel();
			 ReferencTableModel model = (ReferencTableModel)table.getModel();
			 boolean isSelectField = Boolean.TRUE.equals(model.getValueAt(row, column));
			 if (isSelectField) {
				 checkBox.setSelected(true);
			 } else {
				 checkBox.setSelected(false);
			 }
			 pnl.add(checkBox);
			return pnl;
		}
	}
	
	/**
	 * Returns the same button instance for every row; clicks are handled by DeleteColumnEditor,
	 * not here.
	 */
	private  class DeleteColumnRenderer implements TableCellRenderer {
		JButton btnDelete = new JButton(CGHMessages.getMessage(80042));
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return btnDelete;
		}
	}
	
	/* Button editor that deletes the reference of the clicked row */

	private class DeleteColumnEditor extends DefaultCellEditor{
		private static final long serialVersionUID = 1L;
		private JButton btnDelete = new JButton(CGHMessages.getMessage(80042));
		/**
		 * Set each time editing starts in getTableCellEditorComponent, so the button listener acts
		 * on the row being edited.
		 */
		private int row=0;
		private JTable table = attributeTable;
		public DeleteColumnEditor(){
			// The check box only satisfies DefaultCellEditor's constructor; the editor component
			// actually returned is btnDelete.
			super(new JCheckBox());
			
			btnDelete.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					
				ReferencTableModel model = (ReferencTableModel) table.getModel();
				String cellName = model.data.get(row).exReference.getName();
				
				// Deletion is refused with an error when any right panel of the parent already has
				// a reference of that name added.
				for (SingleCellConfigurationRightPanel rightPanel : ivf_instance.panelMap.values()) {
					if (rightPanel.getAddedExternalRefences() != null){
						for (SingleCellExternalReference ref : rightPanel.getAddedExternalRefences()) {
							if (ref.getName().equals(cellName)) {
								CGHJOptionPane.showMessageDialog(
										CGHUIManager.getParentComponent(),
				    					CGHMessages.getPattern(83775, new String []{cellName}),
				    					CGHMessages.getMessage(81009),
				    					JOptionPane.ERROR_MESSAGE);
								return;
							}
						}
					}
				}
				// After confirmation, favourites are saved while the row still exists, then the
				// database row is deleted. Because the database delete comes first, the table row
				// is removed only if that delete did not throw.
				String referenceId = model.data.get(row).exReference.getReferenceId();
				int dialogButton = 
						
						CGHJOptionPane.showConfirmDialog(
	                            CGHUIManager.getParentComponent(),
	                            CGHMessages.getPattern(83752, new String[]{cellName}),
	                            CGHMessages.getMessage(83751),
	                            JOptionPane.YES_NO_OPTION);
				if(dialogButton == JOptionPane.YES_OPTION){
					try {
						saveFavoriteChangedExternalReferences();
						new PGSQLSingleCellExternalReferenceDAO().delete(referenceId);
						// Editing is stopped before the row is removed, so the editor does not
						// keep pointing at a row index that no longer exists.
						if (attributeTable.isEditing())
							attributeTable.getCellEditor().stopCellEditing();
						model.data.remove(row);
						model.fireTableDataChanged();
						// Deleting the last row disables OK, matching the check in createUI.
						if (attributeTable.getRowCount() == 0) {
							attributeTableOkButton.setEnabled(false);
						}
						
						CGHJOptionPane.showMessageDialog(
								CGHUIManager.getParentComponent(),
		    					CGHMessages.getPattern(83769, new String []{cellName}));

					} catch (Exception ex) {
						ex.printStackTrace();
					}
					
				} else {
					return;
				}
				
				}
			});
		}
		
		/**
		 * Remembers the table and row of the clicked cell for the button's listener.
		 */
		public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
			this.table = table;
			this.row =row;
			return btnDelete; 
		}
	}
	
	/**
	 * Returns the list as sorted by populateTableData, with any favourite flags the user has
	 * toggled.
	 */
	public List<PGSQLSingleCellExternalReferenceMaster> getExternalReferences() {
		return externalReferences;
	}
	
}
