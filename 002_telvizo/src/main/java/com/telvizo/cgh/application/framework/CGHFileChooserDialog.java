package com.telvizo.cgh.application.framework;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog holding a file chooser: OK closes it and calls pressedOk() on the thread that
 * displayed it, Cancel calls onClose(). The chooser starts in the folder of the path held
 * in the WorkSpace under getWorkSpaceKey().
 */
public abstract class CGHFileChooserDialog extends CGHDialog {

	private JFileChooser chooser;

	private boolean approved;

	protected abstract int getWorkSpaceKey();

	protected abstract void pressedOk();

	protected abstract void onClose();

	protected abstract FileFilter getFilter();

	protected abstract int getSelectionMode();

	protected abstract boolean getMultiSelectionEnabled();

	protected abstract String getApproveButtonText();

	protected abstract String getDailogTitle();

	@Override
	public void createUI(JPanel panel) {
		chooser = new JFileChooser();
		Object path = WorkSpace.getInstance().get(getWorkSpaceKey());
		if (path != null) {
			File dir = new File(path.toString());
			chooser.setCurrentDirectory(dir.isDirectory() ? dir : dir.getParentFile());
		}
		chooser.setFileFilter(getFilter());
		chooser.setFileSelectionMode(getSelectionMode());
		chooser.setMultiSelectionEnabled(getMultiSelectionEnabled());
		chooser.setApproveButtonText(getApproveButtonText());
		chooser.addActionListener(e -> {
			if (JFileChooser.APPROVE_SELECTION.equals(e.getActionCommand())) {
				approved = true;
				close();
			} else {
				onClose();
				close();
			}
		});
		panel.setLayout(new BorderLayout());
		panel.add(chooser, BorderLayout.CENTER);
	}

	@Override
	public void display() {
		super.display();
		if (approved) {
			pressedOk();
		}
	}

	public File getSelectedFile() {
		return chooser.getSelectedFile();
	}

	/** @return the chosen files, the chosen file when only one can be chosen */
	public File[] getSelectedFiles() {
		if (chooser.isMultiSelectionEnabled() || chooser.getSelectedFile() == null) {
			return chooser.getSelectedFiles();
		}
		return new File[] { chooser.getSelectedFile() };
	}

	@Override
	public String setDialogTitle() {
		return getDailogTitle();
	}
}
