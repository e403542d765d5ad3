/*
 * Builds a tabbed side panel that holds the display-set view, an optional patient-list tab and a
 * bold label naming the current patient. Each instance registers with the DataSelectionManager
 * singleton to hear about patient changes, last-modified display-set changes and prior-study
 * loading progress. It also registers with the anonymous-mode configuration entry so that it can
 * refresh the name label. When the last-modified display set changes, the previously active label
 * is cleared, the new one is marked active, and the viewport is scrolled to it if configured. A
 * right-click on the name label offers a menu that removes the current patient through the
 * DataManager.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.util.PersonNameUtilities;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;
import com.dordarex.gui.util.TIcon;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.patinfo.hanging.HangingController;
import com.dordarex.jvision.patinfo.studies.StudyDividerPanel;
import com.dordarex.jvision.patinfo.studies.StudyTableController;
import com.dordarex.jvision.patinfo.studies.StudyTablePanel;
import com.dordarex.jvision.seriespalette.SeriesPalette;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeListener;

import org.dcm4che3.data.PersonName;
import org.dcm4che3.data.Tag;

/**
 * This container provides access to the navigation screen (aka sequence panel).
 */
public class DisplaySetPanel extends JPanel implements IDataSelectionListener, ISelectionListener, IConfigurationChangeListener {

    /**
     * The patients tab is added at index 1 only outside the reduced product version, so
     * setActiveTab checks the tab count before selecting this index.
     */
    private static final int            TAB_PATIENTS            = 1;
    /**
     * The display-set tab is always inserted first, at index 0, which is also the tab removeTab
     * falls back to.
     */
    private static final int            TAB_DISPLAYSETS         = 0;

    private static final ALogger        log                     = ALogger.getLogger(DisplaySetPanel.class);
    /**
     * Every constructed panel is appended to this static list.
     */
    private static List<DisplaySetPanel> instances = new ArrayList<DisplaySetPanel>();
    /**
     * This value is read once when the class loads, so a configuration change made later does not
     * alter scrolling behaviour for existing panels.
     */
    private static final boolean        scrollOnFocusChange     = Config.impaxee.jvision.SEQPANEL.ScrollOnFocusChange.get();

    /**
     * Both tab icons are applied only when the palette orientation is horizontal; a vertical
     * orientation uses text titles instead.
     */
    private ImageIcon                   iconSeq                 = IconUtil.scaleImageIconForDiagnosticMonitor(new TIcon("/icons/seriesa1.gif"));
    private ImageIcon                   iconPat                 = IconUtil.scaleImageIconForDiagnosticMonitor(new TIcon("/icons/patienta1.gif"));

    private JTabbedPane                 tabPane;
    private DisplaySetScrollPane        displaySetPane;
    private StudyTablePanel             studiesPanel;
    private PatScrollPane               patPane;
    private StudyDividerPanel           dividerPanel;

    private JLabel                      labelPatName;
    private JLabel loadingIndicator;

    /**
     * The listener is created in a field initializer, so it already exists when the constructor
     * passes it to the name label; one instance serves each panel.
     */
    private CurrentPatientLabelPopupListener patPopupListener   = new CurrentPatientLabelPopupListener();

