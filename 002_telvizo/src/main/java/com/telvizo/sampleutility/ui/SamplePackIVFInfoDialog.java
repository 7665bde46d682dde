package com.telvizo.sampleutility.ui;

import com.telvizo.cgh.application.framework.CGHDialog;
import com.telvizo.cgh.application.framework.CGHUIManager;
import com.telvizo.cgh.application.framework.SingleCellDataStructure;
import com.telvizo.cgh.application.framework.SingleCellExternalReference;
import com.telvizo.cgh.application.framework.WorkSpace;
import com.telvizo.cgh.cytogenetic.CytoAberrationImageFactory;
import com.telvizo.cgh.dal.entity.Design;
import com.telvizo.cgh.dal.persistence.AbstractPersistenceType;
import com.telvizo.cgh.dal.persistence.CghDAO;
import com.telvizo.cgh.dal.persistence.PGSQLSingleCellExternalReferenceDAO;
import com.telvizo.cgh.dal.persistence.PGSQLSingleCellSaveExternalReferenceParameters;
import com.telvizo.cgh.dal.persistence.PersistenceManager;
import com.telvizo.cgh.dal.persistence.exception.IncompleteImportException;
import com.telvizo.cgh.exception.CGHException;
import com.telvizo.cgh.ui.CGHMessages;
import com.telvizo.cgh.ui.CytoWorkspaceKeys;
import com.telvizo.cgh.ui.components.CGHJOptionPane;
import com.telvizo.cgh.ui.components.ImageResource;
import com.telvizo.cgh.ui.components.graphicComponents.CGHMessageBox;
import com.telvizo.cgh.util.CGHProgressThreadWithotCancelButton;
import com.telvizo.cgh.util.CGHUtil;
import com.telvizo.cgh.util.CytoUtil;
import com.telvizo.labs.lsibeans.BrowserLauncher;
import com.telvizo.sampleutility.application.utility.UtilityUtil;
import com.jidesoft.grid.JideTable;
import com.jidesoft.grid.SortableTable;
import com.jidesoft.grid.TableModelWrapperUtils;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.DefaultOverlayable;
import com.jidesoft.swing.OverlayableUtils;
import com.jidesoft.tooltip.BalloonTip;
import com.jidesoft.tooltip.ShadowSettings;
import com.jidesoft.tooltip.shadows.DropShadow;
import com.jidesoft.tooltip.shadows.RightBottomDrop;
import com.jidesoft.tooltip.shapes.RoundedRectangularBalloonShape;

import de.centigrade.agilentlaf.support.AgilentLafControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

public class SamplePackIVFInfoDialog extends CGHDialog {

    /**
     * Marker value in column 2 of a sampleData entry: such entries are kept out of the table and
     * collected in singlePacktiffImage, and finishButtonAction later adds each one as an
     * unconfigured entry.
     */
    public static final String SINGLE_PACK = "1";

    /**
     * File name used when a template is generated and also offered as the default choice when one
     * is imported; both point first at the same temp folder.
     */
    public static final String SAMPLE_FILE_NAME = "SampleFile.txt";

    /**
     * The tiff image table.
     */
    public SortableTable tiffImageTable = new SortableTable();

    /**
     * The sample data.
     */
    private ArrayList<String[]> sampleData = new ArrayList<>();

    /**
     * The panel map.
     */
    public HashMap<String, SingleCellConfigurationRightPanel> panelMap = new HashMap<>();

    /**
     * The main right panel.
     */
    private JPanel mainRightPanel = new JPanel(new BorderLayout());

    /**
     * The obj logger
     */
    private static Logger objLogger = Logger
            .getLogger(SamplePackIVFInfoDialog.class.getName());

    /**
     * The workspace.
     */
    private WorkSpace ws = WorkSpace.getInstance();

    /**
     * The samp info dlg.
     */
    private JDialog samplInfoDlg;

    /**
     * The single pack tiff image list.
     */
    private List<String> singlePacktiffImage = new ArrayList<>();

    /**
     * The finish button.
     */
    private JButton finishButton = new JButton(CGHMessages.getMessage(81702));

    /**
     * The export button.
     */
    private JButton exportButton = new JButton(CGHMessages.getMessage(83240));

    /**
     * The delete button.
     */
    private JButton deleteButton = null;

    /**
     * Indicates to apply configuration to all samples in the table.
     */
    boolean isApplyConfiguration = false;

    /**
     * The row selected.
     */
    protected int lastSelectedRow = 0;

    /**
     * The unique Sample Name Selector
     */
    protected boolean isInvalidSampleName = false;

    /**
     * The red channel color.
     */
    protected Color redChannelColor = Color.RED;

    /**
     * The green channel color.
     */
    protected Color greenChannelColor = new Color(0x6400);

    /**
     * The arrays map.
     */
    Map<String, HashMap<String, String>> arraysMap = new HashMap<>();

    /**
     * Indicates whether it is FE File Analysis
     */
    private boolean isFEFileAnalysis = false;

    /**
     * The progress thread.
     */
    CGHProgressThreadWithotCancelButton progressThread = new CGHProgressThreadWithotCancelButton(
            dlg);

    /**
     * The fe File Name Tool Tip.
     */
    private BalloonTip feFileNameToolTip = null;

    /**
     * The fe File Name Tool Tip Panel.
     */
    private JPanel feFileNameToolTipPanel = null;

    /**
     * Reference width in pixels used by getDialogSize as the fixed size and, plus 15 percent, as
     * the upper bound on large screens.
     */
    private int defaultScreenWidth = 1250;

    /**
     * Reference height paired with defaultScreenWidth in getDialogSize; 704 plus 15 percent
     * (integer) gives 809.
     */
    private int defaultScreenHeight = 704;

    /**
     * Global display names gathered across all finishButtonAction calls on this instance; every
     * add is guarded against duplicates, reference sample names are removed again, and the list
     * object itself is stored in WorkSpace under IVF_WORKFLOWS_GDN.
     */
    private List<String> gdns = new ArrayList<>();

    /**
     * Gets the size of the dialog.
     *
     * @return the dialog size
     */
    @Override
    public Dimension getDialogSize() {
        // The 90 percent size is returned unless the property
        // SINGLE_CELL_DIALOG_SIZE_SCREEN_SPECIFIC (default true) is on and at least one 90 percent
        // dimension reaches its default.
        dlg.setResizable(true);
        boolean singleCellDialogSizeScreenSpecific = CGHUtil
                .getProperty("SINGLE_CELL_DIALOG_SIZE_SCREEN_SPECIFIC", true);
        Dimension screenDim = Toolkit.getDefaultToolkit().getScreenSize();
        // Integer arithmetic: a 1920x1080 screen gives 1728x972, a 1366x768 screen gives 1229x691.
        int dialogWidth = screenDim.width * 90 / 100;
        int dialogHeight = screenDim.height * 90 / 100;
        // 1229x691 stays below both defaults, so a 1366x768 screen falls through to the 90 percent
        // size.
        if (singleCellDialogSizeScreenSpecific
                && ((dialogWidth >= defaultScreenWidth) || (dialogHeight >= defaultScreenHeight))) {
            // With 1250x704 the caps become 1437 and 809, since 1250*15/100 truncates to 187 and
            // 704*15/100 to 105.
            int maximumWidth = defaultScreenWidth + defaultScreenWidth * 15 / 100;
            int maximumHeight = defaultScreenHeight + defaultScreenHeight * 15 / 100;
            // The capped size is used only when both caps fit inside the 90 percent size: 1728x972
            // gives 1437x809, while a 1440x900 screen (1296x810) fails the width test and gets the
            // 1250x704 default.
            if ((maximumWidth < dialogWidth) && (maximumHeight < dialogHeight)) {
                return new Dimension(maximumWidth, maximumHeight);
            } else {
                return new Dimension(defaultScreenWidth, defaultScreenHeight);
            }
        }
        return new Dimension(dialogWidth, dialogHeight);
    }

    /**
     * Sets the Dialog Title.
     *
     * @return the dialog title
     */
    @Override
    public String setDialogTitle() {
        return CGHMessages.getMessage(32199);
    }

    /**
     * Functionality to be done while closing the dialog.
     */
    @Override
    public void dialogClosing() {
        // No need to overide
    }

