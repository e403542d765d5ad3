package com.renvorio.pacs.listtext.lta.util.imageobject;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.util.Cancelable;

import java.awt.Dimension;
import java.awt.Image;
import java.util.List;
import java.util.Map;

/**
 * IImageObjectLoader is the factory for images.
 * There exists one implementation and an extension point for an IImageObjectLoader.
 * It is the main entry point for all image related actions.
 */
public interface IImageObjectLoader {
	/** Extension-Point in order to create a custom IImageObjectLoader implementation */
  public static final String EXT_PT = "com.renvorio.pacs.listtext.lta.base.ImageObjectLoader";
	
	
	/**
	 * Returns a List of all supported loading policies.
	 * The result depends on the IImageObjectLoader implementation.
	 * @return the supported loading policies 
	 */
	public List<IImageObjectLoadingPolicy> getSupportedLoadingPolicies();
	
  /**
   * Returns a List of all supported loading policies which support loading of icons.
   * For example: One may need to load icons which are not part of the objects itself.
   * @return the supported loading policies 
   */
  public List<IImageObjectLoadingPolicy> getSupportedIconLoadingPolicies();
	
  /**
   * 
   * @param objects A List of image objects
   * @param policies A priority ordered list of loading policies
   * @param dim Scale the images to the given dimension or <code>null</code> if images should be returned unscaled.
   * @return map which contains a list of images for each object. Each object has exactly one image or an empty list
   * 		 please notice that if one of the parameters is null you will get an empty map.
   */
  public Map<IObjectInfo, List<Image>> getImagesSync(List<IObjectInfo> objects,
    List<IImageObjectLoadingPolicy> policies, Dimension dim);
	
	/**
   * 
   * @param objects A List of image objects
   * @param policies A priority ordered list of loading policies
   * @param dim Scale the images to the given dimension or <code>null</code> if images should be returned unscaled.
   * @param l listener
   * @return a Cancelable
   */
  public Cancelable getImagesAsync(List<IObjectInfo> objects,
    List<IImageObjectLoadingPolicy> policies, Dimension dim,
    IImageObjectLoaderListener l);
	
}
