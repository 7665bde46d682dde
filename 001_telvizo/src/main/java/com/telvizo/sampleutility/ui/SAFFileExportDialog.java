/*
 * Runs a file chooser that exports to a text file. On approval it stores the chosen path in the
 * WorkSpace under key 30257, the same number getWorkSpaceKey returns. The path is made to end in
 * .txt, and an existing file is emptied only after the user confirms the overwrite.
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

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/***
 * For file export for SAF
 * 
 *
 */
public class SAFFileExportDialog extends CGHFileChooserDialog 
{
	protected int getWorkSpaceKey()
	{
		return 30257;
	}

	protected void pressedOk() 
	{
		// The chooser closes before the file is read, so the prompts below appear with it already
		// gone. A null file or path returns without storing anything.
		close();
		File objFile = getSelectedFile();
		if (objFile == null) return;		
		String strPath = objFile.getAbsolutePath();
		if (strPath == null) return;
		// The check ignores case: report becomes report.txt, while DATA.TXT is kept as it is.
		if (!strPath.toLowerCase().endsWith(".txt")) 
		{
			strPath += ".txt";
		}
		
		File exportFile = new File(strPath);
		if  (exportFile.exists())
		{
			int nOption = CGHJOptionPane.showConfirmDialog(
					CGHUIManager.getParentComponent(),
					CGHMessages.getMessage(10029),
					"Confirm Overwrite",
					JOptionPane.YES_NO_OPTION);

			// Any answer other than Yes, including dismissing the prompt, returns without storing
			// a path.
			if( nOption != JOptionPane.YES_OPTION )
			{
				return;
			}
			// clear file if it already exists - overwrite
			try { new BufferedWriter(new FileWriter(strPath)).close();}
			
			catch( Exception e ) 
			{
				// If the existing file cannot be opened for writing, an error is shown and no path
				// is stored.
				CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
												CGHMessages.getMessage(1006));
				return;
			}
		}
		
		// Reached only for a new file or for an existing one that was confirmed and emptied
		// successfully.
		WorkSpace.getInstance().set(30257, strPath);
	}
	protected void onClose() 
	{
	
	}
	
	protected FileFilter getFilter()
	{
		FileFilter filter = new FileFilter() {
			// Accepts directories and any name ending in txt, with or without a dot, so both
			// notes.txt and mytxt pass.
			public boolean accept(File f) {
	
				// Get the file name
				String fileName = f.getName().toLowerCase();
	
				// return true if directory or name ends with 'txt'
				if (f.isDirectory() || fileName.endsWith("txt")) {
					return true;
				} else {
					return false;
				}
			}
	
	
			public String getDescription() {
				return CGHMessages.getMessage(31020); 
			}
		};
		return filter;
	}	 
    protected int getSelectionMode()
    {
    	return JFileChooser.FILES_ONLY;
    }
    protected boolean getMultiSelectionEnabled()
    {
    	return false;
    }
    protected String getApproveButtonText()
    {
    	return CGHMessages.getMessage("EXPORT");
    }
    
    protected String getDailogTitle()
    {
    	return CGHMessages.getMessage(30990);
    }
}
