/*
 * Drives the navigator's right-click popup in a started program and checks which items each
 * selector adds and enables for designs, microarrays and the root. navigatorPopup selects the
 * named nodes and returns the popup, or null for none, and items turns that popup into one
 * comparable string. The test also checks the workspace entries that a microarray popup leaves
 * behind. It then opens Design Properties and reads the node's stored values from the dialog's
 * table.
 */
package com.telvizo.dna.navigator.nodetype.menuItemSelector;

import static com.telvizo.test.TestSupport.click;
import static com.telvizo.test.TestSupport.emptyDatabase;
import static com.telvizo.test.TestSupport.find;
import static com.telvizo.test.TestSupport.navigatorPopup;
import static com.telvizo.test.TestSupport.onEdt;
import static com.telvizo.test.TestSupport.sql;
import static com.telvizo.test.TestSupport.startProgram;
import static com.telvizo.test.TestSupport.waitForDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;

import java.util.Arrays;
import java.util.StringJoiner;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.Test;

public class NavigatorPopupTest {

	/** @return the popup's items, each "text" or "text (disabled)" */
	private static String items(JPopupMenu popup) {
		// Filled inside the event-thread block; every popup component is cast to JMenuItem, so
		// this expects the popup to hold menu items only.
		StringJoiner items = new StringJoiner(", ");
		onEdt(() -> {
			for (java.awt.Component item : popup.getComponents()) {
				JMenuItem menuItem = (JMenuItem) item;
				items.add(menuItem.getText() + (menuItem.isEnabled() ? "" : " (disabled)"));
			}
		});
		return items.toString();
	}

	@Test
	public void eachSelectorAddsAndEnablesItsItemByNodeKindAndSelection() throws Exception {
		emptyDatabase();
		// Design Two gets no microarrays, which is why its QC Metrics item is expected to be
		// greyed below.
		sql("INSERT INTO design (design_id, name, amadid, genome_build) VALUES ('D1', 'Design One', '031746', 'hg19')",
				"INSERT INTO design (design_id, name, amadid, genome_build) VALUES ('D2', 'Design Two', '021924', 'hg18')",
				"INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M1', 'Sample A', 'D1')",
				"INSERT INTO microarray (microarray_id, name, design_id) VALUES ('M2', 'Sample B', 'D1')");
		startProgram();
		WorkSpace ws = WorkSpace.getInstance();

		assertEquals("Design Properties, QC Metrics, GEML SAF File", items(navigatorPopup("Design One")));
		// a design without microarrays has no QC metrics to show
		assertEquals("Design Properties, QC Metrics (disabled), GEML SAF File", items(navigatorPopup("Design Two")));
		// several designs: the single-design items are greyed, the GEML SAF file is left out
		assertEquals("Design Properties (disabled), QC Metrics (disabled)",
				items(navigatorPopup("Design One", "Design Two")));

		assertEquals("QC Metrics, Manual Fit, Delete Record", items(navigatorPopup("Sample B")));
		// A popup on a single microarray is expected to leave its id alone under key 30556.
		assertEquals("M2", ws.get(30556));
		assertEquals("QC Metrics, Manual Fit, Delete Record", items(navigatorPopup("Sample A", "Sample B")));
		// With two microarrays selected, both ids are listed in selection order under the
		// multi-selection key.
		assertEquals(Arrays.asList("M1", "M2"), ws.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS));
		// one microarray again: the selection of the popup before is not handed on
		navigatorPopup("Sample A");
		assertNull(ws.get(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS));
		// The root node gets no popup at all.
		assertNull(navigatorPopup("Designs"));

		// an item whose dialog this program does not hold shows the node's stored values
		JPopupMenu popup = navigatorPopup("Design One");
		click(popup, "Design Properties");
		JDialog dialog = waitForDialog("Design One");
		JTable values = find(dialog, JTable.class, t -> true);
		// The value table is read on the event thread; row 2, column 1 must hold the AMADID
		// inserted for D1.
		assertEquals("031746", onEdt(() -> values.getValueAt(2, 1)));
		assertEquals("2", onEdt(() -> values.getValueAt(values.getRowCount() - 1, 1)));
		// Closes the dialog, so that no open window is left behind in the static frame that later
		// tests use.
		click(dialog, "Close");
	}
}
