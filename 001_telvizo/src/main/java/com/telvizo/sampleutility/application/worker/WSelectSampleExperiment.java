/*
 * Shows a dialog that lists the workflow jobs of a microarray in a table, in one of two modes set
 * by a workspace flag read in the constructor: pick one job with radio buttons, or tick jobs whose
 * records are to be deleted. createUI reads the job ids and lookup maps from the shared workspace
 * and builds one button per job. SelectExperimentModel then loads the row data on a helper thread
 * that it joins before the table is built. The renderers, editors and table model share the
 * per-row button arrays, so a row's selection lives in those buttons or in selectedIndex. On OK,
 * select mode closes the dialog and may run a manual-fit command, while delete mode logs and
 * deletes records, jobs, microarrays and output folders, then runs refresh commands.
 */
package com.telvizo.sampleutility.application.worker;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.dal.entity.Record;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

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
import javax.swing.border.EtchedBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Both modes share one layout; isDeleteRecordFlag decides the title, label text, column-0 renderer
 * and editor, and what OK does.
 */
public class WSelectSampleExperiment extends CGHDialog {
	private JButton okButton;
	private JButton cancelButton;
	private JTable table;
	/**
	 * Starts at 0, so the first row's radio button is selected by default; setValueAt changes it
	 * only when a true value arrives for column 0 in select mode.
	 */
	private Integer selectedIndex = 0;
	/**
	 * Allocated only in select mode, one per entry of jobIdList and indexed by table row; the
	 * radio renderer and editor hand these same instances to the table.
	 */
	JRadioButton[] buttons;
	/**
	 * Allocated only in delete mode, one per job row; the check box editor writes into them and
	 * getValueAt, the select buttons and okButtonClicked read them.
	 */
	JCheckBox[] checkButtons;
	WorkSpace ws = WorkSpace.getInstance();
	/**
	 * Replaced by the workspace map when one is present; jobs with no entry show "NA" in the QC
	 * flag column.
	 */
	Map<String, String> jobQCFlagMap = new HashMap<String, String>();
	private String selectedMicroArrayId;
	private ArrayList<String> jobIdList;
	/**
	 * Maps job id to microarray id and is used only when multiRecordSelected is true;
	 * arrayIdJobMap then maps that microarray id to the value shown in the extra MicroArray
	 * column.
	 */
	private Map<String, String> jobMicroarrayMap = null;
	private Map<String, String> arrayIdJobMap = null;
	/**
	 * True only in delete mode with a non-empty jobMicroarrayMap; it adds a seventh column, widens
	 * the scroll pane and makes each job resolve its own microarray id.
	 */
	private boolean multiRecordSelected = false;
	private Boolean isDeleteRecordFlag = false;
	/**
	 * Captured in getMainPanel, and only when the QC flag is not set, then read again by
	 * okButtonClicked to decide whether to run the manual reassign command.
	 */
	Object manualFitCalled = null;
	
	@Override
	public Dimension getDialogSize() {
		return null;
	}

	public WSelectSampleExperiment() {
		// The mode is read once, before createUI, so the title, label, renderers and OK handling
		// all agree; a missing entry means select mode.
		isDeleteRecordFlag = (Boolean) ws.get(31174);
		
		if (isDeleteRecordFlag == null) {
			isDeleteRecordFlag = false;
		}
	}

	@Override
	public String setDialogTitle() {
		if (!isDeleteRecordFlag) {
			return CGHMessages.getMessage(31515);
		} else {
			return CGHMessages.getMessage(32011);
		}
	}

	@Override
	public void dialogClosing() {
		// Clearing the manual-fit flag means the next getMainPanel call will not show the
		// manual-fit label unless some other code sets the flag again.
		ws.set(CytoWorkspaceKeys.MANUAL_FIT_CALLED, false);
	}
	
	@Override
	public void dialogClosed() {
		// Clears the job list entry and the delete-mode flag, so the next dialog opens in select
		// mode unless the caller sets both again before showing it.
		ws.set(30560, null);
		ws.set(31174, false);
	}

	@Override
	public boolean closeOnSuccess() {
		// OK and Cancel call close() themselves, and a cancelled delete confirmation leaves the
		// dialog open for another try.
		return false;
	}

	@Override
	public void setDataInWorkSpace(WorkSpace workspace) {

	}

	@Override
	public void showDataInDialog(WorkSpace workspace) {

	}

	@Override
	public void createUI(JPanel pane) {
		// The selected microarray id is the fallback for every job when multiRecordSelected is
		// false.
		selectedMicroArrayId = (String) ws.get(30556);
		
		Object jobMap = ws.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_ARRAY_ID_EXPERIMENT_RESULT_ID_MAP);
		if (jobMap instanceof Map) {
			arrayIdJobMap = (Map<String, String>) jobMap;
		}
		
