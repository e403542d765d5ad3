package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.data.shared.lw.impl.AdaptedStudyInfo;

import org.dcm4che3.data.Attributes;

/**
 * A study built from the objects of an XDS key object; it forwards everything to the study it
 * wraps, and its copies are XDS studies again.
 */
class XDSStudyInfo extends AdaptedStudyInfo {

	XDSStudyInfo(IStudyInfo original) {
		super(original);
	}

	@Override
	public IDataInfo copy(boolean copyData) {
		// copyAdapter copies the wrapped study. Wrapping the copy again keeps it an XDSStudyInfo,
		// so type checks still see XDS data.
		return new XDSStudyInfo((IStudyInfo) copyAdapter(copyData));
	}

	@Override
	public void dispose() {
		// Disposal goes straight to the wrapped study.
		adapter.dispose();
	}

	@Override
	public ISeriesInfo createSeries(Attributes attr) {
		// New series are created in the wrapped study, not in this wrapper.
		return adapter.createSeries(attr);
	}

	@Override
	public ISeriesInfo createSeries(Attributes attr, String key) {
		return adapter.createSeries(attr, key);
	}

	@Override
	public ISeriesInfo createSeries(String key) {
		return adapter.createSeries(key);
	}
}
