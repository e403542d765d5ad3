package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.module.ps.TextObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.HorizontalJustification;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.DoubleRectangle;
import com.dordarex.jvision.overlay.curve.CurveOverlay;

import java.util.ArrayList;
import java.util.List;

public class ROIFactory {

	private static final ALogger log = ALogger.getLogger(ROIFactory.class);

	/**
	 * Returns null for any overlay type not listed here, so callers must handle a null result.
	 */
	public static PresentationObject getInstance(OverlayType type) {
		if (OverlayType.ANGLE == type) {
			return new AngleOverlay();
		}
		if (OverlayType.COBB_ANGLE == type) {
			return new CobbAngleOverlay();
		}
		if (OverlayType.ARROW == type) {
			return new ArrowOverlay();
		}
		if (OverlayType.TEXT == type) {
			return new TextOverlay();
		}
		if (OverlayType.CIRCLE == type) {
			return new CircleOverlay();
		}
		if (OverlayType.CIRCLE_3POINT == type) {
			return new Circle3PointOverlay();
		}
		if (OverlayType.ELLIPSE == type) {
			return new EllipseOverlay();
		}
		if (OverlayType.ADD_FREEHAND_POLYGON == type) {
			return new ClosedFreehandPolygonOverlay(ClosedFreehandPolygonOverlay.SEGMENTATION_STRUCTURE_POLYGON_COLOR);
		}
		if (OverlayType.REMOVE_FREEHAND_POLYGON == type) {
			return new ClosedFreehandPolygonOverlay(ClosedFreehandPolygonOverlay.SEGMENTATION_REMOVE_CONTOUR_POLYGON_COLOR);
		}
		if (OverlayType.RECTANGLE == type) {
			return new RectangleOverlayMPR();
		}
		if (OverlayType.POLYGON == type) {
			return new PolygonOverlay();
		}
		if (OverlayType.POLY_MARKER == type) {
			return new PolygonMarkerOverlay();
		}
		if (OverlayType.CURVE == type) {
			return new CurveOverlay();
		}
		if (OverlayType.LENGTH == type) {
			return new LengthOverlay();
		}
		if (OverlayType.NORMAL_DISTANCE == type) {
			return new NormalDistanceOverlay();
		}
		if (OverlayType.RATIO == type) {
			return new RatioOverlay();
		}
		if (OverlayType.BIDIMENSIONAL_LENGTH == type) {
			return new BidimensionalLengthOverlay();
		}
		if (OverlayType.HORIZONTAL_DISTANCE == type) {
			return new HorizontalDistanceOverlay();
		}
		if (OverlayType.CENTERLINE == type) {
			return new CenterlineOverlay();
		}
		if (OverlayType.DOUBLE_CENTERLINE == type) {
			return new DoubleCenterlineOverlay();
		}
		if (OverlayType.LEFT == type) {
			return new LeftMarkerPolygonOverlay();
		}
		if (OverlayType.RIGHT == type) {
			return new RightMarkerPolygonOverlay();
		}
		if (OverlayType.STRAIGHTEN_IMAGE == type) {
			return new StraightenImageLineOverlay();
		}
		if (OverlayType.MAGNETIC_CONTOUR == type) {
			return new MagneticContourOverlay();
		}

		return null;
	}

