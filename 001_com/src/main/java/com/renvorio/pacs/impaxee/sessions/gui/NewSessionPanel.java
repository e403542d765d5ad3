/*
 * Builds the content of the new-session dialog: an editable name box, a save-immediately check box
 * and a worklist chooser bound to a fresh session that carries a generated name. The dialog first
 * calls checkSavingIntoSelectedWorklists for confirmation and then createPatientHangingState. That
 * method names the session and fills its snapshot model. It then either saves the session right
 * away into the chosen worklists, or parks the selection in the chooser's shared unsaved map for a
 * later save. getSession returns that same session object throughout.
 */
package com.renvorio.pacs.impaxee.sessions.gui;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.snapshot.AbstractSnapshotRuntime;
import com.renvorio.pacs.impaxee.sessions.Session;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.dordarex.jvision.patinfo.DataSelectionManager;
import com.dordarex.jvision.patinfo.hanging.snapshots.SnapshotController;
import com.dordarex.util.message.Message;

import java.awt.BorderLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.MutableComboBoxModel;
import javax.swing.plaf.basic.BasicComboBoxEditor;

import org.apache.commons.lang3.StringUtils;

/**
 * Panel to add a new hanging state to the patient.
 */
class NewSessionPanel extends JPanel {

    /**
     * Computed once when the class loads; see isSaveImmediatelyEnabledByDefault for the value.
     */
    private static final boolean SAVE_IMMEDIATELY_BY_DEFAULT = isSaveImmediatelyEnabledByDefault();

    private ImageAreaWorklistChooserPanel worklistChooserPanel;
    private JPanel createSessionPanel;
    private JPanel contentPanel;
    private JComboBox<String> comboBoxName;
    private JCheckBox checkBoxSaveImmediately;

    /**
     * new session
     */
    private Session newSession;

    /**
     * This name is used by default when creating a session
     */
    private String automaticallyCreatedSessionName = HangingUtil.createSessionName();

    private final boolean isMultiSnapshotSession;

    /**
     * Constructor
     * @param pr patient representation of the current data
     * @param isMultiSnapshotSession a new session including multiple sub snapshots
     */
    NewSessionPanel(IPatientRepresentation pr, boolean isMultiSnapshotSession) {
        // The field initialiser for the generated name has already run, so the session starts with
        // that name and the current time.
        newSession = new Session(automaticallyCreatedSessionName, pr, new Date());
        this.isMultiSnapshotSession = isMultiSnapshotSession;
        init();
    }

    private static boolean isSaveImmediatelyEnabledByDefault() {
        if (!Product.isRunningAutoTests()) return true;

        final String isEnabled = System.getProperty("test.session.save.enabled");
        // Outside automated tests the default is always true. Under tests a missing property, or
        // any value other than true in any letter case, gives false.
        return isEnabled != null && Boolean.parseBoolean(isEnabled);
    }

    /**
     * Get new session
     * @return new session
     */
    public Session getSession() {
        return newSession;
    }

