/*
 * Builds the print dialog's Swing content for a PrintManager and keeps it in step with that model.
 * installUI creates the widgets, installs listeners, resets the preview and lays out the
 * components, in that order. The left side holds printer, format and thumbnail tabs with the Print
 * and Cancel buttons, and the right side holds the preview. Widget listeners write each choice
 * straight into the manager. The manager's "UPDATE_ICONS" and "UPDATE_TITLES" events refill the
 * thumbnails or reinstall the printer and format panels. uninstallUI removes all of this and
 * clears the manager reference.
 */
package com.renvorio.pacs.listtext.lta.print.plaf.basic;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.config.IConfigurationProvider;
import com.renvorio.pacs.listtext.lta.base.LTAComponentFactory;
import com.renvorio.pacs.listtext.lta.print.IFormat;
import com.renvorio.pacs.listtext.lta.print.IImageBoxInfo;
import com.renvorio.pacs.listtext.lta.print.IPrinter;
import com.renvorio.pacs.listtext.lta.print.Messages;
import com.renvorio.pacs.listtext.lta.print.PrintManager;
import com.renvorio.pacs.listtext.lta.print.impl.PrintThumbnails;
import com.renvorio.pacs.listtext.lta.print.plaf.PrintManagerUI;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailFrame;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.JTaskPane;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.TaskPaneTab;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.StringUtils;

/**
 * Basic PrintManagerUI draw a basic print UI with the possibility to choose a
 * report layout and to add annotations to the print. Additionally, for report
 * layouts that support splitting the report by image series, a drop-down box can
 * be used to choose the preferred splitting option.
 * 
 */
public class BasicPrintManagerUI extends PrintManagerUI {

    /**
     * Shared by the cancel icon factory and the print icon so both big button icons have the same
     * unscaled size; the add-all icon uses 24.
     */
    private static final int BIG_UNSCALED_ICON_SIZE = 38;

    private static final String ICON_PATH = "/com/renvorio/pacs/listtext/lta/print/plaf/basic/icons/"; //$NON-NLS-1$

    private static final PIconFactory ICON_FACTORY = LTAComponentFactory.instance.createIconFactory(24);

    private static final PIconFactory BIG_ICON_FACTORY = LTAComponentFactory.instance.createIconFactory(BIG_UNSCALED_ICON_SIZE);

    private static final PIcon ADD_IMAGES_ICON = ICON_FACTORY.loadIcon(BasicPrintManagerUI.class, ICON_PATH + "AddImages.svg");

    private static final PIcon CANCEL_ICON = BIG_ICON_FACTORY.loadIcon(BasicPrintManagerUI.class, ICON_PATH + "Cancel.svg");

    private static final PIcon PRINT_ICON = StandardIcon.PRINT.getLTAIcon(BIG_UNSCALED_ICON_SIZE);

    /**
     * Configuration keys: the boolean saveLastUsedPrinter decides whether lastUsedPrinter or
     * defaultPrinter names the printer to preselect, and names are matched against
     * IPrinter.toString().
     */
    private static final String KEY_SAVE_LAST_USED_PRINTER = "listtext.print.saveLastUsedPrinter";
    private static final String KEY_DEFAULT_PRINTER = "listtext.print.defaultPrinter";
    private static final String KEY_LAST_SAVED_PRINTER = "listtext.print.lastUsedPrinter";
    
    /**
     * Set in installUI and set to null in uninstallUI; every listener and helper dereferences it,
     * so they may only run while the UI is installed.
     */
    private PrintManager manager = null;

    private JComboBox<IPrinter> cmbPrinters = null;
    private JComboBox<IFormat> cmbFormats = null;

    private JButton btnPrint = null;
    private JButton btnCancel = null;

    private BasicPreviewPanel previewPanel = null;
    private JPanel rightPanel = null;
    private JPanel leftPanel = null;
    private JTaskPane leftPane = null;
    private JPanel btnPanel = null;

    private JCheckBox includeMappings = null;

    private TaskPaneTab printerTab = null;
    private TaskPaneTab formatTab = null;
    private TaskPaneTab thumbnailTab = null;

    private JPanel printerPanel = null;
    private JPanel formatPanel = null;
    private JPanel thumbnailPanel = null;

