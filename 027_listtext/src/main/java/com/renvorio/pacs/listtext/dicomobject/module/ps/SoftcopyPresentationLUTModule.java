/*
 * Adapts the softcopy presentation LUT to the module interface. It counts as present when either
 * the LUT sequence or the LUT shape is in the dataset, and it hands the whole dataset to
 * PresentationLUT.create when reading. Unlike the relationship module, its getter does not create
 * an empty value, so it can return null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.module.IModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Softcopy Presentation LUT Module
 */
public class SoftcopyPresentationLUTModule
    extends AbstractModule {
  private PresentationLUT presentationLUT;

  @Override
  public Class<? extends IModule>[] specializationOf() {
    // null means this module declares no module that it specializes.
    return null;
  }

  public SoftcopyPresentationLUTModule() {
    super(Level.Object);
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean containsModule(Attributes ds) {
    // Either attribute alone is enough, since a presentation LUT may be given as a sequence or
    // only by its shape.
    return ds.contains(Tag.PresentationLUTSequence) || ds.contains(Tag.PresentationLUTShape);
  }

  @Override
  public void readFrom(Attributes ds) {
    presentationLUT = PresentationLUT.create(ds);
  }

  @Override
  public void writeTo(Attributes ds) {
    set(presentationLUT, ds);
  }

  public PresentationLUT getPresentationLUT() {
    return presentationLUT;
  }

  public void setPresentationLUT(PresentationLUT presentationLUT) {
    this.presentationLUT = presentationLUT;
  }
}
