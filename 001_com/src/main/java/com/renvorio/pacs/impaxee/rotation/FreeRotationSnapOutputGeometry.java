/*
 * Output geometry handed to the inner renderer for snapshots under free rotation. The minimum and
 * maximum sizes become squares of the respective diagonals. The final snapshot's size is reported
 * as the view size, and the viewport handler is wrapped with this object so fitting uses that
 * size.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.SnapOutputGeometry;
import com.dordarex.jvision.image.ViewSnapshot;
import com.dordarex.jvision.info.IViewSizeProvider;

class FreeRotationSnapOutputGeometry extends SnapOutputGeometry implements IViewSizeProvider {

	private FreeRotationSnapOutputGeometry(ViewSnapshot snapshot, int minimumSize, int maximumSize) {
		super(minimumSize, minimumSize, maximumSize, maximumSize);

		// implement getViewWidth and getViewHeight as specified by the IViewSizeProvider below
		viewWidth = snapshot.getWidth();
		viewHeight = snapshot.getHeight();

		// wrap the vpHandler set up by super()
		vpHandler = FreeRotationFitHandler.encapsulate(vpHandler, this);
	}

	static SnapOutputGeometry create(ViewSnapshot snapshot, SnapOutputGeometry outputGeometry) {
		// Rejected only when both millimetre sizes are non-zero. Example sizes: a 300×400 minimum
		// becomes a 500 square.
		if (!DoubleEquals.equals(outputGeometry.widthMM, 0.) && !DoubleEquals.equals(outputGeometry.heightMM, 0.)) {
			throw new UnsupportedOperationException("A snap output geometry with non-default pixel size is not supported  in case of free rotation");
		}

		int minSize = FreeRotationRenderer.getUnrotatedViewSize(outputGeometry.minWidth, outputGeometry.minHeight);
		int maxSize = FreeRotationRenderer.getUnrotatedViewSize(outputGeometry.maxWidth, outputGeometry.maxHeight);
		return new FreeRotationSnapOutputGeometry(snapshot, minSize, maxSize);
	}

	// implementation of IViewSizeProvider

	private final int viewWidth;
	private final int viewHeight;

	@Override
	public int getViewWidth() {
		return viewWidth;
	}

	@Override
	public int getViewHeight() {
		return viewHeight;
	}

}
