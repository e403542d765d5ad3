/*
 * Describes one frame of an image object: its raw pixel container, presentation state, size,
 * identifiers, error and lossy-fetch status, and the listeners told when frame data arrives. Load
 * state is derived from whether a raw data container has been set.
 */
package com.dordarex.base.data;

import com.renvorio.pacs.data.shared.util.Waitable;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.data.fetcher.FetcherUtils;
import com.renvorio.pacs.impaxee.data.fetcher.IFetchable;
import com.renvorio.pacs.impaxee.keyimages.IKeyImageInfo;
import com.renvorio.pacs.listtext.dicomobject.presentation.IFramePresentationState;
import com.renvorio.pacs.listtext.swingx.icon.PIcon;

import java.util.List;

import org.dcm4che3.data.Attributes;

public interface IFrameObjectData extends IDataObject, TokenOwner, IFetchable, Waitable
{
	IImageObjectData getMainFrame();

	IFramePresentationState getFramePresentationState();
	void resetFramePresentationState();

	/**
	 * A frame counts as fully loaded as soon as any raw data container is present.
	 */
	default boolean isFullyLoaded() {
		return getRawDataContainer() != null;
	}

	/**
	 * Blocks the calling thread on a download latch created for this frame and its SOP Instance
	 * UID.
	 */
	default void waitUntilFinished() {
		FetcherUtils.createDownloadLatch(this, this.getSOPInstanceUID()).await();
	}

	RawDataContainer getRawDataContainer();

	boolean setRawDataContainer(RawDataContainer container);
	void setRawDataContainerToken();

	int getColumns();
	int getRows();
	int getInstanceNumber();
	int getFrameNumber();

	boolean isLossyData();

	void addListener(IFrameListener listener);
	void storeToCache();

	String getSOPInstanceUID();
	String getSOPClassUID();

	/**
	 * Narrows the inherited parent accessor so a frame's parent is typed as series data.
	 */
	ISeriesData getParent();
	IImageInformation getImageInformation();

	void setHasError(String message);
	boolean hasError();

	boolean isBeingLossyPrefetched();
	boolean setLossyFetching();

	PIcon getStatusIcon();

	List<PAction> getMenuEntries();

	Attributes getPerFrameDicomObject();

	boolean isEnhancedSliceObject();

	IKeyImageInfo getKeyImageInfo();

}
