/*
 * Holds the size, origin, descriptive attributes and pixel data of a 1-bit overlay, filled either
 * from an OverlayFrame or from explicit values. The data can be cropped: tryToShrink packs the
 * bits, lets BitmapOverlayShrink find a smaller area, stores the shrunk bytes under a new
 * temporary id in the persistent cache and swaps in a StringOverlayData, updating origin and size
 * to match. The explicit-value constructor shrinks at once unless inCreation is true, in which
 * case creationDone(true) shrinks later; the frame constructor and the public setOverlayData never
 * shrink.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.cache.CacheID;
import com.renvorio.pacs.cache.DataCacheProviderFactory;
import com.renvorio.pacs.data.shared.overlay.BitmapOverlayShrink;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.BitmapOverlayHolder;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.IOverlayData;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.OverlayFrame;
import com.renvorio.pacs.listtext.dicomobject.presentation.overlay.StringOverlayData;

/**
 * Holds bitmap overlay data.
 */
public class BitmapOverlay {
	
	//----------------------------------------------------------------------- 
	// PRIVATE FIELDS
	//----------------------------------------------------------------------- 

	private int rows;
	private int columns;
	private String description;
	
	private String overlayType;
	private String overlayLabel; // label, if any.
	private String subType;
	
	private int originX;
	private int originY;
	private IOverlayData data;
	/**
	 * Only the OverlayFrame constructor sets this, so overlays built from explicit values report
	 * null.
	 */
	private String providerUID = null;
	
	//----------------------------------------------------------------------- 
	// CONSTRUCTORS
	//----------------------------------------------------------------------- 

	public BitmapOverlay(OverlayFrame overlayFrame) {
		rows = overlayFrame.getHeight();
		columns = overlayFrame.getWidth();
		originX = overlayFrame.getOrigX();
		originY = overlayFrame.getOrigY();
		description = overlayFrame.getOverlay().getDescription();
		overlayType = overlayFrame.getOverlay().getType();
		overlayLabel = overlayFrame.getOverlay().getLabel();
		subType = overlayFrame.getOverlay().getSubtype();
		// Frame data is kept as delivered, without cropping; if the frame has no data, the data
		// field stays null.
		setOverlayData(overlayFrame.getOverlayData(), false);
		providerUID = overlayFrame.getOverlay().getProviderUID();
	}
	
	/**
	 * Constructor for on-the-fly overlay creation. Unless the overlay is still in creation,
	 * the data is shrunk right away.
	 */
	public BitmapOverlay(int rows, int columns, String description, int originX, int originY, String overlayType, 
			String subType, IOverlayData data, String overlayLabel, boolean inCreation) {
		this.rows = rows;
		this.columns = columns;
		this.description = description;
		this.originX = originX;
		this.originY = originY;
		this.overlayType = overlayType;
		this.overlayLabel = overlayLabel;
		this.subType = subType;
		// While inCreation is true the data keeps its full area, so pixels still being drawn
		// outside a cropped box are not lost; creationDone then decides whether to shrink.
		setOverlayData(data, !inCreation);
	}
	
	/**
	 * Called to tell the overlay creation is finished. Optionally shrinks the data.
	 */
	public void creationDone(boolean cropIfNecessary) {
		if(cropIfNecessary) {
			tryToShrink();
		}
	}
	
	public String getOverlayType() {
		return overlayType;
	}
	
	public String getOverlaySubType() {
		return subType;
	}

	public String getProviderUID() {
		return providerUID;
	}
	
	//----------------------------------------------------------------------- 
	// PUBLIC METHODS
	//----------------------------------------------------------------------- 
	
	/**
	 * Sets the overlay data. the overlay data is never shrunk.
	 */
	public void setOverlayData(IOverlayData data) {
		setOverlayData(data, false);
	}
	
	private void setOverlayData(IOverlayData data, boolean shrinkIfPossible) {
		// Null input is ignored, so existing data is kept rather than cleared.
		if(data == null) {
			return;
		}
		this.data = data;
		if(shrinkIfPossible) {
			tryToShrink();
		}
	}

	private void tryToShrink() {
		// Output slots filled by crop: originX, originY, columns, rows.
		int[] originAndDimension = new int[4];
		IOverlayData crop = crop(data, originAndDimension);
		if(crop != null) {
			// Origin, size and data are replaced together, so all four always describe the same
			// bitmap.
			originX = originAndDimension[0];
			originY = originAndDimension[1];
			columns = originAndDimension[2];
			rows = originAndDimension[3];
			this.data = crop;
		}
	}
	
	private IOverlayData crop(IOverlayData dataToCrop, int[] originAndDimension /* output */) {
		// The packed-bits holder is closed automatically once its bytes have been handed to the
		// shrinker.
		try(BitmapOverlayHolder packedBits = dataToCrop.toPackedBits()) {
			// BitmapOverlayShrink takes the origin as {y, x}, row first, so it is swapped here and
			// swapped back when copied into the output array.
			BitmapOverlayShrink shrinker = new BitmapOverlayShrink(rows, columns, new int[]{originY, originX});
			byte[] bs = shrinker.tryToShrink(packedBits.toBytes());
			int[] shrunkOrigin = shrinker.getOriginCopy();
			originAndDimension[0] = shrunkOrigin[1];
			originAndDimension[1] = shrunkOrigin[0];
			originAndDimension[2] = shrinker.getColumns();
			originAndDimension[3] = shrinker.getRows();
			// The shrunk bytes go under a fresh temporary cache id, and the returned
			// StringOverlayData refers to them by that id with the shrunk dimensions.
			CacheID newID = DataCacheProviderFactory.getPersistentCache().createNewTemporaryCacheID();
			DataCacheProviderFactory.getPersistentCache().addPersistentBytes(bs, newID);
			return new StringOverlayData(newID, shrinker.getColumns(), shrinker.getRows());
		}
	}
	
	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}
	
	public IOverlayData getData() {
		return data;
	}
	
	public int getBitsAllocated() {
		return 1; // behavior : we always pack.
	}

	public int getOriginX() {
		return originX;
	}

	public int getOriginY() {
		return originY;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getLabel() {
		return overlayLabel;
	}
	
	public void setLabel(String label) {
		overlayLabel = label;
	}
}