    /**
     * Initialize panel
     */
    private void init() {
        this.setLayout(new BorderLayout(5, 5));
        this.setBorder(SwingUtilities2.createEmptyBorder(5));
        JPanel panelTop = new JPanel();
        JPanel panelNameInput = new JPanel(new BorderLayout(5, 0));
        // The chooser is bound to this session and remembers last used worklists only if the
        // configuration enables it.
        worklistChooserPanel = new ImageAreaWorklistChooserPanel(newSession.getUserAndScheduledWorklistContexts(),
                                                                 newSession,
                                                                 Config.impaxee.jvision.DIALOGS.RememberLastUsedWorklist.get());

        createSessionPanel = new JPanel(new BorderLayout());
        createSessionPanel.add(worklistChooserPanel, BorderLayout.CENTER);
        contentPanel = new JPanel(new BorderLayout(0, ComponentFactory.instance.scaleInt(5)));
        contentPanel.add(createSessionPanel);

        final List<String> predefinedNames = getPredefinedSessionNames();
        // The generated name is put into the list only so the combo box sizes itself for it. It is
        // then removed from a mutable model and shown in the editor instead, so the drop-down
        // holds only the configured names.
        predefinedNames.add(automaticallyCreatedSessionName);
        comboBoxName = ComponentFactory.instance.createMultiMonitorComboBox(predefinedNames.toArray(new String[predefinedNames.size()]));
        comboBoxName.setEditable(true);
        // Every item placed into the editor is trimmed first, so a listed name with surrounding
        // spaces is shown without them.
        comboBoxName.setEditor(new BasicComboBoxEditor() {
            @Override
            public void setItem(Object anObject) {
                String trimmedString = null;
                if (anObject != null) {
                    trimmedString = anObject.toString().trim();
                }
                super.setItem(trimmedString);
            }
        });
        // Fixes the size measured while the generated name is still in the list, so removing it
        // below does not shrink the box.
        comboBoxName.setPreferredSize(comboBoxName.getPreferredSize());
        if (comboBoxName.getModel() instanceof MutableComboBoxModel) {
            ((MutableComboBoxModel<?>) comboBoxName.getModel()).removeElement(automaticallyCreatedSessionName);
        }
        comboBoxName.getEditor().setItem(automaticallyCreatedSessionName);

        checkBoxSaveImmediately = ComponentFactory.instance.createCheckBox(Messages.getString("NewSessionPanel.SaveSessionImmediately"),
                                                                           Messages.getString("NewSessionPanel.SaveSessionImmediatelyToolTip"),
                                                                           true);
        checkBoxSaveImmediately.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                NewSessionPanel.this.createSessionPanel.setEnabled(NewSessionPanel.this.checkBoxSaveImmediately.isSelected());
            }
        });
        // The listener is added before the default is applied, so a false default fires it and
        // disables the worklist area. A true default causes no change event, and the area stays
        // enabled.
        checkBoxSaveImmediately.setSelected(SAVE_IMMEDIATELY_BY_DEFAULT);

        panelNameInput.add(ComponentFactory.instance.createLabel(Messages.getString("NewSessionPanel.Name")+":"), BorderLayout.WEST); //$NON-NLS-1$ //$NON-NLS-2$
        panelNameInput.add(comboBoxName, BorderLayout.CENTER);

        BoxLayout bl = new BoxLayout(panelTop, BoxLayout.Y_AXIS);
        panelTop.setLayout(bl);
        panelTop.add(panelNameInput);
        contentPanel.add(checkBoxSaveImmediately, BorderLayout.NORTH);

        this.add(panelTop, BorderLayout.NORTH);
        this.add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Asks for confirmation only when the session is to be saved now; otherwise it lets creation
     * go on.
     */
    public boolean checkSavingIntoSelectedWorklists() {
        if (checkBoxSaveImmediately.isSelected()) {
            return worklistChooserPanel.checkSavingIntoWorklists(worklistChooserPanel.getUpdatedWorklistContexts());
        }

        return true;
    }

    /**
     * Stops with an error, leaves the session unchanged and returns false if the name is null or
     * empty.
     */
    public boolean createPatientHangingState() {

        Object newNameAsObject = comboBoxName.getEditor().getItem();
        if (newNameAsObject == null) {
            Message.error(Messages.getString("NewSessionPanel.ErrorMessageNoName")); //$NON-NLS-1$
            return false;
        }

        String newName = newNameAsObject.toString();
        if (newName.length() == 0) {
            Message.error(Messages.getString("NewSessionPanel.ErrorMessageNoName")); //$NON-NLS-1$
            return false;
        }

        // From here on the session is changed, so a name that passed the checks above always leads
        // to the snapshot and save steps below.
        newSession.setVisibleName(newName);
        AbstractSnapshotRuntime snap = newSession.getSnapshotModel().newInstance();
        IHanging activeHanging = DataSelectionManager.getInstance().getActiveHanging();
        // if new multi session is to be created, store all the currently active snapshots
        // to the new session
        if (isMultiSnapshotSession && activeHanging != null) {
            AbstractSnapshotRuntime activeSnapshot = DataSelectionManager.getInstance().getActiveSnapshot();
            if (activeSnapshot != null) {
                snap.setName(activeSnapshot.getName());
            }
            IHanging.SnapshotModel model = activeHanging.getSnapshotModel();
            int activeIndex = model.getSelectedIndex();
            // For each snapshot of the active hanging, in order, this activates it through the
            // snapshot controller and inserts a new snapshot with the same name at the same index.
            // The new session then mirrors the hanging's snapshot list, for example three entries
            // for three snapshots.
            for (int index = 0; index < model.size(); index++) {
                SnapshotController.getInstance().selectionActivated(this, index);
                snap = newSession.getSnapshotModel().newInstance();
                snap.setName(model.get(index).getName());
                newSession.getSnapshotModel().insertAt(index, snap);
            }
            // A negative selected index skips restoring the selection in both models.
            if (activeIndex >= 0) {
                activeHanging.getSnapshotModel().select(activeIndex);
                newSession.getSnapshotModel().select(activeIndex);
            }
        } else {
            // This is the single-snapshot case, also used when a multi-snapshot session was asked
            // for but no hanging is active.
            newSession.getSnapshotModel().insertAt(0, snap);
        }

        // Returns true on either branch. An immediate save goes through the chooser, which also
        // drops any parked selection for this session once the save succeeds.
        if (checkBoxSaveImmediately.isSelected()) {
            worklistChooserPanel.saveReplacementDataAndSession();
        } else {
            // making selected worklist contexts available for later saving (new session)
            worklistChooserPanel.saveUnsavedHangings();
        }
        return true;
    }

    /**
     * Splits the configured value at every CR, LF or pipe character and keeps only non-blank
     * pieces. For example, a value of A, a newline and B gives A and B. A null value gives an
     * empty list, which the caller then extends with the generated name.
     */
    private List<String> getPredefinedSessionNames() {
        String predefinedNamesValue = Config.impaxee.jvision.HANGMAN.predefinedSessionNames.get();
        List<String> result = new ArrayList<>();
        if (predefinedNamesValue != null) {
            String[] decomposedNames = predefinedNamesValue.split("[\n|\r|\r\n]");
            for (String name : decomposedNames) {
                if (StringUtils.isNotBlank(name)) {
                    result.add(name);
                }
            }
        }
        return result;
    }
}