    /**
     * Creates a new instance of DisplaySetPanel.
     */
    public DisplaySetPanel() {
        instances.add(this);
        // The panel registers twice, once as the data-selection listener and once as the selection
        // listener, so both callback sets below reach it.
        DataSelectionManager.getInstance().addListener(this);
        DataSelectionManager.getInstance().addSelectionListener(this);
        
        setLayout(new BorderLayout());

        displaySetPane  = new DisplaySetScrollPane(this);

        patPane         = new PatScrollPane(this);
        studiesPanel    = new StudyTablePanel(this);
        labelPatName    = new CurrentPatientLabel(patPopupListener);

        // The indicator stays hidden until notifyPriorStudyLoadingInProgress(true) shows it, and
        // newPatientSelected hides it again.
        loadingIndicator    = ComponentFactory.instance.createLabel(Messages.getString("PriorLoading"));
        loadingIndicator.setAlignmentX(0.5f);
        loadingIndicator.setVisible(false);

        // The divider panel stacks the name label, the studies table, the display-set pane, the
        // loading indicator and the hanging view into the first tab.
        dividerPanel    = new StudyDividerPanel(labelPatName, studiesPanel, displaySetPane, loadingIndicator, HangingController.createHangingView());

        tabPane         = ComponentFactory.instance.createTabbedPane();

        // Register listener to detect changes in anonymous mode
        Config.impaxee.jvision.MAPPING.UseAnonymousMode.registerChangeListener(this);

        // The tab must exist before setIconAt or setTitleAt is called, because JTabbedPane throws
        // IndexOutOfBoundsException for an index that has no tab.
        tabPane.add(dividerPanel, TAB_DISPLAYSETS);

        Modes.PaletteOrientation orientation = JVision2.getMainFrame().getPaletteOrientation();

        if (orientation.isHorizontal()) {
            tabPane.setIconAt(TAB_DISPLAYSETS, iconSeq);
        }
        else {
            tabPane.setTitleAt(TAB_DISPLAYSETS, Messages.getString("SEQPANEL_SEQ_TITLE"));
        }
        
        if(!Product.isReducedVersion()) {
            tabPane.add(patPane, TAB_PATIENTS);

            if (orientation.isHorizontal()) {
                tabPane.setIconAt(TAB_PATIENTS, iconPat);
            }
            else {
                tabPane.setTitleAt(TAB_PATIENTS, Messages.getString("SEQPANEL_PAT_TITLE"));
            }
        }
        // In a horizontal palette the tabs show icons only and are placed on the left edge.
        if (orientation.isHorizontal()) {
            tabPane.setTabPlacement(SwingConstants.LEFT);
        }

        add(tabPane, BorderLayout.CENTER);

        // Initialises the label from whatever patient is already selected, or clears it in
        // anonymous mode.
        updateCurPatLabel();
    }

    public StudyTableController getStudyTableController() {
        // Returns null instead of failing if the studies panel has not been built.
        return studiesPanel != null ? studiesPanel.getController() : null;
    }

    void activateDisplaySetTab() {
        setActiveTab(TAB_DISPLAYSETS);
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Also paints the display-set pane's own content onto this panel's Graphics after the
        // normal panel painting.
        displaySetPane.paintComponent(g);
    }

    /**
     * Add a component as tab with the given title and activate it.
     * 
     * @param title
     *                The title of the tab.
     * @param component
     *                The component to add.
     */
    public void addTab(String title, Component component) {
        tabPane.addTab(title, component);
        tabPane.setSelectedComponent(component);
        tabPane.revalidate();
    }

    /**
     * Add a component as tab with the given title without activating it.
     * 
     * @param title
     *                The title of the tab.
     * @param component
     *                The component to add.
     *                
     */
    public void addUnselectedTab(String title, Component component) {
        tabPane.addTab(title, component);
        tabPane.revalidate();
    }

    /**
     * Remove a tab from the tabPane
     */
    public void removeTab(Component component) {
        // Switches to the first tab before removing the component, so the selection is not left on
        // the tab that is being removed.
        tabPane.setSelectedIndex(0);
        tabPane.remove(component);
    }

    private void activateTab(int tab) {
        setActiveTab(tab);
    }

    /**
     * @return The DisplaySetScrollPane.
     */
    public DisplaySetScrollPane getSeqPane() {
        return displaySetPane;
    }

    /**
     * 
     * @return The PatScrollPane.
     */
    public PatScrollPane getPatPane() {
        return patPane;
    }

    /**
     * @return the patientNameLabel
     */
    public java.awt.Component getPatientNameLabel() {
        return labelPatName;
    }
    
