/*
 * Zoom handling that keeps the visible part of the image as a DisplayedArea and derives the
 * absolute zoom factor from that area, the ImageDef and the view size. Each zoom change first
 * alters the area, and updateAbsoluteZoomFactor recomputes the factor only when the area reports a
 * change. Resetting the zoom or setting the area directly stores NaN as the absolute factor until
 * updateZoomFactor derives it again. Copy constructors and set() take over the area only from
 * another handler of this class; any other AreaFitHandler gives the full image.
 */
package com.dordarex.jvision.image.fithandler;

import com.renvorio.pacs.impaxee.presentationstate.PresentationStateImageBounds;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.DoubleRectangle;
import com.dordarex.jvision.image.IViewDimension;
import com.dordarex.jvision.image.OutputDeviceMetric;

public class FullVisualFitHandler extends AreaFitHandler
{
    private static final ALogger LOGGER = ALogger.getLogger(FullVisualFitHandler.class);

    /**
     * Bounds used by restrictZoomFactorToValidRange: a value below 0.2 becomes 0.2, and a value
     * above 8.0 becomes 8.0.
     */
    public static final double MINIMUM_ZOOM_FACTOR = 0.2;
    public static final double MAXIMUM_ZOOM_FACTOR = 8.0;

    /**
     * The area the absolute zoom factor is derived from; it is set through createFullImage,
     * createFromPS or copy() of another handler's area.
     */
    private DisplayedArea displayedArea;

    public FullVisualFitHandler()
    {
        displayedArea = DisplayedArea.createFullImage();
    }

    public FullVisualFitHandler(OutputDeviceMetric metric)
    {
        super(metric);
        displayedArea = DisplayedArea.createFullImage();
    }

    public FullVisualFitHandler(AreaFitHandler source)
    {
        super(source);
        initDisplayedAreaFrom(source);
    }

    public FullVisualFitHandler(
        AreaFitHandler toCopy,
        ImageDef activeDef,
        int top, int left, int bottom, int right)
    {
        super(toCopy);
        // The area is built from the given presentation-state bounds of activeDef rather than
        // taken from toCopy.
        displayedArea = DisplayedArea.createFromPS(activeDef, top, left, bottom, right);
    }

    @Override
    public void set(AreaFitHandler areaFitHandler)
    {
        super.set(areaFitHandler);
        initDisplayedAreaFrom(areaFitHandler);
    }

    private void initDisplayedAreaFrom(AreaFitHandler areaFitHandler)
    {
        // Only a handler of this class has an area to take over.
        if (areaFitHandler instanceof FullVisualFitHandler) {
            displayedArea = ((FullVisualFitHandler) areaFitHandler).displayedArea.copy();
        } else {
            displayedArea = DisplayedArea.createFullImage();
        }
    }

    @Override
    public FullVisualFitHandler getClone()
    {
        FullVisualFitHandler clone = (FullVisualFitHandler) super.getClone();
        clone.displayedArea = displayedArea.copy();
        return clone;
    }

    @Override
    protected void updateZoomFactor(ImageDef activeDef, int viewWidth, int viewHeight)
    {
        // Order matters: the area's pan position is updated for the current alignment and view
        // size first, and the factor is then read from that updated area.
        displayedArea.updatePanPosition(activeDef, getViewportCenterAlignmentX(),
            viewWidth, viewHeight);
        updateAbsoluteZoomFactor(activeDef, viewWidth, viewHeight);
    }

    private void updateAbsoluteZoomFactor(ImageDef activeDef, int viewWidth, int viewHeight)
    {
        setAbsoluteZoomFactor(
            displayedArea.getAbsoluteZoomFactor(activeDef, viewWidth, viewHeight));
    }

    /**
     * Computes the absolute zoom factor that fits the given image size into the given view size
     * while keeping the image's aspect ratio.
     *
     * @param imageWidth the image width
     * @param imageHeight the image height
     * @param viewWidth the view width in pixel
     * @param viewHeight the view height in pixel
     * @return the zoom factor limited by the tighter of the two view dimensions
     */
    public static double computeAbsoluteZoomFactor(
        double imageWidth, double imageHeight,
        int viewWidth, int viewHeight)
    {
        // Example: a 200x100 image in a 400x400 view has imageRatio 2 and screenRatio 1, so width
        // limits and the result is 400/200 = 2. A 100x200 image has ratio 0.5, so height limits
        // and the result is again 400/200 = 2.
        double imageRatio = Math.abs(imageWidth / imageHeight);
        double screenRatio = ((double) viewWidth) / viewHeight;
        if (imageRatio < screenRatio) {
            return viewHeight / Math.abs(imageHeight);
        }
        return viewWidth / Math.abs(imageWidth);
    }

