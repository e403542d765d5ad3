/*
 * Live-sync position bound to an ImgView2, storing the picked point, distance and navigation index
 * exactly as the handler passes them. The 2D position is not stored. Each getPosition call
 * recomputes it by projecting the point onto the view's plane and converting the result from world
 * to image coordinates with the view's current image information.
 */
package com.renvorio.pacs.impaxee.livesync;

import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.PickingResult;

import javax.vecmath.Vector2d;

class ImgView2LiveSyncPosition implements ILiveSyncPosition
{
    private final ImgView2 view;

    private final PickingResult pointOfInterest;

    private final double distance;

    private final int navigationIndex;

    ImgView2LiveSyncPosition( ImgView2 view, PickingResult pointOfInterest, double distance, int navigationIndex )
    {
        this.view = view;
        this.pointOfInterest = pointOfInterest;
        this.distance = distance;
        this.navigationIndex = navigationIndex;
    }

    @Override
    public int getNavigationIndex()
    {
        return this.navigationIndex;
    }

    @Override
    public double getDistance()
    {
        return this.distance;
    }

    @Override
    public Vector2d getPosition()
    {
        return PickingResult.worldToImage( this.pointOfInterest.projectToPlane( view ), this.view.getImageInformation() );
    }

    @Override
    public ILiveSyncView getView()
    {
        return this.view;
    }
}
