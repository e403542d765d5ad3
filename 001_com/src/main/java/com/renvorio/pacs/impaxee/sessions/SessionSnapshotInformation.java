/*
 * Holds extra snapshot data kept in two private DICOM attributes: a special layout string per
 * screen and a secondary index per display, taken from a dataset and written back by toDataset
 * with the same tags and the VRs LO and IS.
 */
package com.renvorio.pacs.impaxee.sessions;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.VR;

class SessionSnapshotInformation {  
  private final String[] specialScreenLayouts;
  private final int[] secondaryIndices;
  
  SessionSnapshotInformation(Attributes dataset) {
    this(
      dataset.getStrings("DORDAREX", 2687062),
      dataset.getInts("DORDAREX", 2687072)
      );
  }
  
  SessionSnapshotInformation(String[] specialScreenLayouts, int[] secondaryIndices) {
    this.specialScreenLayouts = specialScreenLayouts;
    this.secondaryIndices = secondaryIndices;
  }

  String getSpecialScreenLayout(int screenIndex) {
    // Either array may be null or shorter than the screen count; an out-of-range index or an empty
    // string returns null so callers fall back to their defaults.
    if(specialScreenLayouts!=null && 0<=screenIndex && screenIndex<specialScreenLayouts.length) {
      String layout = specialScreenLayouts[screenIndex];
      if(StringUtils.isNotEmpty(layout)) {
        return layout;
      }
    }
    
    return null;
  }
  
  Integer getSecondaryIndex(int displayIndex) {
    // Null here means no stored secondary index for this display.
    if(secondaryIndices!=null && 0<=displayIndex && displayIndex<secondaryIndices.length) {
      return secondaryIndices[displayIndex];
    }
    
    return null;
  }

  Attributes toDataset() {
      Attributes snapshotData = new Attributes();
      snapshotData.setString("DORDAREX", 2687062, VR.LO, specialScreenLayouts);
      snapshotData.setInt("DORDAREX", 2687072, VR.IS, secondaryIndices);
      return snapshotData;
  }
}