    private PrintThumbnails thumbnails = null;
    private JButton addAllBtn = null;
    private JComboBox<PrintManager.SPLIT_TYPE> cmbSplit = null;

    private JCheckBox chkAddFootnote = null;
    private JCheckBox chkShowKeyImg = null;

    /**
     * Created once per UI instance so that uninstallListeners can remove exactly the objects
     * installListeners added.
     */
    private PropertyChangeListener myModelListener = new ModelListener();

    private PropertyChangeListener expandingListener = new TabExpandingListener();
    /**
     * Fetched in createComponents and reused by saveSelectedPrinter, so saving only works after
     * createComponents has run.
     */
    private IConfigurationProvider configurationProvider;

    /**
     * Returns a fresh delegate per component because each instance holds per-component state such
     * as manager and its widgets.
     */
    public static ComponentUI createUI(JComponent c) {
        return new BasicPrintManagerUI();
    }

    @Override
    public void installUI(JComponent c) {
        // The cast assumes the delegate is only installed on a PrintManager; manager must be set
        // first because createComponents reads formats, printers and flags from it.
        manager = (PrintManager) c;
        createComponents();
        installListeners();
        initComponents();
        installLayout();
    }

    @Override
    public void uninstallUI(JComponent model) {
        // The layout is torn down while manager is still set, because uninstallLayout and
        // uninstallListeners both call into it.
        uninstallLayout();
        uninstallListeners();
        rightPanel.removeAll();
        thumbnailPanel.removeAll();
        thumbnails = null;

        manager = null;
    }

    private void createComponents() {
        //Create new combo boxes each time to update the list, if new printers were 
    	//installed or old printers where uninstalled
        cmbFormats = new JComboBox<IFormat>(manager.getPrintFormats());
        cmbFormats.setEditable(false);
        cmbFormats.setSelectedItem(manager.getSelectedFormat());

        cmbPrinters = new JComboBox<IPrinter>(manager.getAvailablePrinters());
        IPrinter printer = manager.getSelectedPrinter();
        cmbPrinters.setSelectedItem(printer);
        
        // Preselection: with saveLastUsedPrinter true and lastUsedPrinter "A" available, "A" is
        // selected; if "A" is missing and differs from default "B", "B" is tried next; with the
        // flag false only the default is tried once. selectPrinter changes the combo selection as
        // a side effect.
        configurationProvider = ConfigurationProviderFactory.getConfig();
        boolean useLastSavedPrinter = configurationProvider.getBoolean(KEY_SAVE_LAST_USED_PRINTER);
        String defaultPrinter = configurationProvider.getString(KEY_DEFAULT_PRINTER);
        String printerToSelect = useLastSavedPrinter ? configurationProvider.getString(KEY_LAST_SAVED_PRINTER)
                : defaultPrinter;
        IPrinter p = selectPrinter(printerToSelect);
        if (p != null) {
            printer = p;
        } else if (!printerToSelect.equals(defaultPrinter)) {
            p = selectPrinter(defaultPrinter);
            if (p != null) {
                printer = p;
            }
        }
        // The current selection is written back at once and again on every combo action, so the
        // stored name follows the user's choice.
        if (useLastSavedPrinter) {
            saveSelectedPrinter();
            cmbPrinters.addActionListener(e -> saveSelectedPrinter());
        }
        
        // The local printer only feeds the tooltip; the manager receives the combo's selection
        // further down.
        if (printer != null) {
            cmbPrinters.setToolTipText(printer.toString());
		}
        cmbPrinters.setEditable(false);

        includeMappings = new JCheckBox(Messages.getString("BasicPrintManagerUI.IncludeMappings"), manager.isUsingDemographics());
        includeMappings.setSelected(manager.isUsingDemographics());

        chkAddFootnote = new JCheckBox(Messages.getString("BasicPrintManagerUI.AddFooter"));
        chkAddFootnote.setSelected(manager.isAddFooter());
        // The footer checkbox is hidden here and disabled in initComponents, so its listener is
        // never triggered by the user.
        chkAddFootnote.setVisible(false);

        cmbSplit = new JComboBox<PrintManager.SPLIT_TYPE>(PrintManager.SPLIT_TYPE.values());
        cmbSplit.setSelectedItem(manager.getSelectedSplitting());

        // Both buttons get a 60 by 40 preferred size before scaling, which createPlaceholder later
        // enlarges.
        btnCancel = createButton(new CancelAction(), 60, 40);
        btnPrint = createButton(new PrintAction(), 60, 40);

        rightPanel = new JPanel(new BorderLayout(5, 5));

        leftPane = new JTaskPane(false, false);

        printerPanel = new JPanel(new BorderLayout(5, 5));
        // The empty titles are filled by updatePrinter and updateFormat from the current settings.
        printerTab = createTaskPaneTab("", printerPanel);

        formatPanel = new JPanel(new BorderLayout(5, 5));
        formatTab = createTaskPaneTab("", formatPanel);

        thumbnailPanel = new JPanel(new BorderLayout(5, 5));
        thumbnailTab = createTaskPaneTab(Messages.getString("BasicPrintManagerUI.ThumbnailsTitle"), thumbnailPanel);

        addAllBtn = SwingUtilities2.createButton(new AddAllAction());
        // This preferred size is replaced by 150 by 30 in installLayout.
        addAllBtn.setPreferredSize(GUI.getScaledDimension(new Dimension(150, 50)));

        btnPanel = new JPanel();
        btnPanel.setLayout(new FlowLayout(FlowLayout.CENTER));

        previewPanel = new BasicPreviewPanel(manager);
        leftPanel = new JPanel(new BorderLayout(5, 5));

        chkShowKeyImg = new JCheckBox(Messages.getString("BasicPrintManagerUI.ShowOnlyKeyImages"));
        chkShowKeyImg.setSelected(manager.isShowOnlyKeyimages());

        thumbnails = new PrintThumbnails();

        // Pushes the preselected printer into the manager; a null combo selection keeps whatever
        // printer the manager already had.
        IPrinter selectedPrinter = (IPrinter) cmbPrinters.getSelectedItem();
		if (selectedPrinter != null) {
			manager.setSelectedPrinter(selectedPrinter);
		}
        // Calling the update methods with the already selected printer and format removes and
        // re-adds the same settings panel, which places it in its tab and sets the tab title for
        // the first time.
        updatePrinter(manager.getSelectedPrinter());

        updateFormat(manager.getSelectedFormat());
    }

