/*
 * Provides a hanging protocol runtime of type USER_HP whose identifier is userHP_ followed by the
 * visible name, refreshed whenever the name changes. It is built either from a stored
 * HangingProtocol or as a copy of another single-patient runtime through initFrom. save writes the
 * runtime back into its HangingProtocol and links the definition and its snapshots to it.
 * afterUpdate hands edits on to HangingUtil.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.HangingUtil;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingAccessAuthorization;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingApplicability;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

public class UserDefinedHangingProtocolRuntime extends SinglePatientHangingProtocolRuntime {

	public UserDefinedHangingProtocolRuntime(IStudyContainer studyContainer, HangingProtocol hangingProtocol,
	                                         ISplitAndSortRuntime splitAndSortRuntime) {
		super(studyContainer, hangingProtocol, splitAndSortRuntime);
		// Set after super so it uses the visible name already made unique.
		identifier = "userHP_" + getVisibleName();  //$NON-NLS-1$
	}

	public UserDefinedHangingProtocolRuntime(SinglePatientHangingProtocolRuntime singlePatientHangingProtocolRuntime) {
		// Set before initFrom because setName inside it needs the study container to build the
		// dated visible name. The copy gets no HangingProtocol or patientRepresentation of its
		// own.
		baseContainer = singlePatientHangingProtocolRuntime.baseContainer;
		initFrom(singlePatientHangingProtocolRuntime);
	}

	public final void initFrom(SinglePatientHangingProtocolRuntime hangingProtocolDefinition) {
		// A source without access authorization or applicability, which the superclass
		// constructor accepts, gets empty ones.
		setHangingAccessAuthorization(hangingProtocolDefinition.getHangingAccessAuthorization() == null
		                              ? new HangingAccessAuthorization() : hangingProtocolDefinition.getHangingAccessAuthorization().clone());
		setHangingApplicability(hangingProtocolDefinition.getHangingApplicability() == null
		                        ? new HangingApplicability() : hangingProtocolDefinition.getHangingApplicability().clone());
		// The new definition runtime takes this object as its owner.
		setHangingDefinition(
		    new HangingDefinitionRuntime(hangingProtocolDefinition.getHangingDefinition(), this));
		setActive(hangingProtocolDefinition.getActive());
		setCreatedBy(hangingProtocolDefinition.getCreatedBy());
		setLastModifiedBy(hangingProtocolDefinition.getLastModifiedBy());
		setName(hangingProtocolDefinition.getName());
		setNumberOfPriors(hangingProtocolDefinition.getNumberOfPriors());
		setPriority(hangingProtocolDefinition.getPriority());
		setUsePriors(hangingProtocolDefinition.getUsePriors());
		setSplitAndSortRuntime(hangingProtocolDefinition.getSplitAndSortRuntime());
		setFitToBreast(hangingProtocolDefinition.getFitToBreast());
		setActionID(hangingProtocolDefinition.getActionID());
	}

	@Override
	public HangingType getHangingType() {
		return HangingType.USER_HP;
	}

	@Override
	protected boolean afterUpdate(HangingProtocolSnapshotRuntime snapshotRuntime) {
		// Marks the snapshot to be saved from its runtime state, then returns whatever the
		// user-defined edit in HangingUtil reports.
		snapshotRuntime.setUseRuntimeForSave(true);
		return HangingUtil.editUserDefinedHanging(this);
	}

	@Override
	public boolean isNameUnique(String name) {

		// Compares only against other user-defined hangings of this patient, by visible name. With
		// no patient representation, any name counts as unique.
		if (patientRepresentation != null) {
			for (int i = 0; i < patientRepresentation.countHangings(); i++) {
				IHanging hanging = patientRepresentation.getHanging(i);
				if (hanging instanceof UserDefinedHangingProtocolRuntime && hanging != this) {
					if (name.equals(hanging.getVisibleName()))
						return false;
				}
			}
		}

		return true;
	}

	@Override
	public void setName(String name) {
		super.setName(name);
		identifier = "userHP_" + getVisibleName(); //$NON-NLS-1$
	}

	@Override
	public boolean save() {
		HangingProtocol hangingProtocol = getHangingProtocol();
		// A copy made for the editor holds no protocol of its own and is not saved.
		if (hangingProtocol == null) {
			return false;
		}

		// Copies this runtime's settings into the stored protocol before the delegates below are
		// linked.
		hangingProtocol.initFrom(this);

		// Let the runtime definition and its snapshots delegate to the saved protocol's definitions.
		getHangingDefinition().setDelegate(hangingProtocol.getHangingDefinition());

		// Snapshots are paired by position: the i-th runtime snapshot delegates to the i-th
		// snapshot of the protocol's definition.
		for (int i = 0; i < getHangingDefinition().getSnapshotCount(); ++i) {
			getHangingDefinition().getSnapshot(i).setDelegate(hangingProtocol.getHangingDefinition().getSnapshot(i));
		}
		return true;
	}
}
