/*
 * Callback told which presentation object was the source of a copy.
 */
package com.dordarex.jvision.image;

import com.dordarex.jvision.overlay.PresentationObject;

public interface IPresentationObjectCopyListener 
{
	void onPresentationObjectCopied(PresentationObject originalPO);
}
