/*
 * Holds one localizer line segment tied to an instance number and an optional frame number. Its
 * end points are kept in image coordinates and turned into rounded screen coordinates by
 * updateCoordinates. paint refreshes those screen coordinates before drawing, while
 * getScreenCoordinates and isOnLocalizerLine read whatever the last update left, which is all
 * zeros before the first one. Instances sort by instance number, then by frame number.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.math.GeomUtil;
import com.dordarex.jvision.info.IImageState;

import java.awt.Color;

public class LocalizerLineOverlay implements Comparable<LocalizerLineOverlay> {

    // overlay line position in image coordinates
    private float px;
    private float py;
    private float qx;
    private float qy;
    // overlay line position in screen coordinates
    private int pxi;
    private int pyi;
    private int qxi;
    private int qyi;

	// underlying image data from where overlay came from.
    private int imgNr = 0;
    /**
     * A negative frame number means no frame; the default of -1 drops the frame from the
     * annotation.
     */
    private int frameNr = -1;

    public LocalizerLineOverlay(double px, double py, double qx, double qy,
            int instanceNumber, int frameNumber) {
        this.px = (float) px;
        this.py = (float) py;
        this.qx = (float) qx;
        this.qy = (float) qy;
        this.imgNr = instanceNumber;
        this.frameNr = frameNumber;
    }

    /**
     * For example, instance 12 with frame 3 gives "12/3", and instance 12 with frame -1 gives
     * "12".
     */
    public String getAnnotation() {
        if (frameNr >= 0) {
            StringBuilder buf = new StringBuilder(8);
            buf.append(imgNr).append('/').append(frameNr);
            return buf.toString();
        } else
            return Integer.toString(imgNr);
    }

    public int getImageNumber() {
        return imgNr;
    }

    public int getFrameNumer() {
        return frameNr;
    }

    int[] getScreenCoordinates() {
        int[] coords = { pxi, pyi, qxi, qyi };
        return coords;
    }

    final void paint(BufferedImageHolder bi, IImageState imageState) {
        updateCoordinates(imageState);

        Color saveColor = bi.graphics.getColor();
        bi.graphics.setColor(Color.lightGray);
        bi.graphics.drawLine(pxi, pyi, qxi, qyi);
        bi.graphics.setColor(saveColor);
    }

    private final static double LINE_EPSILON = 5.0d;    // in screen pixel

    /**
     * A hit needs a perpendicular distance of at most 5 screen pixels, with r between 0 and 1 so
     * the point falls between the end points. For the line (0,0)-(100,0), the point (50,4) hits,
     * and (110,0) misses.
     */
    public boolean isOnLocalizerLine(int x, int y) {
        double perpendicularDistance = Math.abs(GeomUtil.getSignedDistanceFromLine(pxi, pyi, qxi, qyi, x, y));
        double r = GeomUtil.getPerpendicularPositionOnLine(pxi, pyi, qxi, qyi, x, y);

        if (perpendicularDistance <= LINE_EPSILON && (r >= 0.0d && r <= 1.0d))
            return true;
        else
            return false;
    }

    void updateCoordinates(IImageState imageState) {
        double[] ret = new double[2];
        imageState.imageToScreen(px, py, ret, null);
        // Adding 0.5 before the cast rounds non-negative values to the nearest pixel (2.6 becomes
        // 3). Negative values are cut toward zero after the shift (-2.6 becomes -2).
        pxi = (int) (ret[0] + 0.5);
        pyi = (int) (ret[1] + 0.5);
        imageState.imageToScreen(qx, qy, ret, null);
        qxi = (int) (ret[0] + 0.5);
        qyi = (int) (ret[1] + 0.5);
    }

    protected LocalizerLineOverlay copy() {
        return new LocalizerLineOverlay(px, py, qx, qy, imgNr, frameNr);
    }

    @Override
	public int compareTo(LocalizerLineOverlay obj) {
        // For example, (5,2) against (5,7) gives -5, so frame 2 sorts first.
        int res = imgNr - obj.imgNr;
        return (res == 0) ? (frameNr - obj.frameNr) : res;
    }

}