    /**
     * Marks the label for the given display set as active, selects its patient when the label is
     * not among the pane's labels, optionally scrolls it into view and repaints. A null set or a
     * set with no label is ignored.
     */
    private void makeTheLastModified(IDisplaySet displaySet) {
        if (displaySet==null) {
            return;
        }
        DisplaySetLabel displaySetLabel = displaySetPane.getDisplaySetLabel(displaySet);
        if (displaySetLabel == null) {
            return;
        }
                
        // Make it active
        boolean wasActive = displaySetLabel.isActive();
        displaySetLabel.setIsActive(true);

        // Make the patient active
        if (!hasRelevantSeq(displaySetLabel)) {
            IPatientRepresentation pat = displaySet.getSplitAndSortRuntime().getPatientRepresentation();
            patPane.selectedPatientChanged(pat);
            DataSelectionManager.getInstance().setCurrentPatient(pat);
        }

        // The view position is recorded before any scrolling so it can be compared afterwards to
        // decide whether to repaint.
        int oldx = displaySetPane.getViewport().getViewPosition().x;
        int oldy = displaySetPane.getViewport().getViewPosition().y;
          
        if (scrollOnFocusChange) {
            // Builds the last-modified rectangle in viewport coordinates. For example, a label at
            // y=200 with an inner rectangle at y=10, a parent at y=50 and a view position of y=100
            // gives rect.y = 200+10+50-100 = 160.
            Rectangle rect = displaySetLabel.getBounds();
            rect.y += displaySetLabel.getLastModRect().y;
            rect.x += displaySetLabel.getLastModRect().x;
            Container c = displaySetLabel.getParent();
            if (c != null) {
                rect.y += c.getBounds().y;
                rect.x += c.getBounds().x;
            }
            rect.y -= displaySetPane.getViewport().getViewPosition().y;
            rect.x -= displaySetPane.getViewport().getViewPosition().x;
            displaySetPane.getViewport().scrollRectToVisible(rect);
    
        }
        // The immediate repaint happens only when the series panel is visible and either the label
        // was not active before or the view position changed on both the x and y axes.
        if (dividerPanel.getSeriesPanel().isVisible() &&
                (!wasActive ||
                (oldy!=displaySetPane.getViewport().getViewPosition().y && oldx!=displaySetPane.getViewport().getViewPosition().x)
                ) )
            displaySetPane.paintImmediately(0, 0, displaySetPane.getBounds().width, displaySetPane.getBounds().height);
    }

    /**
     * Only the first active label is cleared and repainted, so the loop assumes at most one label
     * is active at a time.
     */
    private void removeTheLastModified() {
        // Remove the isActive flag from the first active DisplaySetLabel of the panel
        List<DisplaySetLabel> displaySetLabels = displaySetPane.getDisplaySetLabels();
        for (DisplaySetLabel label : displaySetLabels) {
            if (label.isActive()) {
                label.setIsActive(false);
                label.repaint();
                break;
            }
        }
    }

    /**
     * @return the tabPane
     */
    public JTabbedPane getTabPane() {
        return tabPane;
    }

    /**
     * Delegates listener installation to the {@link DisplaySetScrollPane}.
     */
    public void installListeners() {
        displaySetPane.installListeners();
    }

    private boolean hasRelevantSeq(DisplaySetLabel sl) {
        return indexOfRelevant(sl) != -1;
    }

    /**
     * Returns -1 when the label is not in the pane's current label list, using List.indexOf and
     * therefore the label's equals method.
     */
    private int indexOfRelevant(DisplaySetLabel sl) {
        return displaySetPane.getDisplaySetLabels().indexOf(sl);
    }
    
    /**
     * In anonymous mode the label is emptied. Otherwise the DICOM PatientName is formatted, and
     * the text becomes null when there is no patient or resolving the name throws an exception,
     * which is logged.
     */
    private void updateCurPatLabel() {
        String patName = null;
        if (!Config.impaxee.jvision.MAPPING.UseAnonymousMode.get()) {
            try {
                IPatientRepresentation currentPatient = DataSelectionManager.getInstance().getCurrentPatient();
                IPatientData patData = currentPatient != null ? currentPatient.getPatientData() : null;
                if (patData != null) {
                    PersonName pn = new PersonName(patData.resolveString(Tag.PatientName), true);
                    patName = PersonNameUtilities.personNameToHRReverseShort(pn);
                }
            } catch (Exception e) {
                log.warn("Resolving patient named failed!", e);
            }
        }
        else {
            patName = "";
        }

        labelPatName.setText(patName);
        // paintImmediately updates the label synchronously instead of waiting for a queued
        // repaint.
        labelPatName.paintImmediately(0, 0, labelPatName.getSize().width, labelPatName.getSize().height);
    }

    /**
     * An index with no tab, such as the patients tab in the reduced version, is silently ignored.
     */
    private void setActiveTab(int index) {
        if (tabPane.getTabCount() > index) {
            tabPane.setSelectedIndex(index);
        }
    }

    /**
     * The old active label is cleared first; a null selection therefore just leaves no label
     * active.
     */
    @Override
    public void lastModifiedChanged(int oldID, VisDisplayData selected) {
        removeTheLastModified();
        if (selected != null) {
            makeTheLastModified(selected.getDisplaySet());
        }
    }

    @Override
    public void newHangingCaseSelected(final IPatientRepresentation pr, final IHanging prevHC, final IHanging newHC, final boolean sortSplitChanged) {
    }

