/*
 * Lets the user pick one existing text or spreadsheet file for sample import, records the choice
 * in the shared WorkSpace, then runs the SAF mapping command. A static flag, shared by every
 * instance, lets only one chooser build its UI at a time. Pressing OK, onClose and dialogClosing
 * all clear it. On OK, the file path, its parent folder and the import path are stored before the
 * command runs on a worker thread that the caller waits for.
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
	 * Static, so it is shared by every instance of this chooser, and it stays true while one of
	 * them has built its UI.
	 */
	private static boolean isDialogOpen = false;
	
	
	@Override
	protected int getWorkSpaceKey() {
		return CytoWorkspaceKeys.DEFAULT_SA_INPUT_PATH;
	}
	
	@Override
	protected void pressedOk() {
		// The flag is cleared before any check, so a null or missing file still ends this dialog's
		// claim.
		close();
		isDialogOpen = false;
		File file = getSelectedFile();
		String selectedFileName = null;
		if (file != null) {
			if(file.exists()) {
				selectedFileName = file.getAbsolutePath();
			} else {
				// A nonexistent file only gets a message and leaves selectedFileName null, so the
				// early return below skips all WorkSpace writes.
				String msg = CGHMessages.getPattern(10005, new String[]{file.getAbsolutePath()});
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), msg);
			}		
		} else
			return;
		
		if (selectedFileName == null)
			return;
		
		setUIManager(CGHUIManager.getInstance());
		WorkSpace.getInstance().set(3102, file.getAbsolutePath());
		// The parent folder is stored under the same key that getWorkSpaceKey returns.
		WorkSpace.getInstance().set(CytoWorkspaceKeys.DEFAULT_SA_INPUT_PATH, file.getParent());
		WorkSpace.getInstance().set(FEWorkspaceKeys.FILES_SAF_IMPORT, selectedFileName);
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				callCommand(new String[]{"SHOW_MAPPING_DIALOG_FOR_SAF"});
			}
		});
		// join blocks the calling thread until the mapping command returns. An interrupt only
		// prints the trace.
		t.start();
		try {
			t.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}
	
	
	@Override
	protected void onClose() {
		isDialogOpen = false;
	}
	
	@Override
	protected FileFilter getFilter() {
		FileFilter filter = new FileFilter() {
			
			@Override 
			public boolean accept(File f) {

				// The check ignores case, so "DATA.TXT" and "a.XLS" pass. Directories always pass.
				if(f.isDirectory() || f.getName().toLowerCase().endsWith("txt") ||  f.getName().toLowerCase().endsWith(".xls")) {
					return true;
				}				
				return false;
			}

			@Override
			public String getDescription() {
				return CGHMessages.getMessage(31020);
			}
		};

		return filter;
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
		// The alternate title is used only when the flag is stored and equals Boolean true. A
		// missing key falls back to the default title.
		if(null != WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES) && WorkSpace.getInstance().get(CytoWorkspaceKeys.IS_FROM_DESCRIBE_SAMPLES).equals(true))
			return CGHMessages.getMessage(32113);
		else
			return CGHMessages.getMessage(31021);	
	}
	
	//To ensure not to open more than 1 instance of dialog at a time for SA Import 
	@Override
	public void createUI(JPanel panel) {
		// A chooser created while another is open skips building its UI and nulls the inherited
		// dlg field instead.
		if(!isDialogOpen){
			isDialogOpen = true;
		super.createUI(panel);
		} else {
			dlg = null;
		}
	}
	
	public void dialogClosing() {
		isDialogOpen = false;
		
	}
	
}
