package com.renvorio.pacs.datacontainers;

import java.io.Serializable;

/**
 * A lightweight object referencing a single DICOM instance (frame). Can be used on the remote client side for serialization.
 */

public class StampedObject implements Serializable {

	/**
	 * Fixed so serialized StampedObjects stay readable while the fields keep their shape.
	 */
	private static final long serialVersionUID = -9107612516625084870L;

	private String seriesUID;
	private String instanceUID;
	/**
	 * 0 means no frame; isFrame treats only positive values as a frame reference.
	 */
	private int frameNumber;

	public StampedObject(String instanceUID) {
		this.instanceUID = instanceUID;
	}

	public StampedObject(String instanceUID, int frameNumber) {
		this.instanceUID = instanceUID;
		this.frameNumber = frameNumber;
	}

	/**
	 * No-arg constructor leaves every UID null, so isSeries is false until a series UID is set.
	 */
	public StampedObject() {}

	/**
	 * @return the seriesUID
	 */
	public String getSeriesUID() {
		return seriesUID;
	}

	/**
	 * @param seriesUID the seriesUID to set
	 */
	public void setSeriesUID(String seriesUID) {
		this.seriesUID = seriesUID;
	}

	/**
	 * @return the instanceUID
	 */
	public String getInstanceUID() {
		return instanceUID;
	}

	/**
	 * @return the frameNumber
	 */
	public int getFrameNumber() {
		return frameNumber;
	}

	/**
	 * @return true if series is set but no instanceUID (this object refers a single series)
	 */
	public boolean isSeries() {
		// Series reference: seriesUID set and instanceUID null. An object with both set counts as
		// an instance, not a series.
		return this.seriesUID != null && this.instanceUID == null;
	}

	/**
	 * @return true if framenumber is set (i.e. greater than 0)
	 */
	public boolean isFrame() {
		return frameNumber > 0;
	}

}