		Object jobMicroarrayObject = ws.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_ID_EXPERIMENT_RESULT_ID_MAP);
		if (jobMicroarrayObject instanceof Map) {
			jobMicroarrayMap = (Map<String, String>) jobMicroarrayObject;
		}
		
		// Without a job list the method returns before any layout is built, leaving the pane empty
		// and both button arrays null.
		Object list = ws.get(30560);
		if (list == null) {
			return;
		}
		
		Object jobQCFlag = ws.get(CytoWorkspaceKeys.JOB_QC_FLAG_MAP);
		if (jobQCFlag != null) {
			jobQCFlagMap = (Map<String, String>) jobQCFlag;
		}
		
		// The workspace value must be an ArrayList of job id strings; its order fixes the row
		// order and the indexes into both button arrays.
		jobIdList = (ArrayList<String>) list;
		
		if (!isDeleteRecordFlag) {
			// The ButtonGroup allows at most one radio button to be selected, matching the single
			// selectedIndex.
			ButtonGroup bg = new ButtonGroup();
			buttons = new JRadioButton[jobIdList.size()];
			
			for (int i = 0; i < jobIdList.size(); i++) {
				buttons[i] = new JRadioButton();
				bg.add(buttons[i]);
			}
		} else {
			
			// The multi-microarray check happens only in delete mode, so select mode always uses
			// six columns.
			if (jobMicroarrayMap != null && jobMicroarrayMap.size() > 0) {
				multiRecordSelected = true;
			}
			checkButtons = new JCheckBox[jobIdList.size()];
			for (int i = 0; i < jobIdList.size(); i++) {				
				checkButtons[i] = new JCheckBox();
			}
		}
		
		pane.setLayout(new GridBagLayout());

		// The main panel is row 0 and stretches both ways; the button panel is row 1 and stretches
		// only horizontally.
		pane.add(getMainPanel(), new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, 
				 GridBagConstraints.BOTH, new Insets(10, 10, 0, 10), 0, 0));
		pane.add(getButtonPanel(), new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.CENTER,
				 GridBagConstraints.HORIZONTAL, new Insets(5, 1, 5, 5), 0, 0));
		dlg.setResizable(true);

	}

	private Component getButtonPanel() {
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.TRAILING, 8, 2));
		
		// When the QC flag is set, the Select All button is left out and the panel gets a
		// right-aligned layout instead of the trailing one.
		Boolean bQcFlagCalled = (Boolean) ws.get(CytoWorkspaceKeys.QC_FLAG_CALLED);
		if (bQcFlagCalled !=null  && bQcFlagCalled) {
			FlowLayout flw = new FlowLayout(FlowLayout.RIGHT, 10, 1);
			panel.setLayout(flw);
		} else {
			JButton selectAllBtn = new JButton(CGHMessages.getMessage(80055));
			selectAllBtn.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					// The null guard means that in select mode the loop does nothing and only
					// refreshes the table; the refresh makes column 0 re-read each check box.
					for ( int i = 0 ; checkButtons != null && i < checkButtons.length ; i++){
		                   checkButtons[i].setSelected(true);
		                }
					((AbstractTableModel)table.getModel()).fireTableDataChanged();
				}
			});
			selectAllBtn.setMnemonic(KeyEvent.VK_S);
			panel.add(selectAllBtn);
		}
		
		JButton selectNoneBtn = new JButton(CGHMessages.getMessage(80056));
		selectNoneBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				for ( int i = 0 ; checkButtons != null && i < checkButtons.length ; i++){
	                   checkButtons[i].setSelected(false);
	                }
				((AbstractTableModel)table.getModel()).fireTableDataChanged();
			}
		});
		selectNoneBtn.setMnemonic(KeyEvent.VK_E);
		panel.add(selectNoneBtn);
		
		okButton = new JButton(CGHMessages.getMessage(5012));
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				okButtonClicked();
			}
		});
		okButton.setMnemonic(KeyEvent.VK_D);
		panel.add(okButton);

		cancelButton = new JButton(CGHMessages.getMessage(5123));
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Resets the manual-fit flag the same way dialogClosing does, so cancelling never
				// leaves a pending manual fit.
				ws.set(CytoWorkspaceKeys.MANUAL_FIT_CALLED, false);
				close();
			}
		});
		cancelButton.setMnemonic(KeyEvent.VK_C);
		panel.add(cancelButton);

		return panel;
	}

	private Component getMainPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		JLabel label = new JLabel();
		// Label text order: the QC flag wins, then the manual-fit flag, then the mode.
		Boolean bQcFlagCalled = (Boolean) ws.get(CytoWorkspaceKeys.QC_FLAG_CALLED);
		if (bQcFlagCalled !=null  && bQcFlagCalled) {
			label.setText(CGHMessages.getMessage(80771));
		} else {
			manualFitCalled = ws.get(CytoWorkspaceKeys.MANUAL_FIT_CALLED);
			if (manualFitCalled != null && ((Boolean) manualFitCalled)
					.booleanValue()) {
				label.setText(CGHMessages
						.getMessage(80718));
			} else if (!isDeleteRecordFlag) {
				label.setText(CGHMessages.getMessage(31514));
			} else {
				label.setText(CGHMessages.getMessage(32012));
			}
		}
		
		label.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
		panel.add(label, new GridBagConstraints(0, 0, 1, 1, 1, 0.1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(2, 5, 5, 5), 0, 0));

		// setValue blocks until the rows are loaded, so the model already holds data when the
		// JTable is built from it.
		SelectExperimentModel model = new SelectExperimentModel();
		model.setValue();
		table = new JTable(model);

		TableColumn column = null;
		// Column 0 gets a radio or check box renderer and editor to match the mode; both editors
		// pass a throwaway JCheckBox to the DefaultCellEditor base.
		column = table.getColumnModel().getColumn(0);
		if (!isDeleteRecordFlag) {
			column.setCellRenderer(new RadioButtonRenderer());
			column.setCellEditor(new RadioButtonEditor(new JCheckBox()));
		} else {
			column.setCellRenderer(new CheckBoxRenderer());
			column.setCellEditor(new CheckBoxEditor(new JCheckBox()));
		}
		
		// setWidth reads the table field, so it must run after the table is assigned.
		model.setWidth();
		// Zeroing the select column comes after setWidth, because setWidth pins its minimum and
		// maximum to 60 and would otherwise undo the hiding.
		if (bQcFlagCalled !=null  && bQcFlagCalled) {
			column.setWidth(0);
			column.setMinWidth(0);
			column.setMaxWidth(0);
		}
		
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(20);
		CGHUtil.setCytoHeaderRendererForTable(table, false);
		JScrollPane scrollPane = new JScrollPane(table);
		
		// The wider preferred size leaves room for the seventh MicroArray column.
		if (multiRecordSelected) {
			scrollPane.setPreferredSize(new Dimension(1100, 200));
		} else {
			scrollPane.setPreferredSize(new Dimension(850, 200));
		}		
		
		panel.add(scrollPane, new GridBagConstraints(0, 1, 2, 1, 1.0, 1.0, GridBagConstraints.NORTH, GridBagConstraints.BOTH, new Insets(2, 5, 2, 1), 0, 0));
		
		return panel;
	}

	/**
	 * Select mode checks the choice and may run a manual-fit command; delete mode checks, asks for
	 * confirmation, deletes in two passes, then refreshes the application.
	 */
	private void okButtonClicked() {
		
		WorkflowJob workflowJob = null;
		getPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// This flag is set before the mode branch, so it is set in both modes and even when a
		// validation step returns early.
		ws.set(CytoWorkspaceKeys.IS_SAMPLE_DELETED, true);
		
		if (!isDeleteRecordFlag) {
			// Each early return resets the dialog cursor, which was set to wait above.
			if (selectedIndex == null) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(80264), "Error", 
						 JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
	
			// The dialog closes first; then the main frame's glass pane is shown with a wait
			// cursor while the command runs.
			close();
			JFrame frame = CGHUIManager.frame;
			((JComponent) frame.getGlassPane()).setOpaque(true);
			frame.getGlassPane().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			frame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			((JComponent) frame.getGlassPane()).setOpaque(false);
			frame.getGlassPane().setVisible(true);
			frame.invalidate();
			try {
				ws.get(CytoWorkspaceKeys.CURRENT_RECORD_LIST);
				// Only a manual-fit session triggers the reassign command, after which another
				// workspace entry is set to false.
				if (manualFitCalled != null
						&& ((Boolean) manualFitCalled).booleanValue()) {
					callCommand(new String[] { "MANUALLY_REASSIGN_PEAKS_DIALOG" });
					ws.set(30561, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// recordLogIdList holds job ids of deletable jobs; singleRecordList is parallel to it,
			// and jobNoOfRecordMap counts deletable jobs per microarray id.
			int deletableJobCount = 0;
			Map<String,Integer> jobNoOfRecordMap = new HashMap<String,Integer>();
			boolean isRecordCheckedOut = false;
			ArrayList<String> recordLogIdList = new ArrayList<>();
			ArrayList<Boolean> singleRecordList = new ArrayList<>();
			int chosenOption = -1;
			
			// The delete is refused outright if any checked job has a record open in the stacked
			// view.
			boolean isOpenedInMSV = validateForCheckedRecordsOpenedInMSV();
			if (isOpenedInMSV) {
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(83556),
						CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}
			
			// First pass: classifies each checked job as checked out or deletable without changing
			// anything.
			for (int rowIndex = 0; rowIndex < jobIdList.size(); rowIndex++) {
				String selectedJobId = jobIdList.get(rowIndex);
				
				if (checkButtons[rowIndex].isSelected()) {// selected records jobs
					String microarrayId = selectedMicroArrayId;
	
					if (multiRecordSelected) {
						microarrayId = jobMicroarrayMap.get(selectedJobId);
					}
					
					List<Record> records = CGHUtil.getRecordsForJob(selectedJobId);
					boolean isJobRecordCheckedOut = false;
					// Checked-out status comes only from the job's first record; a job with no
					// records counts as not checked out.
					if (!records.isEmpty()) {
						isJobRecordCheckedOut = records.get(0).isCheckOut();
						isRecordCheckedOut = isRecordCheckedOut || isJobRecordCheckedOut;
					}
					if (!isJobRecordCheckedOut) {
						recordLogIdList.add(selectedJobId);
						// A size of zero also counts as single, so a job with no records later has
						// its workflow job and folders deleted.
						if (records.size() <= 1) {
							singleRecordList.add(true);
						} else {
							singleRecordList.add(false);
						}
						deletableJobCount++;	
						Integer rows = jobNoOfRecordMap.get(microarrayId);							
						// Counts deletable jobs per microarray: a missing entry becomes 1, an
						// existing 2 becomes 3.
						rows = (rows == null || rows == 0) ? 1 : rows + 1;
						jobNoOfRecordMap.put(microarrayId, rows);
					}
				}
			}
			
			// Four outcomes: nothing deletable and nothing checked out is an error; deletable jobs
			// with none checked out get a warning confirm; deletable jobs with some checked out
			// get a question confirm; only checked-out jobs is an error. Example: three checked
			// jobs, one checked out, gives deletableJobCount 2 and the question confirm.
			if (!isRecordCheckedOut && deletableJobCount == 0) {
				CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(80799), 
						CGHMessages.getMessage(80797), JOptionPane.ERROR_MESSAGE);
				getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				return;
			}else if (!isRecordCheckedOut &&  deletableJobCount > 0) {
				chosenOption = CGHJOptionPane.showOptionDialog(dlg, CGHMessages.getMessage(80800), 
						CGHMessages.getMessage(80797), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE,null, null, null);
				getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
			else if (isRecordCheckedOut &&  deletableJobCount > 0) {
			 chosenOption = CGHJOptionPane.showOptionDialog(dlg, CGHMessages.getMessage(80795), 
					CGHMessages.getMessage(80797), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,null, null, null);
            getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			
			} else {
					CGHJOptionPane.showMessageDialog(dlg, CGHMessages.getMessage(80798), 
							CGHMessages.getMessage(80797), JOptionPane.ERROR_MESSAGE);
					getPane().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
					chosenOption = JOptionPane.NO_OPTION;
					
				
			}
				
			// JOptionPane.OK_OPTION and YES_OPTION are both 0, so pressing OK in the OK/Cancel
			// confirm passes this test.
			if (chosenOption == JOptionPane.YES_OPTION) {
				// Second pass over only the deletable jobs; index i also selects the matching
				// singleRecordList entry.
				for (int i = 0; i < recordLogIdList.size(); i++) {
					String selectedJobId = recordLogIdList.get(i);
					
					String microarrayId = selectedMicroArrayId;
			
					if (multiRecordSelected) {
						microarrayId = jobMicroarrayMap.get(selectedJobId);
					}
					
					// Only the first record of the job is logged and deleted; the log entry is
					// written before the delete while the record still holds its details.
					List<Record> records = CGHUtil.getRecordsForJob(selectedJobId);
					if (!records.isEmpty()) {
						Record rcd = records.get(0);
						try {
							RecordLog recordLog = new RecordLog();
							recordLog.setRecordId(rcd.getRecordId());
							// The sample info is the design id, genome build and microarray name,
							// separated by single spaces.
							String sampleInfo = rcd.getDesignId() +" "+rcd.getGenomeBuild()+" "+ ws.getMicroArrays().getMicroArrayByID(microarrayId).getName();
							recordLog.setSampleInfo(sampleInfo);
							recordLog.setJobName((String) PersistenceManager.getReference().getValue("WorkflowStatus", selectedJobId, "name", null));
							recordLog.setStatus(CGHMessages.getMessage(81094));
							recordLog.setTimeStamp(Calendar.getInstance(Locale.ENGLISH).getTime());
							recordLog.setRecordOwner(CGHUtil.getCurrentUser());
							// Logging failures are only printed, and the record is still deleted
							// below.
							CGHUtil.addRecordLogEntry(recordLog);
						} catch (CGHException e) {
							e.printStackTrace();
						} catch (IncompleteImportException e) {
							e.printStackTrace();
						}
						rcd.delete();
					}
					workflowJob = null;
					try {
						// The workflow job is read before deleteWorkflowJob runs so that its
						// properties are still there for the folder cleanup.
						workflowJob = (WorkflowJob) PersistenceManager.getReference().getValue("WorkflowStatus", selectedJobId, "", null);
					} catch (CGHException e2) {
						e2.printStackTrace();
					} catch (IncompleteImportException e2) {
						e2.printStackTrace();
					}
			
					// Jobs with more than one record keep their workflow job and output folders;
					// only their first record was deleted.
					if(selectedJobId != null && singleRecordList.get(i)){
						// Here we have to delete the experiment as well
						WorkflowJobConsoleObject.deleteWorkflowJob(selectedJobId);
						
						try {
							if(workflowJob != null)
								deleteWorkflowOutputFolders(workflowJob);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}	
				}
				
				ws.set(CytoWorkspaceKeys.REEXECUTE_QUERIES_AFTER_RECORDS_CHANGED,true);
			
				// Per microarray, the number of deleted jobs is compared with the microarray's job
				// list. Example: a microarray with 3 listed jobs and 3 deleted is removed with its
				// folders; with 2 deleted it is kept.
				if (multiRecordSelected) {
					Map<String, ArrayList<String>> microArrayPerJobMap = null;
					Object map = ws.get(CytoWorkspaceKeys.SAMPLE_UTILITY_MICROARRAY_PER_JOBS_MAP);
					if (map instanceof Map) {
						microArrayPerJobMap = (Map<String, ArrayList<String>>) map;
					}
					if (microArrayPerJobMap != null) {
						for (Iterator<Map.Entry<String, Integer>> it =  jobNoOfRecordMap.entrySet().iterator(); it.hasNext();) {
							Map.Entry<String, Integer> entry = it.next();
							String microarrayId = entry.getKey();
							Integer deletedRecords = entry.getValue();
							ArrayList<String> jobLists = microArrayPerJobMap.get(microarrayId);
							workflowJob = null;
							try {
								// This looks up the workflow status by the microarray id rather
								// than a job id, for the microarray's own output folders.
								workflowJob = (WorkflowJob) PersistenceManager.getReference().getValue("WorkflowStatus", microarrayId, "", null);
							} catch (CGHException e2) {
								e2.printStackTrace();
							} catch (IncompleteImportException e2) {
								e2.printStackTrace();
							}
							// deletedRecords unboxes against the int size, so this is a numeric
							// comparison; a microarray missing from microArrayPerJobMap gives a
							// null jobLists here.
							if (deletedRecords == jobLists.size()) {
								CytoUtil.deleteMicroArrayByID(microarrayId, jobLists, true);
								
								try {
									if(microarrayId != null && workflowJob != null)
										deleteWorkflowOutputFolders(workflowJob);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					}
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80937),
							CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
				} else {
					// The microarray is deleted only when every listed job was deletable. Example:
					// 4 jobs listed and 1 checked out gives 3, not 4, so the microarray is kept.
					if (deletableJobCount == jobIdList.size()) {
						//delete entire microarray for all the selected experiments
						ArrayList<String> recordIdList = new ArrayList<String>(recordLogIdList);
						WorkflowJob microArraworkflowJob = null;
						try {
							microArraworkflowJob = (WorkflowJob) PersistenceManager.getReference()
									.getValue("WorkflowStatus", selectedMicroArrayId, "", null);
						} catch (CGHException e1) {
							e1.printStackTrace();
						} catch (IncompleteImportException e1) {
							e1.printStackTrace();
						}
						CytoUtil.deleteMicroArrayByID(selectedMicroArrayId, recordIdList, true);
						
						try {
							if(selectedMicroArrayId != null && microArraworkflowJob != null)
								deleteWorkflowOutputFolders(microArraworkflowJob);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(80937),
							CGHMessages.getMessage(6131), JOptionPane.INFORMATION_MESSAGE);
				}
			
				ws.set(500020, true);
				// The design is deleted only when the workspace asks for it, before the
				// configuration is saved.
				Object deleteDesignValue = ws.get(CytoWorkspaceKeys.IS_TO_DELETE_DESIGN);
				if (deleteDesignValue != null &&  ((Boolean) deleteDesignValue).booleanValue()) {
					
					callCommand(new String[] { "DELETE_DESIGN" });
				}
				// The config is saved, then the navigator and the details panel are refreshed, and
				// only then does the dialog close.
				callCommand(new String[] { "SAVE_APPLICATION_DATA_CONFIG" });
				callCommand(new String[] { "UPDATE_NAVIGATOR" });
				callCommand(new String[] { "VIEW_DETAILS_IN_PANEL" });
				close();// Close dialog
			} 
		}
	}

	/**
	 * Builds every path from the job's properties. The sample folder is SAMPLE_OUTPUT_DIR, or
	 * GLOBAL_DISPLAY_NAME when that is absent. Example: JOB_OUTPUT_DIR "/out",
	 * JOB_OUTPUT_FOLDER_NAME "run1" and GLOBAL_DISPLAY_NAME "S1" give "/out/run1/Samples/S1"
	 * before slash conversion. Folders are removed from the inside out, and parents only when
	 * empty.
	 */
	public static void deleteWorkflowOutputFolders(WorkflowJob workflowJob) {
		Map<String, String> multiSampleProperies = null;
		try {
			multiSampleProperies = workflowJob.getProperties();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String sampleName = (multiSampleProperies.get("SAMPLE_OUTPUT_DIR") == null) ? multiSampleProperies
				.get("GLOBAL_DISPLAY_NAME") : multiSampleProperies
				.get("SAMPLE_OUTPUT_DIR");
		String sampleOutputPath = CGHUtil
				.convertForwardToBackwardSlashForMac(multiSampleProperies
						.get("JOB_OUTPUT_DIR")
						+ "/"
						+ multiSampleProperies.get("JOB_OUTPUT_FOLDER_NAME")
						+ "/Samples/" + sampleName);
		
		String samplesOutputPath = CGHUtil
				.convertForwardToBackwardSlashForMac(multiSampleProperies
						.get("JOB_OUTPUT_DIR")
						+ "/"
						+ multiSampleProperies.get("JOB_OUTPUT_FOLDER_NAME")
						+ "/Samples");
		String reportsPath = CGHUtil.convertForwardToBackwardSlashForMac(CGHUtil.getCommonStorageReportPath(
						workflowJob.getName(), workflowJob.getJobId()));
		String reportsOutputPath = CGHUtil
				.convertForwardToBackwardSlashForMac(reportsPath
						+ "/"
						+ multiSampleProperies
								.get("GLOBAL_DISPLAY_NAME"));
		
		
		if (sampleOutputPath != null) {
			CGHUtil.deleteFile(sampleOutputPath);
		}
		if (samplesOutputPath != null){
			// The shared Samples folder is removed only once it is empty, so the folders of other
			// samples of the same job survive.
			if (CGHUtil.isSamplesFolderEmpty(samplesOutputPath)) {					
				CGHUtil.deleteFile(samplesOutputPath);
			}
		}
		if (reportsPath != null) {
			// This removes the sample's folder under the report path; the report root itself is
			// handled at the end.
			CGHUtil.deleteFile(reportsOutputPath);		
		}
		String outputFolderPath = CGHUtil.convertForwardToBackwardSlashForMac(multiSampleProperies
				.get("JOB_OUTPUT_DIR")+ "/"+	multiSampleProperies.get("JOB_OUTPUT_FOLDER_NAME"));
		
		
		if (outputFolderPath != null) {
			// The job output folder goes only when nothing is left in it after the sample
			// deletions above.
			if(CGHUtil.isOutputFolderEmpty(outputFolderPath)){
				CGHUtil.deleteFile(outputFolderPath);
			}
		}
		
		// Counts report subdirectories other than "Signed Off Images"; plain files are not
		// counted. Example: a root holding only "Signed Off Images" and a PDF counts 0 and is
		// deleted.
		int filesCount = 0;
		if (reportsPath != null) {
			File file = new File(reportsPath);
			// listFiles returns null when the path is not a directory or cannot be read, in which
			// case nothing is counted or deleted.
			if(file.listFiles() != null){
			for (File outputFile : file.listFiles()) {
			    if (outputFile.isDirectory()){
			    	if(!outputFile.getName().equals("Signed Off Images")){
			    		filesCount++;
			    	}
			    }
			}
			
			if(filesCount == 0){
				CGHUtil.deleteFile(reportsPath);
			}
			}
		}	
		
		
	}
	
	/**
	 * Returns true at the first checked row with a record whose id matches, ignoring case, a
	 * record open in the stacked triage view. It matches only when running from multisample triage
	 * with the stacked view open, and it reads checkButtons, so it applies to delete mode only.
	 */
	private boolean validateForCheckedRecordsOpenedInMSV() {
		for (int rowIndex = 0; rowIndex < jobIdList.size(); rowIndex++) {
			String selectedJobId = jobIdList.get(rowIndex);
			
			if (checkButtons[rowIndex].isSelected()) {// selected records jobs
				List<Record> records = CGHUtil.getRecordsForJob(selectedJobId);
				// The triage flag is re-read for each checked row; with it unset, no row can
				// match.
				Boolean isRunningFromtriage = (Boolean) ws.get(CytoWorkspaceKeys.RUNNING_FROM_MULTISAMPLE_TRIAGE);
				boolean isOpenedInMSV = false;
				for (Record record : records) {
					if (isRunningFromtriage != null && isRunningFromtriage
							&& CGHUtil.isStackedViewOpen()) {
						Collection<Record> recordsOpenInMSV = StackedTriageView
								.getInstance().getStackedMediator()
								.getRecords();
						for (Record recordOpenInMSV : recordsOpenInMSV) {
							if (recordOpenInMSV.getRecordId().equalsIgnoreCase(
									record.getRecordId())) {
								isOpenedInMSV = true;
								break;
							}
						}
					}
				}

				if (isRunningFromtriage != null && isRunningFromtriage
						&& isOpenedInMSV) {
					return true;
				}
			} 
		}
		return false;
	}


	/**
	 * Column 0 comes live from selectedIndex or checkButtons; the other columns come from mData,
	 * which setValue fills once.
	 */
	private class SelectExperimentModel extends AbstractTableModel {
		private static final long serialVersionUID = 1L;
		Object[][] mData;

		/**
		 * A null jobIdList makes size() throw here, which gives zero rows.
		 */
		public int getRowCount() {
			try {
				return jobIdList.size();
			} catch (Exception e) {
				return 0;
			}
		}

		/**
		 * Six columns normally, seven when rows span several microarrays.
		 */
		public int getColumnCount() {
			try {
				if (!multiRecordSelected) {
					return 6;
				} else {
					return 7;
				}
				
			} catch (Exception e) {
				return 0;
			}
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			switch (columnIndex) {
			case 0:
				// In select mode, only the row equal to selectedIndex reads as true, which is what
				// makes the radio buttons exclusive in the table.
				if (!isDeleteRecordFlag) {
					if (selectedIndex != null && selectedIndex.intValue() == rowIndex) {
						return true;// For radio buttons
					} else {
						return false;// For radio buttons
					}
				} else {
					// In delete mode, the value comes straight from the row's check box, which the
					// check box editor toggles.
					boolean selectedFlag = checkButtons[rowIndex].isSelected();
					return selectedFlag;	// For check boxes
				}

			case 1:
				// Rows past the end of jobIdList give ""; rows left unfilled after a load failure
				// give null.
				if (jobIdList != null && jobIdList.size() > rowIndex) {
					return mData[rowIndex][columnIndex];
				} else {
					return "";
				}

			case 2:
				if (jobIdList != null && jobIdList.size() > rowIndex) {
					return mData[rowIndex][columnIndex];
				} else {
					return "";
				}

			case 3:
				if (jobIdList != null && jobIdList.size() > rowIndex) {
					return mData[rowIndex][columnIndex];
				} else {
					return "";
				}

			case 4:
				if (jobIdList != null && jobIdList.size() > rowIndex) {
					return mData[rowIndex][columnIndex];
				} else {
					return "";
				}

			case 5:
				if (jobIdList != null && jobIdList.size() > rowIndex) {
					return mData[rowIndex][columnIndex];
				} else {
					return "";
				}	
				
			case 6:
				if (jobIdList != null && jobIdList.size() > rowIndex) {
					return mData[rowIndex][columnIndex];
				} else {
					return "";
				}
			}
			return "";
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			// Only a true value in column 0 in select mode moves selectedIndex; false values are
			// ignored, since selecting another row implicitly deselects the old one.
			if (columnIndex == 0 && (value instanceof Boolean) && ((Boolean) value).booleanValue() && !isDeleteRecordFlag) {
				selectedIndex = rowIndex;
			}

			// Refreshes every row so that the previously selected radio button repaints as
			// unselected.
			fireDataModified();
		}

		/**
		 * mData gets the same width as getColumnCount. The loader thread is joined, so this call
		 * blocks its caller until loading ends; any exception stops the loop and leaves the
		 * remaining rows null.
		 */
		public void setValue() {
			
			if (multiRecordSelected) {
				mData = new Object[jobIdList.size()][7];
			} else {
				mData = new Object[jobIdList.size()][6];
			}
			
			Thread thread = new Thread() {
				@Override
				public void run() {
					try {						
						int rowNo = 0;
						for (String selectedJobId : jobIdList) {
							String resultId = "";
							String microarrayId = selectedMicroArrayId;
							
							// For multi-microarray rows, the job's own microarray id is used to
							// find the value for the MicroArray column.
							if (multiRecordSelected) {
								microarrayId = jobMicroarrayMap.get(selectedJobId);
								resultId = arrayIdJobMap.get(microarrayId);
							}

							String jobName =  "";
							if (selectedJobId != null) {
								try {
									jobName = (String) PersistenceManager.getReference().getValue("WorkflowStatus", selectedJobId, "name", null);
								} catch (Exception e) {
									e.printStackTrace();
									jobName = "";
								}
							}
							
							// Status and owner come from the first record when the job has
							// records; otherwise they come from the workflow status and its user.
							List<?> recordList = (List<?>) PersistenceManager.getReference().getValue("Record", null, "WORKFLOW_JOB", selectedJobId);	
							String qcFlag = "";
							String status = null;
							String owner = null;
							if (recordList.isEmpty()) {
								Integer statusInt = (Integer) PersistenceManager.getReference().getValue("WorkflowStatus", selectedJobId, "status", null);
								status = WorkFlowManager.getWorkflowStateString(statusInt);
								String userId = (String) PersistenceManager.getReference().getValue("WorkflowStatus",selectedJobId, "getUserIdForWorkflow", null);
								owner = AbstractPersistenceType.getInstance().getUserNameForPersonId(userId);
							} else {								
								status = ((Record) recordList.get(0)).getTriageRecordStatus();
								owner = ((Record) recordList.get(0)).getUserId();
								owner = AbstractPersistenceType.getInstance().getUserNameForPersonId(owner);
							}			
							
							Object workflow = PersistenceManager.getReference().getValue("WorkflowStatus", selectedJobId, "DNAx_WORKFLOW", null);
							String workflowName = "";
							if(workflow != null) {
								workflowName = ((WorkflowEntity) workflow).getWorkflow().getName();
							}	
							
							// A missing job entry gives null, which becomes "NA" below.
							if (jobQCFlagMap != null) {
								qcFlag = jobQCFlagMap.get(selectedJobId);
							}
							
							if(qcFlag == null){
								qcFlag = "NA";
							}			
							
							// Column 0 is stored, but getValueAt never reads it; the selection
							// comes from selectedIndex or checkButtons.
							mData[rowNo][0] = false;
							mData[rowNo][1] = jobName;
							mData[rowNo][2] = status;
							mData[rowNo][3] = owner;
							mData[rowNo][4] = qcFlag;	
							mData[rowNo][5] = workflowName;
							if (multiRecordSelected) {
								mData[rowNo][6] = resultId;
							}
														
							rowNo++;
						}					
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
	
			thread.start();
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		public String getColumnName(int nCol) {
			switch (nCol) {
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
			}
			return "";
		}

		/**
		 * Only the select column is editable, which routes clicks to the radio or check box
		 * editor.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 0) {
				return true;
			} else {
				return false;
			}
		}

		public void fireDataModified() {
			fireTableDataChanged();
		}

		/**
		 * Sets widths for columns 0 to 5 only; the optional MicroArray column keeps the default
		 * widths.
		 */
		private void setWidth() {
			TableColumnModel tcModel = table.getColumnModel();

			tcModel.getColumn(0).setMinWidth(60);// for select column
			tcModel.getColumn(0).setMaxWidth(60);// for select column

			tcModel.getColumn(1).setMinWidth(120);// for job column
			tcModel.getColumn(2).setMinWidth(70);// for status column
			tcModel.getColumn(3).setMinWidth(80);// for owner column
			tcModel.getColumn(4).setMinWidth(80);// for QC_FLAG column
			tcModel.getColumn(5).setMinWidth(120);// for Anal Method column

			tcModel.getColumn(1).setPreferredWidth(160);// for job column
			tcModel.getColumn(2).setPreferredWidth(100);// for status column
			tcModel.getColumn(3).setPreferredWidth(130);// for owner column
			tcModel.getColumn(4).setPreferredWidth(110);// for QC_FLAG column
			tcModel.getColumn(5).setPreferredWidth(160);// for Anal Method column
		}
	}

	/**
	 * Returns the row's shared radio button after syncing it to the value, so the renderer and
	 * editor show the same component.
	 */
	class RadioButtonRenderer implements TableCellRenderer {
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value == null)
				return null;
			if ((Boolean)value) {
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
	 * Registers itself on the row's radio button so that a click stops editing at once;
	 * getCellEditorValue then unregisters and reports the button's state, which JTable passes to
	 * setValueAt.
	 */
	public class RadioButtonEditor extends DefaultCellEditor implements
			ItemListener {
		
		private static final long serialVersionUID = 1L;
		/**
		 * This placeholder is replaced by the row's button on each edit; getCellEditorValue reads
		 * whichever button was edited last.
		 */
		public JRadioButton btn;

		public RadioButtonEditor(JCheckBox checkBox) {
			super(checkBox);
			btn = new JRadioButton();
		}

		public Component getTableCellEditorComponent(JTable table,
				Object value, boolean isSelected, int row, int column) {
			if (value == null)
				return null;
			// The listener is added for each edit and removed in getCellEditorValue, so one edit
			// does not leave extra listeners behind.
			buttons[row].addItemListener(this);

			if ((Boolean)value) {
				buttons[row].setSelected(true);
			} else {
				buttons[row].setSelected(false);
			}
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

		/**
		 * Stopping editing here makes JTable fetch getCellEditorValue and commit it through
		 * setValueAt.
		 */
		public void itemStateChanged(ItemEvent e) {
			super.fireEditingStopped();
		}
	}
	
	/*
	 * CheckBox Renderer used for CheckBox 
	*/
	static class CheckBoxRenderer extends JCheckBox implements TableCellRenderer {
		/**
		 * Unlike the radio renderer, a single check box instance paints every row; only the editor
		 * uses the per-row checkButtons.
		 */
		private static final long serialVersionUID = 1L;

		public CheckBoxRenderer() {
			setHorizontalAlignment(SwingConstants.CENTER);
		}

		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			if (value == null) {
				return null;
			}
			if ((Boolean)value) {
					setSelected(true);
			}else{
				setSelected(false);
			}
			
			return this;
		}
	}

	/**
	 * Editing writes the state directly into checkButtons[row], which getValueAt reads back, so
	 * the delete selection survives refreshes.
	 */
	public class CheckBoxEditor extends DefaultCellEditor implements ItemListener {
		private static final long serialVersionUID = 1L;
		public JCheckBox btn;

		public CheckBoxEditor(JCheckBox checkBox) {
			super(checkBox);
			btn = new JCheckBox();
		}

		public Component getTableCellEditorComponent(JTable table, Object value,
				boolean isSelected, int row, int column) {
			if (value == null) {
				return null;
			}
			// Added for each edit and removed in getCellEditorValue, mirroring the radio editor.
			checkButtons[row].addItemListener(this);
			if (((Boolean)value)) {
				checkButtons[row].setSelected(true);
			}else{
				checkButtons[row].setSelected(false);
			}
			btn = checkButtons[row];
			btn.setHorizontalAlignment(SwingConstants.CENTER);
			return checkButtons[row];
		}

		public Object getCellEditorValue() {
			btn.removeItemListener(this);
			if (btn.isSelected()){
				return true;
			}
			return false;
		}

		/**
		 * A click on the check box ends editing at once, so one click commits the new state.
		 */
		public void itemStateChanged(ItemEvent e) {
			super.fireEditingStopped();
		}
	}
}
