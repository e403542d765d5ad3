/*
 * Contract for getting a live-sync position for a picked point, either by searching a display or
 * for one given navigation index.
 */
package com.renvorio.pacs.impaxee.livesync;

import com.dordarex.jvision.image.PickingResult;

public interface IDisplayLiveSyncPositionHandler
{
    public ILiveSyncPosition findLiveSyncPosition( PickingResult pointOfInterest );

    public ILiveSyncPosition createLiveSyncPosition( PickingResult pointOfInterest, int navigationIndex );
}
