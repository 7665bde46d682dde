/*
 * Drives the running program through the navigator's popup to test the dialog that lists a
 * microarray's workflow jobs, both for deleting their records and for choosing one job for manual
 * fit. Before each test, designWithTwoSamples empties the database and adds one design with two
 * microarrays and a user. Each test then adds jobs with job, starts the program, and works the
 * dialog with click, tick and the answered message panes. The helpers rows, tick and deleteRecords
 * all act on the first JTable that find returns, on the event dispatch thread. Results are checked
 * in the database tables, the job output folder on disk, the navigator tree and the frame's
 * message list.
 */
package com.telvizo.sampleutility.application.worker;

import static com.telvizo.cgh.util.CGHDBUtil.column;
import static com.telvizo.test.TestSupport.answerPane;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.navigatorPopup;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.pause;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.waitForDialog;
import static com.telvizo.test.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHUtil;

import java.io.File;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.Test;

public class WSelectSampleExperimentTest {

	/**
	 * Runs before each test, so every test sees only design D1 with M1 ("Sample A") and M2
	 * ("Sample B"), plus user 101, whom job makes the owner of every job.
	 */
	@Before
	public void designWithTwoSamples() throws Exception {
		// The assertions later read whole tables, such as only RJ2 being left in record, so they
		// rely on these being the only rows.
		emptyDatabase();
		sql("INSERT INTO design (design_id, name, amadid, genome_build) VALUES ('D1', 'Design One', '031746', 'hg19')",
				"INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M1', 'Sample A', 'D1')",
				"INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M2', 'Sample B', 'D1')",
				"INSERT INTO app_user (person_id, user_name) VALUES (101, 'alice')");
		// no microarrays selected together before, as at the start (the popup of a single one keeps such a list)
		WorkSpace.getInstance().set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS, null);
	}

	/** a job of method ADM-2 on microarray M1, with a record of the triage status unless that is null */
	private static void job(String jobId, String name, int status, String recordStatus) throws SQLException {
		// The values are positional: job id, name, method 'ADM-2', the numeric status and owner
		// '101'. The second row links the job to M1, so every job made here belongs to Sample A.
		// In the select-mode test, status 3 shows as "Failed" and status 2 with a record shows
		// that record's status.
		sql("INSERT INTO workflow_job VALUES ('" + jobId + "', '" + name + "', 'ADM-2', " + status + ", '101')",
				"INSERT INTO workflow_job_microarray VALUES ('" + jobId + "', 'M1')");
		// A null recordStatus leaves the job without a record, as with Job Two, which the select
		// dialog then shows with "NA" in its pass column.
		if (recordStatus != null) {
			// The record id is the job id with an R prefix, so J1 gets RJ1. The IS_RECORD_PASSED
			// property is shown as "Pass" in the select dialog.
			sql("INSERT INTO record VALUES ('R" + jobId + "', '" + jobId + "', 'M1', 'D1', 'hg19', '101', '"
					+ recordStatus + "')", "INSERT INTO record_property VALUES ('R" + jobId
							+ "', 'IS_RECORD_PASSED', 'true')");
		}
	}

	/** @return the rows of the dialog's table, the values of the columns joined with spaces */
	private static List<String> rows(JDialog dialog, int... columns) {
		// The predicate accepts any table, so the helpers rely on the dialog holding one.
		JTable table = find(dialog, JTable.class, t -> true);
		// Cells are read on the event dispatch thread, and onEdt hands back the list built there.
		// For example, rows(dialog, 1, 6) gives "Job One Sample A" for the job name and its
		// sample.
		return onEdt(() -> {
			List<String> rows = new ArrayList<String>();
			for (int row = 0; row < table.getRowCount(); row++) {
				StringJoiner values = new StringJoiner(" ");
				for (int column : columns) {
					// String.valueOf turns an empty cell into the text "null" instead of failing.
					values.add(String.valueOf(table.getValueAt(row, column)));
				}
				rows.add(values.toString());
			}
			return rows;
		});
	}

	/** ticks the job's row in the first column, as a click on its check box or radio button */
	private static void tick(JDialog dialog, String jobName) {
		JTable table = find(dialog, JTable.class, t -> true);
		onEdt(() -> {
			for (int row = 0; row < table.getRowCount(); row++) {
				// Rows are matched on the job name in column 1, and every matching row is ticked.
				if (jobName.equals(table.getValueAt(row, 1))) {
					// Starting the editor on column 0 makes getEditorComponent return the row's
					// button, and doClick toggles it as a user click would. Ticking the same row
					// twice would therefore untick it.
					table.editCellAt(row, 0);
					((AbstractButton) table.getEditorComponent()).doClick();
				}
			}
		});
	}

	/** deletes the job's records through the navigator's popup; @return the dialog's row count */
	private static int deleteRecords(String jobName) {
		// The popup is opened afresh on each call, so a second call offers only the jobs left
		// after the first.
		click(navigatorPopup("Sample A"), "Delete Record");
		JDialog dialog = waitForDialog("Delete Records");
		// Counted before ticking: this is how many jobs the dialog offered.
		int rows = find(dialog, JTable.class, t -> true).getRowCount();
		tick(dialog, jobName);
		click(dialog, "Done");
		// answerPane presses OK on the next message pane and returns its text. The confirmation
		// comes first, then the notice that the deletion is done.
		assertEquals("The records of the selected experiments will be deleted permanently. Do you want to continue?",
				answerPane("OK"));
		assertEquals("The selected records were deleted.", answerPane("OK"));
		// Polls every 100 ms until the dialog is hidden, so the callers' database checks run after
		// the deletion.
		while (dialog.isShowing()) {
			pause(100);
		}
		return rows;
	}

	@Test
	public void deletingJobsRemovesTheirRecordsWithAnAuditEntryThenTheEmptiedMicroarray() throws Exception {
		job("J1", "Job One", 2, "Not Reviewed");
		job("J2", "Job Two", 2, "Not Reviewed");
		// A real output folder J1out/Samples/Sample A is made, and J1's properties point at it, so
		// the test can check that deleting J1 removes the folder from disk.
		File output = Files.createTempDirectory("jobs").toFile();
		assertTrue(new File(output, "J1out/Samples/Sample A").mkdirs());
		sql("INSERT INTO workflow_job_property VALUES ('J1', 'JOB_OUTPUT_DIR', '" + output + "'), "
				+ "('J1', 'JOB_OUTPUT_FOLDER_NAME', 'J1out'), ('J1', 'GLOBAL_DISPLAY_NAME', 'Sample A')");
		startProgram();

		// Both jobs are offered; deleting Job One leaves only RJ2 and J2.
		assertEquals(2, deleteRecords("Job One"));
		assertEquals(List.of("RJ2"), column("SELECT record_id FROM record"));
		assertEquals(List.of("J2"), column("SELECT job_id FROM workflow_job"));
		// The audit row joins record id, sample information (design, build, display name), job
		// name, status and the current user.
		assertEquals(List.of("RJ1 D1 hg19 Sample A Job One Deleted " + CGHUtil.getCurrentUser()), column(
				"SELECT concat_ws(' ', record_id, sample_info, job_name, status, user_name) FROM record_log"));
		// M1 is kept because J2 still has a record on it.
		assertEquals(List.of("M1", "M2"), column("SELECT microarray_id FROM microarray ORDER BY 1"));
		assertFalse(new File(output, "J1out").exists());
		assertEquals("Sample A", CGHUIManager.getInstance().getSelectedNode().toString());
		// The last entry of the frame's message list describes the still-selected Sample A
		// together with its remaining record and that record's status.
		JList<?> messages = find(CGHUIManager.frame, JList.class, l -> true);
		assertEquals("Sample A, Microarray ID: M1, Name: Sample A, Design ID: D1, Record RJ2: Not Reviewed",
				onEdt(() -> messages.getModel().getElementAt(messages.getModel().getSize() - 1)));

		// Only Job Two is offered now. Deleting it empties M1, so the microarray itself goes, with
		// one sample_log entry.
		assertEquals(1, deleteRecords("Job Two"));
		assertEquals(List.of("M2"), column("SELECT microarray_id FROM microarray"));
		assertEquals(List.of("D1 Sample A Deleted"), column("SELECT concat_ws(' ', sample_info, status) FROM sample_log"));
		JTree tree = find(CGHUIManager.frame, JTree.class, t -> true);
		// Three tree rows remain, with Sample B at row 2.
		assertEquals(3, (int) onEdt(() -> tree.getRowCount()));
		assertEquals("Sample B", onEdt(() -> tree.getPathForRow(2).getLastPathComponent().toString()));

		// a microarray without jobs is deleted at once, with no dialog
		click(navigatorPopup("Sample B"), "Delete Record");
		// Polls up to 50 times at 100 ms, about 5 seconds, because no dialog appears to wait on.
		for (int i = 0; i < 50 && !column("SELECT microarray_id FROM microarray").isEmpty(); i++) {
			pause(100);
		}
		assertTrue(column("SELECT microarray_id FROM microarray").isEmpty());
	}

	@Test
	public void aCheckedOutRecordIsKeptWithItsMessage() throws Exception {
		job("J3", "Job Three", 2, "Checked Out");
		startProgram();

		click(navigatorPopup("Sample A"), "Delete Record");
		JDialog dialog = waitForDialog("Delete Records");
		tick(dialog, "Job Three");
		click(dialog, "Done");
		assertEquals("The selected records are checked out and cannot be deleted.", answerPane("OK"));
		// After the refusal the dialog stays open, and Cancel closes it with RJ3 still stored.
		click(dialog, "Cancel");
		assertEquals(List.of("RJ3"), column("SELECT record_id FROM record"));
	}

	@Test
	public void theJobsTickedAfterACheckedOutOneAreStillDeleted() throws Exception {
		job("J1", "Job One", 2, "Not Reviewed");
		job("J3", "Job Three", 2, "Checked Out");
		startProgram();

		click(navigatorPopup("Sample A"), "Delete Record");
		JDialog dialog = waitForDialog("Delete Records");
		// Job Three is listed and ticked before Job One. The warning then offers to delete the
		// rest, and only RJ1 goes.
		assertEquals(List.of("Job Three", "Job One"), rows(dialog, 1));
		tick(dialog, "Job Three");
		tick(dialog, "Job One");
		click(dialog, "Done");
		assertEquals("Some selected records are checked out or signed out and will not be deleted. "
				+ "Do you want to delete the other records?", answerPane("OK"));
		assertEquals("The selected records were deleted.", answerPane("OK"));
		waitUntil(() -> !dialog.isShowing());
		assertEquals(List.of("RJ3"), column("SELECT record_id FROM record"));
	}

	@Test
	public void microarraysSelectedTogetherOfferTheJobsOfEachThoughTheLastHasNone() throws Exception {
		job("J1", "Job One", 2, "Not Reviewed");
		startProgram();

		// Both microarrays are selected, but only Sample A has a job. Column 6 names each job's
		// sample.
		click(navigatorPopup("Sample A", "Sample B"), "Delete Record");
		JDialog dialog = waitForDialog("Delete Records");
		assertEquals(List.of("Job One Sample A"), rows(dialog, 1, 6));
		tick(dialog, "Job One");
		click(dialog, "Done");
		assertEquals("The records of the selected experiments will be deleted permanently. Do you want to continue?",
				answerPane("OK"));
		assertEquals("The selected records were deleted.", answerPane("OK"));
		waitUntil(() -> !dialog.isShowing());
		assertTrue(column("SELECT record_id FROM record").isEmpty());
		// M1 goes once its only record is deleted, and M2, which never had a job, goes too.
		assertTrue(column("SELECT microarray_id FROM microarray").isEmpty());
	}

	@Test
	public void selectModeListsTheJobsAndHandsTheChosenOneToTheManualPeakDialog() throws Exception {
		job("J1", "Job One", 2, "Not Reviewed");
		job("J2", "Job Two", 3, null);
		startProgram();

		click(navigatorPopup("Sample A"), "Manual Fit");
		JDialog dialog = waitForDialog("Select Experiment");
		// Columns 1 to 5 are job name, status, user, pass result and method.
		assertEquals(List.of("Job Two Failed alice NA ADM-2", "Job One Not Reviewed alice Pass ADM-2"),
				rows(dialog, 1, 2, 3, 4, 5));
		find(dialog, JLabel.class, l -> "Select the experiment to use for manual fit.".equals(l.getText()));
		// Select All and then Deselect All are pressed before the single tick, and the peak dialog
		// afterwards marks only Job Two as chosen.
		for (String text : List.of("Select All", "Deselect All")) {
			AbstractButton button = find(dialog, AbstractButton.class, b -> text.equals(b.getText()));
			onEdt(() -> button.doClick());
		}
		tick(dialog, "Job Two");
		click(dialog, "Done");

		JDialog peaks = waitForDialog("Manual Peak Reassignment");
		// Columns 0 and 1 of the peak dialog give a kind and a name: the microarray first, then
		// each job, with the one handed over marked "(chosen)".
		assertEquals(List.of("Microarray Sample A", "Job Job Two (chosen)", "Job Job One"), rows(peaks, 0, 1));
		click(peaks, "Close");
	}
}