    /**
     * Functionality to be done while the dialog is fully closed.
     */
    @Override
    public void dialogClosed() {
        // Restores F1_CURRENT_SELECTED_PANEL to the value it held before showDataInDialog replaced
        // it.
        WorkSpace.getInstance().set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL,
                WorkSpace.getInstance().get(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL));
    }

    /**
     * Flag to determine if the dialog should be closed on success.
     *
     * @return true, if close on success
     */
    @Override
    public boolean closeOnSuccess() {
        return true;
    }

    /**
     * Sets the Data for the dialog from WorkSpace.
     *
     * @param space the new data in work space
     */
    @Override
    public void setDataInWorkSpace(WorkSpace space) {
        // Registers dlg as the parent component for progress bars shown through CGHUIManager.
        CGHUIManager.setProgressBarParentComponent(dlg);
    }

    /**
     * Sets the dialog with data from WorkSpace.
     *
     * @param space the new dialog with data
     */
    @Override
    public void showDataInDialog(WorkSpace space) {
        // The current F1 panel value is saved first so dialogClosed can restore it; swapping these
        // two set calls would save the new value instead.
        ws.set(CytoWorkspaceKeys.LAST_F1_CURRENT_SELECTED_PANEL,
                ws.get(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL));
        ws.set(CytoWorkspaceKeys.F1_CURRENT_SELECTED_PANEL, "Single_Cell_Configuration");
    }

    /**
     * Creates the Dialog UI.
     *
     * @param cghDialogPanel the new UI
     */
    @Override
    public void createUI(JPanel cghDialogPanel) {
        objLogger.debug("Creating Pack IVF info dialog");
        // Non-resizable here, although getDialogSize sets dlg resizable; whichever of the two runs
        // later decides.
        dlg.setResizable(false);
        dlg.setIconImage(Toolkit.getDefaultToolkit().createImage(ImageResource.class
                .getResource(CGHUtil.getProperty("TRAY_ICON_IMAGE", "tray_icon_cyto.png"))));
        // DO_NOTHING_ON_CLOSE leaves closing to the window listener below, which clears the stored
        // configuration and returns to the sample information dialog.
        dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dlg.setFocusable(true);
        dlg.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                objLogger.debug("Image importing was cancelled.");
                // Clearing this key removes any per-barcode map that an earlier finishButtonAction
                // stored there.
                ws.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
                close();
                // samplInfoDlg comes from setSampleData; if that was never called the field is
                // null and this line fails on window close.
                samplInfoDlg.setVisible(true);
            }
        });

        /*
         * Code added for stopping the escape of the dialog on press of Esc Key
         */
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false);
        // Binds Escape, while the window has focus, to an action that does nothing, so the key
        // cannot close or cancel the dialog through a root-pane binding.
        dlg.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
                .put(keyStroke, "CloseAction");
        dlg.getRootPane().getActionMap().put("CloseAction", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // do nothing
            }
        });
        cghDialogPanel.setLayout(new BorderLayout());
        // The whole content area is the split pane built by createIVFPanel.
        cghDialogPanel.add(createIVFPanel());
        cghDialogPanel.validate();
        cghDialogPanel.repaint();
    }

    /**
     * Creates the IVF panel with the image table, the configuration panel and the buttons.
     *
     * @return the j split pane
     */
    private JSplitPane createIVFPanel() {

        // The left side holds the file table and its buttons; the right side holds the selected
        // row's configuration panel plus navigation and colour controls.
        final JSplitPane mainDialogPanel = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

        String[] str;
        // Headers depend on the mode set by setFEFileAnalysis: column 0 keeps the same text,
        // columns 1 and 2 switch between the image and FE-file texts.
        if (!isFEFileAnalysis) {
            str = new String[]{CGHMessages.getMessage(81720),
                    CGHMessages.getMessage(81721),
                    CGHMessages.getMessage(81722)};
        } else {
            str = new String[]{CGHMessages.getMessage(81720),
                    CGHMessages.getMessage(83710),
                    CGHMessages.getMessage(83711)};
        }
        // Cells are read-only; every change to the table goes through code, such as renumbering
        // and row removal.
        DefaultTableModel tableModel = new DefaultTableModel(str, 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            // Returns DefaultTableModel's own default, Object.class, for every column.
            @Override
            public Class<?> getColumnClass(int column) {
                return super.getColumnClass(column);
            }
        };

        // The empty anonymous body adds nothing to SortableTable; this instance replaces the one
        // created at field initialisation.
        tiffImageTable = new SortableTable(tableModel) {
        };

        // A click on the name column lists the FE files recorded for that name in a balloon; a
        // name with no entry in the workspace FE-file map gives an empty list, which only hides a
        // balloon already open.
        tiffImageTable.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent me) {
                Point p = me.getPoint();
                int row = tiffImageTable.rowAtPoint(p);
                int col = tiffImageTable.columnAtPoint(p);

                // Click counts 1 and 2 cover single and double clicks; later clicks in a quick
                // burst are ignored.
                if ((me.getClickCount() == 1 || me.getClickCount() == 2) && col == 1) {

                    List<String> feFileNames = new ArrayList<>();

                    String tableValue = tiffImageTable.getValueAt(row, col).toString();
                    if (tableValue != null) {
                        // The map is read again from WorkSpace on every click, so entries stored
                        // after the panel was built are seen here.
                        Object sampleFiles = ws.get(CytoWorkspaceKeys.SINGLECELL_FE_FILES);
                        if (sampleFiles != null && sampleFiles instanceof Map) {
                            arraysMap = (Map<String, HashMap<String, String>>) sampleFiles;
                        }

                        if (!arraysMap.isEmpty()) {
                            for (Map.Entry<String, HashMap<String, String>> entry : arraysMap
                                    .entrySet()) {
                                // Keys are matched case-insensitively, so a table value abc finds
                                // a map key ABC.
                                if (tableValue.equalsIgnoreCase(entry.getKey())) {
                                    for (String value : entry.getValue().values()) {

                                        // Pattern.quote is needed because split takes a regex and
                                        // a backslash separator would otherwise be an escape; with
                                        // it, dir\sub\file.txt keeps only file.txt.
                                        String[] fileNameArr = value.split(
                                                Pattern.quote(System.getProperty("file.separator")));
                                        feFileNames.add(fileNameArr[fileNameArr.length - 1]);

                                    }
                                }
                            }
                        }
                    }
                    // Called even when nothing matched; an empty list only hides the previous
                    // balloon.
                    showFEFileNameToolTip(p, feFileNames);
                }
                // MouseAdapter's own mouseClicked is empty, so this call has no effect.
                super.mouseClicked(me);
            }
        });

        // Multiple-interval selection is what lets the delete button remove several files in one
        // go.
        tiffImageTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        tiffImageTable.getTableHeader().setReorderingAllowed(false);
        tiffImageTable.setRowHeight(28);
        CGHUtil.setCytoHeaderRendererForTable(tiffImageTable, false);
        DefaultTableCellRenderer centerRender = new DefaultTableCellRenderer();
        centerRender.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumnModel columnModel = tiffImageTable.getColumnModel();

        // Column 0 (index) is 40 pixels and column 2 (count) 110, both centred and capped; column
        // 1 (name) starts at 250, is not capped and draws through TiffImageColumnRenderer.
        for (int column = 0; column < tiffImageTable.getColumnCount(); column++) {
            TableColumn indexTableColumn = columnModel.getColumn(column);
            if (column == 0) {
                indexTableColumn.setCellRenderer(centerRender);
                indexTableColumn.setWidth(40);
                indexTableColumn.setPreferredWidth(40);
                indexTableColumn.setMaxWidth(40);
            } else if (column == 1) {
                indexTableColumn.setWidth(250);
                indexTableColumn.setPreferredWidth(250);
                indexTableColumn.setCellRenderer(new TiffImageColumnRenderer());
            } else if (column == 2) {
                indexTableColumn.setCellRenderer(centerRender);
                indexTableColumn.setWidth(110);
                indexTableColumn.setPreferredWidth(110);
                indexTableColumn.setMaxWidth(110);
            }
        }

        // i numbers rows from 1 and keeps counting across both loops, so FE-file rows continue
        // after the image rows: three image rows and two map entries give 1 to 5.
        int i = 1;
        for (String[] singleCellSample : sampleData) {
            // Only entries for which CytoUtil.isFEImage is true are shown, and of those the ones
            // marked SINGLE_PACK in column 2 go to singlePacktiffImage instead of becoming table
            // rows.
            if (!CytoUtil.isFEImage(singleCellSample[1])) {
                continue;
            }
            // Only the selected FE File or TIFF image are displayed in the main
            // dialog
            if (SINGLE_PACK.equals(singleCellSample[2])) {
                // will add as single pack sample
                singlePacktiffImage.add(singleCellSample[1]);
                continue;
            }
            // Writes the display number into column 0 of the entry itself; sampleData holds the
            // same array objects the caller passed to setSampleData, so the caller sees the new
            // numbers too.
            singleCellSample[0] = i++ + "";
            tableModel.addRow(singleCellSample);

        }
        // The map under SINGLECELL_FE_FILES goes from a barcode to a map of slide position to file
        // path; arraysMap keeps its earlier value when the key is unset or not a Map.
        Object sampleFiles = ws.get(CytoWorkspaceKeys.SINGLECELL_FE_FILES);
        if (sampleFiles != null && sampleFiles instanceof Map) {
            arraysMap = (Map<String, HashMap<String, String>>) sampleFiles;
        }

        if (!arraysMap.isEmpty()) {
            for (Map.Entry<String, HashMap<String, String>> entry : arraysMap.entrySet()) {
                String[] sample = new String[3];
                sample[0] = i++ + "";
                sample[1] = entry.getKey();
                // Column 2 of an FE-file row is the number of files stored for the barcode, e.g. 4
                // for four slide positions, and becomes the pack count below unless a design
                // overrides it.
                sample[2] = entry.getValue().size() + "";
                tableModel.addRow(sample);
            }
        }
        // Row 0 is selected before the right side is built, because the title and first panel
        // below read the selected row; with an empty table this call throws.
        tiffImageTable.setRowSelectionInterval(0, 0);
        final JButton nextButton = new JButton(CGHMessages.getMessage(81698));
        final JButton prevButton = new JButton(CGHMessages.getMessage(81699));
        if (!isFEFileAnalysis) {
            deleteButton = new JButton(CGHMessages.getMessage(83346));
        } else {
            deleteButton = new JButton(CGHMessages.getMessage(83847));
        }
        JButton cancelButton = new JButton(CGHMessages.getMessage(81701));
        JButton importTemplateButton = new JButton(CGHMessages.getMessage(83697));
        // Mnemonics: N next, P previous, R delete, C cancel, F finish, E export, S template menu.
        nextButton.setMnemonic(KeyEvent.VK_N);
        prevButton.setMnemonic(KeyEvent.VK_P);
        deleteButton.setMnemonic(KeyEvent.VK_R);
        cancelButton.setMnemonic(KeyEvent.VK_C);
        finishButton.setMnemonic(KeyEvent.VK_F);
        exportButton.setMnemonic(KeyEvent.VK_E);
        importTemplateButton.setMnemonic(KeyEvent.VK_S);

        JPanel tableButtonPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
        // Previous starts disabled because row 0 is selected; the selection listener keeps both
        // navigation buttons in step afterwards.
        prevButton.setEnabled(false);
        tableButtonPanel.add(deleteButton);
        tableButtonPanel.add(importTemplateButton);

        // start left panel
        JPanel leftPanel = new JPanel(new GridBagLayout());
        leftPanel.add(new JScrollPane(tiffImageTable),
                new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.FIRST_LINE_START,
                        GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        leftPanel
                .add(tableButtonPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
                        GridBagConstraints.CENTER, GridBagConstraints.NONE,
                        new Insets(1, 1, 1, 1), 0, 0));

        // start rightPanel
        JPanel rightPanel = new JPanel(new BorderLayout());
        // The titled border names the selected row's file, using message 81791 for images or 83712
        // for FE files; moveToNextOrPrevTiffImage switches between the same two ids.
        String title = null;
        if (!isFEFileAnalysis) {
            title = CGHMessages.getPattern(81791,
                    new String[]{
                            (String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)});
        } else {
            title = CGHMessages.getPattern(83712,
                    new String[]{
                            (String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1)});
        }
        mainRightPanel.setBorder(BorderFactory.createTitledBorder(title));
        // One configuration panel per table row is created up front, so switching rows only swaps
        // panels and each row keeps its own edits.
        for (int i2 = 0; i2 < tiffImageTable.getRowCount(); i2++) {
            // Column 2 must hold an integer string; this parse sits outside the try block, so a
            // parse error here is not handled by the catch below.
            int noOfPacks = Integer.parseInt((String) tiffImageTable.getValueAt(i2, 2));
            try {
                String tiffFileName = (String) tiffImageTable.getValueAt(i2, 1);
                // A design found through the barcode's amaded value overrides the pack count with
                // its NumArrays entry, e.g. a column value of 4 and NumArrays 8 give 8; any
                // failure is only logged and the column value stays.
                ArrayList designs = WorkSpace.getInstance().getDesigns()
                        .getAllDesignForAmaded(CGHUtil.getAmadedFromBarcode(tiffFileName));
                if (designs != null && designs.size() > 0) {
                    Design design = (Design) designs.get(0);
                    HashMap extraDetails = design.getGeneralInfo();
                    if (extraDetails != null) {
                        Object noOfArrays = extraDetails.get("NumArrays");
                        if (noOfArrays != null) {
                            noOfPacks = Integer.parseInt(noOfArrays.toString());
                        }
                    }
                }
            } catch (Exception e) {
                objLogger.error(new CGHException(1000, e));
            }
            // Each panel gets this dialog, its row index at creation time, the row's name, the
            // pack count and the label Primary Reference.
            SingleCellConfigurationRightPanel singleCellConfigurationRightPanel = new SingleCellConfigurationRightPanel(
                    this, i2, (String) tiffImageTable.getValueAt(i2, 1), noOfPacks,
                    "Primary Reference");
            // Panels are keyed by the column-1 text, so two rows with the same name would share
            // one entry, the later panel replacing the earlier.
            panelMap.put((String) tiffImageTable.getValueAt(i2, 1),
                    singleCellConfigurationRightPanel);
        }
        // Row 0's panel is shown first, matching the selection made above.
        mainRightPanel.add(
                panelMap.get((String) tiffImageTable.getValueAt(0, 1)).mainPanel,
                BorderLayout.CENTER);
        rightPanel.add(mainRightPanel, BorderLayout.CENTER);

        JPanel rightBottomPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        rightBottomPanel.add(prevButton);
        rightBottomPanel.add(nextButton);
        rightBottomPanel.add(finishButton);
        rightBottomPanel.add(cancelButton);

        JPanel rightFlowPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        rightFlowPanel.add(exportButton);
        rightFlowPanel.add(getConfigureColorPanel());

        // rightFlowPanel (export and colours) and rightBottomPanel (navigation) share grid cell
        // (0,1) and differ only by anchor, north-west and east, so they sit on opposite sides of
        // one row.
        JPanel rightCompositePanel = new JPanel(new GridBagLayout());
        rightCompositePanel.add(rightPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.FIRST_LINE_START, GridBagConstraints.BOTH, new Insets(1, 1, 1, 1), 0, 0));
        rightCompositePanel.add(rightFlowPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 6, 1, 1), 0, 0));
        rightCompositePanel.add(rightBottomPanel, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
        // end right Panel
        mainDialogPanel.setLeftComponent(leftPanel);
        mainDialogPanel.setRightComponent(rightCompositePanel);
        // The divider starts 360 pixels from the left edge.
        mainDialogPanel.setDividerLocation(360);

        // With a single row there is nothing to move to, and the delete handler refuses to remove
        // every row, so all three buttons start disabled.
        if (tiffImageTable.getRowCount() == 1) {
            nextButton.setEnabled(false);
            prevButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }
        // In FE mode the apply-to-all buttons are switched on only when the panels' array names
        // match.
        if (isFEFileAnalysis) {
            showHideApplyConfigToAllSamePacksForFE();
        }
        // Cancel does the same as closing the window: clear the stored configuration, close, and
        // show the sample information dialog again.
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                objLogger.debug("Image importing was cancelled.");
                ws.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION, null);
                close();
                samplInfoDlg.setVisible(true);
            }
        });

        deleteButton.addActionListener(new ActionListener() {
            // The model is unwrapped once, when the listener is created, from the SortableTable's
            // wrapper down to the DefaultTableModel that actually holds the rows.
            DefaultTableModel tableModel = (DefaultTableModel) TableModelWrapperUtils
                    .getActualTableModel(tiffImageTable.getModel(), DefaultTableModel.class);

            public void actionPerformed(ActionEvent e) {
                int[] rowsDeleted = tiffImageTable.getSelectedRows();
                // At least one row must remain; selecting every row shows error 81696 and deletes
                // nothing.
                if (rowsDeleted.length == tiffImageTable.getRowCount()) {
                    CGHMessageBox.showError(81696);
                    return;
                }
                // getSelectedRows is ascending and each removal moves later rows up by one, so
                // subtracting i keeps pointing at the intended row: a selection of 1 and 3 removes
                // view row 1, then view row 2, which was row 3.
                for (int i = 0; i < rowsDeleted.length; i++) {
                    // The panel is dropped before its row, while the name can still be read at
                    // that view index.
                    panelMap.remove((String) tiffImageTable.getValueAt(rowsDeleted[i] - i, 1));
                    // Removal goes through the model, so the view index is converted first; with
                    // sorting active the two can differ.
                    tableModel.removeRow(tiffImageTable.convertRowIndexToModel(rowsDeleted[i] - i));
                }
                // reset All the keys and values
                for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
                    // Column 0 is renumbered 1 to n in view order after the removal.
                    tiffImageTable.setValueAt(i + 1 + "", i, 0);
                }
                tableModel.fireTableDataChanged();
                // Delete the selected row selection properly
                if (rowsDeleted.length == 1) {
                    // A single deletion keeps the same index when a row still exists there,
                    // otherwise moves to the new last row: deleting row 2 of three selects row 1.
                    if (rowsDeleted[0] < tiffImageTable.getRowCount()) {
                        tiffImageTable
                                .setRowSelectionInterval(rowsDeleted[0], rowsDeleted[0]);
                    } else {
                        tiffImageTable.setRowSelectionInterval(rowsDeleted[0] - 1,
                                rowsDeleted[0] - 1);
                    }
                } else {
                    // After a multi-row deletion the selection returns to row 0.
                    tiffImageTable.setRowSelectionInterval(0, 0);
                }
                // Down to one row gives the same button state as a one-row table at creation.
                if (tiffImageTable.getRowCount() == 1) {
                    deleteButton.setEnabled(false);
                    nextButton.setEnabled(false);
                    prevButton.setEnabled(false);
                }
                // row selected by user
                lastSelectedRow = tiffImageTable.getSelectedRow();
                // disable apply configuration if only one sample left
                if (tiffImageTable.getRowCount() <= 1) {
                    // With one sample left there is nothing to apply a configuration to, so that
                    // panel's apply button is disabled.
                    SingleCellConfigurationRightPanel panel = panelMap
                            .get((String) tiffImageTable.getValueAt(0, 1));
                    if (panel != null) {
                        panel.applyConfigButton.setEnabled(false);
                    }
                }
            }
        });

        // Opens a small menu with two choices: create a template from the current settings, or
        // fill the settings from a template file.
        importTemplateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JPopupMenu popupMenu = new JPopupMenu();

                // Creating a new menu item for creating the template
                JMenuItem createTemplate = new JMenuItem(CGHMessages.getMessage(80455));
                createTemplate.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        createTemplateAction();
                    }
                });
                popupMenu.add(createTemplate);

                JMenuItem importTemplate = new JMenuItem(CGHMessages.getMessage(83699));
                importTemplate.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        importTemplateAction();
                    }
                });
                popupMenu.add(importTemplate);

                popupMenu.setVisible(true);
                // Popup coordinates are taken in the button's own space, and the values passed are
                // the button's location inside its parent.
                popupMenu.show((JComponent) e.getSource(),
                        ((JComponent) e.getSource()).getX(), ((JComponent) e.getSource()).getY());
            }
        });

        // Validates the row being left before moving one row down; a failed check shows its error
        // and keeps the selection.
        nextButton.addActionListener(new ActionListener() {
            // Holds the target row computed on the previous click; starting at 1, it is 0 only if
            // that click found no selection (-1 + 1), which is the case that re-enables Previous.
            int selectedRow = 1;

            public void actionPerformed(ActionEvent e) {

                if (selectedRow == 0) {
                    prevButton.setEnabled(true);
                }
                selectedRow = tiffImageTable.getSelectedRow() + 1;
                // insert the values and move to next
                if (sampleNameCheck(lastSelectedRow)) {
                    // Any failure in sampleNameCheck has already shown its message, so the handler
                    // just stops.
                    return;
                }

                // Changing the selection fires the list selection listener, which validates again,
                // sets the buttons and swaps the panel; the direct call below repeats the swap.
                tiffImageTable.setRowSelectionInterval(selectedRow, selectedRow);
                moveToNextOrPrevTiffImage(selectedRow);
            }
        });
        prevButton.addActionListener(new ActionListener() {
            int selectedRow;

            public void actionPerformed(ActionEvent e) {
                // insert the values and move to previous
                selectedRow = tiffImageTable.getSelectedRow() - 1;
                // Same check as Next: an invalid row stays selected and Previous does nothing.
                if (sampleNameCheck(lastSelectedRow)) {
                    return;
                }
                tiffImageTable.setRowSelectionInterval(selectedRow, selectedRow);
                if (selectedRow == tiffImageTable.getRowCount() - 1) {
                    nextButton.setEnabled(false);
                }

                moveToNextOrPrevTiffImage(selectedRow);
            }
        });
        exportButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                exportButtonAction();
            }
        });

        finishButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The busy cursor is reset in finally, so an exception from finishButtonAction
                // still restores the default cursor.
                try {
                    setBusyCursor();
                    finishButtonAction();
                } finally {
                    setDefaultCursor();
                }
            }
        });

        // Central row-change handler: it validates the row being left, reverts the selection when
        // that fails, and otherwise swaps in the new row's panel and sets Next and Previous.
        tiffImageTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent lse) {
                // While isInvalidSampleName is set, every selection change is pushed back to
                // lastSelectedRow.
                if (isInvalidSampleName) {
                    tiffImageTable.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
                    return;
                } else if (tiffImageTable.getSelectedRow() != -1 && lastSelectedRow != -1
                        && (lastSelectedRow != tiffImageTable.getSelectedRow())) {
                    // Reverting calls setRowSelectionInterval, which fires this listener again; on
                    // that pass the selected row equals lastSelectedRow, so validation is skipped
                    // and the old row's panel is shown again.
                    if (sampleNameCheck(lastSelectedRow)) {
                        tiffImageTable.setRowSelectionInterval(lastSelectedRow, lastSelectedRow);
                        return;
                    }
                }
                lastSelectedRow = tiffImageTable.getSelectedRow();
                // Button states are only set with two or more rows: the first row enables only
                // Next, the last only Previous, any middle row both.
                if (tiffImageTable.getRowCount() > 1) {
                    if (tiffImageTable.getSelectedRow() == 0) {
                        nextButton.setEnabled(true);
                        prevButton.setEnabled(false);
                    } else if (tiffImageTable.getSelectedRow() == tiffImageTable.getRowCount()
                            - 1) {
                        nextButton.setEnabled(false);
                        prevButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(true);
                        prevButton.setEnabled(true);
                    }
                }
                // getSelectedRow is -1 while the selection is empty, for example during model
                // changes, and then the right side is left as it is.
                if (tiffImageTable.getSelectedRow() > -1) {
                    moveToNextOrPrevTiffImage(tiffImageTable.getSelectedRow());
                }
            }
        });

        return mainDialogPanel;
    }

    /**
     * Functionality to do import template button action.
     */
    private void importTemplateAction() {
        // Reads a template file chosen by the user and writes its sample names and reference
        // pairings into the matching rows' array combos and name fields.
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setMultiSelectionEnabled(false);
        fileChooser.setDialogTitle(CGHMessages.getMessage(83809));
        // Pre-selects SampleFile.txt in the temp folder next to the cached data directory, which
        // is the first place generateImportSampleFile writes.
        fileChooser.setSelectedFile(new File(
                CytoUtil.getCanonicalizedFile(null, CGHUtil.getCachedDataDirectory(), true)
                        .getParent() + File.separator + "temp" + File.separator + SAMPLE_FILE_NAME));
        // Only an explicit cancel stops here; any other result continues with the selected file.
        if (fileChooser.showDialog(dlg, CGHMessages.getMessage(83873)) == JFileChooser.CANCEL_OPTION) {
            return;
        }
        // Wait cursor and visible glass pane while reading; each return path below resets both
        // cursors and hides the pane before leaving.
        dlg.invalidate();
        Component glassPane = dlg.getGlassPane();
        glassPane.setVisible(true);
        dlg.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        glassPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        // sampleInfoMap groups template lines by barcode in file order; sampleFileInfo holds the
        // set of array positions listed per barcode.
        Map<String, List<SampleInfo>> sampleInfoMap = new HashMap<>();
        Map<String, Set<String>> sampleFileInfo = new HashMap<>();
        File file = fileChooser.getSelectedFile();
        // A selected name that does not exist is reported with message 83777.
        if (file == null || !file.exists()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83777), CGHMessages.getMessage(81009),
                    JOptionPane.ERROR_MESSAGE);
            glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            glassPane.setVisible(false);
            return;
        }

        // readSampleFileAndPopulateSampleInfoMap shows its own error or warning before returning
        // false, so this path only restores the cursor.
        if (!readSampleFileAndPopulateSampleInfoMap(file, sampleInfoMap, sampleFileInfo)) {
            glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            glassPane.setVisible(false);
            dlg.validate();
            return;
        }
        Set<Map.Entry<String, List<SampleInfo>>> sampleInfoMapSet = sampleInfoMap.entrySet();
        int validPackSamples = 0;
        int samplesInTemplate = 0;
        // Maps each row's file name to its pack count; it is filled for every row on every pass,
        // so each row is counted once however many barcodes the template has.
        Map<String, Integer> packsOfSample = new HashMap<>();
        // For each template barcode every table row is tried; a row takes part only when its
        // barcode equals the template's.
        for (Map.Entry<String, List<SampleInfo>> sampleInfoEntry : sampleInfoMapSet) {
            String barcodeFromSampleFile = sampleInfoEntry.getKey();
            for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
                SingleCellConfigurationRightPanel panel = panelMap
                        .get((String) tiffImageTable.getValueAt(i, 1));
                // The name is read at index i from panel.ivf_instance.tiffImageTable, the same
                // index used to look up the panel.
                String imageFileName = (String) panel.ivf_instance.tiffImageTable.getValueAt(i, 1);
                packsOfSample.put(imageFileName, panel.noOfPacks);

                String barcodeFromImage = imageFileName;
                // Names containing .tif are resolved to a path through
                // panel.ivf_instance.getImageFile and the barcode is read from that image; other
                // names are used as the barcode directly.
                if (imageFileName.contains(".tif")) {
                    String packImage = panel.ivf_instance.getImageFile(imageFileName);
                    barcodeFromImage = UtilityUtil.getBarcodeFromImage(packImage);
                }
                String noneTest = CGHMessages.getMessage(81708);
                if (barcodeFromSampleFile.equals(barcodeFromImage)) {
                    List<SampleInfo> sampleFileLines = sampleInfoEntry.getValue();
                    // Array keys are sorted as strings before matching, so lines are applied to
                    // arrays in a stable order.
                    String[] arraySet = new TreeSet<>(panel.arrayComboSampleMap.keySet())
                            .toArray(new String[0]);
                    // Collects combos of arrays that the template does not list for this barcode;
                    // they are set to the noneTest value after all lines are read.
                    List<JComboBox> arrayCombosNotInTemplate = new ArrayList<>();
                    // A custom sample line met while its array still shows a reference pairing is
                    // held here until a later line selects a pairing, and only then written into
                    // the held array's two name fields.
                    JPanel pendingSamplePanel = null;
                    String pendingCy5Sample = null;
                    String pendingCy3Sample = null;

                    // Every line is compared with every array; only the array whose label number
                    // equals the line's position is changed.
                    for (SampleInfo sampleInfo : sampleFileLines) {

                        for (String arraySetItr : arraySet) {
                            JPanel arrayPanel = panel.arrayComboSampleMap.get(arraySetItr);
                            JLabel referenceLabel = (JLabel) arrayPanel.getComponent(0);
                            // The label text minus "Array " is the number compared with the
                            // template's position column, e.g. Array 3 gives 3.
                            String arrayNo = referenceLabel.getText().replace("Array ", "");
                            if (arrayNo.equals(sampleInfo.getArrayPosition())) {
                                JComboBox sampleCombo = (JComboBox) arrayPanel.getComponent(1);
                                String testValue = sampleCombo.getSelectedItem().toString();
                                // First case: the array does not currently show a Male/Female or
                                // Female/Male pairing.
                                if (!testValue.equals("Male/Female") && !testValue.equals("Female/Male")) {
                                    // A pairing line turns this array into the reference with that
                                    // order, and writes any held custom names into their array.
                                    if (sampleInfo.getCy5().equalsIgnoreCase("Male")
                                            && sampleInfo.getCy3().equalsIgnoreCase("Female")) {
                                        sampleCombo.setSelectedItem("Male/Female");
                                        sampleCombo.setEnabled(true);
                                        if (pendingSamplePanel != null) {
                                            ((JTextField) ((JPanel) pendingSamplePanel
                                                    .getComponent(2)).getComponent(0))
                                                    .setText(
                                                            pendingCy5Sample);
                                            ((JTextField) ((JPanel) pendingSamplePanel
                                                    .getComponent(2)).getComponent(1))
                                                    .setText(
                                                            pendingCy3Sample);
                                        }
                                    } else if (sampleInfo.getCy3().equalsIgnoreCase("Male")
                                            && sampleInfo.getCy5().equalsIgnoreCase("Female")) {
                                        sampleCombo.setSelectedItem("Female/Male");
                                        sampleCombo.setEnabled(true);
                                        if (pendingSamplePanel != null) {
                                            ((JTextField) ((JPanel) pendingSamplePanel
                                                    .getComponent(2)).getComponent(0))
                                                    .setText(
                                                            pendingCy5Sample);
                                            ((JTextField) ((JPanel) pendingSamplePanel
                                                    .getComponent(2)).getComponent(1))
                                                    .setText(
                                                            pendingCy3Sample);
                                        }
                                    } else if (testValue.equals(noneTest)) {
                                        // An array currently at the noneTest value becomes a
                                        // sample array (message 81707) filled with the line's two
                                        // names when the line is not a pairing.
                                        if (sampleInfo.getCy5().equalsIgnoreCase("Male")
                                                && sampleInfo.getCy3().equalsIgnoreCase("Female")) {
                                            sampleCombo.setSelectedItem("Male/Female");
                                            sampleCombo.setEnabled(true);
                                            if (pendingSamplePanel != null) {
                                                ((JTextField) ((JPanel) pendingSamplePanel
                                                        .getComponent(2)).getComponent(0))
                                                        .setText(
                                                                pendingCy5Sample);
                                                ((JTextField) ((JPanel) pendingSamplePanel
                                                        .getComponent(2)).getComponent(1))
                                                        .setText(
                                                                pendingCy3Sample);
                                            }
                                        } else if (sampleInfo.getCy5().equalsIgnoreCase("Female")
                                                && sampleInfo.getCy3().equalsIgnoreCase("Male")) {
                                            sampleCombo.setSelectedItem("Female/Male");
                                            sampleCombo.setEnabled(true);
                                            if (pendingSamplePanel != null) {
                                                ((JTextField) ((JPanel) pendingSamplePanel
                                                        .getComponent(2)).getComponent(0))
                                                        .setText(
                                                                pendingCy5Sample);
                                                ((JTextField) ((JPanel) pendingSamplePanel
                                                        .getComponent(2)).getComponent(1))
                                                        .setText(
                                                                pendingCy3Sample);
                                            }
                                        } else {
                                            sampleCombo.setSelectedItem(CGHMessages.getMessage(81707));
                                            sampleCombo.setEnabled(true);
                                            ((JTextField) ((JPanel) arrayPanel.getComponent(2))
                                                    .getComponent(0))
                                                    .setText(sampleInfo.getCy5());
                                            ((JTextField) ((JPanel) arrayPanel.getComponent(2))
                                                    .getComponent(1))
                                                    .setText(sampleInfo.getCy3());
                                        }
                                    } else {
                                        ((JTextField) ((JPanel) arrayPanel.getComponent(2))
                                                .getComponent(0))
                                                .setText(sampleInfo.getCy5());
                                        ((JTextField) ((JPanel) arrayPanel.getComponent(2))
                                                .getComponent(1))
                                                .setText(sampleInfo.getCy3());
                                    }
                                } else if (sampleInfo.getCy5().equalsIgnoreCase("Male")
                                        && sampleInfo.getCy3().equalsIgnoreCase("Female")) {
                                    // Second case: the array already shows a pairing; a pairing
                                    // line only sets its order.
                                    sampleCombo.setSelectedItem("Male/Female");
                                } else if (sampleInfo.getCy5().equalsIgnoreCase("Female")
                                        && sampleInfo.getCy3().equalsIgnoreCase("Male")) {
                                    sampleCombo.setSelectedItem("Female/Male");
                                } else {
                                    // remember the sample names until the reference is known
                                    pendingSamplePanel = arrayPanel;
                                    // A custom line for an array that shows a pairing is not
                                    // written yet; its array and names are held as pending.
                                    pendingCy5Sample = sampleInfo.getCy5();
                                    pendingCy3Sample = sampleInfo.getCy3();
                                }
                            }
                            // Runs for every array on every line: arrays whose number is missing
                            // from this barcode's template positions are queued for the noneTest
                            // value.
                            if ((sampleFileInfo != null) && !sampleFileInfo.isEmpty()
                                    && sampleFileInfo.containsKey(barcodeFromSampleFile)) {
                                Set<String> arrayPositions = sampleFileInfo.get(barcodeFromSampleFile);
                                if (!arrayPositions.contains(arrayNo)) {

                                    JComboBox<String> sampleCombo = (JComboBox) arrayPanel
                                            .getComponent(1);
                                    arrayCombosNotInTemplate.add(sampleCombo);
                                }
                            }
                        }
                        // Counts template lines applied to matching rows; compared below with the
                        // total pack count.
                        samplesInTemplate++;
                    }

                    // arrays missing from the template are set to none
                    if ((arrayCombosNotInTemplate != null)
                            && (arrayCombosNotInTemplate.size() > 0)) {
                        // Queued arrays get the noneTest value and are disabled.
                        for (JComboBox<String> arrayCombo : arrayCombosNotInTemplate) {
                            arrayCombo.setSelectedItem(noneTest);
                            arrayCombo.setEnabled(false);
                        }
                    }
                }
            }
        }
        glassPane.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        glassPane.setVisible(false);
        dlg.validate();
        // validPackSamples sums the pack counts of all rows, whether or not their barcode appears
        // in the template.
        for (Integer temp : packsOfSample.values()) {
            validPackSamples += temp;
        }
        // Lines beyond the total pack count are reported: two rows of 4 packs allow 8, so 10
        // matching lines warn about 2; fewer lines give zero or less and no warning.
        final int invalidSamplesInTemplate = samplesInTemplate - validPackSamples;
        // Show warning message if there is some invalid sample name found
        if (invalidSamplesInTemplate > 0) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83882) + invalidSamplesInTemplate,
                    CGHMessages.getMessage(83856),
                    JOptionPane.WARNING_MESSAGE);
        }
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {

            SingleCellConfigurationRightPanel panel = panelMap
                    .get((String) tiffImageTable.getValueAt(i, 1));
            // Each row's panel then receives addConfiguration with no destination data and its row
            // index, after all combos and fields have been written.
            panel.addConfiguration(null, i);

        }
    }

    /**
     * Functionality to do create template button action.
     */
    private void createTemplateAction() {
        // Method to write sample file based on configuration
        StringBuilder tempData = new StringBuilder();
        // Builds one tab-separated line per configured array of every row, in the column order the
        // importer reads: barcode, array number, first name field, second name field.
        String noneTest = CGHMessages.getMessage(81708);
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
            SingleCellConfigurationRightPanel panel = panelMap
                    .get((String) tiffImageTable.getValueAt(i, 1));
            // Image rows give the barcode read from the image file, FE-file rows their own name;
            // see getBarcode.
            String barcode = getBarcode(i);

            TreeSet<String> arraySet = new TreeSet<>(panel.arrayComboSampleMap.keySet());
            for (String arrayPosition : arraySet) {
                JPanel arrayPanel = panel.arrayComboSampleMap.get(arrayPosition);
                String sampleType = ((JComboBox) arrayPanel.getComponent(1)).getSelectedItem().toString();
                // Arrays at the noneTest value are not written; when the barcode has other lines,
                // a re-import sets them to that value again through the missing-position rule.
                if (sampleType.equals(noneTest)) {
                    continue;
                }
                JLabel Labelcomp = (JLabel) arrayPanel.getComponent(0);
                JTextField numeratorSampleField = (JTextField) ((JPanel) arrayPanel.getComponent(2))
                        .getComponent(0);
                JTextField denominatorSampleField = (JTextField) ((JPanel) arrayPanel.getComponent(2))
                        .getComponent(1);
                String numeratorSample = numeratorSampleField.getText();
                String denominatorSample = denominatorSampleField.getText();
                // Arrays where either name is one of the four external reference labels, the same
                // set isExternalReferenceUsed tests, are skipped, so templates carry no such
                // labels.
                if (numeratorSample.equals("Male-XRef1") || numeratorSample.equals("Female-XRef1")
                        || denominatorSample.equals("Male-XRef1")
                        || denominatorSample.equals("Female-XRef1")
                        || numeratorSample.equals("Male-XRef2") || numeratorSample.equals("Female-XRef2")
                        || denominatorSample.equals("Male-XRef2")
                        || denominatorSample.equals("Female-XRef2")) {
                    continue;
                }
                String arrayNo = Labelcomp.getText().replace("Array ", "");
                // Example for barcode B, array 3 with names S1 and S2: B, 3, S1, S2 separated by
                // tabs and followed by the platform line separator.
                tempData.append(barcode).append("\t").append(arrayNo).append("\t").append(numeratorSampleField.getText()).append("\t").append(denominatorSampleField.getText());
                tempData.append(System.lineSeparator());
            }
        }
        // Nothing is written or opened when no array qualified.
        if (tempData.length() > 0) {
            generateImportSampleFile(tempData);
        }
    }

    /**
     * Functionality to validate header.
     *
     * @param readLine the read line
     * @return true, if successful
     */
    private boolean validateHeader(String readLine) {
        try {
            // The expected header is message 83696 split on tabs; it must have more than three
            // columns, otherwise every file is rejected.
            String[] expectedHedderLine = CGHMessages.getMessage(83696)
                    .split("\t");
            String[] actualHeaderLine = readLine.split("\t");
            if (expectedHedderLine.length > 3) {
                // Columns are compared by position and exactly; extra columns in the file are
                // ignored, so an expected a, b, c, d accepts a, b, c, d, e.
                for (int i = 0; i < expectedHedderLine.length; i++) {
                    if (!expectedHedderLine[i].equals(actualHeaderLine[i])) {
                        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                                CGHMessages.getMessage(83829),
                                CGHMessages.getMessage(81009),
                                JOptionPane.ERROR_MESSAGE);
                        return false;
                    }
                }
                return true;
            } else {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        CGHMessages.getMessage(83829),
                        CGHMessages.getMessage(81009),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
        } catch (Exception e) {
            // A file header with fewer columns than expected throws on the index and lands here,
            // showing the same message 83829 as a mismatch.
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83829),
                    CGHMessages.getMessage(81009),
                    JOptionPane.ERROR_MESSAGE);
            objLogger.error("Error while reading and populating sample header info ..", e);
            return false;
        }

    }

    /**
     * Functionality to read and populate sample info list.
     *
     * @param sampleFile     the sample file
     * @param sampleInfoMap  the sample info map
     * @param sampleFileInfo the array positions per barcode
     */
    private boolean readSampleFileAndPopulateSampleInfoMap(File sampleFile,
                                                           Map<String, List<SampleInfo>> sampleInfoMap,
                                                           Map<String, Set<String>> sampleFileInfo) {
        if (!sampleFile.exists()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83830),
                    CGHMessages.getMessage(81009),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // FileReader with an explicit UTF-8 charset, so reading does not depend on the platform
        // default.
        try (FileReader reader = new FileReader(sampleFile, StandardCharsets.UTF_8);
             BufferedReader br = new BufferedReader(reader)) {
            // Check line number 1
            String header = br.readLine();
            // A missing first or second line skips its check, so an empty file reaches the final
            // validation with empty maps and passes it.
            if ((header != null)
                    && !header.trim().equals(CGHMessages.getMessage(83833))) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        CGHMessages.getMessage(83831),
                        CGHMessages.getMessage(81009),
                        JOptionPane.ERROR_MESSAGE);
                return false;
            }
            // Check line number 2 for header
            header = br.readLine();
            if ((header != null) && !validateHeader(header)) {
                return false;
            }
            // Read all other lines
            String sampleArrayInfo = br.readLine();

            while (sampleArrayInfo != null) {
                // Blank or whitespace-only lines are skipped anywhere after the header.
                if (sampleArrayInfo.trim().isEmpty()) {
                    sampleArrayInfo = br.readLine();
                    continue;
                }
                // One malformed line rejects the whole file with message 83831; nothing is
                // applied, because the maps are only used after this method returns true.
                if (!validateSampleFileLine(sampleArrayInfo)) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                            CGHMessages.getMessage(83831),
                            CGHMessages.getMessage(81009),
                            JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                // The two names are trimmed, while barcode and position are stored as written, so
                // those must match table barcodes and array numbers exactly.
                String[] lineWords = sampleArrayInfo.split("\t");
                String numeratorPrimeSample = lineWords[2].trim();
                String associatedSample = lineWords[3].trim();
                SampleInfo info = new SampleInfo();
                info.setBarCode(lineWords[0]);
                info.setArrayPosition(lineWords[1]);
                info.setCy5(numeratorPrimeSample);
                info.setCy3(associatedSample);
                // Positions per barcode are a set, so a position listed twice counts once here
                // while both lines stay in sampleInfoMap.
                if (sampleFileInfo.containsKey(lineWords[0])) {
                    sampleFileInfo.get(lineWords[0]).add(lineWords[1]);
                } else {
                    Set<String> arrayPositions = new HashSet<>();
                    arrayPositions.add(lineWords[1]);
                    sampleFileInfo.put(lineWords[0], arrayPositions);
                }
                List<SampleInfo> samples = sampleInfoMap.get(lineWords[0]);
                if (samples == null) {
                    List<SampleInfo> sampleList = new ArrayList<>();
                    sampleList.add(info);
                    sampleInfoMap.put(lineWords[0], sampleList);
                } else {
                    samples.add(info);
                }
                sampleArrayInfo = br.readLine();
            }
            // The file is accepted only if the cross-line checks in validateBarcodeSampleInfo also
            // pass.
            return validateBarcodeSampleInfo(sampleInfoMap);
        } catch (Exception e) {
            // Any read or parse failure is logged and reported with the same message as a
            // malformed line.
            objLogger.error("Error while reading and populating sample info ..", e);
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83831),
                    CGHMessages.getMessage(81009),
                    JOptionPane.ERROR_MESSAGE);
        }
        return false;
    }

    /**
     * Functionality to validate the sample file.
     *
     * @param sampleInfoMap the sample info map
     */
    private boolean validateBarcodeSampleInfo(Map<String, List<SampleInfo>> sampleInfoMap) {
        // Collects one row per problem; the per-barcode checks run only when validateForFEFile
        // found none, and any row at all rejects the file after all rows are shown in one table.
        List<String[]> errorData = new ArrayList<>();
        if (validateForFEFile(sampleInfoMap, errorData)) {
            Set<Map.Entry<String, List<SampleInfo>>> sampleInfoSet = sampleInfoMap.entrySet();
            for (Map.Entry<String, List<SampleInfo>> sampleSet : sampleInfoSet) {
                List<SampleInfo> sampleFileLines = sampleSet.getValue();
                boolean maleFemalePresent = false;
                boolean samplePresent = false;
                // Trimmed names already used on earlier accepted lines of this barcode.
                Set<String> referenceSamples = new HashSet<>();
                for (SampleInfo sampleInfo : sampleFileLines) {
                    // only one male/female reference is allowed per barcode
                    if ((sampleInfo.getCy5().equalsIgnoreCase("Male")
                            && sampleInfo.getCy3().equalsIgnoreCase("Female"))
                            || (sampleInfo.getCy3().equalsIgnoreCase("Male")
                            && sampleInfo.getCy5().equalsIgnoreCase("Female"))) {
                        // Only the first pairing line per barcode is accepted; each further one is
                        // reported with message 83879 and skipped.
                        if (maleFemalePresent) {
                            errorData.add(new String[]{sampleInfo.getBarCode(),
                                    "Array " + sampleInfo.getArrayPosition(),
                                    sampleInfo.getCy5(), sampleInfo.getCy3(),
                                    CGHMessages.getMessage(83879)});
                            continue;
                        }
                        maleFemalePresent = true;
                    }

                    // The remaining checks stop at the first failure per line, in this order:
                    // special characters, length, both names equal, a name already used on this
                    // barcode.
                    if (CGHUtil.checkSpecialCharsInName(sampleInfo.getCy5())
                            || CGHUtil.checkSpecialCharsInName(sampleInfo.getCy3())) {
                        objLogger.warn(
                                sampleInfo.getArrayPosition() + " should not contain special characters.");
                        errorData.add(new String[]{sampleInfo.getBarCode(),
                                "Array " + sampleInfo.getArrayPosition(),
                                sampleInfo.getCy5(), sampleInfo.getCy3(),
                                CGHMessages.getMessage(83849)});
                        continue;
                    }
                    // sample names must not be longer than 50 characters
                    if ((sampleInfo.getCy5().length() > 50) || (sampleInfo.getCy3().length() > 50)) {
                        // Either name longer than 50 characters fails; exactly 50 passes.
                        errorData.add(new String[]{sampleInfo.getBarCode(),
                                "Array " + sampleInfo.getArrayPosition(),
                                sampleInfo.getCy5(), sampleInfo.getCy3(),
                                CGHMessages.getMessage(83857)});
                        continue;
                    }
                    // Compared after trimming; the reader has already trimmed both names.
                    if (sampleInfo.getCy5().trim().equals(sampleInfo.getCy3().trim())) {
                        errorData.add(new String[]{sampleInfo.getBarCode(),
                                "Array " + sampleInfo.getArrayPosition(),
                                sampleInfo.getCy5(), sampleInfo.getCy3(),
                                CGHMessages.getMessage(83876)});
                        continue;
                    }
                    if (referenceSamples.contains(sampleInfo.getCy5())
                            || referenceSamples.contains(sampleInfo.getCy3())) {
                        errorData.add(new String[]{sampleInfo.getBarCode(),
                                "Array " + sampleInfo.getArrayPosition(),
                                sampleInfo.getCy5(), sampleInfo.getCy3(),
                                CGHMessages.getMessage(83877)});
                        continue;
                    }
                    // check whether the line is a custom sample and not the male/female reference
                    if ((!sampleInfo.getCy5().equalsIgnoreCase("Male")
                            || !sampleInfo.getCy3().equalsIgnoreCase("Female"))
                            && (!sampleInfo.getCy3().equalsIgnoreCase("Male")
                            || !sampleInfo.getCy5().equalsIgnoreCase("Female"))) {
                        // Any accepted line that is not exactly the Male/Female pairing, in either
                        // order, counts as a real sample.
                        samplePresent = true;
                    }
                    referenceSamples.add(sampleInfo.getCy5().trim());
                    referenceSamples.add(sampleInfo.getCy3().trim());
                }
                // Each barcode needs one pairing line (else message 81690) and at least one other
                // accepted line (else message 81691); these rows carry only the barcode.
                if (!maleFemalePresent) {
                    errorData.add(new String[]{sampleSet.getKey(), "", "", "",
                            CGHMessages.getMessage(81690)});
                }
                if (!samplePresent) {
                    errorData.add(new String[]{sampleSet.getKey(), "", "", "",
                            CGHMessages.getMessage(81691)});
                }
            }
        }
        if (errorData.size() > 0) {
            showWarningMessageOnImportTemplate(errorData);
            return false;
        }
        return true;
    }

    /**
     * A line is valid when it splits into exactly four tab-separated fields and none of them is
     * blank.
     */
    private boolean validateSampleFileLine(String sampleArrayInfo) {
        String[] lineWords = sampleArrayInfo.split("\t");
        // String.split drops trailing empty strings, so a line a, b, c followed by a tab and
        // nothing yields three fields and fails here.
        if (lineWords.length != 4) {
            return false;
        }
        for (String word : lineWords) {
            if ((word == null) || (word.trim().isEmpty())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the template into a folder and opens it; the folder is temp beside the cached data
     * directory, that directory's parent itself, or temp under the user's home directory.
     */
    private void generateImportSampleFile(StringBuilder samplesWithConfig) {
        File tmpFile = CytoUtil.getCanonicalizedFile(null, CGHUtil.getCachedDataDirectory(), true);
        File sampleFile = new File(tmpFile.getParent() + File.separator + "temp" + File.separator);
        File outputFile;
        // First choice: temp beside the cached data directory, used directly when it exists as a
        // writable folder.
        if (!sampleFile.exists() || !sampleFile.isDirectory() || !sampleFile.canWrite()) {
            // fall back to the parent folder or to the user home folder
            File importTemplate = new File(tmpFile.getParent() + File.separator);
            if (!importTemplate.exists() || !importTemplate.isDirectory()
                    || !importTemplate.canWrite()) {
                importTemplate = CytoUtil.getCanonicalizedFile(null,
                        System.getProperty("user.home") + File.separator + "temp" + File.separator,
                        true);
                if (!importTemplate.exists()) {
                    boolean isCreated = importTemplate.mkdir();
                    objLogger.debug("File " + importTemplate.getName()
                            + " created in generateImportSampleFile() API? = " + isCreated);
                }
            } else {
                // Parent usable: temp is created in it and used when creation succeeds; otherwise
                // the file goes straight into the parent.
                boolean isCreated = sampleFile.mkdir();
                objLogger.debug("File " + sampleFile.getName()
                        + " created in generateImportSampleFile() API? = " + isCreated);
                if (isCreated) {
                    importTemplate = sampleFile;
                }
            }
            outputFile = new File(importTemplate + File.separator + SAMPLE_FILE_NAME);
        } else {
            outputFile = new File(tmpFile.getParent() + File.separator + "temp" + File.separator
                    + SAMPLE_FILE_NAME);
        }
        if (outputFile.isDirectory() && !outputFile.exists()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83776),
                    CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // If the chosen folder still does not exist, for example when mkdir failed under
        // user.home, message 83776 is shown and nothing is written.
        File directory = outputFile.getParentFile();
        if (!directory.exists()) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83776),
                    CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!outputFile.getName().contains(".")) {
            CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                    CGHMessages.getMessage(83776),
                    CGHMessages.getMessage(81009), JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (outputFile == null) {
            return;
        }
        // A directory that already carries the target name gets the file one level deeper.
        if (outputFile.isDirectory()) {
            String folderName = outputFile.getAbsolutePath();
            outputFile = new File(folderName + File.separator + SAMPLE_FILE_NAME);
        }
        // The file starts with the same two lines readSampleFileAndPopulateSampleInfoMap checks,
        // title then header, so a generated template can be read back.
        try (FileWriter fileWriter = new FileWriter(outputFile, StandardCharsets.UTF_8);
             BufferedWriter bufferedWriter = new BufferedWriter(fileWriter)) {
            bufferedWriter.write(CGHMessages.getMessage(83833));
            bufferedWriter.write(System.lineSeparator());
            bufferedWriter.write(CGHMessages.getMessage(83696));
            bufferedWriter.write(System.lineSeparator());
            bufferedWriter.write(samplesWithConfig.toString());
        } catch (Exception e) {
            objLogger.error("Error while generating import sample file", e);
        }
        // Opening runs even if writing failed; errors from the launcher are only logged.
        try {
            BrowserLauncher.openURL(outputFile.getAbsolutePath());
        } catch (IOException e) {
            objLogger.error("Error while opening import sample file", e);
        }
    }

    /**
     * Gets the FE file name tool tip panel.
     *
     * @param feFileNames the FE file names
     * @return the FE file name tool tip panel
     */
    private JPanel getFEFileNameToolTipPanel(List<String> feFileNames) {
        // Builds a two-column table (number, file name) for the balloon; the panel is also kept in
        // feFileNameToolTipPanel, which the balloon's popup registers as excluded.
        feFileNameToolTipPanel = new JPanel();
        feFileNameToolTipPanel.setLayout(new GridBagLayout());
        int noOfFiles = 0;

        // Rows are numbered from 1: a list a.txt, b.txt becomes rows 1, a.txt and 2, b.txt.
        String[][] feNames = new String[feFileNames.size()][2];
        for (int i = 0; i < feFileNames.size(); i++) {
            feNames[i][0] = ++noOfFiles + "";
            feNames[i][1] = feFileNames.get(i);
        }
        // adding table to scrollPane;
        JideTable table = new JideTable(feNames,
                new String[]{CGHMessages.getMessage(80473), CGHMessages.getMessage(80250)});
        // The number column is pinned at 30 pixels.
        TableColumn numberColumn = table.getColumnModel().getColumn(0);
        numberColumn.setPreferredWidth(30);
        numberColumn.setWidth(30);
        numberColumn.setMaxWidth(30);
        numberColumn.setMinWidth(30);
        CGHUtil.setCytoHeaderRendererForTable(table, false);
        JScrollPane fileNamePane = new JScrollPane(table);
        // Applies the NoBorders style through the look-and-feel control; the pane is fixed at
        // 500x150 and scrolls both ways as needed.
        AgilentLafControl.get().setStyle(fileNamePane, ":bizlaf:NoBorders");
        fileNamePane.setPreferredSize(new Dimension(500, 150));
        fileNamePane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        fileNamePane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        feFileNameToolTipPanel.add(fileNamePane);
        return feFileNameToolTipPanel;
    }

    /**
     * Shows the FE file name tool tip.
     *
     * @param p           the mouse point
     * @param feFileNames the FE file names
     */
    private void showFEFileNameToolTip(final Point p, final List<String> feFileNames) {
        // Hide the tool tip if a previous one exists
        if (feFileNameToolTip != null) {
            // Only one balloon is shown at a time; the previous one is hidden before anything
            // else.
            feFileNameToolTip.hide();
        }
        // A null or empty list leaves the balloon hidden.
        if ((feFileNames != null) && (feFileNames.size() != 0)) {
            // create the tool tip only if there are FE file names and display it using a Balloon Tip
            JTable table = tiffImageTable;
            final JPanel feFileNamePanel = getFEFileNameToolTipPanel(feFileNames);
            feFileNameToolTip = new BalloonTip(feFileNamePanel) {

                private static final long serialVersionUID = 1L;
                @Override
                protected void customizePopup(JidePopup popup) {
                    super.customizePopup(popup);
                    // Registers the file list panel as an excluded component of the popup, so
                    // clicks and scrolling inside the list do not hide it.
                    popup.addExcludedComponent(feFileNameToolTipPanel);
                }
            };
            // The shadow is black at 25 percent opacity.
            ShadowSettings shadowSettings = feFileNameToolTip.getShadowSettings();
            shadowSettings.setColor(Color.BLACK);
            shadowSettings.setOpacity(0.25f);

            RoundedRectangularBalloonShape balloonShape = new RoundedRectangularBalloonShape();
            DropShadow dropShadow = new RightBottomDrop();

            // These ratios place the arrow base between 42 and 48 percent along the balloon edge,
            // as the inline notes say.
            balloonShape.setArrowLeftRatio(0.42); // the position where the left
            // side begins
            balloonShape.setArrowRightRatio(0.48); // the position where the
            // right side begins

            // set the vertex position where balloon connect to the component
            balloonShape.setVertexPosition(0.75);

            balloonShape.setBalloonSizeRatio(0.75);

            balloonShape.setCornerSize(7);
            balloonShape.setPosition(3);
            feFileNameToolTip.setBalloonShape(balloonShape);
            dropShadow.setXOffset(40);
            dropShadow.setYOffset(40);
            dropShadow.setScale(0.1);
            // Shown 90 pixels to the right of the click point, in table coordinates.
            feFileNameToolTip.show(table, p.x + 90, p.y);
        }
    }


    /**
     * Move to Next or Prev Tiff image.
     *
     * @param row the selected row.
     */
    private void moveToNextOrPrevTiffImage(int row) {
        // Swaps the right side to the panel of the given view row and retitles it; shared by the
        // selection listener and the Next and Previous buttons.
        try {
            // removeAll runs first, so if the lookup below throws, the area stays empty until the
            // next successful swap.
            mainRightPanel.removeAll();
            mainRightPanel
            .add(panelMap.get((String) tiffImageTable.getValueAt(row, 1)).mainPanel,
                    BorderLayout.CENTER);
            int titleId = isFEFileAnalysis ? 83712 : 81791;
            mainRightPanel.setBorder(
                    BorderFactory.createTitledBorder(CGHMessages.getPattern(
                            titleId,
                            new String[]{
                                (String) tiffImageTable.getValueAt(row, 1)})));
            // revalidate and repaint are needed because the contents of an already visible
            // container changed.
            mainRightPanel.revalidate();
            mainRightPanel.repaint();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Action on Reference selection
     */
    public void useOtherReferenceAction() {
        // Opens the reference chooser for the selected row's panel, passing the references already
        // added to it.
        setBusyCursor();
        Set<SingleCellExternalReference> addedExternalRefences = panelMap
                .get((String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1))
                .getAddedExternalRefences();
        // A panel without references gets a fresh empty set, so the dialog always receives a
        // collection.
        if (addedExternalRefences == null) {
            // create one to pass
            addedExternalRefences = new HashSet<>();
        }
        SamplePackReferencesDialog refDialog = new SamplePackReferencesDialog(this,
                addedExternalRefences);
        try {
            // When the dialog reports no external references, message 83816 is shown and the
            // chooser is not opened.
            if ((refDialog.getExternalReferences() == null)
                    || (refDialog.getExternalReferences().size() == 0)) {
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        CGHMessages.getMessage(83816),
                        CGHMessages.getMessage(81009),
                        JOptionPane.ERROR_MESSAGE);
                setDefaultCursor();
                return;
            }
            refDialog.display();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after display returns or after a caught exception, so the cursor is restored on
        // both paths.
        setDefaultCursor();
    }

    /**
     *
     * @param externalReferences ; the name of the reference to load
     * @param removedExRefences  ;external references which should be removed.
     */
    public void addReferencesInTabbedPane(List<SingleCellExternalReference> externalReferences,
                                          Set<String> removedExRefences) {
        // Both changes go to the selected row's panel, removals before additions, so a reference
        // removed and added in one call ends up added.
        if ((removedExRefences != null) && (removedExRefences.size() > 0)) {
            panelMap.get((String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1))
                    .removeExternalReferences(removedExRefences);
        }
        if ((externalReferences != null) && (externalReferences.size() > 0)) {
            panelMap.get((String) tiffImageTable.getValueAt(tiffImageTable.getSelectedRow(), 1))
                    .addExternalReference(externalReferences);
        }
    }

    /**
     * Gets the Configure Color Panel.
     *
     * @return ConfigureColorPanel
     */
    JPanel getConfigureColorPanel() {
        // Builds the colour legend: two disabled text fields used as red and green swatches, their
        // labels, and a button that opens ChannelColorDialog.
        objLogger.debug("Creating color configure panel");
        // creating it
        final JTextField redChannelBox = new JTextField();
        final JTextField greenChannelBox = new JTextField();
        // setting the color of these boxes
        Object redChannelCol = ws.get(CytoWorkspaceKeys.RED_CHANNEL_COLOR);
        // Colours stored in WorkSpace win over the field defaults, and the fields are updated so
        // the rest of this class uses the same colours.
        if (redChannelCol != null) {
            redChannelColor = (Color) redChannelCol;
        }
        Object greenChannelCol = ws.get(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR);
        if (greenChannelCol != null) {
            greenChannelColor = (Color) greenChannelCol;
        }
        redChannelBox.setBackground(redChannelColor);
        redChannelBox.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        redChannelBox.setMinimumSize(new Dimension(15, 10));
        redChannelBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        redChannelBox.setPreferredSize(new Dimension(15, 10));
        // Disabled so the swatch cannot be typed into.
        redChannelBox.setEnabled(false);

        greenChannelBox.setBackground(greenChannelColor);
        greenChannelBox.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        greenChannelBox.setMinimumSize(new Dimension(15, 10));
        greenChannelBox.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        greenChannelBox.setPreferredSize(new Dimension(15, 10));
        greenChannelBox.setEnabled(false);

        JPanel configureColorPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));

        configureColorPanel.add(redChannelBox);

        configureColorPanel.add(new JLabel(CGHMessages.getMessage(83243)));

        configureColorPanel.add(greenChannelBox);

        configureColorPanel.add(new JLabel(CGHMessages.getMessage(83244)));

        final JButton changeColor = new JButton(CGHMessages.getMessage(83252));
        changeColor.setMnemonic(KeyEvent.VK_H);
        changeColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                objLogger.debug("Changing channel color");
                // The dialog receives both swatches; after display returns, the colours are read
                // back from WorkSpace rather than from the dialog.
                ChannelColorDialog dailog = new ChannelColorDialog(redChannelBox, greenChannelBox);
                try {
                    dailog.display();
                } catch (Exception e1) {
                    objLogger.error(new CGHException(1000, e1));
                    e1.printStackTrace();
                }

                // A stored red colour is pushed to every row's panel: the first name field of each
                // array gets it as text colour and one fixed nested field of the panel gets it as
                // background.
                Object redChannelCol = ws.get(CytoWorkspaceKeys.RED_CHANNEL_COLOR);
                if (redChannelCol != null) {
                    Color setRedColor = (Color) redChannelCol;
                    redChannelColor = setRedColor;
                    for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
                        SingleCellConfigurationRightPanel panel = panelMap
                                .get((String) tiffImageTable.getValueAt(i, 1));
                        // Each combo's parent is its array panel, whose component 2 holds the two
                        // name fields; index 0 is the field coloured red, index 1 the one coloured
                        // green.
                        for (JComboBox box : panel.comboBoxList) {
                            ((JTextField) ((JPanel) ((JPanel) box.getParent()).getComponent(2))
                                    .getComponent(0)).setForeground(setRedColor);
                        }
                        // The nested component path is fixed; if it does not match the layout, the
                        // exception is printed and the loop goes on with the next row.
                        try {
                            ((JTextField) ((JPanel) ((JPanel) ((JPanel) panel.mainPanel
                                    .getComponent(0)).getComponent(1)).getComponent(0))
                                    .getComponent(0)).setBackground(setRedColor);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        panel.arraysConfigurationTable.repaint();
                    }
                }
                // Same for green, using name field 1 and nested component 2.
                Object greenChannelCol = ws.get(CytoWorkspaceKeys.GREEN_CHANNEL_COLOR);
                if (greenChannelCol != null) {
                    Color setGreenColor = (Color) greenChannelCol;
                    greenChannelColor = setGreenColor;
                    for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
                        SingleCellConfigurationRightPanel panel = panelMap
                                .get((String) tiffImageTable.getValueAt(i, 1));
                        for (JComboBox box : panel.comboBoxList) {
                            ((JTextField) ((JPanel) ((JPanel) box.getParent()).getComponent(2))
                                    .getComponent(1)).setForeground(setGreenColor);
                        }
                        try {
                            ((JTextField) ((JPanel) ((JPanel) ((JPanel) panel.mainPanel
                                    .getComponent(0)).getComponent(1)).getComponent(0))
                                    .getComponent(2)).setBackground(setGreenColor);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                        panel.arraysConfigurationTable.repaint();
                    }
                }
            }
        });

        configureColorPanel.add(changeColor);
        configureColorPanel.repaint();
        return configureColorPanel;
    }

    /**
     * set busy cursor.
     */
    private void setBusyCursor() {
        // Sets the wait cursor on both the glass pane and the dialog while keeping the glass pane
        // hidden, so events still reach the dialog's components.
        dlg.getGlassPane().setVisible(false);
        dlg.getGlassPane().setCursor(new Cursor(Cursor.WAIT_CURSOR));
        dlg.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    }

    /**
     * set default cursor.
     */
    private void setDefaultCursor() {
        // Undoes setBusyCursor.
        dlg.getGlassPane().setVisible(false);
        dlg.getGlassPane().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
        dlg.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * action on export button.
     */
    private void exportButtonAction() {
        // Need to check for GDN Validation
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
            // Every row must pass sampleNameCheck before export; the first failure shows its
            // message and stops.
            if (sampleNameCheck(i)) {
                return;
            }
        }
        // The suggested file name is row 0's name with its last four characters replaced by .txt,
        // e.g. scan.tif gives scan.txt; a name shorter than four characters throws here.
        String barcode = (String) tiffImageTable.getValueAt(0, 1);
        String gdnFileName = barcode.substring(0, barcode.length() - 4) + ".txt";

        final JFileChooser fileOpenChooser = new JFileChooser("");
        fileOpenChooser.setSelectedFile(new File(gdnFileName));
        fileOpenChooser.setApproveButtonText(CGHMessages.getMessage(80104));
        fileOpenChooser.setMultiSelectionEnabled(false);
        fileOpenChooser.setDialogTitle(CGHMessages.getMessage(83240));

        fileOpenChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        FileFilter fileFilter = new FileFilter() {
            public String getDescription() {
                return CGHMessages.getMessage(31020);
            }

            // Directories stay visible for navigation; files are shown only when the name ends
            // with .txt in any letter case.
            public boolean accept(File f) {
                String fLowerCase = f.getName().toLowerCase();
                if ((f.isDirectory()) || (fLowerCase.toUpperCase().endsWith(".TXT"))) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        fileOpenChooser.setFileFilter(fileFilter);
        int showDialog = fileOpenChooser.showSaveDialog(dlg);
        if (showDialog == JFileChooser.APPROVE_OPTION) {
            String path = fileOpenChooser.getSelectedFile().getAbsolutePath();
            // A name given without .txt gets it appended: out becomes out.txt.
            if (!path.toUpperCase().endsWith(".TXT")) {
                path += ".txt";
            }
            File gdnfile = new File(path);

            // An existing file is overwritten only after Yes; No or Cancel leaves it unchanged.
            if (gdnfile.exists()) {
                int optionSelected = CGHJOptionPane.showConfirmDialog(
                        CGHUIManager.getParentComponent(),
                        CGHMessages.getMessage(83241),
                        CGHMessages.getMessage(83240),
                        JOptionPane.YES_NO_CANCEL_OPTION);
                if (optionSelected == JOptionPane.YES_OPTION) {
                    writeGDNtoFile(gdnfile);
                }
            } else {
                writeGDNtoFile(gdnfile);
            }

        }
    }

    /**
     * Used to write GDNs from Table to file
     *
     * @param seletedFile
     */
    private void writeGDNtoFile(File seletedFile) {
        try {
            // Writes one line per configuration-table row of every table row: GDN, barcode,
            // polarity, and two empty sample columns.
            List<String> columnList = new ArrayList<>();
            StringBuilder rows = new StringBuilder();
            columnList.add("Global Display Name");
            columnList.add("Array ID");
            // Polarity is written as the constant 1 for every line.
            String exportedPolarity = "1";
            columnList.add("Polarity");
            columnList.add("Green Sample");
            columnList.add("Red Sample");
            String separator = "\t";
            ArrayList<String> strData = new ArrayList<>();
            for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
                Collection<SingleCellConfigurationRightPanel> tbPanel = panelMap.values();
                for (SingleCellConfigurationRightPanel panel : tbPanel) {
                    // Scanning all panels and skipping the others picks the same panel
                    // panelMap.get would return for this row.
                    if (panel != panelMap.get((String) tiffImageTable.getValueAt(i, 1))) {
                        continue;
                    }
                    SortableTable configTable = panel.arraysConfigurationTable;
                    String barcode = getBarcode(i);
                    // Example for GDN G1 on barcode B: G1, B, 1 and two empty fields, tab
                    // separated, ending in a newline character.
                    for (int rowNo = 0; rowNo < configTable.getRowCount(); rowNo++) {
                        rows.append((String) configTable.getValueAt(rowNo, 1) + separator + barcode
                                + separator + exportedPolarity + separator + separator);
                        rows.append("\n");
                    }
                }
            }

            // A missing file is created first; if creation fails, message 83245 is shown and
            // nothing is written.
            if (!seletedFile.exists()) {
                if (!seletedFile.createNewFile()) {
                    CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                            CGHMessages.getMessage(83245),
                            CGHMessages.getMessage(81009),
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
            }
            // If CytoUtil.isFileOpened reports the file as open, nothing is written.
            if (CytoUtil.isFileOpened(seletedFile, true)) {
                return;
            }
            try (FileWriter fw = new FileWriter(seletedFile.getAbsoluteFile(), StandardCharsets.UTF_8);
                 BufferedWriter bw = new BufferedWriter(fw)) {
                // Each header column, the last one included, is followed by a tab.
                for (String column : columnList) {
                    bw.write(column + separator);
                }
                bw.newLine();
                // All data lines are joined into one string with \n endings, written once, then
                // followed by the platform line break from newLine.
                strData.add(rows.toString());
                for (String line : strData) {
                    bw.write(line);
                    bw.newLine();
                }
                CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                        CGHMessages.getMessage(83242),
                        CGHMessages.getMessage(83240),
                        JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Generate image from component.
     *
     * @param configSamplesMap
     */
    private void generateConfigImage(Map<String, List<SingleCellDataStructure>> configSamplesMap) {
        // Renders each row's panel header and channel panel to a PNG in a temp folder; the file
        // name comes from the row's name or from the unique key of its first data entry.
        if (panelMap != null) {
            Set<Map.Entry<String, SingleCellConfigurationRightPanel>> entries = panelMap.entrySet();
            CytoAberrationImageFactory cytoAberrationImageFactory = new CytoAberrationImageFactory();
            // Folder java.io.tmpdir/SingleCellConfigImage is created when missing; if that fails
            // nothing is rendered.
            String tempFolder =
                    System.getProperty("java.io.tmpdir")
                            + File.separator
                            + "SingleCellConfigImage";
            File folder = CytoUtil.getCanonicalizedFile(null, tempFolder, true);
            if (!folder.exists()) {
                if (!folder.mkdir()) {
                    objLogger.error("Not able to create folder : " + tempFolder);
                    return;
                }
            }

            for (Map.Entry<String, SingleCellConfigurationRightPanel> entry : entries) {
                String key = entry.getKey();
                String barcode = key;
                // Image rows show the barcode read from the image; other rows use the name as
                // barcode and, when finishButtonAction stored data for it, take the file name from
                // the first entry's unique key.
                if (key.contains(".tif")) {
                    barcode = UtilityUtil.getBarcodeFromImage(getImageFile(key));
                } else {
                    List<SingleCellDataStructure> singleCellDataStructure = configSamplesMap.get(key);
                    if (singleCellDataStructure != null) {
                        key = singleCellDataStructure.get(0).getUniqueKey();
                    }
                }

                SingleCellConfigurationRightPanel rightPanel = entry.getValue();
                try {
                    BufferedImage image;
                    JPanel imagePanel = new JPanel(new GridBagLayout());
                    JLabel sampleLabel = new JLabel(CGHMessages.getMessage(83710) + "\t:\t" + barcode);
                    // Adding sampleChannelPanel to imagePanel moves it out of the right panel,
                    // since a Swing component has only one parent; this runs during finish, just
                    // before the dialog closes.
                    JPanel sampleChannelPanel = (JPanel) ((JPanel) rightPanel.mainPanel.getComponent(0))
                            .getComponent(0);

                    sampleLabel.setFont(sampleLabel.getFont().deriveFont(Font.BOLD, 14f));
                    imagePanel.add(sampleLabel, new GridBagConstraints(0, 0, 0, 0, 0, 0,
                            GridBagConstraints.NORTH, GridBagConstraints.CENTER,
                            new Insets(0, 0, 0, 0), 0, 0));
                    imagePanel.add(sampleChannelPanel, new GridBagConstraints(0, 1, 0, 0, 0, 0,
                            GridBagConstraints.WEST, GridBagConstraints.NONE,
                            new Insets(30, 0, 0, 0), 0, 0));

                    // Panels with 8 packs are captured at the panel's current width, others at
                    // 700; the height is 300 in both cases.
                    if (rightPanel.noOfPacks == 8) {
                        image =
                                cytoAberrationImageFactory.getImageFromComponent(
                                        imagePanel, new Dimension(rightPanel.mainPanel.getWidth(), 300), false);
                    } else {
                        image =
                                cytoAberrationImageFactory.getImageFromComponent(
                                        imagePanel, new Dimension(700, 300), false);
                    }
                    // Each PNG is named after the key, so a key K gives K.png in the folder.
                    OutputStream stream =
                            new FileOutputStream(
                                    CytoUtil.getCanonicalizedFile(
                                            null, tempFolder + File.separator + key + ".png", false));
                    ImageIO.write(image, "png", stream);
                    stream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Finish button action.
     */
    private void finishButtonAction() {
        // Need to check for GDN Validation
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
            // Same per-row validation as export; one failed row stops the whole finish.
            if (sampleNameCheck(i)) {
                return;
            }
        }

        // Check atleast any sample is reference to continue.
        boolean isReferenceSelected = false;
        // At least one configuration row, column 4 true, must be marked in some panel, otherwise
        // error 80921.
        for (SingleCellConfigurationRightPanel panel : panelMap.values()) {
            SortableTable configTable = panel.arraysConfigurationTable;
            for (int rowNo = 0; rowNo < configTable.getRowCount(); rowNo++) {
                if ((Boolean) configTable.getValueAt(rowNo, 4)) {
                    isReferenceSelected = true;
                    break;
                }
            }
            if (isReferenceSelected) {
                break;
            }
        }
        if (!isReferenceSelected) {
            CGHMessageBox.showError(80921);
            return;
        }
        // Column roles in a configuration table: 1 GDN, 2 sample, 3 reference, 4 selected flag;
        // case -1 below reads the barcode and the GDN.
        int excludedColumn = -1;
        int referenceColumn = 3;
        int sampleColumn = 2;
        // Overwritten by case 3 for every selected row before case 2 reads it; starting empty
        // keeps isExternalReferenceUsed and equals from receiving null.
        String xrefName = "";
        Map<String, List<SingleCellDataStructure>> configSamplesMapBarCode =
                new LinkedHashMap<>();

        // One pass per table row; entries go into configSamplesMapBarCode, a LinkedHashMap so
        // barcodes keep table order, and rows with the same barcode share one list.
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
            String refernceString = null;
            List<SingleCellDataStructure> configSavedSamples = new ArrayList<>();
            boolean isFEImage = CytoUtil.isFEImage(String.valueOf(tiffImageTable.getValueAt(i, 1)));
            SingleCellConfigurationRightPanel panel = panelMap
                    .get((String) tiffImageTable.getValueAt(i, 1));
            SortableTable configTable = panel.arraysConfigurationTable;

            String colName = "";
            // One nanoTime value per table row, stamped as text on every entry built for that row.
            long uniquesSubId = System.nanoTime();
            String imageFilePath = getImageFile((String) tiffImageTable.getValueAt(i, 1));
            String barcode = getBarcode(i);
            if (!configSamplesMapBarCode.containsKey(barcode)) {
                configSamplesMapBarCode.put(barcode, configSavedSamples);
            } else {
                configSavedSamples = configSamplesMapBarCode.get(barcode);
            }
            StringBuilder selectedArrayName = new StringBuilder();
            int arraySetRows = configTable.getRowCount();
            for (int rowNo = 0; rowNo < arraySetRows; rowNo++) {
                // Column 0 is read at rows 0, 4, 8 and reused for the next three rows, e.g. row 5
                // uses the array name read at row 4.
                if (rowNo % 4 == 0) {
                    colName = (String) configTable.getValueAt(rowNo, 0);
                }
                // Only rows with column 4 set produce an entry.
                if ((Boolean) configTable.getValueAt(rowNo, 4)) {
                    // referenceRedSample starts as the first name field of the array named by the
                    // panel's refernceString.
                    JPanel arrayPanelPrimary = panel.arrayComboSampleMap
                            .get(panel.refernceString);
                    JPanel samplePairPanel = (JPanel) arrayPanelPrimary.getComponent(2);
                    String referenceRedSample = ((JTextField) samplePairPanel.getComponent(0)).getText();
                    String sampleBarcode = null;
                    String gdn = null;
                    String referenceName = null;
                    String arrayName = null;
                    String polarity = null;
                    String tiffImageName = null;
                    String channelName = null;
                    String sampleName = null;

                    // The fixed order -1, 3, 2 matters: case 3 sets xrefName and referenceName
                    // before case 2 uses xrefName for the polarity.
                    for (int column : new int[]{excludedColumn, referenceColumn, sampleColumn}) {
                        switch (column) {
                            case -1: {
                                sampleBarcode = barcode;
                                gdn = (String) configTable.getValueAt(rowNo, 1);
                                // selectedArrayName joins the row's selected GDNs with semicolons,
                                // e.g. G1;G2, for saveExternalReferenceDetails.
                                if (!selectedArrayName.toString().isEmpty()) {
                                    selectedArrayName.append(";");
                                }
                                selectedArrayName.append(gdn);
                                break;
                            }
                            case 2: {
                                // Spaces and the message 1100 text are stripped from the array
                                // name and the rest goes to getActualArrayNo, which maps a
                                // position such as 2_3 to 7 and anything else to an empty string.
                                String colNameTemp = colName.replace(" ", "").replace(CGHMessages.getMessage(1100), "");
                                arrayName = CGHMessages.getMessage(1100) + getActualArrayNo(colNameTemp);
                                // getting the polarity
                                if (((JLabel) panel.arrayComboSampleMap.get(colName)
                                        .getComponent(0))
                                        .getText()
                                        .equals(colName)) {
                                    // Red when the array's first name field holds this row's
                                    // sample value, Green otherwise.
                                    if (((JTextField) ((JPanel) panel.arrayComboSampleMap
                                            .get(colName).getComponent(2))
                                            .getComponent(0))
                                            .getText()
                                            .equals((String) configTable.getValueAt(rowNo, column))) {
                                        channelName = "Red";
                                        sampleName = (String) configTable.getValueAt(rowNo, column);
                                    } else {
                                        channelName = "Green";
                                        sampleName = (String) configTable.getValueAt(rowNo, column);
                                    }
                                }

                                // For an external reference label, the red-channel name of the
                                // matching reference row replaces the primary array's red name;
                                // getRedChannelOfExternalReference returns null when none matches,
                                // which makes the comparison below false.
                                if (isExternalReferenceUsed(xrefName)) {
                                    referenceRedSample = getRedChannelOfExternalReference(xrefName, panel);
                                }
                                // Converting to Red channel/Green channel format
                                if (xrefName.equals(referenceRedSample)) {
                                    // Polarity is the sample's channel followed by the
                                    // reference's: channel Red with a reference equal to the red
                                    // name gives Red/Red, otherwise Red/Green.
                                    polarity = channelName + "/Red";
                                } else {
                                    polarity = channelName + "/Green";
                                }
                                tiffImageName = imageFilePath;
                                break;
                            }
                            case 3: {
                                // Get the primary reference
                                String colNameTemp = panelMap
                                        .get((String) tiffImageTable.getValueAt(i, 1)).refernceString
                                        .replace(" ", "").replace(CGHMessages.getMessage(1100), "");
                                // refernceString keeps the first value seen in this table row; it
                                // names the reference entry and the saved reference below.
                                if (refernceString == null) {
                                    refernceString = colNameTemp;
                                }
                                String referenceArray = CGHMessages.getMessage(1100)
                                        + getActualArrayNo(colNameTemp);
                                // referenceName concatenates the message 1100 text, the mapped
                                // array number and the column-3 value.
                                referenceName = referenceArray + (String) configTable.getValueAt(rowNo, column);
                                xrefName = (String) configTable.getValueAt(rowNo, column);
                                break;
                            }
                            default:
                                break;
                        }
                    }

                    // Three ways to build the entry: an FE image whose panel uses an external
                    // reference with refString set; any name that is not an FE image; and any
                    // other FE image.
                    SingleCellDataStructure singleCellData = null;
                    if (isFEImage && panel.isExternalReference
                            && (panel.refString != null)) {
                        // The stored reference location is passed along only when it is non-empty;
                        // otherwise the ten-argument constructor is used.
                        String exRef =
                                AbstractPersistenceType.getInstance()
                                        .getSingleCellReferenceLocation(panel.refString);
                        if (exRef != null && exRef.length() > 0)
                        {
                            singleCellData =
                                    new SingleCellDataStructure(
                                            sampleBarcode,
                                            gdn,
                                            referenceName,
                                            arrayName,
                                            polarity,
                                            tiffImageName,
                                            channelName,
                                            sampleName,
                                            "" + uniquesSubId,
                                            true,
                                            exRef);
                            if (!gdns.contains(gdn)) {
                                gdns.add(gdn);
                            }
                        } else {
                            singleCellData =
                                    new SingleCellDataStructure(
                                            sampleBarcode,
                                            gdn,
                                            referenceName,
                                            arrayName,
                                            polarity,
                                            tiffImageName,
                                            channelName,
                                            sampleName,
                                            "" + uniquesSubId,
                                            true);
                            if (!gdns.contains(gdn)) {
                                gdns.add(gdn);
                            }
                        }

                    } else if (!isFEImage) {
                        // For names that are not FE images, file paths come from arraysMap: the
                        // reference array's path becomes numenatorSampleTemp, the sample array's
                        // path denaminatorSampleTemp, and the scan stops once both are found.
                        String numenatorSampleTemp = null;
                        String denaminatorSampleTemp = null;
                        if ((arraysMap != null) && (arraysMap.get(sampleBarcode) != null)) {
                            HashMap<String, String> arraysMapTemp = arraysMap.get(sampleBarcode);
                            if (arraysMapTemp != null) {
                                for (Map.Entry<String, String> arraysMapItr : arraysMapTemp
                                        .entrySet()) {
                                    String arrayNo = getActualArrayNo(arraysMapItr.getKey());
                                    if (referenceName.contains(arrayNo)) {
                                        numenatorSampleTemp = arraysMapItr.getValue();
                                    }
                                    if (arrayName.contains(arrayNo)) {
                                        denaminatorSampleTemp = arraysMapItr.getValue();
                                    }
                                    if ((numenatorSampleTemp != null) && (denaminatorSampleTemp != null)) {
                                        break;
                                    }
                                }
                            }
                            boolean isExRef = false;
                            if (isExternalReferenceUsed(xrefName)) {
                                isExRef = true;
                            }
                            if (isExRef) {
                                // getExternalReferenceIdAndNameByChannelName returns an empty
                                // array when no added reference has this channel name, so the
                                // label must belong to a reference added to this row's panel.
                                String[] xRefReturnValues = getExternalReferenceIdAndNameByChannelName(
                                        xrefName, i);
                                String extRefId = xRefReturnValues[0];
                                String extRefName = xRefReturnValues[1];
                                singleCellData =
                                        new SingleCellDataStructure(
                                                sampleBarcode,
                                                gdn,
                                                referenceName,
                                                arrayName,
                                                polarity,
                                                tiffImageName,
                                                channelName,
                                                sampleName,
                                                "" + uniquesSubId,
                                                true,
                                                denaminatorSampleTemp,
                                                numenatorSampleTemp,
                                                true,
                                                extRefId);
                                singleCellData.setExternalReferenceName(extRefName);
                                if (!gdns.contains(gdn)) {
                                    gdns.add(gdn);
                                }
                            } else {
                                singleCellData =
                                        new SingleCellDataStructure(
                                                sampleBarcode,
                                                gdn,
                                                referenceName,
                                                arrayName,
                                                polarity,
                                                tiffImageName,
                                                channelName,
                                                sampleName,
                                                "" + uniquesSubId,
                                                true,
                                                denaminatorSampleTemp,
                                                numenatorSampleTemp,
                                                true,
                                                null);
                                if (!gdns.contains(gdn)) {
                                    gdns.add(gdn);
                                }
                            }
                        }
                        // Entering this branch switches the dialog to FE-file mode, which changes
                        // the title message moveToNextOrPrevTiffImage uses.
                        isFEFileAnalysis = true;
                    } else {
                        boolean isExRef = false;
                        if (isExternalReferenceUsed(xrefName)) {
                            isExRef = true;
                        }
                        if (isExRef) {
                            String[] xRefReturnValues = getExternalReferenceIdAndNameByChannelName(
                                    xrefName, i);
                            String extRefId = xRefReturnValues[0];
                            String extRefName = xRefReturnValues[1];
                            singleCellData =
                                    new SingleCellDataStructure(
                                            sampleBarcode,
                                            gdn,
                                            referenceName,
                                            arrayName,
                                            polarity,
                                            tiffImageName,
                                            channelName,
                                            sampleName,
                                            "" + uniquesSubId,
                                            true,
                                            extRefId);
                            if (!gdns.contains(gdn)) {
                                gdns.add(gdn);
                            }
                            singleCellData.setExternalReferenceName(extRefName);
                        } else {
                            singleCellData =
                                    new SingleCellDataStructure(
                                            sampleBarcode,
                                            gdn,
                                            referenceName,
                                            arrayName,
                                            polarity,
                                            tiffImageName,
                                            channelName,
                                            sampleName,
                                            "" + uniquesSubId,
                                            true);
                            if (!gdns.contains(gdn)) {
                                gdns.add(gdn);
                            }
                        }
                    }
                    // Each selected configuration row contributes one entry to its barcode's list.
                    configSavedSamples.add(singleCellData);
                    // the reference sample of the configuration is saved as a new sample on import
                    if (isFEImage && (rowNo == arraySetRows - 1)) {
                        // For FE images, after the last configuration row, the reference itself is
                        // also added as an entry named barcode_refernceString, e.g. B_R; this runs
                        // only when that last row is selected.
                        try {
                            String refSampleName = barcode + "_" + refernceString;
                            // A taken name gets _AUTO plus the next number after the highest
                            // stored count, increased until no microarray has it: with count 2,
                            // B_R_AUTO3 is tried first, then B_R_AUTO4.
                            if (WorkSpace.getInstance().getMicroArrays()
                                    .getMicroArraysByName(refSampleName).size() > 0) {
                                int count = AbstractPersistenceType.getInstance()
                                        .getHighestAutoRenamCount(refSampleName + "_AUTO", true);
                                count++;
                                ArrayList microArraysByName;
                                do {
                                    refSampleName = barcode + "_" + refernceString + "_AUTO" + count;
                                    microArraysByName = WorkSpace.getInstance().getMicroArrays()
                                            .getMicroArraysByName(refSampleName);
                                    count++;
                                } while (microArraysByName.size() != 0);
                            }
                            String refernceString2 = panelMap
                                    .get((String) tiffImageTable.getValueAt(i, 1)).refernceString;
                            JComboBox sampleTypeCombo = (JComboBox) panel.arrayComboSampleMap
                                    .get(refernceString2).getComponent(1);
                            String selectedItem = sampleTypeCombo.getSelectedItem().toString();

                            // save reference channel info for adding array in zip file
                            Map<String, String> refChannelPolarity = new HashMap<>();
                            // IVF_REFERENCE_CHANNEL maps each reference name to the selected combo
                            // item of the primary reference array, accumulating across rows and
                            // calls.
                            if (WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL) != null) {
                                refChannelPolarity =
                                        (Map<String, String>) WorkSpace.getInstance().get(
                                                CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL);
                            }
                            refChannelPolarity.put(refSampleName, selectedItem);
                            WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_REFERENCE_CHANNEL,
                                    refChannelPolarity);
                            ArrayList<String> referenceGdn = new ArrayList<>();
                            SingleCellDataStructure referenceData = new SingleCellDataStructure(
                                    sampleBarcode, refSampleName, referenceName,
                                    arrayName, polarity, tiffImageName,
                                    channelName, sampleName, "" + uniquesSubId, true);
                            // The reference name is appended to IVF_REFERENCE_GDN and removed from
                            // gdns, keeping it apart from the sample GDNs.
                            if (WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_REFERENCE_GDN) != null) {
                                referenceGdn = (ArrayList<String>) WorkSpace.getInstance().get(
                                        CytoWorkspaceKeys.IVF_REFERENCE_GDN);
                            }
                            referenceGdn.add(refSampleName);
                            if (gdns.contains(refSampleName)) {
                                gdns.remove(refSampleName);
                            }
                            WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_REFERENCE_GDN, referenceGdn);
                            configSavedSamples.add(referenceData);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            }
            // Earlier IVF_WORKFLOWS_GDN names are merged into gdns without duplicates, then gdns
            // itself is stored under that key.
            if ((WorkSpace.getInstance().get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN) != null)
                    && !(((List<?>) WorkSpace.getInstance()
                    .get(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN)).isEmpty())) {
                List<String> gdnList = (List<String>) WorkSpace.getInstance().get(
                        CytoWorkspaceKeys.IVF_WORKFLOWS_GDN);
                for (String gdn : gdnList) {
                    if (!gdns.contains(gdn)) {
                        gdns.add(gdn);
                    }
                }
            }
            WorkSpace.getInstance().set(CytoWorkspaceKeys.IVF_WORKFLOWS_GDN, gdns);
            // Reference details are saved only when the panel does not use an external reference,
            // isSaveReference is true, and a reference value was found in this row.
            if (!panel.isExternalReference && isFEImage && panel.isSaveReference()
                    && (refernceString != null)) {
                String tempImage = (String) tiffImageTable.getValueAt(i, 1);
                if (tempImage.indexOf(".tif") != -1) {
                    // The .tif extension and anything after it are cut: x.tif gives x.
                    tempImage = tempImage.substring(0, tempImage.indexOf(".tif"));
                }
                String refernceString2 = panelMap
                        .get((String) tiffImageTable.getValueAt(i, 1)).refernceString;
                JComboBox sampleTypeCombo = (JComboBox) panel.arrayComboSampleMap
                        .get(refernceString2).getComponent(1);
                String selectedItem = sampleTypeCombo.getSelectedItem().toString();
                String savedBy = "";
                try {
                    // This user name is passed on, but saveExternalReferenceDetails looks it up
                    // again and uses its own result.
                    savedBy =
                            (String) PersistenceManager.getReference().getValue(
                                    "Users",
                                    CytoUtil.getPersonIdForCurrentUser(),
                                    "GET_USERNAME_FROM_USERID",
                                    null);
                } catch (CGHException e) {
                    e.printStackTrace();
                } catch (IncompleteImportException e) {
                    e.printStackTrace();
                }
                saveExternalReferenceDetails(barcode, selectedItem, panel.getExternalReferenceName(),
                        refernceString, savedBy, isFEImage, null, selectedArrayName.toString(),
                        tempImage);
            } else if (!panel.isExternalReference && panel.isSaveReference()
                    && (refernceString != null)) {
                // For other names the reference file path is the arraysMap entry for this barcode
                // under refernceString, the stripped reference array name.
                String referenceFilePath = null;
                HashMap<String, String> map = arraysMap.get(barcode);
                if (map != null) {
                    referenceFilePath = map.get(refernceString);
                }
                String refernceString2 = panelMap
                        .get((String) tiffImageTable.getValueAt(i, 1)).refernceString;
                JComboBox sampleTypeCombo = (JComboBox) panel.arrayComboSampleMap
                        .get(refernceString2).getComponent(1);
                String selectedItem = sampleTypeCombo.getSelectedItem().toString();
                String savedBy = "";

                try {
                    savedBy =
                            (String) PersistenceManager.getReference().getValue(
                                    "Users",
                                    CGHUtil.getCurrentUser(),
                                    "GET_USERID_FROM_USERNAME",
                                    null);
                } catch (CGHException e) {
                    e.printStackTrace();
                } catch (IncompleteImportException e) {
                    e.printStackTrace();
                }
                saveExternalReferenceDetails(
                        barcode,
                        selectedItem,
                        panel.getExternalReferenceName(),
                        refernceString,
                        savedBy,
                        isFEImage,
                        referenceFilePath,
                        selectedArrayName.toString(),
                        null);
            }
        }
        try {
            // Image failures are printed and do not stop the finish.
            generateConfigImage(configSamplesMapBarCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // add samples with out any configuration.
        if (singlePacktiffImage.size() > 0) {
            // Each single-pack image gets a one-entry list with only barcode, path and the flag
            // false; put replaces any list already stored for that barcode.
            for (int index = 0; index < singlePacktiffImage.size(); index++) {
                List<SingleCellDataStructure> errorList = new ArrayList<>();
                String packImagePath = getImageFile(singlePacktiffImage.get(index));
                String barcodeFromImage = UtilityUtil.getBarcodeFromImage(packImagePath);
                errorList.add(new SingleCellDataStructure(
                        barcodeFromImage, null,
                        null,
                        null,
                        null,
                        packImagePath,
                        null,
                        null,
                        null,
                        false));
                configSamplesMapBarCode.put(barcodeFromImage, errorList);
            }
        }
        // Cleared so a later finish on this instance does not add them twice.
        singlePacktiffImage.clear();
        // The per-barcode map, together with IS_IVF_SAMPLE and IS_IVF_CURRENT_SAMPLE set to true,
        // is what the dialog hands back through WorkSpace.
        ws.set(CytoWorkspaceKeys.IVF_CURRENT_REFERENCE_SAMPLE_CHANNEL_COMBINATION,
                configSamplesMapBarCode);
        ws.set(CytoWorkspaceKeys.IS_IVF_SAMPLE, true);
        ws.set(CytoWorkspaceKeys.IS_IVF_CURRENT_SAMPLE, true);

        close();
        try {
            // A 10 millisecond pause on the calling thread after closing; an interrupt is only
            // printed.
            Thread.sleep(10);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Save ExternalReferenceDetails into the database.
     */
    private void saveExternalReferenceDetails(String barcode, String channelName,
                                              String refName, String refNumber, String savedBy, boolean isTiffImage, String referenceFilePath,
                                              String globalDisplayName, String tiffImageName)
    {
        // Builds the parameter object for one saved reference and stores it through the DAO under
        // SAVE_EXTERNAL_REF_DETAILS; every failure is only printed.
        PGSQLSingleCellSaveExternalReferenceParameters exRefParameters =
                new PGSQLSingleCellSaveExternalReferenceParameters();
        // A fresh id comes from the persistence layer for each save.
        exRefParameters.setParameterId(AbstractPersistenceType.getInstance()
                .getUniqueIdForExRefParameters());
        exRefParameters.setBarcode(barcode);
        exRefParameters.setChannelName(channelName);
        exRefParameters.setReferenceName(refName);
        exRefParameters.setReferenceNumber(refNumber);
        try {
            // The savedBy argument is replaced by a lookup of the current user's name; if the
            // lookup throws, the passed value is kept.
            savedBy =
                    (String) PersistenceManager.getReference().getValue(
                            "Users",
                            CytoUtil.getPersonIdForCurrentUser(),
                            "GET_USERNAME_FROM_USERID",
                            null);
        } catch (CGHException e) {
            e.printStackTrace();
        } catch (IncompleteImportException e) {
            e.printStackTrace();
        }
        exRefParameters.setSavedBy(savedBy);
        // isTiffImage receives finishButtonAction's isFEImage flag.
        exRefParameters.setTiffImage(isTiffImage);
        exRefParameters.setReferenceFilePath(referenceFilePath);
        exRefParameters.setGlobalDisplayName(globalDisplayName);
        exRefParameters.setTiffImageName(tiffImageName);
        try {
            CghDAO dao = new PGSQLSingleCellExternalReferenceDAO();
            dao.setValue(
                    null,
                    "SAVE_EXTERNAL_REF_DETAILS",
                    exRefParameters,
                    null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks if is external reference used.
     *
     * @param curChannel the cur channel
     * @return true, if is external reference used
     */
    private boolean isExternalReferenceUsed(String curChannel) {

        // Exact, case-sensitive match against the four external reference labels; a null argument
        // throws.
        return (curChannel.equals("Male-XRef1")
                || curChannel.equals("Male-XRef2")
                || curChannel.equals("Female-XRef1") || curChannel
                .equals("Female-XRef2"));
    }

    /**
     * Maps a slide position such as "1_2" to the array number.
     *
     * @param text the slide position
     * @return the array number, or an empty string for an unknown position
     */
    public String getActualArrayNo(String text) {
        // Slide s and position p map to (s - 1) * 4 + p for s 1 to 2 and p 1 to 4, e.g. 2_3 gives
        // 7; anything else, such as 3_1, gives an empty string.
        String textTemp = "";
        switch (text) {
            case "1_1":
                textTemp += "1";
                break;
            case "1_2":
                textTemp += "2";
                break;
            case "1_3":
                textTemp += "3";
                break;
            case "1_4":
                textTemp += "4";
                break;
            case "2_1":
                textTemp += "5";
                break;
            case "2_2":
                textTemp += "6";
                break;
            case "2_3":
                textTemp += "7";
                break;
            case "2_4":
                textTemp += "8";
                break;
            default:
                break;
        }
        return textTemp;
    }

    /**
     * Renders row image in the table.
     */
    static class TiffImageColumnRenderer implements TableCellRenderer {

        /** The text field. */
        DefaultOverlayable textField = new DefaultOverlayable();

        /** The correct icon. */
        JLabel correctIcon = new JLabel(OverlayableUtils.getPredefinedOverlayIcon("icons/overlay_correct.png"));
        /**
         * Shared label whose text is replaced on every call; the overlay wrapping it is rebuilt
         * per call.
         */
        JLabel label = new JLabel();
        /**
         * The label is transparent so the overlay's background shows through as the cell colour.
         */
        TiffImageColumnRenderer() {
            this.label.setOpaque(false);
            this.textField.setOpaque(true);
        }

        public Component getTableCellRendererComponent(JTable table, Object value,
                                                       boolean isSelected, boolean hasFocus, int row, int column) {

            StringBuilder sb = new StringBuilder();
            sb.append(value.toString());

            // Four leading spaces leave room for the check icon overlaid at the bottom-left.
            this.label.setText("    " + sb.toString());
            // A new DefaultOverlayable per cell pairs the label with the check icon at
            // SwingConstants.SOUTH_WEST.
            this.textField = new DefaultOverlayable(this.label, this.correctIcon,
                    SwingConstants.SOUTH_WEST);
            this.textField.setOpaque(true);

            // Selection is judged by scanning getSelectedRows, both sides in view indices, and
            // colours follow the table's selection or normal colours.
            if (isRowSelected(table, row)) {
                this.label.setForeground(table.getSelectionForeground());
                this.textField.setBackground(table.getSelectionBackground());
            } else {
                this.label.setForeground(table.getForeground());
                this.textField.setBackground(table.getBackground());
            }

            return this.textField;
        }

        /**
         * True when row is among the table's selected rows; false when nothing is selected.
         */
        public Boolean isRowSelected(JTable table, int row) {
            boolean returnVal = false;
            int[] rowsSelected = table.getSelectedRows();
            if ((rowsSelected != null) && (rowsSelected.length > 0)) {
                for (int i = 0; i < rowsSelected.length; i++) {
                    if (row == rowsSelected[i]) {
                        returnVal = true;
                        break;
                    }
                }
            }
            return returnVal;
        }
    }

    /**
     * Functionality to sample name check.
     *
     * @param row the row to check
     * @return true, if a validation error was shown
     */
    boolean sampleNameCheck(int row) {
        // Need to check for GDN Validation
        for (SingleCellConfigurationRightPanel panel : panelMap.values()) {
            // Checks every panel, not only the given row's; the first problem shows its error and
            // returns true, which callers treat as stop.
            if (!isApplyConfiguration) {
                // Applies only while isApplyConfiguration is false: a non-null
                // checkduplicteGDNForSelectedRow for the row's name or a true
                // sameGDNsWithinConfigurationDlg gives error 80930, a non-null checkGDNValidation
                // gives 80932.
                if (panel.checkduplicteGDNForSelectedRow((String) tiffImageTable
                        .getValueAt(row, 1)) != null
                        || panel.sameGDNsWithinConfigurationDlg(null, row)) {
                    CGHMessageBox.showError(80930);
                    return true;
                }
                if (panel.checkGDNValidation() != null) {
                    CGHMessageBox.showError(80932);
                    return true;
                }
            }

            // Any array whose combo is not one of messages 81708, 81705 or 81706 must have both
            // name fields filled; a blank field gives error 81693.
            for (JComboBox box : panel.comboBoxList) {
                if (!(box.getSelectedItem().equals(CGHMessages.getMessage(81708))
                        || box.getSelectedItem()
                        .equals(CGHMessages.getMessage(81705)) || box
                        .getSelectedItem().equals(
                                CGHMessages.getMessage(81706)))) {
                    // i is 0 for the field coloured red and 1 for the green one inside component 2
                    // of the array panel.
                    for (int i = 0; i < 2; i++) {
                        String name = ((JTextField) ((JPanel) ((JPanel) box.getParent())
                                .getComponent(2)).getComponent(i)).getText();
                        if ((name == null) || (name.trim().length() == 0)) {
                            CGHMessageBox.showError(81693);
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns the path of the imported file whose name ends with the given name.
     *
     * @param selectedImage the image or file name shown in the table.
     * @return the absolute path of the file, or null if not found.
     */
    String getImageFile(String selectedImage) {
        // Searches the pipe-separated list stored in the workflow parameter
        // WS_CURRENT_IMAGE_IMPORT and returns the first path ending with the name, e.g.
        // a/x.tif|b/y.tif with y.tif gives b/y.tif; null when the list is empty or nothing
        // matches.
        String files = CGHUtil.getParameterValueofCurrentWorkflow("WS_CURRENT_IMAGE_IMPORT");
        if ((files != null) && (files.trim().length() > 0)) {
            String selectedFile = null;
            String recentlySavedFiles[] = CGHUtil.convertPipeSeperatedStringToStringArray(files);
            for (String saved : recentlySavedFiles) {
                // A suffix match, so the first entry whose end equals the name wins, including a
                // longer file name that ends the same way.
                if (saved.endsWith(selectedImage)) {
                    selectedFile = saved;
                    break;
                }
            }
            return selectedFile;
        }
        return null;
    }

    /**
     * Barcode of a view row: read from the image file when CytoUtil.isFEImage is true, otherwise
     * the row's name itself.
     */
    public String getBarcode(int i) {
        String barcode;
        if (CytoUtil.isFEImage((String) tiffImageTable.getValueAt(i, 1))) {
            barcode = UtilityUtil.getBarcodeFromImage(getImageFile((String) tiffImageTable.getValueAt(i, 1)));
        } else {
            barcode = (String) tiffImageTable.getValueAt(i, 1);
        }
        return barcode;
    }

    /**
     * Stores the dialog shown again on cancel and appends the entries; addAll keeps the same
     * arrays, so numbering in createIVFPanel writes into the caller's arrays, and calling twice
     * adds the entries twice.
     */
    public void setSampleData(ArrayList<String[]> sampleData, JDialog samInfoDlgLocal) {
        this.samplInfoDlg = samInfoDlgLocal;
        this.sampleData.addAll(sampleData);
    }

    /**
     * Indexes sampleData, which also holds entries that never became rows or went to single packs,
     * so this index need not match a table row.
     */
    public String getImageOrFEFileName(int row) {
        return this.sampleData.get(row)[1];
    }

    /**
     * @param isFEFileAnalysis the isFEFileAnalysis to set
     */
    public void setFEFileAnalysis(boolean isFEFileAnalysis) {
        // Must be set before createUI; finishButtonAction can also turn it on.
        this.isFEFileAnalysis = isFEFileAnalysis;
    }

    /**
     * Copies the selected row's array settings to every other row whose panel has the same number
     * of valid arrays, array by array in comboBoxList order.
     */
    void setconfigurationTable(List<Object[]> destinationData, List<JComboBox<String>> comboBoxList, int selectedArrayNo) {
        // apply the configuration to the other packs with the same number of arrays.
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
            // skip selected Row
            if (i == tiffImageTable.getSelectedRow()) {
                continue;
            }
            // Lookup by the column-1 value, the same key createIVFPanel used when filling
            // panelMap.
            SingleCellConfigurationRightPanel sccRightPanel = panelMap
                    .get(tiffImageTable.getValueAt(i, 1));
            // Rows with a different array count are skipped, e.g. a 4-array source leaves 8-array
            // rows untouched.
            if (selectedArrayNo != sccRightPanel.getValidArrayNames().size()) {
                continue;
            }
            JTextField cy5_batch;
            JTextField cy3_batch;
            for (int row = 0; row < comboBoxList.size(); row++) {
                JComboBox<String> sourceCombo = comboBoxList.get(row);

                // Target name fields are found through the target combo's parent panel, component
                // 2, fields 0 and 1.
                cy5_batch = (JTextField) ((JPanel) ((JPanel) sccRightPanel.comboBoxList.get(row).getParent())
                        .getComponent(2)).getComponent(0);
                cy3_batch = (JTextField) ((JPanel) ((JPanel) sccRightPanel.comboBoxList.get(row).getParent())
                        .getComponent(2)).getComponent(1);
                // noneTest value: both target fields disabled and only the combo value copied.
                if (sourceCombo.getSelectedItem().equals(CGHMessages.getMessage(81708))) {

                    cy5_batch.setEnabled(false);
                    cy3_batch.setEnabled(false);
                    sccRightPanel.comboBoxList.get(row).setSelectedItem(sourceCombo.getSelectedItem());
                } else if (sourceCombo.getSelectedItem().equals(CGHMessages.getMessage(81707))) {

                    // Message 81707: fields enabled, editable and filled with the source names.
                    cy5_batch.setEnabled(true);
                    cy3_batch.setEnabled(true);
                    cy5_batch.setEditable(true);
                    cy3_batch.setEditable(true);
                    cy5_batch.setText(((JTextField) ((JPanel) ((JPanel) sourceCombo.getParent())
                            .getComponent(2)).getComponent(0)).getText());
                    cy3_batch.setText(((JTextField) ((JPanel) ((JPanel) sourceCombo.getParent())
                            .getComponent(2)).getComponent(1)).getText());

                    sccRightPanel.comboBoxList.get(row).setSelectedItem(sourceCombo.getSelectedItem());
                } else {
                    // Any other value is handled as a reference pairing: names copied but
                    // read-only, and that array's label becomes the target panel's refernceString.
                    cy5_batch.setEnabled(true);
                    cy3_batch.setEnabled(true);
                    cy5_batch.setEditable(false);
                    cy3_batch.setEditable(false);
                    cy5_batch.setText(((JTextField) ((JPanel) ((JPanel) sourceCombo.getParent())
                            .getComponent(2)).getComponent(0)).getText());
                    cy3_batch.setText(((JTextField) ((JPanel) ((JPanel) sourceCombo.getParent())
                            .getComponent(2)).getComponent(1)).getText());
                    sccRightPanel.comboBoxList.get(row).setSelectedItem(sourceCombo.getSelectedItem());

                    // set Primary Reference String.
                    sccRightPanel.refernceString = ((JLabel) ((JPanel) sourceCombo.getParent())
                            .getComponent(0)).getText();
                }
            }
            // After all arrays are copied, the panel receives destinationData through
            // addConfiguration, its apply button is enabled and its external reference data
            // updated for row i.
            sccRightPanel.addConfiguration(destinationData, i);
            sccRightPanel.applyConfigButton.setEnabled(true);
            sccRightPanel.repaint();
            sccRightPanel.revalidate();
            sccRightPanel.updateTableDataForExternalReference(i);

        }
        // update table
        DefaultTableModel model = (DefaultTableModel) TableModelWrapperUtils.getActualTableModel(
                tiffImageTable.getModel(), DefaultTableModel.class);
        // Tells the left table its data changed once all rows are updated.
        model.fireTableDataChanged();

    }

    /**
     * Get all available slides for a barcode
     *
     * @param barcode
     * @return
     */
    public List<String> getAllSlidePositionsForFeFileBarcode(String barcode) {
        // Array numbers of the slide positions stored for a barcode, matched case-insensitively;
        // an empty list when the map or the barcode entry is missing.
        List<String> slidePositions = new ArrayList<String>();
        if (this.arraysMap == null || arraysMap.isEmpty()) {
            return slidePositions;
        }

        Set<String> slideSet = null;
        for (Map.Entry<String, HashMap<String, String>> entry : arraysMap.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(barcode)) {
                slideSet = entry.getValue().keySet();
                break;
            }
        }
        if (slideSet != null) {
            for (String temp : slideSet) {
                // Order follows the inner map's keys, and unknown positions add an empty string,
                // e.g. 1_1 and 2_1 give 1 and 5.
                slidePositions.add(getActualArrayNo(temp));
            }
        }
        return slidePositions;
    }

    /**
     * One template line: barcode, array position, and the names from the third and fourth columns
     * kept as cy5 and cy3.
     */
    class SampleInfo {

        private String barCode;

        private String arrayPosition;

        private String cy5;

        private String cy3;

        public String getBarCode() {
            return barCode;
        }

        public String getArrayPosition() {
            return arrayPosition;
        }

        public String getCy5() {
            return cy5;
        }

        public String getCy3() {
            return cy3;
        }

        public void setBarCode(String barCode) {
            this.barCode = barCode;
        }

        public void setArrayPosition(String arrayPosition) {
            this.arrayPosition = arrayPosition;
        }

        public void setCy5(String cy5) {
            this.cy5 = cy5;
        }

        public void setCy3(String cy3) {
            this.cy3 = cy3;
        }
    }

    /**
     * Returns id and name of the first added reference on row i whose green or red channel name
     * equals the given label, or an empty array, which callers index at 0 and 1.
     */
    private String[] getExternalReferenceIdAndNameByChannelName(String curChannelName, int i) {
        Set<SingleCellExternalReference> addedExternalRefences = panelMap
                .get((String) tiffImageTable.getValueAt(i, 1)).getAddedExternalRefences();
        if (addedExternalRefences != null) {
            for (SingleCellExternalReference singleCellExternalReference : addedExternalRefences) {
                if (singleCellExternalReference.getGreenChannel().equals(curChannelName)
                        || singleCellExternalReference.getRedChannel().equals(curChannelName)) {
                    return new String[]{singleCellExternalReference.getId(),
                            singleCellExternalReference.getName()};
                }
            }
        }
        return new String[]{};
    }

    /**
     * Reads the reference rows under the bottom of the panel's split pane and returns the
     * red-channel name of the first row whose red or green name equals the given name; null if
     * none matches or the split pane has no such panel.
     */
    private String getRedChannelOfExternalReference(String externalReferenceName,
                                                    SingleCellConfigurationRightPanel panel) {
        JPanel curRightPanel = null;
        JPanel expContainerPanel = null;
        if ((panel.splitPane != null) && (panel.splitPane.getBottomComponent() != null)
                && (panel.splitPane.getBottomComponent() instanceof JPanel)) {
            curRightPanel = (JPanel) panel.splitPane.getBottomComponent();
            // Component 1 of the bottom panel holds one row per reference; each row's component 2
            // holds the red field at index 0 and the green field at index 1.
            expContainerPanel = (JPanel) curRightPanel.getComponent(1);
        }
        if ((expContainerPanel != null) && (curRightPanel != null)) {
            int count = expContainerPanel.getComponents().length;
            for (int j = 0; j < count; j++) {
                String redChannelName = ((JTextField) ((JPanel) ((JPanel) expContainerPanel
                        .getComponent(j)).getComponent(2)).getComponent(0)).getText();
                String greenChannelName = ((JTextField) ((JPanel) ((JPanel) expContainerPanel
                        .getComponent(j)).getComponent(2)).getComponent(1)).getText();
                if (redChannelName.equals(externalReferenceName) || greenChannelName.equals(externalReferenceName)) {
                    return redChannelName;
                }

            }
        }
        return null;
    }

    /**
     * Shows all import errors in one HTML table with columns barcode, array, two names and
     * message.
     */
    private void showWarningMessageOnImportTemplate(List<String[]> errorData) {
        StringBuilder htmlForTable = new StringBuilder("<html>"
                + CGHMessages.getMessage(83851)
                + "<br><br>");
        htmlForTable.append("<table border='1'> <tr> <th>"
                + CGHMessages.getMessage(83710)
                + "</th>");
        htmlForTable.append("<th>" + CGHMessages.getMessage(83852) + "</th>");
        htmlForTable
                .append("<th>" + CGHMessages.getMessage(83853) + "</th>");
        htmlForTable.append("<th>"
                + CGHMessages.getMessage(83854) + "</th>");
        htmlForTable.append("<th>" + CGHMessages.getMessage(83855) + "</th> </tr>");
        String errorMsg = "";
        for (final String[] strings : errorData) {
            // Rows with more than one element become table rows; one-element rows are listed in
            // bold below the table.
            if (strings.length > 1) {
                // The array and first name columns are cut to 50 characters plus ..., e.g. a
                // 60-character name shows its first 50 then ...; the arrays are changed in place.
                if (strings[1].length() > 50) {
                    strings[1] = strings[1].substring(0, 50) + "...";
                }
                if (strings[2].length() > 50) {
                    strings[2] = strings[2].substring(0, 50) + "...";
                }

                htmlForTable.append("<tr> <td>" + strings[0] + "</td> <td>" + strings[1]
                        + "</td> <td>" + strings[2] + "</td> <td>" + strings[3] + "</td>  <td>"
                        + strings[4] + "</td></tr>");
            } else {
                errorMsg += "<br><strong>" + strings[0] + "</strong>";
            }
        }
        htmlForTable.append("</table> ");
        htmlForTable.append(errorMsg + "</html>");
        CGHJOptionPane.showMessageDialog(CGHUIManager.getParentComponent(),
                htmlForTable.toString(),
                CGHMessages.getMessage(83856),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Enables the apply configuration to all samples button if all the samples have the same
     * slides.
     */
    private void showHideApplyConfigToAllSamePacksForFE() {
        // Only enables, never disables: every panel's apply button is turned on when there are two
        // or more panels and each other panel's valid array names all appear in the first panel's
        // set.
        boolean hideApplyToAll = false;
        if (panelMap.size() <= 1) {
            hideApplyToAll = true;
        }
        // The first panel is whichever entry panelMap's hash order yields first.
        Iterator<Map.Entry<String, SingleCellConfigurationRightPanel>> iterator = panelMap.entrySet().iterator();
        if (iterator.hasNext()) {
            Map.Entry<String, SingleCellConfigurationRightPanel> firstEntry = iterator.next();
            Set<String> samplesPacksIdentifier = firstEntry.getValue().getValidArrayNames();
            for (Map.Entry<String, SingleCellConfigurationRightPanel> entry : panelMap.entrySet()) {
                if (!entry.getKey().equals(firstEntry.getKey())) {
                    for (String curString : entry.getValue().getValidArrayNames()) {
                        // One name missing from the first panel's set keeps the buttons as they
                        // are, e.g. a first set 1, 2, 3, 4 and another panel with 1, 5.
                        if (!samplesPacksIdentifier.contains(curString)) {
                            hideApplyToAll = true;
                        }
                    }
                }
            }
        }
        if (!hideApplyToAll) {
            // apply on all samples if pack is same.
            for (Map.Entry<String, SingleCellConfigurationRightPanel> entry : panelMap.entrySet()) {
                entry.getValue().applyConfigButton.setEnabled(true);
            }
        }

    }

    /**
     * This method validates for .fe file analysis flow.
     *
     * @param sampleInfoMap: sample information map
     * @param errorData      : error data which need to pass to display warning dialog
     * @return true if no array set to none is used in the sample file.
     */
    public boolean validateForFEFile(Map<String, List<SampleInfo>> sampleInfoMap,
                                     List<String[]> errorData) {
        // For each row whose name has no .tif, reports every array the template lists for that
        // barcode while its combo is at the message 81708 value, using message 83886.
        for (int i = 0; i < tiffImageTable.getRowCount(); i++) {
            SingleCellConfigurationRightPanel panel = panelMap
                    .get((String) tiffImageTable.getValueAt(i, 1));
            String imageFileName = (String) panel.ivf_instance.tiffImageTable.getValueAt(i, 1);

            String barcode = imageFileName;
            if (!imageFileName.contains(".tif")) {
                SortedSet<String> arraySet = new TreeSet<String>(panel.arrayComboSampleMap.keySet());
                // Rows whose barcode has no template lines are skipped.
                List<SampleInfo> sampleList = sampleInfoMap.get(barcode);
                if (sampleList == null) {
                    continue;
                }
                for (String arrayNo : arraySet) {
                    boolean isNoneSelected = false;
                    JPanel arrayPanel = panel.arrayComboSampleMap.get(arrayNo);
                    String testValue = ((JComboBox) arrayPanel.getComponent(1)).getSelectedItem()
                            .toString();
                    if (testValue.equals(CGHMessages.getMessage(81708))) {
                        isNoneSelected = true;
                    }
                    JLabel Labelcomp = (JLabel) arrayPanel.getComponent(0);
                    String arrayNoText = Labelcomp.getText().replace("Array ", "");
                    boolean usedInTextFile = false;
                    // Positions are compared as text with the label number, e.g. label Array 3
                    // against position 3.
                    for (SampleInfo info : sampleList) {
                        if (info.getArrayPosition().equals(arrayNoText)) {
                            usedInTextFile = true;
                            break;
                        }
                    }
                    if (usedInTextFile && isNoneSelected) {
                        // sample is available in the sample file but the array is set to none
                        errorData.add(new String[]{
                                barcode,
                                "Array " + arrayNoText, "", "",
                                CGHMessages.getMessage(83886)});
                    }
                }
            }
        }
        // Returns false when errorData holds any row, including rows the caller added before.
        if (errorData.size() > 0) {
            return false;
        }
        return true;
    }
}