    /**
     * Stores the selected printer's toString() under lastUsedPrinter; a null selection leaves the
     * stored value untouched.
     */
    private void saveSelectedPrinter() {
        Object selectedItem = cmbPrinters.getSelectedItem();
        if (selectedItem != null) {
            configurationProvider.setString(KEY_LAST_SAVED_PRINTER, selectedItem.toString());
        }
    }

    /**
     * Linear search of the manager's printers by toString(); an empty or null name, or no match,
     * returns null without touching the combo selection.
     */
    private IPrinter selectPrinter(String printerToFind) {
        if (StringUtils.isNotEmpty(printerToFind)) {
            List<IPrinter> availablePrinters = manager.getAvailablePrinters();
            for (IPrinter printer : availablePrinters) {
                if (printer != null && printerToFind.equals(printer.toString())) {
                    cmbPrinters.setSelectedItem(printer);
                    return printer;
                }
            }
        }
        return null;
    }

    private void initComponents() {
        // Resets the preview to an empty state before the layout is installed.
        chkAddFootnote.setEnabled(false);

        createCleanPreview();
    }

    private void installListeners() {
        manager.addPropertyChangeListener(myModelListener);

        cmbPrinters.addActionListener(new PrinterListener());
        cmbFormats.addActionListener(new FormatListener());

        includeMappings.addActionListener(new AnnotationListener());

        // Both tabs share one listener that refreshes both titles whenever either tab is expanded
        // or collapsed.
        printerTab.addPropertyChangeListener("TAB_EXPANSION_FLAG_CHANGED", expandingListener);
        formatTab.addPropertyChangeListener("TAB_EXPANSION_FLAG_CHANGED", expandingListener);

        chkAddFootnote.addActionListener(new FooterListener());
        cmbSplit.addActionListener(new SplitOnSeriesListener());
        chkShowKeyImg.addActionListener(new ShowKeyImagesListener());
    }

