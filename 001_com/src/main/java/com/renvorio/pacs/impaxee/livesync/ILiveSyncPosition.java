/*
 * Read-only result of placing a picked point: its view, navigation index, distance and 2D
 * position.
 */
package com.renvorio.pacs.impaxee.livesync;

import javax.vecmath.Vector2d;

public interface ILiveSyncPosition
{
    public int getNavigationIndex();

    public double getDistance();

    public Vector2d getPosition();

    public ILiveSyncView getView();
}
