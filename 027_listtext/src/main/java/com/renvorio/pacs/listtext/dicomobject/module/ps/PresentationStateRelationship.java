/*
 * Wraps the referenced series sequence of a presentation state. It builds a list of
 * ReferencedSeries from a dataset item and writes that list back into a new dataset. create builds
 * an instance only when the sequence is present, and the public no-argument constructor starts
 * from an empty list.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

public class PresentationStateRelationship
    extends AbstractDatasetSource {
  private List<ReferencedSeries> referencedSeries;

  public PresentationStateRelationship() {
    referencedSeries = new ArrayList<>();
  }

  public PresentationStateRelationship(Attributes ds) {
    // Items that ReferencedSeries.create rejects are dropped, so the list may be shorter than the
    // sequence.
    referencedSeries = ReferencedSeries.createList(ds, Tag.ReferencedSeriesSequence);
  }

  @Override
  public Attributes toDataset() {
    var ds = new Attributes();

    set(referencedSeries, ds, Tag.ReferencedSeriesSequence, DatasetAccessor.Type.Mandatory);

    return ds;
  }

  public static PresentationStateRelationship create(Attributes ds) {
    // Returns null both for a null dataset and for one without the referenced series sequence, so
    // callers must handle null.
    if (ds == null) return null;

    if (ds.contains(Tag.ReferencedSeriesSequence)) return new PresentationStateRelationship(ds);
    else
      return null;
  }

  public List<ReferencedSeries> referencedSeries() {
    return referencedSeries;
  }
}
