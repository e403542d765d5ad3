package com.renvorio.pacs.listtext.lta.util.imageobject;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;

import java.awt.Dimension;
import java.awt.Image;
import java.util.List;

/**
 * This interface defines the Loading Policy for an IImageObjectLoader
 * Implementors must implement simple methods like the getPolicyId() method<br> 
 * and the thumbnail loading (with simply querying a PACS).<br>
 * But implementors can also implement more complex loading policies like DICOMizing a preview image.<br> 
 */
public interface IImageObjectLoadingPolicy 
{
	/**
	 * Returns the policy id
	 * @return the loading policy id as String
	 */
	public String getPolicyId();
	
	/**
	 * Returns a List of thumbnails which corresponds to the given IObjectInfo.
	 * If the size of the dimension is given the method must return images of this size.
	 * @param object corresponding IObjectInfo 
	 * @param dim The size of the image or <code>null</code> if image should be returned unscaled
	 * @return Returns a List of images
	 * @throws ImageObjectLoadingPolicyException exception which occurred on image retrieving
	 */
	public List<Image> getImages(IObjectInfo object, Dimension dim) throws ImageObjectLoadingPolicyException;
	
}
