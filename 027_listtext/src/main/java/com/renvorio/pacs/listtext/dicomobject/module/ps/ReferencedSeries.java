/*
 * Represents one item of a referenced series sequence: a series UID, an optional retrieve AE title
 * and the images it references, kept in a LinkedHashMap. createList walks a sequence, builds an
 * instance for each item through create and keeps only the items that pass its checks. toDataset
 * reverses this for writing. The private constructor is reached only through create, so every
 * parsed instance comes from an item holding both the series UID and the image sequence.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.AbstractDatasetSource;
import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.interfaces.IImageReferencing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

public class ReferencedSeries
    extends AbstractDatasetSource implements IImageReferencing {
  private String seriesInstanceUID;
  private String retrieveAET;
  private Map<String, ReferencedImage> referencedImages;

  public ReferencedSeries() {
    // LinkedHashMap keeps insertion order, so images are written back in the order they were
    // added.
    referencedImages = new LinkedHashMap<>();
  }

  private ReferencedSeries(Attributes ds) {
    this.seriesInstanceUID = getString(ds, Tag.SeriesInstanceUID);
    this.retrieveAET = getString(ds, Tag.RetrieveAETitle);
    this.referencedImages = ReferencedImage.createMap(ds, Tag.ReferencedImageSequence);
  }

  public static ReferencedSeries create(Attributes ds) {
    if (ds == null) return null;

    // Both attributes are required; an item with a UID but no image sequence yields null.
    if (ds.contains(Tag.SeriesInstanceUID) && ds.contains(Tag.ReferencedImageSequence)) return new ReferencedSeries(ds);
    else
      return null;
  }

  public static List<ReferencedSeries> createList(Attributes ds, int tag) {
    List<ReferencedSeries> l = new ArrayList<>();
    Sequence de = ds.getSequence(tag);
    // A missing sequence gives an empty list, never null; for example, a three-item sequence whose
    // second item lacks the series UID gives a list of two.
    if (de != null) for (int i = 0; i < de.size(); i++) {
      ReferencedSeries e = create(de.get(i));
      if (e != null) l.add(e);
    }
    return l;
  }

  @Override
  public Attributes toDataset() {
    // The UID and the image sequence are written as mandatory, the retrieve AE title as optional;
    // only the map values go into the sequence, in the map's iteration order.
    Attributes ds = new Attributes();

    set(seriesInstanceUID, ds, Tag.SeriesInstanceUID, DatasetAccessor.Type.Mandatory);
    set(retrieveAET, ds, Tag.RetrieveAETitle, DatasetAccessor.Type.Optional);
    set(referencedImages.values(), ds, Tag.ReferencedImageSequence, DatasetAccessor.Type.Mandatory);

    return ds;
  }

  public String getSeriesInstanceUID() {
    return seriesInstanceUID;
  }

  public String getRetrieveAET() {
    return retrieveAET;
  }

  @Override
  public Map<String, ReferencedImage> referencedImages() {
    return referencedImages;
  }

  public void setSeriesInstanceUID(String seriesInstanceUID) {
    this.seriesInstanceUID = seriesInstanceUID;
  }
}
