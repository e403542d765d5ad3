/*
 * Describes one image for zooming and panning: its column and row counts, pixel spacing or aspect
 * ratio, an optional transform matrix, and a viewport center in normalized coordinates where
 * 0.5,0.5 is the middle. A row scaling factor, taken from the spacing ratio or an explicit aspect
 * ratio, stretches the row count, and the matrix is then applied to sizes, spacing and the center.
 * The center is stored untransformed and converted by moving the origin to the image middle and
 * applying the matrix or its inverse. Static helpers check which spacing and aspect information an
 * IImageInformation carries.
 */
package com.dordarex.jvision.image.fithandler;

import com.renvorio.pacs.impaxee.utils.SpatialTransformationUtils;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.renvorio.pacs.logging.ALogger;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.info.IImageState;

import javax.vecmath.Point2d;
import javax.vecmath.Vector2d;

public class ImageDef implements IViewportCenterProvider
{
    private static final ALogger log = ALogger.getLogger(ImageDef.class);

    private int imageColumns;
    private int imageRows;
    private Vector2d viewPortCenter;
    private double pixel_spaceX, pixel_spaceY;
    /**
     * Rows are multiplied by this factor; it stays 1.0 until spacing or an aspect ratio changes
     * it.
     */
    private double rowScalingFactor = 1.0;
    /**
     * Once this is true, setPixelSpacing changes neither spacing nor factor until resetAspectRatio
     * clears it.
     */
    private boolean aspectRatioSet;
    /**
     * Null means no transform. getPossibleTransform returns it as null, while the other readers
     * treat null as identity. It is created only by applyTransform or setTransform.
     */
    private Matrix2d mx;

    public ImageDef(int columns, int rows, double pixel_spaceX, double pixel_spaceY)
    {
        imageColumns = columns;
        imageRows = rows;
        viewPortCenter = new Vector2d(0.5, 0.5);
        setPixelSpacing(pixel_spaceX, pixel_spaceY);
    }

    public double getRowScalingFactor()
    {
        return rowScalingFactor;
    }

    public void setPixelSpacing(IImageState imageState)
    {
        setPixelSpacing(imageState.getDataPixelSizeX(), imageState.getDataPixelSizeY());
    }

    public void setPixelSpacing(SpacingDef spacing)
    {
        setPixelSpacing(spacing.getDataPixelSizeX(), spacing.getDataPixelSizeY());
    }

    public void setPixelSpacing(double pixel_spaceX, double pixel_spaceY)
    {
        // An explicit aspect ratio wins over spacing. A warning is logged only when either spacing
        // value differs from 1.0 by more than 0.0001.
        if (aspectRatioSet) {
            if (Math.abs(pixel_spaceX - 1.0) > 0.0001 || Math.abs(pixel_spaceY - 1.0) > 0.0001) {
                log.warn("Pixel Spacing and Aspect ratio both specified,ignoring");
            }
            return;
        }
        if (pixel_spaceX == 0) { // no X spacing: use the Y spacing for both axes
            this.pixel_spaceY = pixel_spaceY;
            this.pixel_spaceX = pixel_spaceY;
        } else {
            this.pixel_spaceX = pixel_spaceX;
            this.pixel_spaceY = pixel_spaceY;
        }
        // The check uses the parameter, so an X spacing of 0 leaves the factor at its previous
        // value. A spacing of 0.2 by 0.4 gives a factor of 2.0.
        if (pixel_spaceX != 0) {
            rowScalingFactor = this.pixel_spaceY / this.pixel_spaceX;
        }
    }

    public ImageDef(ImageDef id)
    {
        imageColumns = id.imageColumns;
        imageRows = id.imageRows;
        pixel_spaceX = id.pixel_spaceX;
        pixel_spaceY = id.pixel_spaceY;
        rowScalingFactor = id.rowScalingFactor;
        // The Vector2d copy constructor gives this image its own center, so moving one image's
        // center does not move the other's.
        viewPortCenter = new Vector2d(id.viewPortCenter);
        if (id.mx != null) {
            mx = new Matrix2d(id.mx);
        }
    }

    @Override
    public String toString()
    {
        return "Img " + imageColumns + "/" + imageRows + " center:" + viewPortCenter;
    }

    public void setAspectRatio(int pixelX, int pixelY)
    {
        // A 1:1 ratio leaves the flag and factor untouched; a ratio of 4:5 sets the factor to
        // 1.25.
        if (pixelX == 1 && pixelY == 1) {
            return;
        }
        aspectRatioSet = true;
        rowScalingFactor = ((double) pixelY) / ((double) pixelX);
    }

    public void resetAspectRatio()
    {
        aspectRatioSet = false;
        rowScalingFactor = 1.0d;
    }

    public double toTrueWidth(double x)
    {
        // When the image is rotated, rows run along x, so x is divided by the row factor; with a
        // factor of 2, a rotated x of 200 gives 100.
        if (isRotated()) {
            return x / rowScalingFactor;
        }
        return x;
    }

