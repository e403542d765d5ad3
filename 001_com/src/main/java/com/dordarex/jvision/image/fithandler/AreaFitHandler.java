/*
 * Computes where an image is drawn inside a view and which part of it is visible, using zoom
 * factors kept per axis. Subclasses set the zoom through updateZoomFactor.
 * calculateViewPortAndImageBounds then corrects the viewport center and derives the bounds, in
 * that order, because both steps read the freshly set zoomFactorX and zoomFactorY. The viewport
 * center is stored on the ImageDef as relative coordinates, where 0.5 is the middle, and is read
 * and written back there.
 */
package com.dordarex.jvision.image.fithandler;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.image.IViewDimension;
import com.dordarex.jvision.image.OutputDeviceMetric;

import java.awt.Rectangle;

public abstract class AreaFitHandler implements Cloneable
{
    /**
     * Each constant maps a left/right column range to a relative horizontal center over
     * columnCount columns. For example, with left 1, right 512 and columnCount 512, CENTER gives
     * 512/1024 = 0.5 and RIGHT gives 1.0.
     */
    public enum ViewportCenterAlignmentX
    {
        CENTER
        {
            @Override
            public double calculateViewportCenterX(int left, int right, int columnCount)
            {
                return (double)(left + right - 1) / (2 * columnCount);
            }
        },
        LEFT
        {
            @Override
            public double calculateViewportCenterX(int left, int right, int columnCount)
            {
                return (double)left / columnCount;
            }
        },
        RIGHT
        {
            @Override
            public double calculateViewportCenterX(int left, int right, int columnCount)
            {
                return (double)right / columnCount;
            }
        };

        public abstract double calculateViewportCenterX(int left, int right, int columnCount);
    }

    /**
     * Decides where updateViewPort anchors the image: at the view's left edge, middle or right
     * edge.
     */
    private ViewportCenterAlignmentX vpCenterAlignX = ViewportCenterAlignmentX.CENTER;
    /**
     * Scale from displayed image pixels to view pixels. setAbsoluteZoomFactor sets the two axes so
     * they differ by outputDevice.screenAR.
     */
    protected double zoomFactorX;
    protected double zoomFactorY;
    protected OutputDeviceMetric outputDevice;
    /**
     * When true, the center is clamped so no empty border shows where the image exceeds the view.
     * A viewport that overruns the image is then shifted back instead of being cut.
     */
    protected boolean borderLockMode     = true;

    /**
     * Constructs an AreaFitHandler for screen devices
     */
    public AreaFitHandler()
    {
        this.outputDevice = OutputDeviceMetric.screen;
    }

    /**
     * Constructs an AreaFitHandler for other output devices (printer, etc.)
     */
    AreaFitHandler(OutputDeviceMetric metric)
    {
        this.outputDevice = metric;
    }

    /**
     * Constructs an AreaFitHandler as a copy of the given one
     */
    AreaFitHandler(AreaFitHandler h)
    {
       initFrom(h);
    }


    /**
     * Shallow copy through Object.clone, so the outputDevice reference is shared with the
     * original. If cloning fails, it logs the error and returns null.
     */
    public AreaFitHandler getClone() {
    	try {
			return (AreaFitHandler)super.clone();
		} catch (CloneNotSupportedException e) {
			ALogger.getLogger(AreaFitHandler.class).error("Cloning area fit handler failed", e);
		}
    	return null;
	}

    public void set(AreaFitHandler areaFitHandler)
    {
        initFrom(areaFitHandler);
    }
    
    /**
     * Copies all five fields this class declares and shares the outputDevice reference; it does
     * not copy fields added by subclasses.
     */
    private void initFrom(AreaFitHandler areaFitHandler)
    {
    	zoomFactorX = areaFitHandler.zoomFactorX;
        zoomFactorY = areaFitHandler.zoomFactorY;
        this.borderLockMode = areaFitHandler.borderLockMode;
        this.outputDevice = areaFitHandler.outputDevice;
        this.vpCenterAlignX = areaFitHandler.vpCenterAlignX;
    }

    /**
     * @param blm The borderLockMode to set.
     */
    public void setBorderLockMode(boolean blm)
    {
        this.borderLockMode = blm;
    }

    public ViewportCenterAlignmentX getViewportCenterAlignmentX()
    {
        return vpCenterAlignX;
    }

    /**
     * Define the image alignment when the view port width is greater than the window width;
     * in this case, the image can be aligned to the left, center or right.
     * @param align the alignment
     */
    public void setViewportCenterAlignmentX(ViewportCenterAlignmentX align)
    {
        vpCenterAlignX = align;
    }

