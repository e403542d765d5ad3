package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

/**
 * Receives selection changes from DataSelectionManager; implementations registered there are
 * called for each kind of change.
 */
public interface IDataSelectionListener {

    /**
     * Called on change of current patient
     */
    public void newPatientSelected(DataSelectionManager pm,
                                   IPatientRepresentation prevPatient,
                                   IPatientRepresentation newPatient,
                                   IPatientRepresentation nextPatient);

    /**
     * Called on change of current hanging case
     */
    public void newHangingCaseSelected(IPatientRepresentation pr, IHanging prevHC, IHanging newHC, boolean sortSplitChanged);

    /**
     * Called on change of active study
     */
    public void newActiveStudySelected(final IStudyData studyData);

    /**
     * Called when a patient label is clicked; modCode carries the extended modifier mask of the
     * mouse event.
     */
    public void patientClicked(final IPatientData patientData, final int modCode);

    /**
     * Called at the beginning and the end of the loading of prior studies.
     *
     * @param loadingInProgress Flag indicating that the prior study loading is in progress
     */
    public void notifyPriorStudyLoadingInProgress(boolean loadingInProgress);

    /**
     * Notifies the listeners about changes to the priors
     */
    public void priorsChanged();
}
