/*
 * Holds the top level of a study, series and instance reference tree: a Study Instance UID and its
 * referenced series, read from or written to an item with the ReferencedSeriesSequence. Parsing
 * goes from create to ReferencedSeries.createList and then to ReferencedSOP.createList for each
 * series, and each level skips items without its required tags. toDataset writes the UID and the
 * series list as mandatory.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class SOPInstanceReference extends AbstractDatasetSource
{
  private String studyInstanceUID;
  /**
   * Live list returned by referencedSeries(); adding through it skips the back-link that
   * addReferencedSeries sets.
   */
  private List<ReferencedSeries> referencedSeries;

  public SOPInstanceReference(String studyInstanceUID)
  {
    referencedSeries = new ArrayList<>();
    this.studyInstanceUID = studyInstanceUID;
  }

  public SOPInstanceReference(String studyInstanceUID, String seriesInstanceUID, String sopInstanceUID, String sopClassUID)
  {
    this(studyInstanceUID);

    // This series is not linked back via setStudyRef, unlike one added with addReferencedSeries.
    referencedSeries.add(new ReferencedSeries(seriesInstanceUID, sopInstanceUID, sopClassUID));

  }

  private SOPInstanceReference(Attributes dataset)
  {
    studyInstanceUID = getString(dataset, Tag.StudyInstanceUID);
    referencedSeries = ReferencedSeries.createList(dataset, Tag.ReferencedSeriesSequence);
  }

  public static SOPInstanceReference create(Attributes dataset)
  {
    if(dataset == null)
      return null;

    if(!dataset.contains(Tag.StudyInstanceUID))
      return null;

    // Both tags are required, yet the sequence may still yield no series.
    if(!dataset.contains(Tag.ReferencedSeriesSequence))
      return null;

    return new SOPInstanceReference(dataset);
  }

  public static List<SOPInstanceReference> createList(Attributes dataset, int tag)
  {
    List<SOPInstanceReference> referencedSeries = new ArrayList<>();
    Sequence sequence = dataset.getSequence(tag);

    if(sequence == null)
      return referencedSeries;

    for(int i = 0; i < sequence.size(); ++i)
    {
      SOPInstanceReference series = SOPInstanceReference.create(sequence.get(i));
      if(series != null)
        referencedSeries.add(series);
    }
    return referencedSeries;
  }

  public String getStudyInstanceUID()
  {
    return studyInstanceUID;
  }

  public List<ReferencedSeries> referencedSeries()
  {
    return referencedSeries;
  }

  @Override
  public Attributes toDataset()
  {
    Attributes d = new Attributes();

    set(studyInstanceUID, d, Tag.StudyInstanceUID, DatasetAccessor.Type.Mandatory);
    set(referencedSeries, d, Tag.ReferencedSeriesSequence, DatasetAccessor.Type.Mandatory);

    return d;
  }

  public void addReferencedSeries(ReferencedSeries series)
  {
    referencedSeries.add(series);
    // The back-link is set after the add, so the series can reach its study through getStudyRef.
    series.setStudyRef(this);
  }
}
