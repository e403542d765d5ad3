/*
 * Runtime hanging built from the registry's shared default protocol, with its own icon and hanging
 * type. It refuses saving and checks name uniqueness only against other default hangings of the
 * same patient representation. Its identifier is derived from the visible name and is rebuilt
 * whenever the name changes.
 */
package com.renvorio.pacs.impaxee.hanging.runtime;

import com.renvorio.pacs.impaxee.hanging.HangingType;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.enums.DefaultHangingProtocolType;
import com.renvorio.pacs.impaxee.hanging.registry.HPRegistry;
import com.renvorio.pacs.impaxee.icon.IAIconFactory;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;

import javax.swing.Icon;

public class DefaultHangingProtocolRuntime extends SinglePatientHangingProtocolRuntime {

	private static final Icon ICON = IAIconFactory.DEFAULT_FACTORY.loadIcon("hangingcase_default.svg");
	
	public DefaultHangingProtocolRuntime(IStudyContainer studyContainer, ISplitAndSortRuntime splitAndSortRuntime) {
		super(studyContainer, HPRegistry.getInstance().getDefaultHangingProtocol(), splitAndSortRuntime);

		// Example: a visible name "Chest" gives the identifier "defaultHP_Chest"; setName repeats
		// this so both stay in step.
		this.identifier = "defaultHP_" + getVisibleName();

		// For an order hanging without layout, display sets of the first snapshot are not cached.
		if (HPRegistry.getInstance().getDefaultHangingProtocol().getType() == DefaultHangingProtocolType.ORDERHANGING_WITHOUT_LAYOUT) {
			this.getHangingDefinition().getSnapshot(0).setCacheDisplaySets(false);
		}
	}

	@Override
	public Icon getIcon() {
		return ICON;
	}

	@Override
	public HangingType getHangingType() {
		return HangingType.DEFAULT_HP;
	}
	
	@Override
	public boolean save() {
		// default hangings are never saved
		return false;
	}
	
	@Override
	public boolean isNameUnique(String name) {
		// With no patient representation any name counts as unique, and hangings of other kinds
		// with the same name don't block it.
		if (this.patientRepresentation != null) {
			for (int i=0; i<this.patientRepresentation.countHangings(); ++i) {
				IHanging hanging = this.patientRepresentation.getHanging(i);
				if (hanging instanceof DefaultHangingProtocolRuntime && name.equals(hanging.getVisibleName())) {
					return false;
				}
			}
		}
		return true;
	}
	
	@Override
	public void setName(String name) {
		super.setName(name);
		this.identifier = "defaultHP_" + getVisibleName();
	}
}
