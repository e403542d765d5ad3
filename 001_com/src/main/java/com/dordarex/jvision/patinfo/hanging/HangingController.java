/*
 * Drives the hanging selector: one shared controller fills its selection model with the current
 * patient's hangings, marks the active one as selected, and renders each entry with an icon and an
 * HTML tooltip that lists the base study and priors. Listeners registered at construction turn
 * patient, hanging-selection and data-model events into refresh, and each refresh also starts or
 * stops a shared blinking renderer depending on whether the selected hanging has the multi-patient
 * identifier. Choosing an entry makes it the active hanging through the data selection manager.
 * The popup menu offers session, save, edit, delete and hide actions, filtered by the type of the
 * active hanging and by permissions. Package-private helpers save sessions, edit user-defined
 * hangings, or turn the current single-patient layout into a new user-defined protocol.
 */
package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.data.manager.DataManagerListenerAdapter;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.gui.mvc.AbstractSelectionController;
import com.renvorio.pacs.impaxee.gui.mvc.IMutableSelectionModel;
import com.renvorio.pacs.impaxee.gui.mvc.IPopupMenuAction;
import com.renvorio.pacs.impaxee.gui.mvc.ISelectionComponent;
import com.renvorio.pacs.impaxee.gui.mvc.ISelectionView;
import com.renvorio.pacs.impaxee.gui.mvc.SComboBox;
import com.renvorio.pacs.impaxee.gui.mvc.SList;
import com.renvorio.pacs.impaxee.gui.mvc.SelectionList;
import com.renvorio.pacs.impaxee.gui.mvc.SelectionView;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.hanging.model.xml.ConditionalHanging;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingAccessAuthorization;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingCondition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingDefinition;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.xml.Snapshot;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.hanging.runtime.SinglePatientHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.renvorio.pacs.listtext.lta.base.session.SessionDeleter;
import com.renvorio.pacs.listtext.lta.grouping.IStudyGroup;
import com.renvorio.pacs.listtext.lta.grouping.IStudyInfoGroup;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.login.URLProviderFactory;
import com.renvorio.pacs.security.permission.Permissions;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorCellRenderer;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.patinfo.DataSelectionListenerAdapter;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.hanging.snapshots.SnapshotController;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.Timer;

/**
 * Displays and manages hanging states.<br>
 * Implements the Singleton pattern.
 */
public class HangingController extends AbstractSelectionController<IHanging> implements ListCellRenderer<IHanging> {
    
    private static final ALogger log = ALogger.getLogger(HangingController.class);
    
    ////////////////////////////////////////////////
    // Static
    ////////////////////////////////////////////////
    
    private static final HangingController INSTANCE = new HangingController();
    
    /**
     * Cell renderer to be used when no blinking is required
     */
    private static final HangingCellRenderer DEFAULT_CELL_RENDERER = new HangingCellRenderer();
    
    /**
     * Cell renderer to be used for displaying a blinking hanging state on the list.
     */
    private static final BlinkingListCellRenderer BLINKING_CELL_RENDERER = new BlinkingListCellRenderer();
    
    /** Id of the multi-patient HP */
    private static final String MULTI_PATIENT_HP = DataSelectionManager.getInstance().getMultiPatientHPId();
    
    ////////////////////////////////////////////////
    // constructor
    ////////////////////////////////////////////////
    
    /**
     * Creates the instance.
     */
    private HangingController() {
        // Static fields initialise in textual order, so while this constructor runs from the
        // INSTANCE initializer, the two renderers and the multi-patient id are still null; the
        // constructor therefore only registers listeners and must not touch those fields.
        DataSelectionManager.getInstance().addListener(new SelectionChangeListener());
        // Both listeners are inner classes bound to this instance, and each passes its relevant
        // events on to refresh, which rebuilds the model and re-evaluates blinking.
        DataManager.getInstance().addListener(new DataUpdateListener());
    }
    
