/*
 * Finds or builds live-sync positions for a picked point among the views of one VisDisplay2.
 * findLiveSyncPosition scans every view and keeps the ImgView2 whose plane is closest to the
 * point. createLiveSyncPosition uses only the index the caller chooses. Both return null rather
 * than throwing when no usable view exists.
 */
package com.renvorio.pacs.impaxee.livesync;

import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.image.PickingResult;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.vis.VisData;
import com.dordarex.jvision.vis.VisDisplay2;

public class ImgView2LiveSyncPositionHandler implements IDisplayLiveSyncPositionHandler
{
    private VisDisplay2 display;

    public ImgView2LiveSyncPositionHandler( VisDisplay2 display )
    {
        this.display = display;
    }

    @Override
    public ILiveSyncPosition findLiveSyncPosition( PickingResult poi )
    {
        int cnt = this.display.getVisCount();
        if ( cnt == 0 )
        {
            return null;
        }

        ImgView2 bestView = null;
        Double bestMatchDistance = Double.MAX_VALUE;
        int bestIdx = -1;

        for ( int i = 0; i < cnt; i++ )
        {
            View view = this.display.getVis( i ).getView();

            // Localizer images and views in another frame of reference are skipped, so they can
            // never win the search.
            if ( view instanceof ImgView2 && !view.getImageInformation().isLocalizer() && poi.isCompatibleFrameOfReference( view ) )
            {
                Double distance = poi.getDistanceFromPlane( view );

                // Strict less-than keeps the first view on ties: for distances 2.0, 0.5, 0.5 the
                // view at index 1 wins.
                if ( distance != null && distance < bestMatchDistance )
                {
                    bestView = (ImgView2) view;
                    bestMatchDistance = distance;
                    bestIdx = i;
                }
            }
        }

        // Still -1 when no view qualified or no qualifying view returned a distance.
        if ( bestIdx < 0 )
        {
            return null;
        }

        return new ImgView2LiveSyncPosition( bestView, poi, bestMatchDistance, bestIdx );
    }

    @Override
    public ILiveSyncPosition createLiveSyncPosition( PickingResult pointOfInterest, int navigationIndex )
    {
        // A display with one view or none yields no position.
        if ( this.display.getVisCount() <= 1 )
        {
            return null;
        }

        if ( !this.display.getData().getPlugin().isDefaultPlugin() )
        {
            return null;
        }

        VisData vd = this.display.getVis( navigationIndex );
        if ( vd == null )
        {
            return null;
        }

        // A null or NaN distance means the point cannot be related to that view's plane, so no
        // position is made.
        Double bestMatchDistance = pointOfInterest.getDistanceFromPlane( vd.getView() );
        if ( bestMatchDistance == null || bestMatchDistance.isNaN() )
        {
            return null;
        }

        return new ImgView2LiveSyncPosition( (ImgView2) vd.getView(), pointOfInterest, bestMatchDistance, navigationIndex );
    }
}
