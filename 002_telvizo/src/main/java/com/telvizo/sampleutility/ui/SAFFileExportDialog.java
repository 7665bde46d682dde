/*
 * Lets the user pick one destination file for an export and stores its path in the workspace under
 * key 30257, the same key getWorkSpaceKey reports. On OK the dialog closes first, gives the path a
 * .txt ending when it lacks one, and asks before reusing an existing file. A declined overwrite or
 * a failed truncation returns without storing anything.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHFileChooserDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Dialog for choosing an export file location
 */
public class SAFFileExportDialog extends CGHFileChooserDialog {

	@Override
	protected int getWorkSpaceKey() {
		return 30257;
	}

	@Override
	protected void pressedOk() {
		close();
		File localFile = getSelectedFile();
		if (localFile != null) {
			String filePath = localFile.getAbsolutePath();

			if (filePath == null) {
				return;
			}
			// The check is case-insensitive, so "report" becomes "report.txt" while "DATA.TXT" is
			// kept as typed.
			if (!filePath.toLowerCase().endsWith(".txt")){
				filePath+=".txt";
			}
			// Existence is tested on the adjusted path, so typing "report" still prompts when
			// "report.txt" already exists.
			if (new File(filePath).exists()) {
				int result = CGHJOptionPane.showConfirmDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getMessage(10029),
						"Confirm Overwrite", JOptionPane.YES_NO_OPTION);
				if (result != JOptionPane.YES_OPTION) {
					return;
				}

				// truncate the existing file
				try (FileWriter fw = new FileWriter(filePath, StandardCharsets.UTF_8); BufferedWriter bw = new BufferedWriter(fw)) {
				} catch (Exception e) {
					// The path is not stored on this branch, so a file that cannot be opened for
					// writing is never handed on as the export target.
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(1006));
					return;
				}
			}
			// This is reached either for a new file or after the existing one was confirmed and
			// emptied to zero length.
			WorkSpace.getInstance().set(30257, filePath);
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
			 */
			@Override
			public boolean accept(File acceptFilePath) {
				String path = acceptFilePath.getName().toLowerCase();
				// display directories
				return (acceptFilePath.isDirectory() || path.endsWith("txt"));
			}

			/**
			 * Get the description for the filter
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
		return CGHMessages.getMessage("EXPORT");
	}

	@Override
	protected String getDailogTitle() {
		return CGHMessages.getMessage(30990);
	}

}
