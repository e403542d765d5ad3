/*
 * Singleton that creates hanging runtimes and display sets. newHangingCase always builds a
 * user-defined runtime, taking its decomposition runtime from the study container's patient
 * representation. newDisplaySet hands off to ImpaxEEDisplaySet, which may return a not-loaded set.
 * newTemporaryDisplaySet wraps fetchable data in a TemporaryDisplaySet.
 */
package com.renvorio.pacs.impaxee.hanging.impl;

import com.renvorio.pacs.impaxee.data.fetcher.FetchableCollection;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.model.xml.HangingProtocol;
import com.renvorio.pacs.impaxee.hanging.runtime.HangingProtocolRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.UserDefinedHangingProtocolRuntime;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.impaxee.splitsort.runtime.FrameContainer;

public class HangingFactory {

  private static final HangingFactory INSTANCE = new HangingFactory();

  /**
   * Private, so INSTANCE is the only object of this class.
   */
  private HangingFactory() {
  }

  public static HangingFactory getInstance() {
    return INSTANCE;
  }

  public HangingProtocolRuntime newHangingCase(IStudyContainer studyContainer, HangingProtocol hangProt) {
    return new UserDefinedHangingProtocolRuntime(studyContainer, hangProt, studyContainer.getPatientRepresentation().getDecompositionRuntime());
  }
  
  public IDisplaySet newDisplaySet(FrameContainer fods, ISplitAndSortRuntime dr) {
    return ImpaxEEDisplaySet.createDisplaySet(fods, dr);
  }

  public IDisplaySet newTemporaryDisplaySet(FetchableCollection data, ISplitAndSortRuntime decompositionRuntime) {
    return new TemporaryDisplaySet(data, decompositionRuntime);
  }
}