    /**
     * Both selection callbacks refresh unconditionally, because a new patient changes which
     * hangings are listed and a new hanging case changes which one is selected.
     */
    private class SelectionChangeListener extends DataSelectionListenerAdapter {
        @Override
        public void newPatientSelected(DataSelectionManager selectionManager, IPatientRepresentation prevPatient, IPatientRepresentation currentPatient,
                IPatientRepresentation newPatient) {
            if (log.isDebugEnabled()) {
                log.debug("newPatientSelected: " + (currentPatient != null ? currentPatient.toLoggingString() : "null")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            HangingController.this.refresh();
        }
        
        @Override
        public void newHangingCaseSelected(IPatientRepresentation pr, IHanging prevHC, IHanging newHC,
                boolean sortSplitChanged) {
            if (log.isDebugEnabled()) {
                log.debug("hangingCaseChanged: " + newHC); //$NON-NLS-1$
            }
            HangingController.this.refresh();
        }
        
    }
    
    /**
     * Refreshes only when the change can affect the current patient's list: a modified patient
     * must be the current one, a removed hanging must belong to the current patient, and a removed
     * patient always refreshes.
     */
    private class DataUpdateListener extends DataManagerListenerAdapter {
        
        @Override
        public void patientRepresentationModified(IPatientRepresentation pr) {
            // Identity comparison, so a different object describing the same patient does not
            // trigger a refresh.
            if (pr == DataSelectionManager.getInstance().getCurrentPatient()) {
                HangingController.this.refresh();
            }
        }
        
        @Override
        public void patientRemoved(IPatientRepresentation pr, boolean receivedFromOutside) {
            if (log.isDebugEnabled()) {
                log.debug("patientRemoved: " + (pr != null ? pr.hashCode() : "null")); //$NON-NLS-1$ //$NON-NLS-2$
            }
            HangingController.this.refresh();
        }
        
        @Override
        public void hangingStateRemoved(IHanging hs) {
            if (log.isDebugEnabled()) {
                log.debug("hangingStateRemoved: " + hs); //$NON-NLS-1$
            }
            if (HangingUtil.belongsToCurrentPatient(hs)) {
                HangingController.this.refresh();
            }
        }
    }
    
    ////////////////////////////////////////////////
    // getter/setter
    ////////////////////////////////////////////////
    
    /**
     * Returns the instance of HangingController.
     *
     * @return instance of HangingController.
     */
    public static HangingController getInstance() {
        return INSTANCE;
    }
    
    /**
     * Creates a view for the HangingController
     *
     * @return The hanging view.
     */
    public static JComponent createHangingView() {
        // A horizontal palette is passed on to the list variant, and it also stops the config flag
        // alone from choosing the combo box.
        boolean isSeriesPaletteOrientationHorizontal = JVision2.getMainFrame().getPaletteOrientation().isHorizontal();
        ISelectionComponent<IHanging> comp;
        // The combo box is used when the config flag is on and the palette is vertical, or always
        // for the CD viewer product or touch-capable input; for example, the flag on with a
        // horizontal palette and no touch yields the list.
        if ((Config.impaxee.workstation.HANGINGPANEL.useComboBox.get() && !isSeriesPaletteOrientationHorizontal) || Product.isCDViewer() || TouchUtils.supportsTouchInput()) {
            JComboBox<IHanging> comboBox = new JComboBox<IHanging>();
            ComponentFactory.instance.scaleFont(comboBox);
            // The controller itself renders combo entries, so multi-patient entries get the
            // blinking renderer there too.
            comboBox.setRenderer(getInstance());
            comp = new SComboBox<IHanging>(comboBox, null);
            
        } else {
            SelectionList<IHanging> list = new SelectionList<IHanging>(getInstance());
            comp = new SList<IHanging>(list, null, isSeriesPaletteOrientationHorizontal);
        }
        // The hanging selector sits at the top of the view and the snapshot view fills the centre.
        SelectionView<IHanging> hangingView = new SelectionView<IHanging>(getInstance(), comp,
                BorderLayout.NORTH);
        
        hangingView.add(SnapshotController.createSnapshotView(), BorderLayout.CENTER);
        
        return hangingView;
    }
    
    ////////////////////////////////////////////////
    // public interface
    ////////////////////////////////////////////////
    
    @Override
    public void refresh() {
        // Blink state is evaluated after the superclass refresh, so it follows the element that is
        // selected once the refresh is done.
        super.refresh();
        checkMultiPatientHPInitialization(getSelectedElement());
    }
    
    /**
     * Re-initialize all views.
     */
    public void reInit() {
        // refresh updates the models; each registered view's component is then revalidated and
        // repainted so the views show the result.
        refresh();
        
        for (ISelectionView<IHanging> view : getViews()) {
            Component uiComponent = view.getUIComponent();
            uiComponent.revalidate();
            uiComponent.repaint();
        }
    }
    
    ////////////////////////////////////////////////
    // ISelectionController
    ////////////////////////////////////////////////
    
    @Override
    public void selectionActivated(Component view, int index) {
        // The blink state follows the clicked entry at once, even when that entry is already the
        // active hanging and nothing else happens.
        IHanging selectedHangingState = this.getElementAt(index);
        checkMultiPatientHPInitialization(selectedHangingState);
        
        // Clicking the hanging that is already active is skipped, so the active hanging is not set
        // again.
        if (!CompareUtils.equals(selectedHangingState, DataSelectionManager.getInstance().getActiveHanging())) {
            try {
                // The finally block resets the wait cursor on every path, including the early
                // return when no patient is current.
                CursorUtil.setWaitCursor(view);
                
                IPatientRepresentation patientRepresentation = DataSelectionManager.getInstance()
                        .getCurrentPatient();
                
                if (patientRepresentation == null)
                    return;
                
                // The assertion runs only when the JVM has assertions enabled.
                assert HangingUtil.belongsToCurrentPatient(selectedHangingState) : "The selected hanging does not belong to the current patient"; //$NON-NLS-1$
                
                if (selectedHangingState != null) {
                    DataSelectionManager.getInstance().setActiveHanging(patientRepresentation,
                            selectedHangingState, true, false);
                    
                } else {
                    log.error("No hanging selected.");
                }
            } finally {
                CursorUtil.resetWaitCursor(view);
            }
        }
    }
    
    /**
     * Check if the given hanging state has multi-patient initialization. If yes, initiate blinking of the renderer. If
     * no, stop blinking of the renderer.
     */
    private void checkMultiPatientHPInitialization(IHanging selectedHangingState) {
        // The blinking renderer is static and shared, so starting or stopping it affects every
        // view that draws a multi-patient entry.
        if (isMultiPatientHP(selectedHangingState)) {
            BLINKING_CELL_RENDERER.startBlinking();
        } else {
            BLINKING_CELL_RENDERER.stopBlinking();
        }
    }
    
    @Override
    public void selectionDeactivated() {
        // Deactivation clears the active hanging by passing null for the current patient; with no
        // current patient nothing changes.
        IPatientRepresentation patientRepresentation =
                DataSelectionManager.getInstance().getCurrentPatient();
        
        if (patientRepresentation != null) {
            DataSelectionManager.getInstance().setActiveHanging(patientRepresentation, null, true, false);
        }
    }
    
    ////////////////////////////////////////////////
    // utility methods
    ////////////////////////////////////////////////
    
    /**
     * Saves the current hanging
     *
     * @param offerWorklistSelection
     *            If <code>true</code>, a dialog will prompt the user to select a worklist. This parameter will be
     *            ignored if the user is not allowed to create worklists.
     */
    void saveHanging(boolean offerWorklistSelection) {
        // Works on the active hanging from the selection manager, not on the list's selected
        // element; only sessions are saved, and other hanging types return without any action.
        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
        assert hanging != null : "There must be a current hanging state for action " + "saveHanging"; //$NON-NLS-1$ //$NON-NLS-2$
        
        if (hanging instanceof IHangingSession) {
            HangingUtil.saveSession((IHangingSession) hanging, offerWorklistSelection);
        }
    }
    
    /**
     * Only user-defined protocol runtimes are edited; for any other active hanging this does
     * nothing.
     */
    void editCurrentHanging() {
        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
        if (hanging instanceof UserDefinedHangingProtocolRuntime) {
            HangingUtil.editUserDefinedHanging((UserDefinedHangingProtocolRuntime) hanging);
        }
    }
    
    /**
     * Builds an empty protocol, captures the current display into its single snapshot, and opens
     * the editor; the protocol is registered, attached to the patient and activated only if the
     * editor returns true.
     */
    void saveAsNewHangingProtocol() {
        IHanging selectedHanging = DataSelectionManager.getInstance().getActiveHanging();
        if (selectedHanging instanceof SinglePatientHangingProtocolRuntime) {
            SinglePatientHangingProtocolRuntime sourceSinglePatientHangingProtocolRuntime =
                    (SinglePatientHangingProtocolRuntime) selectedHanging;
            
            // Definition and applicability are created empty up front because the code below adds
            // a snapshot and a condition to them without null checks.
            HangingProtocol newHangingProtocol = new HangingProtocol();
            newHangingProtocol.setHangingDefinition(new HangingDefinition());
            newHangingProtocol.setHangingApplicability(new HangingApplicability());
            newHangingProtocol.setHangingAccessAuthorization(new HangingAccessAuthorization());
            
            // The registry derives a name from the localized base text that is unique among its
            // existing protocols.
            newHangingProtocol.setName(HPRegistry.getInstance().createUniqueName(
                    Messages.getString("HangingController.NewHP"))); //$NON-NLS-1$
            // One snapshot keyed "1", with no order hanging and an empty conditional hanging;
            // every getSnapshot(0) below refers to it.
            Snapshot newSnapshot = new Snapshot("1"); //$NON-NLS-1$
            newSnapshot.setOrderHanging(null);
            newSnapshot.setConditionalHanging(new ConditionalHanging());
            newHangingProtocol.getHangingDefinition().addSnapshot(newSnapshot);
            
            // The new runtime reuses the source's study container and split-and-sort runtime, so
            // it starts from the same studies and ordering.
            UserDefinedHangingProtocolRuntime userDefinedHangingProtocolRuntime =
                    new UserDefinedHangingProtocolRuntime(sourceSinglePatientHangingProtocolRuntime.getStudyContainer(),
                            newHangingProtocol, sourceSinglePatientHangingProtocolRuntime.getSplitAndSortRuntime());
            
            // Captures what is currently displayed into snapshot 0 before the editor opens, so the
            // user edits the present layout.
            userDefinedHangingProtocolRuntime.getHangingDefinition().getSnapshot(0).capture();
            // don't keep a static copy of the display sets
            userDefinedHangingProtocolRuntime.getHangingDefinition().getSnapshot(0).setCacheDisplaySets(false);
            // use runtime instead of xml display set
            userDefinedHangingProtocolRuntime.getHangingDefinition().getSnapshot(0).setUseRuntimeForSave(true);
            // set creator and last editor
            userDefinedHangingProtocolRuntime.setCreatedBy(
                    URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
            userDefinedHangingProtocolRuntime.setLastModifiedBy(
                    URLProviderFactory.getProvider().getLoginInformation().getUserFullName());
            // add hanging condition
            HangingCondition newHangingCondition = new HangingCondition();
            newHangingCondition.setName(Messages.getString("HangingController.Rule") + "1"); //$NON-NLS-1$ //$NON-NLS-2$
            // The protocol starts with exactly one applicability condition, named with the
            // localized rule prefix and "1".
            userDefinedHangingProtocolRuntime.getHangingApplicability().addHangingCondition(newHangingCondition);
            
            // If the editor returns false, nothing is registered, the built protocol is dropped
            // and the previously active hanging stays active.
            if (HangingUtil.editUserDefinedHanging(userDefinedHangingProtocolRuntime)) {
                // add to registry
                HPRegistry.getInstance().addElement(newHangingProtocol);
                // apply priority to runtime
                userDefinedHangingProtocolRuntime.setPriority(newHangingProtocol.getPriority());
                
                // The runtime is added to the patient and the modification is announced before
                // activation, so the hanging is already in the patient's list when it is made
                // active.
                IPatientRepresentation pr = userDefinedHangingProtocolRuntime.getStudyContainer()
                        .getPatientRepresentation();
                
                pr.addHanging(userDefinedHangingProtocolRuntime);
                DataManager.getInstance().notifyPatientRepresentationModified(
                        userDefinedHangingProtocolRuntime.getStudyContainer().getPatientRepresentation());
                
                // Display-set caching, turned off for capturing and editing, is switched back on
                // only after the protocol has been registered.
                userDefinedHangingProtocolRuntime.getHangingDefinition().getSnapshot(0).setCacheDisplaySets(true);
                // the editor rebuilt the snapshot from its copy: its captured display sets are hung again
                userDefinedHangingProtocolRuntime.getHangingDefinition().getSnapshot(0).setHangingApplied(true);
                
                // activate the new hanging
                DataSelectionManager.getInstance().setActiveHanging(
                        userDefinedHangingProtocolRuntime.getStudyContainer().getPatientRepresentation(),
                        userDefinedHangingProtocolRuntime.getIdentifier());
            }
        }
    }
    
    ////////////////////////////////////////////////
    // AbstractSelectionController
    ////////////////////////////////////////////////
    
    @Override
    protected boolean isPopupMenuEnabled() {
        // The popup menu is off in the CD viewer and in the reduced product version.
        return !Product.isCDViewer() && !Product.isReducedVersion();
    }
    
    @Override
    protected IPopupMenuAction[] getPopupMenuActions() {
        // Menu entries depend on the active hanging from the selection manager, not on the entry
        // under the mouse; it may be null.
        IHanging selectedHanging = DataSelectionManager.getInstance().getActiveHanging();
        
        boolean oneIsPresent = selectedHanging != null;
        boolean isUserDefined = oneIsPresent && selectedHanging instanceof UserDefinedHangingProtocolRuntime;
        boolean isSession = oneIsPresent && (selectedHanging instanceof Session);
        // Saving needs both a session and the permission to create and save sessions.
        boolean saveOk = isSession
                && Permissions.getInstance().isAllowed("ImageArea/AllowedToCreateAndSaveSessions"); //$NON-NLS-1$
        boolean hideOk = isUserDefined && !Product.isCDViewer();
        
        // Requires a single-patient runtime, the edit permission and a current patient, the same
        // conditions saveAsNewHangingProtocol relies on.
        boolean createHangingProtocolOk =
                oneIsPresent && (selectedHanging instanceof SinglePatientHangingProtocolRuntime)
                        && Permissions.getInstance().isAllowed("ImageArea/AllowedToEditHangingProtocols") //$NON-NLS-1$
                        && (DataSelectionManager.getInstance().getCurrentPatient() != null);
        
        // Entries are added in menu order, and related pairs such as the two session actions or
        // the two save actions are added together.
        List<IPopupMenuAction> ret = new ArrayList<IPopupMenuAction>();
        
        if (HangingUtil.isCreateSessionPossible(selectedHanging)) {
            ret.add(HangingAction.NEW_SESSION);
            ret.add(HangingAction.NEW_SESSION_MULTI_SNAPSHOT);
        }
        
        if (createHangingProtocolOk) {
            ret.add(HangingAction.NEW_HANGING);
        }
        if (saveOk) {
            ret.add(HangingAction.SAVE);
            ret.add(HangingAction.SAVE_NO_WORKLIST);
        }
        
        // UPDATE and DELETE share one check: the edit permission plus a user-defined runtime.
        if (canEnableEditHangingAction(selectedHanging)) {
            ret.add(HangingAction.UPDATE);
            ret.add(HangingAction.DELETE);
        }
        
        if (isSession && SessionDeleter.hasPermission()) {
            ret.add(HangingAction.DELETE_SESSION);
        }
        
        if (hideOk) {
            ret.add(HangingAction.HIDE);
        }
        
        // With no active hanging, only NEW_SESSION and NEW_HANGING can remain, and only if they
        // were added above; for example, NEW_SESSION_MULTI_SNAPSHOT is dropped even when session
        // creation is possible.
        if (selectedHanging == null) {
            List<IPopupMenuAction> retain = new ArrayList<IPopupMenuAction>(1);
            retain.add(HangingAction.NEW_SESSION);
            retain.add(HangingAction.NEW_HANGING);
            ret.retainAll(retain);
        }
        
        // An empty array means the menu has no entries.
        return ret.toArray(new IPopupMenuAction[ret.size()]);
    }
    
    private boolean canEnableEditHangingAction(IHanging selectedHanging) {
        // instanceof is false for null, so no active hanging yields false regardless of
        // permission.
        return Permissions.getInstance().isAllowed("ImageArea/AllowedToEditHangingProtocols") //$NON-NLS-1$
                && selectedHanging instanceof UserDefinedHangingProtocolRuntime;
    }
    
    @Override
    protected void initDataModel(IMutableSelectionModel<IHanging> model) {
        // Fills the model in the patient's own hanging order; with no current patient the model
        // gets no elements.
        IPatientRepresentation patientRepresentation =
                DataSelectionManager.getInstance().getCurrentPatient();
        IHanging currentHangingState = null;
        
        if (patientRepresentation != null) {
            currentHangingState = patientRepresentation.getActiveHanging();
        }
        if (patientRepresentation != null) {
            
            for (int i = 0; i < patientRepresentation.countHangings(); i++) {
                IHanging hangingState = patientRepresentation.getHanging(i);
                model.addElement(hangingState);
                // Identity match: the position of the patient's active hanging becomes the
                // selected index; if none matches, no index is set here.
                if (hangingState == currentHangingState) {
                    model.setSelectedIndex(i);
                }
            }
        }
    }
    
    ////////////////////////////////////////////////
    // interface ListCellRenderer<IHanging>
    ////////////////////////////////////////////////
    
    @Override
    public Component getListCellRendererComponent(JList<? extends IHanging> list, IHanging value, int index,
            boolean isSelected, boolean cellHasFocus) {
        // One of two shared static renderers is chosen per cell: multi-patient entries get the
        // blinking one, all others the default.
        MultiMonitorCellRenderer<IHanging> comp = DEFAULT_CELL_RENDERER;
        if (isMultiPatientHP(value)) {
            comp = BLINKING_CELL_RENDERER;
        }
        return comp.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    }
    
    ////////////////////////////////////////////////
    // ### PRIVATE CLASSES ###
    ////////////////////////////////////////////////
    
    private static class HangingCellRenderer extends MultiMonitorCellRenderer<IHanging> {
        
        HangingCellRenderer() {
            super(1, 1);
        }
        
        @Override
        public MultiMonitorCellRenderer<IHanging> getListCellRendererComponent(
                JList<? extends IHanging> list, IHanging value, int index,
                boolean isSelected, boolean cellHasFocus) {
            MultiMonitorCellRenderer<IHanging> comp = super.getListCellRendererComponent(
                    list, value, index, isSelected, cellHasFocus);
            // The icon is cleared for a null value so the reused renderer does not keep the icon
            // of a previously drawn cell.
            comp.setIcon(value == null ? null : value.getIcon());
            return comp;
        }
        
        @Override
        protected String getText(IHanging value) {
            // The entry label is the hanging's toString.
            return value.toString();
        }
        
        @Override
        protected String getToolTipText(IHanging value, String text) {
            // The tooltip is the HTML built by createToolTip, which gives null for a null value.
            return HangingController.createToolTip(value);
        }
        
    }
    
    /**
     * Changes the rendered color of an item in the Hanging State list to create a blinking effect.
     */
    private static class BlinkingListCellRenderer extends HangingCellRenderer implements ActionListener {
        
        /** Offset to the background value at which the blinking direction reverses. */
        private static final int MINIMUM_COLOR_DIFFERENCE = -10;
        /** Blue component of the selection foreground color. */
        private final int foreground;
        
        /** Blue component of the selection background color. */
        private final int background;
        /** Controls the blinking intervals.   */
        private Timer timer = null;
        /** Direction of the blinking (one or minus one). */
        private int direction;
        
        /** Stores the current color, ranging from foreground to background. */
        private int currentForeground;
        
        /**
         * Only the blue components of the inherited selection colours are kept; they serve as the
         * grey levels that bound the blink range.
         */
        public BlinkingListCellRenderer() {
            background = selectionBackgroundColor.getBlue();
            foreground = selectionForegroundColor.getBlue();
            
        }
        
        /**
         * This method sets whether or not the element is selected.
         * We are overwriting this method in order to make sure we can control the selected status of the blinking item.
         *
         * @param isSelected
         *            (boolean).
         */
        @Override
        public void setSelected(boolean isSelected) {
            // Not calling super here in order to break the link between other items being on selected state
        }
        
        /**
         * Start blinking the item.
         */
        void startBlinking() {
            // A second start while the timer runs keeps the current timer and phase. The delay
            // 1000 / 38 is integer division, 26 ms, about 38 ticks per second; coalescing merges
            // ticks that pile up in the queue.
            if (timer == null) {
                timer = new Timer(1000 / 38, this);
                timer.setCoalesce(true);
                timer.start();
                // Fading starts downward from the foreground grey, and the selected look is forced
                // through super because this class's own setSelected ignores its callers.
                direction = -1;
                currentForeground = foreground;
                super.setSelected(true); // for starters selected state is true
            }
        }
        
        /**
         * Stop blinking the item.
         */
        void stopBlinking() {
            // Without a running timer this only resets the look; the selected state always returns
            // to false through super.
            if (timer != null) {
                timer.stop();
                timer = null;
            }
            super.setSelected(false); // when blinking is stopped, item is not selected anymore
        }
        
        /**
         * action for timer initiation.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            // Each tick moves the grey by 4 in the current direction. When the grey rises above
            // 255 or drops below background minus 10, the direction flips and that tick paints
            // nothing. Example with foreground 240 and background 100: 236, 232, down to 92, then
            // 88 is below 90, so the direction becomes +1 and 92 is painted next.
            currentForeground += 4 * direction;
            if (currentForeground > 0xFF || currentForeground < (background + MINIMUM_COLOR_DIFFERENCE)) {
                direction *= -1;
                return;
            }
            
            // Sets an equal-RGB grey as foreground and repaints every view, since a renderer is
            // only stamped when its list repaints.
            setForeground(new Color(currentForeground, currentForeground, currentForeground));
            HangingController.getInstance().repaintViews();
        }
    }
    
    /**
     * Repaints all views.
     */
    public void repaintViews() {
        // Repaints each registered view's UI component; the blink timer calls this on every tick
        // that paints.
        for (ISelectionView<IHanging> view : getViews()) {
            view.getUIComponent().repaint();
        }
    }
    
    /**
     * Builds an HTML tooltip: an optional italic hint, a bold name label with the visible name,
     * then, when there is a study container, the base study and up to five priors numbered from 1,
     * followed by a count of the remaining priors.
     */
    static String createToolTip(IHanging hangingState) {
        
        StringBuilder stringBuilder = new StringBuilder();
        if (hangingState == null) {
            return null;
        }
        IStudyContainer studyContainer = hangingState.getStudyContainer();
        stringBuilder.append("<html>"); //$NON-NLS-1$
        
        String hint = hangingState.getVisibleHint();
        if (hint != null) {
            stringBuilder.append("<i>"); //$NON-NLS-1$
            stringBuilder.append(hint);
            stringBuilder.append("</i><br />"); //$NON-NLS-1$
        }
        
        stringBuilder.append("<b>"); //$NON-NLS-1$
        stringBuilder.append(Messages.getString("HangingController.NameOfHanging") + ": </b>"); //$NON-NLS-1$ //$NON-NLS-2$
        stringBuilder.append(hangingState.getVisibleName());
        
        // Without a study container the tooltip holds only the hint and the name.
        if (studyContainer != null) {
            IStudyDataGroup baseStudy = studyContainer.getBaseStudy();
            if (baseStudy != null) {
                stringBuilder.append("<br><b>"); //$NON-NLS-1$
                stringBuilder.append(Messages.getString("HangingController.BaseStudy")); //$NON-NLS-1$
                stringBuilder.append(": </b>"); //$NON-NLS-1$
                appendStudyDescriptionAndDateTime(stringBuilder, baseStudy);
            }
            
            final int MAX_PRIORS = 5; // maximum number of priors to be shown in tooltip
            int priorsAdded = 0;
            
            // Example: with 8 relevant priors, priors 1 to 5 are listed; at i = 5 the limit is
            // reached, 8 - 5 = 3 remaining priors are reported and the loop stops. With exactly 5
            // priors no remainder line appears.
            for (int i = 0; i < studyContainer.getRelevantPriorCount(); i++) {
                
                IStudyInfoGroup priorInfo = studyContainer.getPriorInfo(i);
                
                if (priorsAdded >= MAX_PRIORS) {
                    // Add the number of remaining priors.
                    int remainingPriors = studyContainer.getRelevantPriorCount() - priorsAdded;
                    stringBuilder.append("<br><b>"); //$NON-NLS-1$
                    stringBuilder.append(Messages.getString("HangingController.RemainingPriors.1")); //$NON-NLS-1$
                    stringBuilder.append(' ');
                    stringBuilder.append(remainingPriors);
                    stringBuilder.append(' ');
                    stringBuilder.append(Messages.getString("HangingController.RemainingPriors.2")); //$NON-NLS-1$
                    stringBuilder.append("</b>"); //$NON-NLS-1$
                    break;
                }
                stringBuilder.append("<br><b>"); //$NON-NLS-1$
                // i + 1 equals priorsAdded + 1 here, because every listed prior increments the
                // counter.
                stringBuilder.append(i + 1);
                stringBuilder.append(". "); //$NON-NLS-1$
                stringBuilder.append(Messages.getString("HangingController.Prior")).append(": </b>"); //$NON-NLS-1$ //$NON-NLS-2$
                appendStudyDescriptionAndDateTime(stringBuilder, priorInfo);
                priorsAdded++;
            }
        }
        stringBuilder.append("</html>"); //$NON-NLS-1$
        return stringBuilder.toString();
    }
    
    /**
     * Appends the description or, when it is null, a localized placeholder in italics wrapped in
     * escaped angle brackets so the HTML shows them literally; it then appends " [date]" unless
     * the date string is empty.
     */
    private static void appendStudyDescriptionAndDateTime(StringBuilder stringBuilder, IStudyGroup<?> study) {
        String studyDescription = study.getGroupDescription();
        if (studyDescription == null) {
            stringBuilder.append("<i>&lt;"); //$NON-NLS-1$
            stringBuilder.append(Messages.getString("Study.NoDescription")); //$NON-NLS-1$
            stringBuilder.append("&gt;</i>"); //$NON-NLS-1$
        } else {
            stringBuilder.append(studyDescription);
        }
        String dateString = study.getDateTimeString();
        // The date string must not be null here; an empty string just omits the date suffix.
        if (!dateString.isEmpty()) {
            stringBuilder.append(" ["); //$NON-NLS-1$
            stringBuilder.append(dateString);
            stringBuilder.append(']');
        }
    }
    
    @Override
    protected void afterRefresh() {
        // Refreshes the snapshot controller so the snapshot view placed under this selector in
        // createHangingView follows the hanging list.
        SnapshotController.getInstance().refresh();
    }
    
    /**
     * @return true if hangingState is not null and equal to multi patient HP
     */
    private static boolean isMultiPatientHP(IHanging hanging) {
        // A null hanging is never multi-patient; otherwise its identifier is compared with equals
        // to the multi-patient HP id.
        return hanging != null && MULTI_PATIENT_HP.equals(hanging.getIdentifier());
    }
}
