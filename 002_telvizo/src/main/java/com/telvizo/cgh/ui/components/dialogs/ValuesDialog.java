package com.telvizo.cgh.ui.components.dialogs;

import com.telvizo.cgh.application.framework.CGHDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * A plain dialog showing rows of names and values, with a Close button.
 */
public abstract class ValuesDialog extends CGHDialog {

	/** @return the rows shown, { name, value } a row */
	protected abstract String[][] getValues();

	@Override
	public void createUI(JPanel panel) {
		panel.setLayout(new BorderLayout());
		JTable table = new JTable(getValues(), new String[] { "Name", "Value" });
		table.setEnabled(false);
		panel.add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		JButton closeButton = new JButton(getLiteral(5009));
		closeButton.addActionListener(e -> close());
		buttons.add(closeButton);
		panel.add(buttons, BorderLayout.SOUTH);
	}

	@Override
	public Dimension getDialogSize() {
		return new Dimension(450, 300);
	}
}
