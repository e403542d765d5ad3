/*
 * Finds the display sets that can share statistics with a given image: those with the same frame
 * of reference UID and modality, and a plane normal parallel to the image's.
 */
package com.dordarex.jvision.overlay.statistics;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.overlay.localizer.DisplayLocalizerInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector3d;

public class OverlayStatisticsUtils {

	private OverlayStatisticsUtils() {}

	/**
	 * If the image lacks a frame of reference UID, a modality or a plane normal, nothing matches
	 * and an immutable empty list is returned.
	 */
	public static List<IDisplaySet> searchForCompatibleSeries(IImageInformation imageInfo,
			Iterable<IDisplaySet> allDisplaySets) {
		String frameOfReferenceUID = imageInfo.getFrameOfReferenceUID();
		String modality = imageInfo.getModality();
		Vector3d normalUV = imageInfo.getPlaneNormalUV();

		if ((frameOfReferenceUID != null) && (modality != null) && (normalUV != null)) {
			List<IDisplaySet> displaySets = new ArrayList<IDisplaySet>();

			for (IDisplaySet displaySet : allDisplaySets) {
				// Only the first object of each display set is tested, so the whole set is judged
				// by its first image.
				IImageInformation currentImageInfo = displaySet.getOneObject().getImageInformation();

				if (frameOfReferenceUID.equals(displaySet.getFrameOfReferenceUID())
						&& modality.equals(currentImageInfo.getModality())
						&& (currentImageInfo.getPlaneNormalUV() != null)
						&& DisplayLocalizerInfo.isParallel(normalUV, currentImageInfo.getPlaneNormalUV())) {
					displaySets.add(displaySet);
				}
			}

			return displaySets;
		}

		return Collections.emptyList();
	}

}
