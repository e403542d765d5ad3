/*
 * A disposable study node that holds series and knows its patient. It can create series from
 * attributes, from a key, or from both.
 */
package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.instanceinfo.Availability;
import com.renvorio.pacs.tools.IDisposable;

import java.util.List;

import org.dcm4che3.data.Attributes;

public interface IStudyInfo extends UIDDataInfo, IIntermediateDataInfo, IDisposable, IStudy {
	
	/**
	 * Satisfies IStudy by mapping the study instance UID onto getStudyUID, so implementers only
	 * provide the latter.
	 */
	@Override
	default String getStudyInstanceUID() {
		return getStudyUID();
	}
	
	public String getStudyUID();

	public List<ISeriesInfo> getSeries();

	public void setAvailability(Availability a);

	public IPatientInfo getPatient();

	public ISeriesInfo createSeries(Attributes attr);

	public ISeriesInfo createSeries(Attributes attr, String key);

	public ISeriesInfo createSeries(String key);

}
