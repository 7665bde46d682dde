/*
 * Contract for a workflow parameter panel: it supplies its description, parameter and OK/Cancel
 * panels, tracks unsaved changes through the dirty flag, and loads, saves, resets and validates
 * its parameters.
 */
package com.telvizo.chip.ui.components.dialogs;

import com.telvizo.cgh.application.framework.ParameterDialogManager;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * A workflow parameter panel, shown by the ParameterDialogManager.
 */
public interface IParameterDialog {

	/**
	 * Interface fields are implicitly public static final, so this one logger is shared by every
	 * implementation.
	 */
	Logger objLogger = Logger.getLogger(IParameterDialog.class.getName());

	void actionCancelClicked();

	void actionOkClicked();

	String getAlgorithmName();

	String getErrorString();

	ParameterDialogManager getManager();

	void setManager(ParameterDialogManager manager);

	JPanel getPanelDescription();

	String getPanelDescriptionText();

	JPanel getPanelOkCancel();

	JPanel getPanelParameter();

	boolean isDirty();

	void setDirty(boolean dirty);

	void loadFromXML();

	boolean saveToXML();

	void resetPanelParameter();

	boolean validateParmeters();

	boolean validateParmetersOnRun();
}
