/*
 * A Swing dialog that lists workflow jobs taken from a shared WorkSpace and works in one of two
 * modes, fixed when it is constructed: pick a single job with radio buttons, or check several jobs
 * and delete them. createUI reads the job list and lookup maps from the workspace, builds one
 * button per job, then lays out a message label, a table backed by SelectExperimentModel, and a
 * button row. The model fills its rows on a loader thread that is joined before the table is
 * built. The radio renderer and both cell editors hand out the per-row buttons held in the buttons
 * and checkButtons arrays, so those arrays are the real selection state that the model and
 * okButtonClicked read. okButtonClicked either publishes the chosen job id, or sorts the checked
 * jobs by record state, asks for confirmation, then deletes records, jobs, microarrays and output
 * folders and issues follow-up commands.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.RecordLog;
import com.telvizo.cgh.dal.entity.WorkflowJob;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.stacked.StackedTriageView;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.WorkflowJobConsoleObject;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.dna.workflow.entity.WorkFlowManager;
import com.telvizo.dna.workflow.entity.WorkflowEntity;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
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
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Dialog whose mode flag, read once in the constructor, decides the title, the label text, the
 * column 0 renderer and editor, the table width and what the OK button does.
 */
public class WSelectSampleExperiment extends CGHDialog {

	private JButton okButton;

	private JButton cancelButton;

	private JTable table;

	/**
	 * Row picked in selection mode; it starts at 0, so the first job is already selected before
	 * the user clicks anything. setValueAt writes it, and getValueAt and okButtonClicked read it.
	 */
	private Integer selectedIndex = Integer.valueOf(0);
	/**
	 * One radio button per job row, all in one ButtonGroup so that only one can be on at a time;
	 * created only when the delete flag is false.
	 */
	JRadioButton buttons[];

	/**
	 * One check box per job row, created only in delete mode; a row's checked state lives in its
	 * box, not in the model's data array.
	 */
	JCheckBox checkButtons[];

	/**
	 * Shared workspace used both to read this dialog's inputs and to publish its results.
	 */
	WorkSpace ws = WorkSpace.getInstance();
	
	/**
	 * Job id to QC flag text, replaced in createUI when the workspace holds a map; jobs missing
	 * from it show "NA" in the table.
	 */
	Map<String,String> jobQCFlagMap = new HashMap<String,String>();

	/**
	 * Returns null, so the only size this class itself sets is the scroll pane's preferred size in
	 * getMainPanel.
	 */
	public Dimension getDialogSize() {
		return null;
	}

	/**
	 * Microarray id read in createUI; it is used for every job unless multiRecordSelected is true,
	 * in which case each job's id comes from jobMicroarrayMap.
	 */
	private String selectedMicroArrayId;

	/**
	 * Job ids in table row order; index cnt here matches row cnt and index cnt in buttons or
	 * checkButtons.
	 */
	private ArrayList<String> jobIdList;

	/**
	 * Job id to microarray id; when it is non-empty in delete mode, the dialog switches to
	 * multi-record handling.
	 */
	private Map<String, String> jobMicroarrayMap = null;

	/**
	 * Looked up by microarray id in setValue to give the text of the seventh, MicroArray column.
	 */
	private Map<String, String> arrayIdJobMap = null;

	/**
	 * True only in delete mode with a non-empty jobMicroarrayMap; it adds the seventh column,
	 * widens the scroll pane from 850 to 1100 and makes deletion group jobs per microarray.
	 */
	private boolean multiRecordSelected = false;

	/**
	 * Chooses delete mode (true) or single-selection mode (false).
	 */
	private Boolean isDeleteRecordFlag = false;

	/**
	 * A missing value under workspace key 31174 is treated as false, so the dialog opens in
	 * selection mode by default; dialogClosed writes false back under that key.
	 */
	public WSelectSampleExperiment() {
		isDeleteRecordFlag = (Boolean) ws
				.get(31174);
		if (isDeleteRecordFlag == null) {
			isDeleteRecordFlag = false;
		}

	}

	@Override
	public String setDialogTitle() {
		// Title message is chosen by mode only.
		if(!isDeleteRecordFlag)
			return CGHMessages.getMessage(31515);
		else
			return CGHMessages.getMessage(32011);
			
	}
  
	@Override
	public void dialogClosing() {
		// Clears the manual-fit flag so that a later getMainPanel does not show the manual-fit
		// label again.
		ws.set(CytoWorkspaceKeys.MANUAL_FIT_CALLED, false);
	}

	@Override
	public void dialogClosed() {
		// Clears the job list key and the delete flag, and restores the F1 panel that
		// showDataInDialog saved before it overwrote it.
		ws.set(30560, null);
		ws.set(31174, false);
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, ws
				.get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
	}

	@Override
	public boolean closeOnSuccess() {
		// Returning false leaves closing to this class, which calls close() itself from the OK and
		// Cancel handlers.
		return false;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace space) {

	}

