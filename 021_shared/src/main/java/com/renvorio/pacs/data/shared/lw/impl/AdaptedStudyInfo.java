/*
 * Adapts a study info by forwarding the study UID, series list, UID, availability, patient and
 * modality queries to the wrapped study. Tree, child and deep-copy handling come from
 * AdaptedDataInfo.
 */
package com.renvorio.pacs.data.shared.lw.impl;

import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import java.util.List;
import java.util.Set;

public abstract class AdaptedStudyInfo extends AdaptedDataInfo<IStudyInfo> implements IStudyInfo {

	public AdaptedStudyInfo(IStudyInfo original) {
		super(original);
	}

	@Override
	public String getStudyUID() {
		return adapter.getStudyUID();
	}

	@Override
	public List<ISeriesInfo> getSeries() {
		// Returns the wrapped study's own series list rather than building a new one.
		return adapter.getSeries();
	}

	@Override
	public String getUID() {
		return adapter.getUID();
	}

	@Override
	public void setUID(String uid) {
		// The new UID is written through to the wrapped study, so both report the same value
		// afterwards.
		adapter.setUID(uid);
	}

	@Override
	public void setAvailability(Availability a) {
		adapter.setAvailability(a);
	}

	@Override
	public IPatientInfo getPatient() {
		return adapter.getPatient();
	}
	
	@Override
	public Set<String> getModalitiesInStudy() {
		// Modalities come from the wrapped study; the wrapper adds none of its own.
		return adapter.getModalitiesInStudy();
	}
}
