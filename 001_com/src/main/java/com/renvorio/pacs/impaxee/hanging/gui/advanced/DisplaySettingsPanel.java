/*
 * Swing panel that edits one display layout definition of a hanging protocol and its display
 * state: plugin, layout grid, filter, zoom, EMPR thickness and mode, rotation, flip, inversion,
 * localizer, sync, scroll position, windowing, key image overview and 4D start position. The
 * constructor builds the widgets, calls init to copy the model into them, and only then calls
 * registerListeners, so loading values does not trigger the handlers attached there. After that,
 * most widget handlers call a store method that reads the widget and compares the result with the
 * current model value. It writes only a differing value into the definition or its display state
 * and then calls informListener, which notifies the manipulation listener. setLayout swaps in the
 * layout chooser for the main layout type (variable buttons plus drop-down, film buttons, or a
 * stripe label) and stores the resulting layout string.
 */
package com.renvorio.pacs.impaxee.hanging.gui.advanced;

import com.renvorio.pacs.base.swing.IComponentFactory;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.ui.DropDownButton;
import com.renvorio.pacs.impaxee.actions.ui.LayoutChooserPopupMenu;
import com.renvorio.pacs.impaxee.hanging.IHangingProtocolManipulationListener;
import com.renvorio.pacs.impaxee.hanging.model.DisplayState;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayLayoutDefinition;
import com.renvorio.pacs.impaxee.hanging.model.IDisplayState;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.PrimaryDimension;
import com.renvorio.pacs.impaxee.hanging.model.enums.ThickMode;
import com.renvorio.pacs.impaxee.hanging.model.enums.ZoomMode;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.toptoolbar.FilterActions;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.FieldPosition;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.lang3.StringUtils;

/**
 * The panel allows the configuration of all display states.
 */
public class DisplaySettingsPanel extends JPanel {

    /**
     * Toggle buttons for the fixed variable layouts, index-aligned with variableLayouts; they
     * share one ButtonGroup, so at most one is selected.
     */
    private JToggleButton[] displayLayoutButtons;

    /**
     * Film layout toggle buttons, index-aligned with filmLayouts; the first half forms row 0 of
     * their panel and the second half row 1.
     */
    private JToggleButton[] filmLayoutButtons;

    /**
     * Icons loaded from SVG names built from the variableLayouts strings, same index as the
     * strings.
     */
    private final Icon[] variableLayoutIcons;

    /**
     * Icons loaded from SVG names built from the filmLayouts strings, same index as the strings.
     */
    private final Icon[] filmLayoutIcons;

    /**
     * Layout strings offered as quick buttons in variable mode; any other string is kept only as
     * the drop-down text. Lookups against stored values ignore case.
     */
    private static String[] variableLayouts = { "1x1", "1x2", "2x1", "2x2" };

    /**
     * Eight film layouts shown as two rows of four buttons; storeHorizontalXVertical writes these
     * strings unchanged into the definition.
     */
    private static String[] filmLayouts = { "1x1", "2x2", "3x3", "4x4", "5x5", "6x6", "7x7", "8x8" };

    /**
     * Rotation angles, index-aligned with degreeCaptions and so with the rotation combo;
     * storeImageRotation maps the selected index back to the angle.
     */
    private static int[] degrees = { 0, 90, 180, 270 };

    private static String[] degreeCaptions = { "0°", "90°", "180°", "270°" };

    /**
     * Magnifications for pixel identity zoom, index-aligned with pixelZoomFactorCaptions;
     * selecting index 2 stores a ratio of 4.0.
     */
    private static int[] pixelZoomFactors = { 1, 2, 4, 8 };

    private static String[] pixelZoomFactorCaptions = { "1x", "2x", "4x", "8x" };

    // Pixelzoom factor.
    private static int[] zfr = { 0, 0, 1, 1, 2, 2, 2, 3, 3 };

    /**
     * Gap between table cells, scaled once by GUI.getScaledInt when the class loads.
     */
    private static final int GAP10 = GUI.getScaledInt(10);

    /**
     * One wrapper per ZoomMode in enum order; the same instances fill the zoom combo, so
     * setSelectedItem only matches objects returned by getWrapperForPresentationSizeMode.
     */
    private Vector<PresentationSizeModeWrapper> wrappers = new Vector<PresentationSizeModeWrapper>();

    private ButtonGroup buttonGroupDisplayLayout;

    private ButtonGroup buttonGroupFilmLayout;

    private JComboBox<PluginName> comboBoxPlugin;

    private final JComboBox<FilterActions.FilterType> comboBoxFilter;

    /**
     * Definition being edited; it holds the plugin name and the horizontal x vertical layout
     * string, while the remaining settings go into displayState.
     */
    private IDisplayLayoutDefinition displayLayout;

    /**
     * Display state the store methods write into; taken from displayLayout, or a new DisplayState
     * when the definition has none.
     */
    private IDisplayState displayState;

    private JPanel panelDisplayLayoutButtons;

    private JPanel panelFilmLayoutButtons;

    private JPanel panelStripeLayout;

    private JPanel leftPanel;

    private JLabel labelStripeColsInfo;

    /**
     * Main layout type currently shown; setLayout updates it before storing, and
     * storeHorizontalXVertical branches on it.
     */
    private MainLayoutType screenLayoutType;

    private JComboBox<KeyImageOverviewType> keyImageOverviewCBox;

    private JComboBox<PresentationSizeModeWrapper> comboBoxPresentationSizeMode;

    private JComboBox<ThickMode> comboBoxEMPRMode;

    /**
     * Magnification input for NORMAL zoom; it shares a table cell with comboBoxPixelZoomFactors,
     * and at most one of the two is visible.
     */
    private JFormattedTextField formattedTextFieldZoomFactor;

    private JFormattedTextField formattedEMPRThickness;

    private JComboBox<String> comboBoxRotation;

    private JCheckBox checkBoxHorizontalFlip;

    private JCheckBox checkBoxSynced;

    private JCheckBox checkBoxInverted;

    private final JCheckBox checkBoxLocalizer;

    private DropDownButton displayLayoutDropdown;

    private JFormattedTextField formattedTextWindowCenter;

    private JFormattedTextField formattedTextWindowWidth;

    /**
     * Pixel identity factor selector whose index also indexes pixelZoomFactors.
     */
    private JComboBox<String> comboBoxPixelZoomFactors;

    private JSlider sliderScrollingPosition;

    private final JCheckBox jumpToFirstKeyImage;

    private JCheckBox checkBoxStoreWindowLevel;

    private JLabel labelWindowCenter;

    private JLabel labelWindowWidth;

    /**
     * 4D start position, at least 1 by its spinner model.
     */
    private JSpinner spinner4DNavigationPosition;

    private JComboBox<String> comboBox4DNavigationOrder;

    /**
     * Captions of the 4D order combo; index 0 means front to back, which store4DNavigationOrder
     * detects by comparing the selected string with entry 0.
     */
    private static final String[] NAVIGATION_ORDER =
            { Messages.getString("DisplaySettingsPanel.4DFromTheFront"), Messages.getString("DisplaySettingsPanel.4DFromBehind") };

    private JComboBox<PrimaryDimensionWrapper> comboBox4DPrimaryDimension;

    /**
     * Wrappers for every PrimaryDimension value, built once in the constructor and searched by
     * getPrimaryDimensionWrapper.
     */
    private List<PrimaryDimensionWrapper> primaryDimensionWrappers = new ArrayList<>();

