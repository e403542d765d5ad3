/*
 * Holds a reference to a waveform instance, made of SOP Class and Instance UIDs plus the
 * referenced channel numbers, read from or written to a dcm4che item. create accepts an item only
 * when both UID tags exist, and createList applies it to each item of a sequence and drops the
 * rest. The channel array passes through copyArray on the way in and out, and toDataset writes the
 * channels as conditionally mandatory.
 */
package com.renvorio.pacs.listtext.dicomobject.general;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;

import java.util.ArrayList;
import java.util.List;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ReferencedWaveform extends AbstractDatasetSource
{
  private String sopInstanceUID;
  private String sopClassUID;
  private int[] referencedWaveformChannels;

  private ReferencedWaveform(Attributes dataset)
  {
    sopClassUID = getString(dataset, Tag.ReferencedSOPClassUID);
    sopInstanceUID = getString(dataset, Tag.ReferencedSOPInstanceUID);
    // Channels are read even when absent, since create checks only the two UIDs.
    referencedWaveformChannels = getIntegers(dataset, Tag.ReferencedWaveformChannels);
  }

  public ReferencedWaveform(String sopClassUID, String sopInstanceUID, int[] referencedWaveformChannels)
  {
    this.sopClassUID = sopClassUID;
    this.sopInstanceUID = sopInstanceUID;
    this.referencedWaveformChannels = copyArray(referencedWaveformChannels);
  }

  @Override
  public Attributes toDataset()
  {
    Attributes d = new Attributes();

    set(sopClassUID, d, Tag.ReferencedSOPClassUID, DatasetAccessor.Type.Mandatory);
    set(sopInstanceUID, d, Tag.ReferencedSOPInstanceUID, DatasetAccessor.Type.Mandatory);
    set(referencedWaveformChannels, d, Tag.ReferencedWaveformChannels, DatasetAccessor.Type.ConditionalMandatory);

    return d;
  }

  public static ReferencedWaveform create(Attributes dataset)
  {
    if(dataset == null)
      return null;

    if(!dataset.contains(Tag.ReferencedSOPClassUID))
      return null;

    if(!dataset.contains(Tag.ReferencedSOPInstanceUID))
      return null;

    return new ReferencedWaveform(dataset);
  }

  /**
   * The dataset must not be null. A missing sequence gives an empty list, and rejected items are
   * left out, so three items with one lacking a UID yield two references.
   */
  public static List<ReferencedWaveform> createList(Attributes dataset, int tag)
  {
    List<ReferencedWaveform> referencedWaveforms = new ArrayList<>();
    Sequence sequence = dataset.getSequence(tag);

    if(sequence == null)
      return referencedWaveforms;

    for(int i = 0; i < sequence.size(); ++i)
    {
      ReferencedWaveform series = ReferencedWaveform.create(sequence.get(i));
      if(series != null)
        referencedWaveforms.add(series);
    }
    return referencedWaveforms;
  }

  public int[] getReferencedWaveformChannels()
  {
    return copyArray(referencedWaveformChannels);
  }

  public String getSOPClassUID()
  {
    return sopClassUID;
  }

  public String getSOPInstanceUID()
  {
    return sopInstanceUID;
  }
}
