/*
 * Holds the displayed area as a rectangle in relative image coordinates, where (0, 0, 1, 1) is the
 * whole image, and converts it to and from 1-based presentation-state pixel bounds. A size change
 * keeps the center fixed for the chosen alignment, stretches one side to the view's aspect ratio,
 * and then clamps the implied zoom into FullVisualFitHandler's limits. Panning moves the area so
 * its center matches the ImageDef's viewport center.
 */
package com.dordarex.jvision.image.fithandler;

import com.renvorio.pacs.impaxee.presentationstate.PresentationStateImageBounds;
import com.renvorio.pacs.math.Matrix2d;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.DoubleDimension;
import com.dordarex.jvision.image.DoubleRectangle;

import javax.vecmath.Vector2d;

final class DisplayedArea
{
    /**
     * Stores fractions of the column and row counts. The rectangle is mutated in place and never
     * replaced.
     */
    private final DoubleRectangle relativeBounds;
    /**
     * Snapshot taken by pin(). While it is set, applyRelativeSizeChange scales from it instead of
     * from the current bounds.
     */
    private DoubleDimension pinnedDimension;

    private DisplayedArea(double topLeftCornerX, double topLeftCornerY, double width, double height)
    {
        relativeBounds = new DoubleRectangle(topLeftCornerX, topLeftCornerY, width, height);
    }

    static DisplayedArea createFullImage()
    {
        return new DisplayedArea(0, 0, 1, 1);
    }

    /**
     * Corners are 1-based and inclusive, and may arrive in either order. Example with 512 columns,
     * left 1 and right 512: relX = 0 and relWidth = 512/512 = 1.
     */
    static DisplayedArea createFromPS(ImageDef activeDef, int top, int left, int bottom, int right)
    {
        double columnCount = activeDef.getColumnCount();
        double rowCount = activeDef.getRowCount();

        int minX = Math.min(left, right);
        int minY = Math.min(top, bottom);

        double relX = (minX - 1) / columnCount;
        double relY = (minY - 1) / rowCount;

        double relWidth = (Math.abs(right - left) + 1) / columnCount;
        double relHeight = (Math.abs(bottom - top) + 1) / rowCount;

        return new DisplayedArea(relX, relY, relWidth, relHeight);
    }

    /**
     * Copies only the bounds; the pinned snapshot is not carried over.
     */
    DisplayedArea copy()
    {
        return new DisplayedArea(relativeBounds.x, relativeBounds.y, relativeBounds.width, relativeBounds.height);
    }

    /**
     * Delegates to FullVisualFitHandler, passing this area's size in transformed, row-scaled
     * pixels.
     */
    double getAbsoluteZoomFactor(ImageDef activeDef, int viewWidth, int viewHeight)
    {
        double[] temp = getTransformedImageSize(activeDef);

        return FullVisualFitHandler.computeAbsoluteZoomFactor(temp[0], temp[1], viewWidth, viewHeight);
    }

    void pin()
    {
        pinnedDimension = new DoubleRectangle(relativeBounds.x, relativeBounds.y, relativeBounds.width, relativeBounds.height);
    }

    void unpin()
    {
        pinnedDimension = null;
    }

    /**
     * Example: with a pinned width of 0.5 and sizeChange 0.8, the requested width is 0.4 however
     * often this runs after pin(), so changes do not compound.
     */
    boolean applyRelativeSizeChange(double sizeChange, ImageDef activeDef, AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX, int viewWidth, int viewHeight)
    {
        DoubleDimension dimension;
        if (pinnedDimension == null)
        {
            dimension = relativeBounds;
        }
        else
        {
            dimension = pinnedDimension;
        }
        return setDimension(dimension.width * sizeChange, dimension.height * sizeChange, activeDef, viewportCenterAlignmentX, viewWidth, viewHeight);
    }

    DoubleDimension getDimension()
    {
        return new DoubleDimension(relativeBounds);
    }