	public static PresentationObject makeLinkedGraphicMarkup(GraphicObject go, int downScaleFactor,
			PresentationObject parent, boolean isSaved) {
		PresentationObject ret = null; 

		// the ID prefix tells histogram (H) from data profile (P)
		String id = go.getDordarexROIID();
		// The ID must be non-null; the first character picks a histogram ("H") or a data profile
		// ("P"), and the rest must parse as an int or parsing throws.
		id = id.trim();

		// get the scale factor
		double scale = 1f/(double)downScaleFactor;	

		float gd[] = go.getGraphicData();
		int pointCount = go.getNumberOfGraphicPoints();
		double pos[] = go.getDordarexPositionData();

		// HISTOGRAM
		if (id.startsWith("H")) {
			id = id.substring(1);

			if (pos == null) {
				double x = gd[0]*scale;
				double y = gd[1]*scale;
				// Without stored position data, the histogram box runs from the first point to
				// point pointCount-3, so graphic data needs at least three points.
				double w = gd[2*(pointCount-3)]*scale-x;
				double h = gd[2*(pointCount-3)+1]*scale-y;
				ret = new HistogramOverlay(null, x, y, w, h,
						AnnotationUnits.Pixel, OverlayContainer.AnchorPosition.TOPLEFT, true);
			} else {
				double x = pos[0]*scale;
				double y = pos[1]*scale;
				double w = pos[2]*scale;
				double h = pos[3]*scale;
				
				DoubleRectangle relativePosition = new DoubleRectangle(x, y, w, h);
				ret = new HistogramOverlay(relativePosition, AnnotationUnits.Pixel, OverlayContainer.AnchorPosition.TOPLEFT, true);
			}
			
			((HistogramOverlay)ret).setAutoScaleX(true);
			ret.setID(Integer.parseInt(id));
		}


		// DATA PROFILE
		if (id.startsWith("P")) {
			id = id.substring(1);

			if (pos == null) {
				// The data profile anchors on the last point and takes its size from point
				// pointCount-3, which is the opposite corner from the one the histogram branch
				// uses.
				double x = gd[pointCount*2-2]*scale;
				double y = gd[pointCount*2-1]*scale;
				double w = gd[pointCount*2-6]*scale-x;
				double h = gd[pointCount*2-5]*scale-y;
				ret = new DataProfile(x, y, w, h, AnnotationUnits.Pixel, OverlayContainer.AnchorPosition.TOPLEFT);
			} else {
				double x = pos[0]*scale;
				double y = pos[1]*scale;
				double w = pos[2]*scale;
				double h = pos[3]*scale;
				
				DoubleRectangle relativePosition = new DoubleRectangle(x, y, w, h);
				ret = new DataProfile(relativePosition, AnnotationUnits.Pixel, OverlayContainer.AnchorPosition.TOPLEFT);
			}
			ret.setID(Integer.parseInt(id));
		}

		if (ret != null) {
			ret.initSaved(isSaved);
		}

		return ret;
	}


