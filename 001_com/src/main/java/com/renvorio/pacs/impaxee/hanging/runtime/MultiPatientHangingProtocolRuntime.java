/*
 * Hanging protocol for comparing several patients. It is built on a user-defined default hanging
 * definition and keeps its own duplicate-free patient list. save() returns false, so nothing is
 * persisted. As a data manager listener it acts only on patient removal, clearing that patient's
 * display sets from every snapshot layout; its other listener callbacks do nothing. Split-and-sort
 * data comes from the currently selected patient, and the protocol has no display sets or study
 * container of its own. The visibility state for a hideable dialog is kept in a provider that is
 * created lazily for each instance.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.data.manager.IDataManagerListener;
import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IMultiplePatientHanging;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.impl.DefaultHangingProtocol;
import com.renvorio.pacs.impaxee.hanging.model.HangingProtocolSnapshotRuntime;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.dordarex.base.data.IPatientData;
import com.dordarex.gui.dialog.IHideableDialogStateProvider;
import com.dordarex.jvision.patinfo.DataSelectionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

public class MultiPatientHangingProtocolRuntime extends HangingProtocolRuntime implements IMultiplePatientHanging, IDataManagerListener {

	/**
	 * Loaded once and shared by all instances.
	 */
	private static final Icon ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("hangingcase_multiple_patient.svg");
	private List<IPatientRepresentation> patients = new ArrayList<>(2);
	private IHideableDialogStateProvider hideableDialogStateProvider;

	public MultiPatientHangingProtocolRuntime(final String name) {
		super(name);
		// The definition runtime is built from the default protocol's definition, with this
		// protocol as its owner.
		HangingProtocol defaultHangingProtocol = new DefaultHangingProtocol(DefaultHangingProtocolType.USER_DEFINED);
		setHangingDefinition(new HangingDefinitionRuntime(defaultHangingProtocol.getHangingDefinition(), this));
	}

	public void addPatient(IPatientRepresentation patientRepresentation) {
		// contains uses equals, so a patient that is already listed is not added a second time.
		if (!patients.contains(patientRepresentation)) {
			patients.add(patientRepresentation);
		}
	}

	@Override
	public void ensurePriorsLoaded() {
		//does nothing
	}

	@Override
	public List<IDisplaySet> getDisplaySets() {
		// Always an empty, unmodifiable list.
		return Collections.emptyList();
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public HangingType getHangingType() {
		return HangingType.PATIENT_COMPARE_HP;
	}

	@Override
	public Collection<IPatientRepresentation> getPatients() {
		// Read-only view that reflects later addPatient and removePatient calls.
		return Collections.unmodifiableCollection(patients);
	}

	@Override
	public ISplitAndSortRuntime getSplitAndSortRuntime() {
		// Depends on the global current selection rather than on this protocol's patients; returns
		// null when no patient is selected.
		IPatientRepresentation pr = DataSelectionManager.getInstance().getCurrentPatient();
		if (pr != null)
			return pr.getDecompositionRuntime();
		return null;
	}

	@Override
	public IStudyContainer getStudyContainer() {
		return null;
	}

	public void removePatient(IPatientRepresentation patientRepresentation) {
		patients.remove(patientRepresentation);
	}

	@Override
	boolean save() {
		// Returns false and persists nothing, so the snapshot model's save calls have no effect
		// here, while the inherited afterUpdate still returns true.
		return false;
	}

	@Override
	public void patientRemoved(IPatientRepresentation pd, boolean receivedFromOutside) {
		for (HangingProtocolSnapshotRuntime snapshot: getHangingDefinition().snapshots()) {
			if (snapshot.getLayout() != null) {
				for (ScreenLayoutRuntime screenLayoutRuntime: snapshot.getLayout().screenLayouts()) {
					for (DisplayLayoutRuntime displayLayoutRuntime: screenLayoutRuntime.displayLayouts()) {
						IDisplaySet ds = displayLayoutRuntime.getDisplaySet();
						if (ds != null) {
							// A display set belongs to the removed patient when the key of its
							// study's parent equals the patient key; Objects.equals treats two
							// null keys as equal.
							if (Objects.equals(ds.getStudy().getParent().getKey(), pd.getPatientKey())) {
								displayLayoutRuntime.setDisplaySet(null);
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void hangingStateRemoved(IHanging hs) {
		// nothing to do here
	}

	@Override
	public void patientWillBeRemoved(IPatientRepresentation pd) {
		// nothing to do here
	}

	@Override
	public void patientAdded(IPatientRepresentation pd) {
		// nothing to do here
	}

	@Override
	public void patientRepresentationModified(IPatientRepresentation prep) {
		// nothing to do here
	}

	@Override
	public void patientsSorted(Comparator<IPatientData> comparator) {
		// nothing to do here
	}

	@Override
	public String getIdentifier() {
		// Uses the visible name, so two protocols with the same visible name share an identifier.
		return getVisibleName();
	}


	public IHideableDialogStateProvider getHideableDialogStateProvider() {
		if (hideableDialogStateProvider == null) {
			hideableDialogStateProvider = new MyHideableDialogStateProvider();
		}
		return hideableDialogStateProvider;
	}

	/**
	 * Visibility starts as true and is kept only in memory.
	 */
	private static class MyHideableDialogStateProvider implements IHideableDialogStateProvider {

		private boolean isVisible = true;

		@Override
		public boolean isVisible() {
			return isVisible;
		}

		@Override
		public void setVisible(boolean isVisible) {
			this.isVisible = isVisible;
		}

	}

}
