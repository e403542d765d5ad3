/*
 * Holds the list of softcopy VOI LUT items at object level. The module is present when the
 * softcopy VOI LUT sequence is. It reads every item through SoftcopyVOILUT.createList and writes
 * the list back as a mandatory sequence.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class SoftcopyVOILUTModule
    extends AbstractModule {
  private List<SoftcopyVOILUT> softcopyVOILUT;

  public SoftcopyVOILUTModule() {
    super(Level.Object);
    // Starting with an empty list lets writeTo and softcopyVOILUTs work before any readFrom.
    softcopyVOILUT = new ArrayList<>();
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean containsModule(Attributes ds) {
    return ds.contains(Tag.SoftcopyVOILUTSequence);
  }

  @Override
  public void readFrom(Attributes ds) {
    // Replaces the list object, so a list obtained earlier from softcopyVOILUTs no longer reflects
    // the module.
    softcopyVOILUT = SoftcopyVOILUT.createList(ds, Tag.SoftcopyVOILUTSequence);
  }

  @Override
  public void writeTo(Attributes ds) {
    set(softcopyVOILUT, ds, Tag.SoftcopyVOILUTSequence, DatasetAccessor.Type.Mandatory);
  }

  public List<SoftcopyVOILUT> softcopyVOILUTs() {
    return softcopyVOILUT;
  }
}
