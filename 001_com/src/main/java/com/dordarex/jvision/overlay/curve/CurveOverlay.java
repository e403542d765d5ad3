/*
 * Keeps the control points of an interpolated curve in an ICurve in image coordinates, and mirrors
 * them as integer screen positions in scrPointX/scrPointY that drive the handles, the bounds and
 * the painter. Interactive drawing goes through setPoint, which appends points until a click lands
 * near the first point or near the previously placed point, and then ends the curve. toScreen
 * recomputes the screen points, handles, bounds, sampling metrics and painter state, plus
 * area/perimeter or length annotations, and the editing paths call it after each change. The
 * closed flag decides whether measurements report area or length, whether a histogram is offered
 * and whether the shape may be filled.
 */
package com.dordarex.jvision.overlay.curve;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;
import com.renvorio.pacs.listtext.dicomobject.type.AnnotationUnits;
import com.renvorio.pacs.listtext.dicomobject.type.GraphicType;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.IImageRegionProperties;
import com.dordarex.base.data.ImageRegion;
import com.dordarex.jvision.overlay.BMPShutter;
import com.dordarex.jvision.overlay.BinBMPShutter;
import com.dordarex.jvision.overlay.CurvePainter;
import com.dordarex.jvision.overlay.IExtendedPointSequence;
import com.dordarex.jvision.overlay.IGraphicObjectContainer;
import com.dordarex.jvision.overlay.IMeasurementOverlay;
import com.dordarex.jvision.overlay.IOverlayInformation;
import com.dordarex.jvision.overlay.IOverlayPointModifier;
import com.dordarex.jvision.overlay.ITransformableOverlay;
import com.dordarex.jvision.overlay.IVolumeProjection;
import com.dordarex.jvision.overlay.OverlayInformationID;
import com.dordarex.jvision.overlay.OverlayLengthInformation;
import com.dordarex.jvision.overlay.PresentationHandle;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.overlay.StatisticsPresentationObject;
import com.dordarex.jvision.overlay.TextOverlay;
import com.dordarex.jvision.overlay.TranslationHandle;
import com.dordarex.jvision.path.PolyLine;

import java.awt.Polygon;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;

import javax.vecmath.Point3f;

/**
 * Curve overlay usable as ROI, shutter or measurement; the two sampling adapters wrap the same
 * curve instance the overlay edits.
 */