    /**
     * Only the manager and tab listeners need removing here, because the combo boxes and
     * checkboxes are created anew on each installUI.
     */
    public void uninstallListeners() {
        manager.removePropertyChangeListener(myModelListener);
        printerTab.removePropertyChangeListener("TAB_EXPANSION_FLAG_CHANGED", expandingListener);
        formatTab.removePropertyChangeListener("TAB_EXPANSION_FLAG_CHANGED", expandingListener);
    }

    private void installLayout() {

        // Fixed default sizes, scaled for the display: 930 by 700 for the dialog, with a left
        // column capped at 340 wide.
        manager.setPreferredSize(GUI.getScaledDimension(new Dimension(930, 700)));

        leftPanel.setPreferredSize(GUI.getScaledDimension(new Dimension(340, 700)));
        leftPanel.setMaximumSize(GUI.getScaledDimension(new Dimension(340, 700)));

        leftPanel.setLayout(new BorderLayout(5, 5));
        leftPane.addTab(printerTab);
        leftPane.addTab(formatTab);
        leftPane.addTab(thumbnailTab);
        leftPanel.add(leftPane, BorderLayout.CENTER);
        
        // setting the default size

        rightPanel.setPreferredSize(GUI.getScaledDimension(new Dimension(500, 600)));

        rightPanel.setVisible(true);
        rightPanel.add(previewPanel, BorderLayout.CENTER);

        JPanel mapping = new JPanel(new FlowLayout(FlowLayout.CENTER));
        mapping.add(includeMappings);
        mapping.add(chkAddFootnote);

        rightPanel.add(mapping, BorderLayout.SOUTH);

        // printer line: <label> <drop-down box>
        double[][] printerConstr = { { 5, 0.25, 0.75 }, { TableLayout.PREFERRED } };
        // TableLayout columns: a fixed 5 pixel margin, then 25 % and 75 % of the remaining width
        // for the label and the printer combo.
        TableLayout layout = new TableLayout(printerConstr);
        JPanel printLine = new JPanel(layout);
        JLabel printerLab = new JLabel(Messages.getString("BasicPrintManagerUI.Printer"));
        printLine.add(printerLab, "1,0");
        printLine.add(cmbPrinters, "2,0");
        printerPanel.add(printLine, BorderLayout.NORTH);

        JPanel formatLine = new JPanel(new FlowLayout(FlowLayout.LEFT));
        formatPanel.add(formatLine, BorderLayout.NORTH);

        thumbnails.setPreferredSize(GUI.getScaledDimension(new Dimension(260, 440)));

        GridBagLayout gbl = new GridBagLayout();
        JPanel thumbnailDown = new JPanel(gbl);

        // <check>      <button spanning both rows>
        // <drop-down>

        gbl.addLayoutComponent(addAllBtn, new GridBagConstraints(1, 0, 1, 2, 0, 0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));
        // Grid: key-image checkbox at (0,0), split combo at (0,1), and the add-all button at
        // column 1 spanning both rows and filling its cell.
        gbl.addLayoutComponent(cmbSplit, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));
        gbl.addLayoutComponent(chkShowKeyImg, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 5, 5), 0, 0));

        // Container.add without constraints passes null to GridBagLayout, which ignores it, so the
        // constraints registered above stay in force.
        thumbnailDown.add(addAllBtn);
        thumbnailDown.add(cmbSplit);
        thumbnailDown.add(chkShowKeyImg);

        // Shrinks the add-all button from the 150 by 50 set in createComponents to 150 by 30.
        addAllBtn.setPreferredSize(GUI.getScaledDimension(new Dimension(150, 30)));

        thumbnailPanel.add(thumbnails, BorderLayout.CENTER);
        thumbnailPanel.add(thumbnailDown, BorderLayout.SOUTH);

        thumbnailTab.setExpanded(true);

        // Each big button is wrapped in a padded panel so the flow layout keeps space around it.
        btnPanel.add(createPlaceholder(btnPrint, 20, 20));
        btnPanel.add(createPlaceholder(btnCancel, 20, 20));

        leftPanel.add(leftPane, BorderLayout.CENTER);
        leftPanel.add(btnPanel, BorderLayout.SOUTH);

        // BoxLayout along X places the left column and the preview side by side.
        manager.setLayout(new BoxLayout(manager, BoxLayout.X_AXIS));
        manager.add(leftPanel);
        manager.add(rightPanel);
    }

    void createCleanPreview() {
        previewPanel.resetPreview();
    }

    /**
     * The old printer's panel is removed before the model changes, so oldPrinter must be non-null.
     * The new printer's settings panel and its full settings text then become the tab content and
     * title.
     */
    private void updatePrinter(IPrinter newPrinter) {
        IPrinter oldPrinter = manager.getSelectedPrinter();
        printerPanel.remove(oldPrinter.getUI());

        manager.setSelectedPrinter(newPrinter);

        printerPanel.add(manager.getSelectedPrinter().getUI(), BorderLayout.CENTER);
        printerTab.setTitle(manager.getSelectedPrinter().getCompleteSetting());
        
    }

    /**
     * Same swap as updatePrinter for the format tab; the current format must be non-null.
     */
    private void updateFormat(IFormat newFormat) {
        IFormat oldFormat = manager.getSelectedFormat();
        formatPanel.remove(oldFormat.getUI());

        manager.setSelectedFormat(newFormat);

        formatPanel.add(manager.getSelectedFormat().getUI(), BorderLayout.CENTER);
        formatTab.setTitle(manager.getSelectedFormat().getCompleteSetting());
    }

    // --------------- helper methods
    protected JCheckBox createCheckBox(String text, boolean selected) {
        JCheckBox box = new JCheckBox();
        if (text != null) {
            box.setText(text);
        }
        box.setSelected(selected);
        return box;
    }

    protected JRadioButton createRadioButton(String text) {
        JRadioButton radioBtn = new JRadioButton();
        if (text != null) {
            radioBtn.setText(text);
        }
        return radioBtn;
    }

    protected TaskPaneTab createTaskPaneTab(String title, JComponent clientComponent) {
        TaskPaneTab tab = new TaskPaneTab(title, clientComponent);
        tab.setName("HeaderBar");

        return tab;
    }

    protected JLabel createLabel(String text) {
        JLabel label = new JLabel();
        if (text != null) {
            label.setText(text);
        }

        return label;
    }

    /**
     * Creates a button from the action and gives it the scaled width and height as its preferred
     * size.
     */
    protected JButton createButton(Action action, int width, int height) {
        JButton btn = SwingUtilities2.createButton(action);
        Dimension dim = GUI.getScaledDimension(new Dimension(width, height));
        btn.setPreferredSize(dim);
        return btn;
    }

    /**
     * The panel is the component's preferred size plus twice the gaps. With 20/20 gaps, a 60 by 40
     * button yields a 100 by 80 panel.
     */
    protected JPanel createPlaceholder(JComponent comp, int hgap, int vgap) {
        JPanel panel = new JPanel(new BorderLayout(hgap, vgap));
        Dimension dim = comp.getPreferredSize();
        dim.width += 2 * vgap;
        dim.height += 2 * hgap;
        panel.setPreferredSize(dim);
        panel.setMinimumSize(dim);

        panel.add(comp, BorderLayout.CENTER);
        return panel;
    }

    protected JTextField createTextField(String text) {
        JTextField field = new JTextField();
        if (text != null) {
            field.setText(text);
        }

        return field;
    }

    protected JPanel createPanel() {
        JPanel panel = new JPanel();
        panel.setOpaque(false);
        return panel;
    }

    protected JToggleButton createToggleButton(String text, Icon icon) {
        JToggleButton btn = new JToggleButton();
        if (text != null) {
            btn.setText(text);
        }

        if (icon != null) {
            btn.setIcon(icon);
        }

        // Unlike createButton, the toggle button gets a fixed, unscaled 120 by 25 size for
        // minimum, preferred and maximum.
        Dimension btnDim = new Dimension(120, 25);

        btn.setMinimumSize(btnDim);
        btn.setPreferredSize(btnDim);
        btn.setMaximumSize(btnDim);

        return btn;
    }

    // --------------------- Inner Classes
    private class PrinterListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Swaps the settings panel and tab title to the chosen printer and shows its name as
            // the tooltip.
            IPrinter printer = (IPrinter) cmbPrinters.getSelectedItem();
            updatePrinter(printer);
            if (printer != null) {
				cmbPrinters.setToolTipText(printer.toString());
			}
        }
    }

    private class FormatListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // A selection change swaps the format settings panel and the tab title.
            updateFormat((IFormat) cmbFormats.getSelectedItem());
        }
    }

    private class AnnotationListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Keeps the manager's demographics flag equal to the checkbox state.
            manager.setUseDemogrpahics(includeMappings.isSelected());
        }
    }

    private class FooterListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the footer checkbox state into the manager.
            manager.setAddFooter(chkAddFootnote.isSelected());
        }
    }

    private class SplitOnSeriesListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Passes the chosen series-splitting option to the manager, which AddAllAction then
            // hands to the format.
            manager.setSplitting((PrintManager.SPLIT_TYPE) cmbSplit.getSelectedItem());
        }
    }

    private class ShowKeyImagesListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent e) {
            // Copies the key-images-only checkbox state into the manager.
            manager.setShowOnlyKeyimages(chkShowKeyImg.isSelected());
        }
    }

    private class PrintAction extends AbstractAction {

        private static final long serialVersionUID = 1L;

        public PrintAction() {
            super.putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("BasicPrintManagerUI.PrintTT"));
            super.putValue(AbstractAction.SMALL_ICON, PRINT_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Printing closes the dialog right after manager.print() returns.
            manager.print();
            manager.closeWindow();
        }
    }

    private class CancelAction extends AbstractAction {

        private static final long serialVersionUID = -3681077544828870624L;

        public CancelAction() {
            super.putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("BasicPrintManagerUI.CancelTT"));
            super.putValue(AbstractAction.SMALL_ICON, CANCEL_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Closes the dialog without printing.
            manager.closeWindow();
        }
    }

    private class AddAllAction extends AbstractAction {

        public AddAllAction() {
            super.putValue(AbstractAction.SHORT_DESCRIPTION, Messages.getString("BasicPrintManagerUI.AddAllTT"));
            super.putValue(AbstractAction.SMALL_ICON, ADD_IMAGES_ICON);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Takes every not-yet-selected item and returns early when there is none. Otherwise it
            // builds image box infos, sorts them, adds them to the selected format using the
            // chosen splitting, marks the data as selected and redraws the preview.
            List<IImageBoxInfo> data = manager.getNotSelectedData();
            if (data.isEmpty()) {
                return;
            }
            List<IImageBoxInfo> imageBoxInfos = manager.createImageBoxInfos(data, true, false);
            Collections.sort(imageBoxInfos, new DataSorter());
            manager.getSelectedFormat().addData(imageBoxInfos, manager.getSelectedSplitting());
            manager.selectData(data);

            previewPanel.drawPreview();
        }
    }

    private class TabExpandingListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Recomputes both titles because a tab's title text depends on the current settings.
            if (evt.getPropertyName().equals("TAB_EXPANSION_FLAG_CHANGED")) {
                printerTab.setTitle(manager.getSelectedPrinter().getCompleteSetting());
                formatTab.setTitle(manager.getSelectedFormat().getCompleteSetting());
            }
        }
    }

    /**
     * Releases preview and thumbnail resources, then removes every child from the manager so a
     * later installLayout starts empty.
     */
    public void uninstallLayout() {
        previewPanel.uninstall();
        thumbnails.reset();
        manager.removeAll();
    }

    private class ModelListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // "UPDATE_ICONS" rebuilds the thumbnails from every item not yet selected, one frame
            // per item. "UPDATE_TITLES" reapplies the current printer and format, which reinstalls
            // their panels and tab titles.
            if (evt.getPropertyName().equals("UPDATE_ICONS")) {
                List<ThumbnailFrame> frames = new ArrayList<ThumbnailFrame>();
                for (IImageBoxInfo image : manager.getNotSelectedData()) {
                    frames.add(new ThumbnailFrame(image.getObjectInfo(), image.getFrameNumber()));
                }

                thumbnails.initialize(frames);

            } else if (evt.getPropertyName().equals("UPDATE_TITLES")) {
                updatePrinter(manager.getSelectedPrinter());
                updateFormat(manager.getSelectedFormat());
            }
        }
    }
}
