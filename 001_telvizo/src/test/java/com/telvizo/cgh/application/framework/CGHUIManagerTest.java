/*
 * Checks program start-up and command dispatch in CGHUIManager against a database that is emptied
 * and then filled by SQL. The first test starts the program through main and reads the navigator
 * tree of the main frame. The second test clears two workspace entries and expects DELETE_RECORD
 * to be refused, with no dialog showing afterwards. Both tests share the static frame and the
 * WorkSpace singleton, so an entry left by another test can change the outcome; that is why the
 * second test resets the entries first.
 */
package com.telvizo.cgh.application.framework;

import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;

import org.junit.Test;

public class CGHUIManagerTest {

	@Test
	public void startOpensTheMainWindowWithTheDesignsAndMicroarraysOfTheDatabase() throws Exception {
		// The tree is expected to hold exactly the rows inserted below, so data from earlier tests
		// is removed first.
		emptyDatabase();
		sql("INSERT INTO design (design_id, name, amadid, genome_build) VALUES ('D1', 'Design One', '031746', 'hg19')",
				"INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M1', 'Sample A', 'D1')",
				"INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M2', 'Sample B', 'D1')");

		CGHUIManager.main(new String[0]);

		// Swing state is read on the event thread; the start counts as finished once the frame is
		// shown and has a menu bar.
		assertTrue(onEdt(() -> CGHUIManager.frame.isShowing() && CGHUIManager.frame.getJMenuBar() != null));
		find(CGHUIManager.frame, JList.class, list -> true);
		TreeModel tree = find(CGHUIManager.frame, JTree.class, t -> true).getModel();
		Object root = tree.getRoot();
		assertEquals("Designs", root.toString());
		// D1 is the only design inserted, so it is child 0; its microarrays M1 and M2 are expected
		// in insert order, shown by name.
		Object design = tree.getChild(root, 0);
		assertEquals("Design One", design.toString());
		assertEquals(2, tree.getChildCount(design));
		assertEquals("Sample A", tree.getChild(design, 0).toString());
		assertEquals("Sample B", tree.getChild(design, 1).toString());
	}

	@Test
	public void aCommandStopsAtTheFirstWorkerThatReturnsFalse() {
		// nothing is selected in the navigator (as at the start, whatever an earlier test right-clicked):
		// the worker refuses, the dialog after it is not shown
		WorkSpace.getInstance().set(30556, null);
		WorkSpace.getInstance().set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS, null);
		// callCommand returns false once a worker of the command refuses; the loop below then
		// checks that no later step opened a dialog.
		assertFalse(CGHUIManager.getInstance().callCommand(new String[] { "DELETE_RECORD" }));
		for (Window window : Window.getWindows()) {
			assertFalse(window instanceof JDialog && window.isShowing());
		}
	}
}
