/*
 * Single-file chooser for SAF import that shows directories, names ending in txt and .xls files.
 * On OK it records the file, its parent folder and the import path in the workspace, then runs the
 * mapping dialog command. A static flag stops a second instance from building its UI while one is
 * open, and several methods clear that flag. While the dialog is open, the F1 current-panel value
 * is set to "Describe_Samples|SAF" and the earlier value is parked under
 * LAST_F1_CURRENT_SELECTED_PANEL. pressedOk and onClose put the earlier value back.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHFileChooserDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.sampleutility.common.FEWorkspaceKeys;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

public class SAFImporterFileChooserDialog extends CGHFileChooserDialog {
	
	/**
	 * The flag is static, so it is shared by every instance of this dialog, not kept per window.
	 */
	private static boolean isDialogOpen = false;
	private WorkSpace ws = WorkSpace.getInstance();

	@Override
	protected int getWorkSpaceKey() {
		return CytoWorkspaceKeys.DEFAULT_SA_INPUT_PATH;
	}

	@Override
	protected void pressedOk() {
		close();
	    // The panel value is restored before the file is checked, so it is put back even when the
	    // chosen file turns out to be missing.
	    ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,ws.get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
		isDialogOpen = false;
		File selectedFile = getSelectedFile();
		String filePath = null;
		if (selectedFile != null) {
			if (selectedFile.exists()) {
				filePath = selectedFile.getAbsolutePath();
			} else {
				String[] msgArg = { selectedFile.getAbsolutePath() };
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
						CGHMessages.getPattern(10005, msgArg));
			}
			if (filePath != null) {
				setUIManager(CGHUIManager.getInstance());
				WorkSpace.getInstance().set(3102, selectedFile.getAbsolutePath());
				// The parent folder is stored under the same key getWorkSpaceKey returns.
				WorkSpace.getInstance().set(CytoWorkspaceKeys.DEFAULT_SA_INPUT_PATH, selectedFile.getParent());
				WorkSpace.getInstance().set(FEWorkspaceKeys.FILES_SAF_IMPORT,filePath);
				// The command runs on a separate thread, but join makes pressedOk wait until the
				// command returns before it exits.
				Thread bgThread = new Thread(new Runnable() {
					@Override
					public void run() {
						callCommand(new String[] { "SHOW_MAPPING_DIALOG_FOR_SAF" });
					}
					
				});
				bgThread.start();
				try {
					bgThread.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onClose() {
		isDialogOpen = false;
	    ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,ws.get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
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
				return (acceptFilePath.isDirectory() || acceptFilePath.getName().toLowerCase().endsWith("txt")
						|| acceptFilePath.getName().toLowerCase().endsWith(".xls"));
			}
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
		// A null or false flag gives title 31021. Only a value equal to Boolean.TRUE, through
		// autoboxing of true, gives 32113.
		if(null!=WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES)
				&& WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES).equals(true)){
			return CGHMessages.getMessage(32113);
		}else{
			return CGHMessages.getMessage(31021);
		}
	}

	@Override
	public void createUI(JPanel panel) {
		// While another instance holds the flag, no UI is built and the inherited dlg field is
		// cleared instead.
		if(!isDialogOpen){
			isDialogOpen = true;
			super.createUI(panel);
		    // The current panel value is saved before it is overwritten, which lets pressedOk and
		    // onClose restore it.
		    ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL,ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
			ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,"Describe_Samples|SAF");
		}else{
			dlg = null;
		}
	}
	/**
	 * Unlike onClose, this clears only the open flag and leaves the F1 panel value as it is.
	 */
	public void dialogClosing(){
		isDialogOpen = false;
	}
}
