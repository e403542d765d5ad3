/*
 * Creates the nodes of the data info tree (root, patient, study, series and object) by passing
 * each call straight to the matching constructor, so callers depend only on the shared interfaces.
 * Each creator below the root takes the node that becomes the new node's parent. The Attributes
 * overloads also seed the node's dataset, and no state is kept between calls.
 */
package com.renvorio.pacs.data.lw;

import com.renvorio.pacs.data.lw.datainfo.impl.ObjectInfo;
import com.renvorio.pacs.data.lw.datainfo.impl.PatientInfo;
import com.renvorio.pacs.data.lw.datainfo.impl.RootInfo;
import com.renvorio.pacs.data.lw.datainfo.impl.SeriesInfo;
import com.renvorio.pacs.data.lw.datainfo.impl.StudyInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoFactory;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.IRootInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;

import org.dcm4che3.data.Attributes;

/**
 * Data info factory implementation.
 */
public class DataInfoFactory implements IDataInfoFactory {

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfoFactory#createObjectInfo(com.renvorio.pacs.data.shared.lw.ISeriesInfo,
	 *      String)
	 */
	@Override
	public IObjectInfo createObjectInfo(ISeriesInfo parent, String instanceUID) {
		// The instance UID becomes the node's key, which ObjectInfo returns as both its UID and
		// its SOP instance UID.
		return new ObjectInfo(parent, instanceUID);
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfoFactory#createPatientInfo(com.renvorio.pacs.data.shared.lw.IRootInfo,
	 *      String)
	 */
	@Override
	public IPatientInfo createPatientInfo(IRootInfo parent, String key) {
		return new PatientInfo(parent, key);
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfoFactory#createRootInfo(String)
	 */
	@Override
	public IRootInfo createRootInfo(String key) {
		// The key becomes the root's display name, while RootInfo still sets the node key itself
		// to ROOT.
		return new RootInfo(key);
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfoFactory#createRootInfo()
	 */
	@Override
	public IRootInfo createRootInfo() {
		return new RootInfo();
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfoFactory#createSeriesInfo(com.renvorio.pacs.data.shared.lw.IStudyInfo,
	 *      String)
	 */
	@Override
	public ISeriesInfo createSeriesInfo(IStudyInfo parent, String key) {
		return new SeriesInfo(parent, key);
	}

	/**
	 * @see com.renvorio.pacs.data.shared.lw.IDataInfoFactory#createStudyInfo(com.renvorio.pacs.data.shared.lw.IPatientInfo,
	 *      String)
	 */
	@Override
	public IStudyInfo createStudyInfo(IPatientInfo parent, String key) {
		// The key is only the mapping key, because StudyInfo reads its study UID from the
		// dataset's StudyInstanceUID and not from this key.
		return new StudyInfo(parent, key);
	}

	@Override
	public IObjectInfo createObjectInfo(ISeriesInfo parent, Attributes data, String key) {
		return new ObjectInfo(parent, data, key);
	}

	@Override
	public IPatientInfo createPatientInfo(IRootInfo parent, Attributes data, String key) {
		return new PatientInfo(parent, data, key);
	}

	@Override
	public ISeriesInfo createSeriesInfo(IStudyInfo parent, Attributes data, String key) {
		// Here the key becomes the series UID, since SeriesInfo reports its key as the series UID
		// without consulting the dataset.
		return new SeriesInfo(parent, data, key);
	}

	@Override
	public IStudyInfo createStudyInfo(IPatientInfo parent, Attributes data, String key) {
		return new StudyInfo(parent, data, key);
	}
}
