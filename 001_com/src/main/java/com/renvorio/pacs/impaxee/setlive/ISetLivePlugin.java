package com.renvorio.pacs.impaxee.setlive;

import com.dordarex.jvision.image.View;

import java.util.BitSet;
import java.util.List;

import org.dcm4che3.data.Attributes;

/**
 * Interface for plugins that can provide images passed out via Set Live.
 */
public interface ISetLivePlugin {

  /**
   * @return the secondary captures to be considered for Secondary Capture creation.
   * @apiNote An empty list has to be returned instead of {@code null}.
   */
	List<? extends View> getSetLiveSecondaryCaptureViews();

	/**
	 * @return the {@link BitSet} containing information about the frames to be considered for Secondary Capture
	 *         creation. If all frames shall be included, {@code null} is allowed as return value.
	 */
	BitSet getSetLiveFrames();

	/**
	 * @return the objects containing the Set Live data.
	 * @apiNote An empty list has to be returned instead of {@code null}.
	 */
	List<Attributes> getSetLiveData();
	
	/**
	 * Sets the given data set live. So display sets, settings and others can be provided out of volumes or secondary
	 * captures. If no instances are set live, this method will be called with a Set Live recipe that just contributes
	 * the information of the intended Secondary Capture creation.
	 * <p>
	 * The data is opaque. There is no specific data structure the plugin has to return for the
	 * {@link #getSetLiveData} method. Instead it can be anything that can be written as DICOM object.
	 */
	boolean setLive(ISetLiveData setLiveData);

	/**
	 * @return {@code null} or the plugin specific Set Live data that shall be restored in case the secondary capture
	 *         took place live.
	 */
	ISetLiveData getRestoringSetLiveData();
}
