package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.listtext.dicomobject.type.DordarexSubType;
import com.renvorio.pacs.math.Matrix2d;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Vector2d;

/**
 * Overlay for displaying a rectangle on the image.
 */
public class RectangleOverlayMPR extends StatisticsPresentationObject implements
		PointSequence, IGraphicObjectContainer, IAreaOverlay {

	/**
	 * Top-left corner of the rectangle. This is where the mouse click that started the creation of the rectangle took place.
	 */
	protected double[] o;
	
	/**
	 * Length of the rectangle along the width orientation vector. This is how far the corner of the base rectangle travels
	 * while using the handle 1, when handle 0 is fixed.
	 */
	protected double w;
	
	/**
	 * Length of the rectangle along the height orientation vector. This is how far the corner of the base rectangle travels
	 * while using the handle 2, when handle 0 is fixed.
	 */
	protected double h;
	
	/**
	 * Screen coordinate x of corner 0 (origin) of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p0x;
	
	/**
	 * Screen coordinate y of corner 0 (origin) of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p0y;
	
	/**
	 * Screen coordinate x of corner 1 of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p1x;
	
	/**
	 * Screen coordinate y of corner 1 of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p1y;
	
	/**
	 * Screen coordinate x of corner 2 of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p2x;
	
	/**
	 * Screen coordinate y of corner 2 of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p2y;
	
	/**
	 * Screen coordinate x of corner 3 of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p3x;
	
	/**
	 * Screen coordinate y of corner 3 of the final rectangle. This value is to be used by the renderer of the overlay.
	 * The rendering is done on screen coordinates (converted from image coordinates before the rendering).
	 */
	protected int p3y;
	
	/**
	 * The image region object manages the polygon, used to calculate the statistics.
	 */
	private ImageRegion imageRegion = new ImageRegion(this);

	/**
	 * Matrix transforming coordinates in the image reference system into base rectangle reference system.
	 */
	private Matrix2d conversionMatrix;
	
	/**
	 * Matrix transforming coordinates in the base rectangle reference system into image reference system.
	 */
	private Matrix2d inversionMatrix;

	/**
	 * Constructs a new rectangle overlay.
	 */
	public RectangleOverlayMPR() {
		super("Rectangle"); //$NON-NLS-1$
		o = new double[2];
		o[0] = o[1] = 0;
		h = w = 0;
		setNormalizedOrientationVectors(1, 0, 0, 1);
	}

	/**
	 * Constructs a new rectangle overlay.
     * @param ox Top left column.
     * @param oy Top left row.
     * @param topRightX Top right column.
     * @param topRightY Top right row.
     * @param bottomLeftX Bottom left column.
     * @param bottomLeftY Bottom left row.
     * @param spacing The spacing mode.
     */
	public RectangleOverlayMPR(double ox, double oy, double topRightX, double topRightY, double bottomLeftX, double bottomLeftY,
					AnnotationUnits spacing) {
		this();
		o[0] = ox;
		o[1] = oy;
		final Vector2d widthOrientationVector = new Vector2d(topRightX - ox, topRightY - oy);
        final Vector2d heightOrientationVector = new Vector2d(bottomLeftX - ox, bottomLeftY - oy);
        this.w = widthOrientationVector.length();
        this.h = heightOrientationVector.length();
		setSpacing(spacing);
		makeHandles();
		widthOrientationVector.normalize();
		heightOrientationVector.normalize();
		setNormalizedOrientationVectors(widthOrientationVector.x, widthOrientationVector.y, heightOrientationVector.x, heightOrientationVector.y);
	}

	/**
	 * Construct a new rectangle overlay with additional drawing flags.
     * @param ox Top left column.
     * @param oy Top left row.
     * @param topRightX Top right column.
     * @param topRightY Top right row.
     * @param bottomLeftX Bottom left column.
     * @param bottomLeftY Bottom left row.
	 * @param spacing The spacing mode.
     * @param solid true if as solid rectangle shall be drawn.
     * @param shutterMode true if this overlay is used as shutter. 
     */
	public RectangleOverlayMPR(double ox, double oy, double topRightX, double topRightY, double bottomLeftX, double bottomLeftY,
					AnnotationUnits spacing, boolean solid, boolean shutterMode) {
		this(ox, oy, topRightX, topRightY, bottomLeftX, bottomLeftY, spacing);
		setSolid(solid);
		setShutterMode(shutterMode);
	}

	/**
	 * The list is closed: five points with the origin repeated last. Corners run origin, origin+w,
	 * origin+w+h, origin+h.
	 */
	@Override
	public double[] getXCoordinates() {
		return new double[]{
				o[0],
				o[0] + getWidthOrientationVectorX() * w,
				o[0] + getWidthOrientationVectorX() * w + getHeightOrientationVectorX() * h,
				o[0] + getHeightOrientationVectorX() * h,
				o[0]
			};
	}

	@Override
	public double[] getYCoordinates() {
		return new double[]{
				o[1],
				o[1] + getWidthOrientationVectorY() * w,
				o[1] + getWidthOrientationVectorY() * w + getHeightOrientationVectorY() * h,
				o[1] + getHeightOrientationVectorY() * h,
				o[1]
		};
	}

	@Override
	public int getPointCount() {
		return 5;
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing, boolean isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		makeHandles();
	}

	/**
	 * Creates the handles for this rectangle.
	 */
	protected void makeHandles() {
		handles = new PresentationHandle[5];
		handles[0] = new PresentationHandle(p0x, p0y); // rect grows from here
		handles[1] = new PresentationHandle(p1x, p1y);
		// Handle indices are not in corner order: handle 2 sits on corner 3 (origin plus height)
		// and handle 3 on corner 2 (the opposite corner), which matches the cases in
		// handleInteraction.
		handles[2] = new PresentationHandle(p3x, p3y);
		handles[3] = new PresentationHandle(p2x, p2y);
		// The translation handle sits at the integer mean of the four screen corners, so integer
		// division truncates it by up to one pixel.
		handles[4] = new TranslationHandle(
						(p0x + p1x + p2x + p3x) / 4, 
						(p0y + p1y + p2y + p3y) / 4);
		translationHandleIndex = 4;
	}

	@Override
	protected void toScreen() {
		double[] x = getXCoordinates();
		double[] y = getYCoordinates();
		double[] p = {x[0], y[0]};
		p = toScreen(p);
		p0x = (int) p[0];
		p0y = (int) p[1];
		p[0] = x[1];
		p[1] = y[1];
		p = toScreen(p);
		p1x = (int) p[0];
		p1y = (int) p[1];
		p[0] = x[2];
		p[1] = y[2];
		p = toScreen(p);
		p2x = (int) p[0];
		p2y = (int) p[1];
		p[0] = x[3];
		p[1] = y[3];
		p = toScreen(p);
		p3x = (int) p[0];
		p3y = (int) p[1];
		handles[0].setPosition(p0x, p0y);
		handles[1].setPosition(p1x, p1y);
		handles[2].setPosition(p3x, p3y);
		handles[3].setPosition(p2x, p2y);
		handles[4].setPosition((p0x + p1x + p2x + p3x) / 4,	(p0y + p1y + p2y + p3y) / 4);
		bounds.x = Math.min(Math.min(p0x, p1x), Math.min(p2x, p3x)) - PresentationHandle.HANDLE_SIZE;
		bounds.y = Math.min(Math.min(p0y, p1y), Math.min(p2y, p3y)) - PresentationHandle.HANDLE_SIZE;
		bounds.width = Math.max(Math.max(p0x, p1x), Math.max(p2x, p3x))
				- Math.min(Math.min(p0x, p1x), Math.min(p2x, p3x))
				+ 2 * PresentationHandle.HANDLE_SIZE;
		bounds.height = Math.max(Math.max(p0y, p1y), Math.max(p2y, p3y))
				- Math.min(Math.min(p0y, p1y), Math.min(p2y, p3y))
				+ 2 * PresentationHandle.HANDLE_SIZE;
		
		// if this overlay is attached to a label rebuild text
		if ((ownedCompanions != null) && (ownedCompanions.length > 0)) {
			if ((ownedCompanions[0] != null) && (spacingType == AnnotationUnits.Pixel)) {
				// The statistics are only rebuilt once after a shape change, and only when the
				// image window is available.
				if (shapeChanged && (getImageState().getWindow() != null)) {
					shapeChanged = false;
					
					// w and h may be negative after a drag past the origin, so their absolute
					// values are used for perimeter, area and size.
					double perimeter = 2 * (Math.abs(w) * getDataPixelSizeX() + Math.abs(h) * getDataPixelSizeY());
					double area = getArea();
					
					final IImageRegionProperties stats = updateHistogram(imageRegion);
					final List<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>();
					overlayInformationList.add(createAreaInformation(area));
					overlayInformationList.add(createOverlayInformation(OverlayInformationID.PERIMETER, perimeter));
					overlayInformationList.add(createWidthHeightInformation());
					setNonEditableAnnotation(overlayInformationList, stats);
				}
			}
		}
		
		if (isShutter()) {
			if (shutterMask == null)
				shutterMask = new LRShutter(shutterValue);
			
			shutterMask.update(this);
		}
	}

	/**
	 * Creates an overlay information containing the rectangle width and height.
	 * @return An overlay information.
     * @see OverlayInformation#OverlayInformation(OverlayInformationID, double, DimensionUnit, double, DimensionUnit) 
     * @see OverlayInformationID#WIDTH_HEIGHT
	 */
	private OverlayInformation createWidthHeightInformation() {
		return new OverlayInformation(OverlayInformationID.WIDTH_HEIGHT,
									  Math.abs(w) * getDataPixelSizeX(),	dimensionUnit(),
									  Math.abs(h) * getDataPixelSizeY(), dimensionUnit());
	}

	@Override
	public double getArea() {
		return Math.abs(w * h) * getDataPixelSizeX() * getDataPixelSizeY();
	}

	@Override
	public boolean isROI() {
		return !isShutter();
	}

	@Override
	protected void paintShape(BufferedImageHolder bi, boolean isSolid) {
		// The shutter mask is only applied to a finished, unselected rectangle, so the full image
		// stays visible while it is being edited.
		if (isShutter() && !isSelected() && isCompleted())
			((LRShutter) shutterMask).applyShutter(bi.getImageArray(), bi.width, bi.height);

		int[] xc = {p0x, p1x, p2x, p3x, p0x };
		int[] yc = {p0y, p1y, p2y, p3y, p0y };
		PolygonPainter.paintShape(bi, this, xc, yc, isSolid);
	}

	/**
	 * The origin and the dragged point are both taken into the base system before the switch,
	 * because w and h are lengths measured along the orientation vectors and not along image x and
	 * y.
	 */
	@Override
	protected void handleInteraction(int hind, double[] coords) {
		// convert all points to the base rectangle reference system
		final double[] convertedOrigin = o.clone();
		// The copies are needed because transform works in place, and o and coords must keep their
		// image coordinates.
		final double[] convertedCoords = coords.clone();
		conversionMatrix.transform(convertedOrigin);
		conversionMatrix.transform(convertedCoords);
		
		// Converted coordinates are in the base rectangle system, where the width axis is x and
		// the height axis is y, so each handle only moves along these two axes.
		switch (hind) {
			// Handle 0 moves the origin; the opposite corner stays fixed, so w and h shrink by how
			// far the origin moved in the base system. Example: with w = 10, origin at 0 and
			// handle moved to 3, w becomes 0 + 10 - 3 = 7.
			case 0:
				o = coords.clone();
				w = convertedOrigin[0] + w - convertedCoords[0];
				h = convertedOrigin[1] + h - convertedCoords[1];
				break;
			// Handle 1 keeps its x as the new width end and takes its y as the new origin row, so
			// the origin's base y follows the drag and is mapped back to image coordinates.
			case 1:
				w = convertedCoords[0] - convertedOrigin[0];
				h = convertedOrigin[1] + h - convertedCoords[1];
				convertedOrigin[1] = convertedCoords[1];
				inversionMatrix.transform(convertedOrigin);
				o = convertedOrigin;
				break;
			// Handle 2 mirrors handle 1: its y sets the new height end and its x becomes the new
			// origin column.
			case 2:
				h = convertedCoords[1] - convertedOrigin[1];
				w = convertedOrigin[0] + w - convertedCoords[0];
				convertedOrigin[0] = convertedCoords[0];
				inversionMatrix.transform(convertedOrigin);
				o = convertedOrigin;
				break;
			// Handle 3 is the corner opposite the origin, so only w and h change and o stays put.
			case 3:
				h = convertedCoords[1] - convertedOrigin[1];
				w = convertedCoords[0] - convertedOrigin[0];
				break;
			// The translation handle sits at the centre, so the origin is placed half a width and
			// half a height back from the drag point along the two orientation vectors.
			case 4:
				o[0] = coords[0] - getWidthOrientationVectorX() * w / 2 - getHeightOrientationVectorX() * h / 2;
				o[1] = coords[1] - getWidthOrientationVectorY() * w / 2 - getHeightOrientationVectorY() * h / 2;
				break;
		}

		toScreen();
		setSaved(false);
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		int rv = step;

		// Step 1 fixes the width direction to screen horizontal and centres the rectangle on the
		// click; step 2 hands the drag to handle 2; any later step ends placement.
		switch (step) {
			case 1:
				// align the width orientation with the horizontal screen direction
				setWidthOrientationVector(OverlayTransformationUtils.getHorizontalOrientationVector(this));
				handleDragged(4, coords);
				rv++;
				break;
			case 2:
				activeHandleIndex = 2;
				rv++;
				break;
			default:
				rv = -1;
				break;
		}

		if (rv == -1) {
			TextOverlay annotation = createAnnotation();
			if (annotation != null)
				annotation.setVisible(getTextAnnotationLevel().isTextAnnotationVisible());
		}

		return rv;
	}

	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(120, "ROI"); //$NON-NLS-1$
	}

	@Override
	public boolean supportsHistogram() {
		return true;
	}

	@Override
	public boolean isInside(int x, int y) {
		// The point is made relative to the origin before it goes into the base system, so it
		// falls inside when 0..w and 0..h hold on each axis. A negative w or h swaps the bounds.
		final double[] coords = new double[]{x - o[0], y - o[1]};
		conversionMatrix.transform(coords);
		
		boolean res;
		
		if (w > 0)
			res = (0 <= coords[0]) && (coords[0] <= w);
		else
			res = (0 >= coords[0]) && (coords[0] >= w);
		if (h > 0)
			res &= (0 <= coords[1]) && (coords[1] <= h);
		else
			res &= (0 >= coords[1]) && (coords[1] >= h);
		
		return res;
	}

	@Override
	public void createBoundingShape() {
		toScreen();
		
		// The path goes round and then back the other way, so the hollow case with 9 points covers
		// only the outline; the solid case uses the first 5 points for the filled area.
		int[] xpoints = new int[]{p0x, p1x, p2x, p3x, p0x, p3x, p2x, p1x, p0x};
		int[] ypoints = new int[]{p0y, p1y, p2y, p3y, p0y, p3y, p2y, p1y, p0y};
		
		Polygon polygon;
		if (isSolid())
			polygon = new Polygon(xpoints, ypoints, 5);
		else
			polygon = new Polygon(xpoints, ypoints, 9);
		
		outBounds = Collections.singletonList(polygon);
	}

	@Override
	public boolean useBBoxOnly() {
		return false;
	}

	@Override
	public List<GraphicObject> storeROI() {
		final List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
		final double[] x = this.getXCoordinates();
		final double[] y = this.getYCoordinates();
		final int pointCount = x.length;
		final float[] data = new float[2 * pointCount];
		int index;
		for (index = 0; index < pointCount; index++) {
			data[2 * index] = (float) x[index];
			data[2 * index + 1] = (float) y[index];
		}
		
		final GraphicObject go = createGraphicObject();
		// The rectangle subtype is only stored when the width axis lies along an image axis;
		// otherwise the shape is kept only as a polyline.
		if (isParaxial())
			go.setDordarexSubType(DordarexSubType.Rectangle);
		go.setGraphicType(GraphicType.PolyLine);
		go.setGraphicData(data);
		go.setNumberOfGraphicPoints(pointCount);
		
		retList.add(go);
		
		return retList;
	}

	@Override
	public SyncablePresentationObject cloneAll() {
		SyncablePresentationObject po = null;
		try {
			po = (SyncablePresentationObject) this.clone();
			super.cloneReferences(po);
			final RectangleOverlayMPR ro = (RectangleOverlayMPR) po;
			// A fresh region and origin array are needed, because clone() shares o and imageRegion
			// with the source.
			ro.imageRegion = new ImageRegion(ro);
			ro.setClonedParameters(ReferencedObjectsCloning.clone(this.o));
			ro.setNormalizedOrientationVectors(getWidthOrientationVectorX(), getWidthOrientationVectorY(), getHeightOrientationVectorX(), getHeightOrientationVectorY());
		} catch (Exception e) {
			log.error("clone error", e); //$NON-NLS-1$
		}
		return po;
	}

	/**
	 * Sets cloned variables in this cloned object.
	 * 
	 * @param orgn Origin of the cloned object.
	 */
    private void setClonedParameters(double[] orgn) {
        o = orgn;
    }

	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay, IOverlayPointModifier modifier) {
		final RectangleOverlayMPR other = (RectangleOverlayMPR) baseOverlay;
		
		o = modifier.convert(other.o);
		final Vector2d otherWidthOrientationVector = OverlayTransformationUtils.updateOrientationVector(modifier, other.getWidthOrientationVectorX(), other.getWidthOrientationVectorY(), other.w);
		w = otherWidthOrientationVector.length();
		final Vector2d otherHeightOrientationVector = OverlayTransformationUtils.updateOrientationVector(modifier, other.getHeightOrientationVectorX(), other.getHeightOrientationVectorY(), other.h);
		h = otherHeightOrientationVector.length();
		// if the transformed orientation vectors indicate a mirrored orientation, negate the height length
		if (((otherHeightOrientationVector.x * -otherWidthOrientationVector.y) < 0) || ((otherHeightOrientationVector.y * otherWidthOrientationVector.x) < 0))
			h *= -1;
		setWidthOrientationVector(otherWidthOrientationVector);
	}
	
	@Override
	public boolean isInterceptionAt(int index) {
		return false;
	}
	
	/**
	 * Sets the width orientation vector. The input vector is assumed to be oriented horizontally on the screen (left to right).
	 * The height orientation vector is calculated in coordination with the width orientation vector in order to always make the handles
	 * lay horizontally and vertically on the screen (for every rotation and flip this corresponds to handles 0 and 1, and handles 0 and
	 * 2, making the rectangle always parallel to the edge of the screen).
	 * 
	 * @param orientationVector New width orientation vector.
	 */
	private void setWidthOrientationVector(Vector2d orientationVector) {
		orientationVector.normalize();
		final double x = orientationVector.x;
		final double y = orientationVector.y;
		// The width vector is taken to screen space, turned by 90 degrees and taken back, so the
		// height axis is always perpendicular on screen even when the image is rotated or flipped.
		Vector2d screenVector = OverlayTransformationUtils.convertOrientationVectorToScreen(this, x, y);
		screenVector = new Vector2d(-screenVector.y, screenVector.x);
		Vector2d verticalOrientationVector = OverlayTransformationUtils.convertOrientationVectorToImage(this, screenVector.x, screenVector.y);
		verticalOrientationVector.normalize();
		setNormalizedOrientationVectors(x, y, verticalOrientationVector.x, verticalOrientationVector.y);
	}
	
	/**
	 * Sets the width and height orientation vectors. The vectors must be normalized.
	 * 
	 * @param widthOrientationVectorX X component of the width orientation vector.
	 * @param widthOrientationVectorY Y component of the width orientation vector.
	 * @param heightOrientationVectorX X component of the height orientation vector.
	 * @param heightOrientationVectorY Y component of the height orientation vector.
	 */
	private void setNormalizedOrientationVectors(double widthOrientationVectorX, double widthOrientationVectorY, double heightOrientationVectorX, double heightOrientationVectorY) {
		// The columns are the width and height orientation vectors, so this matrix maps base
		// coordinates (w, h) to image offsets; the getters below read the vectors back from its
		// entries. Parallel vectors give a singular matrix, which conversionMatrix cannot invert.
		inversionMatrix = new Matrix2d(widthOrientationVectorX, heightOrientationVectorX, widthOrientationVectorY, heightOrientationVectorY);
		conversionMatrix = new Matrix2d(inversionMatrix);
		conversionMatrix.invert();
	}
	
	private double getWidthOrientationVectorX() {
		return inversionMatrix.m00;
	}
	
	private double getWidthOrientationVectorY() {
		return inversionMatrix.m10;
	}
	
	private double getHeightOrientationVectorX() {
		return inversionMatrix.m01;
	}
	
	private double getHeightOrientationVectorY() {
		return inversionMatrix.m11;
	}
	
	/**
	 * Returns true if the rectangle is parallel to the x and y vectors.
	 */
	private boolean isParaxial() {
		return 	(DoubleEquals.equals(Math.abs(getWidthOrientationVectorX()), 1) && DoubleEquals.equals(getWidthOrientationVectorY(), 0))
			||	(DoubleEquals.equals(getWidthOrientationVectorX(), 0) && DoubleEquals.equals(Math.abs(getWidthOrientationVectorY()), 1));
	}
	
}
