/*
 * Models one softcopy VOI LUT item: a VOI LUT built by VOILUT.create plus the images the item
 * applies to. createList turns each item of a sequence into an instance. toDataset writes the LUT
 * attributes and the image references back into a single new dataset.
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

/**
 * Softcopy VOI LUT item
 */
public class SoftcopyVOILUT
    extends AbstractDatasetSource implements IImageReferencing {
  private IVOILUT voiLUT;
  private Map<String, ReferencedImage> referencedImages;

  public SoftcopyVOILUT() {
    referencedImages = new LinkedHashMap<>();
  }

  private SoftcopyVOILUT(Attributes ds) {
    this.voiLUT = VOILUT.create(ds);
    this.referencedImages = ReferencedImage.createMap(ds, Tag.ReferencedImageSequence);
  }

  /**
   * Any non-null item is accepted; unlike ReferencedSeries there is no required-attribute check,
   * so every item of the sequence yields an instance.
   */
  private static SoftcopyVOILUT create(Attributes ds) {
    if (ds == null) return null;

    return new SoftcopyVOILUT(ds);
  }

  public static List<SoftcopyVOILUT> createList(Attributes ds, int tag) {
    List<SoftcopyVOILUT> l = new ArrayList<>();
    Sequence de = ds.getSequence(tag);
    // A missing sequence gives an empty list rather than null.
    if (de == null) return l;

    for (int i = 0; i < de.size(); i++) {
      SoftcopyVOILUT e = create(de.get(i));
      if (e != null) l.add(e);
    }
    return l;
  }

  @Override
  public Attributes toDataset() {
    Attributes ds = new Attributes();

    // The LUT writes its attributes straight into this dataset instead of returning a nested one;
    // the no-argument constructor leaves voiLUT unset, so setVOILUT must be called before
    // toDataset.
    voiLUT.toDataset(ds);
    set(referencedImages.values(), ds, Tag.ReferencedImageSequence, DatasetAccessor.Type.ConditionalMandatory);

    return ds;
  }

  @Override
  public Map<String, ReferencedImage> referencedImages() {
    return referencedImages;
  }

  public IVOILUT getVOILUT() {
    return voiLUT;
  }

  public void setVOILUT(IVOILUT voiLUT) {
    this.voiLUT = voiLUT;
  }
}
