/*
 * A view that can show and remove live-sync point overlays and map between world coordinates, lets
 * callers ask whether an overlay may be reused for a position, and can be asked for a final load.
 */
package com.renvorio.pacs.impaxee.livesync;

import com.renvorio.pacs.impaxee.frameofreference.IWorldToWorldTransformerProvider;
import com.dordarex.jvision.image.IView;
import com.dordarex.jvision.overlay.PointOverlay;

public interface ILiveSyncView extends IView, IWorldToWorldTransformerProvider
{
    public boolean isLiveSyncOverlayReuseEnabled( ILiveSyncPosition position );

    public void addLiveSyncOverlay( PointOverlay overlay );

    public void removeLiveSyncOverlay( PointOverlay overlay );

    public void requestFinalLoad();
}
