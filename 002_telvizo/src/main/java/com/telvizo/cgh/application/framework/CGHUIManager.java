/*
 * The main window's singleton builds a menu bar from MENU_ITEMS and a navigator tree whose
 * right-click popup comes from NODE_MENU_ITEMS, and each clicked item runs callCommand on a new
 * thread. callCommand looks each command name up in a properties file read once, then creates the
 * listed classes reflectively in order, displaying dialogs and running workers. The navigator is
 * rebuilt from the WorkSpace's designs and microarrays, keeping nodes that match the old
 * selection. Messages go to one shared list model, changed only on the Swing event thread. main
 * loads the database and WorkSpace data before it builds the frame.
 */
package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.dna.navigator.nodetype.menuItemSelector.DefaultCGHNodeMenuItemSelector;
import com.telvizo.dna.navigator.nodetype.menuItemSelector.DefaultGEMLSAFFileNodeMenuItemSelector;
import com.telvizo.dna.navigator.nodetype.menuItemSelector.DeleteRecordMenuItemSelector;
import com.telvizo.dna.navigator.nodetype.menuItemSelector.SMUArrayNodeQCMetricsMenuItemSelector;
import com.telvizo.dna.navigator.nodetype.menuItemSelector.SMUDesignNodeQCMetricsMenuItemSelector;
import com.telvizo.dna.navigator.nodetype.menuItemSelector.ShowDesignPropertiesMenuItemSelector;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

/**
 * The main window: menu bar, navigator of designs and their microarrays, and the message
 * pane. Runs the named commands of the commands file.
 */
public class CGHUIManager {

	private static Logger logger = Logger.getLogger(CGHUIManager.class.getName());

	/** commands file: name = class names run in order */
	private static final String COMMANDS_FILE = "config/commands.properties";

	/** menu bar: { menu, item, command } */
	private static final String[][] MENU_ITEMS = {
		{ "Extraction", "Image Import Parameters", "SHOW_EXTRACTION_WORKFLOW_PARAMETERS" },
		{ "Extraction", "Run Extraction Workflow", "RUN_EXTRACTION_WORKFLOW" },
		{ "Sample Attributes", "Import SAF...", "IMPORT_SAF" },
		{ "Sample Attributes", "Import SAF from Excel...", "IMPORT_SAF_FROM_EXCEL" },
		{ "Sample Attributes", "Export SAF...", "EXPORT_SAF" },
		{ "Sample Attributes", "Remove Attribute...", "REMOVE_ATTRIBUTE" },
		{ "Records", "Records Log", "SHOW_RECORDS_LOG" },
	};

	/**
	 * navigator popup: { node type, item, selector, command, the select-experiment mode it sets
	 * (one of MODE_KEYS, 0 for none) }
	 */
	private static final Object[][] NODE_MENU_ITEMS = {
		{ 1001, "Design Properties", ShowDesignPropertiesMenuItemSelector.class, "SHOW_NODE_VALUES", 0 },
		{ 1001, "QC Metrics", SMUDesignNodeQCMetricsMenuItemSelector.class, "SHOW_NODE_VALUES", 0 },
		{ 1001, "GEML SAF File", DefaultGEMLSAFFileNodeMenuItemSelector.class, "SHOW_NODE_VALUES", 0 },
		{ 1002, "QC Metrics", SMUArrayNodeQCMetricsMenuItemSelector.class, "SELECT_EXPERIMENT",
				CytoWorkspaceKeys.QC_FLAG_CALLED },
		{ 1002, "Manual Fit", SMUArrayNodeQCMetricsMenuItemSelector.class, "SELECT_EXPERIMENT",
				CytoWorkspaceKeys.MANUAL_FIT_CALLED },
		{ 1002, "Delete Record", DeleteRecordMenuItemSelector.class, "DELETE_RECORD", 31174 },
	};

	/** the modes of the select-experiment dialog: delete records, QC flag, manual fit */
	private static final int[] MODE_KEYS = { 31174, CytoWorkspaceKeys.QC_FLAG_CALLED,
			CytoWorkspaceKeys.MANUAL_FIT_CALLED };

	/** main application frame */
	public static JFrame frame;

	/**
	 * Created on the first getInstance call and then reused by every caller.
	 */
	private static CGHUIManager instance;

	private static Component progressBarParent;

	/** messages shown in the message pane */
	static final DefaultListModel<String> messages = new DefaultListModel<String>();

	/**
	 * Null until the first getCommands call, which fills it once for the life of the instance.
	 */
	private Properties commands;

	/**
	 * Created in createFrame, so updateNavigator and getSelectedNode need createFrame to have run
	 * first.
	 */
	private JTree navigator;

	private CGHUIManager() {
	}

	/**
	 * Synchronized so two threads asking at once still share one instance.
	 */
	public static synchronized CGHUIManager getInstance() {
		if (instance == null) {
			instance = new CGHUIManager();
		}
		return instance;
	}

