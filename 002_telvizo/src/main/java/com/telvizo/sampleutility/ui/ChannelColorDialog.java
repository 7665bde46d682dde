/*
 * A dialog for choosing the display color of the red or the green channel, using two text fields
 * supplied by the caller whose background colors act as the current channel colors. Radio buttons
 * pick the channel, and the color chooser shows that field's background. OK writes the chosen
 * color to the shared WorkSpace under the matching channel key, paints it onto that field and
 * shows a confirmation. The dialog stays open after OK until Cancel closes it, so both channels
 * can be set in one visit.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.MainMenuTabs;
import com.telvizo.cgh.ui.components.CGHJOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

public class ChannelColorDialog extends CGHDialog
{
	protected static Logger objLogger = Logger.getLogger(ChannelColorDialog.class.getName());

	/**
	 * These are the caller's own fields: createUI reads their backgrounds at once, so they must be
	 * non-null. OK writes the new color back into them, so the caller sees the change without
	 * reading the workspace.
	 */
	private JTextField redChannelBox = null;
	private JTextField greenChannelBox = null;

	public ChannelColorDialog(JTextField redChannelBox, JTextField greenChannelBox)
	{
		this.redChannelBox = redChannelBox;
		this.greenChannelBox = greenChannelBox;
	}

	/**
	 * Returns false; the Cancel handler's close() is the only close call in this class.
	 */
	@Override
	public boolean closeOnSuccess()
	{
		return false;
	}

	@Override
	public void dialogClosed()
	{
	}

	@Override
	public void dialogClosing()
	{
	}

	@Override
	public java.awt.Dimension getDialogSize()
	{
		return new java.awt.Dimension(700, 460);
	}

	/**
	 * Left empty because the OK handler writes the chosen color to the workspace itself.
	 */
	@Override
	public void setDataInWorkSpace(WorkSpace space)
	{

	}

	@Override
	public String setDialogTitle()
	{
		return CGHMessages.getMessage(83251);
	}

	@Override
	public void showDataInDialog(WorkSpace space)
	{
	}

	@Override
	public void createUI(JPanel panel)
	{
		objLogger.debug("Creating channel color dialog for single cell analysis");

		// Add A Dock Panel For Main Components
		panel.setLayout(new BorderLayout());
		setUIManager(CGHUIManager.getInstance());

		final JRadioButton redButton = new JRadioButton(CGHMessages.getMessage(83243));
		final JRadioButton greenButton = new JRadioButton(CGHMessages.getMessage(83244));

		// Default selection is Red
		redButton.setSelected(true);

		ButtonGroup btnChannels = new ButtonGroup();
		btnChannels.add(redButton);
		btnChannels.add(greenButton);

		JPanel radioButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		radioButtonPanel.add(redButton);
		radioButtonPanel.add(greenButton);
		radioButtonPanel.setBorder(BorderFactory.createTitledBorder(CGHMessages.getMessage(83249)));

		// Seeded from the red field because Red is the default selection, so the chooser and the
		// selected channel match from the start.
		final JColorChooser colorChoooser = new JColorChooser(redChannelBox.getBackground());
		colorChoooser.setBorder(BorderFactory.createTitledBorder(CGHMessages.getMessage(83250)));

		panel.add(radioButtonPanel, BorderLayout.NORTH);
		panel.add(colorChoooser, BorderLayout.CENTER);

		JButton btnOK = new JButton(CGHMessages.getMessage(6046));
		JButton btnCancel = new JButton(CGHMessages.getMessage(5009));

		// Switching channel drops any color picked but not confirmed and reloads that field's
		// current background.
		redButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				colorChoooser.setColor(redChannelBox.getBackground());
				colorChoooser.repaint();
			}
		});

		greenButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				colorChoooser.setColor(greenChannelBox.getBackground());
				colorChoooser.repaint();
			}
		});

		// add ActionListener to action buttons
		btnOK.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				// The group holds one selected button at a time, so only one branch runs. For
				// example, select Green, pick blue and press OK: GREEN_CHANNEL_COLOR becomes blue,
				// the green field turns blue, and the red color is left unchanged.
				if (redButton.isSelected())
				{
					// set chosen color in workspace as red channel color
					WorkSpace.getInstance().set(CytoWorkspaceKeys.RED_CHANNEL_COLOR, colorChoooser.getColor());
					// Setting the field right after the workspace keeps the two in step.
					redChannelBox.setBackground(colorChoooser.getColor());
					// display message about successful update
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83316), CGHMessages.getMessage(83318), JOptionPane.INFORMATION_MESSAGE);
					redChannelBox.repaint();
				}
				else if (greenButton.isSelected())
				{
					// set chosen color in workspace as green channel color
					WorkSpace.getInstance().set(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR, colorChoooser.getColor());
					greenChannelBox.setBackground(colorChoooser.getColor());

					// display message about successful update
					CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(), CGHMessages.getMessage(83317), CGHMessages.getMessage(83318), JOptionPane.INFORMATION_MESSAGE);
					greenChannelBox.repaint();
				}
			}
		});

		// Cancel only closes the dialog; colors already confirmed with OK stay in the workspace
		// and the fields.
		btnCancel.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				close();
			}
		});
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		actionPanel.add(btnOK);
		actionPanel.add(btnCancel);
		actionPanel.setBorder(MainMenuTabs.Panel_North_Border);
		panel.add(actionPanel, BorderLayout.SOUTH);
		panel.validate();
		panel.repaint();
	}
}
