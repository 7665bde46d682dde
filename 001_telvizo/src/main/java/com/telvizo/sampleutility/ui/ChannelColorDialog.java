/*
 * Lets the user pick a display color for the red or the green channel with a Swing color chooser.
 * Each choice is saved in two places: in the shared WorkSpace under that channel's key, and as the
 * background of one of the two text fields handed to the constructor. Those fields also supply the
 * current color whenever a channel is selected. The OK button starts disabled. It is enabled once
 * the chooser holds a color different from the one stored in the WorkSpace for the selected
 * channel, and it is disabled again after each save.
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
import java.awt.Color;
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
import javax.swing.event.ChangeEvent;

import org.apache.log4j.Logger;

/**
 * To Set the Red Channel/Green Channel values and also UI elements for
 * the Channel Preferences.
 *
 */
@SuppressWarnings("serial")
public class ChannelColorDialog extends CGHDialog {

	protected static Logger objLogger = Logger.getLogger(ChannelColorDialog.class.getName());

	/**
	 * Its background holds the current red color: it is read to seed the chooser and written on
	 * OK. It must be non-null before createUI runs, because createUI reads its background at once.
	 */
	private JTextField redChannelBox = null;
	private JTextField greenChannelBox = null;
	
	/**
	 * The constructor only stores the two fields; the widgets are built later in createUI, which
	 * dereferences both of them.
	 */
	public ChannelColorDialog(JTextField redBox, JTextField greenBox) {
		this.redChannelBox = redBox;
		this.greenChannelBox = greenBox;
	}
	
	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
	 */
	@Override
	public boolean closeOnSuccess() {
		return false;
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
	 */
	@Override
	public void dialogClosed() {
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
	 */
	@Override
	public void dialogClosing() {
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
	 */
	@Override
	public Dimension getDialogSize() {
		return new Dimension(700, 460);
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
	 */
	@Override
	public void setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace workSpace) {
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle()
	 */
	@Override
	public String setDialogTitle() {
		return CGHMessages.getMessage(83251);
	}

	/**
	 * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
	 */
	@Override
	public void showDataInDialog(WorkSpace workSpace) {
	}

	/**  
	 * create UI to set Channel Colors for single cell analysis.
	 * @param panel JPanel  
	 * 
	 * @see com.telvizo.cgh.application.framework.CGHDialog#createUI(javax.swing.JPanel)
	 */
	@Override
	public void createUI(JPanel panel) 
	{
		objLogger.debug("Creating channel color dialog for single cell analysis");
		
		panel.setLayout(new BorderLayout());
		setUIManager(CGHUIManager.getInstance());

		// Radio buttons to select the channel whose color needs to be set
		JRadioButton redChannelButton = new JRadioButton(CGHMessages.getMessage(83243));
		JRadioButton greenChannelButton = new JRadioButton(CGHMessages.getMessage(83244));
		// Red is preselected to match the chooser's starting color, which is taken from the red
		// field below.
		redChannelButton.setSelected(true);
		
		// group radio buttons
		ButtonGroup group = new ButtonGroup();
		group.add(redChannelButton);
		group.add(greenChannelButton);

		// Color chooser to set the colors for the selected channel
		JPanel outerPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
		outerPanel.add(redChannelButton);
		outerPanel.add(greenChannelButton);
		outerPanel.setBorder(BorderFactory.createTitledBorder(CGHMessages.getMessage(83249)) );
		// The chooser opens on the red field's background because red is the channel selected at
		// start.
		final JColorChooser colorChoooser = new JColorChooser(redChannelBox.getBackground());
		colorChoooser.setBorder(BorderFactory.createTitledBorder(CGHMessages.getMessage(83250)) );
		
		panel.add(outerPanel,BorderLayout.NORTH);
		panel.add(colorChoooser,BorderLayout.CENTER);
		
		final JButton okButton = new JButton(CGHMessages.getMessage(6046));
		// OK stays disabled until the selection-model listener below sees a color that differs
		// from the stored one.
		okButton.setEnabled(false);
		final JButton cancelButton = new JButton(CGHMessages.getMessage(5009));
		
		// Handlers to set the appropriate color in colorchooser when ChannelButton are selected
		redChannelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Switching channel loads that channel's field color into the chooser. This fires
				// the chooser's change listener, which enables OK if the field color differs from
				// the WorkSpace value.
				colorChoooser.setColor(redChannelBox.getBackground());
				colorChoooser.repaint();
			}
		});

		greenChannelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				colorChoooser.setColor(greenChannelBox.getBackground());
				colorChoooser.repaint();
			}
		});
		
		// Updating edited color in workspace.
		okButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Only the channel selected at click time is saved; the other channel's stored
				// color is left as it was.
				if (redChannelButton.isSelected()){
					// The same chooser color is written to the WorkSpace key and to the field
					// background, so the two agree after the save.
					WorkSpace.getInstance().set(CytoWorkspaceKeys.RED_CHANNEL_COLOR, colorChoooser.getColor());
					redChannelBox.setBackground(colorChoooser.getColor());
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(83316),
							CGHMessages.getMessage(83318), JOptionPane.INFORMATION_MESSAGE);
					redChannelBox.repaint();
				}
				else if (greenChannelButton.isSelected()){
					WorkSpace.getInstance().set(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR, colorChoooser.getColor());
					greenChannelBox.setBackground(colorChoooser.getColor());
					CGHJOptionPane.showMessageDialog(
							CGHUIManager.getParentComponent(),
							CGHMessages.getMessage(83317),
							CGHMessages.getMessage(83318), JOptionPane.INFORMATION_MESSAGE);
					greenChannelBox.repaint();
				}
				// Disabling after each save means a second save needs another color change first.
				okButton.setEnabled(false);
			}
		});
		colorChoooser.getSelectionModel().addChangeListener(
				(ChangeEvent e) -> {
					// The comparison is against the WorkSpace value, not the field background. If
					// the stored value is null, equals returns false and OK is enabled.
					Color color = (Color) WorkSpace.getInstance().get(
							redChannelButton.isSelected() ? CytoWorkspaceKeys.RED_CHANNEL_COLOR
									: CytoWorkspaceKeys.GREEN_CHANNEL_COLOR);
					// This listener only ever enables OK. Picking the stored color again after a
					// change leaves the button enabled.
					if (!colorChoooser.getColor().equals(color)) {
						okButton.setEnabled(true);
					}
				});
		cancelButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				// Cancel closes without writing to the WorkSpace; colors already saved through OK
				// stay saved.
				ChannelColorDialog.this.close();
			}
		});
		JPanel panel_bottom = new JPanel();
		//panel is added to put the ok and cancel button at the center
		panel_bottom.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 10));
		panel_bottom.add(okButton);
		panel_bottom.add(cancelButton);
		panel_bottom.setBorder(MainMenuTabs.Panel_North_Border);
		panel.add(panel_bottom,BorderLayout.SOUTH);
		panel.validate();
		panel.repaint();
	}
}