    public double toTrueHeight(double y)
    {
        if (isRotated()) {
            return y;
        }
        return y / rowScalingFactor;
    }

    public Matrix2d getTransform()
    {
        if (mx == null) {
            return Matrix2d.identity;
        }
        return mx;
    }

    public Matrix2d getPossibleTransform()
    {
        return mx;
    }

    /**
     * The matrix is created on first use and then combined with t through mul(t, mx), so
     * successive calls accumulate.
     */
    public void applyTransform(Matrix2d t)
    {
        if (mx == null) {
            mx = new Matrix2d();
        }
        mx.mul(t, mx);
    }

    public boolean isRotated()
    {
        if (mx == null) {
            return false;
        }
        // The unit x vector is transformed; if it ends up at least as vertical as horizontal, the
        // image counts as rotated.
        double[] temp = new double[2];
        temp[0] = 1.0d;
        temp[1] = 0.0d;
        mx.transform(temp);
        return Math.abs(temp[0]) <= Math.abs(temp[1]);
    }

    public boolean isFlippedHorizontally()
    {
        if (mx == null || mx.isIdentity()) {
            return false;
        }
        // The point (1,1) is transformed, and only the sign of the resulting y decides; the next
        // method uses the sign of x instead.
        Point2d p = new Point2d(1.0d, 1.0d);
        mx.transform(p);
        return p.y < 0.0d;
    }

    public boolean isFlippedVertically()
    {
        if (mx == null || mx.isIdentity()) {
            return false;
        }
        Point2d p = new Point2d(1.0d, 1.0d);
        mx.transform(p);
        return p.x < 0.0d;
    }

    public boolean isIdentity()
    {
        if (mx == null) {
            return true;
        }
        return mx.isIdentity();
    }

    private double[] getTransformedPixelSpacing()
    {
        double temp[] = new double[2];
        if (hasPixelSpacing()) {
            temp[0] = pixel_spaceX;
            // Y spacing is divided by the row factor because getUntransformedRows already
            // stretched the rows by it. For example, 0.2 by 0.4 with a factor of 2.0 gives 0.2 by
            // 0.2. Without spacing the result is 1 by 1/factor.
            temp[1] = pixel_spaceY / rowScalingFactor;
        } else {
            temp[0] = 1.0d;
            temp[1] = 1.0d / rowScalingFactor;
        }
        if (mx != null) {
            // The matrix may swap or negate the entries, which is why the getters take absolute
            // values.
            mx.transform(temp);
        }
        return temp;
    }

    public double getDisplayPixelSpaceX()
    {
        double[] temp = getTransformedPixelSpacing();
        return Math.abs(temp[0]);
    }

    private boolean hasPixelSpacing()
    {
        return pixel_spaceX != 0.0;
    }

    public double getDisplayedPixelSpaceY()
    {
        double[] temp = getTransformedPixelSpacing();
        return Math.abs(temp[1]);
    }

    public int getDisplayedColumns()
    {
        if (mx == null) {
            return getUntransformedColumns();
        }
        double[] temp = new double[2];
        // The column count and scaled row count are transformed together, so a 90-degree rotation
        // of a 512 by 256 image reports 256 columns; the result is truncated to int.
        temp[0] = getUntransformedColumns();
        temp[1] = getUntransformedRows();
        mx.transform(temp);
        if (Math.abs(temp[0]) > 10240.0) {
            log.warn("ImageDef: Cols huge:" + imageColumns);
        }
        return (int) Math.abs(temp[0]);
    }

    public int getDisplayedRows()
    {
        if (mx == null) {
            return getUntransformedRows();
        }
        double[] temp = new double[2];
        temp[0] = getUntransformedColumns();
        temp[1] = getUntransformedRows();
        mx.transform(temp);

        return (int) Math.abs(temp[1]);
    }

    public int getUntransformedColumns()
    {
        return imageColumns;
    }

    public int getUntransformedRows()
    {
        // Truncated to int: 100 rows with a factor of 1.25 give 125, and 99 rows with a factor of
        // 1.5 give 148.
        return (int) ((double) imageRows * rowScalingFactor);
    }

    public int getRowCount()
    {
        return imageRows;
    }

    public int getColumnCount()
    {
        return imageColumns;
    }

    public Vector2d getViewportCenter()
    {
        return viewPortCenter;
    }

    public double[] getTransformedViewportCenter()
    {
        double[] temp = new double[2];
        if (mx == null) {
            temp[0] = viewPortCenter.x;
            temp[1] = viewPortCenter.y;
        } else {
            // A 2x2 matrix acts about the origin, so the center is first shifted to make the image
            // middle the origin. With a matrix that negates x, (0.25, 0.5) becomes (-0.25, 0),
            // then (0.25, 0), then (0.75, 0.5).
            temp[0] = viewPortCenter.x - 0.5;
            temp[1] = viewPortCenter.y - 0.5;
            mx.transform(temp);
            temp[0] += 0.5;
            temp[1] += 0.5;
        }
        return temp;
    }

