package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.util.OverlayUtils;
import com.renvorio.pacs.logging.ALogger;

import java.io.IOException;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.VR;

/**
 * One overlay plane (repeating group 60xx). The bitmap of a plane with bit position 0 lives in the
 * persistent data cache, under the key that {@link OverlayUtils} builds from study, SOP instance
 * and group; only the cache ID is kept here.
 */
public class OverlayPlane extends DatasetAccessor {

	private static final ALogger log = ALogger.getLogger(OverlayPlane.class);

	/** Offset of the group to group 6000 in the high 16 bits of the tag, e.g. 0x00020000 for 6002. */
	private int groupOffset;
	private Integer overlayRows;
	private Integer overlayColumns;
	private String overlayType;
	private int[] overlayOrigin;
	private Integer overlayBitsAllocated;
	private Integer overlayBitPosition;
	private String overlayDescription;
	private String overlaySubtype;
	private String overlayLabel;
	private Integer numberOfFramesInOverlay;
	private Integer imageFrameOrigin;
	private CacheID overlayDataCacheID;
	/** Overlay data held in memory (new planes); written as it is. */
	private byte[] overlayData;
	private String providerUID;

	/**
	 * A plane whose bitmap is already in the cache under the given ID.
	 */
	public OverlayPlane(CacheID overlayDataCacheID) {
		// groupOffset stays 0 until writeToGroup sets it.
		this.overlayDataCacheID = overlayDataCacheID;
	}

	private OverlayPlane(Attributes ds, int groupOffset) {
		this.groupOffset = groupOffset;
		overlayRows = getInteger(ds, Tag.OverlayRows + groupOffset);
		overlayColumns = getInteger(ds, Tag.OverlayColumns + groupOffset);
		overlayType = getString(ds, Tag.OverlayType + groupOffset);
		overlayOrigin = getIntegers(ds, Tag.OverlayOrigin + groupOffset);
		overlayBitsAllocated = getInteger(ds, Tag.OverlayBitsAllocated + groupOffset);
		overlayBitPosition = getInteger(ds, Tag.OverlayBitPosition + groupOffset);
		overlayDescription = getString(ds, Tag.OverlayDescription + groupOffset);
		overlaySubtype = getString(ds, Tag.OverlaySubtype + groupOffset);
		overlayLabel = getString(ds, Tag.OverlayLabel + groupOffset);
		numberOfFramesInOverlay = getInteger(ds, Tag.NumberOfFramesInOverlay + groupOffset);
		imageFrameOrigin = getInteger(ds, Tag.ImageFrameOrigin + groupOffset);
		// The SOP instance UID of the dataset becomes the provider and part of the cache key.
		providerUID = ds.getString(Tag.SOPInstanceUID);
		String studyUID = ds.getString(Tag.StudyInstanceUID);
		// Without both UIDs there is no cache ID, and overlay data in the dataset is not kept
		// anywhere.
		if (studyUID != null && providerUID != null) {
			overlayDataCacheID = OverlayUtils.getOverlayCacheID(studyUID, providerUID, groupOffset);
			// Overlay data still in the dataset is moved to the cache; data already extracted
			// (empty value) is found there under the same key.
			if (ds.containsValue(Tag.OverlayData + groupOffset)) {
				try {
					byte[] data = ds.getBytes(Tag.OverlayData + groupOffset);
					// An empty array is not put, so an existing cache entry is not overwritten by
					// nothing.
					if (data != null && data.length > 0)
						OverlayUtils.putBitmapOverlay(overlayDataCacheID, data);
				} catch (IOException e) {
					log.error("Bulk data error", e);
				}
			}
		}
	}

	/**
	 * Reads the plane of the group with this offset (0x00000000 to 0x001E0000).
	 */
	public static OverlayPlane create(Attributes ds, int groupOffset) {
		// A group counts as present only when it has Overlay Rows.
		if (ds == null || !ds.contains(Tag.OverlayRows + groupOffset))
			return null;
		return new OverlayPlane(ds, groupOffset);
	}

	/**
	 * Writes the plane's attributes into a new dataset, in the group with this offset (0 for
	 * 6000, 0x00020000 for 6002, ...). The overlay data itself is left to
	 * {@link OverlayUtils#addCachedOverlayData(Attributes)} unless the plane holds it in memory.
	 */
	public Attributes writeToGroup(int groupOffset) {
		// Overwrites the stored offset, so getGroupTag afterwards reports the group just written.
		this.groupOffset = groupOffset;
		Attributes ds = new Attributes();
		writeTo(ds);
		return ds;
	}