	/**
	 * Null until createFrame has run.
	 */
	public static Component getParentComponent() {
		return frame;
	}

	public static void setProgressBarParentComponent(Component component) {
		progressBarParent = component;
	}

	/**
	 * Runs each named command: its classes in order, a dialog is displayed, a worker's job
	 * is done; a command stops at the first worker that returns false.
	 *
	 * @return false when a worker stopped a command
	 */
	public boolean callCommand(String[] names) {
		// Starts true and is ANDed with each command's result, so a command that stops makes the
		// result false but the later names still run; for names {A, B} where A's worker returns
		// false, B still runs and false is returned.
		boolean done = true;
		for (String name : names) {
			String classes = getCommands().getProperty(name);
			// An unknown name returns at once, so the names after it never run, though the ones
			// before it already have.
			if (classes == null) {
				logger.error("Unknown command " + name);
				return false;
			}
			// The property value is a comma list; spaces around names such as "a.B, c.D" are
			// removed by the trim in runCommand.
			done &= runCommand(name, classes.split(","));
		}
		return done;
	}

	private boolean runCommand(String name, String[] classNames) {
		try {
			for (String className : classNames) {
				// Each class needs a public no-argument constructor, or the
				// ReflectiveOperationException ends the command with false; a class that is
				// neither a CGHDialog nor a Worker fails the cast to Worker.
				Object step = Class.forName(className.trim()).getConstructor().newInstance();
				// A dialog's display result is not checked, so only workers can stop a command.
				if (step instanceof CGHDialog) {
					((CGHDialog) step).setUIManager(this);
					((CGHDialog) step).display();
				} else if (!((Worker) step).doJob()) {
					logger.info("Command " + name + " stopped at " + className.trim());
					return false;
				}
			}
		} catch (ReflectiveOperationException e) {
			logger.error("Command " + name + " could not run", e);
			return false;
		}
		return true;
	}

	/**
	 * Synchronized because commands run on their own threads and may load at the same time. When
	 * reading fails the empty set is still kept and never reread, so every later lookup returns
	 * null and is logged as an unknown command.
	 */
	private synchronized Properties getCommands() {
		if (commands == null) {
			commands = new Properties();
			// The path is relative to the working directory.
			try (InputStream in = new FileInputStream(COMMANDS_FILE)) {
				commands.load(in);
			} catch (IOException e) {
				logger.error("Cannot read " + COMMANDS_FILE, e);
			}
		}
		return commands;
	}

