package com.renvorio.pacs.impaxee.data.fetcher;

import com.dordarex.base.data.IFrameObjectData;

import java.util.Collection;

/**
 * Interface for defining a collection of fetchable data e.g. series, image frames, frames of a display set or non-image objects, etc.
 * 
 */
public interface IFetchableCollection {

	/**
	 * Frames may be a one-pass view such as TwoDArrayIterator, so do not assume this can be
	 * iterated more than once.
	 */
	public Iterable<IFrameObjectData> getFrames();

	public Collection<? extends IFetchable> getLoadables();

}
