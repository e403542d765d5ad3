/*
 * Measures the distance between two endpoints, using the base class's single-line handling, and
 * exposes the result as a length. The same two endpoints are written out as a two-point polyline
 * graphic object. They also supply calibration data: the endpoint deltas are paired with a
 * calibrated length.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.dordarex.jvision.image.ICalibrationData;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Point3d;

public class LengthOverlay extends AbstractSingleLineOverlay implements IGraphicObjectContainer, ICalibrationData {

	private static final String OVERLAY_NAME = "Length";

	/**
	 * Create a Length Overlay
	 */
	public LengthOverlay() {
		// Builds the overlay with image-region spacing fully enabled. The second constructor does
		// the same but adds endpoints and spacing.
		super(OVERLAY_NAME, AbstractRegionSpacingOverlay.ImageRegionSpacingMode.ENABLED_FULLY);
	}

	public LengthOverlay(double px, double py, double qx, double qy, AnnotationUnits spacing) {
		super(OVERLAY_NAME, AbstractRegionSpacingOverlay.ImageRegionSpacingMode.ENABLED_FULLY, px, py, qx, qy, spacing);
	}

	@Override
	double calculateMeasurementResult() {
		// The length comes from both endpoints, given in image coordinates and in integer screen
		// coordinates.
		return calculateLength(p, pxi, pyi, q, qxi, qyi);
	}

	/**
	 * Return the length
	 * 
	 * @return The length, see {@link PresentationObject#dimensionUnit()} for the unit
	 */
	public double getLength() {
		return getMeasurementResult();
	}

	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(30, " ");
	}

	@Override
	public List<GraphicObject> storeROI() {
		// Exactly one graphic object is produced. Its data is the x,y pairs of p and then q,
		// narrowed to float.
		final List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		final GraphicObject go = createGraphicObject();
		go.setDordarexSubType(DordarexSubType.Length);
		go.setGraphicType(GraphicType.PolyLine);
		go.setGraphicData(new float[] { (float)p[0],
				(float)p[1],
				(float)q[0],
				(float)q[1] });
		go.setNumberOfGraphicPoints(2);
		retList.add(go);
		return retList;
	}

	@Override
	public double getOriginalLength() {
		// The original length is the measured length, in the unit reported by dimensionUnit.
		return getLength();
	}

	@Override
	public String getOriginalUnit() {
		return dimensionUnit();
	}

	@Override
	public Point3d getCalibrationData(double calibratedLength) {
		// Packs the endpoint deltas and the given length together. Example: p=(10,20), q=(40,60)
		// and length 5 give (30, 40, 5).
		return new Point3d(q[0] - p[0], q[1] - p[1], calibratedLength);
	}
}
