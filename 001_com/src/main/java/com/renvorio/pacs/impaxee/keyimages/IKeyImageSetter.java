/*
 * Single callback through which an implementer receives key image state.
 */
package com.renvorio.pacs.impaxee.keyimages;

public interface IKeyImageSetter {

	public void setKeyImageInfo(IKeyImageInfo keyImageInfo);
}
