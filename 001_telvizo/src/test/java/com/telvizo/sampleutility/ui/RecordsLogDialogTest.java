/*
 * Tests the Records Log dialog, opened from the Records menu. Rows inserted straight into
 * record_log and sample_log appear in their tabs, a tab with nothing logged shows its placeholder
 * and refuses to export, and exporting the records tab writes a tab-separated .txt file. A second
 * export to the same file is closed by its window instead of being answered, and the file must
 * keep its content.
 */
package com.telvizo.sampleutility.ui;

import static com.telvizo.test.TestSupport.answer;
import static com.telvizo.test.TestSupport.chooseFile;
import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.pause;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.application.framework.CGHUIManager;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.junit.Test;

public class RecordsLogDialogTest {

	@Test
	public void theRecordsLogListsTheLoggedRowsAndExportsTheCurrentTab() throws Exception {
		emptyDatabase();
		startProgram();
		// Inserted after the start; the dialog, opened afterwards, still lists them.
		sql("INSERT INTO record_log (record_id, sample_info, job_name, status, user_name, time_stamp) VALUES "
				+ "('R1', 'D1 hg19 Sample A', 'Job One', 'Deleted', 'alice', '2026-01-02 10:00:00'), "
				+ "('R2', 'D1 hg19 Sample B', 'Job Two', 'Deleted', 'bob', '2026-01-03 11:30:00')",
				"INSERT INTO sample_log (sample_info, status, user_name, time_stamp) VALUES "
						+ "('D1 Sample A', 'Deleted', 'alice', '2026-01-02 10:05:00')");

		click(find(CGHUIManager.frame, JMenu.class, m -> "Records".equals(m.getText())).getPopupMenu(), "Records Log");
		JDialog dialog = waitForDialog("Records Log");
		// no design was logged: its tab shows the "no designs" card
		JLabel noDesigns = find(dialog, JLabel.class, l -> "No designs have been logged.".equals(l.getText()));
		// The placeholder label must be showing, not merely present in the dialog.
		assertTrue(onEdt(() -> noDesigns.isShowing()));
		click(dialog, "Export");
		assertEquals("There are no entries to export.", answer("Message", "OK"));

		JTabbedPane tabs = find(dialog, JTabbedPane.class, t -> true);
		onEdt(() -> tabs.setSelectedIndex(2));
		// The records tab's table is the visible one with five columns.
		JTable records = find(dialog, JTable.class, t -> t.getColumnCount() == 5 && t.isShowing());
		assertEquals(2, records.getRowCount());
		// The later-timestamped row, R2, comes first, so rows are newest first.
		assertEquals("D1 hg19 Sample B", onEdt(() -> records.getValueAt(0, 0)));
		click(dialog, "Export");
		JDialog chooser = waitForDialog("Export");
		// The chosen name has no extension, and the written file gets ".txt" added.
		File file = new File(Files.createTempDirectory("log").toFile(), "records");
		chooseFile("Export", file);
		while (chooser.isShowing()) {
			pause(100);
		}
		assertEquals("The Records log was exported. Do you want to open it?", answer("Export", "No"));
		File written = new File(file.getPath() + ".txt");
		// The header and every row end with a tab, and rows follow the table's newest-first order.
		assertEquals(List.of("Sample Information\tJob Name\tStatus\tUser\tDate\t",
				"D1 hg19 Sample B\tJob Two\tDeleted\tbob\t2026-01-03 11:30:00\t",
				"D1 hg19 Sample A\tJob One\tDeleted\talice\t2026-01-02 10:00:00\t"),
				Files.readAllLines(written.toPath(), StandardCharsets.UTF_8));

		// closing the overwrite question instead of answering it keeps the file
		Files.write(written.toPath(), List.of("kept"));
		click(dialog, "Export");
		chooseFile("Export", written);
		JDialog confirm = waitForDialog("Confirm Overwrite");
		// Sends the window-closing event a title-bar close would send. The empty onEdt that
		// follows waits on the event thread before the file is read again.
		onEdt(() -> confirm.dispatchEvent(new WindowEvent(confirm, WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> {});
		assertEquals(List.of("kept"), Files.readAllLines(written.toPath(), StandardCharsets.UTF_8));
		click(dialog, "Close");
	}
}
