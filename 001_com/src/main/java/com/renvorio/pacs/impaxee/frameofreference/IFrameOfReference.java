/*
 * Holds the per-frame-of-reference state, identified by UID and owning patient key. It tracks
 * localizer state for MR views and keeps world-to-world transforms to other frames, keyed by the
 * other frame's UID. Listeners can be registered per other frame.
 */
package com.renvorio.pacs.impaxee.frameofreference;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.vis.VisDisplayData;

public interface IFrameOfReference {

	String getFrameOfReferenceUID();
	String getPatientKey();
	boolean isActiveLocalizer(String sopInstanceUID);
	void registerMRView(ImgView2 view, String localizerUID);
	void searchMRLocalizer(IImageInformation imageInfo);
	IWorldToWorldTransform getWorldToWorldTransform(String otherFrameOfReferenceUID);
	void addWorldToWorldTransformListener(String otherFrameOfReferenceUID, IWorldToWorldTransformListener listener);
	void removeWorldToWorldTransformListener(String otherFrameOfReferenceUID, IWorldToWorldTransformListener listener);
	Iterable<String> getFrameOfReferenceUIDsWithWorldToWorldTransform();
	void clearDisplay(VisDisplayData displayData);
	void clear();

}
