/*
 * The two constructors choose how snapshots fit. The pixel-only one uses a full-visual fit with a
 * neutral metric and starts the destination at the minimum size. The one with millimeter sizes
 * uses a true-size fit whose metric is millimeters per pixel at the maximum size. Its destination
 * starts at zero, so callers set destinationWidth and destinationHeight and then call
 * initDestination.
 */
package com.dordarex.jvision.image;

import com.dordarex.jvision.image.fithandler.AreaFitHandler;
import com.dordarex.jvision.image.fithandler.FullVisualFitHandler;
import com.dordarex.jvision.image.fithandler.TrueSizeFitHandler;

/**
 * Specifies multiple output parameters for snapshots.
 * 
 */
public class SnapOutputGeometry {
    public final int minWidth;

    public final int minHeight;

    public final int maxWidth;

    public final int maxHeight;

    public final double widthMM;

    public final double heightMM;

    protected AreaFitHandler vpHandler;

    public int destinationWidth;

    public int destinationHeight;

    public boolean aspectRatioChangeAllowed = true;

    public SnapOutputGeometry(int minW, int minH, int maxW, int maxH) {
        minWidth = minW;
        minHeight = minH;
        maxWidth = maxW;
        maxHeight = maxH;

        // Zero physical size marks the pixel-only mode; initDestination ignores these fields in
        // that mode.
        widthMM = 0;
        heightMM = 0;

        vpHandler = new FullVisualFitHandler(OutputDeviceMetric.neutral);
        vpHandler.setBorderLockMode(false);

        destinationWidth = minW;
        destinationHeight = minH;
    }

    public SnapOutputGeometry(int minW, int minH, int maxW, int maxH,
            double wMM, double hMM) {
        minWidth = minW;
        minHeight = minH;
        maxWidth = maxW;
        maxHeight = maxH;

        widthMM = wMM;
        heightMM = hMM;

        // Millimeters per pixel at the maximum size: 200 mm over 1000 pixels gives 0.2.
        OutputDeviceMetric om = new OutputDeviceMetric(wMM / (double) maxWidth,
                hMM / (double) maxHeight);
        vpHandler = new TrueSizeFitHandler(om);

        vpHandler.setBorderLockMode(false);

        destinationWidth = 0;
        destinationHeight = 0;
    }

    /**
     * Returns the fit handler.
     * 
     * @return the fit handler
     */
    public AreaFitHandler getAreaFitHandler() {
        return vpHandler;
    }

    /**
     * Recomputes the true-size metric from the current destination: 200 mm over 800 pixels gives
     * 0.25. Calling it while the destination is still zero divides a double by zero.
     */
    public void initDestination() {
        if (vpHandler instanceof TrueSizeFitHandler) {
            ((TrueSizeFitHandler) vpHandler)
                    .setOutputDevice(new OutputDeviceMetric(widthMM
                            / (double) destinationWidth, heightMM
                            / (double) destinationHeight));
        }
    }
}
