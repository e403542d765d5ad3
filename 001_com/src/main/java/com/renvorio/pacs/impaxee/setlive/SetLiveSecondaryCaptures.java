/*
 * Collects display sets marked as Set Live secondary captures. collectUnsavedData adds the main
 * frames of each set not yet saved to the caller's collection, skipping duplicates, and then marks
 * that set saved, so a later call adds nothing for it.
 */
package com.renvorio.pacs.impaxee.setlive;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.IObjectData;
import com.dordarex.jvision.main.ISecondaryCapture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SetLiveSecondaryCaptures {

  /**
   * Starts with a capacity of 2.
   */
  private final List<IDisplaySet> data = new ArrayList<IDisplaySet>( 2 );

  public void addDisplaySet(final IDisplaySet ds) {
    data.add( ds );
    ds.setSecondaryCapture( ISecondaryCapture.SecondaryCaptureType.SetLive );
  }

  public void collectUnsavedData(final Collection<IObjectData> unsavedData) {

    for ( final IDisplaySet ds : data ) {
      if ( !ds.isSecondaryCaptureSaved() ) {
        for ( final IFrameObjectData obj : ds.getObjects() ) {
          if ( !unsavedData.contains( obj.getMainFrame() ) ) {
            unsavedData.add( obj.getMainFrame() );
          }
        }
        ds.setSecondaryCaptureSaved( true );
      }
    }
  }

}
