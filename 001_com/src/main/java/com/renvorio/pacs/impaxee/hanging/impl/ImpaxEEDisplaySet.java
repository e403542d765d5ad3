/*
 * Builds display sets from a frame container, holding back thin-slice data unless configuration
 * asks for it to be loaded automatically.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;

class ImpaxEEDisplaySet extends AbstractDisplaySet {

  /**
   * Read once when the class loads, so later configuration changes are not seen here.
   */
  private static final boolean LOAD_THIN_SLICES_AUTOMATICALLY = Config.impaxee.jvision.loadThinSlices.get();

  static IDisplaySet createDisplaySet(FrameContainer fods, ISplitAndSortRuntime decompositionRuntime) {
    // Only the parent of one object in the container is checked, and the result decides for the
    // whole container.
    if (!LOAD_THIN_SLICES_AUTOMATICALLY && fods.getOneObject().getParent().isLoadedFromThinSliceArchive()) {
      // thin slices are not loaded automatically
      return new NotLoadedDisplaySet(fods, decompositionRuntime);
    }

    return new ImpaxEEDisplaySet(fods, decompositionRuntime);
  }
  
  ImpaxEEDisplaySet( FrameContainer fods, ISplitAndSortRuntime decompositionRuntime) {
    super(decompositionRuntime);
    init(fods);
  }
}
