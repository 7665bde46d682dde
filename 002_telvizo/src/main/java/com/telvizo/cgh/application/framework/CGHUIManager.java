package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.application.worker.Worker;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.entity.MicroArray;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.util.CGHDBUtil;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.tree.DefaultTreeModel;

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
		{ "Sample Attributes", "Import SAF...", "IMPORT_SAF" },
		{ "Sample Attributes", "Import SAF from Excel...", "IMPORT_SAF_FROM_EXCEL" },
		{ "Sample Attributes", "Export SAF...", "EXPORT_SAF" },
		{ "Sample Attributes", "Remove Attribute...", "REMOVE_ATTRIBUTE" },
	};

	/** main application frame */
	public static JFrame frame;

	private static CGHUIManager instance;

	private static Component progressBarParent;

	/** messages shown in the message pane */
	static final DefaultListModel<String> messages = new DefaultListModel<String>();

	private Properties commands;

	private JTree navigator;

	private CGHUIManager() {
	}

	public static synchronized CGHUIManager getInstance() {
		if (instance == null) {
			instance = new CGHUIManager();
		}
		return instance;
	}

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
		boolean done = true;
		for (String name : names) {
			String classes = getCommands().getProperty(name);
			if (classes == null) {
				logger.error("Unknown command " + name);
				return false;
			}
			done = runCommand(name, classes.split(","));
		}
		return done;
	}

	private boolean runCommand(String name, String[] classNames) {
		try {
			for (String className : classNames) {
				Object step = Class.forName(className.trim()).getConstructor().newInstance();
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

	private synchronized Properties getCommands() {
		if (commands == null) {
			commands = new Properties();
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
		Map<String, JMenu> menus = new LinkedHashMap<String, JMenu>();
		for (final String[] item : MENU_ITEMS) {
			JMenu menu = menus.get(item[0]);
			if (menu == null) {
				menu = new JMenu(item[0]);
				menus.put(item[0], menu);
				menuBar.add(menu);
			}
			JMenuItem menuItem = new JMenuItem(item[1]);
			menuItem.addActionListener(e -> new Thread(() -> callCommand(new String[] { item[2] })).start());
			menu.add(menuItem);
		}
		frame.setJMenuBar(menuBar);
		navigator = new JTree();
		updateNavigator();
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(navigator),
				new JScrollPane(new JList<String>(messages)));
		split.setResizeWeight(0.7);
		frame.getContentPane().add(split, BorderLayout.CENTER);
		frame.setSize(new Dimension(900, 650));
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
	}

	/** rebuilds the navigator from the designs and microarrays of the WorkSpace */
	public void updateNavigator() {
		WorkSpace ws = WorkSpace.getInstance();
		CGHDefaultMutableTreeNode root = new CGHDefaultMutableTreeNode(CGHMessages.getMessage(31054), 0,
				CGHMessages.getMessage(31054));
		if (ws.getDesigns() != null) {
			for (Design design : ws.getDesigns()) {
				CGHDefaultMutableTreeNode designNode = new CGHDefaultMutableTreeNode(design.getId(), 1001,
						design.getName());
				for (MicroArray ma : ws.getMicroArrays()) {
					if (design.getId().equals(ma.getDesignId())) {
						designNode.add(new CGHDefaultMutableTreeNode(ma.getName(), 1002, ma.getName()));
					}
				}
				root.add(designNode);
			}
		}
		navigator.setModel(new DefaultTreeModel(root));
		for (int row = 0; row < navigator.getRowCount(); row++) {
			navigator.expandRow(row);
		}
	}

	/** shows a message in the message pane */
	public static void showMessage(final String message) {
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
		CGHDBUtil.getConnection();
		CGHUtil.loadDeafultSettingsToWorkspace();
		AbstractPersistenceType.getInstance().updateMyMicroArraysAndDesignsInWSForWorkflow();
		SwingUtilities.invokeAndWait(() -> getInstance().createFrame());
	}
}