    /**
     * viewPort receives the visible region in displayed image pixels, and imgBounds receives the
     * drawn rectangle in view pixels; both are overwritten.
     */
    public void calculateViewPortAndImageBounds(
        ImageDef activedef,
        ViewPort viewPort,
        Rectangle imgBounds,
        int viewWidth,
        int viewHeight)
    {
        // update zooming factors
        updateZoomFactor(activedef, viewWidth, viewHeight);
        // check if images is resized in a way that no empty borders
        // would be shown under certain conditions -> correct viewport center
        checkViewPortCenter(activedef, viewWidth, viewHeight);
        // calculate the new viewport and image bounds from the updated
        // viewport center and zooming factors
        updateViewPort(activedef, viewPort, imgBounds, viewWidth, viewHeight);
    }

    private void updateViewPort(
        ImageDef    activedef,
        ViewPort viewPort,
        Rectangle   imgBounds,
        int         viewWidth,
        int         viewHeight)
    {
        if (activedef == null)
            return;

        // Anchor in view pixels: the horizontal middle, 0 for LEFT or viewWidth for RIGHT, and
        // always the vertical middle.
        double ccx = viewWidth / 2.0;
        double ccy = viewHeight / 2.0;
        if(ViewportCenterAlignmentX.LEFT == vpCenterAlignX)
        	ccx = 0;
        else if(ViewportCenterAlignmentX.RIGHT == vpCenterAlignX)
        	ccx = viewWidth;
        

        // viewport center
        double[] vpc = activedef.getTransformedViewportCenter();
        double vpcx = vpc[0];
        double vpcy = vpc[1];

        //	determine zoom factor
        double scaleX = getAbsoluteZoomFactorX();
        double scaleY = getAbsoluteZoomFactorY();

        //	determine upper left image point
        imgBounds.x = (int) Math.round(ccx - vpcx * activedef.getDisplayedColumns() * scaleX);
        if (imgBounds.x < 0)
        {
            viewPort.x = -imgBounds.x / scaleX;
            imgBounds.x = 0;
        }
        else
            viewPort.x = 0;
        imgBounds.y = (int) Math.round(ccy - vpcy * activedef.getDisplayedRows() * scaleY);
        if (imgBounds.y <= 0)
        {
            viewPort.y = -imgBounds.y / scaleY;
            imgBounds.y = 0;
        }
        else
            viewPort.y = 0;

        // determine image bounds and update viewport
        imgBounds.width = (int) Math.round(activedef.getDisplayedColumns() * scaleX);
        // Clips the drawn width to the rest of the view. Continuing the example, 2000 > 800, so
        // viewPort.width is 400 and imgBounds.width is 800, which shows columns 300 to 700.
        if (imgBounds.width > viewWidth - imgBounds.x)
        {
            viewPort.width = (viewWidth - imgBounds.x) / scaleX;
            imgBounds.width = viewWidth - imgBounds.x;
        }
        else
            viewPort.width = activedef.getDisplayedColumns();
        imgBounds.height = (int) Math.round(activedef.getDisplayedRows() * scaleY);
        if (imgBounds.height > viewHeight - imgBounds.y)
        {
            viewPort.height = (viewHeight - imgBounds.y) / scaleY;
            imgBounds.height = viewHeight - imgBounds.y;
        }
        else
            viewPort.height = activedef.getDisplayedRows();

            // modify viewport in case of border lock
            if (borderLockMode)
            {
                // Border lock keeps the viewport size and moves its origin back so that it ends at
                // the last displayed row or column.
                if (viewPort.height + viewPort.y > activedef.getDisplayedRows())
                    viewPort.y = activedef.getDisplayedRows() - viewPort.height;
                if (viewPort.width + viewPort.x > activedef.getDisplayedColumns())
                    viewPort.x = activedef.getDisplayedColumns() - viewPort.width;
            }
            else
            {
                // modify viewport and image bounds in case that they exceed the original
                // image bounds
                if (viewPort.height + viewPort.y > activedef.getDisplayedRows())
                {
                    // Cuts the viewport at the image edge and shrinks the drawn height by the same
                    // ratio. For example, 400 rows cut to 300 turns a drawn height of 800 into
                    // 600.
                    double ov = viewPort.height;
                    viewPort.height = activedef.getDisplayedRows() - viewPort.y;
                    ov = viewPort.height / ov;
                    imgBounds.height = (int) Math.round(ov * imgBounds.height);
                }
                if (viewPort.width + viewPort.x > activedef.getDisplayedColumns())
                {
                    double ov = viewPort.width;
                    viewPort.width = activedef.getDisplayedColumns() - viewPort.x;
                    ov = viewPort.width / ov;
                    imgBounds.width = (int) Math.round(ov * imgBounds.width);
                }
            }

            //	adjust small rounding errors
            if (Math.abs(viewPort.width - imgBounds.width) <= 1
                && (imgBounds.width + viewPort.x < activedef.getDisplayedColumns()))
                viewPort.width = imgBounds.width;
            // Snaps the viewport size to the drawn size when the two differ by at most one and the
            // drawn extent from the viewport origin stays inside the image. The width is handled
            // the same way just above.
            if (Math.abs(viewPort.height - imgBounds.height) <= 1
                && (imgBounds.height + viewPort.y < activedef.getDisplayedRows()))
                viewPort.height = imgBounds.height;
    }

