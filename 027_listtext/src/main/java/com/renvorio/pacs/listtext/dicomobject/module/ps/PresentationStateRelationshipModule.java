/*
 * Detects, reads and writes the presentation state relationship at object level. readFrom replaces
 * the held relationship with whatever PresentationStateRelationship.create returns, which may be
 * null. The getter then lazily substitutes an empty relationship, so callers can add series
 * without a prior read.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationStateRelationshipModule
    extends AbstractModule {
  private PresentationStateRelationship presentationStateRelationship;

  public PresentationStateRelationshipModule() {
    super(Level.Object);
  }

  @Override
  public boolean isValid() {
    // Always valid; the content is not checked.
    return true;
  }

  @Override
  public boolean containsModule(Attributes ds) {
    return ds.contains(Tag.ReferencedSeriesSequence);
  }

  @Override
  public void readFrom(Attributes ds) {
    presentationStateRelationship = PresentationStateRelationship.create(ds);
  }

  @Override
  public void writeTo(Attributes ds) {
    set(presentationStateRelationship, ds);
  }

  public PresentationStateRelationship getPresentationStateRelationship() {
    // Creating the object here means a module that found no sequence in readFrom still hands out a
    // usable, empty relationship, and that object becomes the one writeTo passes on.
    if (presentationStateRelationship == null) presentationStateRelationship = new PresentationStateRelationship();

    return presentationStateRelationship;
  }

  public void setPresentationStateRelationship(PresentationStateRelationship presentationStateRelationship) {
    this.presentationStateRelationship = presentationStateRelationship;
  }
}
