/*
 * Keeps the view size and the visible origin, and builds an AWT affine transform and unit axis
 * vectors from values a subclass supplies. A subclass writes visOrig and provides the 2x2
 * image-to-screen matrix and the column and row vector components. getImageToScreenAffineTransform
 * takes its linear part from that matrix and its translation from where image point (0,0) lands on
 * screen.
 */
package com.dordarex.jvision.info;

import com.renvorio.pacs.math.Matrix2d;

import java.awt.geom.AffineTransform;

import javax.vecmath.Vector2d;

public abstract class AbstractImageState implements IImageState {

    private int wview, hview;
    /**
     * Visible origin in image coordinates, with x at index 0 and y at index 1; subclasses write it
     * directly.
     */
    protected final double[] visOrig = new double[2];

    protected AbstractImageState() {
        super();
    }

    //METHODS

    public void setViewSize(int w, int h) {
        wview = w;
        hview = h;
    }

    @Override
    public int getViewWidth() {
        return wview;
    }

    @Override
    public int getViewHeight() {
        return hview;
    }

    protected abstract Matrix2d getImageToScreenTransform();

    @Override
    public AffineTransform getImageToScreenAffineTransform(Object context) {
        // The translation is the screen position of image point (0,0), so the result includes the
        // visible origin offset; with visOrig (10,5) and a uniform scale of 2 it is (-20,-10).
        double[] origin = new double[2];
        imageToScreen(0, 0, origin, context);
        Matrix2d i2s = getImageToScreenTransform();
        // The arguments follow AffineTransform's (m00, m10, m01, m11, tx, ty) order, so each
        // Matrix2d element keeps its row and column.
        return new AffineTransform(i2s.m00, i2s.m10, i2s.m01, i2s.m11, origin[0], origin[1]);
    }

    @Override
    public double getVisOriginX() {
        return visOrig[0];
    }

    @Override
    public double getVisOriginY() {
        return visOrig[1];
    }

    @Override
    public Vector2d getNormalizedColumnVector() {
        return getNormalizedVector(getColumVectorX(), getColumVectorY());
    }

    @Override
    public Vector2d getNormalizedRowVector() {
        return getNormalizedVector(getRowVectorX(), getRowVectorY());
    }

    /**
     * A zero-length vector makes normalize divide by zero, which gives NaN components.
     */
    private Vector2d getNormalizedVector(double x, double y) {
        Vector2d nc = new Vector2d(x, y);
        nc.normalize();
        return nc;
    }

}