	/** Instead of creating a special GraphicObject ROI, you can generate a 
	 *  tailor made one out of the basic set with this method. 
	 * @param go The GraphicObject which is to be interpreted
	 * @param downScaleFactor
	 * 		Points from object are divided by this parameter
	 * @param savedStatus
	 * 		Use this to set the status to "saved" on this roi
	 * @return The generated ROI
	 */
	public static PresentationObject makeBasicGraphicMarkup(GraphicObject go, int downScaleFactor, boolean savedStatus) {
		final double scale = 1.0 / downScaleFactor;

		final PresentationObject ret;
		// Only 2D graphic data is interpreted, since every point is read as an x,y pair below.
		if( go.getGraphicDimensions()!=2 ) return null;
		
		final String id = go.getDordarexROIID();
		final float gd[] = go.getGraphicData();
		final int pointCount = go.getNumberOfGraphicPoints();
		
		final GraphicType type = go.getGraphicType();
		final boolean filled = YN.Yes==go.getGraphicFilled();
		final AnnotationUnits spacing = go.getGraphicAnnotationUnits();
		
		final double[] x = new double[pointCount], y = new double[pointCount];

		for (int i=0; i<pointCount; i++) {
			x[i] = gd[i*2]*scale;
			y[i] = gd[i*2+1]*scale;
		}
		
		switch( type ) {
		case Point:
			ret = new PointOverlay(x[0],y[0], spacing);
		break;
		
		// A polyline with a private subtype is rebuilt as the matching measurement overlay, which
		// reads control points at fixed indices, so the stored point count must reach the highest
		// index used.
		case PolyLine:	// possible MarkerROIs have the type POLYLINE
		{
			final DordarexSubType privateSubtype = go.getDordarexSubType();
			if (privateSubtype != null) {
				
				switch (privateSubtype) {
				case Marker:
					ret = new NonResizableMarkerPolygonOverlay(x, y, spacing, filled);
					break;
				case MarkerLeft:
					ret = new LeftMarkerPolygonOverlay(x, y, spacing, filled);
					break;
				case MarkerRight:
					ret = new RightMarkerPolygonOverlay(x, y, spacing, filled);
					break;
				case Length:
					ret = new LengthOverlay(x[0], y[0], x[1], y[1], spacing);
					break;
				case NormalDistance:
					ret = new NormalDistanceOverlay(x[0], y[0], x[1], y[1], x[2], y[2], spacing);
					break;
				case Arrow:
					ret = new ArrowOverlay(x[0], y[0], x[1], y[1], spacing);
					break;
				case Angle:
					ret = new AngleOverlay(x[0], y[0], x[1], y[1], x[2], y[2], x[3], y[3], spacing);
					break;
				case CobbAngle:
					// For a Cobb angle the two lines are the last four points and point 2 is
					// passed as an extra point; a shorter point list throws here.
					ret = new CobbAngleOverlay(x[pointCount - 4], y[pointCount - 4],
							x[pointCount - 3], y[pointCount - 3],
							x[pointCount - 2], y[pointCount - 2],
							x[pointCount - 1], y[pointCount - 1],
							x[2], y[2], spacing);
					break;
				case Ratio:
					ret = new RatioOverlay(x[0], y[0], x[1], y[1], x[2], y[2], x[3], y[3], spacing);
					break;
				case BidimensionalLength:
					ret = new BidimensionalLengthOverlay(x[0], y[0], x[1], y[1], x[2], y[2], x[3], y[3], spacing);
					break;
				case HorizontalDistance:
					// Point 2 is skipped on purpose; the horizontal distance is rebuilt from
					// points 0, 1 and 3.
					ret = new HorizontalDistanceOverlay(x[0], y[0], x[1], y[1], x[3], y[3], spacing);
					break;
				case Centerline:
					ret = new CenterlineOverlay(x[2], y[2], x[3], y[3], x[4], y[4], x[5], y[5], spacing);
					break;
				case DoubleCenterline:
					ret = new DoubleCenterlineOverlay(x[4], y[4], x[5], y[5], x[6], y[6], x[7], y[7],
							x[8], y[8], x[9], y[9], x[10], y[10], x[11], y[11], spacing);
					break;
				case Rectangle:	//only rectangular rois supported
					// Points 0, 1 and 3 are taken as three corners of the rectangle, so only
					// axis-aligned rectangles stored this way come back correctly.
					ret = new RectangleOverlayMPR(x[0], y[0], x[1], y[1], x[3], y[3], spacing, filled, false);
					break;
					
				case MagneticContour:
					// restored as a plain polygon
					ret = new PolygonOverlay(x, y, spacing, filled, false, false);
					break;
				default:
					ret = new PolygonOverlay(x, y, spacing, filled);
				}
			} else {
				ret = new PolygonOverlay(x, y, spacing, filled);
			}
		}
		break;
		
		case Interpolated:
			ret = new CurveOverlay(x, y, spacing, filled);
		break;
		
		case Circle:
			ret = new CircleOverlay(x[0], y[0], x[1], y[1], spacing, filled);
		break;
		
		case Ellipse: {
			/* the mid-point is not stored in the GraphicObject, so it is computed
			 * from the first two points
			 */
			double mx = (x[0]+x[1])/2.0;
			double my = (y[0]+y[1])/2.0;
			ret = new EllipseOverlay(mx, my, x[0], y[0], x[2], y[2], spacing, filled);
		}
		break;
		
		default:
			ret = null;
		break;
		}

		// A missing or unparsable ID still returns the overlay, but it is made read-only instead
		// of being dropped.
		if (id != null &&
			ret != null) 
		{
			try {
				ret.setID(Integer.parseInt(id.trim()));
			} catch (NumberFormatException e) {
				log.error("Group ID, could not be parsed", e);
				ret.setEditable(false);
			}
		} else  if( ret!=null ){
			ret.setEditable(false);
		}

		if (ret!=null) ret.initSaved( savedStatus );
		
		return ret;
	}
	