	@Override
	public void showDataInDialog(WorkSpace space) {
		// Saves the current F1 panel under the LAST_ key first; without this step dialogClosed
		// would have nothing to restore.
		ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL, ws
				.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
		ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
				"Content|Delete_Records");
	}

	/**
	 * Read in getMainPanel only when QC-flag mode is off, so it stays null in QC-flag mode;
	 * okButtonClicked runs the manual peak reassignment command only when it is true.
	 */
	Object manualFitCalled;  

	@Override
	public void createUI(JPanel panel1) {
		// The lookup maps are read before the job list check, so they stay null when the workspace
		// holds no Map under their keys.
		selectedMicroArrayId = (String) ws.get(30556);
		Object arrayIdJobMapObject = ws
				.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_ARRAY_ID_EXPERIMENT_RESULT_ID_MAP);
		if (arrayIdJobMapObject != null && arrayIdJobMapObject instanceof Map) {
			arrayIdJobMap = (Map<String, String>) arrayIdJobMapObject;
		}

		Object jobMicroarrayMapObject = ws
				.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_ID_EXPERIMENT_RESULT_ID_MAP);
		if (jobMicroarrayMapObject != null
				&& jobMicroarrayMapObject instanceof Map) {
			jobMicroarrayMap = (Map<String, String>) jobMicroarrayMapObject;
		}

		// With no job list under key 30560, dlg is cleared and createUI returns before adding any
		// component.
		Object jobIdObject = ws.get(30560);
		if (jobIdObject == null) {
			dlg = null;
			return;
		}
		Object object = ws.get(CytoWorkspaceKeys.JOB_QC_FLAG_MAP);
		if(object!=null){
			jobQCFlagMap = (Map<String,String>) object;
		}

		// The list must already hold String job ids; the unchecked cast does not check the element
		// type.
		jobIdList = (ArrayList<String>) jobIdObject;
		if (!isDeleteRecordFlag) {
			// create radio button objects
			ButtonGroup group = new ButtonGroup();
			// The ButtonGroup is what turns these separate radio buttons into a single choice.
			buttons = new JRadioButton[jobIdList.size()];
			for (int cnt = 0; cnt < jobIdList.size(); cnt++) {
				buttons[cnt] = new JRadioButton();
				group.add(buttons[cnt]);
			}
		} else {
			// multiRecordSelected is decided here, before getMainPanel, because the model's column
			// count and the scroll pane width both depend on it.
			if (jobMicroarrayMap != null && jobMicroarrayMap.size() > 0)
				multiRecordSelected = true;

			checkButtons = new JCheckBox[jobIdList.size()];
			for (int cnt = 0; cnt < jobIdList.size(); cnt++) {
				checkButtons[cnt] = new JCheckBox();
			}
		}
		// Main panel takes row 0 and fills both directions; the button panel takes row 1 and
		// stretches only horizontally.
		panel1.setLayout(new GridBagLayout());
		panel1.add(getMainPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.BOTH,
				new Insets(10, 10, 0, 10), 0, 0));
		panel1.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1,
				GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
				new Insets(5, 1, 5, 5), 0, 0));

		dlg.setResizable(true);

	}

	/**
	 * In QC-flag mode the Select All button is left out and the layout is replaced with a
	 * right-aligned one; Deselect All, OK and Cancel are added in every mode.
	 */
	private Component getButtonPanel() {

		JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8,
				2));
		Boolean qcFlagCalled = (Boolean) ws.get(CytoWorkspaceKeys.QC_FLAG_CALLED);
		if (qcFlagCalled != null && qcFlagCalled) {
			buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 10, 1));
		} else {
			JButton selectAllButton = new JButton(CGHMessages
					.getMessage(80055));
			selectAllButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The null guard lets the loop do nothing in selection mode, where
					// checkButtons is never created; the data-changed event then makes column 0
					// re-read every box.
					for (int cnt = 0; checkButtons != null && cnt < checkButtons.length; cnt++)
						checkButtons[cnt].setSelected(true);
					((AbstractTableModel) table.getModel()).fireTableDataChanged();
				}
			});
			selectAllButton.setMnemonic(KeyEvent.VK_S);
			buttonPanel.add(selectAllButton);
		}

		JButton deselectAllButton = new JButton(CGHMessages
				.getMessage(80056));
		deselectAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Same pattern as Select All, clearing every box and then redrawing column 0.
				for (int cnt = 0; checkButtons != null && cnt < checkButtons.length; cnt++)
					checkButtons[cnt].setSelected(false);
				((AbstractTableModel) table.getModel()).fireTableDataChanged();
			}
		});
		deselectAllButton.setMnemonic(KeyEvent.VK_E);
		buttonPanel.add(deselectAllButton);

		// OK runs okButtonClicked, which in delete mode keeps the dialog open unless the deletion
		// is confirmed.
		okButton = new JButton(CGHMessages.getMessage(5012));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				okButtonClicked();
			}
		});
		okButton.setMnemonic(KeyEvent.VK_D);
		buttonPanel.add(okButton);

		cancelButton = new JButton(CGHMessages
				.getMessage(5123));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel clears the manual-fit flag before closing, as dialogClosing also does.
				ws.set(CytoWorkspaceKeys.MANUAL_FIT_CALLED,false);
				close();
			}
		});
		cancelButton.setMnemonic(KeyEvent.VK_C);
		buttonPanel.add(cancelButton);

		return buttonPanel;
	}

	/**
	 * Label text priority: the QC-flag message first, then the manual-fit message, then the
	 * message for the current mode.
	 */
	private Component getMainPanel() {

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		JLabel labelMessage = new JLabel();
		Boolean qcFlagCalled = (Boolean) ws.get(CytoWorkspaceKeys.QC_FLAG_CALLED);
		if (qcFlagCalled != null && qcFlagCalled) {
			labelMessage.setText(CGHMessages
					.getMessage(80771));
		} else {
			manualFitCalled = ws
					.get(CytoWorkspaceKeys.MANUAL_FIT_CALLED);
			if (manualFitCalled != null && ((Boolean)manualFitCalled).booleanValue()) {
				labelMessage
				.setText(CGHMessages
						.getMessage(80718));
			} else {
				if (!isDeleteRecordFlag)
					labelMessage
							.setText(CGHMessages
									.getMessage(31514));
				else
					labelMessage
							.setText(CGHMessages
									.getMessage(32012));
			}
		}
		labelMessage.setBorder(BorderFactory
				.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));

		panel.add(labelMessage, new GridBagConstraints(0, 0, 1, 1, 1, 0.1,
				GridBagConstraints.WEST, GridBagConstraints.BOTH,
				new Insets(2, 5, 5, 5), 0, 0));

		// setValue must run before the JTable is created so that mData is filled when the table
		// first asks for values; setWidth must run after, because it uses the table's column
		// model.
		SelectExperimentModel selectExperimentModel = new SelectExperimentModel();
		selectExperimentModel.setValue();
		table = new JTable(selectExperimentModel);
		// Column 0 gets radio or check-box rendering and editing by mode; both editors are passed
		// a throwaway JCheckBox only to satisfy the DefaultCellEditor constructor.
		TableColumn regionCol = table.getColumnModel().getColumn(0);
		if (!isDeleteRecordFlag) {
			regionCol.setCellRenderer(new RadioButtonRenderer());
			regionCol.setCellEditor(new RadioButtonEditor(new JCheckBox()));
		} else {
			regionCol.setCellRenderer(new CheckBoxRenderer());
			regionCol.setCellEditor(new CheckBoxEditor(new JCheckBox()));
		}
		selectExperimentModel.setWidth();
		
		// Hides column 0 in QC-flag mode by zeroing its widths; this has to come after setWidth,
		// which would otherwise pin the column back to 60.
		if (qcFlagCalled != null && qcFlagCalled) {
			regionCol.setWidth(0);
			regionCol.setMinWidth(0);
			regionCol.setMaxWidth(0);
		}
		table.getTableHeader().setReorderingAllowed(false);

		table.setRowHeight(20);

		CGHUtil.setCytoHeaderRendererForTable(table, false);

		JScrollPane scrollPane = new JScrollPane(table);
		// The wider pane leaves room for the extra MicroArray column.
		if (multiRecordSelected)
			scrollPane.setPreferredSize(new Dimension(1100, 200));
		else {
			scrollPane.setPreferredSize(new Dimension(850, 200));
		}
		panel.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1, 1,
				GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(
						2, 5, 2, 1), 0, 0));

		return panel;
	}

	private void okButtonClicked() {
		WorkflowJob wfjob = null;
		// Wait cursor on the dialog pane; each early return below puts the default cursor back
		// before leaving.
		getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// Set at the start in both modes, before any check or confirmation.
		ws.set(CytoWorkspaceKeys.IS_SAMPLE_DELETED, true);
		if (!isDeleteRecordFlag) {
			// selectedIndex only ever receives a row index from setValueAt, after starting at 0.
			if (selectedIndex == null) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages
						.getMessage(80264),
						"Error", JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			// The chosen job id is published before close() so that code reacting to the close can
			// read it.
			ws.set(CytoWorkspaceKeys.SELECTED_EXPERIMENT_JOB_ID, jobIdList.get(selectedIndex));

			close();

			// After the dialog is closed, the main frame's glass pane is shown with a wait cursor,
			// and the frame itself also gets one.
			JFrame frame = CGHUIManager.frame;
			{
				// setting glass pane after close the dialog
				JComponent c = (JComponent) frame.getGlassPane();

				c.setOpaque(true);
				frame.getGlassPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				c.setOpaque(false);
				frame.getGlassPane().setVisible(true);
				frame.invalidate();
			}
			try {
				// Runs the manual peak reassignment command only when the manual-fit flag was read
				// as true, then sets workspace key 30561 to false; any exception is printed and
				// ignored.
				if (manualFitCalled != null && ((Boolean)manualFitCalled)) {
					callCommand(new String[] { "MANUALLY_REASSIGN_PEAKS_DIALOG" });
					ws.set(30561, false);
				}
			}catch(Exception ex) {
				ex.printStackTrace();
			}
		} else {

			// Delete-mode tallies: runningCheckJobCount counts deletable jobs, jobCountMap maps
			// microarray id to its number of deletable jobs, the two flags record kept jobs, and
			// deletableJobIds and isJobHasOneRecordList are parallel lists with matching indexes.
			int msgPaneRetCode = 0;
			int runningCheckJobCount = 0;
			Map jobCountMap = new HashMap();
			boolean isAllRecordProcessing = false;
			boolean isCheckedOutRecord = false;
			ArrayList deletableJobIds = new ArrayList();
			ArrayList<Boolean> isJobHasOneRecordList = new ArrayList<Boolean>();
			//MultiSample Triage validation
			if(validateForCheckedRecordsOpenedInMSV()) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.frame, CGHMessages.getMessage(83556), 
						CGHMessages.getMessage(2005),JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			// Only a job's first record decides whether the job is kept or deletable.
			for (int cnt = 0; cnt < jobIdList.size(); cnt++) {
				String jobActionId = jobIdList.get(cnt);

				if (checkButtons[cnt].isSelected()) {
					String selId = selectedMicroArrayId;// array id

					if (multiRecordSelected) {
						selId = jobMicroarrayMap.get(jobActionId);
					}
					List listOfRecords = CGHUtil.getRecordsForJob(jobActionId);
					boolean isJobRecordKept = false;
					if (!listOfRecords.isEmpty()) {
						com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) listOfRecords
								.get(0);
						// With the property off (its default), a signed-out first record keeps the
						// job and sets isAllRecordProcessing, and a checked-out one sets
						// isCheckedOutRecord; with the property on, only a checked-out record
						// blocks deletion.
						if (!CGHUtil.getProperty(
								"ALLOW_REVIEWED_RECORD_DELETION",
								false)) {
							if (record.isSignOut()) {
								isAllRecordProcessing = isJobRecordKept = true;
							} else if (record.isCheckOut()) {
								isCheckedOutRecord = isJobRecordKept = true;
							}
						} else if (record.isCheckOut()) {
							isCheckedOutRecord = isJobRecordKept = true;
						}
					}
					if (!isJobRecordKept) {
						deletableJobIds.add(jobActionId);
						// True for jobs with zero or one record; later only these jobs have their
						// workflow job and output folders removed.
						if (listOfRecords.size() <= 1)
							isJobHasOneRecordList.add(true);
						else {
							isJobHasOneRecordList.add(false);
						}
						runningCheckJobCount++;
						// Counts deletable jobs per microarray; for example, two deletable jobs on
						// array A and one on B give {A=2, B=1}.
						Integer totalRecord = (Integer) jobCountMap.get(selId);
						if (totalRecord == null || totalRecord == 0) {
							totalRecord = 1;
						} else {
							totalRecord = totalRecord + 1;
						}
						jobCountMap.put(selId, totalRecord);
					}
				} // checkbox is selected
			}

			// Five outcomes: nothing deletable and nothing kept (including nothing checked) shows
			// an error and returns; only deletable jobs asks OK/Cancel; a mix asks OK/Cancel with
			// another message; only checked-out kept jobs, or only signed-out kept jobs, shows an
			// error and sets the code to 1. Since msgPaneRetCode starts at 0, which equals
			// JOptionPane.OK_OPTION, the error branches must set it to a non-zero value so that
			// the deletion below is skipped and the dialog stays open.
			if (!isCheckedOutRecord && !isAllRecordProcessing
					&& runningCheckJobCount == 0) {

				CGHJOptionPane
						.showMessageDialog(
								dlg,
								CGHMessages
										.getMessage(80799),
								CGHMessages
										.getMessage(80797),
								JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			} else if (!isCheckedOutRecord && !isAllRecordProcessing
					&& runningCheckJobCount > 0) {
				msgPaneRetCode = CGHJOptionPane
						.showOptionDialog(
								dlg,
								CGHMessages
										.getMessage(80800),
								CGHMessages.getMessage(80797),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.WARNING_MESSAGE, null, null, null);
				getPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			} else if ((isCheckedOutRecord || isAllRecordProcessing)
					&& runningCheckJobCount > 0) {
				msgPaneRetCode = CGHJOptionPane
						.showOptionDialog(
								dlg,
								CGHMessages
										.getMessage(80795),
								CGHMessages.getMessage(80797),
								JOptionPane.OK_CANCEL_OPTION,
								JOptionPane.QUESTION_MESSAGE, null, null, null);
				getPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

			} else if (isCheckedOutRecord && runningCheckJobCount == 0) {

				CGHJOptionPane
						.showMessageDialog(
								dlg,
								CGHMessages
										.getMessage(80798),
								CGHMessages.getMessage(80797),
								JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				msgPaneRetCode = 1;
			} else {

				CGHJOptionPane
						.showMessageDialog(
								dlg,
								CGHMessages
										.getMessage(84343),
								CGHMessages.getMessage(80797),
								JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(
						Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				msgPaneRetCode = 1;
			}
			// Runs only after OK; index i lines up each deletable job with its entry in
			// isJobHasOneRecordList.
			if (msgPaneRetCode == JOptionPane.OK_OPTION) {
				for (int i = 0; i < deletableJobIds.size(); i++) {
					String jobActionId = (String) deletableJobIds.get(i);
					String selId = selectedMicroArrayId;// array id

					if (multiRecordSelected) {
						selId = jobMicroarrayMap.get(jobActionId);
					}

					// Records are fetched again here, and only the first record of each job is
					// logged and deleted.
					List listOfRecords = CGHUtil.getRecordsForJob(jobActionId);
					

					if (!listOfRecords.isEmpty()) {
						com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) listOfRecords
								.get(0);

						try {						

							// The log entry holds the record id, design id, genome build and
							// sample name, the job name, a status message, the current time and
							// the current user; a logging exception is printed and the record is
							// still deleted.
							String message = CGHMessages.getMessage(81094);
							RecordLog rLog = new RecordLog();
							rLog.setRecordId(record.getRecordId());
							String sampleName=ws.getMicroArrays().getMicroArrayByID(selId).getName();
							String info = record.getDesignId()+" "+record.getGenomeBuild()+" "+sampleName;
							rLog.setSampleInfo(info);
							String jobName=(String)PersistenceManager.getReference().getValue("WorkflowStatus", jobActionId, "name", null);
							rLog.setJobName(jobName);
							rLog.setStatus(message);
							Calendar cal = Calendar.getInstance(Locale.ENGLISH);
							Date d = cal.getTime();
							rLog.setTimeStamp(d);
							rLog.setRecordOwner(CGHUtil.getCurrentUser());
							CGHUtil.addRecordLogEntry(rLog);

						} catch (CGHException | IncompleteImportException e) {
							e.printStackTrace();
						}
						
						
						record.delete();

					}

					// The job entity is read before deleteWorkflowJob runs, and its properties are
					// what deleteWorkflowOutputFolders uses to locate the folders.
					wfjob = null;
					try {
						wfjob = (WorkflowJob) PersistenceManager.getReference()
								.getValue("WorkflowStatus", jobActionId, "", null);
					} catch (CGHException e) {
						e.printStackTrace();
					} catch (IncompleteImportException e) {
						e.printStackTrace();
					}

					// Single-record jobs lose their workflow job and folders; jobs with more
					// records keep them, and only their first record was removed.
					if (jobActionId != null
							&& isJobHasOneRecordList.get(i)
									.booleanValue()) {
						WorkflowJobConsoleObject
								.deleteWorkflowJob(jobActionId);
						try {
							//delete output sample dir and report also
							if (wfjob != null) {
								deleteWorkflowOutputFolders(wfjob);	
							}						
						} catch (Exception e) {
							e.printStackTrace();
						}
						 
					}

				}
				// Flags the workspace so that queries are re-run now that records have changed.
				ws.set(CytoWorkspaceKeys.REEXECUTE_QUERIES_AFTER_RECORDS_CHANGED,
						true);
				// A microarray is deleted only when its deletable count equals the length of its
				// job list in the per-microarray map; for example, if array A lists 3 jobs and 2
				// were deleted, A stays, while 3 of 3 deletes A and its folders.
				if (multiRecordSelected) {
					Map jobIdMap = null;
					Object object = ws
							.get(CytoWorkspaceKeys.SAMPLE_UTILITY_MICROARRAY_PER_JOBS_MAP);
					if (object != null && object instanceof Map) {
						jobIdMap = (Map) object;
					}

					if (jobIdMap != null) {
						Set entries = jobCountMap.entrySet();
						for (Iterator itr = entries.iterator(); itr.hasNext();) {
							Map.Entry itrMapEntry = (Map.Entry) itr.next();
							String arrayId = (String) itrMapEntry.getKey();
							Integer assignedJobActionCount = (Integer) itrMapEntry
									.getValue();
							ArrayList jobActionIdList = (ArrayList) jobIdMap
									.get(arrayId);
							
							wfjob = null;
							try {
								wfjob = (WorkflowJob) PersistenceManager.getReference()
										.getValue("WorkflowStatus", arrayId, "", null);
							} catch (CGHException e) {
								e.printStackTrace();
							} catch (IncompleteImportException e) {
								e.printStackTrace();
							}

							if (assignedJobActionCount
									.intValue() == jobActionIdList.size()) {
								CytoUtil.deleteMicroArrayByID(
										arrayId, jobActionIdList, true);
								try {
									//delete output sample dir and report also
									if (arrayId != null
											&& wfjob != null) {
										deleteWorkflowOutputFolders(wfjob);	
									}						
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}

					CGHJOptionPane
							.showMessageDialog(
									CGHUIManager.frame,
									CGHMessages
											.getMessage(80937),
									CGHMessages
											.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);

				} else {
					// Single-microarray case: the array is deleted only when every listed job was
					// deletable; for example, with 4 jobs of which 1 was kept, 3 is not equal to
					// 4, so the array stays.
					if (runningCheckJobCount == jobIdList.size()) {
						ArrayList jobActionList = new ArrayList(deletableJobIds);

						WorkflowJob arrayJob = null;
						try {
							arrayJob = (WorkflowJob) PersistenceManager.getReference()
									.getValue("WorkflowStatus", selectedMicroArrayId, "", null);
						} catch (CGHException e) {
							e.printStackTrace();
						} catch (IncompleteImportException e) {
							e.printStackTrace();
						}
						CytoUtil.deleteMicroArrayByID(
								selectedMicroArrayId, jobActionList, true);
						try {
							//delete output sample dir and report also
							if (selectedMicroArrayId != null
									&& arrayJob != null) {								
								deleteWorkflowOutputFolders(arrayJob);	
								
							}						
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					CGHJOptionPane
							.showMessageDialog(
									CGHUIManager.frame,
									CGHMessages
											.getMessage(80937),
									CGHMessages
											.getMessage(6131),
									JOptionPane.INFORMATION_MESSAGE);
				}

				// Commands run in order: DELETE_DESIGN when the workspace asks for it, then save,
				// navigator refresh and detail view, and finally the dialog closes.
				ws.set(500020, true);

				Object object = ws
						.get(CytoWorkspaceKeys.IS_TO_DELETE_DESIGN);
				if(object!=null && ((Boolean)object)){
					callCommand(new String[] { "DELETE_DESIGN" });
				}
				callCommand(new String[] { "SAVE_APPLICATION_DATA_CONFIG" });
				callCommand(new String[] { "UPDATE_NAVIGATOR" });
				callCommand(new String[] { "VIEW_DETAILS_IN_PANEL" });
				close();
			}
		}

	}


	/**
	 * delete the output folder of workflow job and on basis of samples present or not in the results folder the 
	 * reports will be deleted if there is no sample present.
	 * @param wfjob
	 */
	public static void deleteWorkflowOutputFolders(WorkflowJob wfjob) {
		// Sample folder is JOB_OUTPUT_DIR/JOB_OUTPUT_FOLDER_NAME/Samples/<SAMPLE_OUTPUT_DIR, or
		// GLOBAL_DISPLAY_NAME when that is absent>; for example, "/out", "run1" and display name
		// "S1" give "/out/run1/Samples/S1".
		Map workPropertyMap = null;	
		try {
			workPropertyMap = wfjob.getProperties();	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sampleName ="";String reportName = "";String samplePath="";String reportDisplayPath="";
		String reportPath="";String samplesFolderPath="";String jobFolderPath="";		

		sampleName =  (workPropertyMap.get("SAMPLE_OUTPUT_DIR")==null)?
				(String)workPropertyMap.get("GLOBAL_DISPLAY_NAME"):(String)workPropertyMap.get("SAMPLE_OUTPUT_DIR");
		samplePath = (String)workPropertyMap.get("JOB_OUTPUT_DIR");
		samplePath = samplePath + "/" 
				+ (String)workPropertyMap.get("JOB_OUTPUT_FOLDER_NAME")+
				"/" + "Samples/"+sampleName;
		samplePath = CGHUtil.convertForwardToBackwardSlashForMac(samplePath);

		// to delete report folder of the workflow
		reportPath = CGHUtil.getCommonStorageReportPath(wfjob.getName(),wfjob.getJobId());
		reportPath = CGHUtil.convertForwardToBackwardSlashForMac(reportPath);

		reportName = (String)workPropertyMap.get("GLOBAL_DISPLAY_NAME");
		reportDisplayPath = reportPath + "/"  +reportName;
		reportDisplayPath = CGHUtil.convertForwardToBackwardSlashForMac(reportDisplayPath);
		
		samplesFolderPath = (String)workPropertyMap.get("JOB_OUTPUT_DIR");			
		samplesFolderPath = samplesFolderPath + "/" +
				(String)workPropertyMap.get("JOB_OUTPUT_FOLDER_NAME")+
				"/" + "Samples" ;
		samplesFolderPath = CGHUtil.convertForwardToBackwardSlashForMac(samplesFolderPath);
		
		// Deletes from the innermost folder outward: the sample folder, then Samples if it is now
		// empty, then the report subfolder, then the job folder if it is empty. Each emptiness
		// check depends on the deletions before it.
		if(samplePath!=null){//delete the sample folder of the results
			CGHUtil.deleteFile(samplePath);
		}
		if(samplesFolderPath!=null&&CGHUtil.isSamplesFolderEmpty(samplesFolderPath)){//if no sample present in all the arrays  
			//delete the samples folder of results
			CGHUtil.deleteFile(samplesFolderPath);
		}
		if(reportPath!=null){
			CGHUtil.deleteFile(reportDisplayPath);
		}
		jobFolderPath=(String)workPropertyMap.get("JOB_OUTPUT_DIR");		
		jobFolderPath = jobFolderPath + "/" + 
				(String)workPropertyMap.get("JOB_OUTPUT_FOLDER_NAME");
		jobFolderPath = CGHUtil.convertForwardToBackwardSlashForMac(jobFolderPath);

		if(jobFolderPath!=null &&	CGHUtil.isOutputFolderEmpty(jobFolderPath)){
			//delete the results folder of the job
			CGHUtil.deleteFile(jobFolderPath);
		}
		//Deleting the report folder a given job report path 
		int  samplecount=0;
		// The report root is deleted only when it holds no subdirectory other than "Signed Off
		// Images"; plain files are not counted, and a null listing skips the step.
		if(reportPath != null) {
			File file = CytoUtil.getCanonicalizedFile(null, reportPath, true);
			if(file.listFiles()!=null) {
				for (File eachSample : file.listFiles()) {
					if(eachSample.isDirectory() && !(eachSample.getName()).equals("Signed Off Images")){
						samplecount++;
					}
				}

				if(samplecount==0){
					CGHUtil.deleteFile(reportPath);
				}
			}

		}
	}

	/**
	 * Check if user trying to delete the records which are opened in MSV
	 * @return true if a checked record is opened in MSV
	 */
	private boolean validateForCheckedRecordsOpenedInMSV() {
		// Returns true only when running from multisample triage with the stacked view open and
		// some record of a checked job matches an opened record by id, ignoring case; the loop
		// stops at the first such job.
		boolean skipCheckedRecords = false;
		for(int cnt = 0; cnt < jobIdList.size(); cnt++) {
			String jobActionId = jobIdList.get(cnt);
			if(checkButtons[cnt].isSelected()) {
				List listOfRecords = CGHUtil.getRecordsForJob(jobActionId);
				Boolean isRunningFromMSV = (Boolean)ws.get(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE);
				boolean runningCheckedInRecord = false;
				for(Object recObj : listOfRecords) {
					com.telvizo.cgh.dal.entity.Record record = (com.telvizo.cgh.dal.entity.Record) recObj;
					if(isRunningFromMSV != null  &&  isRunningFromMSV  &&  CGHUtil.isStackedViewOpen()) {
						for(Object openedRecord : StackedTriageView.getInstance().getStackedMediator().getRecords()) {
							if(((com.telvizo.cgh.dal.entity.Record) openedRecord).getRecordId().equalsIgnoreCase(record.getRecordId())) {
								runningCheckedInRecord = true;
								break;
							}
						}
					} 
				}
				if(isRunningFromMSV != null && isRunningFromMSV && runningCheckedInRecord) {
					skipCheckedRecords = true;
					break;
				}
			}
		}
		return skipCheckedRecords;
	}
	
	/**
	 * Table model whose column 0 is computed live from the selection state and whose other columns
	 * come from mData, filled once by setValue.
	 */
	private class SelectExperimentModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		/**
		 * Rows by 6 or 7 columns; the column 0 entries stored here are never read, because
		 * getValueAt computes that column.
		 */
		Object mData[][];

		public SelectExperimentModel() {

		}

		/**
		 * Falls back to 0 rows if the job list cannot be read, for example when it is null.
		 */
		public int getRowCount() {

			try {

				return jobIdList.size();

			} catch (final Exception e) {
				return 0;

			}

		}

		public int getColumnCount() {

			try {
				// Seven columns only in multi-record mode, where column 6 holds the microarray
				// text.
				return multiRecordSelected ? 7 : 6;

			} catch (final Exception e) {

				return 0;

			}

		}

		public Object getValueAt(int rowIndex, int vColIndex) {

			// Rows past the end of the job list give "" for data columns rather than failing.
			switch (vColIndex) {

			case 0: // selection
				if (!isDeleteRecordFlag) {
					if (selectedIndex != null
							&& selectedIndex.intValue() == rowIndex) {
						return true;
					} else {
						return false;
					}
				} else {
					return checkButtons[rowIndex].isSelected();
				}
			case 1: // job name

				if ((jobIdList != null && jobIdList.size() > rowIndex)) {

					return mData[rowIndex][vColIndex];

				} else {
					return "";
				}

			case 2: // status

				if ((jobIdList != null && jobIdList.size() > rowIndex)) {

					return mData[rowIndex][vColIndex];

				} else {
					return "";
				}

			case 3: // assigned user

				if ((jobIdList != null && jobIdList.size() > rowIndex)) {

					return mData[rowIndex][vColIndex];

				} else {
					return "";
				}

			case 4: // QC flag

				if ((jobIdList != null && jobIdList.size() > rowIndex)) {

					return mData[rowIndex][vColIndex];

				} else {
					return "";
				}
			case 5: // analysis method

				if ((jobIdList != null && jobIdList.size() > rowIndex)) {

					return mData[rowIndex][vColIndex];

				} else {
					return "";
				}
			case 6: // microarray

				if ((jobIdList != null && jobIdList.size() > rowIndex)) {

					return mData[rowIndex][vColIndex];

				} else {
					return "";
				}

			default:
				return "";

			}
		}

		/**
		 * Only a true value in column 0 in selection mode moves selectedIndex; in delete mode the
		 * editor has already changed the shared check box, so only the redraw below matters.
		 */
		public void setValueAt(Object value, int rowIndex, int vColIndex) {
			if (vColIndex == 0 && (value instanceof Boolean)) {
				if ((Boolean) value == true && !isDeleteRecordFlag) {
					selectedIndex = rowIndex;
				}
			}
			// A full data-changed event redraws every row, so the radio button that was turned off
			// also repaints.
			fireDataModified();
		}

		/**
		 * Loads rows on a separate thread but joins it at once, so the method returns only after
		 * every row is loaded. A CGHException or IncompleteImportException ends the loop, leaving
		 * the remaining rows null.
		 */
		public void setValue() {

			if (multiRecordSelected) {
				mData = new Object[jobIdList.size()][7];
			} else {
				mData = new Object[jobIdList.size()][6];
			}

			Thread rowLoader = new Thread() {
				public void run() {

					try {

						int i = 0;

						for (String jobId : jobIdList) {
							String sampleName = "";
							// Per-job microarray id and sample text are resolved only in
							// multi-record mode; otherwise sampleName stays "".
							String selId = selectedMicroArrayId;
							if (multiRecordSelected) {
								selId = jobMicroarrayMap.get(jobId);
								sampleName = arrayIdJobMap.get(selId);
							}

							String jobName = "";
							if (jobId != null) {
								try {
									jobName = (String) PersistenceManager
											.getReference().getValue(
													"WorkflowStatus", jobId,
													"name", null);
								} catch (Exception e) {
									e.printStackTrace();
									jobName = "";
								}
							}

							List listOfRecords = (List) PersistenceManager.getReference()
									.getValue("Record", null,
											"WORKFLOW_JOB", jobId);

							String status;
							String assignedTo;
							// A job with no records takes its status and user from the workflow
							// status entry; otherwise both come from its first record.
							if (listOfRecords.isEmpty()) {
								status = WorkFlowManager
										.getWorkflowStateString((Integer) PersistenceManager
												.getReference()
												.getValue(
														"WorkflowStatus",
														jobId,
														"status",
														null));
								assignedTo = AbstractPersistenceType
										.getInstance()
										.getUserNameForPersonId(
												(String) PersistenceManager
														.getReference()
														.getValue(
																"WorkflowStatus",
																jobId,
																"getUserIdForWorkflow",
																null));
							} else {
								status = ((com.telvizo.cgh.dal.entity.Record) listOfRecords
										.get(0)).getTriageRecordStatus();
								assignedTo = AbstractPersistenceType
										.getInstance()
										.getUserNameForPersonId(
												((com.telvizo.cgh.dal.entity.Record) listOfRecords
														.get(0)).getUserId());
							}

							// Analysis method is the name of the workflow attached to the job, or
							// "" when there is none.
							Object object = PersistenceManager.getReference()
									.getValue("WorkflowStatus", jobId,
											"DNAx_WORKFLOW",null);
							String workflowName = "";
							if (object != null) {
								WorkflowEntity workflowEntity = (WorkflowEntity) object;
								workflowName = workflowEntity.getWorkflow().getName();				
							}
							// Missing QC flags show as "NA".
							String qcFlag = "";
							if(jobQCFlagMap!=null){
								qcFlag=jobQCFlagMap.get(jobId);
								if(qcFlag==null){
									qcFlag="NA";
								}
							}
							mData[i][0] = false;
							mData[i][1] = jobName;
							mData[i][2] = status;
							mData[i][3] = assignedTo;
							mData[i][4] = qcFlag;
							mData[i][5] = workflowName;
							if (multiRecordSelected)
								mData[i][6] = sampleName;
							i++;

						}

					} catch (CGHException | IncompleteImportException e) {
						e.printStackTrace();
					}
				
				}

			};

			rowLoader.start();

			try {
				rowLoader.join();
			} catch (final InterruptedException e2) {
				e2.printStackTrace();
			}

		}

		/**
		 * Header text; column 3 comes from the message table, the others are fixed strings.
		 */
		public String getColumnName(int columnIndex) {

			switch (columnIndex) {

			case 0: 
				return "Select";
			case 1:
				return "Job Name";
			case 2: 
				return "Status";
			case 3:
				return CGHMessages.getMessage(80772);
			case 4:
				return "CGH&SNP QC Flag";
			case 5:
				return "Analysis Method";
			case 6:
				return "MicroArray";
			default:
				return "";

			}

		}

		/**
		 * Only the selection column can be edited.
		 */
		public boolean isCellEditable(int rowIndex, int vColIndex) {

			if (vColIndex == 0)
				return true;

			return false;

		}

		public void fireDataModified() {

			fireTableDataChanged();

		}

		/**
		 * Column 0 is fixed at 60 pixels; columns 1 to 5 get minimum and preferred widths, and
		 * column 6, when present, keeps the table defaults.
		 */
		private void setWidth() {

			final TableColumnModel tcm = table.getColumnModel();

			tcm.getColumn(0).setMinWidth(60);
			tcm.getColumn(0).setMaxWidth(60);
			tcm.getColumn(1).setMinWidth(120);
			tcm.getColumn(2).setMinWidth(70);
			tcm.getColumn(3).setMinWidth(80);
			tcm.getColumn(4).setMinWidth(80);
			tcm.getColumn(5).setMinWidth(120);
			

			tcm.getColumn(1).setPreferredWidth(160);
			tcm.getColumn(2).setPreferredWidth(100);
			tcm.getColumn(3).setPreferredWidth(130);
			tcm.getColumn(4).setPreferredWidth(110);
			tcm.getColumn(5).setPreferredWidth(160);
		}

	}

	/**
	 * Returns the row's own radio button after syncing it from the cell value, so painting also
	 * sets the button state inside the group.
	 */
	class RadioButtonRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value == null) {
				return null;
			}

			if (((Boolean) value).booleanValue()) {
				buttons[row].setSelected(true);
			} else {
				buttons[row].setSelected(false);
			}

			if (isSelected) {
				buttons[row].setForeground(table.getSelectionForeground());
				buttons[row].setBackground(table.getSelectionBackground());
			} else {
				buttons[row].setForeground(table.getForeground());
				buttons[row].setBackground(table.getBackground());
			}
			buttons[row].setHorizontalAlignment(SwingConstants.CENTER);
			return buttons[row];
		}
	}

	/**
	 * Registers as item listener on the row's button while editing, so any click ends the edit at
	 * once; getCellEditorValue then removes the listener and reports the button state, which
	 * JTable passes to setValueAt.
	 */
	public class RadioButtonEditor extends DefaultCellEditor implements
			ItemListener {
		private static final long serialVersionUID = 1L;

		public JRadioButton btn;

		public RadioButtonEditor(JCheckBox checkBox) {
			super(checkBox);
			btn = new JRadioButton();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			if (value == null)
				return null;
			// Added on every edit and removed in getCellEditorValue, so each button has at most
			// one copy of this listener after an edit ends.
			buttons[row].addItemListener(this);
			if (((Boolean) value).booleanValue()) {
				buttons[row].setSelected(true);
			} else {
				buttons[row].setSelected(false);
			}

			// btn points at the edited row's button so that getCellEditorValue reads and detaches
			// the right one; the button made in the constructor is replaced on the first edit.
			btn = buttons[row];

			btn.setHorizontalAlignment(SwingConstants.CENTER);
			return buttons[row];

		}

		public Object getCellEditorValue() {
			btn.removeItemListener(this);
			if (btn.isSelected()) {
				return true;
			}

			return false;
		}

		public void itemStateChanged(ItemEvent e) {
			super.fireEditingStopped();
		}

	}

	// For check box
	static class CheckBoxRenderer extends JCheckBox implements
			TableCellRenderer {
		private static final long serialVersionUID = 1L;

		/**
		 * Unlike the radio renderer, this one is a single check box reused to paint every row.
		 */
		public CheckBoxRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value == null) {
				return null;
			}

			if (((Boolean) value).booleanValue()) {
				this.setSelected(true);
			} else {
				this.setSelected(false);
			}

			return this;
		}
	}

	/**
	 * Same pattern as RadioButtonEditor, but on checkButtons; toggling the returned box changes
	 * the row's state directly, and that state is what okButtonClicked reads.
	 */
	public class CheckBoxEditor extends DefaultCellEditor implements
			ItemListener {
		private static final long serialVersionUID = 1L;

		public JCheckBox btn;

		public CheckBoxEditor(JCheckBox checkBox) {
			super(checkBox);
			btn = new JCheckBox();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {

			if (value == null)
				return null;
			checkButtons[row].addItemListener(this);
			if (((Boolean) value).booleanValue()) {
				checkButtons[row].setSelected(true);
			} else {
				checkButtons[row].setSelected(false);
			}

			btn = checkButtons[row];

			btn.setHorizontalAlignment(SwingConstants.CENTER);

			return checkButtons[row];

		}

		public Object getCellEditorValue() {
			btn.removeItemListener(this);
			if (btn.isSelected()) {
				return true;
			}

			return false;
		}

		public void itemStateChanged(ItemEvent e) {
			super.fireEditingStopped();
		}

	}
}
