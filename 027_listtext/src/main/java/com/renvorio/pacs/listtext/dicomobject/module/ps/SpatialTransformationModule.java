/*
 * Reads and writes image rotation and horizontal flip, plus a free rotation angle held in a
 * private attribute, and offers equality and simple tests on them. The module counts as present
 * only when the image rotation tag is, so a dataset carrying only the flip or the free angle is
 * not detected. equals compares each of the three fields with its own rule, and the two
 * has-methods report whether any transformation is active.
 */
package com.renvorio.pacs.listtext.dicomobject.module.ps;

import com.renvorio.pacs.data.shared.data.DatasetAccessor;
import com.renvorio.pacs.data.shared.dicom.Level;
import com.renvorio.pacs.listtext.dicomobject.module.AbstractModule;
import com.renvorio.pacs.listtext.dicomobject.type.YN;
import com.renvorio.pacs.tools.CompareUtils;
import com.renvorio.pacs.tools.DoubleEquals;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Rotation and flip, plus a free rotation angle kept in a private attribute with creator "DORDAREX";
 * readFrom and writeTo must use the same tag and creator for it to round-trip.
 */
public class SpatialTransformationModule
    extends AbstractModule {
  private Integer imageRotation;
  private YN imageHorizontalFlip;
  private Double freeRotationAngle;

  public SpatialTransformationModule() {
    super(Level.Object);
  }

  @Override
  public boolean isValid() {
    return true;
  }

  @Override
  public boolean containsModule(Attributes ds) {
    return ds.contains(Tag.ImageRotation);
  }

  @Override
  public void readFrom(Attributes ds) {
    this.imageRotation = getInteger(ds, Tag.ImageRotation);
    // The flip is read as a string and converted with YN.get before being stored.
    this.imageHorizontalFlip = YN.get(getString(ds, Tag.ImageHorizontalFlip));
    // private free rotation angle attribute
    this.freeRotationAngle = getDouble(ds, 2687008, "DORDAREX");
  }

  @Override
  public void writeTo(Attributes ds) {
    set(imageRotation, ds, Tag.ImageRotation, DatasetAccessor.Type.Mandatory);
    set(imageHorizontalFlip, ds, Tag.ImageHorizontalFlip, DatasetAccessor.Type.Mandatory);
    set(freeRotationAngle, ds, 2687008, "DORDAREX");
  }

  public YN getImageHorizontalFlip() {
    return imageHorizontalFlip;
  }

  public Integer getImageRotation() {
    return imageRotation;
  }
  
  public Double getFreeRotationAngle() {
    return freeRotationAngle;
  }

  public void setImageHorizontalFlip(YN imageHorizontalFlip) {
    this.imageHorizontalFlip = imageHorizontalFlip;
  }

  public void setImageRotation(Integer imageRotation) {
    this.imageRotation = imageRotation;
  }
  
  public void setFreeRotationAngle(Double freeRotationAngle) {
    this.freeRotationAngle = freeRotationAngle;
  }

  public void copy(SpatialTransformationModule from) {
    // Copies field by field; the Integer and Double are immutable boxes and the setters replace
    // fields, so later changes to either module do not affect the other.
    imageHorizontalFlip = from.getImageHorizontalFlip();
    imageRotation = from.getImageRotation();
    freeRotationAngle = from.getFreeRotationAngle();
  }
  
  @Override
  public boolean equals(Object o) {
    if(!(o instanceof SpatialTransformationModule))
      return false;
    SpatialTransformationModule spm = (SpatialTransformationModule) o;
    // Flip is compared by reference, rotation through CompareUtils.equals and the free angle
    // through the inherited match helper rather than plain equality.
    return imageHorizontalFlip == spm.imageHorizontalFlip &&
           CompareUtils.equals(imageRotation, spm.imageRotation) &&
           match(freeRotationAngle, spm.freeRotationAngle);
  }
  
  @Override
  public int hashCode() {
    // Derived by reflection over the fields of this object.
    return HashCodeBuilder.reflectionHashCode(this);
  }
  
  public boolean hasSomeRotationFlipping() {
    // Example: flip No, rotation 0 and angle 0.0 give false, while rotation 90 alone or angle 15.0
    // alone gives true; a null rotation counts as no rotation.
    return imageHorizontalFlip == YN.Yes ||
           (imageRotation != null && imageRotation != 0) ||
           hasFreeRotation();
  }

  public boolean hasFreeRotation() {
    // A null angle counts as no rotation; a non-null angle is tested against 0.0 through
    // DoubleEquals rather than with !=.
    return freeRotationAngle != null && !DoubleEquals.equals(freeRotationAngle.doubleValue(), 0.0);
  }
}
