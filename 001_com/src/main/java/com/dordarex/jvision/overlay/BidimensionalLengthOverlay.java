/*
 * Measures two line segments, p–q and r–s, and reports both lengths and their product.
 * calculateMeasurementResult stores the two lengths in fields that updateAnnotation reads, so it
 * must run first for the annotation to be current. During placement, dragging handle 3 snaps the
 * point onto the perpendicular through r and keeps the raw mouse position for an auxiliary line.
 * Once the ROI is completed, dragging an end moves r or s so the two segments stay perpendicular
 * on screen.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.renvorio.pacs.math.GeomUtil;

import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Tuple2d;
import javax.vecmath.Vector2d;

public class BidimensionalLengthOverlay extends AbstractDoubleLineOverlay {

	/**
	 * Screen position of the raw mouse during the placement drag of handle 3; paintShape draws a
	 * line from it to the snapped point.
	 */
	private int txi;
	private int tyi;

	private double length1;
	private double length2;

	public BidimensionalLengthOverlay() {
		super(DordarexSubType.BidimensionalLength, AbstractRegionSpacingOverlay.ImageRegionSpacingMode.ENABLED_EQUAL_PIXEL_SPACING);
		setEditable(!Product.isCDViewer());
	}

	public BidimensionalLengthOverlay(double px, double py, double qx, double qy, double rx, double ry, double sx, double sy,
			AnnotationUnits spacing) {
		super(DordarexSubType.BidimensionalLength, AbstractRegionSpacingOverlay.ImageRegionSpacingMode.ENABLED_EQUAL_PIXEL_SPACING, px, py, qx, qy, rx, ry, sx, sy,
				spacing);
		setEditable(!Product.isCDViewer());
	}

	@Override
	public boolean isROI() {
		return true;
	}

	/**
	 * Rounds as the value is displayed: above 100 to a whole number, otherwise to one decimal, so
	 * 123.46 becomes 123 and 12.34 becomes 12.3.
	 */
	private double roundValueAsDisplayed(double value) {
		if (value > 100) {
			return Math.round(value);
		}

		return Math.round(value * 10.0) / 10.0;
	}

	@Override
	protected double calculateMeasurementResult() {

		length1 = calculateLength(p, pxi, pyi, q, qxi, qyi);
		length2 = calculateLength(r, rxi, ryi, s, sxi, syi);

		if ((length1 == 0) || Double.isNaN(length1) || (length2 == 0) || Double.isNaN(length2)) {
			return 0;
		}

		// Multiplies the rounded lengths so the product matches the shown numbers: 12.34 and 4.56
		// give 12.3 × 4.6 = 56.58.
		return roundValueAsDisplayed(length1) * roundValueAsDisplayed(length2);
	}

	@Override
	List<IOverlayInformation> updateAnnotation() {

		OverlayInformation length1Info = new OverlayInformation(OverlayInformationID.MANDATORY, Messages
				.getString("BidimensionalLengthOverlay.DescriptionLength1"), length1, dimensionUnit());
		OverlayInformation length2Info = new OverlayInformation(OverlayInformationID.MANDATORY, Messages
				.getString("BidimensionalLengthOverlay.DescriptionLength2"), length2, dimensionUnit());
		OverlayInformation productInfo = new OverlayInformation(OverlayInformationID.MANDATORY, Messages
				.getString("BidimensionalLengthOverlay.DescriptionProduct"), getMeasurementResult(), dimensionUnit() + "2"); //$NON-NLS-1$

		List<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>(3);
		overlayInformationList.add(length1Info);
		overlayInformationList.add(length2Info);
		overlayInformationList.add(productInfo);

		return overlayInformationList;
	}

	/**
	 * Slides pi4 along the direction pi1→pi2 until it meets the line through pi3 perpendicular to
	 * that direction, in screen coordinates. With pi1=(0,0), pi2=(10,0), pi3=(5,2) and pi4=(7,8)
	 * on screen, the lines y=8 and x=5 meet at (5,8), which is mapped back to image coordinates.
	 */
	private double[] getPointForPerpendicularLine(double[] pi1, double[] pi2, double[] pi3, double[] pi4) {
		// Intersect the line through pi4 parallel to pi1-pi2 with the line through pi3 perpendicular to it
		double[] ps1 = toScreen(pi1);
		double[] ps2 = toScreen(pi2);
		double[] ps3 = toScreen(pi3);
		double[] ps4 = toScreen(pi4);

		double dx = ps2[0] - ps1[0];
		double dy = ps2[1] - ps1[1];

		double qx = ps4[0] + dx;
		double qy = ps4[1] + dy;

		Tuple2d p1 = new Vector2d(ps4[0], ps4[1]);
		Tuple2d p2 = new Vector2d(qx, qy);

		double px = ps3[0] - dy;
		double py = ps3[1] + dx;

		Tuple2d p3 = new Vector2d(ps3[0], ps3[1]);
		Tuple2d p4 = new Vector2d(px, py);

		Vector2d scrIntP = GeomUtil.intersectLineAndLine2D(p1, p2, p3, p4);

		double[] inP = new double[2];
		inP[0] = scrIntP.x;
		inP[1] = scrIntP.y;

		return toImage(inP);
	}

	@Override
	public void paintShape(BufferedImageHolder bi) {
		// The auxiliary line is drawn only before completion and only when both stored coordinates
		// are nonzero.
		if (!isCompleted() && (txi != 0) && (tyi != 0)) {
			Stroke oldStroke = bi.graphics.getStroke();
			bi.graphics.setStroke(AUXILIARY_LINE_STROKE);
			bi.graphics.drawLine(txi, tyi, sxi, syi);
			bi.graphics.setStroke(oldStroke);
		}
		super.paintShape(bi);
	}

	@Override
	protected void handleInteraction(int hind, double[] coords) {
		if (isCompleted()) {
			// keep the perpendicular constraint of the ROI while changing the position of one end
			switch (hind) {
			case 0:
				s = getPointForPerpendicularLine(coords, q, r, s);
				break;
			case 1:
				r = getPointForPerpendicularLine(p, coords, s, r);
				break;
			case 2:
				s = getPointForPerpendicularLine(p, q, coords, s);
				break;
			case 3:
				r = getPointForPerpendicularLine(p, q, coords, r);
				break;
			}
		} else {
			if (hind == 3) {
				double[] pt = toScreen(coords);
				txi = (int) pt[0];
				tyi = (int) pt[1];
				// The base class receives the projected point, not the raw mouse position.
				coords = getPointForPerpendicularLine(p, q, r, coords);
			}
		}
		super.handleInteraction(hind, coords);
	}

	@Override
	void onTranslation(double dx, double dy) {
		// Nothing
	}

	@Override
	void paintAdditionalConnections(BufferedImageHolder bi) {
		// Nothing
	}
}
