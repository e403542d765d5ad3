/*
 * Represents a frame range within one object as a loadable item of its own. It stores the start
 * frame, end frame and increment in a three-element array and gets a freshly generated UID as its
 * key. Study, series, SOP, patient and source lookups are forwarded to the wrapped object. It
 * always reports a Frame-type frame selection, refuses caching, and lists only the wrapped object
 * among its instances.
 */
package com.renvorio.pacs.data.shared.lw.impl;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;
import com.renvorio.pacs.data.shared.instanceinfo.impl.IMPAXEEWADOInstanceInfo;
import com.renvorio.pacs.data.shared.lw.IDataInfoSource;
import com.renvorio.pacs.data.shared.lw.ILoadableInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.dcm4che3.util.UIDUtils;

public class FrameSelectionInfo implements ILoadableInfo {

	private int[] frameSelection;
	private IObjectInfo mainObject;
	private String key;

	public FrameSelectionInfo(IObjectInfo object, int startFrame, int endFrame, int increment) {
		this.mainObject = object;
		// A new UID is generated on every construction, so two selections over identical frames
		// still have different UIDs.
		this.key = UIDUtils.createUID();
		// Index 0 holds the start frame, 1 the end frame and 2 the increment, so (1, 10, 2) stores
		// [1, 10, 2]; no range check is made.
		this.frameSelection = new int[3];
		frameSelection[0] = startFrame;
		frameSelection[1] = endFrame;
		frameSelection[2] = increment;
	}

	@Override
	public int[] getFrameSelection() {
		// Returns the internal array itself, so a caller that changes it alters this selection.
		return this.frameSelection;
	}

	@Override
	public boolean isFrameSelection() {
		return true;
	}

	@Override
	public boolean canBeCached() {
		return false;
	}

	@Override
	public List<IObjectInfo> getAllInstances() {
		return Collections.singletonList(this.mainObject);
	}

	@Override
	public IInstanceInfo getInstanceInfo() {
		// Ignores the wrapped object's instance info and returns one shared singleton for every
		// selection.
		return IMPAXEEWADOInstanceInfo.singleton;
	}

	@Override
	public IDataInfoSource getSource() {
		return mainObject.getSource();
	}

	@Override
	public String getStudyUID() {
		return mainObject.getStudyUID();
	}

	@Override
	public String getSeriesUID() {
		return mainObject.getSeriesUID();
	}

	@Override
	public String getUID() {
		return key;
	}

	@Override
	public String getSOPClassUID() {
		return mainObject.getSOPClassUID();
	}

	@Override
	public String getSOPInstanceUID() {
		return mainObject.getSOPInstanceUID();
	}

	@Override
	public IPatientInfo getPatient() {
		return mainObject.getPatient();
	}

	@Override
	public LoadableType getType() {
		return LoadableType.Frame;
	}

	@Override
	public boolean hasInstance(String sopInstanceUID) {
		// Throws NullPointerException when the argument is null, because equals is called on it.
		return sopInstanceUID.equals(mainObject.getSOPInstanceUID());
	}
	
	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " (" + getSOPInstanceUID() + "): " + Arrays.toString(this.frameSelection);
	}
}
