/*
 * Lets the user pick spreadsheet files for SAF import and, when at least one selection exists on
 * disk, records them in the workspace and issues the SHOW_MAPPING_DIALOG_FOR_SAF command.
 * pressedOk closes the dialog first and reports each missing file by its own message. Keys 3102
 * and FILES_SAF_IMPORT get the first selected path and key 3103 gets the whole path array. All
 * three are set before the command is issued.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHFileChooserDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class SAFFileImportDialog extends CGHFileChooserDialog {

	@Override
	protected int getWorkSpaceKey() {
		return 3102;
	}

	@Override
	protected void pressedOk() {
		close();
		File[] selectedFiles = getSelectedFiles();
		int invalidFilesCount = 0;
		if (selectedFiles != null) {
			// Slots line up with the selection by index, and an entry for a missing file stays
			// null rather than being removed.
			String[] filePaths = new String[selectedFiles.length];
			for (int i = 0; i < selectedFiles.length; i++) {
				if (selectedFiles[i].exists()) {
					filePaths[i] = selectedFiles[i].getAbsolutePath();
				} else {
					String[] msgArg = { selectedFiles[i].getAbsolutePath() };
					invalidFilesCount++;
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getPattern(10005, msgArg));
				}

			}
			// The workspace is updated unless every selection was missing. With 3 files of which 1
			// is missing, 3 != 1 and it proceeds, while with 2 files both missing, 2 == 2 and
			// nothing is stored.
			if(filePaths != null && filePaths.length != invalidFilesCount){
				WorkSpace.getInstance().set(3102, selectedFiles[0].getAbsolutePath());
				WorkSpace.getInstance().set(3103, filePaths);
				WorkSpace.getInstance().set(FEWorkspaceKeys.FILES_SAF_IMPORT, selectedFiles[0].getAbsolutePath());
				callCommand(new String[] { "SHOW_MAPPING_DIALOG_FOR_SAF" });
			}

		}
	}

	@Override
	protected void onClose() {
	}

	@Override
	protected FileFilter getFilter() {

		return new FileFilter() {
			/**
			 * Return true/false according to if the passed file should be displayed
			 * 
			 * @param acceptFilePath
			 *            path to accept
			 * @return true to accept, false otherwise
			 */
			@Override
			public boolean accept(File acceptFilePath) {
				String path = acceptFilePath.getName().toLowerCase();
				// display directories
				return (acceptFilePath.isDirectory() || path.endsWith("xls"));
			}

			/**
			 * Get the description for the filter
			 * 
			 * @return description for filter
			 */
			@Override
			public String getDescription() {
				return CGHMessages.getMessage(31020);
			}

		};
	}

	@Override
	protected int getSelectionMode() {
		return JFileChooser.FILES_ONLY;
	}

	@Override
	protected boolean getMultiSelectionEnabled() {
		return false;
	}

	@Override
	protected String getApproveButtonText() {
		return CGHMessages.getMessage(5177);
	}

	@Override
	protected String getDailogTitle() {
		return CGHMessages.getMessage(31021);
	}

}