	void writeTo(Attributes ds) {
		int g = groupOffset;
		set(overlayRows, ds, Tag.OverlayRows + g, Type.Mandatory);
		set(overlayColumns, ds, Tag.OverlayColumns + g, Type.Mandatory);
		set(overlayType, ds, Tag.OverlayType + g, Type.Mandatory);
		set(overlayOrigin, ds, Tag.OverlayOrigin + g, Type.Mandatory);
		set(overlayBitsAllocated, ds, Tag.OverlayBitsAllocated + g, Type.Mandatory);
		set(overlayBitPosition, ds, Tag.OverlayBitPosition + g, Type.Mandatory);
		set(overlayDescription, ds, Tag.OverlayDescription + g, Type.Optional);
		set(overlaySubtype, ds, Tag.OverlaySubtype + g, Type.Optional);
		set(overlayLabel, ds, Tag.OverlayLabel + g, Type.Optional);
		set(numberOfFramesInOverlay, ds, Tag.NumberOfFramesInOverlay + g, Type.ConditionalMandatory);
		set(imageFrameOrigin, ds, Tag.ImageFrameOrigin + g, Type.ConditionalMandatory);
		// In-memory data wins and is written as OB. With bit position 0 an empty OW value is
		// written for the cached data to fill. Any other or unset bit position writes no Overlay
		// Data.
		if (overlayData != null)
			ds.setBytes(Tag.OverlayData + g, VR.OB, overlayData);
		else if (overlayBitPosition != null && overlayBitPosition.intValue() == 0)
			ds.setNull(Tag.OverlayData + g, VR.OW);
	}

	/**
	 * The overlay group number, e.g. 0x6002, as used by Shutter Overlay Group and the activation
	 * layers.
	 */
	public int getGroupTag() {
		// The offset 0x00020000 shifted right by 16 is 2, giving 0x6002.
		return 0x6000 + (groupOffset >>> 16);
	}

	/**
	 * Sets the bit-packed overlay data of a new plane, written by writeToGroup instead of leaving
	 * the data to the cache.
	 */
	public void setOverlayData(byte[] overlayData) {
		this.overlayData = overlayData;
	}

	public CacheID getOverlayDataCacheID() {
		return overlayDataCacheID;
	}

	/**
	 * SOP instance UID of the object the plane was read from; null for a new plane.
	 */
	public String getProviderUID() {
		return providerUID;
	}

	public int getOverlayRows() {
		// An unset value reads as 0.
		return overlayRows == null ? 0 : overlayRows.intValue();
	}

	public void setOverlayRows(int overlayRows) {
		this.overlayRows = overlayRows;
	}

	public int getOverlayColumns() {
		return overlayColumns == null ? 0 : overlayColumns.intValue();
	}

	public void setOverlayColumns(int overlayColumns) {
		this.overlayColumns = overlayColumns;
	}

	public String getOverlayType() {
		return overlayType;
	}

	public void setOverlayType(String overlayType) {
		this.overlayType = overlayType;
	}

	public int[] getOverlayOrigin() {
		return overlayOrigin;
	}

	public void setOverlayOrigin(int[] overlayOrigin) {
		this.overlayOrigin = overlayOrigin;
	}

	public void setOverlayBitsAllocated(int overlayBitsAllocated) {
		this.overlayBitsAllocated = overlayBitsAllocated;
	}

	public int getOverlayBitPosition() {
		// An unset bit position reads as 0, but writeTo writes an empty Overlay Data value only
		// when 0 was read or set.
		return overlayBitPosition == null ? 0 : overlayBitPosition.intValue();
	}

	public void setOverlayBitPosition(int overlayBitPosition) {
		this.overlayBitPosition = overlayBitPosition;
	}

	public String getOverlayDescription() {
		return overlayDescription;
	}

	public void setOverlayDescription(String overlayDescription) {
		this.overlayDescription = overlayDescription;
	}

	public String getOverlaySubtype() {
		return overlaySubtype;
	}

	public void setOverlaySubtype(String overlaySubtype) {
		this.overlaySubtype = overlaySubtype;
	}

	public String getOverlayLabel() {
		return overlayLabel;
	}

	public void setOverlayLabel(String overlayLabel) {
		this.overlayLabel = overlayLabel;
	}

	/**
	 * 1 when the plane has no Number of Frames in Overlay.
	 */
	public int getNumberOfFramesInOverlay() {
		return numberOfFramesInOverlay == null ? 1 : numberOfFramesInOverlay.intValue();
	}

	public void setNumberOfFramesInOverlay(int numberOfFramesInOverlay) {
		this.numberOfFramesInOverlay = numberOfFramesInOverlay;
	}

	/**
	 * 1 (the first frame) when the plane has no Image Frame Origin.
	 */
	public Integer getImageFrameOrigin() {
		return imageFrameOrigin == null ? Integer.valueOf(1) : imageFrameOrigin;
	}

	public void setImageFrameOrigin(Integer imageFrameOrigin) {
		this.imageFrameOrigin = imageFrameOrigin;
	}
}
