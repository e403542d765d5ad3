/*
 * Holds one referenced instance as a SOP Class UID and SOP Instance UID pair, read from or written
 * to a dcm4che item under the ReferencedSOPClassUID and ReferencedSOPInstanceUID tags. create
 * builds one from an item only if both tags are present, and createList applies it to every item
 * of a sequence. The series back-reference is set by ReferencedSeries.addReferencedSOPs, not by
 * the constructors.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IInstanceRef;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ReferencedSOP extends AbstractDatasetSource implements IInstanceRef
{
  private String sopInstanceUID;
  private String sopClassUID;
  /**
   * Owning series; it stays null until a series adopts this instance through addReferencedSOPs.
   */
  private ReferencedSeries series;

  private ReferencedSOP(Attributes dataset)
  {
    sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
    sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
  }

  public ReferencedSOP(String sopClassUID, String sopInstanceUID)
  {
    this.sopClassUID = sopClassUID;
    this.sopInstanceUID = sopInstanceUID;
  }

  public static ReferencedSOP create(Attributes dataset)
  {
    if(dataset == null)
      return null;

    // Items lacking either UID tag give null rather than a half-filled reference.
    if(!dataset.contains(Tag.ReferencedSOPClassUID))
      return null;

    if(!dataset.contains(Tag.ReferencedSOPInstanceUID))
      return null;

    return new ReferencedSOP(dataset);
  }

  public ReferencedSeries getSeries()
  {
    return series;
  }

  public void setSeries(ReferencedSeries series)
  {
    this.series = series;
  }

  /**
   * The dataset must not be null. An absent sequence yields an empty list, and items rejected by
   * create are skipped, so the result may be shorter than the sequence.
   */
  public static List<ReferencedSOP> createList(Attributes dataset, int tag)
  {
    List<ReferencedSOP> referencedSOP = new ArrayList<>();
    Sequence sequence = dataset.getSequence(tag);

    if(sequence == null)
      return referencedSOP;

    for(int i = 0; i < sequence.size(); ++i)
    {
      ReferencedSOP sop = ReferencedSOP.create(sequence.get(i));
      if(sop != null)
        referencedSOP.add(sop);
    }
    return referencedSOP;
  }

  public String getSOPClassUID()
  {
    return sopClassUID;
  }

  @Override
  public String getSOPInstanceUID()
  {
    return sopInstanceUID;
  }

  public void setSOPClassUID(String sOPClassUID)
  {
    sopClassUID = sOPClassUID;
  }

  @Override
  public void setSOPInstanceUID(String sOPInstanceUID)
  {
    sopInstanceUID = sOPInstanceUID;
  }

  @Override
  public Attributes toDataset()
  {
    Attributes d = new Attributes();

    set(sopClassUID, d, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
    set(sopInstanceUID, d, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);

    return d;
  }
}