public class CurveOverlay extends StatisticsPresentationObject implements
        IExtendedPointSequence, IGraphicObjectContainer,
        IMeasurementOverlay, IVolumeProjection{
    /**
     * Control points in image coordinates; samScr and samImg are built on this instance, so
     * replacing it requires new adapters, as clone does.
     */
    private ICurve curve;
    /**
     * Screen-side sampler whose point line feeds the painter; its metric is refreshed in toScreen.
     */
    protected SamplingAdapterScreen samScr;
    /**
     * Image-side sampler supplying millimetre area and length once its data pixel size is set.
     */
    protected SamplingAdapterImage samImg;
    //performance
    protected int[] scrPointX = new int[5];
    /**
     * Screen positions paired by index with scrPointX; the arrays may be longer than the point
     * count and are regrown when too small.
     */
    protected int[] scrPointY = new int[5];
    /**
     * Draws the curve and builds the bounding shape from samScr's points, so it must be updated
     * before either use.
     */
    protected CurvePainter painter = new CurvePainter();

    /**
     * Integer mean of the screen points, where the translation handle sits.
     */
    protected int scrCenterX;
    protected int scrCenterY;
    //if a curve is completed, it can either be a open line or a closed area
    protected boolean closed = false;
    
    /**
     * Region handed to updateHistogram; cloneAll gives a copy its own region bound to the copy.
     */
    private ImageRegion ir = new ImageRegion(this);

    /**
     * Creates a new CurveOverlay using a cubic spline interpolation.
     */
    public CurveOverlay() {
    	// Defaults to cubic spline interpolation.
    	this(new CubicSplineInterpolation());
    }
    
    /**
     * Creates a new CurveOverlay with the specified {@link ICurve}.
     * @param curve the {@link ICurve} to use
     */
    public CurveOverlay(ICurve curve) {
        super("Curve");
        this.curve = curve;
        samScr = new SamplingAdapterScreen(curve);
        samImg = new SamplingAdapterImage(curve);
    }

    /**
     * Initialise the CurveOverlay with a spacing type, but based on coordinates as present in the image.
     * @param x array of x coordinates (in image)
     * @param y array of y coordinates (in image)
     * @param spacing the annotation units
     * @param solid true if closed shape that should be filled (otherwise: line)
     */
    public CurveOverlay(double[] x, double[] y, AnnotationUnits spacing,
            boolean solid) {
        // Same as the five-argument form with shutter mode off.
        this(x, y, spacing, solid, false);
    }
    
	/**
	 * Builds a finished curve from image coordinates; a shutter is never solid and is always
	 * treated as closed.
	 */
	public CurveOverlay(double[] x, double[] y, AnnotationUnits spacing, boolean solid, boolean shutterMode) {
    	this();
		setShutterMode(shutterMode);
		if(!shutterMode)
			setSolid(solid);
		else
			setSolid(false);
		// When first and last coordinates coincide the shape is closed and the repeated last point
		// is dropped, e.g. five pairs with the fifth equal to the first give four control points.
		closed = DoubleEquals.equals(x[0], x[x.length - 1]) && DoubleEquals.equals(y[0], y[y.length - 1]);
        //check if curve ist already a closed path (and the last point is redundant)
        int pointCount = closed ? x.length - 1 : x.length;
		// Forced after pointCount was taken, so an open shutter path keeps all its points but is
		// still closed.
		if(shutterMode)
			closed = true;
        //resize performance arrays for current point count
        if (scrPointX.length < x.length) {
            // Fresh arrays are enough here because every used slot is written below.
            scrPointX = new int[x.length + 5];
            scrPointY = new int[x.length + 5];
        }
        for (int i = 0; i < pointCount; ++i) {
            curve.addPoint((float)x[i], (float)y[i], 0.0f);
            // Seeds screen positions with truncated image coordinates so makeHandles has positions
            // before the first toScreen.
            scrPointX[i] = (int)x[i]; //init performance array (old)
            scrPointY[i] = (int)y[i];
        }
        curve.setClosed(closed);
        setSpacing(spacing);
        // Needs the points above, since handles are sized from the curve's count.
        makeHandles();
	}

	@Override
	public void initPlacement(int x, int y, AnnotationUnits spacing,
			boolean isSolid, boolean inverted) {
		super.initPlacement(x, y, spacing, isSolid, inverted);
		// Rebuilds handles after base placement so they match the current point count.
		makeHandles();
	}

	@Override
	public boolean isROI() {
		// Every non-shutter curve counts as a region of interest.
		return !isShutter();
	}

	/**
	 * Creates one handle per control point at scrPointX/Y plus a TranslationHandle at index count
	 * placed at the integer mean; e.g. screen points (0,0), (10,0), (10,10) give a centre of
	 * (6,3).
	 */
	protected void makeHandles() {
        int count = curve.getCount();
        if(count == 0) {
        	// With no points a single placeholder handle keeps the array non-empty.
        	handles = new PresentationHandle[] { new PresentationHandle(0, 0) };
        	return;
        }
        handles = new PresentationHandle[count + 1];
        //create scr points
        scrCenterX = 0;
        scrCenterY = 0;
        for (int i = 0; i < count; ++i) {
            handles[i] = new PresentationHandle(scrPointX[i], scrPointY[i]);
            scrCenterX += scrPointX[i];
            scrCenterY += scrPointY[i];
        }
        scrCenterX /= count;
        scrCenterY /= count;
        //create handle in the middle of the scr shape
        PresentationHandle translationHandle = new TranslationHandle(scrCenterX, scrCenterY);
        handles[count] = translationHandle;
	}

	/**
	 * Requires at least one control point and at least count+1 handles, as makeHandles or setPoint
	 * leave them.
	 */
	@Override
    protected void toScreen() {
        double[] o = new double[2];
        scrCenterX = 0;
        scrCenterY = 0;
        int miny = Integer.MAX_VALUE;
        int minx = Integer.MAX_VALUE;
        int maxy = Integer.MIN_VALUE;
        int maxx = Integer.MIN_VALUE;
        int count = curve.getCount();
        //resize performance arrays for current point count
        if (scrPointX.length < count) {
            scrPointX = new int[count + 5];
            scrPointY = new int[count + 5];
        }
        for(int i = 0; i < count; ++i) {
            //transform to scr and fit coordinates into integer
            Point3f pt = curve.getPoint(i);
            o[0] = pt.x;
            o[1] = pt.y;
            o = toScreen(o);
            scrPointX[i] = (int)o[0];
            scrPointY[i] = (int)o[1];

            //update handle positions
            handles[i].setPosition(scrPointX[i], scrPointY[i]);
            scrCenterX += scrPointX[i];
            scrCenterY += scrPointY[i];
            //update bounds
            if (scrPointX[i] > maxx) {
                maxx = scrPointX[i];
            }
            if (scrPointX[i] < minx) {
                minx = scrPointX[i];
            }
            if (scrPointY[i] > maxy) {
                maxy = scrPointY[i];
            }
            if (scrPointY[i] < miny) {
                miny = scrPointY[i];
            }
        }
        scrCenterX /= count;
        scrCenterY /= count;
        //update last handle position
        handles[count].setPosition(scrCenterX, scrCenterY);
        // The handle after the last point is the translation handle.
        translationHandleIndex = count;
        // Bounds are padded by HANDLE_SIZE on each side; points spanning x 10 to 50 with size s
        // give x = 10 - s and width 40 + 2s.
        bounds.x = minx - PresentationHandle.HANDLE_SIZE;
        bounds.y = miny - PresentationHandle.HANDLE_SIZE;
        bounds.width = maxx - minx + 2 * PresentationHandle.HANDLE_SIZE;
        bounds.height = maxy - miny + 2 * PresentationHandle.HANDLE_SIZE;
        //update samplingMetrics
        double[] metrikBase = new double[] {0, 0}, metrikStep = new double[] {100, 100};
        metrikBase = toScreen(metrikBase);
        metrikStep = toScreen(metrikStep);
        //sampling metrics measuring in resolution 100 pixels
        samScr.updateSamplingMetric((float) (metrikStep[0] - metrikBase[0]) * 0.01f,
        		(float) Math.abs(metrikStep[1] - metrikBase[1]) * 0.01f);

        //update painter internal state
        painter.update(samScr.getImgPointsRef(), this);
        
        // Pixel size must be set before samImg's area and length are read below.
        samImg.setDataPixelSize(getDataPixelSizeX(), getDataPixelSizeY());
        // Annotations are refreshed only with owned companions, an annotation present and pixel
        // spacing.
        boolean trackInfo = ownedCompanions != null
                && ownedCompanions.length > 0
                && getAnnotation() != null
                && spacingType == AnnotationUnits.Pixel;
        if (trackInfo) {
            if (closed) {
                //only for meaningful 2-dimensional shapes
                if (count > 2 && shapeChanged && getImageState().getWindow() != null) {
                    shapeChanged = false;
                    IImageRegionProperties stats = updateHistogram(ir);
                    ArrayList<IOverlayInformation> overlayInformationList = new ArrayList<IOverlayInformation>();
                    overlayInformationList.add(createAreaInformation(samImg.getMMArea()));
                    overlayInformationList.add(createOverlayInformation(OverlayInformationID.PERIMETER, samImg.getMMCircumference()));
                    setNonEditableAnnotation(overlayInformationList, stats);
                }
            }
            else {
                // Open curves report only their length.
                makeOpenROI(samImg);
            }
		}
        // Shutter mask is created lazily and refreshed on each projection.
        if(isShutter()) {
        	if(shutterMask == null)
        		shutterMask = new BMPShutter(shutterValue);
        	shutterMask.update(this);
        }
    }

    @Override
    public void volumeToScreen(double x, double y, double z,
    		double[] screenCoordinates) {
    	// Ignores z, mapping volume points as if they lay in this image plane.
    	toScreen(new double[] { x, y }, screenCoordinates);
    }

    @Override
    public boolean isInPlane(double x, double y, double z) {
    	// Every volume point is reported as lying in this overlay's plane.
    	return true;
    }

	/**
	 * Last part of implementation of screen to image. Calculates the corresponding image information.
	 * @param samImg the image sampling adapter providing the length
	 */
	protected void makeOpenROI(SamplingAdapterImage samImg) {
		// Open curves carry a length entry and no statistics.
		IOverlayInformation overlayLengthInformation = new OverlayLengthInformation(samImg.getMMCircumference(), dimensionUnit());
		setNonEditableAnnotation(Collections.singletonList(overlayLengthInformation), null);
	}
    
    @Override
    protected void paintShape(BufferedImageHolder bi, boolean isSolid) {
    	// Because && binds tighter, the mask applies when unselected and completed, or at any time
    	// for a BinBMPShutter.
    	if(isShutter() && (!isSelected() && isCompleted() || shutterMask instanceof BinBMPShutter))
    		shutterMask.applyShutter(bi.getImageArray(), bi.width, bi.height);
    	// Filling needs both a solid style and a closed curve; the snap marker is off while
    	// initStep is at most 2.
    	painter.paint(bi, this, isSolid && closed,
    			(initStep <= 2 ? CurvePainter.SnapHandleMode.OFF
    					: (isSnapHandleAtStart() ? CurvePainter.SnapHandleMode.FIRST_POINT
								: CurvePainter.SnapHandleMode.LAST_POINT)));
    }
    
    protected boolean isSnapHandleAtStart() {
    	// Overridable hook; here the snap marker is always at the first point.
    	return true;
    }

	@Override
    protected void handleInteraction(int hind, double[] coords) {
        //selected point/handle ?
        int count = curve.getCount();
        // While drawing, that index refers to the last point instead.
        if(!isCompleted() && hind == count)
        	--hind;
        if(hind == count) {
            //transform coods into image coords and get delta for new handle pos
            double[] center = toImage(new double[] {scrCenterX, scrCenterY});
            float deltaX = (float) (coords[0] - center[0]);
            float deltaY = (float) (coords[1] - center[1]);
            curve.movePoints(deltaX, deltaY, 0.0f);
        }
        else //a single point has moved
        	curve.setPoint(hind, (float) coords[0], (float) coords[1], 0.0f);
    	toScreen();
    	setSaved(false);
	}

	@Override
	protected int setPoint(int step, double[] coords) {
		int count = curve.getCount();
        //resize scr cache if necessary
        if (scrPointX.length < count) {
            int[] txi = new int[count + 10];
            int[] tyi = new int[count + 10];
            for (int i = 0; i < count; ++i) {
                txi[i] = scrPointX[i];
                tyi[i] = scrPointY[i];
            }
            scrPointX = txi;
            scrPointY = tyi;
        }
        double[] screen = toScreen(coords);
		double x = screen[0], y = screen[1];
		// Comparisons are strict, so a snap size of 10 accepts offsets up to 4 pixels.
		int halfSnapAreaSize = getSnapHandleSize() / 2;
        //has the countour been closed ?
		//and the point hasn't been inserted
        if (count > 2
                && (closed = Math.abs(scrPointX[0] - x)
                		< halfSnapAreaSize
                        && Math.abs(scrPointY[0] - y)
                        < halfSnapAreaSize)
                || count > 2
                && Math.abs(scrPointX[count - 2] - x)
                < halfSnapAreaSize
                && Math.abs(scrPointY[count - 2] - y)
                < halfSnapAreaSize) {
            //get count now, because (probably) represented by two points
        	curve.removeLastPoint();
        	// closed was assigned inside the condition: true only when the first-point test
        	// matched.
        	curve.setClosed(closed);
        	count = curve.getCount();
			// After removal, count-1 is the previously placed point; ending on it still closes
			// solid or shutter shapes.
			if(Math.abs(scrPointX[count - 1] - x)
                    < halfSnapAreaSize
                    && Math.abs(scrPointY[count - 1] - y)
                    < halfSnapAreaSize
                    && (isSolid() || isShutter())) {
				closed = true;
	        	curve.setClosed(true);
			}
            //transform related handles
            makeHandles();
            
            // Runs only when drawing ends.
            afterInteractiveGeneration();
            
            return -1;
        } else if (count > 0) { //adjust last point temporarily
        	// Moves the provisional point to the click before a new one is appended.
        	curve.setPoint(count - 1, (float) coords[0], (float) coords[1], 0.0f);
        }
        // One more slot keeps handles at count+1 after the append, as toScreen needs.
        handles = Arrays.copyOf(handles, handles.length + 1);
        curve.addPoint((float) coords[0], (float) coords[1], 0.0f);
        count = curve.getCount();
        // Placeholder translation handle, positioned by toScreen.
        handles[count] = new PresentationHandle(0, 0);
        toScreen();
        // The newly appended provisional point becomes the active handle.
        activeHandleIndex = count - 1;
		return step + 1;
	}

    /**
     * Called when a curve has been completely drawn on screen.
     */
    protected void afterInteractiveGeneration() {
        // The annotation's visibility is set from the text level only for closed curves.
        TextOverlay to = createAnnotation();
        if(closed && to != null)
        	to.setVisible(getTextAnnotationLevel().isTextAnnotationVisible());
	}

	@Override
    protected boolean splitDragged() {
        return false;
    }

	/**
	 * A suggested default label is "ROI", but it is up to the implementing application to assign something meaningful.
	 */
	@Override
	protected TextOverlay createAnnotation() {
		return makeAnnotation(80, "ROI");
	}

	@Override
	public boolean supportsHistogram() {
		// Histograms are offered only for closed curves.
		return closed;
	}

	@Override
	public boolean isInside(int x, int y) {
        int cnt = 0;
        int count = curve.getCount();
        for (int i = 0; i < count ; ++i) {
        	Point3f p1 = curve.getPoint(i);
        	Point3f p2 = curve.getPoint((i + 1) % count);
            if ((p1.y < y && p2.y >= y) || (p2.y < y && p1.y >= y)) {
                if (p1.x == p2.x) {
					if (p1.x <= x) {
                        cnt++;
                    }
                }
                else if(p1.x <= x && p2.x <= x) {
					++cnt;
                } else {
                    // Inverse slope; p1.y differs from p2.y here because the crossing test passed.
                    double k = (p2.x - p1.x) / (p2.y - p1.y);
                    if (p1.x + k * (y - p1.y) <= x) {
                        ++cnt;
                    }
                }
            }
        }
        return (cnt & 1) == 1;
	}

	@Override
	public List<GraphicObject> storeROI() {
        List<GraphicObject> retList = new ArrayList<GraphicObject>(1);
        //add all points to the new list. If the contour is completed, 
        // add the first point as last point again
        int pts = curve.getCount();
        if(closed)
        	pts++;
        // get points array of the image shape
        int pointCount = curve.getCount();
        float[] values = new float[pts * 2];
        for (int i = 0; i < pointCount; ++i) {
        	Point3f pt = curve.getPoint(i);
            values[i * 2] = pt.x;
            values[i * 2 + 1] = pt.y;
        }
        if (closed) {
        	Point3f pt = curve.getPoint(0);
            values[pointCount * 2] = pt.x;
            values[pointCount * 2 + 1] = pt.y;
        }
        // create the graphic object of the image shape
        GraphicObject go = createGraphicObject();
        go.setGraphicType(GraphicType.Interpolated);
        go.setNumberOfGraphicPoints(pts);
        go.setGraphicData(values);
        retList.add(go);
        return retList;
	}

   @Override
	public CurveOverlay clone() {
	   CurveOverlay curveOverlay = null;
      try {
         curveOverlay = (CurveOverlay)super.clone();

         super.cloneReferences(curveOverlay);

         curveOverlay.curve = curve.copy();
         curveOverlay.samScr = new SamplingAdapterScreen(curveOverlay.curve);
         curveOverlay.samImg = new SamplingAdapterImage(curveOverlay.curve);

         curveOverlay.scrCenterX = scrCenterX;
         curveOverlay.scrCenterY = scrCenterY;
         final int count = scrPointX.length;
         curveOverlay.scrPointX = new int[count];
         curveOverlay.scrPointY = new int[count];
         for (int i = 0; i < count; ++i) {
            curveOverlay.scrPointX[i] = scrPointX[i];
            curveOverlay.scrPointY[i] = scrPointY[i];
         }
         curveOverlay.painter = new CurvePainter();
      }
      catch(final Exception e) {
    	  log.error("CurveOverlay", e);
      }
      return curveOverlay;
	}
	
	@Override
	public double getMeasurementResult() {
		// Closed curves report area, open ones length.
		if(closed)
			return samImg.getMMArea();
		return samImg.getMMCircumference();
	}
	
	@Override
	public double[] getXCoordinates() {
		// Read from samImg's point line, not from curve's control points.
		PolyLine pts = samImg.getImgPointsRef();
		int count = pts.getCount();
		double[] ret = new double[count];
		for(int i = 0; i < count; ++i)
			ret[i] = pts.xPoint[i];
		return ret;
	}
	
	@Override
	public double[] getYCoordinates() {
		PolyLine pts = samImg.getImgPointsRef();
		int count = pts.getCount();
		double[] ret = new double[count];
		for(int i = 0; i < count; ++i)
			ret[i] = pts.yPoint[i];
		return ret;
	}
	
	@Override
	public int getPointCount() {
		// Taken from samImg, the same source as the coordinate arrays.
		return samImg.getImgPointCount();
	}

	@Override
	public BitSet getInvisibleEdges() {
		// No edge is marked invisible.
		return new BitSet();
	}

	@Override
	public PresentationObject cloneAll() {
		CurveOverlay co = clone();
		// Gives the copy its own region.
		co.ir = new ImageRegion(co);
		return co;
	}
	
	@Override
	public void updateOverlayPoints(ITransformableOverlay baseOverlay,
			IOverlayPointModifier modifier) {
		// Writes each base point, converted by modifier, to the same index here, so this curve
		// needs at least as many points; toScreen is not called.
		CurveOverlay other = (CurveOverlay)baseOverlay;
        // get points array of the image shape
        double[] coords = new double[2];
        for (int index = 0; index < other.curve.getCount(); ++index) {
        	Point3f pt = other.curve.getPoint(index);
        	coords[0] = pt.x;
        	coords[1] = pt.y;
        	coords = modifier.convert(coords);
        	curve.setPoint(index, (float) coords[0], (float) coords[1], 0.0f);
        }
	}
	
	@Override
	public void createBoundingShape() {
		//update polygon
		toScreen();
		// toScreen runs first so the painter holds current points.
		Polygon p = painter.createBoundingShape(isSolid());
		outBounds = Collections.singletonList(p);
	}

	@Override
	public boolean isInterceptionAt(int index) {
		return false;
	}

	public SamplingAdapterImage getSamplingAdapterImage()
	{
		return samImg;
	}
	
	@Override
	public Double getSliceThickness() {
		// Taken from the view's image information.
		return getView().getImageInformation().getSliceThickness();
	}
}
