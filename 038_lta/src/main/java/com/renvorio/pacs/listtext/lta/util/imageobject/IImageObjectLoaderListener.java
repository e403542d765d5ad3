package com.renvorio.pacs.listtext.lta.util.imageobject;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.awt.Image;
import java.util.List;
import java.util.Map;

/**
 * An IImageObjectLoaderListener is fired when loading of images has been finished.
 */
public interface IImageObjectLoaderListener {
	/**
	 * Is fired when loading of a object image has been started
	 * @param loader the loader which is gone to finish the image loading
	 */
	public void loadingStarted(IImageObjectLoader loader);
	
	/**
	 * Is fired when loading of a object image has been finished.
	 * @param loader the loader who was finished the image loading
	 * @param imageMap map which contains a list of images
	 * 		 with the corresponding object. Each object has exactly one image or an empty list
	 */
	public void loadingFinished(IImageObjectLoader loader, Map<IObjectInfo, List<Image>> imageMap);
	 
}
