/*
 * Builds a dynamic submenu listing the current patient's hangings that share the active hanging's
 * base study. Each entry activates its hanging through the DataSelectionManager. The list is
 * rebuilt from the current selection whenever subactions are requested, and each entry keeps the
 * patient and hanging it was created for.
 */
package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractDynamicGroupPAction;
import com.renvorio.pacs.impaxee.actions.impl.AnonymousPAction;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

public class HangingProtocolSelectionAction extends AbstractDynamicGroupPAction {

    private static final ALogger LOG = ALogger.getLogger(HangingProtocolSelectionAction.class);
    private static final DataSelectionManager DATA_SELECTION_MANAGER = DataSelectionManager.getInstance();

    @Override
    public String getID() {
        return "HP_SELECTION_ACTION";
    }

    @Override
    public String getGroupName() {
        return HANGINGS_GROUP;
    }

    @Override
    public String getCaption() {
        return Messages.getString("Action.SelectHangingProtocol");
    }

    @Override
    public String getToolTipText() {
        return null;
    }

    @Override
    public PAction[] createSubactions() {
        // If reading the selection fails, the caught exception leaves whatever entries were
        // collected so far, possibly none, so the menu may be empty.
        List<PAction> actions = new ArrayList<PAction>();
        try {

            IStudyDataGroup baseStudy = DATA_SELECTION_MANAGER.getActiveHanging().getStudyContainer().getBaseStudy();
            IPatientRepresentation patientRepresentation = DATA_SELECTION_MANAGER.getCurrentPatient();

            if (patientRepresentation != null) {
                // Unlike the base-study navigation actions, this loop does not skip
                // IHangingSession entries; any hanging with the same base study is listed,
                // including the active one.
                for (int i = 0; i < patientRepresentation.countHangings(); i++) {
                    IHanging hanging = patientRepresentation.getHanging(i);

                    // Reference comparison, so only hangings pointing at the very same base study
                    // object qualify.
                    if (baseStudy == hanging.getStudyContainer().getBaseStudy()) {
                        actions.add(new BaseStudyHangingProtocolAction(patientRepresentation, hanging));
                    }
                }
            }

        } catch (Exception e) {
            // Failures are logged only at debug level and are not shown to the user.
            LOG.debug("Failed to determine base study", e);
        }

        return actions.toArray(new PAction[actions.size()]);
    }

    /**
     * Keeps the patient and hanging captured when the menu was built. Choosing the entry activates
     * that hanging by identifier, even if the selection has changed since.
     */
    private static class BaseStudyHangingProtocolAction extends AnonymousPAction {

        private IPatientRepresentation patientRepresentation;
        private IHanging hanging;

        public BaseStudyHangingProtocolAction(IPatientRepresentation patientRepresentation, IHanging hanging) {
            this.patientRepresentation = patientRepresentation;
            this.hanging = hanging;
        }

        @Override
        public String getCaption() {
            // The menu shows the hanging's visible name.
            return hanging.getVisibleName();
        }

        @Override
        public String getToolTipText() {
            return null;
        }

        @Override
        public boolean perform(Component uiComponent) {
            DATA_SELECTION_MANAGER.setActiveHanging(patientRepresentation, hanging.getIdentifier());

            return true;
        }

    }

}
