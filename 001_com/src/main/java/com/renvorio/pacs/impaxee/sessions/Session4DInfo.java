package com.renvorio.pacs.impaxee.sessions;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * Holds information about a 4D series part of a session.
 */
public class Session4DInfo {
	//	the first of multiple 4D series, can later be used to pair each info with its series
	public final String firstObject;
	public final int[] boundaries;
	private boolean transposed;

	public Session4DInfo(Attributes dataset) {
		this.firstObject = dataset.getString(Tag.ReferencedSOPInstanceUID);
		// Frame counts for each 4D sub-stack, read from a private DORDAREX tag; null when the tag is
		// absent.
		this.boundaries = dataset.getInts("DORDAREX", 0x00290058, VR.IS);
		// A missing SortingDirection defaults to Normal; a value that is not an enum name throws
		// IllegalArgumentException.
		this.transposed = SortingDirection.Transposed == SortingDirection.valueOf(
				dataset.getString(Tag.SortingDirection, Session4DInfo.SortingDirection.Normal.name()));
	}

	/**
	 * The transposed flag starts false here; use setTransposed to change it.
	 */
	public Session4DInfo(String firstObject, int[] boundaries) {
		this.firstObject = firstObject;
		this.boundaries = boundaries;
	}

	String getKey() {
		return this.firstObject;
	}

	public void setTransposed(boolean transposed) {
		this.transposed = transposed;
	}

	public boolean isTransposed() {
		return this.transposed;
	}

	/**
	 * Writes the same three attributes that the Attributes constructor reads, so the info survives
	 * a round trip.
	 */
	public Attributes toDataset() {
		Attributes dataset = new Attributes();

		dataset.setInt("DORDAREX", 0x00290058, VR.IS, this.boundaries);
		dataset.setString(Tag.ReferencedSOPInstanceUID, VR.UI, this.firstObject);
		dataset.setString(Tag.SortingDirection, VR.CS,
				this.transposed ? SortingDirection.Transposed.name() : SortingDirection.Normal.name());

		return dataset;
	}

	public enum SortingDirection {
		Normal, Transposed
	}
}
