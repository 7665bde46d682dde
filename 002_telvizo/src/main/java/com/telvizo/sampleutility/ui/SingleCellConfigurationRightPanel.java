/*
 * Builds and drives one image's array configuration panel inside a SamplePackIVFInfoDialog. The
 * panel holds a grid of pack panels, one per array, each with a label, a role combo box and red
 * and green sample fields. It may also hold a lower pane of external-reference arrays and a
 * five-column table that gives every array four generated rows. Combo listeners and a verifier on
 * each text field keep one array in the reference role, refuse bad sample names and call
 * updateTable, which rebuilds the table through addConfiguration and populateTable. The dialog's
 * isApplyConfiguration flag suppresses rebuilds during programmatic edits, and its
 * isInvalidSampleName flag makes combo changes revert. The duplicate and validity checks scan
 * every panel in the dialog's panelMap, and the cell renderer uses them to mark generated names.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SampleParameters;
import com.telvizo.cgh.application.framework.SingleCellExternalReference;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.graphicComponents.CGHMessageBox;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.cgh.util.Util;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.jidesoft.grid.BooleanCheckBoxCellEditor;
import com.jidesoft.grid.BooleanCheckBoxCellRenderer;
import com.jidesoft.grid.CellSpan;
import com.jidesoft.grid.DefaultSpanTableModel;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.SortableTableModel;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.BoxLayout;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

@SuppressWarnings("serial")
public class SingleCellConfigurationRightPanel extends JPanel {

	/**
	 * Every role combo box in creation order, main-grid arrays first and then external ones.
	 * addConfiguration takes the first reference choice it finds in this order, and the apply
	 * button and checkUniqueSamples walk it too.
	 */
	List<JComboBox<String>> comboBoxList = new LinkedList <JComboBox<String>>();
	/**
	 * The constructor fills this container with grid rows 0 to 4: channel grid, store-reference
	 * row, buttons, heading and table.
	 */
	JPanel mainPanel = new JPanel(new GridBagLayout());
	SortableTable arraysConfigurationTable;
	/**
	 * Last accepted selection of each combo box. Listeners restore it when a change is refused and
	 * overwrite it once a change is accepted or made under the apply flag.
	 */
	Map<JComboBox<String>,String> comboMap = new HashMap <JComboBox<String>,String>();

	/**
	 * Reference name given to the constructor. "Primary Reference" in any case selects main mode,
	 * and any other value selects external mode. sameGDNsWithinConfigurationDlg skips the panels
	 * that share it.
	 */
	String refString;
	String referenceType=null;
	boolean isExternalReference = false;
	JButton applyConfigButton;
	private JCheckBox storeReference;
	private JButton changeSamplePrefix;

	public int noOfPacks;
	/**
	 * Combo box to its array label text, the reverse of arrayComboSampleMap's keys.
	 */
	private HashMap<JComboBox<String>,String> arrayComboMap = new HashMap<JComboBox<String>,String>();
	/**
	 * Array label text to its pack panel. Each pack panel keeps the label at child 0, the combo
	 * box at child 1, and at child 2 a panel whose children 0 and 1 are the red and green fields.
	 * All lookups in this class read by those indexes.
	 */
	HashMap<String,JPanel> arrayComboSampleMap =new HashMap<String,JPanel>();
	/**
	 * Label text of the array currently in the reference role. It is set while the grid is built
	 * and moves when another array picks a reference choice.
	 */
	String refernceString;
	protected SamplePackIVFInfoDialog ivf_instance;
	/**
	 * True only while a document listener runs updateTable. The table builders then leave column 4
	 * empty, and addConfiguration puts back the earlier checkbox values by row index.
	 */
	private boolean isfieldUpdated = false;
	/**
	 * Text after the first underscore of refString in external mode. It is compared with the ends
	 * of array labels.
	 */
	private String externalReferenceNum = null;
	private boolean saveReference = false;
	private String externalReferenceName;
	/**
	 * External references already shown in the lower pane, or null before the first
	 * addExternalReference call. Their names double as array labels there.
	 */
	private Set<SingleCellExternalReference> addedExternalRefences;
	/**
	 * Key is the image name when it ends in .tif, otherwise the barcode, and the value is the
	 * barcode. populateTable fills it and checkduplicteGDNForSelectedRow(String) reads it.
	 */
	private Map<String,String> tiffVsBarCodeMap = new HashMap<String,String>();
	private final int dividerLocation = 155;

	private JButton useOtherReferenceButton = new JButton(CGHMessages.getMessage(83680));
	/**
	 * Labels of the grid arrays that were not on the items[3] choice at build time. Its size goes
	 * to setconfigurationTable when a configuration is applied.
	 */
	private Set<String> validArrayNames = new HashSet<String>();
	private SingleCellSamplePrefixDialog changePrefixDlg = new SingleCellSamplePrefixDialog();

	// The divider location is pinned so the split cannot be resized
	final JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT) {

				{
					setDividerLocation(dividerLocation);
				}

				@Override
				public int getDividerLocation() {
					return dividerLocation;
				}

				@Override
				public int getLastDividerLocation() {
					return dividerLocation;
				}

			};
			/**
			 * Role choices in a fixed order that the code indexes directly. Index 0 (81706) and
			 * index 1 (81705) are the two reference orders: populateTable pairs green then red
			 * texts for 81706 and red then green for 81705. Index 2 marks a sample array, and
			 * index 3 marks an array that the checks and table builders skip.
			 */
			String[] items = { CGHMessages.getMessage(81706),
					CGHMessages.getMessage(81705),
					CGHMessages.getMessage(81707),
					CGHMessages.getMessage(81708)};
			/**
			 * Same four choices for external combo boxes. items1 is used only for the very first
			 * external array, and items2 for every later one.
			 */
			String[] items1 = { CGHMessages.getMessage(81706),
					CGHMessages.getMessage(81705),
					CGHMessages.getMessage(81707),
					CGHMessages.getMessage(81708)};
			String[] items2 = { CGHMessages.getMessage(81706),
					CGHMessages.getMessage(81705),
					CGHMessages.getMessage(81707),
					CGHMessages.getMessage(81708)};
			private static final long serialVersionUID = 696545346173677336L;

			/**
			 * Builds the pack grid, buttons and table for one image. The layout places indexes 0
			 * to 3 on row 0 and 4 to 7 on row 1, or a 2x2 grid when there are exactly four arrays.
			 * refName must not be null because it is dereferenced without a check. The constructor
			 * ends by filling the table for image row imageIndex.
			 */
			SingleCellConfigurationRightPanel(final SamplePackIVFInfoDialog ivf_instance, final int imageIndex, final String fileName, int noOfPackItems, String refName ) {
				if(CytoUtil.isFEImage(fileName)){
					applyConfigButton = new JButton(CGHMessages.getMessage(81704));
				}
				else
					applyConfigButton = new JButton(CGHMessages.getMessage(83858));
				applyConfigButton.setMnemonic(KeyEvent.VK_A);
				this.ivf_instance = ivf_instance;
				this.noOfPacks = noOfPackItems;
				int arrayNo  = 1;
				JPanel storeReferencePanel = new JPanel(new GridBagLayout());
				// Stays disabled until addConfiguration finds, in primary mode, two image rows
				// with this pack count.
				applyConfigButton.setEnabled(false);
				refString = refName;

				final JPanel buttonpPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
				storeReference = new JCheckBox(CGHMessages.getMessage(83682));
				storeReferencePanel.add(storeReference, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(8, 0, 0, 0), 0, 0));
				changeSamplePrefix = new JButton(CGHMessages.getMessage(84355));
				changeSamplePrefix.addActionListener(e -> openChangeSamplePrefixDialog());
				buttonpPanel.add(changeSamplePrefix);
				buttonpPanel.add(applyConfigButton);
				storeReference.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent arg0) {
						storeExternalReferenceCheckBoxClicked();
					}
				});

				useOtherReferenceButton.setMnemonic(KeyEvent.VK_U);
				storeReferencePanel.add(useOtherReferenceButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 10, 0, 10), 0, 0));
				// A null name or any name other than "Primary Reference" means external mode. For
				// example, "Ref_1_2" gives externalReferenceNum "1_2".
				isExternalReference = refString == null || !refString.equalsIgnoreCase("Primary Reference");
				if(isExternalReference && refString != null && (refString.indexOf("_") < refString.length())){ 
					externalReferenceNum = refString.substring(refString.indexOf("_")+1);
				}
				useOtherReferenceButton.addActionListener(new ActionListener() {

					@Override
					public void actionPerformed(ActionEvent arg0) {
						ivf_instance.useOtherReferenceAction();
					}
				});
				// Copies this panel's configuration to other images through setconfigurationTable.
				// The apply flag stays set for the whole copy, so listeners and renderers
				// triggered by the dialog's updates only record selections instead of rebuilding.
				// The flag is cleared on both exits.
				applyConfigButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						ivf_instance.isApplyConfiguration = true;
						// A true result from sampleNameCheck stops the copy before anything is
						// sent.
						if(ivf_instance.sampleNameCheck(ivf_instance.tiffImageTable.getSelectedRow())){
							ivf_instance.isApplyConfiguration = false;
							return;
						}
						int row = ivf_instance.tiffImageTable.getSelectedRow();
						List<Object[]> data = new ArrayList<Object[]>();
						// Rows are read through the sortable view, so they keep its current order.
						// Each copy holds five cells, one per column.
						int count = arraysConfigurationTable.getRowCount();
						for (int i = 0; i < count; i++) {
							Object[] rowData = new Object[5];
							for (int j = 0; j < arraysConfigurationTable.getColumnCount(); j++) {
								rowData[j] = arraysConfigurationTable.getValueAt(i,j);
							}
							//To avoid adding of external references to new imagefile
							if(!rowData[3].toString().contains("-XRef"))
								data.add(rowData);
						}
						// Works on a copy so the live comboBoxList stays intact. A combo box is
						// dropped when its array label equals the name of an added external
						// reference.
						List<JComboBox<String>> combo = new ArrayList <JComboBox<String>>(comboBoxList);
						// To Remove external References
						if (addedExternalRefences != null)
							for (JComboBox<String> arrayCombo : comboBoxList) {
								String arrayName = arrayComboMap.get(arrayCombo);
								if (addedExternalRefences.size() > 0) {
									Iterator<SingleCellExternalReference> itr = addedExternalRefences
											.iterator();
									while (itr.hasNext()) {
										SingleCellExternalReference sample = itr.next();
										if (sample.getName().equals(arrayName)) {
											combo.remove(arrayCombo);
										}
									}
								}
							}
						// Afterwards the same image row is selected again.
						ivf_instance.setconfigurationTable(data,combo,validArrayNames.size());
						ivf_instance.tiffImageTable.setRowSelectionInterval(row, row);
						ivf_instance.isApplyConfiguration = false;
					}
				});
				final JPanel panel = new JPanel(new GridBagLayout());
				GridBagConstraints gbc = new GridBagConstraints();
				gbc.fill = GridBagConstraints.HORIZONTAL;
				// Eight arrays get narrower side insets so four fit on a row.
				if(noOfPackItems==8){
					gbc.insets = new Insets(5, 5, 5, 5);
				}else{
					gbc.insets = new Insets(5, 15, 5, 15);
				}
				int channelNo =  1;
				// Slide positions are fetched only when CytoUtil.isFEImage is false. When present,
				// they decide which arrays start as reference, sample or items[3].
				List<String> packIncSlideList = null;
				if(!CytoUtil.isFEImage(fileName))
					packIncSlideList = ivf_instance.getAllSlidePositionsForFeFileBarcode(fileName);

				// Builds one pack panel for each array index i, counting from 0.
				for (int i = 0; i < noOfPackItems; i++) {
					int startIndex = 0;
					JPanel packPanel = new JPanel();
					packPanel.setLayout(new BoxLayout(packPanel, BoxLayout.Y_AXIS));
					final JComboBox<String> arrayCombo = new JComboBox<String>(items);
					// In external mode, the array whose 1-based position equals
					// getActualArrayNo(externalReferenceNum) starts on items[0] and the others on
					// items[2]. If that call throws, or its result is not numeric, the first array
					// gets items[0] instead. An empty result leaves the combo on its default first
					// item.
					if(!refName.equalsIgnoreCase("Primary Reference") && externalReferenceNum!=null ){
						String actualArrayNo;
						if(externalReferenceNum!= null){
							try {
								actualArrayNo = ivf_instance.getActualArrayNo(externalReferenceNum);
								if(actualArrayNo.length()>0){
									int refNo = Integer.valueOf(actualArrayNo);
									if(i+1 == refNo)
										arrayCombo.setSelectedItem(items[startIndex]);
									else
										arrayCombo.setSelectedItem(items[startIndex+2]);
								}
							} catch (Exception e1) {
								e1.printStackTrace();
								if(i > 0)
									arrayCombo.setSelectedItem(items[startIndex+2]);
								else
									arrayCombo.setSelectedItem(items[startIndex]);
							}
						}
					}
					else{
						// Collections.min compares the positions as strings. Example: the list
						// ["2","3"] gives a start of 2, so i=1 gets items[0], i=2 gets items[2],
						// and i=0 and i=3 get items[3].
						if(packIncSlideList!=null){
							int startSlidePos = Integer.valueOf(Collections.min(packIncSlideList));
							if(i == startSlidePos -1){
								arrayCombo.setSelectedItem(items[startIndex]);
							}else if(packIncSlideList.contains(new StringBuilder().append(i+1).toString())){
								arrayCombo.setSelectedItem(items[startIndex+2]);
							}else{
								arrayCombo.setSelectedItem(items[startIndex+3]);
							}
						}else if(i > 0)
							arrayCombo.setSelectedItem(items[startIndex+2]);
						else
							arrayCombo.setSelectedItem(items[startIndex]);
					}

					// Checks and applies a user's role change on a main-grid array. It finds its
					// label and fields through the parent pack panel, so it returns at once while
					// the combo box has no parent, as during construction.
					arrayCombo.addActionListener(new ActionListener() {

						@Override
						public void actionPerformed(final ActionEvent e) {
							String sampleName = "";
							JComboBox<String> jb = (JComboBox<String>) e.getSource();
							if(jb.getParent() == null)
								return;
							JLabel label = (JLabel) ((JPanel)(jb.getParent()) ).getComponent(0); 
							sampleName = label.getText();
							String itemName = (String)jb.getSelectedItem();
							JTextField redSample = (JTextField)((JPanel) ((JPanel)(jb.getParent())).getComponent(2)).getComponent(0);
							JTextField greenSample = (JTextField)((JPanel)((JPanel)(jb.getParent())).getComponent(2)).getComponent(1);
							// While a text field has failed verification, any change is put back
							// to the last accepted choice.
							if(ivf_instance.isInvalidSampleName){
								jb.setSelectedItem(comboMap.get(jb));
								return;
							}
							// Changes made under the apply flag are programmatic, so they are only
							// remembered.
							if(ivf_instance.isApplyConfiguration == true)
							{ 
								if(!comboMap.get(jb).equals(itemName))
								{ 
									comboMap.put(jb, itemName);
								}
								return;
							}
							// The reference array may only switch between the two reference
							// orders. Its fields then take the first and second "/"-separated
							// parts of the chosen item, written under the apply flag.
							if(sampleName.equals(refernceString)){//Reference Array...
								if(itemName.equals(CGHMessages.getMessage(81707)) || itemName.equals(CGHMessages.getMessage(81708))){
									jb.setSelectedItem(comboMap.get(jb));
									CGHMessageBox.showError(81690);
									return;
								}
								ivf_instance.isApplyConfiguration = true; //if it is part of reference array name change..no need to update table twice
								redSample.setText(itemName.split("/")[0]);
								greenSample.setText(itemName.split("/")[1]);
								ivf_instance.isApplyConfiguration = false;
								refernceString = sampleName;
								updateTable();
							}else{
								// The items[3] choice is allowed only while some array still shows
								// the items[2] choice. This combo box already shows the new item,
								// so it never counts for itself.
								if(itemName.equals(CGHMessages.getMessage(81708))){
									boolean canNotSelect = true; //At least one sample array must remain selected
									Set<String> keys = arrayComboSampleMap.keySet();
									for(String key : keys){
										if( ((JComboBox<?>) arrayComboSampleMap.get(key).getComponent(1)).getSelectedItem().equals(CGHMessages.getMessage(81707))){
											canNotSelect =false;
											redSample.setEnabled(false);
											greenSample.setEnabled(false);
											updateTable();
											break;
										}
									}
									if(canNotSelect)
									{
										jb.setSelectedItem(comboMap.get(jb));
										CGHMessageBox.showError(81691);
										return;
									}
								}
								else if(itemName.equals(CGHMessages.getMessage(81707))){
									redSample.setEnabled(true);
									greenSample.setEnabled(true);
									redSample.setEditable(true);
									greenSample.setEditable(true);
									updateTable();
								}
								else if( itemName.equals(CGHMessages.getMessage(81705)) || itemName.equals(CGHMessages.getMessage(81706)) ){
									redSample.setEnabled(true);
									greenSample.setEnabled(true);
									redSample.setEditable(false);
									greenSample.setEditable(false);
									// refernceString moves before the old reference's combo
									// changes. Its listener then sees a non-reference array and
									// accepts the sample choice instead of refusing it with error
									// 81690.
									JPanel panel2 = arrayComboSampleMap.get(refernceString);
									refernceString = sampleName;
									((JComboBox<?>) panel2.getComponent(1)).setSelectedItem(CGHMessages.getMessage(81707));
									ivf_instance.isApplyConfiguration = true;//to avoid update of table twice in both reference array & selected JComboBox
									((JTextField)((JPanel) panel2.getComponent(2)).getComponent(0)).setText(redSample.getText());
									((JTextField)((JPanel) panel2.getComponent(2)).getComponent(1)).setText(greenSample.getText());
									// Example: an item text "x/y" puts x in the red field and y in
									// the green field.
									redSample.setText(itemName.split("/")[0]);
									greenSample.setText(itemName.split("/")[1]);
									ivf_instance.isApplyConfiguration = false;
									updateTable();
								}
							}
							// The accepted choice becomes the new revert target.
							if(!comboMap.get(jb).equals(itemName))
							{
								comboMap.put(jb, itemName);
							}
						}

					});

					// Labels run 1_1 to 1_4 for i from 0 to 3 and 2_1 to 2_4 for i from 4 to 7.
					// For example, i=5 gives "2_2".
					if(i==4){
						arrayNo =1;
					}
					JLabel arrayLabel = new JLabel(CGHMessages.getMessage(1100)+" "+(i < 4 ? "1_":"2_")+(arrayNo++));
					arrayLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
					JPanel samplePairPanel= new JPanel();
					samplePairPanel.setLayout(new GridBagLayout());

					JTextField redText = new JTextField(5);
					redText.setForeground(ivf_instance.redChannelColor);
					samplePairPanel.add(redText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
					JTextField greenText = new JTextField(5);
					greenText.setForeground(ivf_instance.greenChannelColor);
					samplePairPanel.add(greenText, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
					// The array starting on items[0] becomes the reference. In external mode its
					// name uses externalReferenceNum. Otherwise it is "1_1", replaced by the real
					// position when a slide list exists, so i=1 gives "1_2". arrayNo was already
					// advanced, hence arrayNo-1.
					if(!refString.equalsIgnoreCase("Primary Reference") && externalReferenceNum!=null && externalReferenceNum.length() > 0 && ((String) arrayCombo.getSelectedItem()).equalsIgnoreCase(items[0])){
						refernceString = CGHMessages.getMessage(1100)+" "+externalReferenceNum;
					}
					else if(((String) arrayCombo.getSelectedItem()).equalsIgnoreCase(items[0])){
						refernceString = CGHMessages.getMessage(1100)+" 1_1";
					}
					if(packIncSlideList!=null && ((String) arrayCombo.getSelectedItem()).equalsIgnoreCase(items[0])){
						String arrayIndex = new StringBuilder().append(i < 4 ? "1_":"2_").append(arrayNo-1).toString();
						refernceString = CGHMessages.getMessage(1100)+" "+arrayIndex;
					}
					// The reference array shows the two reference names read-only. Every other
					// array gets two numbered default names and uses up two channel numbers. With
					// the reference at 1_1, array 1_2 gets 1 and 2 and array 1_3 gets 3 and 4.
					if(arrayLabel.getText().equals(refernceString)){
						redText.setText(CGHMessages.getMessage(81719));
						greenText.setText(CGHMessages.getMessage(81718));
						redText.setEnabled(true);
						greenText.setEnabled(true);
						redText.setEditable(false);
						greenText.setEditable(false);
					}else{
						redText.setText(CGHMessages.getMessage(81420)+channelNo++);
						greenText.setText(CGHMessages.getMessage(81420)+channelNo++);
						redText.setEnabled(true);
						greenText.setEnabled(true);
						redText.setEditable(true);
						greenText.setEditable(true);
					}
					// Arrays that start on items[3] from a slide list are locked: both fields and
					// the combo box are disabled.
					if(packIncSlideList!=null && ((String) arrayCombo.getSelectedItem()).equalsIgnoreCase(items[3])){
						redText.setText(CGHMessages.getMessage(81420)+channelNo++);
						greenText.setText(CGHMessages.getMessage(81420)+channelNo++);
						redText.setEnabled(false);
						greenText.setEnabled(false);
						redText.setEditable(false);
						greenText.setEditable(false);
						arrayCombo.setEnabled(false);
					}
					// The set reflects build-time choices only, because later combo changes do not
					// update it.
					if(!((String) arrayCombo.getSelectedItem()).equalsIgnoreCase(items[3]))
						validArrayNames.add(arrayLabel.getText());
					// A single verifier serves both fields of the array, as input verifier and as
					// document listener.
					SampleNameVerifier verifier = new SampleNameVerifier();
					redText.setInputVerifier(verifier);
					greenText.setInputVerifier(verifier);
					redText.getDocument().addDocumentListener(verifier);
					greenText.getDocument().addDocumentListener(verifier);
					// A click on a field that does not have focus selects its whole text.
					redText.addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							if(!redText.isFocusOwner())
								redText.selectAll();
						}
					});
					greenText.addMouseListener(new MouseAdapter() {
						@Override
						public void mousePressed(MouseEvent e) {
							if(!greenText.isFocusOwner())
								greenText.selectAll();
						}
					});

					arrayComboMap.put(arrayCombo, arrayLabel.getText());
					HashMap<String,Object> refChannels = new HashMap<String,Object>();
					refChannels.put("combobox", arrayCombo);
					refChannels.put("red", redText.getText());
					refChannels.put("green", greenText.getText());
					arrayComboSampleMap.put(arrayLabel.getText(), packPanel);

					// In external mode, the reference array keeps only the reference choices and
					// gets a red label. Its label ends in externalReferenceNum, for example "1_2".
					// Every other array loses both reference choices, so the reference cannot
					// move.
					if(!refString.equalsIgnoreCase("Primary Reference") && externalReferenceNum!=null && arrayLabel.getText().endsWith(externalReferenceNum) ){
						arrayCombo.removeItem(CGHMessages.getMessage(81707));
						arrayCombo.removeItem(CGHMessages.getMessage(81708));
						arrayLabel.setForeground(Color.RED);
					}
					else if (!refString.equalsIgnoreCase("Primary Reference")){
						arrayCombo.removeItem(CGHMessages.getMessage(81705));
						arrayCombo.removeItem(CGHMessages.getMessage(81706));
					}

					// This child order of label, combo box and sample pair is the index contract
					// that every lookup relies on.
					packPanel.add(arrayLabel);
					packPanel.add(arrayCombo);
					packPanel.add(samplePairPanel);
					comboMap.put(arrayCombo, (String)arrayCombo.getSelectedItem());
					comboBoxList.add(arrayCombo);
					// Grid cell by index. With exactly four arrays, indexes 2 and 3 wrap to row 1.
					switch (i) {
					case 0:
						gbc.gridy = 0;
						gbc.gridx = 0;
						break;
					case 1:
						gbc.gridx = 1;
						gbc.gridy = 0;
						break;
					case 2:
						if(noOfPackItems == 4){
							gbc.gridx = 0;
							gbc.gridy = 1;
							break;
						}
						gbc.gridx = 2;
						gbc.gridy = 0;
						break;
					case 3:
						if(noOfPackItems == 4){
							gbc.gridy = 1;
							gbc.gridx = 1;
							break;
						}
						gbc.gridx = 3;
						gbc.gridy = 0;
						break;
					case 4:
						gbc.gridx = 0;
						gbc.gridy = 1;
						break;
					case 5:
						gbc.gridy = 1;
						gbc.gridx = 1;
						break;
					case 6:
						gbc.gridx = 2;
						gbc.gridy = 1;
						break;
					case 7:
						gbc.gridx = 3;
						gbc.gridy = 1;
						break;

					default:
						break;
					}
					panel.add(packPanel, gbc);

				}
				// The divider stays hidden until addExternalReference sets a bottom component.
				splitPane.setTopComponent(panel);

				splitPane.setDividerSize(0);

				JPanel sampleChannlePanel = new JPanel();
				sampleChannlePanel.setLayout(new GridBagLayout());
				sampleChannlePanel.add(splitPane, new GridBagConstraints(0, 0, 5, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.BOTH, new Insets(0,0,0,0), 0, 0));
				JPanel sampleChannelHolderPanel = new JPanel(new BorderLayout(0, 0));
				sampleChannelHolderPanel.add(sampleChannlePanel, BorderLayout.CENTER);
				sampleChannelHolderPanel.add(storeReferencePanel, BorderLayout.SOUTH);
				sampleChannelHolderPanel.add(buttonpPanel, BorderLayout.SOUTH);
				// Five columns: array label, generated name, sample name, reference name and
				// include checkbox, in the order the row builders fill them.
				String[] columnNames = new String[] { CGHMessages
						.getMessage(81727), CGHMessages.getMessage(81397),
						CGHMessages.getMessage(81723),
						CGHMessages.getMessage(81726),
						CGHMessages.getMessage(81725) };
				ConfigurationTableModel configurationTableModel = new ConfigurationTableModel(
						columnNames, 0);
				// Only the array column can be sorted.
				SortableTableModel sortableTableModel = new SortableTableModel(configurationTableModel) {

					private static final long serialVersionUID = 5525188116947625062L;

					public boolean isColumnSortable(int column) {
						if (column == 0)
							return true;
						return false;
					}

				};
				arraysConfigurationTable = new SortableTable(sortableTableModel);
				arraysConfigurationTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
				arraysConfigurationTable.getTableHeader().setReorderingAllowed(false);
				arraysConfigurationTable.setRowHeight(26);
				CGHUtil.setCytoHeaderRendererForTable(arraysConfigurationTable, false);
				DefaultTableCellRenderer leftAlignRenderer = new DefaultTableCellRenderer();
				leftAlignRenderer.setHorizontalAlignment(SwingConstants.LEFT);
				TableColumnModel columnModel = arraysConfigurationTable.getColumnModel();
				// Column 1 is 200 wide, column 4 is 60 and the rest are 80. Columns 0, 3 and 4
				// have fixed width. Column 4 uses the checkbox renderer and editor, columns 1 to 3
				// the colouring renderer.
				for (int i = 0; i < arraysConfigurationTable.getColumnCount(); i++) 
				{
					TableColumn column = columnModel.getColumn(i);
					int width = i==4?60:i==1?200:80;
					column.setPreferredWidth(width);
					if (i == 0 || i==3 || i==4 ) 
					{
						column.setMaxWidth(width);
						column.setMinWidth(width);
					} else 
					{
						column.setPreferredWidth(width);
						column.setMinWidth(width);
					}
					if(i==4){
						column.setCellRenderer(new BooleanCheckBoxCellRenderer());
						column.setCellEditor (new BooleanCheckBoxCellEditor());
					}else
						if(i==1 || i==3 || i==2)
							column.setCellRenderer(new ChannelColorCellRender());
						else
							column.setCellRenderer(leftAlignRenderer);
				}
				JPanel northPanel1 = new JPanel(new BorderLayout());
				northPanel1.add(new JScrollPane(arraysConfigurationTable));
				// First fill of the table. If no combo box shows a reference choice, the table
				// stays empty.
				addConfiguration(null, imageIndex);
				JLabel repValueLabel =new JLabel(CGHMessages.getMessage(83367));
				JLabel headerLabel = new JLabel(CGHMessages.getMessage(81709));

				Font f = headerLabel.getFont();
				headerLabel.setFont(new Font(f.getFontName(), Font.BOLD, f.getSize()));
				JPanel northPanel = new JPanel();
				northPanel.setLayout(new GridBagLayout());
				// The 83367 label is left out on macOS.
				if(!Util.isMacOS)
					northPanel.add(repValueLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				northPanel.add(headerLabel, new GridBagConstraints(0, 1, 1, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
				JPanel tableBorderPanel = new JPanel(new BorderLayout());
				tableBorderPanel.setBorder(MainMenuTabs.Panel_Rounded_Border);
				tableBorderPanel.add(northPanel1);
				// storeReferencePanel and buttonpPanel were added to sampleChannelHolderPanel
				// above. Adding them to mainPanel moves them here, because a Swing component has
				// only one parent. The table row alone takes spare height.
				mainPanel.add(sampleChannelHolderPanel, new GridBagConstraints(0, 0, 1, 1,
						1.0,
						0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(5,5,0,5), 0, 0));
				mainPanel.add(storeReferencePanel, new GridBagConstraints(0, 1, 1, 1,
						1.0,
						0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(0,5,0,5), 0, 0));
				mainPanel.add(buttonpPanel, new GridBagConstraints(0, 2, 1, 1,
						1.0,
						0.0,
						GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL,
						new Insets(0,5,0,5), 0, 0));
				mainPanel.add(northPanel, new GridBagConstraints(0, 3, 5, 1, 0.0 , 0.0 , 
						GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, 
						new Insets(0, 5, 0, 5), 0, 0 ));
				mainPanel.add(tableBorderPanel, new GridBagConstraints(0, 4, 1, 1, 1.0, 1.0, 
						GridBagConstraints.NORTH, GridBagConstraints.BOTH, 
						new Insets(5, 5, 0, 5), 0, 0));

			}

	/**
	 * Hands every pack panel, grid and external, to the prefix dialog and shows it. Exceptions are
	 * printed, not passed on.
	 */
	private void openChangeSamplePrefixDialog() {
		try {
			changePrefixDlg.setPanelList(arrayComboSampleMap.values());
			changePrefixDlg.display();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds external-reference arrays to the lower pane and rebuilds the table. Entries already
	 * added, by the set's equality, are removed from the caller's own list. The rest are numbered
	 * after those already held: with two already added, a red name "Male" becomes "Male-XRef3".
	 */
	public void addExternalReference(final List<SingleCellExternalReference> refChannels) {

		int startArrayNo = 0;
		int currentArrayNo =1;
		if(addedExternalRefences == null){
			addedExternalRefences = new HashSet<SingleCellExternalReference>();
		}else{
			startArrayNo = addedExternalRefences.size();
			//check for duplicates
			Set<SingleCellExternalReference> duplicateRefReferences = new HashSet<SingleCellExternalReference>();
			for (SingleCellExternalReference sampleRefChannel : refChannels) {
				if(addedExternalRefences.contains(sampleRefChannel))
				{
					duplicateRefReferences.add(sampleRefChannel);
				}
			}

			refChannels.removeAll(duplicateRefReferences);
			currentArrayNo = addedExternalRefences.size()+1;
		}
		// If nothing new remains after removing duplicates, return before touching the layout.
		if(refChannels.size() ==0)
			return;
		for(SingleCellExternalReference sampleRefChannel :refChannels){
			sampleRefChannel.setRedChannel(sampleRefChannel.getRedChannel()+"-XRef"+currentArrayNo);
			sampleRefChannel.setGreenChannel(sampleRefChannel.getGreenChannel()+"-XRef"+currentArrayNo);
			addedExternalRefences.add(sampleRefChannel);
			currentArrayNo++;
		}
		JPanel samplegroupPanel =  null;
		JPanel samplePackPaenls = null;
		// Reuse the existing lower pane. Its child 0 is the title label and its child 1 is the
		// grid of pack panels.
		if(splitPane!=null && (splitPane.getBottomComponent()!=null)  && splitPane.getBottomComponent() instanceof JPanel){
			samplegroupPanel = (JPanel)splitPane.getBottomComponent();
			samplePackPaenls = (JPanel)samplegroupPanel.getComponent(1);
		}
		else{
			samplegroupPanel = new JPanel(new GridBagLayout());
			JLabel sampleListTitleLabel = new JLabel("External References :");
			sampleListTitleLabel.setFont(new Font(sampleListTitleLabel.getName(), Font.BOLD, sampleListTitleLabel.getFont().getSize()+1));
			samplegroupPanel.add(sampleListTitleLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.NORTHWEST, 
					GridBagConstraints.NONE, new Insets(10, 15, 0, 0), 0, 0));
			samplePackPaenls = new JPanel(new GridBagLayout());
		}

		GridBagConstraints gbc = new GridBagConstraints();
		gbc.fill = GridBagConstraints.HORIZONTAL;
		// Insets depend only on the size of this batch.
		int referenceCount = refChannels.size();
		if(referenceCount==8){
			gbc.insets = new Insets(5, 5, 5, 5);
		}else{
			gbc.insets = new Insets(0, 15, 5, 15);
		}
		for (int i = 0; i < referenceCount ; i++) {
			JPanel packPanel = new JPanel();
			packPanel.setLayout(new BoxLayout(packPanel, BoxLayout.Y_AXIS));
			// The prototype value widens the combo box to a fixed size regardless of its items.
			final JComboBox<String> arrayCombo = new JComboBox<String>(startArrayNo+i ==0? items1:items2);
			arrayCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXXXXXXX");
			String rName = refChannels.get(i).getRedChannel();
			String gName = refChannels.get(i).getGreenChannel();
			// Handles an order change on an external array. It returns while the array is
			// detached, and also when the fields already start with the two "/"-separated parts of
			// the chosen item. It then applies the same invalid-name and apply-flag guards as the
			// grid listener.
			arrayCombo.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(final ActionEvent e) {
					JComboBox<String> jb = (JComboBox<String>) e.getSource();
					if(jb.getParent() == null)
						return;
					String sampleName = "";
					JLabel label = (JLabel) ((JPanel)(jb.getParent()) ).getComponent(0); 
					sampleName = label.getText();
					String itemName = (String)jb.getSelectedItem();
					JTextField redSample = (JTextField)((JPanel)((JPanel)(jb.getParent())).getComponent(2)).getComponent(0);
					JTextField greenSample = (JTextField)((JPanel)((JPanel)(jb.getParent())).getComponent(2)).getComponent(1);
					String[] tempArr = itemName.split("/");
					if(redSample.getText().startsWith(tempArr[0]) && greenSample.getText().startsWith(tempArr[1]))
						return;
					if(ivf_instance.isInvalidSampleName){
						jb.setSelectedItem(comboMap.get(jb));
						return;
					}
					if(ivf_instance.isApplyConfiguration == true){
						if(!comboMap.get(jb).equals(itemName)){
							comboMap.put(jb, itemName);
						}
						return;
					}
					// panel2 is looked up under this array's own label, so the writes go to this
					// array's own pack panel. The visible result is a swap of its red and green
					// texts, done under the apply flag and followed by one rebuild.
					if(itemName.equals(CGHMessages.getMessage(81705))  || itemName.equals(CGHMessages.getMessage(81706)) ){
						redSample.setEnabled(true);
						greenSample.setEnabled(true);
						redSample.setEditable(false);
						greenSample.setEditable(false);
						JPanel panel2=null;
						if(addedExternalRefences != null && hasExternalReference(sampleName)){
							panel2 = arrayComboSampleMap.get(sampleName);
						}
						((JComboBox<?>) panel2.getComponent(1)).setSelectedItem(CGHMessages.getMessage(81707));
						ivf_instance.isApplyConfiguration = true;//to avoid update of table twice in both reference array & selected JComboBox
						((JTextField)((JPanel) panel2.getComponent(2)).getComponent(0)).setText(redSample.getText());
						((JTextField)((JPanel) panel2.getComponent(2)).getComponent(1)).setText(greenSample.getText());
						String tt = redSample.getText();
						redSample.setText(greenSample.getText());
						greenSample.setText(tt);
						ivf_instance.isApplyConfiguration = false;
						updateTable();
					}
					if(!comboMap.get(jb).equals(itemName))
					{
						comboMap.put(jb, itemName);
					}
				}

			});

			JLabel arrayLabel = new JLabel(refChannels.get(i).getName());
			arrayLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
			JPanel samplePairPanel= new JPanel();
			samplePairPanel.setLayout(new GridBagLayout());

			JTextField redText = new JTextField(8);
			redText.setForeground(ivf_instance.redChannelColor);
			samplePairPanel.add(redText, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
			JTextField greenText = new JTextField(8);
			greenText.setForeground(ivf_instance.greenChannelColor);
			samplePairPanel.add(greenText, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.FIRST_LINE_START, GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));

			// Index 1 (81705) is used when red starts with "Male" and green with "Female",
			// otherwise index 0 (81706). startsWith ignores the -XRef suffix already added. The
			// listener fires here but finds no parent yet and returns.
			if (rName.startsWith("Male") && gName.startsWith("Female")) {
				arrayCombo.setSelectedIndex(1);
			}
			else{
				arrayCombo.setSelectedIndex(0);
			}
			// External names are shown read-only, so they change only through the combo swap.
			redText.setText(refChannels.get(i).getRedChannel());
			greenText.setText(refChannels.get(i).getGreenChannel());

			redText.setEditable(false);
			greenText.setEditable(false);

			SampleNameVerifier verifier = new SampleNameVerifier();
			redText.setInputVerifier(verifier);
			greenText.setInputVerifier(verifier);
			redText.getDocument().addDocumentListener(verifier);
			greenText.getDocument().addDocumentListener(verifier);
			redText.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if(!redText.isFocusOwner())
						redText.selectAll();
				}
			});
			greenText.addMouseListener(new MouseAdapter() {
				@Override
				public void mousePressed(MouseEvent e) {
					if(!greenText.isFocusOwner())
						greenText.selectAll();
				}
			});

			arrayComboMap.put(arrayCombo, arrayLabel.getText());
			HashMap<String,Object> refChannels1 = new HashMap<String,Object>();
			refChannels1.put("combobox", arrayCombo);
			refChannels1.put("red", redText.getText());
			refChannels1.put("green", greenText.getText());
			arrayComboSampleMap.put(arrayLabel.getText(), packPanel);

			// External arrays keep only the two reference choices.
			arrayCombo.removeItem(CGHMessages.getMessage(81707));
			arrayCombo.removeItem(CGHMessages.getMessage(81708));

			packPanel.add(arrayLabel);
			packPanel.add(arrayCombo);
			packPanel.add(samplePairPanel);
			comboMap.put(arrayCombo, (String)arrayCombo.getSelectedItem());
			comboBoxList.add(arrayCombo);
			// The grid index counts from the first external array overall, so a second batch fills
			// cells after the first batch.
			switch (startArrayNo+i) {
			case 0:
				gbc.gridy = 0;
				gbc.gridx = 0;
				break;
			case 1:
				gbc.gridx = 1;
				gbc.gridy = 0;
				break;
			case 2:
				if(referenceCount == 4){
					gbc.gridx = 0;
					gbc.gridy = 1;
					break;
				}
				gbc.gridx = 2;
				gbc.gridy = 0;
				break;
			case 3:
				if(referenceCount == 4){
					gbc.gridy = 1;
					gbc.gridx = 1;
					break;
				}
				gbc.gridx = 3;
				gbc.gridy = 0;
				break;
			case 4:
				gbc.gridx = 0;
				gbc.gridy = 1;
				break;
			case 5:
				gbc.gridy = 1;
				gbc.gridx = 1;
				break;
			case 6:
				gbc.gridx = 2;
				gbc.gridy = 1;
				break;
			case 7:
				gbc.gridx = 3;
				gbc.gridy = 1;
				break;

			default:
				break;
			}
			samplePackPaenls.add(packPanel, gbc);

		}
		samplegroupPanel.add(samplePackPaenls, new GridBagConstraints(0, 1, 1, 1,
				1.0,
				1.0,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(0, 5 , 0, 0), 0, 0));


		// The minimum height is the grid's height plus 110 pixels for the new pane, and the
		// divider becomes visible.
		splitPane.setMinimumSize(new Dimension(splitPane.getWidth(), splitPane.getTopComponent().getHeight()+110));
		splitPane.setBottomComponent(samplegroupPanel);
		splitPane.setDividerSize(4);
		mainPanel.updateUI();
		// The table is rebuilt from scratch. updateAndAddExternalReferncesInTable pairs every
		// sample array with every reference pair, external ones included, and column 0 spans each
		// block of four rows.
		int row1 = ivf_instance.tiffImageTable.getSelectedRow();
		ConfigurationTableModel actualTableModel = (ConfigurationTableModel)TableModelWrapperUtils.getActualTableModel(arraysConfigurationTable.getModel(), ConfigurationTableModel.class);
		for (int r1 = actualTableModel.getRowCount() - 1; r1 > -1; r1--) 
		{
			actualTableModel.removeRow(r1);
		}

		List<Object[]> data = updateAndAddExternalReferncesInTable(row1);
		for (int r = 0; r < data.size(); r++) {
			actualTableModel.addRow(data.get(r));
		}
		int rowCnt = actualTableModel.getRowCount();
		for (int r = 0; r < rowCnt; r++) {
			if (r % 4 == 0 ) 
			{
				actualTableModel.addCellSpan(new CellSpan(r, 0, 4, 1));
			}
		}
		actualTableModel.fireTableDataChanged();
	}

	/**
	 * Shows an error and returns true when a sample name is invalid or repeated, and returns false
	 * when all pass. Only combo boxes on none of the 81708, 81705 and 81706 choices are checked.
	 * Each of their two names must not equal either reference placeholder text, contain special
	 * characters or fail the English-text check.
	 */
	public boolean checkUniqueSamples() {
		Set<String> unique = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		int countOfRemoved = 0;
		String str  = null;
		for (JComboBox<String> arrayCombo : comboBoxList) {
			if(!(arrayCombo.getSelectedItem().equals(CGHMessages.getMessage(81708)) || arrayCombo.getSelectedItem().equals(CGHMessages.getMessage(81705)) 
					|| arrayCombo.getSelectedItem().equals(CGHMessages.getMessage(81706)) ) ){
				JPanel samplePairPanel =(JPanel)( ((JPanel)(arrayCombo.getParent())).getComponent(2));
				for (int j = 0; j < 2; j++) {
					JTextField sampleField = (JTextField)samplePairPanel.getComponent(j);
					String sampleName = sampleField.getText();
					if(sampleName.trim().equalsIgnoreCase(CGHMessages.getMessage(81718)) || sampleName.trim().equalsIgnoreCase(CGHMessages.getMessage(81719))){                
						CGHMessageBox.showError(81763);
						return true;
					}  
					if(CGHUtil.checkSpecialCharsInName(sampleName))
					{
						CGHMessageBox.showError(81693);
						return true;
					}
					if(!CGHUtil.checkIsEnglishLocaleAndText(sampleName))
					{
						CGHMessageBox.showError(84414);
						return true;
					}
					unique.add(sampleName.trim());
				}

			}else
				countOfRemoved++;

		}
		// Every checked array adds two names, so fewer distinct names, ignoring case, means a
		// repeat. Example: three arrays with a, b, c, d, e and A give five distinct names against
		// six, so error 81763 is shown.
		if(unique.size() !=2*(comboBoxList.size()-countOfRemoved)){
			CGHMessageBox.showError(81763);
			return true;
		}
		return false;
	}

	/**
	 * Rebuilds the table for the image row selected in the dialog, selects that row again and
	 * repaints.
	 */
	private void updateTable() {
		int row = ivf_instance.tiffImageTable.getSelectedRow();
		addConfiguration(null, row);
		ivf_instance.tiffImageTable.setRowSelectionInterval(row, row);
		mainPanel.repaint();
	}

	/**
	 * Refills the table. Under the apply flag it copies appliedRows, or does nothing if they are
	 * null. Otherwise it regenerates the rows from the current combo choices and field texts.
	 */
	void addConfiguration(List<Object[]> appliedRows, int row) {
		ConfigurationTableModel actualTableModel = (ConfigurationTableModel)TableModelWrapperUtils.getActualTableModel(arraysConfigurationTable.getModel(), ConfigurationTableModel.class);
		List<Object[]> data = null;
		int count = actualTableModel.getRowCount();
		// Apply mode copies rows taken from another image and puts this image's barcode into each
		// generated name.
		if(ivf_instance.isApplyConfiguration){
			if(appliedRows==null){
				return;
			}
			for (int r = count-1; r > -1; r--) {
				actualTableModel.removeRow(r);
			}
			actualTableModel.fireTableRowsDeleted(0, count);
			for (int r = 0; r < appliedRows.size(); r++) {
				actualTableModel.insertRow(r,new Object[5]);
				for (int c = 0; c < appliedRows.get(r).length; c++) {
					if (c == 0 && r % 4 == 0 ) 
					{
						actualTableModel.addCellSpan(new CellSpan(r, 0, 4, 1));
					}
					if(c == 1){
						String str = (String) appliedRows.get(r)[c];
						String[] tt =str.split("_");
						// Requires at least four "_"-separated parts. Example: "A_B_C_D_E" splits
						// into five parts, so tt[1], "B", is replaced everywhere in the string by
						// this row's barcode.
						if(tt!=null && tt.length != 0 && tt[tt.length-4]!=null){
							str = str.replace(tt[tt.length-4], ivf_instance.getBarcode(row));				
						}
						actualTableModel.setValueAt(str, r, c);
					}else
						actualTableModel.setValueAt(appliedRows.get(r)[c], r, c);
				}
			}
		}else{
			// Checkbox states are saved by row index before clearing, so a rebuild caused by a
			// text edit can put them back.
			HashMap<Integer,Boolean> selectedRows = new HashMap <Integer, Boolean>(); 

			actualTableModel.removeAllCellSpans();

			for (int r = count-1; r > -1; r--) {
				selectedRows.put(r, (Boolean) actualTableModel.getValueAt(r, 4));
				actualTableModel.removeRow(r);
			}
			actualTableModel.fireTableRowsDeleted(0, count);

			// The first combo box in comboBoxList on a reference choice decides the pairing, and
			// its own label gets no rows.
			for (JComboBox<String> arrayCombo : comboBoxList) {
				if(((String)arrayCombo.getSelectedItem()).equals(CGHMessages.getMessage(81705) ) ){
					data = populateTable(((JLabel) ((JPanel)(arrayCombo.getParent()) ).getComponent(0)).getText(), CGHMessages.getMessage(81705),row);
					break;
				}
				else if(((String)arrayCombo.getSelectedItem()).equals(CGHMessages.getMessage(81706) ) ){
					data = populateTable(((JLabel) ((JPanel)(arrayCombo.getParent()) ).getComponent(0)).getText(), CGHMessages.getMessage(81706),row);
					break;
				}
			}
			// With no reference choice anywhere, the table is left empty.
			if(data==null)
				return;
			// In primary mode the apply button is enabled once two image rows share this pack
			// count. This method never disables it.
			if(checkForSamePackImage(noOfPacks)){
				if(refString.equalsIgnoreCase("Primary Reference"))
					applyConfigButton.setEnabled(true);
			}
			for (int r = 0; r < data.size(); r++) {
				if (r % 4 == 0 ) 
				{
					actualTableModel.addCellSpan(new CellSpan(r, 0, 4, 1));
				}
				actualTableModel.addRow(data.get(r));
				// Saved ticks are restored by position. populateTable left column 4 null in this
				// case.
				if(isfieldUpdated){
					actualTableModel.setValueAt(selectedRows.get(r), r, 4);
				}
			}
			actualTableModel.fireTableDataChanged();
		}

	}


	/**
	 * Generates four table rows for each pair of reference names and each eligible array of image
	 * row row. The pairs come from arrays on the 81705 choice (red then green) or the 81706 choice
	 * (green then red). The array labelled excludeSampleName, arrays on the 81708 choice and
	 * external arrays get no rows.
	 */
	private List<Object[]> populateTable( String excludeSampleName, String flipChannels, int row) {
		List<Object[]> tmpObjList = new ArrayList<Object[]>(); 
		String fileName2Tmp;
		String imageFName;
		String barcode2;
		barcode2 = ivf_instance.getBarcode(row);	
		imageFName = ivf_instance.getImageOrFEFileName(row);
		// Image names that do not end in .tif are keyed by barcode instead.
		if(!imageFName.endsWith(".tif"))
			fileName2Tmp = barcode2;
		else
			fileName2Tmp = imageFName;
		if(!tiffVsBarCodeMap.containsKey(fileName2Tmp)){
			tiffVsBarCodeMap.put(fileName2Tmp, barcode2);
		}
		// Sorting the labels fixes the row order, so labels ending 1_1, 1_2 and 2_1 come in that
		// order.
		SortedSet<String> arrayTree = new TreeSet<String>(arrayComboSampleMap.keySet());
		
			List<String> samepairs = new ArrayList<String>();
			for (String i : arrayTree) 
			{ 
				JComboBox<?> arrayCombo = (JComboBox<?>) arrayComboSampleMap.get(i).getComponent(1);
				String refStr = null;
			
				String maleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(0)).getText().trim();
				String femaleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(1)).getText().trim();
				String refStr1 = arrayCombo.getSelectedItem().toString();
					if(isMaleFemaleReference(refStr1))
					{
						refStr = maleStr+"/"+femaleStr;
					}
					else if(isFemaleMaleReference(refStr1)){
						refStr = femaleStr+"/"+maleStr;
					}
				if(refStr!=null)
					samepairs.add(refStr);

			}
			
			// The outer loop runs over pairs, so all rows for the first pair come before those for
			// the second.
			for (String str : samepairs) {
				for (String i : arrayTree) 
				{
					if(i.equals(excludeSampleName))
						continue;
					JComboBox<?> arrayCombo = (JComboBox<?>) arrayComboSampleMap.get(i).getComponent(1);
					if(!arrayCombo.getSelectedItem().equals(CGHMessages.getMessage(81708)))
					{
						if(hasExternalReference(i))
							continue;
						
						// For j = 0 to 3, the red sample is set against the pair's first and then
						// second name, then the green sample against both. Pattern 81789 names red
						// rows and 81790 names green rows, using the label text after its first
						// space. Example: pair "R/G" with samples s1 and s2 gives (s1,R), (s1,G),
						// (s2,R), (s2,G).
						for(int j=0;j<4;j++){
							String maleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(0)).getText().trim();
							String femaleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(1)).getText().trim();


							Object[] tmpObj = new Object[5];
							tmpObj[0] = i;
								if(j==0){
									tmpObj[1]=CGHMessages.getPattern(81789, new String[]{maleStr,str.split("/")[0],barcode2,i.split(" ")[1]});
									tmpObj[2] = maleStr;
									tmpObj[3] = str.split("/")[0];
								}else if(j==1){
									tmpObj[1]=CGHMessages.getPattern(81789, new String[]{maleStr,str.split("/")[1],barcode2,i.split(" ")[1]});
									tmpObj[2] = maleStr;
									tmpObj[3] = str.split("/")[1];
								}else if(j==2){
									tmpObj[1]=CGHMessages.getPattern(81790, new String[]{femaleStr,str.split("/")[0],barcode2,i.split(" ")[1]});
									tmpObj[2] = femaleStr;
									tmpObj[3] = str.split("/")[0];
								}else{
									tmpObj[1]=CGHMessages.getPattern(81790, new String[]{femaleStr,str.split("/")[1],barcode2,i.split(" ")[1]});
									tmpObj[2] = femaleStr;
									tmpObj[3] = str.split("/")[1];
								}
								// Outside a text edit, every new row starts ticked.
								if(!isfieldUpdated)
									tmpObj[4] = true;
							tmpObjList.add(tmpObj);
						}
					}
				}
			}
		

		return tmpObjList;
	}

	/**
	 * Uses the same four-row layout as populateTable, but only arrays on the 81707 choice get
	 * rows, external reference pairs included. No label is excluded and tiffVsBarCodeMap is left
	 * alone.
	 */
	private List<Object[]> updateAndAddExternalReferncesInTable( int row) {
		List<Object[]> tmpObjList = new ArrayList<Object[]>(); 
		String barcode2 = ivf_instance.getBarcode(row);	
		SortedSet<String> arrayTree = new TreeSet<String>(arrayComboSampleMap.keySet());
	
			List<String> samepairs = new ArrayList<String>();
			for (String i : arrayTree) 
			{ 
				JComboBox<?> arrayCombo = (JComboBox<?>) arrayComboSampleMap.get(i).getComponent(1);
				String refStr = null;
			
				String maleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(0)).getText().trim();
				String femaleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(1)).getText().trim();
				String refStr1 = arrayCombo.getSelectedItem().toString();
					if(isMaleFemaleReference(refStr1))
					{
						refStr = maleStr+"/"+femaleStr;
					}
					else if(isFemaleMaleReference(refStr1)){
						refStr = femaleStr+"/"+maleStr;
					}
				if(refStr!=null)
					samepairs.add(refStr);

			}
			
			for (String str : samepairs) {
				for (String i : arrayTree) 
				{
					JComboBox<?> arrayCombo = (JComboBox<?>) arrayComboSampleMap.get(i).getComponent(1);
					if(arrayCombo.getSelectedItem().toString().equals(CGHMessages.getMessage(81707)))
					{
						for(int j=0;j<4;j++){
							String maleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(0)).getText().trim();
							String femaleStr = ((JTextField)((JPanel) arrayComboSampleMap.get(i).getComponent(2)).getComponent(1)).getText().trim();

							Object[] tmpObj = new Object[5];
							tmpObj[0] = i;
							// The array part of the name is the label with the literal "Array "
							// removed.
							String newArrayName = i.replace("Array ", "");
							if(j==0){
								tmpObj[1]=CGHMessages.getPattern(81789, new String[]{maleStr,str.split("/")[0],barcode2,newArrayName});
								tmpObj[2] = maleStr;
								tmpObj[3] = str.split("/")[0];
							}else if(j==1){
								tmpObj[1]=CGHMessages.getPattern(81789, new String[]{maleStr,str.split("/")[1],barcode2,newArrayName});
								tmpObj[2] = maleStr;
								tmpObj[3] = str.split("/")[1];
							}else if(j==2){
								tmpObj[1]=CGHMessages.getPattern(81790, new String[]{femaleStr,str.split("/")[0],barcode2,newArrayName});
								tmpObj[2] = femaleStr;
								tmpObj[3] = str.split("/")[0];
							}else{
								tmpObj[1]=CGHMessages.getPattern(81790, new String[]{femaleStr,str.split("/")[1],barcode2,newArrayName});
								tmpObj[2] = femaleStr;
								tmpObj[3] = str.split("/")[1];
							}
							if(!isfieldUpdated)
								tmpObj[4] = true;
							tmpObjList.add(tmpObj);
						}
					}
				}
			}
		

		return tmpObjList;
	}

	/**
	 * Collects ticked generated names that contain this image's barcode across every panel of the
	 * dialog. It reports names seen twice, names the persistence layer reports as duplicates and
	 * names already in SampleParameters' allGDNs. Returns null when none are found.
	 */
	public ArrayList<String> checkduplicteGDNForSelectedRow(final String fileName) {
		ArrayList<String> duplicateNames = new ArrayList<String>();
		ArrayList<String> valueAtTableNew = new ArrayList<String>();
		for (SingleCellConfigurationRightPanel i : ivf_instance.panelMap.values()) {
			int rowCount = i.arraysConfigurationTable.getRowCount();
			for (int j = 0; j < rowCount; j++) {
				String valueAt = (String) i.arraysConfigurationTable.getValueAt(j, 1);
				// The barcode comes from this panel's own tiffVsBarCodeMap. If fileName never
				// passed through this panel's populateTable, the lookup gives null and no rows
				// qualify.
				String BarCode = tiffVsBarCodeMap.get(fileName);
				if(valueAt!=null && BarCode!=null && valueAt.contains(BarCode) ) { 
					if((boolean) i.arraysConfigurationTable.getValueAt(j, 4) ){
						try {
							// A ticked name met a second time is a duplicate within the dialog.
							if(valueAtTableNew.contains(valueAt)){
								duplicateNames.add(valueAt);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}           
						valueAtTableNew.add(valueAt);
					}
				}
			}
		}
		StringBuilder gdnValues = new StringBuilder();
		for (int i = 0; i < valueAtTableNew.size(); i++) {
			String gdnValue = valueAtTableNew.get(i).trim();
			// quotes are doubled so each name stays a single quoted literal
			gdnValues.append("'").append(gdnValue.replace("'", "''")).append("',");
		}
		String values= gdnValues.toString();
		// Example: names a and b build "'a','b',", and the trailing comma is cut before the
		// lookup. An empty list skips the lookup.
		if(values.length() > 1){
			values = values.substring(0, values.length() - 1);
			try {
				List<String> duplicateGDNs = AbstractPersistenceType.getInstance().getDuplicateMicroarrayNames(values);
				duplicateNames.addAll(duplicateGDNs);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// If reading allGDNs throws, the empty list stays and no names are added here.
		List<String>  existingGDNs  = new ArrayList<String>();
		try{
			existingGDNs = SampleParameters.getInstance().allGDNs;
		}
		catch(Exception e){
			e.printStackTrace();
		}
		if(existingGDNs != null){
			for(String s : valueAtTableNew){
				if(existingGDNs.contains(s)){
					duplicateNames.add(s);
				}
			}
		}
		// Returns null rather than an empty list when nothing clashes.
		if(duplicateNames == null || duplicateNames.isEmpty())
			return null;
		return duplicateNames;
	}



	/**
	 * Takes the ticked names of the panel at position row in panelMap.values() iteration order,
	 * not by key. Returns those that already name microarrays in the workspace, or null if none
	 * do.
	 */
	public ArrayList<String> checkduplicteGDNForSelectedRow(int row) {

		ArrayList<String> duplicateNames = new ArrayList<String>();
		ArrayList<String> valueAtTableNew = new ArrayList<String>();
		int i = 0;
		for (SingleCellConfigurationRightPanel panel: ivf_instance.panelMap.values()) {
			int rowCount = panel.arraysConfigurationTable.getRowCount();
			for (int j = 0; j < rowCount; j++) {
				if(i == row && (boolean) panel.arraysConfigurationTable.getValueAt(j, 4) ){
					valueAtTableNew.add((String) panel.arraysConfigurationTable.getValueAt(j, 1));
				}      
			}
			i++;
		}
		for (int j = 0; j < valueAtTableNew.size(); j++) {
			// A name counts only when the workspace lookup gives a non-empty list.
			if (WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(valueAtTableNew.get(j).trim()) != null ) {
				ArrayList<MicroArray> samples = WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(valueAtTableNew.get(j).trim());
				MicroArray sample1 = null;
				if(!samples.isEmpty())
					sample1 = samples.get(0);
				if (sample1 != null) {
					duplicateNames.add(valueAtTableNew.get(j).trim());
				}
			}
		}
		if(duplicateNames == null || duplicateNames.isEmpty())
			return null;
		return duplicateNames;
	}

	/**
	 * Same workspace check, but over the ticked names of every panel in the dialog.
	 */
	ArrayList<String> checkduplicteGDNRows(int imageRowNo) {
		ArrayList<String> duplicateNames = new ArrayList<String>();
		ArrayList<String> valueAtTableNew = new ArrayList<String>();
		for (SingleCellConfigurationRightPanel i : ivf_instance.panelMap.values()) {

			int rowCount = i.arraysConfigurationTable.getRowCount();
			for (int j = 0; j < rowCount; j++) {
				if((boolean) i.arraysConfigurationTable.getValueAt(j, 4) ){
					valueAtTableNew.add((String) i.arraysConfigurationTable.getValueAt(j, 1));
				}      
			}
		}
		for (int j = 0; j < valueAtTableNew.size(); j++) {
			if (WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(valueAtTableNew.get(j).trim()) != null ) {
				ArrayList<MicroArray> samples = WorkSpace.getInstance().getMicroArrays().getMicroArraysByName(valueAtTableNew.get(j).trim());
				MicroArray sample1 = null;
				if(!samples.isEmpty())
					sample1 = samples.get(0);
				if (sample1 != null) {
					duplicateNames.add(valueAtTableNew.get(j).trim());
				}
			}
		}
		if(duplicateNames == null || duplicateNames.isEmpty())
			return null;
		return duplicateNames;
	}

	/**
	 * Returns ticked generated names that are empty or longer than 50 characters, or null if there
	 * are none. It stops at the first panel, in panelMap order, that has any, so the list holds
	 * that panel's names only.
	 */
	ArrayList<String> checkGDNValidation() {
		ArrayList<String> nullGDNs = new ArrayList<String>();
		String  value = null;
		for (SingleCellConfigurationRightPanel i : ivf_instance.panelMap.values()) {
			int rowCount = i.arraysConfigurationTable.getRowCount();
			for (int j = 0; j < rowCount; j++) {
				if((boolean) i.arraysConfigurationTable.getValueAt(j, 4) ){
					value = String.valueOf(i.arraysConfigurationTable.getValueAt(j, 1));
					if(value!=null && (value.length()<=0 || value.length()>50)){
						nullGDNs.add(value);
					}
				}
			}
			if(nullGDNs!=null && !nullGDNs.isEmpty()){
				return nullGDNs;
			}
		}
		return null;
	}


	/**
	 * First pass: reads ticked names, lowercased, from every panel whose refString differs from
	 * this panel's. This panel itself is skipped when its refString is set. With value null, the
	 * method returns true as soon as one of those names appears twice.
	 */
	boolean sameGDNsWithinConfigurationDlg(final String value, final int currentRow) {
		List<String> lowerCaseGDNness = new ArrayList<String>();
		String gdn = null;
		for (SingleCellConfigurationRightPanel i : ivf_instance.panelMap.values()) {	
			if(!(refString!=null && i.refString!=null && i.refString.equalsIgnoreCase(refString) )){//panels sharing this reference are skipped
				int rowCount = i.arraysConfigurationTable.getRowCount();
				for (int j = 0; j < rowCount; j++) {
					String valueAt = (String) i.arraysConfigurationTable.getValueAt(j, 1);
					if((boolean) i.arraysConfigurationTable.getValueAt(j, 4) ){
						if(value == null && lowerCaseGDNness.contains(valueAt.toLowerCase()))
							return true;
						lowerCaseGDNness.add(valueAt.toLowerCase());
					}
				}
			}
		}

		// With a value, it clashes if it is among those names. The list is then cut to the value
		// alone for the second pass.
		if(value != null){
			if(lowerCaseGDNness.contains(value.toLowerCase())){
				return true;
			}
			lowerCaseGDNness.clear();
			lowerCaseGDNness.add(value.toLowerCase());
		}
		// Second pass: once for each image row other than currentRow, it returns true when a
		// listed name equals a ticked column-1 cell in the same set of panels.
		int imgCount = ivf_instance.tiffImageTable.getRowCount();
		for (int imgLoc = 0; imgLoc < imgCount; imgLoc++) {
			if(imgLoc != currentRow){
				SortableTable configTable = null;
				JPanel pnal = null;
				for (SingleCellConfigurationRightPanel i : ivf_instance.panelMap.values()) {	
					if(refString!=null && i.refString!=null && i.refString.equalsIgnoreCase(refString) )//panels sharing this reference are skipped
						continue;
					configTable = i.arraysConfigurationTable; 
					for(String s: lowerCaseGDNness){
						int rowCount= configTable.getRowCount();
						for (int j = 0; j < rowCount; j++) {
							String valueAt = (String) configTable.getValueAt(j, 1);
							if((boolean) configTable.getValueAt(j, 4) && s.equals(valueAt.toLowerCase())){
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
	 * Counts image rows whose pack count in column 2 equals noofPacks and stops at two. Example:
	 * counts "8","2","8" with noofPacks 8 return true at the third row.
	 */
	private boolean checkForSamePackImage(int noofPacks) {
		int count = 0;
		for(int i=0;i<ivf_instance.tiffImageTable.getRowCount();i++){
			if(noofPacks == Integer.valueOf((String) ivf_instance.tiffImageTable.getValueAt(i, 2)))
				count += 1;
			if(count==2)
				return true;
		}
		return false;
	}

	/**
	 * Returns true only for a name that passes every check. Null fails silently and an empty name
	 * shows 83762. Otherwise the first failure is reported, in this order: name exists in
	 * persistence, already chosen by a panel of this dialog (this one included), special
	 * characters, over 50 characters, already set in persistence.
	 */
	private boolean validateExternalReferenceName(final String sampleRefName) {
		if (sampleRefName == null)
			return false;
		else if((sampleRefName).isEmpty()){
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),CGHMessages.getMessage(83762), 
					CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		else{
			boolean isReferenceNameExists = AbstractPersistenceType.getInstance().isExternalReferenceNameExists(sampleRefName);
			boolean hasSpecialChars = CGHUtil.checkSpecialCharsInName(sampleRefName);
			boolean isTooLong       = (sampleRefName.length() > 50);
			Set<String> externalReferences = new HashSet<String>();
			for(SingleCellConfigurationRightPanel panle : ivf_instance.panelMap.values()){
				String externalreference = panle.externalReferenceName;
				if(externalreference != null)
					externalReferences.add(externalreference);
			}
			boolean isreferenceSet = AbstractPersistenceType.getInstance().isExternalReferenceNameAlreadySet(sampleRefName);
			if(isReferenceNameExists)
			{
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(83725, new String[]{sampleRefName}), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			}else if(externalReferences.contains(sampleRefName)){
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(83771, new String[]{sampleRefName}), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			}else if(hasSpecialChars){
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(83757), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			}else if(isTooLong){
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(83758), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			}else if(!isreferenceSet)
				return true;
			else
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(83771, new String[]{sampleRefName}), CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
		}
		return false;
	}

	public boolean isSaveReference() {
		return saveReference;
	}

	public void setSaveReference(boolean saveReference) {
		this.saveReference = saveReference;
	}

	public String getExternalReferenceName() {
		return externalReferenceName;
	}

	public Set<SingleCellExternalReference> getAddedExternalRefences() {
		return addedExternalRefences;
	}

	/**
	 * Matches by exact name, which is also the array label in the lower pane.
	 */
	private boolean hasExternalReference(String sampleName){
		if(addedExternalRefences != null){
			Iterator<SingleCellExternalReference> itr = addedExternalRefences.iterator();
			while(itr.hasNext()){
				SingleCellExternalReference reference = itr.next();
				if(reference.getName().equals(sampleName))
					return true;
			}
		}
		return false;
	}

	/**
	 * The 81705 choice, read as red then green by the table builders.
	 */
	private boolean isMaleFemaleReference(String itemName){
		return itemName.equals(CGHMessages.getMessage(81705));
	}

	private boolean isFemaleMaleReference(String itemName){
		return itemName.equals(CGHMessages.getMessage(81706));
	}

	/**
	 * When checked, it proposes a name and keeps asking until a valid name is entered or the
	 * prompt is cancelled. When unchecked, it clears externalReferenceName.
	 */
	private void storeExternalReferenceCheckBoxClicked() {
		saveReference = storeReference.isSelected();
		if(saveReference){
			String sampleRefName = "";
			for (JComboBox<String> combo : comboBoxList) {
				if(!combo.getSelectedItem().toString().equals(CGHMessages.getMessage(81705))
						&& !combo.getSelectedItem().toString().equals(CGHMessages.getMessage(81706)))
					continue;
				// Only arrays on a reference choice are considered. A later match overwrites an
				// earlier one's proposed name.
				String arrayName = arrayComboMap.get(combo);
				String redName = ((JTextField)((JPanel) arrayComboSampleMap.get(arrayName).getComponent(2)).getComponent(0)).getText();
				String greenName = ((JTextField)((JPanel) arrayComboSampleMap.get(arrayName).getComponent(2)).getComponent(1)).getText();
				// A proposal is made only when the two fields are exactly "Male" and "Female", in
				// either order. For a .tif image the barcode is read from the image file;
				// otherwise the table's name is used as it is.
				if((redName.equals("Male") && greenName.equals("Female")) || (redName.equals("Female") && greenName.equals("Male"))){
					String imageName = (String) ivf_instance.tiffImageTable.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1);
					if(imageName.contains(".tif")){
						imageName = UtilityUtil.getBarcodeFromImage(ivf_instance.getImageFile((String) ivf_instance.tiffImageTable.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1)));
					}
					// default name: barcode followed by the array position
					sampleRefName = imageName + arrayName.replaceAll(CGHMessages.getMessage(1100)+" ", "_");
				}
			}
			// ask again until a valid name is entered or the dialog is cancelled
			while((sampleRefName = (String) CGHJOptionPane.showInputDialog(CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(83721), CGHMessages.getMessage(83756), JOptionPane.QUESTION_MESSAGE, null, null, sampleRefName)) != null){
				sampleRefName = sampleRefName.trim();
				// An invalid entry unticks the box and the prompt reopens with the trimmed text
				// prefilled.
				if(validateExternalReferenceName(sampleRefName)){
					externalReferenceName = sampleRefName;
					storeReference.setSelected(true);
					saveReference = true;
					break;
				}
				storeReference.setSelected(false);
				saveReference = false;
			}
			// Only a break with a valid name gets here with text. Cancelling leaves null, shows
			// 83720 and leaves the box unticked.
			if(sampleRefName != null && !sampleRefName.isEmpty())
				return;
			CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83720),
					CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
			storeReference.setSelected(false);
			saveReference = false;
			return;
		}
		externalReferenceName = "";
	}

	/**
	 * Rebuilds the whole table with external pairs included, but only once some external reference
	 * has been added.
	 */
	public void updateTableDataForExternalReference(int row) {
		if(addedExternalRefences != null && !addedExternalRefences.isEmpty()){
			ConfigurationTableModel actualTableModel = (ConfigurationTableModel)TableModelWrapperUtils.getActualTableModel(arraysConfigurationTable.getModel(), ConfigurationTableModel.class);
			for (int r1 = actualTableModel.getRowCount() - 1; r1 > -1; r1--) 
			{
				actualTableModel.removeRow(r1);
			}
			List<Object[]> data = updateAndAddExternalReferncesInTable(row);
			for (int r = 0; r < data.size(); r++) {
				actualTableModel.addRow(data.get(r));
			}
			int rowCnt = actualTableModel.getRowCount();
			for (int r = 0; r < rowCnt; r++) {
				if (r % 4 == 0 ) 
				{
					actualTableModel.addCellSpan(new CellSpan(r, 0, 4, 1));
				}
			}
			actualTableModel.fireTableDataChanged();
		}
	}

	/**
	 * Shared by an array's two fields. As input verifier it trims text and holds focus on bad
	 * names. As document listener it rebuilds the table after each edit.
	 */
	class SampleNameVerifier extends InputVerifier implements DocumentListener {

		/**
		 * Trimming calls setText, which fires the document listener and rebuilds the table. A
		 * failure sets the dialog's isInvalidSampleName, so combo changes revert, and draws a red
		 * border until the names pass.
		 */
		@Override
		public boolean shouldYieldFocus(final JComponent c) {
			final JTextField textField = (JTextField) c;
			try{
				if(!textField.getText().equals(textField.getText().trim())){
					String trimmedText  = textField.getText().trim();
					textField.setText(trimmedText);
				}}
			catch(Exception e){
				e.printStackTrace();
			}
			// checkUniqueSamples, reached through verify, may already have shown an error box.
			if (verify(c)) {
				ivf_instance.isInvalidSampleName = false;
				textField.setBorder(UIManager.getBorder("TextField.border"));
				return true;
			} else {
				ivf_instance.isInvalidSampleName = true;
				textField.setBorder(new LineBorder(Color.RED));
				return false;
			}
		}

		/**
		 * Passes without checking under the apply flag or when the pointer is over the 81701
		 * button. Otherwise it fails when checkUniqueSamples reports a problem.
		 */
		@Override
		public boolean verify(final JComponent c) {

			try{
				Window activeFocusedWindow = null;
				// The first window found under the pointer stands in for the active one.
				for(Window window : Window.getWindows()){
					if(window.getMousePosition(true) != null){
						activeFocusedWindow = window;
						break;
					}    
				}
				if(null != activeFocusedWindow){ 

					// a press on the button labelled with message 81701 skips validation
					Point p = MouseInfo.getPointerInfo().getLocation(); 
					SwingUtilities.convertPointFromScreen(p, activeFocusedWindow);
					Component componentAt =SwingUtilities.getDeepestComponentAt(activeFocusedWindow, p.x, p.y);
					if(componentAt!=null && componentAt instanceof JButton){
						String compText = ((JButton) componentAt).getText();
						if(compText.equalsIgnoreCase(CGHMessages.getMessage(81701))){
							return true;
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			// Programmatic edits under the apply flag are not checked.
			if(ivf_instance.isApplyConfiguration)
				return true;
			if(checkUniqueSamples())
				return false;
			return true;
		}

		/**
		 * isfieldUpdated is set only around updateTable, so the rebuild keeps the user's ticks.
		 */
		@Override
		public void changedUpdate(final DocumentEvent e) {
			if(ivf_instance.isApplyConfiguration){
				return;
			}
			isfieldUpdated = true;
			updateTable();
			isfieldUpdated = false;
		}

		@Override
		public void insertUpdate(final DocumentEvent e) {
			if(ivf_instance.isApplyConfiguration){
				return;
			}
			isfieldUpdated = true;
			updateTable();
			isfieldUpdated = false;
		}

		@Override
		public void removeUpdate(final DocumentEvent e) {	
			if(ivf_instance.isApplyConfiguration){
				return;
			}
			isfieldUpdated = true;
			updateTable();
			isfieldUpdated = false;
		}
	}

	/**
	 * Span-capable model whose only editable column is the Boolean include column 4. All other
	 * columns are read-only strings.
	 */
	class ConfigurationTableModel extends DefaultSpanTableModel {

		private static final long serialVersionUID = -233273936905421273L;

		public ConfigurationTableModel(final String[] columnNames, final int rowCount) {
			super(columnNames, rowCount);
		}

		@Override
		public Class<?> getColumnClass(final int col) {
			if(col==4){
				return Boolean.class;
			}
			return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int colInex) {
			if(colInex==4){
				return true;
			}
			return false;
		}

	}

	/**
	 * Colours table cells through a single StyledLabel that is reused for every cell.
	 */
	public class ChannelColorCellRender extends DefaultTableCellRenderer {

		private static final long serialVersionUID = -5708507725666100206L;
		/**
		 * The same label is returned for every cell, so each call resets its text, background and
		 * opacity.
		 */
		StyledLabel cmp = new StyledLabel();

		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected, final boolean hasFocus, final int row, final int column)  {

			// Name checks run for every column-1 cell painted, except under the apply flag. The
			// first match wins: same name elsewhere in the dialog (32211), duplicate for the
			// selected image (10007), invalid length (80932). Otherwise the style ranges and
			// tooltip are cleared.
			if(column == 1 && !ivf_instance.isApplyConfiguration){
				ArrayList<String> checkduplicteGDNForSelectedRow = checkduplicteGDNForSelectedRow((String)ivf_instance.tiffImageTable.getValueAt(ivf_instance.tiffImageTable.getSelectedRow(), 1));
				ArrayList<String> invalidGDNs = checkGDNValidation();
								if(sameGDNsWithinConfigurationDlg((String)value, ivf_instance.tiffImageTable.getSelectedRow()))
								{
									cmp.addStyleRange(new StyleRange(0,Color.BLACK, 4,Color.RED));
									cmp.setToolTipText(CGHMessages.getPattern(32211, new String[]{(String) value}));
								}
								else if(checkduplicteGDNForSelectedRow!=null && checkduplicteGDNForSelectedRow.contains(value)){
									cmp.addStyleRange(new StyleRange(0,Color.BLACK, 4,Color.RED));
									cmp.setToolTipText(CGHMessages.getPattern(10007, new String[]{(String) value}));
								}else if(invalidGDNs!=null && invalidGDNs.contains(value)){
									cmp.addStyleRange(new StyleRange(0,Color.BLACK, 4,Color.RED));
									cmp.setToolTipText(CGHMessages.getMessage(80932));
								}
								else{
									cmp.clearStyleRanges();//clear all ranges
									cmp.setToolTipText(null);

								}

			}

			// A reference name gets the red channel colour when it equals a red text of the
			// reference array, or of any external array, in the panel of the dialog's last
			// selected image. Anything else gets the green colour.
			if(column == 3){
				List<String> redChannelName = new ArrayList<String>();
				SingleCellConfigurationRightPanel panel = ivf_instance.panelMap.get(ivf_instance.tiffImageTable.getValueAt(ivf_instance.lastSelectedRow, 1));
				JPanel referencePanel =panel.arrayComboSampleMap.get(panel.refernceString);
				redChannelName.add(((JTextField)((JPanel) (referencePanel).getComponent(2)).getComponent(0)).getText());
				List<String> redChannelNameSamples = getRedChannelName(panel);
				if(redChannelNameSamples!=null){
					redChannelName.addAll(redChannelNameSamples);
				}
				if(redChannelName.contains(value)){
					cmp.addStyleRange(new StyleRange(0, ivf_instance.redChannelColor ));
				}else{
					cmp.addStyleRange(new StyleRange(0, ivf_instance.greenChannelColor));
				}          
			}
			// Rows 0 and 1 of each block of four hold the red sample and rows 2 and 3 the green
			// one. For example, row 5 gives (9 % 4, 8 % 4) = (1, 0) and is red, while row 6 gives
			// (2, 1) and is green.
			if(column == 2){
				if((row+4) % 4 !=0 && (row+3) % 4 !=0)
					cmp.addStyleRange(new StyleRange(0, ivf_instance.greenChannelColor));
				else
					cmp.addStyleRange(new StyleRange(0, ivf_instance.redChannelColor));

			}
			cmp.setText(" "+(String) value);
			// Even rows are white and odd rows use the shared table stripe colour.
			if (row % 2 == 0) {
				cmp.setBackground(Color.WHITE);
			} else {
				cmp.setBackground(MainMenuTabs.Table_Row_Colored);
			}
			cmp.setOpaque(true);
			return cmp;
		}

		/**
		 * Red texts of the external pack panels in panel's lower pane, or null when it has none.
		 */
		private List<String> getRedChannelName(SingleCellConfigurationRightPanel panel) {
			if(panel.splitPane!=null && panel.splitPane.getBottomComponent()!=null){
				List<String> redChannelNames = new ArrayList<String>();
				JPanel refDetailsListpanel =(JPanel)((JPanel)panel.splitPane.getBottomComponent()).getComponent(1);

				for(Component c : refDetailsListpanel.getComponents()){
					if(c instanceof JPanel){
						String redName = ((JTextField)((JPanel) (((JPanel)c)).getComponent(2)).getComponent(0)).getText();
						redChannelNames.add(redName);
					}
				}
				return redChannelNames;
			}
			return null;
		}

	}

	public Set<String> getValidArrayNames() {
		return validArrayNames;
	}

	/**
	 * Takes the named external arrays out of every map and list, the lower pane and the table.
	 * Requires addExternalReference to have run, since addedExternalRefences is dereferenced
	 * without a null check.
	 */
	public void removeExternalReferences(Set<String> externalRefOnlyArrayNames) {
		//To remove the selected external references arrays from addedExternalRefences Set
		Set<SingleCellExternalReference> tobeRemoved = new HashSet<SingleCellExternalReference>();
		Iterator<SingleCellExternalReference> iterator = addedExternalRefences.iterator();
		while(iterator.hasNext()){
			SingleCellExternalReference curReference = iterator.next();
			if(externalRefOnlyArrayNames.contains(curReference.getName()) )
				tobeRemoved.add(curReference);
		}
		addedExternalRefences.removeAll(tobeRemoved);

		//To remove selected external references from arrayComboSampleMap
		Set<String> keySet = arrayComboSampleMap.keySet();
		Set<String> shouldBeRemovedfromArrayComboMap = new HashSet<String>();
		for(String s : keySet){
			if(externalRefOnlyArrayNames.contains(s))
				shouldBeRemovedfromArrayComboMap.add(s);
		}
		for(String s :shouldBeRemovedfromArrayComboMap){
			arrayComboSampleMap.remove(s);
		}

		//To remove the selected external references from arrayComboMap;
		Set<JComboBox<String>> keySet2 = arrayComboMap.keySet();
		Set<JComboBox<String>> removeLaterSet = new HashSet<JComboBox<String>>();
		for(JComboBox<String> combo : keySet2){
			if(externalRefOnlyArrayNames.contains(arrayComboMap.get(combo)) )
			{
				removeLaterSet.add(combo);
			}
		}
		for(JComboBox<String> comb : removeLaterSet){
			arrayComboMap.remove(comb);
			comboMap.remove(comb);
			comboBoxList.remove(comb);
		}

		//To remove the selected external references from Panels to Update Panel
		Component refSamplesPanelComponent = null;
		JPanel samplegroupPanel = null;
		JPanel samplePackPaenls = null;
		if(splitPane!=null && (splitPane.getBottomComponent()!=null)  && splitPane.getBottomComponent() instanceof JPanel){
			samplegroupPanel = (JPanel)splitPane.getBottomComponent();
			refSamplesPanelComponent = samplegroupPanel.getComponent(1);
			samplePackPaenls = (JPanel)refSamplesPanelComponent;
		}
		if(samplePackPaenls != null && samplegroupPanel != null){
			// The red and green names of each removed pack are collected so that table rows using
			// them as reference can be dropped.
			int componentCount = samplePackPaenls.getComponents().length;
			Set<Integer> removeCompLater = new HashSet<Integer>();
			Set<String> removedSampleNames = new HashSet<String>();
			for(int i=0;i<componentCount;i++){
				Component component = samplePackPaenls.getComponent(i);
				if(externalRefOnlyArrayNames.contains(((JLabel)((JPanel) component).getComponent(0)).getText())){
					String red = ((JTextField)((JPanel) ((JPanel) component).getComponent(2)).getComponent(0)).getText();
					String green = ((JTextField)((JPanel) ((JPanel) component).getComponent(2)).getComponent(1)).getText();
					removedSampleNames.add(red);
					removedSampleNames.add(green);
					removeCompLater.add(i);
				}
			}
			// When the counts match, the whole lower pane is taken down: the minimum size shrinks
			// by its height and the divider is hidden.
			if(componentCount == externalRefOnlyArrayNames.size(  )){
				Dimension totalDim = splitPane.getSize();
				Dimension refCompDim = samplegroupPanel.getSize();
				totalDim.height-=refCompDim.height;
				splitPane.setMinimumSize(totalDim);
				samplePackPaenls.removeAll();
				splitPane.setBottomComponent(null);
				splitPane.setDividerSize(0);
			}else{
				// highest index first so earlier removals do not shift the later ones
				List<Integer> sortedRemovals = new ArrayList<Integer>(removeCompLater);
				Collections.sort(sortedRemovals, Collections.reverseOrder());
				for(Integer remove : sortedRemovals){
					samplePackPaenls.remove(remove.intValue());
				}
				int diff = 0;
				// Small two- or eight-pack splits get 20 extra pixels of minimum height.
				if(noOfPacks == 2 && splitPane.getHeight()<80){
					diff = 20;
				}else if(noOfPacks == 8 && splitPane.getHeight()< 150){
					diff = 20;
				}
				splitPane.setMinimumSize(new Dimension(splitPane.getWidth(),splitPane.getHeight()+diff));
				splitPane.setBottomComponent(samplegroupPanel);	
				splitPane.setDividerSize(2);
			}
			// Remaining packs are re-gridded four to a row. With five left, indexes 0 to 3 fill
			// row 0 and index 4 goes to column 0 of row 1.
			for(int i =0;i <samplePackPaenls.getComponents().length;i++){
				GridBagConstraints constraints = ((GridBagLayout)samplePackPaenls.getLayout()).getConstraints(samplePackPaenls.getComponent(i));
				constraints.gridy = i / 4;
				constraints.gridx = i % 4;
				((GridBagLayout)samplePackPaenls.getLayout()).setConstraints(samplePackPaenls.getComponent(i), constraints);
			}

			mainPanel.updateUI();	

			ConfigurationTableModel actualTableModel = (ConfigurationTableModel)TableModelWrapperUtils.getActualTableModel(arraysConfigurationTable.getModel(), ConfigurationTableModel.class);
			List<Object[]> data = new ArrayList<Object[]>();
			int count = actualTableModel.getRowCount();
			// Rows whose reference name in column 3 belonged to a removed array are left out of
			// the rebuilt table.
			for (int i = 0; i < count; i++) {
				Object rowData[] = new Object[5];
				if(!removedSampleNames.contains((String)actualTableModel.getValueAt(i, 3))){
					for (int j = 0; j < actualTableModel.getColumnCount(); j++) {
						rowData[j] = actualTableModel.getValueAt(i,j);
					}
					data.add(rowData);
				}
			}
			for (int r1 = actualTableModel.getRowCount() - 1; r1 > -1; r1--) 
			{
				actualTableModel.removeRow(r1);
			}
			for (int r = 0; r < data.size(); r++) {
				actualTableModel.addRow(data.get(r));
			}
			int rowCnt = actualTableModel.getRowCount();
			for (int r = 0; r < rowCnt; r++) {
				if (r % 4 == 0 ) 
				{
					actualTableModel.addCellSpan(new CellSpan(r, 0, 4, 1));
				}
			}
			actualTableModel.fireTableDataChanged();
		} 
	}

}
