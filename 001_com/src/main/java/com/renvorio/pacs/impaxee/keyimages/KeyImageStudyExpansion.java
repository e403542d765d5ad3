/*
 * Singleton that answers whether a study's display sets can be collapsed or expanded, reports
 * whether they are collapsed, and switches between the two states. Every query first resolves the
 * patient's display-set container runtime through DataManager, using the study's patient key. When
 * no runtime is found, the study counts as neither collapsable nor collapsed. Toggling hands the
 * inherited toggleExpansionState a function that reads the current collapsed state. setCollapsed
 * then changes the state only when the runtime says the study can change.
 */
package com.renvorio.pacs.impaxee.keyimages;

import com.renvorio.pacs.impaxee.actions.PAsynchronousActionListener;
import com.renvorio.pacs.impaxee.data.manager.DataManager;
import com.renvorio.pacs.impaxee.hanging.IHangingSession;
import com.renvorio.pacs.impaxee.hanging.IPatientRepresentation;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.runtime.IDisplaySetContainerRuntime;

/**
 * Handles expansion/collapse behaviour for show studies collapsed configuration.
 * 
 */
public class KeyImageStudyExpansion extends AbstractKeyImageExpansion<IStudyDataGroup> {

	/** single instance of Study expansion handler */
	private static final KeyImageStudyExpansion INSTANCE = new KeyImageStudyExpansion();

	private KeyImageStudyExpansion() {
		// this constructor is intentionally empty. Nothing special to be done at this moment
	}

	/**
	 * Returns the single instance of the collapse handler.
	 * @return the instance
	 */
	public static KeyImageStudyExpansion getInstance() {
		return INSTANCE;
	}

	@Override
	public void toggleExpansionState(IStudyDataGroup study, PAsynchronousActionListener listener) {
		// The lambda reads the collapsed state from whichever runtime the inherited method
		// supplies to it.
		toggleExpansionState(study, (dscRuntime) -> dscRuntime.isStudyCollapsed(study), listener);
	}


	@Override
	IDisplaySetContainerRuntime getDisplaySetContainerRuntime(IStudyDataGroup study) {
		IPatientRepresentation prep = DataManager.getInstance().getPatientRepresentation(study.getPatient().getKey());
		// No runtime is returned if the patient has no representation, if the decomposition
		// runtime is of another kind, or if the active hanging is an IHangingSession.
		if (prep != null 
				&& prep.getDecompositionRuntime() instanceof IDisplaySetContainerRuntime 
				&& !(prep.getActiveHanging() instanceof IHangingSession)) {
			return (IDisplaySetContainerRuntime) prep.getDecompositionRuntime();
		}
		return null;
	}

	@Override
	IStudyDataGroup getImageContainer(IStudyDataGroup imageGroup) {
		// A study is its own image container, so the same object is handed back unchanged.
		return imageGroup;
	}

	@Override
	public boolean isCollapsableOrExpandable(IStudyDataGroup study) {
		final IDisplaySetContainerRuntime dscRuntime = getDisplaySetContainerRuntime(study);
		return dscRuntime != null && dscRuntime.isStudyCollapsableOrExpandable(study);
	}


	/**
	 * @return <tt>true</tt> if the study is collapsed
	 */
	public boolean isCollapsed(IStudyDataGroup study) {
		final IDisplaySetContainerRuntime dscRuntime = getDisplaySetContainerRuntime(study);
		// Collapsability is checked before the collapsed flag, so a study that cannot change is
		// reported as not collapsed.
		return dscRuntime != null
				&& dscRuntime.isStudyCollapsableOrExpandable(study)
				&& dscRuntime.isStudyCollapsed(study);
	}

	@Override
	void setCollapsed(IStudyDataGroup study, boolean collapse, IDisplaySetContainerRuntime dscRuntime) {
		// A request for a study that cannot be collapsed or expanded is silently ignored.
		if (dscRuntime.isStudyCollapsableOrExpandable(study)) {
			if (collapse) {
				dscRuntime.setStudyCollapsed(study);
			} else {
				dscRuntime.setStudyExpanded(study);
			}
		}

	}
}