    /**
     * Scroll position as a fraction from 0 to 1, the slider value divided by 100.
     */
    private double currentScrollingPosition;

    /**
     * Receiver of hangingChanged notifications; may be null, in which case changes are stored
     * without notice.
     */
    private IHangingProtocolManipulationListener listener;

    /**
     * Builds all widgets, places them in nested TableLayout panels, loads the definition with
     * init, then registers listeners and shows the matching zoom input. displayLayout must be
     * non-null because its display state is read at once.
     */
    public DisplaySettingsPanel(MainLayoutType screenLayoutType, IDisplayLayoutDefinition displayLayout, IComponentFactory componentFactory,
            IHangingProtocolManipulationListener listener) {

        this.displayLayout = displayLayout;
        this.displayState = displayLayout.getDisplayState();
        this.listener = listener;
        // A fresh DisplayState is used when the definition carries none, so the store methods
        // always have a non-null target.
        if (displayState == null) {
            displayState = new DisplayState();
        }
        this.screenLayoutType = screenLayoutType;

        // Create GUI.
        setOpaque(false);
        setBorder(componentFactory.createTitledBorder(Messages.getString("DisplaySettingsPanel.DisplaySettings")));
        setLayout(new BorderLayout());

        // Add "Layout" and "Plugin" sections.
        TableLayout leftPanelLayout = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED},
                new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, });
        leftPanelLayout.setVGap(GAP10);
        leftPanelLayout.setHGap(GAP10);
        // Left grid of three columns and six rows; row 0 holds the layout chooser spanning columns
        // 1 and 2, which setLayout adds later.
        leftPanel = componentFactory.createPanel(leftPanelLayout);

        TableLayout buttonsLayout = new TableLayout();
        buttonsLayout.insertRow(0, TableLayout.PREFERRED);
        // One column per fixed variable layout plus one for the drop-down, five in all.
        for (int i = 0; i < variableLayouts.length + 1; i++) {
            buttonsLayout.insertColumn(i, TableLayout.PREFERRED);
        }
        panelDisplayLayoutButtons = componentFactory.createPanel(buttonsLayout);

        TableLayout filmButtonsLayout = new TableLayout();
        filmButtonsLayout.insertRow(0, TableLayout.PREFERRED);
        filmButtonsLayout.insertRow(1, TableLayout.PREFERRED);
        // Film buttons wrap into two rows: eight layouts give four columns.
        for (int i = 0; i < (filmLayouts.length / 2); i++) {
            filmButtonsLayout.insertColumn(i, TableLayout.PREFERRED);
        }
        panelFilmLayoutButtons = componentFactory.createPanel(filmButtonsLayout);

        panelStripeLayout = componentFactory.createPanel(new BorderLayout());
        labelStripeColsInfo = componentFactory.createLabel("");
        panelStripeLayout.add(labelStripeColsInfo);

        // Icons are requested from the factory at size 24.
        IAIconFactory iconFactory = new IAIconFactory(componentFactory, 24);
        this.variableLayoutIcons = new Icon[variableLayouts.length];
        for (int i = 0; i < variableLayouts.length; ++i) {
            variableLayoutIcons[i] = iconFactory.loadIcon("icon_display_layout_" + variableLayouts[i] + ".svg"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        this.filmLayoutIcons = new Icon[filmLayouts.length];
        for (int i = 0; i < filmLayouts.length; i++) {
            filmLayoutIcons[i] = iconFactory.loadIcon("icon_film_layout_" + filmLayouts[i] + ".svg"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        displayLayoutButtons = new JToggleButton[variableLayoutIcons.length];
        filmLayoutButtons = new JToggleButton[filmLayoutIcons.length];
        buttonGroupDisplayLayout = new ButtonGroup();
        buttonGroupFilmLayout = new ButtonGroup();
        for (int i = 0; i < variableLayoutIcons.length; ++i) {
            displayLayoutButtons[i] = SnapshotSettingsPanel.createToggleButtonWithScaledIcon(componentFactory, variableLayoutIcons[i]);
            buttonGroupDisplayLayout.add(displayLayoutButtons[i]);
            // TableLayout constraint string "column,row", here "i,0", so the buttons run left to
            // right in one row.
            panelDisplayLayoutButtons.add(displayLayoutButtons[i], Integer.valueOf(i) + ",0"); //$NON-NLS-1$
            // Selecting a button stores the layout at once; an unchanged layout is skipped inside
            // storeHorizontalXVertical.
            displayLayoutButtons[i].addActionListener(e -> storeHorizontalXVertical());
        }

        // The popup lets layouts outside variableLayouts, such as 3x4, be chosen.
        this.displayLayoutDropdown = new DropDownButton("", null, LayoutChooserPopupMenu.createPopupMenu( //$NON-NLS-1$
                new LayoutChooserPopupMenu.ILayoutSelectionHandler() {

                    public void layoutSelected(LayoutChooserPopupMenu.ILayoutSelectionSource source) {
                        // The chosen layout becomes the drop-down text first, because
                        // storeHorizontalXVertical falls back to that text when no differing
                        // toggle button is selected.
                        displayLayoutDropdown.setText(source.toLayoutString());
                        storeHorizontalXVertical();
                    }
                }), DropDownButton.Orientation.bottom);
        // The drop-down takes the column after the last toggle button.
        panelDisplayLayoutButtons.add(displayLayoutDropdown, variableLayoutIcons.length + ",0");
        // Height is copied from the first toggle button so the drop-down lines up with the buttons
        // in the same row.
        displayLayoutDropdown.setPreferredSize(new Dimension(GUI.getScaledInt(100), (int) displayLayoutButtons[0].getPreferredSize().getHeight()));
        displayLayoutDropdown.setIcon(iconFactory.loadIcon("layout-configuration.svg")); //$NON-NLS-1$

        for (int i = 0; i < filmLayoutIcons.length; i++) {
            filmLayoutButtons[i] = SnapshotSettingsPanel.createToggleButtonWithScaledIcon(componentFactory, filmLayoutIcons[i]);
            buttonGroupFilmLayout.add(filmLayoutButtons[i]);
            // Example with eight layouts: i = 5 is not below 4, so it goes to row 1 and column 5 -
            // 4 = 1.
            int row = (i < (filmLayoutIcons.length / 2) ? 0 : 1);
            int column = (row == 0) ? i : i - (filmLayoutIcons.length / 2);
            panelFilmLayoutButtons.add(filmLayoutButtons[i], column + "," + row);
            filmLayoutButtons[i].addActionListener(e -> storeHorizontalXVertical());
        }
        panelDisplayLayoutButtons.setAlignmentX(0);

        comboBoxPlugin = componentFactory.createComboBox(PluginName.pluginValues());
        comboBoxFilter = componentFactory.createComboBox(FilterActions.FilterType.values());

        for (ZoomMode presentationSizeMode : ZoomMode.values()) {
            wrappers.add(new PresentationSizeModeWrapper(presentationSizeMode));
        }
        comboBoxPresentationSizeMode = componentFactory.createComboBox(wrappers);
        // No zoom mode is selected until init chooses one.
        comboBoxPresentationSizeMode.setSelectedIndex(-1);

        NumberFormat formatZoomFactor = NumberFormat.getNumberInstance();
        // Magnification shows and parses up to three decimals, so 1.2345 is displayed as 1.235.
        formatZoomFactor.setMaximumFractionDigits(3);
        formattedTextFieldZoomFactor = componentFactory.createFormattedTextField(formatZoomFactor);
        Dimension prefDim = formattedTextFieldZoomFactor.getPreferredSize();
        prefDim.width = componentFactory.scaleInt(50);
        formattedTextFieldZoomFactor.setPreferredSize(prefDim);

        comboBoxPixelZoomFactors = componentFactory.createComboBox(pixelZoomFactorCaptions);
        prefDim = comboBoxPixelZoomFactors.getPreferredSize();
        prefDim.width = componentFactory.scaleInt(60);
        comboBoxPixelZoomFactors.setPreferredSize(prefDim);

        NumberFormat formatThickness = NumberFormat.getNumberInstance();
        formatThickness.setMaximumFractionDigits(1);
        formattedEMPRThickness = componentFactory.createFormattedTextField(formatThickness);
        comboBoxEMPRMode = componentFactory.createComboBox(ThickMode.values());
        prefDim = formattedEMPRThickness.getPreferredSize();
        prefDim.width = componentFactory.scaleInt(60);
        formattedEMPRThickness.setPreferredSize(prefDim);
        prefDim = comboBoxEMPRMode.getPreferredSize();
        prefDim.width = componentFactory.scaleInt(60);
        comboBoxEMPRMode.setPreferredSize(prefDim);

        comboBoxRotation = componentFactory.createComboBox(degreeCaptions);
        checkBoxHorizontalFlip = componentFactory.createCheckBox(Messages.getString("DisplaySettingsPanel.HorizontalFlip"));
        checkBoxSynced = componentFactory.createCheckBox(Messages.getString("DisplaySettingsPanel.Synchronized"));
        checkBoxInverted = componentFactory.createCheckBox(Messages.getString("DisplaySettingsPanel.Inverted"));
        checkBoxLocalizer = componentFactory.createCheckBox(Messages.getString("DisplaySettingsPanel.Localizer"));

        NumberFormat formatWindowing = NumberFormat.getNumberInstance();
        formatWindowing.setMaximumFractionDigits(6);
        // Windowing fields wrap the number format so blank text commits as null instead of being
        // rejected; storeWindowCenter and storeWindowWidth then clear the stored value.
        formattedTextWindowCenter = componentFactory.createFormattedTextField(new EmptyStringNumberFormatter(formatWindowing));
        formattedTextWindowWidth = componentFactory.createFormattedTextField(new EmptyStringNumberFormatter(formatWindowing));
        prefDim = formattedTextWindowCenter.getPreferredSize();
        prefDim.width = componentFactory.scaleInt(60);
        formattedTextWindowCenter.setPreferredSize(prefDim);
        prefDim = formattedTextWindowWidth.getPreferredSize();
        prefDim.width = componentFactory.scaleInt(60);
        formattedTextWindowWidth.setPreferredSize(prefDim);
        labelWindowCenter = componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.WindowCenter") + ":");
        labelWindowWidth = componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.WindowWidth") + ":");
        checkBoxStoreWindowLevel = componentFactory.createCheckBox(
                Messages.getString("EditDisplaysetConditionAndSimpleDisplayStatePanel.UseWindowLevel"),
                Messages.getString("EditDisplaysetConditionAndSimpleDisplayStatePanel.UseWindowLevelToolTip"));

        sliderScrollingPosition = componentFactory.createSlider(0, 0, 100, 0);
        sliderScrollingPosition.setMajorTickSpacing(25);
        sliderScrollingPosition.setPaintLabels(true);
        sliderScrollingPosition.setPaintTicks(true);
        // This first change listener is attached before init, so it keeps currentScrollingPosition
        // in step with the slider even while init loads values; slider value 50 gives 0.5.
        sliderScrollingPosition.addChangeListener(new ChangeListener() {

            public void stateChanged(ChangeEvent e) {
                int sliderPosition = sliderScrollingPosition.getValue();
                currentScrollingPosition = ((sliderPosition) / 100.0);
            }
        });

        jumpToFirstKeyImage = componentFactory.createCheckBox(Messages.getString("DisplaySettingsPanel.JumpToFirstKeyImage"));

        keyImageOverviewCBox = componentFactory.createComboBox(KeyImageOverviewType.values());

        comboBox4DNavigationOrder = componentFactory.createComboBox(NAVIGATION_ORDER);
        for (PrimaryDimension primaryDimension : PrimaryDimension.values()) {
            primaryDimensionWrappers.add(new PrimaryDimensionWrapper(primaryDimension));
        }
        comboBox4DPrimaryDimension =
                componentFactory.createComboBox(primaryDimensionWrappers.toArray(new PrimaryDimensionWrapper[] {}));

        // 20 diagnostic pixels for the drop down buttons of the combo boxes to make sure the text is readable
        Dimension dimension = comboBox4DNavigationOrder.getPreferredSize();
        comboBox4DNavigationOrder.setPreferredSize(new Dimension((int)(dimension.getWidth() + GUI.getScaledDiagnosticInt(20)), (int)dimension.getHeight()));
        dimension = comboBox4DPrimaryDimension.getPreferredSize();
        comboBox4DPrimaryDimension.setPreferredSize(new Dimension((int)(dimension.getWidth() + GUI.getScaledDiagnosticInt(20)), (int)dimension.getHeight()));

        // Add "Layout" and "Plugin" sections to the left panel.
        leftPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.Layout") + ":"), "0,0");
        leftPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.Plugin") + ":"), "0,1");
        leftPanel.add(comboBoxPlugin, "1,1");
        leftPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.Filter") + ":"), "0,2");
        leftPanel.add(comboBoxFilter, "1,2");
        leftPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.EMPRMode") + ":"), "0,3");
        leftPanel.add(comboBoxEMPRMode, "1,3");
        leftPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.EMPRThickness") + " (mm):"), "0,4");
        leftPanel.add(formattedEMPRThickness, "1,4");
        leftPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.Rotation") + ":"), "0,5");
        leftPanel.add(comboBoxRotation, "1,5");

        // Create the gui components for the right panel.
        TableLayout rightPanelLayout = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED },
                new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED, TableLayout.PREFERRED, });
        rightPanelLayout.setHGap(GAP10);
        rightPanelLayout.setVGap(GAP10);
        JPanel rightPanel = componentFactory.createPanel(rightPanelLayout);

        // Add zoom, key image overview and windowing sections to the right panel.
        rightPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.ZoomMode") + ":"), "0,0");
        rightPanel.add(comboBoxPresentationSizeMode, "1,0");
        rightPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.MagnificationRatio") + ":"), "0,1");
        rightPanel.add(formattedTextFieldZoomFactor, "1,1");
        // Both zoom inputs occupy cell 1,1; showProperInputComponentForZoomFactor makes at most
        // one of them visible.
        rightPanel.add(comboBoxPixelZoomFactors, "1,1");
        rightPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.KeyImageOverview") + ":"), "0,2");
        rightPanel.add(keyImageOverviewCBox, "1,2");
        // Constraint 0,3,1,3 spans the checkbox across both columns of row 3.
        rightPanel.add(checkBoxStoreWindowLevel, "0,3,1,3");
        rightPanel.add(labelWindowCenter, "0,4");
        rightPanel.add(formattedTextWindowCenter, "1,4");
        rightPanel.add(labelWindowWidth, "0,5");
        rightPanel.add(formattedTextWindowWidth, "1,5");

        // Add both sub panels to the container panel.
        TableLayout topPanelLayout = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED },
                new double[] { TableLayout.PREFERRED });
        topPanelLayout.setHGap(GAP10);
        JPanel topPanel = componentFactory.createPanel(topPanelLayout);
        topPanel.add(leftPanel, "0,0");
        topPanel.add(rightPanel, "1,0");

        TableLayout checkBoxPanelLayout = new TableLayout(
                new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED },
                new double[] { TableLayout.PREFERRED });
        checkBoxPanelLayout.setHGap(30);
        JPanel checkBoxesPanel = componentFactory.createPanel(checkBoxPanelLayout);
        checkBoxesPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 5, 0));
        checkBoxesPanel.add(checkBoxHorizontalFlip, "0,0");
        checkBoxesPanel.add(checkBoxSynced, "1,0");
        checkBoxesPanel.add(checkBoxInverted, "2,0");
        checkBoxesPanel.add(checkBoxLocalizer, "3,0");

        TableLayout tableLayout = new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.FILL }, new double[] { TableLayout.PREFERRED,
                TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED });
        tableLayout.setVGap(10);
        tableLayout.setHGap(20);
        JPanel mainPanel = componentFactory.createPanel(tableLayout);
        mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // Four-number constraints span from the first cell to the second, so the top panel and the
        // checkbox row cover both columns.
        mainPanel.add(topPanel, "0,0,1,0");
        mainPanel.add(checkBoxesPanel, "0,1,1,1");
        mainPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.ScrollingPosition") + ":"), "0,2");
        mainPanel.add(sliderScrollingPosition, "1,2");
        mainPanel.add(jumpToFirstKeyImage, "1,3");

        TableLayout fourDPanelLayout =
                new TableLayout(new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
                        TableLayout.PREFERRED }, new double[] { TableLayout.PREFERRED });
        fourDPanelLayout.setHGap(10);
        JPanel fourDPanel = componentFactory.createPanel(fourDPanelLayout);

        // Start value 1, minimum 1, maximum Integer.MAX_VALUE, step 1.
        spinner4DNavigationPosition =
                componentFactory.createSpinner(new SpinnerNumberModel(1, 1, Integer.MAX_VALUE, 1));
        fourDPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.4DNavigationPosition")), "0,0");
        fourDPanel.add(spinner4DNavigationPosition, "1,0");
        fourDPanel.add(comboBox4DNavigationOrder, "2,0");
        fourDPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.4DPrimaryDimension") + ":"), "3,0");
        fourDPanel.add(comboBox4DPrimaryDimension, "4,0");

        mainPanel.add(componentFactory.createLabel(Messages.getString("DisplaySettingsPanel.4DInitialDisplay") + ":"), "0,4");
        mainPanel.add(fourDPanel, "1,4");

        // Gives the plugin and zoom mode combos the same preferred size so the left and right
        // grids line up.
        ensureSamePreferredSize(comboBoxPlugin, comboBoxPresentationSizeMode);
        add(mainPanel, BorderLayout.CENTER);

        // init runs before registerListeners, so filling the widgets does not call the store
        // methods registered there.
        init(displayLayout);

        registerListeners();

        // Runs after init has selected a zoom mode, so the matching zoom input is shown from the
        // start.
        showProperInputComponentForZoomFactor();
    }

    /**
     * Sets both components to the larger width and the larger height of the two; 120x24 and 150x22
     * both become 150x24.
     */
    private void ensureSamePreferredSize(JComponent component1, JComponent component2) {
        Dimension prefDim1 = component1.getPreferredSize();
        Dimension prefDim2 = component2.getPreferredSize();
        int maxHeight = Math.max(prefDim1.height, prefDim2.height);
        int maxWidth = Math.max(prefDim1.width, prefDim2.width);
        component1.setPreferredSize(new Dimension(maxWidth, maxHeight));
        component2.setPreferredSize(new Dimension(maxWidth, maxHeight));
    }

    /**
     * Attaches store handlers to the inputs. A combo selection change fires item events for both
     * the deselected and the selected item; the old/new comparison in the store methods keeps the
     * second call from notifying again.
     */
    private void registerListeners() {

        // Register listener.
        comboBoxPresentationSizeMode.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                // Switches the visible zoom input to the new mode, then stores mode and ratio
                // together.
                showProperInputComponentForZoomFactor();
                storeZoomMode();
            }
        });
        // The value property changes only when the field commits an edit or setValue is called,
        // not on each keystroke.
        formattedTextFieldZoomFactor.addPropertyChangeListener("value", e -> storeZoomMode());
        comboBoxPlugin.addItemListener(new ItemListener() {

            public void itemStateChanged(ItemEvent e) {
                storePluginName();
                // Display state inputs are enabled for the DEFAULT plugin, with the
                // plugin-specific exceptions worked out in enableDisplayStateComponents.
                enableDisplayStateComponents(comboBoxPlugin.getSelectedItem() == PluginName.DEFAULT);
            }
        });
        comboBoxFilter.addItemListener(e -> storeFilterName());
        formattedEMPRThickness.addPropertyChangeListener("value", e -> storeEMPRThickness());
        comboBoxEMPRMode.addItemListener(e -> storeEMPRMode());
        formattedTextWindowCenter.addPropertyChangeListener("value", e -> storeWindowCenter());
        formattedTextWindowWidth.addPropertyChangeListener("value", e -> storeWindowWidth());
        checkBoxInverted.addActionListener(e -> storeInverted());
        checkBoxLocalizer.addActionListener(e -> storeLocalizer());
        checkBoxSynced.addActionListener(e -> storeSynced());
        checkBoxHorizontalFlip.addActionListener(e -> storeHorizontalFlip());
        comboBoxRotation.addItemListener(e -> storeImageRotation());
        comboBoxPixelZoomFactors.addItemListener(e -> storeZoomMode());
        sliderScrollingPosition.addChangeListener(e -> storeScrollingPosition());
        jumpToFirstKeyImage.addActionListener(e -> storeJumpToFirstKeyImage());
        checkBoxStoreWindowLevel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Windowing fields are shown only while the checkbox is selected; hiding them
                // leaves the stored centre and width untouched.
                setWindowingComponentsVisible(checkBoxStoreWindowLevel.isSelected());
                storeUseWindowLevel();
            }
        });
        keyImageOverviewCBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent aE) {
                // Unlike the store methods, this writes and notifies on every action event without
                // comparing with the old study index.
                displayState.setKeyImageOverviewStudyIndex(((KeyImageOverviewType) keyImageOverviewCBox.getSelectedItem()).getStudyIndex());
                informListener();
            }
        });
        // Listens for value changes of the spinner. store4DNavigationPosition compares old
        // and new values, so repeated events do not notify the listener twice.
        spinner4DNavigationPosition.addChangeListener(e -> store4DNavigationPosition());
        comboBox4DNavigationOrder.addItemListener(e -> store4DNavigationOrder());
        comboBox4DPrimaryDimension.addItemListener(e -> store4DPrimaryDimension());

    }

    /**
     * Shows or hides both windowing fields and their labels together.
     */
    private void setWindowingComponentsVisible(boolean visible) {
        formattedTextWindowCenter.setVisible(visible);
        formattedTextWindowWidth.setVisible(visible);
        labelWindowCenter.setVisible(visible);
        labelWindowWidth.setVisible(visible);
    }

    /**
     * Hides both zoom inputs, then shows the text field for NORMAL or the pixel factor combo for
     * PIXELIDENTITY; any other mode, or no selection, leaves both hidden.
     */
    protected void showProperInputComponentForZoomFactor() {
        Object selObj = comboBoxPresentationSizeMode.getSelectedItem();
        formattedTextFieldZoomFactor.setVisible(false);
        comboBoxPixelZoomFactors.setVisible(false);
        if (selObj != null && selObj instanceof PresentationSizeModeWrapper) {
            if (((PresentationSizeModeWrapper) selObj).getZoomMode() == ZoomMode.NORMAL) {
                formattedTextFieldZoomFactor.setVisible(true);
            } else if (((PresentationSizeModeWrapper) selObj).getZoomMode() == ZoomMode.PIXELIDENTITY) {
                comboBoxPixelZoomFactors.setVisible(true);
            }
        }
    }

    /**
     * Overload of Container.setLayout that places the chooser for the given main layout type in
     * cells 1,0 to 2,0 of the left panel, selects the entry matching displaysHorizontalXVertical
     * and stores the result.
     */
    public void setLayout(MainLayoutType screenLayoutType, String displaysHorizontalXVertical) {

        // All three choosers are removed first, so only the one for the new type occupies the
        // shared cell.
        leftPanel.remove(panelDisplayLayoutButtons);
        leftPanel.remove(panelFilmLayoutButtons);
        leftPanel.remove(panelStripeLayout);
        if (screenLayoutType == MainLayoutType.variable) {
            leftPanel.add(panelDisplayLayoutButtons, "1,0,2,0");
            int index = getIndexOfVariableLayout(displaysHorizontalXVertical);
            buttonGroupDisplayLayout.clearSelection();

            // A known string selects its button; any other, for example "3x4", only appears as
            // drop-down text with no button selected.
            if (index >= 0) {
                displayLayoutButtons[index].setSelected(true);
                displayLayoutDropdown.setText(variableLayouts[index]);
            } else {
                displayLayoutDropdown.setText(displaysHorizontalXVertical);
            }
        } else if (screenLayoutType == MainLayoutType.film) {
            leftPanel.add(panelFilmLayoutButtons, "1,0,2,0");

            int index = getIndexOfFilmLayout(displaysHorizontalXVertical);
            if (buttonGroupFilmLayout.getSelection() != null) {
                buttonGroupFilmLayout.getSelection().setSelected(false);
            }

            // Unknown film layouts fall back to the first one.
            int idx = index >= 0 ? index : 0;

            // Example: "10x10" is not in filmLayouts, so index is -1 and the 1x1 button is
            // selected.
            filmLayoutButtons[idx].setSelected(true);
        } else if (screenLayoutType == MainLayoutType.stripe) {
            leftPanel.add(panelStripeLayout, "1,0,2,0");
            // With no layout string the stripe label shows 1x1; otherwise the string is passed
            // through ScreenSettingsPanel.correctStripeCols.
            labelStripeColsInfo.setText(displaysHorizontalXVertical == null ? "1x1"
                    : ScreenSettingsPanel.correctStripeCols(displaysHorizontalXVertical));
        }
        // The new type must be assigned before storing, because storeHorizontalXVertical picks its
        // branch from this field.
        this.screenLayoutType = screenLayoutType;

        // If the layout is set then the layout is modified.
        storeHorizontalXVertical();
    }

    /**
     * Copies the definition into the widgets. A null definition only resets plugin, filter and
     * layout; a definition without display state gets default widget values. If called after
     * registerListeners, each setter here fires its store method, which writes values that differ.
     */
    public void init(IDisplayLayoutDefinition displayLayoutDefinition) {

        if (displayLayoutDefinition != null) {
            PluginName pluginName = PluginName.getItemWithName(displayLayoutDefinition.getPluginName());
            // Unknown plugin names fall back to DEFAULT.
            comboBoxPlugin.setSelectedItem(pluginName != null ? pluginName : PluginName.DEFAULT);
            // Enabling is set here directly, since the plugin listener is not yet attached during
            // construction.
            enableDisplayStateComponents(comboBoxPlugin.getSelectedItem() == PluginName.DEFAULT);
            setLayout(screenLayoutType, displayLayoutDefinition.getHorizontalXVertical());
            IDisplayState dispState = displayLayoutDefinition.getDisplayState();
            if (dispState != null) {
                // The stored filter name is turned back into a FilterType by FilterType.parse;
                // storeFilterName writes the enum name.
                comboBoxFilter.setSelectedItem(FilterActions.FilterType.parse(dispState.getFilterName()));
                // A missing zoom mode is shown as NORMAL.
                comboBoxPresentationSizeMode.setSelectedItem(dispState.getZoomMode() != null ? getWrapperForPresentationSizeMode(
                        dispState.getZoomMode()) : getWrapperForPresentationSizeMode(ZoomMode.NORMAL));
                // The magnification field is disabled only for TRUESIZE.
                formattedTextFieldZoomFactor.setEnabled(dispState.getZoomMode() != ZoomMode.TRUESIZE);
                // The ratio is clamped to 0..8, truncated and mapped through zfr to a pixel factor
                // index: 3.0 gives zfr[3] = 1, the 2x entry; 4.0 gives index 2, 4x; 12.0 is
                // clamped to 8 and gives index 3, 8x; 0.5 truncates to 0 and gives 1x.
                comboBoxPixelZoomFactors.setSelectedIndex(zfr[(int) Math.min(Math.max(0, dispState.getMagnificationRatio()), 8.0)]);
                formattedTextFieldZoomFactor.setValue(dispState.getMagnificationRatio());
                formattedEMPRThickness.setValue(dispState.getEMPRThickness());
                // Selecting by ordinal works because the combo was filled from ThickMode.values()
                // in enum order.
                comboBoxEMPRMode.setSelectedIndex(dispState.getEMPRMode().ordinal());
                // A null flag here and in the next three checkboxes counts as false.
                checkBoxHorizontalFlip.setSelected(dispState.getImageHorizontalFlip() != null ? dispState.getImageHorizontalFlip() : false);
                checkBoxInverted.setSelected(dispState.getImageInvert() != null ? dispState.getImageInvert() : false);
                checkBoxLocalizer.setSelected(dispState.getLocalizerEnabled() != null ? dispState.getLocalizerEnabled() : false);
                checkBoxSynced.setSelected(dispState.getSynced() != null ? dispState.getSynced() : false);
                sliderScrollingPosition
                        .setValue(dispState.getScrollPosition() != null ? (int) (100 * dispState.getScrollPosition() + .5) : 0);
                // Replaces the value the slider listener derived from the rounded percent with the
                // exact stored fraction.
                currentScrollingPosition = dispState.getScrollPosition() != null ? dispState.getScrollPosition() : 0;
                jumpToFirstKeyImage.setSelected(Boolean.TRUE.equals(dispState.getJumpToFirstKeyImage()));
                keyImageOverviewCBox
                        .setSelectedItem(KeyImageOverviewType.getForStudyIndex(dispState.getKeyImageOverviewStudyIndex()));
                spinner4DNavigationPosition.setValue(dispState.getNavigationPosition4D());
                // Index 0 is front to back and 1 from behind, matching NAVIGATION_ORDER.
                comboBox4DNavigationOrder.setSelectedIndex(dispState.getIsNavigationPosition4DOrderFrontToBack() ? 0 : 1);
                comboBox4DPrimaryDimension.setSelectedItem(dispState.getPrimaryDimension4D() != null
                        ? getPrimaryDimensionWrapper(dispState.getPrimaryDimension4D())
                        : getPrimaryDimensionWrapper(PrimaryDimension.DEFAULT));

                Integer degreeValue = dispState.getImageRotation();
                if (degreeValue != null) {
                    // format degreeValue
                    int index = 0;
                    // Reduces the angle to a multiple of 90 below 360: 450 gives 90 and index 1;
                    // 135 also gives 90; a negative angle such as -90 stays negative, matches
                    // nothing and selects 0°.
                    int correctedDegreeValue = (degreeValue % 360) / 90 * 90;
                    // The search starts at 1 because index 0 is already the default.
                    for (int i = 1; i < degrees.length; i++) {
                        if (degrees[i] == correctedDegreeValue) {
                            index = i;
                            break;
                        }
                    }
                    comboBoxRotation.setSelectedIndex(index);
                } else {
                    comboBoxRotation.setSelectedIndex(0);
                }
                formattedTextWindowCenter.setValue(dispState.getWindowCenter());
                formattedTextWindowWidth.setValue(dispState.getWindowWidth());
                // Field visibility and the checkbox both follow the stored use-window-level flag.
                setWindowingComponentsVisible(dispState.getUseWindowLevel());
                checkBoxStoreWindowLevel.setSelected(dispState.getUseWindowLevel());
            } else {
                // Defaults when the definition has no display state: NORMAL zoom with ratio 1 and
                // the field disabled, EMPR inputs disabled, windowing checkbox selected with empty
                // fields, all other inputs off or zero.
                comboBoxPresentationSizeMode.setSelectedItem(getWrapperForPresentationSizeMode(ZoomMode.NORMAL));
                formattedTextFieldZoomFactor.setEnabled(false);
                formattedTextFieldZoomFactor.setValue(Float.valueOf(1));
                comboBoxPixelZoomFactors.setSelectedIndex(0);
                formattedEMPRThickness.setValue(0.0);
                formattedEMPRThickness.setEnabled(false);
                comboBoxEMPRMode.setSelectedIndex(0);
                comboBoxEMPRMode.setEnabled(false);
                checkBoxHorizontalFlip.setSelected(false);
                checkBoxInverted.setSelected(false);
                checkBoxLocalizer.setSelected(false);
                checkBoxSynced.setSelected(false);
                comboBoxRotation.setSelectedIndex(0);
                formattedTextWindowCenter.setValue(null);
                formattedTextWindowWidth.setValue(null);
                setWindowingComponentsVisible(true);
                checkBoxStoreWindowLevel.setSelected(true);
                sliderScrollingPosition.setValue(0);
                jumpToFirstKeyImage.setSelected(false);
                keyImageOverviewCBox.setSelectedItem(KeyImageOverviewType.NO);
            }
        } else {
            // Without a definition, only plugin, filter and layout are reset.
            comboBoxPlugin.setSelectedItem(PluginName.DEFAULT);
            comboBoxFilter.setSelectedItem(FilterActions.FilterType.None);
            setLayout(screenLayoutType, null);
        }
    }

    /**
     * enabled is true for the DEFAULT plugin. MAMMO2 also keeps zoom mode, magnification, filter,
     * flip and sync usable, and the EMPR thickness and mode are usable only for the EMPR plugin,
     * whatever enabled is. The key image overview, the 4D inputs and the layout drop-down are not
     * changed here.
     */
    private void enableDisplayStateComponents(boolean enabled) {
        boolean pluginMammo2 = comboBoxPlugin.getSelectedItem() == PluginName.MAMMO2;
        boolean pluginEMPR = comboBoxPlugin.getSelectedItem() == PluginName.EMPR;
        comboBoxPresentationSizeMode.setEnabled(enabled || pluginMammo2);
        formattedTextFieldZoomFactor.setEnabled(enabled || pluginMammo2);
        comboBoxPixelZoomFactors.setEnabled(enabled);
        comboBoxFilter.setEnabled(enabled || pluginMammo2);
        formattedEMPRThickness.setEnabled(pluginEMPR);
        comboBoxEMPRMode.setEnabled(pluginEMPR);
        checkBoxHorizontalFlip.setEnabled(enabled || pluginMammo2);
        checkBoxSynced.setEnabled(enabled || pluginMammo2);
        checkBoxLocalizer.setEnabled(enabled);
        comboBoxRotation.setEnabled(enabled);
        formattedTextWindowCenter.setEnabled(enabled);
        formattedTextWindowWidth.setEnabled(enabled);
        checkBoxStoreWindowLevel.setEnabled(enabled);
        sliderScrollingPosition.setEnabled(enabled);
        jumpToFirstKeyImage.setEnabled(enabled);

        for (AbstractButton button : filmLayoutButtons) {
            button.setEnabled(enabled);
        }
        for (AbstractButton button : displayLayoutButtons) {
            button.setEnabled(enabled);
        }
    }

    /**
     * Returns the position of the string in variableLayouts ignoring case, or -1; a null argument
     * never matches.
     */
    private int getIndexOfVariableLayout(String horizontalXVertical) {
        for (int i = 0; i < variableLayouts.length; i++) {
            if (variableLayouts[i].equalsIgnoreCase(horizontalXVertical)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same lookup over filmLayouts, -1 when absent.
     */
    private int getIndexOfFilmLayout(String horizontalXVertical) {
        for (int i = 0; i < filmLayouts.length; i++) {
            if (filmLayouts[i].equalsIgnoreCase(horizontalXVertical)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only updates the stripe label; the value reaches the definition the next time
     * storeHorizontalXVertical runs, for example through setLayout.
     */
    public void setStripeDisplayLayout(String horizontalXVertical) {
        labelStripeColsInfo.setText(horizontalXVertical);
    }

    /**
     * Writes the layout string for the current main layout type into displayLayout and notifies
     * once if it changed. Film stores the selected button's layout, stripe stores the label text,
     * and every other type uses the selected toggle button or, failing that, the drop-down text.
     */
    private void storeHorizontalXVertical() {
        String oldValue = displayLayout.getHorizontalXVertical();
        if (screenLayoutType == MainLayoutType.film) {
            for (int i = 0; i < filmLayoutButtons.length; i++) {
                // A selected button whose layout equals the stored value, ignoring case, leads to
                // no write.
                if (filmLayoutButtons[i].isSelected() && !filmLayouts[i].equalsIgnoreCase(oldValue)) {
                    displayLayout.setHorizontalXVertical(filmLayouts[i]);
                    informListener();
                    return;
                }
            }
        } else if (screenLayoutType != MainLayoutType.stripe) {
            boolean stored = false;
            for (int i = 0; i < displayLayoutButtons.length; i++) {
                // Skips unselected buttons and the one already stored.
                if (!displayLayoutButtons[i].isSelected() || variableLayouts[i].equalsIgnoreCase(oldValue)) {
                    continue;
                }
                displayLayout.setHorizontalXVertical(variableLayouts[i]);
                // Keeps the drop-down text in step with the selected button.
                displayLayoutDropdown.setText(variableLayouts[i]);
                stored = true;
                informListener();
                break;
            }
            // Example: stored value "1x2", the user picks "3x4" in the drop-down; the 1x2 button
            // is still selected but equals the stored value, so this branch stores "3x4", clears
            // the buttons and, as 3x4 has no button, leaves none selected.
            if (!stored) {
                // Fall back to the layout chosen in the drop down.
                String value = displayLayoutDropdown.getText();
                // Empty text, or text equal to the stored value with case compared, means nothing
                // changed.
                if (value == null || value.isEmpty() || value.equals(oldValue)) {
                    return;
                }

                displayLayout.setHorizontalXVertical(value);
                buttonGroupDisplayLayout.clearSelection();
                int index = getIndexOfVariableLayout(value);
                if (index >= 0) {
                    displayLayoutButtons[index].setSelected(true);
                }
                informListener();
            }
        } else {
            // Stripe layout comes from the label text, compared ignoring case.
            if (!labelStripeColsInfo.getText().equalsIgnoreCase(oldValue)) {
                displayLayout.setHorizontalXVertical(labelStripeColsInfo.getText());
                informListener();
            }
        }
    }

    /**
     * Pattern shared by most store methods: the widget value is boxed and compared with equals, so
     * a null stored value always counts as a change and gets replaced.
     */
    private void storeUseWindowLevel() {
        Boolean oldValue = displayState.getUseWindowLevel();
        Boolean newValue = checkBoxStoreWindowLevel.isSelected();
        if (!newValue.equals(oldValue)) {
            displayState.setUseWindowLevel(newValue);
            informListener();
        }
    }

    /**
     * An out-of-range index, such as -1 with no selection, stores 0 degrees.
     */
    private void storeImageRotation() {
        Integer oldValue = displayState.getImageRotation();
        Integer newValue = Integer.valueOf(0);
        int index = comboBoxRotation.getSelectedIndex();
        if (index >= 0 && index < degrees.length) {
            newValue = degrees[index];
        }
        if (!newValue.equals(oldValue)) {
            displayState.setImageRotation(newValue);
            informListener();
        }
    }

    /**
     * Stores the selected ThickMode when it differs from the stored one.
     */
    private void storeEMPRMode() {
        ThickMode oldValue = displayState.getEMPRMode();
        ThickMode newValue = (ThickMode) comboBoxEMPRMode.getSelectedItem();
        if (!newValue.equals(oldValue)) {
            displayState.setEMPRMode(newValue);
            informListener();
        }
    }

    /**
     * Empty or non-numeric field values store 0.0 rather than null.
     */
    private void storeEMPRThickness() {
        Double oldValue = displayState.getEMPRThickness();
        Double newValue = 0.0;
        Object obj = formattedEMPRThickness.getValue();
        if (obj != null && obj instanceof Number) {
            Number thickness = (Number) obj;
            newValue = Double.valueOf(thickness.doubleValue());
        }
        if (!newValue.equals(oldValue)) {
            displayState.setEMPRThickness(newValue);
            informListener();
        }
    }

    private void storeHorizontalFlip() {
        Boolean oldValue = displayState.getImageHorizontalFlip();
        Boolean newValue = checkBoxHorizontalFlip.isSelected();
        if (!newValue.equals(oldValue)) {
            displayState.setImageHorizontalFlip(newValue);
            informListener();
        }
    }

    private void storeInverted() {
        Boolean oldValue = displayState.getImageInvert();
        Boolean newValue = checkBoxInverted.isSelected();
        if (!newValue.equals(oldValue)) {
            displayState.setImageInvert(newValue);
            informListener();
        }
    }

    void storeLocalizer() {
        Boolean oldValue = displayState.getLocalizerEnabled();
        Boolean newValue = checkBoxLocalizer.isSelected();
        if (!newValue.equals(oldValue)) {
            displayState.setLocalizerEnabled(newValue);
            informListener();
        }
    }

    /**
     * Stores the committed width as a Double; a null value, which EmptyStringNumberFormatter
     * yields for blank text, clears a stored width.
     */
    private void storeWindowWidth() {
        Double oldValue = displayState.getWindowWidth();
        Object obj = formattedTextWindowWidth.getValue();
        if (obj != null && obj instanceof Number) {
            Number windowWidth = (Number) obj;
            Double newValue = Double.valueOf(windowWidth.doubleValue());
            if (!newValue.equals(oldValue)) {
                displayState.setWindowWidth(newValue);
                informListener();
            }
        } else if (oldValue != null) {
            displayState.setWindowWidth(null);
            informListener();
        }
    }

    /**
     * Same logic as storeWindowWidth, applied to the window centre.
     */
    private void storeWindowCenter() {
        Double oldValue = displayState.getWindowCenter();
        Object obj = formattedTextWindowCenter.getValue();
        if (obj != null && obj instanceof Number) {
            Number windowCenter = (Number) obj;
            Double newValue = Double.valueOf(windowCenter.doubleValue());
            if (!newValue.equals(oldValue)) {
                displayState.setWindowCenter(newValue);
                informListener();
            }
        } else if (oldValue != null) {
            displayState.setWindowCenter(null);
            informListener();
        }
    }

    private void storeSynced() {
        Boolean oldValue = displayState.getSynced();
        Boolean newValue = checkBoxSynced.isSelected();
        if (!newValue.equals(oldValue)) {
            displayState.setSynced(newValue);
            informListener();
        }
    }

    /**
     * Stores PluginName.getPluginName of the selection; with no PluginName selected, a stored name
     * is cleared to null.
     */
    private void storePluginName() {
        String oldValue = displayLayout.getPluginName();
        Object obj = comboBoxPlugin.getSelectedItem();
        if (obj != null && obj instanceof PluginName) {
            String newValue = ((PluginName) obj).getPluginName();
            if (!newValue.equals(oldValue)) {
                displayLayout.setPluginName(newValue);
                informListener();
            }
        } else if (oldValue != null) {
            displayLayout.setPluginName(null);
            informListener();
        }
    }

    /**
     * Stores the FilterType enum name, the form that FilterType.parse reads back in init; no
     * selection clears the name.
     */
    void storeFilterName() {
        String oldValue = displayState.getFilterName();
        Object obj = comboBoxFilter.getSelectedItem();
        if (obj instanceof FilterActions.FilterType) {
            String newValue = ((FilterActions.FilterType) obj).name();
            if (!newValue.equals(oldValue)) {
                displayState.setFilterName(newValue);
                informListener();
            }
        } else if (oldValue != null) {
            displayState.setFilterName(null);
            informListener();
        }
    }

    /**
     * Stores the slider position divided by 100, so 75 becomes 0.75.
     */
    private void storeScrollingPosition() {
        Double oldValue = displayState.getScrollPosition();
        // Refreshes the cached fraction from the slider first, because this listener runs before
        // the one that updates the cache.
        currentScrollingPosition = sliderScrollingPosition.getValue() / 100.0;
        Double newValue = currentScrollingPosition;
        if (!newValue.equals(oldValue)) {
            displayState.setScrollPosition(newValue);
            informListener();
        }
    }

    void storeJumpToFirstKeyImage() {
        Boolean oldValue = displayState.getJumpToFirstKeyImage();
        Boolean newValue = jumpToFirstKeyImage.isSelected();
        if (!newValue.equals(oldValue)) {
            displayState.setJumpToFirstKeyImage(newValue);
            informListener();
        }
    }

    /**
     * Objects.equals treats two nulls as equal, so null on both sides is no change.
     */
    private void store4DNavigationPosition() {
        Integer oldValue = displayState.getNavigationPosition4D();
        Integer newValue = (Integer) spinner4DNavigationPosition.getValue();
        if (!Objects.equals(oldValue, newValue)) {
            displayState.setNavigationPosition4D(newValue);
            informListener();
        }
    }

    private void store4DNavigationOrder() {
        Boolean oldValue = displayState.getIsNavigationPosition4DOrderFrontToBack();
        String order = (String) comboBox4DNavigationOrder.getSelectedItem();
        // True when the first caption, front to back, is selected; any other selection, including
        // none, gives false.
        Boolean newValue = NAVIGATION_ORDER[0].equals(order);

        if (!Objects.equals(oldValue, newValue)) {
            displayState.setIsNavigationPosition4DOrderFrontToBack(newValue);
            informListener();
        }
    }

    /**
     * Enum values are compared by identity; the wrapper selected in the combo supplies the new
     * value.
     */
    private void store4DPrimaryDimension() {
        PrimaryDimension oldValue = displayState.getPrimaryDimension4D();
        PrimaryDimensionWrapper newValue = (PrimaryDimensionWrapper) comboBox4DPrimaryDimension.getSelectedItem();
        if (oldValue != newValue.getPrimaryDimension()) {
            displayState.setPrimaryDimension4D(newValue.getPrimaryDimension());
            informListener();
        }
    }

    /**
     * Derives mode and ratio from the widgets and writes both before a single notification. No
     * selection stores NORMAL; NORMAL takes the ratio from the text field, PIXELIDENTITY from
     * pixelZoomFactors at the selected index, and every other mode stores 0.0.
     */
    private void storeZoomMode() {
        ZoomMode oldZoomMode = displayState.getZoomMode();
        Double oldMagnificationRatio = displayState.getMagnificationRatio();
        ZoomMode newZoomMode = ZoomMode.NORMAL;
        Double newMagnificationRatio = 0.0;
        Object selZoomMode = comboBoxPresentationSizeMode.getSelectedItem();
        if (selZoomMode != null && selZoomMode instanceof PresentationSizeModeWrapper) {
            newZoomMode = ((PresentationSizeModeWrapper) selZoomMode).getZoomMode();
            if (newZoomMode == ZoomMode.NORMAL) {
                Object obj = formattedTextFieldZoomFactor.getValue();
                if (obj != null && obj instanceof Number) {
                    Number magnificationRatio = (Number) obj;
                    newMagnificationRatio = magnificationRatio.doubleValue();
                }
            } else if (newZoomMode == ZoomMode.PIXELIDENTITY) {
                int index = comboBoxPixelZoomFactors.getSelectedIndex();
                if (index >= 0) {
                    // Example: index 3 of the pixel factors stores 8.0.
                    newMagnificationRatio = Double.valueOf(pixelZoomFactors[index]);
                }
            }
        }
        // Both fields may change in one call, but the listener is informed once: switching from
        // NORMAL with ratio 1.5 to TRUESIZE stores TRUESIZE and 0.0 with one notification.
        boolean changed = false;
        if (oldZoomMode != newZoomMode) {
            changed = true;
            displayState.setZoomMode(newZoomMode);
        }
        if (!newMagnificationRatio.equals(oldMagnificationRatio)) {
            changed = true;
            displayState.setMagnificationRatio(newMagnificationRatio);
        }
        if (changed) {
            informListener();
        }
    }

    /**
     * Format that wraps another and treats blank text as an empty value instead of a parse error,
     * so the windowing fields can be cleared.
     */
    private static class EmptyStringNumberFormatter extends Format {

        private Format delegate;

        public EmptyStringNumberFormatter(Format delegate) {
            this.delegate = delegate;
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
            // A blank string formats to a new empty buffer; other objects, numbers included, go to
            // the delegate.
            if (obj != null && obj instanceof String && ((String) obj).trim().length() == 0) {
                return new StringBuffer();
            } else {
                return delegate.format(obj, toAppendTo, pos);
            }
        }

        @Override
        public Object parseObject(String source) throws ParseException {
            // Index 0 after parsing means nothing was consumed and is reported as a failure; the
            // blank case sets -1, so it returns null instead of throwing.
            ParsePosition pos = new ParsePosition(0);
            Object result = parseObject(source, pos);
            if (pos.getIndex() == 0)
                throw new ParseException("Format.parseObject(String) failed", pos.getErrorIndex());
            return result;
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            // For blank input the index is set to -1 so the one-argument method accepts it, and
            // null is the parsed value.
            if (StringUtils.isBlank(source)) {
                pos.setIndex(-1);
                return null;
            } else {
                return delegate.parseObject(source, pos);
            }
        }

    }

    /**
     * Combo entry for a ZoomMode that displays the mode's description; equality is identity, so
     * lookups must use the instances held in wrappers.
     */
    private static class PresentationSizeModeWrapper {

        private ZoomMode zoomMode;

        public PresentationSizeModeWrapper(ZoomMode zoomMode) {
            this.zoomMode = zoomMode;
        }

        @Override
        public String toString() {
            return zoomMode.getDescription();
        }

        public ZoomMode getZoomMode() {
            return zoomMode;
        }
    }

    /**
     * Combo entry for a PrimaryDimension displayed by its description; the instances come from
     * primaryDimensionWrappers.
     */
    private static class PrimaryDimensionWrapper {

        private PrimaryDimension primaryDimension;

        public PrimaryDimensionWrapper(PrimaryDimension primaryDimension) {
            this.primaryDimension = primaryDimension;
        }

        @Override
        public String toString() {
            return primaryDimension.getDescription();
        }

        public PrimaryDimension getPrimaryDimension() {
            return primaryDimension;
        }
    }

    /**
     * Key image overview choices, each tied to the study index stored in the display state: NO
     * maps to -1, BASE to 0 and PRIOR1 to PRIOR5 to 1 to 5.
     */
    private enum KeyImageOverviewType {
        NO(-1),
        BASE(0),
        PRIOR1(1),
        PRIOR2(2),
        PRIOR3(3),
        PRIOR4(4),
        PRIOR5(5);

        private int studyIndex;

        KeyImageOverviewType(int studyIndex) {
            this.studyIndex = studyIndex;
        }

        /**
         * Null, or an index without a constant such as 7, yields NO.
         */
        public static KeyImageOverviewType getForStudyIndex(Integer studyIndex) {
            if (studyIndex != null) {
                for (KeyImageOverviewType type : values()) {
                    if (type.studyIndex == studyIndex.intValue()) {
                        return type;
                    }
                }
            }
            return NO;
        }

        public int getStudyIndex() {
            return studyIndex;
        }

        @Override
        public String toString() {
            // Caption from a message key built from the constant name, for example
            // DisplaySettingsPanel.KeyImageOverviewType.PRIOR1.
            return Messages.getString("DisplaySettingsPanel.KeyImageOverviewType." + name().toUpperCase(Locale.ENGLISH));
        }
    }

    /**
     * Linear search over wrappers by identity of the mode; returns null when no wrapper matches.
     */
    public PresentationSizeModeWrapper getWrapperForPresentationSizeMode(ZoomMode zoomMode) {
        for (PresentationSizeModeWrapper presentationSizeModeWrapper : wrappers) {
            if (presentationSizeModeWrapper.getZoomMode() == zoomMode) {
                return presentationSizeModeWrapper;
            }
        }
        return null;
    }

    /**
     * Returns the shared wrapper for the dimension, or null when none matches.
     */
    private PrimaryDimensionWrapper getPrimaryDimensionWrapper(PrimaryDimension primaryDimension) {
        for (PrimaryDimensionWrapper primaryDimensionWrapper : primaryDimensionWrappers) {
            if (primaryDimensionWrapper.getPrimaryDimension() == primaryDimension) {
                return primaryDimensionWrapper;
            }
        }
        return null;
    }

    /**
     * Calls hangingChanged on the listener when one was given; each store method calls this at
     * most once per invocation.
     */
    private void informListener() {
        if (listener != null) {
            listener.hangingChanged();
        }
    }
}