    @Override
    public double[] getInterchangeableViewportCenter()
    {
        return getTransformedViewportCenter();
    }

    public void setInterchangeableViewportCenter(double x, double y)
    {
        setTransformedViewportCenter(x, y);
    }

    public void setTransform(Matrix2d newMx)
    {
        if (mx == null) {
            mx = new Matrix2d(newMx);
        } else {
            mx.set(newMx);
        }
    }

    public void setTransformedViewportCenter(double x, double y)
    {
        if (mx == null) {
            viewPortCenter.x = x;
            viewPortCenter.y = y;
        } else {
            double[] temp = new double[2];
            temp[0] = x - 0.5;
            temp[1] = y - 0.5;
            // The inverse is taken on a new Matrix2d built from mx and maps the shifted point back
            // to untransformed coordinates before the 0.5 offset is restored.
            Matrix2d imx = new Matrix2d(mx);
            imx.invert();
            imx.transform(temp);
            viewPortCenter.x = temp[0] + 0.5;
            viewPortCenter.y = temp[1] + 0.5;
        }
    }

    public void resetTransformedViewportCenter()
    {
        viewPortCenter.x = 0.5;
        viewPortCenter.y = 0.5;
    }

    public void setViewportCenter(Vector2d v)
    {
        // Stores the caller's reference, so the caller's later changes move this center.
        viewPortCenter = v;
    }

    public SpatialTransformationModule toSpatialTransformationModule()
    {
        return SpatialTransformationUtils.toSpatialTransformationModule(getTransform());
    }

    /**
     * Returns true if the image information carries a non-zero Pixel Spacing.
     */
    public static boolean hasPixelSpacing(IImageInformation ii)
    {
        double[] space = ii.getPixelSpacing();
        // Only the first entry is checked; a null or empty array means no spacing.
        return space != null && space.length > 0 && space[0] != 0.0;
    }

    /**
     * Imager pixel spacing is pixel spacing on the detector. The definition of Imager Pixel Spacing
     * in the DICOM standard says: ''Physical distance in the detector measured at the detector
     * plane, between the centers of two adjacent pixels.'' This means a - preferred - pixel spacing
     * in the patient may not be specified.
     * 
     */
    public static boolean hasProjectiveSpacing(IImageInformation ii)
    {
        double[] space = ii.getImagerPixelSpacing();
        // Requires exactly two entries, whereas the other spacing checks accept any non-empty
        // array.
        return space != null && space.length == 2 && space[0] != 0.0;
    }

    /**
     * The image plane pixel spacing is pixel spacing in the patient, no magnification, no
     * projection. Returns true if the image information carries a non-zero value for it.
     */
    public static boolean hasImagePlanePixelSpacing(IImageInformation ii)
    {
        double[] space = ii.getImagePlanePixelSpacing();
        return space != null && space.length > 0 && space[0] != 0.0;
    }

    public static boolean hasPixelAspectRatioOtherThan1to1(IImageInformation ii)
    {
        // When pixel spacing exists, the aspect ratio is not consulted and false is returned.
        if (hasPixelSpacing(ii)) {
            return false;
        }
        int[] ratio = ii.getPixelAspectRatio();
        return ratio != null && ratio[0] != ratio[1];
    }

    /**
     * Pixel Aspect Ratio shall describe how the pixels of the image are scaled on the display
     * device. If neither Pixel Aspect Ratio nor Pixel Spacing exist, we assume quadratic size as
     * fallback.
     *
     * @param ii image information object containing both Pixel Aspect Ratio and Pixel Spacing
     * @return true if the original image pixels are quadratic by definition before scaling to the
     *         display device (or showing them on hard copy)
     */
    public static boolean hasQuadraticPixels(IImageInformation ii)
    {
        if (hasPixelSpacing(ii)) {
            double[] spacing = ii.getPixelSpacing();
            // A single spacing value counts as square; without spacing, a missing aspect ratio
            // also counts as square.
            return spacing.length == 1 || spacing[0] == spacing[1];
        } else {
            int[] ratio = ii.getPixelAspectRatio();
            return ratio == null || ratio[0] == ratio[1];
        }
    }

    static boolean hasEstimation(IImageInformation ii)
    {
        return ii.getEstimatedRadiographicMagnificationFactor() != null;
    }

    /**
     * Returns true for projective (X-ray) image classes: CR, MG, XA and TOMO.
     */
    static boolean isProjectiveModality(IImageInformation ii)
    {
        return ii.getImageClass() == IImageInformation.ImageClass.CR ||
            ii.getImageClass() == IImageInformation.ImageClass.MG ||
            ii.getImageClass() == IImageInformation.ImageClass.XA ||
            ii.getImageClass() == IImageInformation.ImageClass.TOMO;
    }
}
