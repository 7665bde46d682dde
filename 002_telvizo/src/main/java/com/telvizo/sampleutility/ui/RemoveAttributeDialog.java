/*
 * Lets the user pick one attribute name from a combo box and returns the choice through the
 * workspace under key 500023. OK stores the trimmed selection and closes, and Cancel stores null
 * and closes. The header-array constructor strips five fixed column names before createUI builds
 * the combo box from what remains.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.CGHComboBox;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * Remove Attribute Dialog
 */
public class RemoveAttributeDialog extends CGHDialog 
{
    private JComboBox nameComboBox;
    /**
     * Default title, kept by the no-argument and header-array constructors; only the String
     * constructor replaces it.
     */
    private String title = "Remove Attribute";
    private WorkSpace ws;
    /**
     * Only the header-array constructor sets this; with the other constructors it is still null
     * when createUI passes it to the combo box.
     */
    private String tableHeaders[] = null;
    public RemoveAttributeDialog(String title)
    {
        ws=WorkSpace.getInstance();
        this.title = title;
    }
    
    public RemoveAttributeDialog()
    {
        ws=WorkSpace.getInstance();
    }
    
    public RemoveAttributeDialog(String header[])
    {
        ws=WorkSpace.getInstance();
        tableHeaders = header;
        modifyTableHeaders();
    }

	/**
	 * Drops "Array ID", "Green Sample", "Red Sample", "Polarity" and "Status", ignoring case, and
	 * keeps the rest in order. For example, {"Array ID","Tissue","status"} becomes {"Tissue"}. A
	 * null entry throws, because equalsIgnoreCase is called on it.
	 */
	private void modifyTableHeaders() {
		ArrayList newList = new ArrayList();
        for (int i = 0; i < tableHeaders.length; i++) {
			if (tableHeaders[i].equalsIgnoreCase("Array ID")
					|| tableHeaders[i].equalsIgnoreCase("Green Sample")
					|| tableHeaders[i].equalsIgnoreCase("Red Sample")
					|| tableHeaders[i].equalsIgnoreCase("Polarity")
					|| tableHeaders[i].equalsIgnoreCase("Status"))
        		continue;

        	newList.add(tableHeaders[i]);
        }
        
        tableHeaders = (String[])newList.toArray(new String[] {});

	}
    
    public void createUI(JPanel dataPanel)
    {
        dataPanel.setLayout(new GridBagLayout());
        JLabel nameLabel = new JLabel();
        JButton cancel = new JButton(CGHMessages.getMessage(5123));
        JButton ok = new JButton(CGHMessages.getMessage(5122));
        ok.setMnemonic('o');
        cancel.setMnemonic('c');
	    nameComboBox = new CGHComboBox(tableHeaders);
        nameLabel.setText("Select Attribute:");
        cancel.setFocusPainted(true);
        setInitialFocus(nameComboBox);
        setDefaultButton(ok);
        
        
        JPanel pnl = new JPanel();
        pnl.setLayout(new GridLayout(1,2,5,5));
        pnl.add(ok);
        pnl.add(cancel);
        
        // Adding a component that already has a parent moves it, so the constrained adds below
        // decide where the label and combo box end up.
        dataPanel.add(nameLabel);
        dataPanel.add(nameComboBox);
        
        dataPanel.add(nameLabel,     getConstraints(0, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 5), 0, 0));
        // ipadx of 140 widens the combo box beyond its preferred width.
        dataPanel.add(nameComboBox, getConstraints(1, 0, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
                new Insets(10, 5, 5, 10), 140, 0));
         
        // The button pair goes in column 1, row 2, under the combo box, anchored to the top right
        // of that cell.
        dataPanel.add(pnl, getConstraints(1, 2, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
                new Insets(5, 10, 10, 10), 0, 0));
        
        
        cancel.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // Cancel writes null under the key, so a caller reading it afterwards sees no
                // choice rather than an earlier one.
                ws.set(500023,null);
                close();    
            }
        });
        
        ok.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                // A null selection becomes an empty string, then leading and trailing spaces are
                // stripped, so a blank or all-space entry fails the check below.
                String attribute = CGHUtil.removeEndingSpaces(CGHUtil.removeStartingSpaces((nameComboBox.getSelectedItem() == null ? "" : nameComboBox.getSelectedItem().toString())));
                
                // An empty name only shows a warning; the dialog stays open so the user can choose
                // again.
                if(attribute == null || attribute.length()==0)
                {
                    CGHJOptionPane.showMessageDialog(dlg,CGHMessages.getMessage("VALIDATION_NAME_EMPTY"), CGHMessages.getMessage(2005), JOptionPane.WARNING_MESSAGE);
                }
                
                else
                {
                    ws.set(500023,attribute);
                    close();
                }
            }
        });
    }


    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#getDialogSize()
     */
    public Dimension getDialogSize()
    {
        return null;
    }

    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#setDialogTitle()
     */
    public String setDialogTitle()
    {
        return title;
    }

    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#showDataInDialog(com.telvizo.cgh.application.framework.WorkSpace)
     */
    public void showDataInDialog(WorkSpace ws)
    {
        
    }
    
    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosing()
     */
    public void dialogClosing()
    {
        
    }

    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#dialogClosed()
     */
    public void dialogClosed()
    {
    }

    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#closeOnSuccess()
     */
    public boolean closeOnSuccess()
    {
        return true;
    }

    /** 
     * @see com.telvizo.cgh.application.framework.CGHDialog#setDataInWorkSpace(com.telvizo.cgh.application.framework.WorkSpace)
     */
    public void setDataInWorkSpace(WorkSpace ws)
    {
    }
}
