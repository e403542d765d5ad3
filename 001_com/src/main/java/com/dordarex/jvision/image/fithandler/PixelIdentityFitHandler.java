/*
 * Zoom handling that keeps the factor directly in the superclass fields zoomFactorX and
 * zoomFactorY, snapped by restrictZoomFactor to 1/8, 1/4, 1/2, 1, 2, 4 or 8. updateZoomFactor does
 * nothing, so the view size never changes the factor. A pinned factor serves as the base for
 * relative changes.
 */
package com.dordarex.jvision.image.fithandler;

import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.IViewDimension;

public class PixelIdentityFitHandler extends AreaFitHandler
{
    /**
     * Indexed by the truncated factor, 0 to 8: 3 gives 2, 5.5 gives 4, and anything from 8 up
     * gives 8.
     */
    private static final int[] ZOOM_FACTORS = {
            1, 1, 2, 2, 4, 4, 4, 8, 8
    };

    private double pinnedZoomFactor = Double.NaN;

    public PixelIdentityFitHandler()
    {
        setAbsoluteZoomFactor(1.0);
    }

    public PixelIdentityFitHandler(AreaFitHandler af)
    {
        super(af);
    }

    @Override
    public boolean isDefaultZoomFactor()
    {
        return DoubleEquals.equals(getZoomFactor(), 1.0);
    }

    public double getZoomFactor()
    {
        return zoomFactorX;
    }

    @Override
    public void setZoomFactor(double zoomFactor, ImageDef activeDef, IViewDimension view)
    {
        setZoomFactor(zoomFactor);
    }

    private void setZoomFactor(double zoomFactor)
    {
        setAbsoluteZoomFactor(restrictZoomFactor(zoomFactor));
    }

    @Override
    public void resetZoomFactor()
    {
        setAbsoluteZoomFactor(1.0);
    }

    @Override
    public double restrictZoomFactor(double zf)
    {
        if (zf >= 1.0) {
            return ZOOM_FACTORS[(int) Math.min(zf, 8)];
        } else {
            // Below 1 the reciprocal is looked up: 0.3 gives 3.33, index 3, so 0.5. A factor of 0
            // gives an infinite reciprocal and 1/8; NaN gives index 0 and 1.0.
            return 1.0 / ZOOM_FACTORS[(int) Math.min(1 / zf, 8)];
        }
    }

    @Override
    public void pinZoomFactor()
    {
        pinnedZoomFactor = getZoomFactor();
    }

    @Override
    public void unpinZoomFactor()
    {
        pinnedZoomFactor = Double.NaN;
    }

    @Override
    public void applyRelativeZoomFactorChange(
        double multiplicativeChange,
        ImageDef activeDef,
        IViewDimension view)
    {
        double baseZoomFactor;
        // Unpinned, each call starts from the already snapped value, so a change of 1.5 from 1
        // lands on 1 again. Pinned, every change is applied to the fixed base.
        if (Double.isNaN(pinnedZoomFactor)) {
            baseZoomFactor = getZoomFactor();
        } else {
            baseZoomFactor = pinnedZoomFactor;
        }
        setZoomFactor(baseZoomFactor * multiplicativeChange);
    }

    @Override
    protected void updateZoomFactor(ImageDef activeDef, int viewWidth, int viewHeight)
    {}

    @Override
    protected final void setAbsoluteZoomFactor(double zoomFactor)
    {
        zoomFactorX = zoomFactor;
        zoomFactorY = zoomFactor;
    }
}