    /**
     * Returns true if the displayed image fits exactly consuming the whole displayed area of the
     * output device (usually the screen).
     */
    @Override
    public boolean isDefaultZoomFactor()
    {
        DoubleDimension dim = displayedArea.getDimension();
        // setZoomFactor(1.0) stores a 1x1 area, so a smaller dimension of 1.0 counts as the
        // default; an area of 1.0 by 1.3 is default.
        return DoubleEquals.equals(Math.min(dim.width, dim.height), 1.0);
    }

    @Override
    public void pinZoomFactor()
    {
        displayedArea.pin();
    }

    @Override
    public void unpinZoomFactor()
    {
        displayedArea.unpin();
    }

    @Override
    public void applyRelativeZoomFactorChange(
        double multiplicativeChange,
        ImageDef activeDef,
        IViewDimension view)
    {
        if (view == null) {
            LOGGER.warn("Setting zoom factor not possible for unknown view");
            return;
        }
        int viewWidth = view.getcwidth();
        int viewHeight = view.getcheight();
        // The area shrinks as the zoom grows, so the change is inverted: a change of 2.0 asks the
        // area to scale by 0.5. The factor is recomputed only if the area reports a change.
        if (displayedArea.applyRelativeSizeChange(1.0 / multiplicativeChange, activeDef,
            getViewportCenterAlignmentX(), viewWidth, viewHeight)) {
            updateAbsoluteZoomFactor(activeDef, viewWidth, viewHeight);
        }
    }

    @Override
    public void resetZoomFactor()
    {
        displayedArea.reset();
        // updateZoomFactor replaces this NaN with a computed value the next time it runs.
        setAbsoluteZoomFactor(Double.NaN);
    }

    public DoubleDimension getDisplayedAreaSize()
    {
        return displayedArea.getDimension();
    }

    public PresentationStateImageBounds getDisplayedAreaForPS(ImageDef activeDef)
    {
        return displayedArea.getDisplayedAreaForPS(activeDef);
    }

    @Override
    public void setZoomFactor(double zoomFactor, ImageDef activeDef, IViewDimension view)
    {
        if (view == null) {
            LOGGER.warn("Setting zoom factor not possible for unknown view");
            return;
        }
        int viewWidth = view.getcwidth();
        int viewHeight = view.getcheight();
        // Example: a zoom factor of 2 gives an area of 0.5 by 0.5, and a zoom factor of 0 gives an
        // infinite area size.
        double zoomFactorInverse = 1 / zoomFactor;
        if (displayedArea.setDimension(new DoubleDimension(zoomFactorInverse, zoomFactorInverse),
            activeDef, getViewportCenterAlignmentX(), viewWidth, viewHeight)) {
            updateAbsoluteZoomFactor(activeDef, viewWidth, viewHeight);
        }
    }

    public void setDisplayedArea(DoubleRectangle area)
    {
        displayedArea.setDisplayedArea(area);
        setAbsoluteZoomFactor(Double.NaN);
    }

    public boolean hasDisplayedAreaSize(DoubleDimension dim)
    {
        // A null size counts as asking whether the default zoom is shown.
        if (dim == null) {
            return isDefaultZoomFactor();
        }
        return hasDisplayedAreaSize(dim.width, dim.height);
    }

    private boolean hasDisplayedAreaSize(double width, double height)
    {
        DoubleDimension dim = displayedArea.getDimension();
        return DoubleEquals.equals(dim.width, width) && DoubleEquals.equals(dim.height, height);
    }

    /**
     * Restrict the zoom factor to MINIMUM_ZOOM_FACTOR/MAXIMUM_ZOOM_FACTOR if it is too small
     * resp. too big.
     */
    @Override
    public double restrictZoomFactor(double zoomFactor)
    {
        return restrictZoomFactorToValidRange(zoomFactor);
    }

    public static double restrictZoomFactorToValidRange(double zoomFactor)
    {
        // Comparisons with NaN are false, so NaN is returned unchanged. For example, 0.1 gives
        // 0.2, 10 gives 8.0, and 3 stays 3.
        if (zoomFactor < MINIMUM_ZOOM_FACTOR) {
            return MINIMUM_ZOOM_FACTOR;
        } else if (zoomFactor > MAXIMUM_ZOOM_FACTOR) {
            return MAXIMUM_ZOOM_FACTOR;
        }
        return zoomFactor;
    }

    /**
     * In border lock mode an image shown at the default zoom factor is recentered; otherwise the
     * default check applies.
     */
    @Override
    protected void checkViewPortCenter(ImageDef activedef, int cwidth, int cheight)
    {
        // borderLockMode comes from the superclass; in that mode a default zoom resets the center
        // to 0.5,0.5 instead of running the view-size check.
        if (borderLockMode && isDefaultZoomFactor()) {
            activedef.resetTransformedViewportCenter();
            return;
        }
        super.checkViewPortCenter(activedef, cwidth, cheight);
    }

    /**
     * The zoom factor of this handler is not subject to zoom factor restrictions.
     */
    @Override
    public boolean isUnrestrictedZoom()
    {
        return true;
    }

    @Override
    public String toString()
    {
        return displayedArea.toString(getClass().getSimpleName());
    }
}
