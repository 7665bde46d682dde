/*
 * Lists the stored external references for the array design of the image selected in the parent
 * IVF info dialog, and lets the user check up to two to add, toggle favourites or delete them. The
 * constructor derives a barcode and design from the parent's image table and loads the references.
 * createUI then sorts them, snapshots their favourite flags and builds a table model whose rows
 * start checked when a reference of the same name is already present. OK hands the checked
 * references to the parent, OK and Cancel both persist favourite toggles, and the delete column's
 * editor removes a reference from the database and the table.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SingleCellExternalReference;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.CghDAO;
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
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public class SamplePackReferencesDialog extends CGHDialog {

	private JTable attributeTable = null;
	/**
	 * References already attached in the parent dialog. They pre-check matching rows, and their
	 * names are passed back on OK.
	 */
	private Set<SingleCellExternalReference> alreadyPresentReferences;
	private ReferencTableModel model = null;
	private JButton attributeTableOkButton = new JButton(
			CGHMessages.getMessage(80108));
	private JButton attributeTableCancelButton = new JButton(
			CGHMessages.getMessage(80109));
	/**
	 * Parent dialog: it supplies the selected image row and the panel map checked before deletion,
	 * and it receives the chosen references.
	 */
	private SamplePackIVFInfoDialog ivf_instance;
	/**
	 * Design identifier derived from the barcode. It is shown in the header label and used to load
	 * the references.
	 */
	private String amadid = null;
	private String designId;
	private List<PGSQLSingleCellExternalReferenceMaster> externalReferences;
	/**
	 * Snapshot of each reference's favourite flag at load time, keyed by name. Two references with
	 * the same name share one entry.
	 */
	private Map<String, Boolean> isFavoriteMap = new HashMap<String, Boolean>();

	public SamplePackReferencesDialog(SamplePackIVFInfoDialog instance,
			Set<SingleCellExternalReference> alreadyPresentReferences) {
		ivf_instance = instance;
		String barcode = null;
		try {
			// Column 1 of the parent's selected image row holds either an image name or a barcode.
			// For an FE image the barcode is read from the image file, otherwise the cell value
			// itself is used.
			if (CytoUtil.isFEImage((String) ivf_instance.tiffImageTable
					.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1))) {
				barcode = UtilityUtil.getBarcodeFromImage(ivf_instance.getImageFile((String) ivf_instance.tiffImageTable
						.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1)));			
			} else {
				String imageFeBarcode = (String) ivf_instance.tiffImageTable
						.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1);
				barcode = imageFeBarcode;
			}
			amadid = CGHUtil.getDesignIdentifier(barcode);

			designId = WorkSpace.getInstance().getDesigns()
					.getDefaultDesignForAmaded(amadid).getId();

			this.alreadyPresentReferences = alreadyPresentReferences;						
			externalReferences = AbstractPersistenceType.getInstance()
					.getSingleCellReferences(amadid, designId);

		} catch (CGHException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Table model over Data rows with nine columns. Columns 0 to 6 read through to the reference,
	 * 7 is the row's own check flag, and 8 is a fixed "X" for the delete button.
	 */
	private class ReferencTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private String[] columnNames = {
				CGHMessages.getMessage(83686),
				CGHMessages.getMessage(83745),
				CGHMessages.getMessage(83746),
				CGHMessages.getMessage(83747),
				CGHMessages.getMessage(83748),
				CGHMessages.getMessage(83749),
				CGHMessages.getMessage(83750),
				CGHMessages.getMessage(6169),
				CGHMessages.getMessage(83751) };

		List<Data> data = new ArrayList<Data>();

		/**
		 * Each loaded reference becomes one row. The row starts checked if its name matches a
		 * reference already present. A null list yields an empty table.
		 */
		ReferencTableModel(
				List<PGSQLSingleCellExternalReferenceMaster> externalReferences,
				Set<SingleCellExternalReference> alreadyPresentReferences) {
			if (externalReferences != null) {
				for (PGSQLSingleCellExternalReferenceMaster exReference : externalReferences) {
					if (isContainsReference(alreadyPresentReferences,
							exReference.getName()))
						data.add(new Data(exReference, true));
					else
						data.add(new Data(exReference, false));

				}
			}
		}

		/**
		 * Linear scan by name only. A match on any element returns true.
		 */
		private boolean isContainsReference(
				Set<SingleCellExternalReference> alreadyPresentReferences,
				String name) {
			for (SingleCellExternalReference exReference : alreadyPresentReferences) {
				if (exReference.getName().equals(name))
					return true;
			}
			return false;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public int getRowCount() {
			if (data != null)
				return data.size();
			else
				return 0;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:
				return data.get(row).exReference.getName();
			case 1:
				return data.get(row).exReference.getArrayPosition();
			case 2:
				return data.get(row).exReference.getChannelName();
			case 3:
				return data.get(row).exReference.getSavedBy();
			case 4:
				// The creation date is shown through toString, so its format is whatever the date
				// object prints.
				return data.get(row).exReference.getCreationDate().toString();
			case 5:
				return data.get(row).exReference.getNoOfTimeUsed();
			case 6:
				return data.get(row).exReference.getIsFavorite();
			case 7:
				return data.get(row).isSelected;
			case 8:
				return "X";

			default:
				return null;
			}
		}

		@Override
		public boolean isCellEditable(int row, int col) {
			// Column 8 is editable only so the delete editor's button receives clicks. setValueAt
			// stores nothing for it.
			if(col == 6 || col == 7 || col == 8)
				return true;
			else 
				return false;
		}

		@Override
		public Class<?> getColumnClass(int col) {
			// The class is taken from the first row's value. JTable picks default editors by this
			// class, so the Boolean check column gets the standard Boolean editor.
			return getValueAt(0, col).getClass();
		}

		/**
		 * Only the favourite (6) and check (7) columns are written back. The update event still
		 * fires for any column passed in.
		 */
		public void setValueAt(Object value, int row, int col) {
			Data d = data.get(row);
			if (null != d) {
				switch (col) {
				case 6:
					d.exReference.setIsFavorite((Boolean)value);
					break;
				case 7:
					d.isSelected = (Boolean) value;
					break;
				}
				fireTableCellUpdated(row, col);
			}
		}

	}

	private class Data {

		PGSQLSingleCellExternalReferenceMaster exReference;

		/**
		 * Whether the user has ticked this row for adding on OK.
		 */
		boolean isSelected = false;

		Data(PGSQLSingleCellExternalReferenceMaster exReference,
				boolean isSelected) {
			this.exReference = exReference;
			this.isSelected = isSelected;
		}
	}

	public void dialogClosed() {

	}

	public void dialogClosing() {

	}

	public void setDataInWorkSpace(WorkSpace workSpace) {

	}

	public void showDataInDialog(WorkSpace workSpace) {

	}

	public Dimension getDialogSize() {
		return null;
	}

	public String setDialogTitle() {
		return CGHMessages.getMessage(83685);
	}

	/**
	 * The build order matters: the model is set and the column renderers are installed before the
	 * header renderer and layout, and the listeners are attached once the footer buttons are
	 * placed. OK starts disabled when no references were found.
	 */
	public void createUI(JPanel tablepanel) {

		attributeTable = new JTable();
		populateTableData();
		CGHUtil.setCytoHeaderRendererForTable(attributeTable, true);
		attributeTable.setRowHeight(30);
		attributeTable
				.setPreferredScrollableViewportSize(new Dimension(900, 400));
		attributeTable.setFillsViewportHeight(true);
		attributeTable.getTableHeader().setReorderingAllowed(false);

		JScrollPane scrollPane = new JScrollPane(attributeTable);

		GridBagLayout gbagLayout = new GridBagLayout();
		tablepanel.setLayout(gbagLayout);
		tablepanel.add(new JLabel(CGHMessages.getMessage(
				83763) + amadid),
				new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
						GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.BOTH,
						new java.awt.Insets(5, 1, 5, 1), 0, 0));
		tablepanel
				.add(scrollPane, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
						GridBagConstraints.FIRST_LINE_START,
						GridBagConstraints.BOTH, new java.awt.Insets(1,
								1, 1, 1), 0, 0));

		tablepanel.add(getFooterPanel(), new GridBagConstraints(0, 2, 1, 1,
				1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
				GridBagConstraints.BOTH, new java.awt.Insets(1, 1, 1, 1),
				0, 0));

		setupListeners();

		if(attributeTable.getRowCount() == 0){
			attributeTableOkButton.setEnabled(false);
		}
		
	}

	private JPanel getFooterPanel() {
		JPanel footerPanel = new JPanel();
		footerPanel.setLayout(new GridBagLayout());
		JLabel hintLabel = new JLabel(
				CGHMessages
						.getMessage(83764));
		JPanel okCancelPanel = new JPanel();
		okCancelPanel.add(attributeTableOkButton);
		okCancelPanel.add(attributeTableCancelButton);
		footerPanel.add(hintLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0,
				GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH,
				new java.awt.Insets(1, 15, 1, 1), 0, 0));
		footerPanel.add(okCancelPanel, new GridBagConstraints(1, 1, 1, 1, 1.0,
				1.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new java.awt.Insets(1, 1, 1, 1), 0, 0));
		return footerPanel;
	}

	/**
	 * Cleared first so a repeated call holds only the current list. getIsFavoriteChangedReferences
	 * later compares against these values.
	 */
	private void populateIsFavoriteMap(List<PGSQLSingleCellExternalReferenceMaster> externalReferences) {
		isFavoriteMap.clear();
		for(PGSQLSingleCellExternalReferenceMaster master: externalReferences){
			  isFavoriteMap.put(master.getName(), master.getIsFavorite());
		 }
		
	}

	/**
	 * Sets widths per column and installs renderers. Columns 1 to 5 share one centred renderer.
	 * Column 7 replaces the local variable with its own checkbox renderer, which is safe because
	 * column 8 does not use that variable.
	 */
	private void setColumnRenderers() {
		DefaultTableCellRenderer defaultrendrer = new DefaultTableCellRenderer();
		defaultrendrer.setHorizontalAlignment(JLabel.CENTER);
		TableColumnModel colModel = this.attributeTable.getColumnModel();
		for (int i = 0; i < colModel.getColumnCount(); i++) {
			TableColumn column = colModel.getColumn(i);
			switch (i) {
			case 0:
				column.setPreferredWidth(120);
				break;
			case 1:
				column.setCellRenderer(defaultrendrer);
				column.setPreferredWidth(100);
				break;
			case 2:
				column.setCellRenderer(defaultrendrer);
				column.setPreferredWidth(100);
				break;
			case 3:
				column.setCellRenderer(defaultrendrer);
				column.setPreferredWidth(100);
				break;
			case 4:
				column.setCellRenderer(defaultrendrer);
				column.setPreferredWidth(80);
				break;
			case 5:
				column.setCellRenderer(defaultrendrer);
				column.setPreferredWidth(150);
				break;
			case 6:
				column.setPreferredWidth(75);
				column.setCellRenderer(new FavoriteColumnRenderer());
				break;
			case 7:
				column.setPreferredWidth(50);
				defaultrendrer = new SelectedColumnRenderer();
				defaultrendrer.setHorizontalAlignment(JLabel.CENTER);
				column.setCellRenderer(defaultrendrer);
				break;
			case 8:
				column.setPreferredWidth(75);
				
				// This fetches the same column as column, index 8, and gives it the delete button
				// renderer and editor.
				TableColumn column1 = attributeTable.getColumnModel().getColumn(
						8);
				column1.setCellRenderer(new DeleteColumnRenderer());
				column1.setCellEditor(new DeleteColumnEditor());
				break;
			}
		}
	}

	private void populateTableData() {

		// Sorting before the snapshot and the model makes the table rows follow the references'
		// natural order.
		Collections.sort(externalReferences);
		populateIsFavoriteMap(externalReferences);
		model = new ReferencTableModel(externalReferences, alreadyPresentReferences);
		attributeTable.setModel(model);
		
		setColumnRenderers();
		model.fireTableDataChanged();
	}

	private void setupListeners() {

		attributeTableOkButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {
				// Builds the checked list from the model rows. A channel name such as "A/B" is
				// split on "/" into first and second channel, so it must hold at least one slash.
				List<Data> data = model.data;
				List<SingleCellExternalReference> selectedReferances = new ArrayList<SingleCellExternalReference>();
				Set<String> unSelectedReferences = new HashSet<String>();
				Set<String> alreadyPresentReferenceNames = new HashSet<String>();
				if (data != null) {
					for (Data rowData : data) {
						if (rowData.isSelected) {
							String[] channelName = rowData.exReference
									.getChannelName().split("/");
							selectedReferances
									.add(new SingleCellExternalReference(
											rowData.exReference.getReferenceId(),rowData.exReference.getName(),
											channelName[0], channelName[1]));
						} else
							unSelectedReferences.add(rowData.exReference.getName());
					}
				}

				for (SingleCellExternalReference ref : alreadyPresentReferences) {
					alreadyPresentReferenceNames.add(ref.getName());
				}

				// More than two checked references only shows an error. The dialog stays open and
				// nothing is saved or passed on.
				if (selectedReferances.size() > 2) {
					CGHJOptionPane.showMessageDialog(CGHUIManager
							.getParentComponent(),CGHMessages
							.getMessage(83761),
							CGHMessages.getMessage(81009),JOptionPane.ERROR_MESSAGE);
				} else {

					// The parent is called when anything is checked or anything was already
					// present, so unchecking every row still reaches it with an empty list.
					if (!selectedReferances.isEmpty()
							|| !alreadyPresentReferenceNames.isEmpty())
						ivf_instance.addReferencesInTabbedPane(
								selectedReferances, alreadyPresentReferenceNames);

					 saveFavoriteChangedExternalReferences();	
					 
					close();
				}
			}
		});

		attributeTableCancelButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent arg0) {				
				
				// Cancel discards the check marks but still writes any favourite toggles.
				saveFavoriteChangedExternalReferences();				
				close();
			}
		});

	}

	/**
	 * Writes the new favourite flag of each toggled reference through the DAO. A failure on one is
	 * printed and the rest are still tried.
	 */
	private void saveFavoriteChangedExternalReferences() {
		// Check for favorite button status change and save
		List<PGSQLSingleCellExternalReferenceMaster> referencesChanged =  getIsFavoriteChangedReferences();		 
		if (referencesChanged.size() > 0) {
			for (PGSQLSingleCellExternalReferenceMaster exReferance : referencesChanged) {
				try {
					 new PGSQLSingleCellExternalReferenceDAO().setValue(exReferance.getReferenceId(),
							 "SET_FAVORITE", exReferance.getIsFavorite(), null);
				} catch (CGHException e) {					
					e.printStackTrace();
				}
				 
			}
		}
	}

	
	/**
	 * Returns the rows whose current favourite flag differs from the snapshot taken at load. For
	 * example, a reference loaded as false and starred once is returned, and one starred twice is
	 * not.
	 */
	private List<PGSQLSingleCellExternalReferenceMaster> getIsFavoriteChangedReferences() {
		List<Data> externalReferencesFromUI = ((ReferencTableModel)attributeTable.getModel()).data;		 
		List<PGSQLSingleCellExternalReferenceMaster> changedFavorites = new ArrayList<PGSQLSingleCellExternalReferenceMaster>();		
		
		for(Data data: externalReferencesFromUI){
			if(isFavoriteMap.get(data.exReference.getName()) != data.exReference.getIsFavorite()){
				changedFavorites.add(data.exReference);
			}
		}	
		
		return changedFavorites;
	}

	public List<PGSQLSingleCellExternalReferenceMaster> getExternalReferences() {
		return externalReferences;
	}

	/**
	 * Every cell gets the same button instance, which Swing only paints.
	 */
	private class DeleteColumnRenderer implements
			TableCellRenderer {
		JButton btnDelete = new JButton(
				CGHMessages.getMessage(80042));

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			
			return btnDelete;
		}
	}

	private class SelectedColumnRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		JCheckBox chkSelected = new JCheckBox();

		/**
		 * Ignores the value argument and reads the model directly. One checkbox is reused, but
		 * each call wraps it in a fresh panel.
		 */
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			JPanel chkSelectedColumnCell = new JPanel();
			boolean isselected = (Boolean) ((ReferencTableModel) table
					.getModel()).getValueAt(row, column);
			chkSelected.setSelected(isselected);
			chkSelectedColumnCell.add(chkSelected);

			return chkSelectedColumnCell;
		}
	}

	private class FavoriteColumnRenderer implements
			TableCellRenderer {
		JideButton btnFavorites = new JideButton();

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {

			// A filled star for favourites and an empty star otherwise, loaded from the
			// ImageResource class path. The shared button is repainted with the new icon.
			boolean isFavorite = (Boolean) ((ReferencTableModel) attributeTable
					.getModel()).getValueAt(row, column);
			java.net.URL imgURL = null;
			if (isFavorite)
				imgURL = ImageResource.class.getResource("jideIcons/StarFilled-16x16.png");
			else
				imgURL = ImageResource.class.getResource("jideIcons/StarEmpty-16x16.png");

			btnFavorites.setIcon(new ImageIcon(imgURL));
			btnFavorites.repaint();

			return btnFavorites;
		}
	}

	/**
	 * DefaultCellEditor needs a component for its constructor, but the editor hands out its own
	 * delete button. The table and row recorded when editing starts tell the button's listener
	 * which reference to remove.
	 */
	private class DeleteColumnEditor extends DefaultCellEditor {

		private static final long serialVersionUID = 1L;

		private JButton btnDelete = new JButton(
				CGHMessages.getMessage(80042));
		private int row = 0;
		private JTable table = attributeTable;

		public DeleteColumnEditor() {
			super(new JCheckBox());

			btnDelete.addActionListener(new ActionListener() {

				// Deletion is refused when any configuration panel of the parent already holds a
				// reference with this name. The refusal shows an error and returns before any
				// confirmation.
				public void actionPerformed(ActionEvent e) {
					ReferencTableModel model = (ReferencTableModel) table
							.getModel();
					String referenceName = model.data.get(row).exReference
							.getName();

					// checking already present in all tab for deletion
					for (SingleCellConfigurationRightPanel rightPanel : ivf_instance.panelMap
							.values()) {
						if (null != rightPanel.getAddedExternalRefences()) {
							for (SingleCellExternalReference singleCellExternalReference : rightPanel
									.getAddedExternalRefences()) {
								if (singleCellExternalReference.getName()
										.equals(referenceName)) {

									CGHJOptionPane
											.showMessageDialog(
													CGHUIManager
															.getParentComponent(),
													CGHMessages
															.getPattern(
																	83775,
																	new String[] { referenceName }
																	),
													CGHMessages
															.getMessage(81009),
													JOptionPane.ERROR_MESSAGE);
									return;
								}
							}
						}
					}
					String referenceId = model.data.get(row).exReference.getReferenceId();
					
					int confirmation = CGHJOptionPane
							.showConfirmDialog(
									CGHUIManager.getParentComponent(),
									CGHMessages
											.getPattern(
													83752,
													new String[] { referenceName }),
									CGHMessages
											.getMessage(83751),
									JOptionPane.YES_NO_OPTION);

					// On yes, pending favourite toggles for all rows are saved first, and then the
					// reference is deleted by id. Editing is stopped before the row is removed, so
					// the table is not left editing a row that no longer exists. OK is disabled
					// once the list is empty. Any exception is printed, and the row stays if the
					// delete failed.
					if (confirmation == JOptionPane.YES_OPTION) {
						try {
							saveFavoriteChangedExternalReferences();
							CghDAO dao = new PGSQLSingleCellExternalReferenceDAO();
							dao.delete(referenceId);
							if (attributeTable.isEditing())
								attributeTable.getCellEditor().stopCellEditing();
							model.data.remove(row);

							model.fireTableDataChanged();
							
							if(attributeTable.getRowCount() == 0)
								attributeTableOkButton.setEnabled(false);
							
							CGHJOptionPane
									.showMessageDialog(
											CGHUIManager.getParentComponent(),
											CGHMessages.getPattern(
													83769,
													new String[] { referenceName }));

						} catch (Exception e1) {
							e1.printStackTrace();
						}
						
					} 
				}
			});
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			// Called when a delete cell starts editing. The stored row is what the button listener
			// removes.
			this.table = table;
			this.row = row;
			return btnDelete;

		}
	}

}
