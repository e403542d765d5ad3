/*
 * Fixed live-sync position whose 2D position is set at construction, unlike the ImgView2 variant,
 * which recomputes it from its view. The fields are final, but the Vector2d is stored and returned
 * as the same reference. Changes a caller makes to it are therefore seen here too.
 */
package com.renvorio.pacs.impaxee.livesync;

import javax.vecmath.Vector2d;

public class LiveSyncPosition implements ILiveSyncPosition
{
    private final int navigationIndex;

    private final double distance;

    private final Vector2d position;

    private final ILiveSyncView view;

    public LiveSyncPosition( int navigationIndex, double distance, Vector2d position, ILiveSyncView view )
    {
        this.navigationIndex = navigationIndex;
        this.distance = distance;
        this.position = position;
        this.view = view;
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
        return this.position;
    }

    @Override
    public ILiveSyncView getView()
    {
        return this.view;
    }
}
