/*
 * Models one series within a study reference: its Series Instance UID, optional Retrieve AE Titles
 * and retrieve location UID, and a list of referenced instances. Instances come from the
 * ReferencedSOPSequence of an item via ReferencedSOP.createList, or are added in code. toDataset
 * writes the UID, the AE titles and that list back as an item.
 * SOPInstanceReference.addReferencedSeries links a series to its study through setStudyRef.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ReferencedSeries extends AbstractDatasetSource
{
  private String seriesInstanceUID;
  private String[] retrieveAETs;
  private String retrieveLocationUID;
  /**
   * Live list returned by referencedSOP(), so callers' changes show up in toDataset.
   */
  private List<ReferencedSOP> referencedSOP;
  /**
   * Owning study; null until a SOPInstanceReference adopts this series.
   */
  private SOPInstanceReference studyRef;

  public ReferencedSeries(String seriesInstanceUID)
  {
    this.seriesInstanceUID = seriesInstanceUID;
    referencedSOP = new ArrayList<>();
  }

  public ReferencedSeries(String seriesInstanceUID, String sopInstanceUID, String sopClassUID)
  {
    this(seriesInstanceUID);

    // Adds the instance directly, so its series back-reference stays null.
    referencedSOP.add(new ReferencedSOP(sopClassUID, sopInstanceUID));
  }

  private ReferencedSeries(Attributes dataset)
  {
    seriesInstanceUID = getString(dataset, Tag.SeriesInstanceUID);
    // Only these three fields are read from the item; retrieveLocationUID and studyRef stay null.
    retrieveAETs = getStrings(dataset, Tag.RetrieveAETitle);
    referencedSOP = ReferencedSOP.createList(dataset, Tag.ReferencedSOPSequence);
  }

  public static ReferencedSeries create(Attributes dataset)
  {
    if(dataset == null)
      return null;

    if(!dataset.contains(Tag.SeriesInstanceUID))
      return null;

    // The sequence tag must be present, though it may hold no valid items and so give an empty
    // list.
    if(!dataset.contains(Tag.ReferencedSOPSequence))
      return null;

    return new ReferencedSeries(dataset);
  }

  public static List<ReferencedSeries> createList(Attributes dataset, int tag)
  {
    List<ReferencedSeries> referencedSeries = new ArrayList<>();
    Sequence sequence = dataset.getSequence(tag);

    if(sequence == null)
      return referencedSeries;

    for(int i = 0; i < sequence.size(); ++i)
    {
      ReferencedSeries series = ReferencedSeries.create(sequence.get(i));
      if(series != null)
        referencedSeries.add(series);
    }
    return referencedSeries;
  }

  public String getSeriesInstanceUID()
  {
    return seriesInstanceUID;
  }

  public String[] getRetrieveAETs()
  {
    // Passes through copyArray both ways, unlike the instance list, which is handed out directly.
    return copyArray(retrieveAETs);
  }

  public void setRetrieveAETs(String[] retrieveAETs)
  {
    this.retrieveAETs = copyArray(retrieveAETs);
  }

  public String getRetrieveLocationUID()
  {
    return retrieveLocationUID;
  }

  public void setRetrieveLocationUID(String retrieveLocationUID)
  {
    this.retrieveLocationUID = retrieveLocationUID;
  }

  public List<ReferencedSOP> referencedSOP()
  {
    return referencedSOP;
  }

  public void addReferencedSOPs(List<ReferencedSOP> sops)
  {
    // Each added instance is pointed back at this series before it joins the list.
    for(ReferencedSOP sop : sops)
    {
      sop.setSeries(this);
      referencedSOP.add(sop);
    }
  }

  @Override
  public Attributes toDataset()
  {
    Attributes d = new Attributes();

    set(seriesInstanceUID, d, Tag.SeriesInstanceUID, DatasetAccessor.Type.Mandatory);
    set(retrieveAETs, d, Tag.RetrieveAETitle, DatasetAccessor.Type.Optional);
    set(referencedSOP, d, Tag.ReferencedSOPSequence, DatasetAccessor.Type.Mandatory);

    return d;
  }

  public SOPInstanceReference getStudyRef()
  {
    return studyRef;
  }

  public void setStudyRef(SOPInstanceReference studyRef)
  {
    this.studyRef = studyRef;
  }
}
