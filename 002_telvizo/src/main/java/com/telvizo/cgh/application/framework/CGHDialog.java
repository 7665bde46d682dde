package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.ui.CGHMessages;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/**
 * Base of the application's modal dialogs: display() builds the dialog through the
 * template methods and shows it over the main window.
 */
public abstract class CGHDialog {

	/** the dialog window, made by display() */
	protected JDialog dlg;

	private CGHUIManager uiManager;

	private JComponent initialFocus;

	/** fills the dialog's content panel */
	public abstract void createUI(JPanel panel);

	/** @return the dialog title */
	public abstract String setDialogTitle();

	/** @return the dialog size, null to fit the content */
	public Dimension getDialogSize() {
		return null;
	}

	/** @return whether the dialog closes after OK succeeds */
	public boolean closeOnSuccess() {
		return true;
	}

	/** called when the user closes the window */
	public void dialogClosing() {
	}

	/** called after the window is closed */
	public void dialogClosed() {
	}

	/** hands the dialog's data to the WorkSpace */
	public void setDataInWorkSpace(WorkSpace ws) {
	}

	/** fills the dialog from the WorkSpace */
	public void showDataInDialog(WorkSpace ws) {
	}

	/**
	 * Builds the dialog and shows it modally; returns when it is closed.
	 */
	public void display() {
		dlg = new JDialog(CGHUIManager.frame, setDialogTitle(), true);
		dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel();
		createUI(panel);
		if (dlg == null) {
			return;
		}
		WorkSpace ws = WorkSpace.getInstance();
		showDataInDialog(ws);
		if (dlg == null) {
			return;
		}
		setDataInWorkSpace(ws);
		dlg.getContentPane().add(panel);
		dlg.addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				if (initialFocus != null) {
					initialFocus.requestFocusInWindow();
				}
			}

			@Override
			public void windowClosing(WindowEvent e) {
				dialogClosing();
				close();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				dialogClosed();
			}
		});
		Dimension size = getDialogSize();
		if (size != null) {
			dlg.setSize(size);
		} else {
			dlg.pack();
		}
		dlg.setLocationRelativeTo(CGHUIManager.getParentComponent());
		dlg.setVisible(true);
	}

	/** closes the dialog */
	public void close() {
		if (dlg != null) {
			dlg.dispose();
		}
	}

	public JDialog getDialogInstance() {
		return dlg;
	}

	public Container getPane() {
		return dlg.getContentPane();
	}

	public String getLiteral(int id) {
		return CGHMessages.getMessage(id);
	}

	public void setDefaultButton(JButton button) {
		dlg.getRootPane().setDefaultButton(button);
	}

	public void setInitialFocus(JComponent component) {
		initialFocus = component;
	}

	public void setUIManager(CGHUIManager manager) {
		uiManager = manager;
	}

	/** runs the named commands one after the other */
	public void callCommand(String[] commands) {
		(uiManager != null ? uiManager : CGHUIManager.getInstance()).callCommand(commands);
	}

	public GridBagConstraints getConstraints(int gridx, int gridy, int gridwidth, int gridheight, double weightx,
			double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady) {
		return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets,
				ipadx, ipady);
	}
}
