package com.renvorio.pacs.data.shared.lw;

import com.renvorio.pacs.data.shared.instanceinfo.IInstanceInfo;

import java.util.List;

public interface ILoadableInfo {

	/**
	 * Kind of loadable; FrameSelectionInfo reports Frame for a frame range of one object.
	 */
	public enum LoadableType{
		Serie, Object, OrigObject, Frame
	}

	public String getUID();

	public boolean isFrameSelection();

	/**
	 * For a frame selection, holds start frame, end frame and increment, in that order.
	 */
	public int[] getFrameSelection();

	public String getStudyUID();

	public String getSeriesUID();

	/**
	 * FrameSelectionInfo always answers false here.
	 */
	public boolean canBeCached();

	/**
	 * Retrieve the current instance information of the data object
	 * @return The current instance information
	 */
	public IInstanceInfo getInstanceInfo();
	
	/**
	 * Set current instance info (will be returned by {@link #getInstanceInfo()})
	 * @param location
	 *            The IInstance Info that defines the location from where the data stream should be loaded.
	 */
	default void setInstanceInfo(final IInstanceInfo location) {
	}
	
	/**
	 * Get a collection of all objects with the same date, level and source
	 * @return A collection of all objects with the same date, level and source
	 */
	public List<IObjectInfo> getAllInstances();

	public IDataInfoSource getSource();

	public LoadableType getType();

	public IPatientInfo getPatient();

	public String getSOPClassUID();

	/**
	 * Get the objects very UID
	 * @return The objects very UID
	 */
	public String getSOPInstanceUID();

	public boolean hasInstance(String objectUID);

}
