/*
 * Declares read accessors for how a referenced image area is displayed; corners and aspect ratio
 * come as int arrays, while spacing and the 3D area come as doubles.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.listtext.dicomobject.interfaces.IImageReferencing;

public interface IDisplayedArea extends IImageReferencing {

	int[] getDisplayedAreaBottomRightHandCorner();

	int[] getDisplayedAreaTopLeftHandCorner();

	int[] getPresentationPixelAspectRatio();

	Float getPresentationPixelMagnificationRatio();

	double[] getPresentationPixelSpacing();

	PresentationSizeMode getPresentationSizeMode();

	int[] getFreeRotationDisplayedArea();

	double[] get3DDisplayedArea();
}