    /**
     * Only refreshes the zoom factors; the center and bounds wait for the next
     * calculateViewPortAndImageBounds call.
     */
    public void prepareCanvasSizeChange(ImageDef activeDef, int viewWidth, int viewHeight)
    {
        updateZoomFactor(activeDef, viewWidth, viewHeight);
    }

    protected abstract void updateZoomFactor(ImageDef activeDef, int viewWidth, int viewHeight);

    /**
     * Applies the device aspect ratio to the smaller axis so neither factor exceeds zoomFactor.
     * With screenAR 1.25 and zoom 2, X = 1.6 and Y = 2; with screenAR 0.8, X = 2 and Y = 1.6.
     */
    protected void setAbsoluteZoomFactor(double zoomFactor)
    {
        if (outputDevice.screenAR > 1)
        {
            zoomFactorX = zoomFactor / outputDevice.screenAR;
            zoomFactorY = zoomFactor;
        }
        else
        {
            zoomFactorX = zoomFactor;
            zoomFactorY = zoomFactor * outputDevice.screenAR;
        }
    }

    /**
     * Does nothing outside border lock mode. In border lock mode it always writes the center back
     * to activedef, whether or not it changed.
     */
    protected void checkViewPortCenter(ImageDef activedef, int cwidth, int cheight)
    {
        if (activedef == null)
            return;

        if (borderLockMode)
        {
            //calculate with overrun boundaries of viewport center
            boolean    maxWidth = false, maxHeight = false;
            double  columnFactor, rowFactor;

            columnFactor = getAbsoluteZoomFactorX() * activedef.getDisplayedColumns();
            rowFactor = getAbsoluteZoomFactorY() * activedef.getDisplayedRows();
            double vpcx = activedef.getTransformedViewportCenter()[0];
            double vpcy = activedef.getTransformedViewportCenter()[1];

            // An image narrower than the view is centered and is exempt from the edge clamp below.
            if (columnFactor < cwidth) //check whether vpcx and vpcy make sense
            { // no images shall be shown horizontally -> vpcx can be set accordingly
                maxWidth = true;
                vpcx = 0.5;
            }
            if (rowFactor < cheight)
            { // no images shall be shown vertically -> vpcy can be set accordingly
                vpcy = 0.5;
                maxHeight = true;
            }
            // ix is the distance in view pixels from the center to the nearer image edge. If ix is
            // below half the view, an empty strip would show, so the center moves until that edge
            // meets the view edge. Example: cwidth 800, columnFactor 2000 and vpcx 0.1 give ix 200
            // < 400, so vpcx becomes 400/2000 = 0.2. Note that cwidth / 2 uses integer division.
            double ix = 0;
            if (vpcx < 0.5)
                ix = vpcx * columnFactor;
            else
                ix = (1 - vpcx) * columnFactor;
            // check vpcx
            if (ix < cwidth / 2 && !maxWidth)
            {
                if (vpcx < 0.5)
                    vpcx = (cwidth / 2) / columnFactor;
                else
                    vpcx = 1 - ((cwidth / 2) / columnFactor);
            }
            // Applies the same clamp vertically, with rowFactor and cheight.
            double iy = 0;
            if (vpcy < 0.5)
                iy = vpcy * rowFactor;
            else
                iy = (1 - vpcy) * rowFactor;
            // check vpcy
            if (iy < cheight / 2 && !maxHeight)
            {
                if (vpcy < 0.5)
                    vpcy = (cheight / 2) / rowFactor;
                else
                    vpcy = 1 - (cheight / 2) / rowFactor;
            }

            activedef.setTransformedViewportCenter(vpcx, vpcy);
        }
    }

    public abstract boolean isDefaultZoomFactor();
    public abstract double restrictZoomFactor(double zoomFactor);
    public abstract void pinZoomFactor();
    public abstract void unpinZoomFactor();
    public abstract void applyRelativeZoomFactorChange(double sizeChange, ImageDef activeDef, IViewDimension viewDimension);
    public abstract void setZoomFactor(double zoomFactor, ImageDef activeDef, IViewDimension viewDimension);
    public abstract void resetZoomFactor();

    public double getAbsoluteZoomFactorX()
    {
        return zoomFactorX;
    }

    public double getAbsoluteZoomFactorY()
    {
        return zoomFactorY;
    }

    public void setOutputDevice(OutputDeviceMetric outputDevice)
    {
        this.outputDevice = outputDevice;
    }

    public OutputDeviceMetric getOutputDevice()
    {
        return outputDevice;
    }

    /**
     * Returns false here; subclasses may override it.
     */
    public boolean isUnrestrictedZoom()
    {
        return false;
    }

}