    /**
     * Returns true unless the parent is a SeriesPalette, so a panel placed in any other container
     * skips the scroll and tab handling in newPatientSelected.
     */
    private boolean isHidden() 
    {
    	if (getParent() instanceof SeriesPalette)
    		return ((SeriesPalette)getParent()).isHidden();
    	return true;
    }
    
    @Override
    public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient, IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {
        // The indicator and label are refreshed before the hidden check, so they stay current even
        // when the palette is hidden.
        loadingIndicator.setVisible(false);   
        updateCurPatLabel();
        if (isHidden())
        {
        	return;
        }
        
        // Scroll bars are reset to the top-left only when focus-change scrolling is off; otherwise
        // makeTheLastModified controls the viewport.
        if (!scrollOnFocusChange) {
            displaySetPane.getHorizontalScrollBar().setValue(0);
            displaySetPane.getVerticalScrollBar().setValue(0);
        }

        // The patients tab is shown when no patient is selected but the DataManager holds at least
        // one patient; in every other case the display-set tab is shown.
        activateTab(newPatient == null && DataManager.getInstance().getPatientCount() != 0 ? TAB_PATIENTS : TAB_DISPLAYSETS);
    }


    @Override
    public void newActiveStudySelected(IStudyData sd) {
    	
    }

    @Override
    public void patientClicked(IPatientData patientData, int modifierMask) {
        // nothing to do here
    }

    static public class CurrentPatientLabel extends JLabel {

        /**
         * The private constructor means only the enclosing panel can create the label, always with
         * the shared popup listener attached.
         */
        private CurrentPatientLabel(CurrentPatientLabelPopupListener popupListener) {
            ComponentFactory.instance.scaleFont(this);

            // During automated tests the etched border uses explicit black shades instead of the
            // look-and-feel defaults.
            setBorder(Product.isRunningAutoTests()
                    ? BorderFactory.createEtchedBorder(Color.BLACK.brighter(), Color.BLACK)
                    : BorderFactory.createEtchedBorder());
            setFont(getFont().deriveFont(Font.BOLD));
            addMouseListener(popupListener);
        }
    }

    private static class CurrentPatientLabelPopupListener extends MouseAdapter implements ActionListener {

        private static final String REMOVE_PATIENT_COMMAND = "REMOVE";

        @Override
        public void mouseClicked(MouseEvent mE) {
            // The menu is built fresh on each right-click, and only while a current patient
            // exists; this listener handles the menu item's action.
            if (SwingUtilities.isRightMouseButton(mE)) {
                IPatientRepresentation curPatient = DataSelectionManager.getInstance().getCurrentPatient();
                if (curPatient != null) {
                    JMenuItem removeItem = ComponentFactory.instance.createMenuItem(Messages.getString("SEQPANEL_POPUP_DELETE_PAT"));
                    removeItem.setActionCommand(REMOVE_PATIENT_COMMAND);
                    removeItem.addActionListener(this);
                    JPopupMenu popupMenu = new JPopupMenu();
                    popupMenu.add(removeItem);
                    popupMenu.show(mE.getComponent(), mE.getX(), mE.getY());
                }
            }
        }

        @Override
        public void actionPerformed(ActionEvent aE) {
            String cmd = aE.getActionCommand();
            if(REMOVE_PATIENT_COMMAND.equals(cmd)) {
                // The current patient is read again when the action fires, because the selection
                // may have changed since the menu was opened. Removal failures are logged and do
                // not propagate.
                IPatientRepresentation curPatient = DataSelectionManager.getInstance().getCurrentPatient();
                try {
                    if (curPatient != null) {
                        DataManager.getInstance().removePatient(curPatient.getPatientData().getKey(), true, false);
                    }
                }
                catch (Exception e) {
                    log.error("Removing current patient failed!", e);
                }
            }
        }
    }
    
    @Override
    public void notifyPriorStudyLoadingInProgress(boolean isInProgress) {
        // Shows or hides the loading indicator according to whether prior-study loading is in
        // progress.
        loadingIndicator.setVisible(isInProgress);
    }
    @Override
    public void priorsChanged() {
        this.repaint();
    }

    public void addTabSelectionListener(ChangeListener changeListener) {
        tabPane.addChangeListener(changeListener);
    }

    public void removeTabSelectionListener(ChangeListener changeListener) {
        tabPane.removeChangeListener(changeListener);
    }

    @Override
    public void configurationChanged(String path) {
        // The path is ignored; the only registration in view is the anonymous-mode entry, and any
        // notification refreshes the name label.
        updateCurPatLabel();
    }
}