    boolean setDimension(DoubleDimension dim, ImageDef activeDef, AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX, int viewWidth, int viewHeight)
    {
        return setDimension(dim.width, dim.height, activeDef, viewportCenterAlignmentX, viewWidth, viewHeight);
    }

    private boolean setDimension(double width, double height, ImageDef activeDef, AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX
        , int viewWidth, int viewHeight)
    {
        // Returns false and leaves the bounds untouched when the size already matches within
        // DoubleEquals tolerance. Otherwise the ratio fit and zoom clamp that follow may still
        // alter the requested size.
        if (DoubleEquals.equals(relativeBounds.width, width) && DoubleEquals.equals(relativeBounds.height, height))
        {
            return false;
        }
        relativeBounds.setWidthWithFixedCenter(width, viewportCenterAlignmentX);
        relativeBounds.setHeightWithFixedCenter(height);
        updateToCurrentViewSizeRatio(activeDef, viewportCenterAlignmentX, viewWidth, viewHeight);
        restrictZoomFactor(viewportCenterAlignmentX);
        return true;
    }

    private void restrictZoomFactor(AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX)
    {
        // The implied zoom is 1 over the smaller relative side, and scaling both sides by
        // zoom/limit lands exactly on that limit. For example, sides 0.02 and 0.05 give zoom 50;
        // if 50 exceeds MAXIMUM_ZOOM_FACTOR, both sides grow so that the smaller becomes
        // 1/MAXIMUM_ZOOM_FACTOR.
        double zoomFactor = 1 / Math.min(relativeBounds.width, relativeBounds.height);
        final double adjustmentFactor;
        if (zoomFactor < FullVisualFitHandler.MINIMUM_ZOOM_FACTOR)
        {
            adjustmentFactor = zoomFactor / FullVisualFitHandler.MINIMUM_ZOOM_FACTOR;
        }
        else if (zoomFactor > FullVisualFitHandler.MAXIMUM_ZOOM_FACTOR)
        {
            adjustmentFactor = zoomFactor / FullVisualFitHandler.MAXIMUM_ZOOM_FACTOR;
        }
        else
        {
            return;
        }
        scaleWidth(adjustmentFactor, viewportCenterAlignmentX);
        scaleHeight(adjustmentFactor);
    }

    PresentationStateImageBounds getDisplayedAreaForPS(ImageDef activeDef)
    {
        // Maps back to 1-based indices using count - 1, so the full area with 512 columns yields
        // left 1 and right 512. The bounds are then transformed by activeDef.
        double horizontalFactor = activeDef.getColumnCount() - 1;
        double verticalFactor = activeDef.getRowCount() - 1;
        int left = (int)Math.round(horizontalFactor * relativeBounds.x + 1);
        int top = (int)Math.round(verticalFactor * relativeBounds.y + 1);
        int right = (int)Math.round(horizontalFactor * (relativeBounds.x + relativeBounds.width) + 1);
        int bottom = (int)Math.round(verticalFactor * (relativeBounds.y + relativeBounds.height) + 1);

        return new PresentationStateImageBounds(top, left, bottom, right).transform(activeDef);
    }

    void setDisplayedArea(DoubleRectangle displayedArea)
    {
        // A null argument resets to the full image; otherwise the values are copied rather than
        // the rectangle being kept.
        if (displayedArea == null)
        {
            reset();
        }
        else
        {
            relativeBounds.set(displayedArea.x, displayedArea.y, displayedArea.width, displayedArea.height);
        }
    }

    void reset()
    {
        relativeBounds.set(0, 0, 1, 1);
    }

