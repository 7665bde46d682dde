package com.telvizo.cgh.application.framework;

import com.telvizo.cgh.application.worker.WSaveApplicationState;
import com.telvizo.cgh.dal.entity.Workflow;
import com.telvizo.cgh.dal.entity.Workflows;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.chip.ui.components.dialogs.IParameterDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Shows the parameter dialog of the selected workflow with OK/Cancel: OK validates the
 * parameters through the dialog and stores them with the application state, Cancel puts back
 * the parameters the workflow had when the dialog opened.
 */
public class ParameterDialogManager extends CGHDialog {

	/** error text of a dialog that has told the user itself */
	private static final String ERROR_SHOWN = "do not show Dialog.";

	private IParameterDialog parameterDialog;

	/** the selected workflow as it was when the dialog opened */
	private Workflow openedWorkflow;

	private boolean changed;

	public ParameterDialogManager() throws ReflectiveOperationException {
		String dialogClass = WorkSpace.getInstance().getSelectedWorkflow().getParameterDialog();
		parameterDialog = (IParameterDialog) Class.forName(dialogClass).getConstructor().newInstance();
		parameterDialog.setManager(this);
	}

	/** called by the parameter dialog when its parameters change */
	public void notifyParamterChange() {
		changed = true;
	}

	@Override
	public void createUI(JPanel panel) {
		openedWorkflow = CGHUtil.getCopyofSelectedWorkflow();
		panel.setLayout(new BorderLayout());
		panel.add(parameterDialog.getPanelDescription(), BorderLayout.NORTH);
		panel.add(parameterDialog.getPanelParameter(), BorderLayout.CENTER);
		JPanel okCancel = parameterDialog.getPanelOkCancel();
		if (okCancel == null) {
			okCancel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			JButton ok = new JButton(CGHMessages.getMessage(5122));
			JButton cancel = new JButton(CGHMessages.getMessage(5123));
			ok.addActionListener(e -> ok());
			cancel.addActionListener(e -> cancel());
			okCancel.add(ok);
			okCancel.add(cancel);
		}
		panel.add(okCancel, BorderLayout.SOUTH);
	}

	private void ok() {
		if (!parameterDialog.validateParmetersOnRun()) {
			String error = parameterDialog.getErrorString();
			if (!ERROR_SHOWN.equals(error)) {
				CGHJOptionPane.showMessageDialog(dlg, error, CGHMessages.getMessage(2005), JOptionPane.ERROR_MESSAGE);
			}
			return;
		}
		parameterDialog.actionOkClicked();
		if (changed && !new WSaveApplicationState().doJob()) {
			return;
		}
		close();
	}

	private void cancel() {
		parameterDialog.actionCancelClicked();
		if (changed) {
			WorkSpace ws = WorkSpace.getInstance();
			Workflows workflows = ws.getWorkflows();
			workflows.set(workflows.indexOf(ws.getSelectedWorkflow()), openedWorkflow);
			ws.setSelectedWorkflow(openedWorkflow);
		}
		close();
	}

	@Override
	public String setDialogTitle() {
		return parameterDialog.getAlgorithmName();
	}

	@Override
	public Dimension getDialogSize() {
		return new Dimension(950, 450);
	}

	@Override
	public void dialogClosing() {
		cancel();
	}
}
