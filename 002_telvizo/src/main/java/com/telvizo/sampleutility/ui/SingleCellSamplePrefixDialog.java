/*
 * Lets the user enter a sample name prefix and then renames the sample text fields in a set of
 * panels supplied from outside. createUI builds a text field and an OK button, and pressing Enter
 * in the field runs the same check as the button. Text that passes goes to changePrefix, which
 * stores it, closes the dialog and renumbers the panels. setPanelList must be called before a
 * prefix is accepted, because changePrefix streams over getPanelList(). Each panel must hold a
 * label at index 0, a combo box at index 1 and a panel of two text fields at index 2.
 */
package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.components.graphicComponents.CGHMessageBox;
import com.telvizo.cgh.util.CGHUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SingleCellSamplePrefixDialog extends CGHDialog {
    /**
     * Kept between openings of this dialog and shown as the field's starting text; while null, a
     * default message text is shown instead.
     */
    private String currentPrefix;
    private Collection<JPanel> panelList;

    @Override
    public void createUI(JPanel cghDialogPanel) {
        final JTextField prefixTF = new JTextField(currentPrefix == null ? CGHMessages.getMessage(81420) : currentPrefix);
        JButton okButton = new JButton(CGHMessages.getMessage(80123));
        okButton.setMnemonic(KeyEvent.VK_O);
        ActionListener okAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                String txt = prefixTF.getText();

                // The special-character check runs first. Only text that passes both checks is
                // applied, and any failure shows an error and leaves the dialog open.
                if (CGHUtil.checkSpecialCharsInName(txt)) {

                    CGHMessageBox.showError(84357);
                } else if (CGHUtil.checkIsEnglishLocaleAndText(txt)) {
                    changePrefix(txt);
                } else {
                    CGHMessageBox.showError(84414);
                }
            }
        };
        okButton.addActionListener(okAction);
        prefixTF.addActionListener(okAction);

        JPanel editPanel = new JPanel(new GridBagLayout());

        editPanel.add(new JLabel(CGHMessages.getMessage(84356)), new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(5, 15, 0, 5), 0, 0));
        editPanel.add(prefixTF, new GridBagConstraints(0, 1, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(5, 15, 0, 5), 0, 0));
        editPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 0, 0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 0, 5, 5), 0, 0));

        cghDialogPanel.add(editPanel);
    }

    @Override
    public void showDataInDialog(WorkSpace space) {
    }

    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(84355);
    }

    @Override
    public void setDataInWorkSpace(WorkSpace space) {
    }

    @Override
    public Dimension getDialogSize() {
        return new Dimension(350, 130);
    }

    @Override
    public void dialogClosing() {
    }

    @Override
    public void dialogClosed() {
    }

    @Override
    public boolean closeOnSuccess() {
        return false;
    }

    private void changePrefix(String prefix) {
        currentPrefix = prefix;
        close();

        // Renumber the sample names in label order, skipping Male/Female pairs
        List<JPanel> list = getPanelList().stream()
                .sorted((p1, p2) -> ((JLabel) p1.getComponent(0)).getText()
                        .compareTo(((JLabel) p2.getComponent(0
                        )).getText())).collect(Collectors.toList());

        int i = 1;
        // Panels are ordered by comparing their label texts as strings, so "Sample 10" sorts
        // before "Sample 2".
        for (JPanel panel : list) {
            String pair = ((JComboBox) panel.getComponent(1)).getSelectedItem().toString();

            // With prefix "S", the first two panels that are not Male/Female get S1 and S2, then
            // S3 and S4. Male/Female and Female/Male panels keep their names and use no numbers.
            if (!pair.equals("Male/Female") && !pair.equals("Female/Male")) {
                
                JPanel samplePairPanel = (JPanel) panel.getComponent(2);
                ((JTextField)samplePairPanel.getComponent(0)).setText(prefix + i++);
                ((JTextField)samplePairPanel.getComponent(1)).setText(prefix + i++);
            }
        }
    }

    public Collection<JPanel> getPanelList() {
        return panelList;
    }

    /**
     * Keeps the reference it is given, so renaming writes into the caller's own panels.
     */
    public void setPanelList(Collection<JPanel> panelList) {
        this.panelList = panelList;
    }

}
