/*
 * Holds an immutable rectangle in image pixel coordinates and rebuilds it so that its named edges
 * match how a spatial transformation shows the image. transform first puts the edges in min/max
 * order, then lets DisplayedAreaOrientation decide which of those extremes become top and left. A
 * flipped axis therefore yields a rectangle whose top is below its bottom, or whose left is right
 * of its right.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;
import com.dordarex.jvision.image.fithandler.ImageDef;

public class PresentationStateImageBounds {

    public final int top;
    public final int left;
    public final int bottom;
    public final int right;

    public PresentationStateImageBounds(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    /**
     * Turns the image definition into a spatial transformation module and uses the same edge
     * mapping as the other overload.
     */
    public PresentationStateImageBounds transform(ImageDef activeDef) {
        return transform(activeDef.toSpatialTransformationModule());
    }

    public PresentationStateImageBounds transform(SpatialTransformationModule spatialTransformation) {
        PresentationStateImageBounds result;
        // Normalising first makes the result independent of the order the edges were stored in.
        // For example, top 10, left 5, bottom 2, right 20 gives minY 2, maxY 10, minX 5, maxX 20.
        // REGULAR then yields (2,5,10,20), while TOP_BOTTOM_SWAPPED yields top 10, bottom 2 with
        // the same left and right.
        final int minX = Math.min(left, right);
        final int maxX = Math.max(left, right);
        final int minY = Math.min(top, bottom);
        final int maxY = Math.max(top, bottom);
        switch( DisplayedAreaOrientation.get(spatialTransformation) ) {
            case REGULAR:
                result =  new PresentationStateImageBounds(minY, minX, maxY, maxX);
                break;
            case TOP_BOTTOM_SWAPPED:
                result = new PresentationStateImageBounds(maxY, minX, minY, maxX);
                break;
            case LEFT_RIGHT_SWAPPED:
                result = new PresentationStateImageBounds(minY, maxX, maxY, minX);
                break;
            case ALL_SWAPPED:
                result = new PresentationStateImageBounds(maxY, maxX, minY, minX);
                break;
            // An orientation not matched by the four cases gives a null result.
            default:
                result = null;
                break;
       }
       return result;
    }

    @Override
    public String toString() {
        // Prints the corners as (left,top),(right,bottom), so x comes before y.
        return new StringBuilder(getClass().getSimpleName())
                .append("[(").append(left).append(',').append(top)
                .append("),(").append(right).append(',').append(bottom).append(")]")
                .toString();
    }
}