	/** Generates a text (with anchor point if desired) from a TextObject. 
	 * @param to 
	 * 		TextObject which is to be read out
	 * @param downScaleFactor
	 * @param savedStatus
	 * 		Use this to set the status to "saved" on this roi
	 */
	public static Iterable<PresentationObject> makeTextMarkup(TextObject to, int downScaleFactor, boolean savedStatus) {
		List<PresentationObject> result = new ArrayList<PresentationObject>(2);
		boolean isEditable = true;
		
		try {
			// get the scale factor for the parent image
			final double scale = 1 / (double) downScaleFactor;
			AnnotationUnits spacing = to.getBoundingBoxAnnotationUnits();
			final AnnotationUnits apSpacing = to.getAnchorPointAnnotationUnits();
			String text = to.getUnformattedTextValue();
			
			if( text == null ) text = "";
			
			double x1 = 0;
			double y1 = 0;
			double x2 = 0;
			double y2 = 0;
			double apx = 0;
			double apy = 0;
			
			final boolean apPresent = to.getAnchorPoint() != null;
			final boolean bbPresent;
			boolean apVisible = false;
			AnnotationUnits spc = null;			// ... spc / spacing has to match bb 
			
			HorizontalJustification align = to.getBoundingBoxTextHorizontalJustification();
			
			// first time extraction
			if (apPresent) {
				// The anchor point is used as the text position only while no bounding box exists;
				// a bounding box overwrites x1/y1 and the units below.
				apx = x1 = to.getAnchorPoint()[0] * scale;
				apy = y1 = to.getAnchorPoint()[1] * scale;
				apVisible = YN.Yes==to.getAnchorPointVisiblity();
				
				spc = apSpacing;
			}
			
			bbPresent = to.getBoundingBoxTopLeftHandCorner() != null;
			
			// and again...
			if (bbPresent) {
				x1 = to.getBoundingBoxTopLeftHandCorner()[0] * scale;
				y1 = to.getBoundingBoxTopLeftHandCorner()[1] * scale;
				x2 = to.getBoundingBoxBottomRightHandCorner()[0] * scale;
				y2 = to.getBoundingBoxBottomRightHandCorner()[1] * scale;
				spc = spacing;
			}
			
			// now compose the rois...
			final PresentationObject ret;
			
			// if the bb is defined, always work it into a text roi, which will
			// have an arrow pointing to the anchor point if that is visible
			if (bbPresent) {
				ret = new TextOverlay(x1, y1, x2 - x1, y2 - y1, text, spc, false, align);
				
				if (apPresent && apVisible) {
					// The arrow starts at the centre of the box, e.g. corners (10,20) and (30,40)
					// give a start at (20,30), and it points to the anchor.
					ArrowOverlay ap = new ArrowOverlay((x1 + x2) / 2.0, (y1 + y2) / 2.0, apx, apy, apSpacing);
					ap.addAnnotation((TextOverlay) ret, true);
					result.add(ap);
				}
			} else {
				// if there is no bb however, there are several options:
				if (apVisible) {
					/* If the ap is visible, we need an arrow-ROI to define it and a
					 * text object which will be attached to the arrow, placed
					 * slightly off the anchor point.
					 */
					final ArrowOverlay ap;
					
					// Display units are fractions of the view, so the text is offset by 0.1; other
					// units use an offset of 40 below the anchor.
					if (spc == AnnotationUnits.Display) {
						ret = new TextOverlay(x1, y1 + 0.1, 0, 0, text, null, spc, false, align, null);
						ap = new ArrowOverlay(x1, y1 + 0.1, x1, y1, apSpacing);
					} else {
						ret = new TextOverlay(x1, y1 + 40, 0, 0, text, null, spc, false, align, null);
						ap = new ArrowOverlay(x1, y1 + 40, x1, y1, apSpacing);
					}
					// add the textObject as dependent on the arrow
					ap.addAnnotation((TextOverlay)ret, true);
					result.add(ap);
				} else {
					/* If the ap is not visible (or nonexistent), there will be no 
					 * Arrow, so only the text is placed at the position
					 */
					ret = new TextOverlay(x1, y1, 0, 0, text, null, spc, false, align, null);
				}
			}

			// If this is a DordarexROI, we apply an ID, otherwise not editable
			final String id = to.getDordarexROIID();
	
			if (id != null) {
				try {
					ret.setID(Integer.parseInt(id.trim()));
				} catch (NumberFormatException e) {
					log.error("Group ID, could not be parsed", e);
					isEditable = false;
				}
			} else {
				isEditable = false;
			}
				
				
			result.add(ret);
		} catch (Exception e) {
			log.error("Exception occured during makeTextROI(): ", e);
			result.clear();
		}
		
		// Saved state and editability are applied to the arrow as well as the text, so a bad ID
		// makes both read-only.
		for (PresentationObject po : result) {
			po.initSaved(savedStatus);
			po.setEditable(isEditable);
		}

		return result;
	}	

}