    void updatePanPosition(ImageDef activeDef, AreaFitHandler.ViewportCenterAlignmentX transformedViewportCenterAlignmentX, int viewWidth, int viewHeight)
    {
        final AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX;
        // When activeDef reports a vertical flip, LEFT and RIGHT swap, and the swapped value is
        // also used for the ratio fit.
        if (activeDef.isFlippedVertically())
        {
            switch (transformedViewportCenterAlignmentX)
            {
                case LEFT:
                    viewportCenterAlignmentX = AreaFitHandler.ViewportCenterAlignmentX.RIGHT;
                    break;
                case RIGHT:
                    viewportCenterAlignmentX = AreaFitHandler.ViewportCenterAlignmentX.LEFT;
                    break;
                default:
                    viewportCenterAlignmentX = transformedViewportCenterAlignmentX;
                    break;
            }
        }
        else
        {
            viewportCenterAlignmentX = transformedViewportCenterAlignmentX;
        }
        double expectedViewportCenterX;
        switch (viewportCenterAlignmentX)
        {
            case LEFT:
                expectedViewportCenterX = relativeBounds.x;
                break;
            case RIGHT:
                expectedViewportCenterX = (relativeBounds.x + relativeBounds.width);
                break;
            default:
                expectedViewportCenterX = relativeBounds.getCenterX();
                break;
        }
        double expectedViewportCenterY = relativeBounds.getCenterY();
        Vector2d actualViewportCenter = activeDef.getViewportCenter();
        if (DoubleEquals.equals(expectedViewportCenterX, actualViewportCenter.x)
            && DoubleEquals.equals(expectedViewportCenterY, actualViewportCenter.y))
        {
            return;
        }
        // Shifts the area by the difference so the expected center meets activeDef's viewport
        // center, then re-fits the aspect ratio.
        relativeBounds.x += actualViewportCenter.x - expectedViewportCenterX;
        relativeBounds.y += actualViewportCenter.y - expectedViewportCenterY;
        updateToCurrentViewSizeRatio(activeDef, viewportCenterAlignmentX, viewWidth, viewHeight);
    }

    private void updateToCurrentViewSizeRatio(ImageDef activeDef, AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX
        , int viewWidth, int viewHeight)
    {
        double[] imageSize = getTransformedImageSize(activeDef);

        // factor is always at least 1, so this only enlarges a side. For example, a 400x400 area
        // in an 800x400 view gives factor 2 and, when not rotated, doubles the width. For a
        // rotated image the height is scaled instead, since relativeBounds uses untransformed
        // columns and rows.
        double imageRatio = Math.abs(imageSize[0] / imageSize[1]);
        double screenRatio = (double)viewWidth / viewHeight;
        if (DoubleEquals.equals(imageRatio, screenRatio))
        {
            return;
        }
        double factor;
        if (imageRatio < screenRatio)
        {
            factor = screenRatio / imageRatio;
        }
        else
        {
            factor = imageRatio / screenRatio;
        }
        if (imageRatio < screenRatio != activeDef.isRotated())
        {
            scaleWidth(factor, viewportCenterAlignmentX);
        }
        else
        {
            scaleHeight(factor);
        }
    }

    /**
     * Area size in pixels, taken as columns and as rows times the row scaling factor, passed
     * through the image transform when one exists.
     */
    private double[] getTransformedImageSize(ImageDef activeDef)
    {
        double[] temp = new double[2];

        temp[0] = relativeBounds.width * activeDef.getColumnCount();
        temp[1] = relativeBounds.height * activeDef.getRowCount() * activeDef.getRowScalingFactor();

        Matrix2d mx = activeDef.getPossibleTransform();
        if (mx !=  null)
        {
            mx.transform(temp);
        }
        return temp;
    }

    private void scaleWidth(double factor, AreaFitHandler.ViewportCenterAlignmentX viewportCenterAlignmentX)
    {
        relativeBounds.setWidthWithFixedCenter(relativeBounds.width * factor, viewportCenterAlignmentX);
    }

    private void scaleHeight(double factor)
    {
        relativeBounds.setHeightWithFixedCenter(relativeBounds.height * factor);
    }

    @Override
    public String toString()
    {
        return toString(getClass().getSimpleName());
    }

    String toString(String name)
    {
        return relativeBounds.toString(name);
    }
}
