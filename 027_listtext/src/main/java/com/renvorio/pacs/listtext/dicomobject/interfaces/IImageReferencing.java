/*
 * Exposes the referenced images as a map from String keys to ReferencedImage entries.
 */
package com.renvorio.pacs.listtext.dicomobject.interfaces;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;

import java.util.Map;

public interface IImageReferencing {

	public Map<String,ReferencedImage> referencedImages();

}
