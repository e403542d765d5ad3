/*
 * Read-only contract for an image's display state. It covers conversion between screen and image
 * coordinates, the visible origin and axis vectors, screen and data pixel sizes, spacing
 * definitions, the window or value mapping, and a stamp that changes on updated(). Each coordinate
 * method takes a context object; ImageState ignores it.
 */
package com.dordarex.jvision.info;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.jvision.image.IWindowSettings;
import com.dordarex.jvision.image.fithandler.SpacingDef;

import java.awt.geom.AffineTransform;

import javax.vecmath.Vector2d;

public interface IImageState extends IViewSizeProvider {

    Matrix2d getTransform();

    void updated();

    //TRANSFORM METHODS

    void screenToImage(double[] s, double[] d, Object context);

    void imageToScreen(double[] s, double[] d, Object context);

    void imageToScreen(float x, float y, double[] d, Object context);

    AffineTransform getImageToScreenAffineTransform(Object context);

    double getVisOriginX();

    double getVisOriginY();

    /**
     * In ImageState the column and row vectors are the two columns of the screen-to-image matrix,
     * that is, the image displacement for one screen step along x and along y.
     */
    double getColumVectorX();

    double getColumVectorY();

    double getRowVectorX();

    double getRowVectorY();

    Vector2d getNormalizedColumnVector();

    Vector2d getNormalizedRowVector();

    //DIMENSION METHODS

    SpacingDef getCurrentSpacingDef();

    IValueMapping getCurrentValueMapping();

    double getScreenPixelSizeX();

    double getScreenPixelSizeY();

    double getDataPixelSizeX();

    double getDataPixelSizeY();

    /**
     * Returns the data pixel size in Y dimension for the given context.
     */
    double getDataPixelSizeY(Object context);

    /**
     * Returns the data pixel size in X dimension for the given context.
     */
    double getDataPixelSizeX(Object context);

    String getDimensionUnit();

    SpacingDef.Unit getSizeUnit();

    Iterable<SpacingDef> spacingDefs();

    IWindowSettings getWindow();

    /**
     * Set by updated(), so comparing two readings shows whether the state was marked as changed in
     * between.
     */
    long getUpdateStamp();
}
