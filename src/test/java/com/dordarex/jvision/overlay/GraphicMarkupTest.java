/*
 * Checks ROIFactory.makeBasicGraphicMarkup, which turns a presentation state GraphicObject into a
 * viewer overlay. The graphic type and the private subtype choose the overlay class. The ROI id
 * string becomes the overlay id, the points are divided by the given factor and the last argument
 * becomes the saved flag. An id that is not a number leaves the overlay read-only, and graphic
 * data of three dimensions yields null.
 */
package com.dordarex.jvision.overlay;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dordarex.jvision.ViewerTestPlatform;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.YN;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Graphic objects of a presentation state turned back into the viewer's measurements and ROIs:
 * the graphic type and the private subtype choose the overlay, its points are read as x,y pairs
 * and scaled down with the image.
 */
class GraphicMarkupTest {

	@BeforeAll
	static void platform() throws Exception {
		ViewerTestPlatform.join();
	}

	/**
	 * Builds a two-dimensional, unfilled graphic in pixel units; the point count is half the
	 * number of floats, one x,y pair per point.
	 */
	private static GraphicObject graphic(GraphicType type, DordarexSubType subType, String roiId, float... points) {
		GraphicObject go = new GraphicObject();
		go.setGraphicType(type);
		go.setGraphicDimensions(2);
		go.setGraphicAnnotationUnits(AnnotationUnits.Pixel);
		go.setGraphicFilled(YN.No);
		go.setGraphicData(points);
		go.setNumberOfGraphicPoints(points.length / 2);
		go.setDordarexSubType(subType);
		go.setDordarexROIID(roiId);
		return go;
	}

	@Test
	void subtypeChoosesTheMeasurement() {
		PresentationObject length = ROIFactory.makeBasicGraphicMarkup(
				graphic(GraphicType.PolyLine, DordarexSubType.Length, "17", 10, 20, 110, 20), 1, true);
		assertSame(LengthOverlay.class, length.getClass());
		// The id string 17 is read as the number 17.
		assertEquals(17, length.getID());
		assertTrue(length.isSaved());
		// At factor 1, points (10,20) and (110,20) give x coordinates 10 and 110.
		assertArrayEquals(new double[] { 10, 110 }, ((PointSequence) length).getXCoordinates(), 1e-9);

		PresentationObject angle = ROIFactory.makeBasicGraphicMarkup(
				graphic(GraphicType.PolyLine, DordarexSubType.Angle, "3", 0, 0, 10, 0, 0, 0, 0, 10), 1, false);
		assertSame(AngleOverlay.class, angle.getClass());
		// A last argument of false gives an unsaved overlay.
		assertFalse(angle.isSaved());

		// without a subtype a polyline is a polygon; circles and points by their graphic type
		assertSame(PolygonOverlay.class, ROIFactory.makeBasicGraphicMarkup(
				graphic(GraphicType.PolyLine, null, "4", 0, 0, 10, 0, 10, 10), 1, true).getClass());
		assertSame(CircleOverlay.class, ROIFactory.makeBasicGraphicMarkup(
				graphic(GraphicType.Circle, null, "5", 50, 50, 60, 50), 1, true).getClass());
		assertSame(PointOverlay.class, ROIFactory.makeBasicGraphicMarkup(
				graphic(GraphicType.Point, null, "6", 5, 5), 1, true).getClass());
	}

	@Test
	void pointsAreScaledDownAndBadIdsMakeTheMarkupReadOnly() {
		PresentationObject length = ROIFactory.makeBasicGraphicMarkup(
				graphic(GraphicType.PolyLine, DordarexSubType.Length, "x1", 10, 20, 110, 20), 2, true);
		// At factor 2, x values 10 and 110 become 5 and 55, and y 20 becomes 10.
		assertArrayEquals(new double[] { 5, 55 }, ((PointSequence) length).getXCoordinates(), 1e-9);
		assertArrayEquals(new double[] { 10, 10 }, ((PointSequence) length).getYCoordinates(), 1e-9);
		// The id x1 is not a number, so the overlay cannot be edited.
		assertFalse(length.isEditable());

		// only two-dimensional graphic data is read
		GraphicObject threeD = graphic(GraphicType.Point, null, "7", 1, 2, 3);
		threeD.setGraphicDimensions(3);
		assertNull(ROIFactory.makeBasicGraphicMarkup(threeD, 1, true));
	}
}
