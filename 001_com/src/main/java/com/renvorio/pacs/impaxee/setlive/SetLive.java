/*
 * Sets a display live once its image is fully available. run checks capability, and if the display
 * set is still being lossy-prefetched it starts a lossless download through the base class;
 * otherwise it calls executeAction at once. executeAction registers this object on the first
 * frame, and frameAvailable then passes SetLiveUtil.setLive to EventUtil.invoke, with a flag that
 * is true only when no lossy prefetch was in progress at start.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.data.fetcher.AbstractLosslessImageFetcher;
import com.dordarex.base.data.IFrameListener;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.vis.VisDisplay2;

import java.util.List;

public class SetLive extends AbstractLosslessImageFetcher implements Runnable, IFrameListener {

  /**
   * Captured in run so that the later frame callback knows which path was taken.
   */
  private boolean isStartedOnLossyPrefetchedImage;

  public SetLive(final VisDisplay2 vd) {
    super( vd, vd.getData().getDisplaySet() );
  }

  @Override
  public void run() {
    if ( SetLiveUtil.isSetLiveCapable( display ) ) {

      isStartedOnLossyPrefetchedImage = displaySet.isBeingLossyPrefetched();

      if(isStartedOnLossyPrefetchedImage) {
        startLosslessImageDownload();
      }
      else {
        executeAction();
      }
    }
  }

  @Override
  protected void executeAction() {
    final List<IFrameObjectData> frames = display.getData().getFrameData();
    // With no frames, or a null list, no listener is registered and setLive is never triggered.
    if ( frames != null && !frames.isEmpty() ) {
      frames.get( 0 ).addListener( this );
    }
  }

  @Override
  public boolean frameAvailable(final IFrameObjectData frameObjectData, final String additionalInfo) {
    EventUtil.invoke( () -> SetLiveUtil.setLive( display, !isStartedOnLossyPrefetchedImage ) );
    return false;
  }

  @Override
  public void notifyHasError(final String message) {
    // ignore
  }

  @Override
  protected void abortLosslessImageDownload() {
    //ignore
  }

  @Override
  protected String getLossyImageWarningMessage() {
    return Messages.getString("SetLive.LossyImageWarning.Message");
  }

  @Override
  protected String getLosslessImageDownloadErrorMessage() {
    return Messages.getString("SetLive.LosslessImageDownloadError.Message");
  }
}
