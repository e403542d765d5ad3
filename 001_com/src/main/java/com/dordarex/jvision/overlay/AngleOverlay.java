/*
 * Measures the angle in degrees between the lines p-q and r-s, and reports it together with its
 * supplement as the overlay's single annotation entry.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.fithandler.ImageDef;

import java.util.Collections;
import java.util.List;

public class AngleOverlay extends AbstractDoubleLineOverlay {

	public AngleOverlay() {
		super(DordarexSubType.Angle,ImageRegionSpacingMode.DISABLED);
	}

	/**
	 * Creates an angle between the lines p-q and r-s with the given spacing.
	 */
	public AngleOverlay(double px, double py, double qx, double qy, double rx, double ry,
			double sx, double sy, AnnotationUnits spacingUnit) {
		super(DordarexSubType.Angle,ImageRegionSpacingMode.DISABLED, px, py, qx, qy, rx, ry, sx, sy, spacingUnit);
	}

	@Override
	double calculateMeasurementResult() {
		IImageInformation ii = getImageInformation();
		double[] a = new double[2];
		double[] b = new double[2];
		// With non-square pixels the integer coordinate fields give the direction vectors;
		// otherwise image-space differences are scaled by the data pixel sizes.
		if (ImageDef.hasPixelAspectRatioOtherThan1to1(ii)) {
			b[0] = qxi - pxi;
			b[1] = qyi - pyi;
			a[0] = sxi - rxi;
			a[1] = syi - ryi;
		} else {
			double px = getDataPixelSizeX(), py = getDataPixelSizeY();
			b[0] = (q[0] - p[0]) * px;
			b[1] = (q[1] - p[1]) * py;
			a[0] = (s[0] - r[0]) * px;
			a[1] = (s[1] - r[1]) * py;
		}

		// Return value in [0..180]
		return Math.acos(
				(b[0] * a[0] + b[1] * a[1]) / (Math.sqrt(a[0] * a[0] + a[1] * a[1]) * Math.sqrt(b[0] * b[0] + b[1] * b[1])))
				/ Math.PI * 180;
	}

	@Override
	List<IOverlayInformation> updateAnnotation() {
		double angle = this.getMeasurementResult();
		// Both readings are passed, e.g. an angle of 60 is reported with 120.
		IOverlayInformation overlayAngleInformation = new OverlayAngleInformation(OverlayInformationID.MANDATORY, angle, 180-angle);
		return Collections.singletonList(overlayAngleInformation);
	}

	@Override
	void onTranslation(double dxi, double dyi) {}

}
