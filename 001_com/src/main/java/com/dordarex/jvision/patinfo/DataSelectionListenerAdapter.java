/*
 * Gives every IDataSelectionListener callback an empty body, so a subclass overrides only the
 * notifications it cares about and silently ignores the rest: patient, hanging-case and
 * active-study selection, patient clicks, prior-study loading progress and prior changes. Being
 * abstract, it must be subclassed even though nothing is left to implement.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.dordarex.base.data.IPatientData;
import com.dordarex.base.data.IStudyData;

public abstract class DataSelectionListenerAdapter implements IDataSelectionListener {

    @Override
    public void newPatientSelected(DataSelectionManager pm, IPatientRepresentation prevPatient,
            IPatientRepresentation newPatient, IPatientRepresentation nextPatient) {}

    @Override
    public void newHangingCaseSelected(IPatientRepresentation pr, IHanging prevHC, IHanging newHC,
            boolean splitSortChanged) {}

    @Override
    public void newActiveStudySelected(IStudyData sd) {}

    @Override
    public void patientClicked(IPatientData patientData, int modifierMask) {}

    @Override
    public void notifyPriorStudyLoadingInProgress(boolean isInProgress) {}

    @Override
    public void priorsChanged() {}
    

}
