package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedSOP;

import java.util.Collections;
import java.util.List;

/**
 * One object referenced by an XDS key object, loaded by WADO from the given node before any object
 * info for it exists. The reference must belong to a series that belongs to a study.
 */
class XDSILoadable implements ILoadableInfo {

	/**
	 * Must have a series with a study reference, because getStudyUID and getSeriesUID follow both
	 * without null checks.
	 */
	private final ReferencedSOP ref;
	private final IPatientInfo patient;
	private final IDataInfoSource node;
	/**
	 * null until the loader sets it through setInstanceInfo. It is the only field that changes
	 * after construction.
	 */
	private IInstanceInfo instanceInfo;

	XDSILoadable(ReferencedSOP ref, IPatientInfo patient, IDataInfoSource node) {
		this.ref = ref;
		this.patient = patient;
		this.node = node;
	}

	@Override
	public String getUID() {
		// getUID and getSOPInstanceUID return the same value.
		return ref.getSOPInstanceUID();
	}

	@Override
	public boolean isFrameSelection() {
		return false;
	}

	@Override
	public int[] getFrameSelection() {
		// null, together with isFrameSelection false, stands for the whole object.
		return null;
	}

	@Override
	public String getStudyUID() {
		return ref.getSeries().getStudyRef().getStudyInstanceUID();
	}

	@Override
	public String getSeriesUID() {
		return ref.getSeries().getSeriesInstanceUID();
	}

	@Override
	public boolean canBeCached() {
		return true;
	}

	@Override
	public IInstanceInfo getInstanceInfo() {
		return instanceInfo;
	}

	@Override
	public void setInstanceInfo(IInstanceInfo location) {
		this.instanceInfo = location;
	}

	/**
	 * Empty: no object info exists for the reference yet.
	 */
	@Override
	public List<IObjectInfo> getAllInstances() {
		return Collections.emptyList();
	}

	@Override
	public IDataInfoSource getSource() {
		return node;
	}

	@Override
	public LoadableType getType() {
		return LoadableType.Object;
	}

	@Override
	public IPatientInfo getPatient() {
		return patient;
	}

	@Override
	public String getSOPClassUID() {
		return ref.getSOPClassUID();
	}

	@Override
	public String getSOPInstanceUID() {
		return ref.getSOPInstanceUID();
	}

	@Override
	public boolean hasInstance(String objectUID) {
		// When the reference has no UID, no objectUID matches. A null objectUID never matches
		// either.
		return ref.getSOPInstanceUID() != null && ref.getSOPInstanceUID().equals(objectUID);
	}
}