	/** opens the main window */
	public void createFrame() {
		frame = new JFrame("telvizo CytoGenomics Sample Utility");
		frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		JMenuBar menuBar = new JMenuBar();
		// Groups items by menu name; a menu is added to the bar when its first item appears, so
		// menus keep MENU_ITEMS order: Extraction, Sample Attributes, Records.
		Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
		for (final String[] item : MENU_ITEMS) {
			JMenu menu = menus.get(item[0]);
			if (menu == null) {
				menu = new JMenu(item[0]);
				menus.put(item[0], menu);
				menuBar.add(menu);
			}
			JMenuItem menuItem = new JMenuItem(item[1]);
			// The command runs off the event thread, so a long worker does not hold up the window.
			menuItem.addActionListener(e -> new Thread(() -> callCommand(new String[] { item[2] })).start());
			menu.add(menuItem);
		}
		frame.setJMenuBar(menuBar);
		navigator = new JTree();
		// Both press and release are passed on because the platform decides which of them is the
		// popup trigger.
		navigator.addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				showNodePopup(e);
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				showNodePopup(e);
			}
		});
		// The first call finds no selection to restore.
		updateNavigator();
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(navigator),
				new JScrollPane(new JList<String>(messages)));
		// The tree gets 70% of any extra height, the message list the rest.
		split.setResizeWeight(0.7);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.setSize(new Dimension(900, 650));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** on a popup trigger, shows the popup of the node under the mouse (selected with it) */
	private void showNodePopup(MouseEvent e) {
		TreePath path = navigator.getPathForLocation(e.getX(), e.getY());
		if (!e.isPopupTrigger() || path == null) {
			return;
		}
		// Right-clicking an unselected node makes it the only selection; right-clicking a selected
		// node keeps a multiple selection for the selectors.
		if (!navigator.isPathSelected(path)) {
			navigator.setSelectionPath(path);
		}
		// the selectors hand on this selection: none from an earlier popup is left
		WorkSpace.getInstance().set(CytoWorkspaceKeys.SAMPLE_UTILITY_SELECTED_MICROARRAY_IDS, null);
		JPopupMenu popup = new JPopupMenu();
		CGHDefaultMutableTreeNode node = (CGHDefaultMutableTreeNode) path.getLastPathComponent();
		for (final Object[] item : NODE_MENU_ITEMS) {
			// Node types are 1001 for designs and 1002 for microarrays, as set in updateNavigator.
			if (!item[0].equals(node.getType())) {
				continue;
			}
			JMenuItem menuItem = new JMenuItem((String) item[1]);
			try {
				// A new selector is made for every item on each popup, so none keeps state between
				// popups.
				DefaultCGHNodeMenuItemSelector selector = (DefaultCGHNodeMenuItemSelector) ((Class<?>) item[2])
						.getConstructor().newInstance();
				selector.setSelection(node, navigator.getSelectionPaths());
				// The selector decides whether the item belongs on this popup; false leaves it
				// out.
				if (!selector.addMenuItem(menuItem)) {
					continue;
				}
			} catch (ReflectiveOperationException ex) {
				logger.error("No selector for " + item[1], ex);
				continue;
			}
			menuItem.addActionListener(ev -> {
				// Every mode key is set, true only for the item's own mode: Manual Fit sets
				// MANUAL_FIT_CALLED true and QC_FLAG_CALLED and 31174 false, and an item with 0
				// sets all three false.
				for (int key : MODE_KEYS) {
					WorkSpace.getInstance().set(key, item[4].equals(key));
				}
				new Thread(() -> callCommand(new String[] { (String) item[3] })).start();
			});
			popup.add(menuItem);
		}
		// A node with no items shows no popup.
		if (popup.getComponentCount() > 0) {
			popup.show(navigator, e.getX(), e.getY());
		}
	}

	/** @return the node selected in the navigator, null when none */
	public CGHDefaultMutableTreeNode getSelectedNode() {
		TreePath path = navigator.getSelectionPath();
		// With several nodes selected this is the first of them.
		return path == null ? null : (CGHDefaultMutableTreeNode) path.getLastPathComponent();
	}

	/**
	 * Rebuilds the navigator from the designs and microarrays of the WorkSpace; the selected
	 * nodes that are still there stay selected.
	 */
	public void updateNavigator() {
		WorkSpace ws = WorkSpace.getInstance();
		// Read before setModel, which drops the selection.
		TreePath[] selected = navigator.getSelectionPaths();
		CGHDefaultMutableTreeNode root = new CGHDefaultMutableTreeNode(CGHMessages.getMessage(31054), 0,
				CGHMessages.getMessage(31054));
		// With no designs the tree holds only the root.
		if (ws.getDesigns() != null) {
			for (Design design : ws.getDesigns()) {
				CGHDefaultMutableTreeNode designNode = new CGHDefaultMutableTreeNode(design.getId(), 1001,
						design.getName());
				for (MicroArray ma : ws.getMicroArrays()) {
					if (design.getId().equals(ma.getDesignId())) {
						// A microarray node uses the microarray's name as its id, so its selection
						// is restored by name.
						designNode.add(new CGHDefaultMutableTreeNode(ma.getName(), 1002, ma.getName()));
					}
				}
				root.add(designNode);
			}
		}
		navigator.setModel(new DefaultTreeModel(root));
		// getRowCount grows as rows expand, so the loop also reaches the microarray rows and the
		// whole tree ends up open.
		for (int row = 0; row < navigator.getRowCount(); row++) {
			navigator.expandRow(row);
		}
		Enumeration<TreeNode> nodes = root.depthFirstEnumeration();
		while (selected != null && nodes.hasMoreElements()) {
			CGHDefaultMutableTreeNode node = (CGHDefaultMutableTreeNode) nodes.nextElement();
			for (TreePath path : selected) {
				CGHDefaultMutableTreeNode old = (CGHDefaultMutableTreeNode) path.getLastPathComponent();
				// Matching is by type and id only, not by parent: two microarrays of the same name
				// under different designs are both reselected if either was selected.
				if (old.getType() == node.getType() && old.getId().equals(node.getId())) {
					navigator.addSelectionPath(new TreePath(node.getPath()));
				}
			}
		}
	}

	/** shows a message in the message pane */
	public static void showMessage(final String message) {
		// Posted to the event thread so worker threads can call this without touching the list
		// model themselves.
		SwingUtilities.invokeLater(() -> messages.addElement(message));
	}

	/** clears the message pane */
	public static void clearMessages() {
		SwingUtilities.invokeLater(() -> messages.clear());
	}

	/**
	 * The program's start: connects to the database, loads the designs and microarrays and
	 * opens the main window.
	 */
	public static void main(String[] args) throws Exception {
		// The data must be in the WorkSpace before createFrame, whose updateNavigator reads the
		// designs and microarrays; a failure here ends main before any window opens.
		CGHDBUtil.getConnection();
		CGHUtil.loadDeafultSettingsToWorkspace();
		AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
		// Builds the frame on the event thread and returns once it is shown.
		SwingUtilities.invokeAndWait(() -> getInstance().createFrame());
	}
}
