package com.dordarex.jvision.main;

import com.renvorio.pacs.impaxee.setlive.SetLiveUtil;
import com.renvorio.pacs.listtext.dicomobject.type.ImageType;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Marks Graphics Viewer images which represent a PACS secondary captures.
 * 
 */
public interface ISecondaryCapture {

  /**
   * @return <code>true</code> if the PACS shall accept an export result with
   * content date/time only in case of <code>ExportPacs</code> exports
   */
  public boolean isSecondaryCaptureSaved();
  
  public void setSecondaryCaptureSaved(boolean flag);
  
  /**
   * @return <code>true</code> if the image represents a PACS Advanced
   *     Explorer secondary capture
   */
  public boolean isSecondaryCapture();

  public void setSecondaryCapture(SecondaryCaptureType type);

  /**
   * 
   * @return Returns true if annotations shall be hidden when representing the secondary capture
   * in a DICOM preview window.
   */
  public boolean isSetLiveSecondaryCapture();
  
  public SecondaryCaptureType getSecondaryCaptureType();
  
  
  public static enum SecondaryCaptureType {
    Reformation,
    /**
     * A Set-Live Application can store screen shots. Appl. could run are e.g. RVG viewer, PATIENT DOCS, CHEST DOCS, so we do not need more options here
     */
    SetLive,
    /** A series path layout screen contains MRI maps such as ADC maps or ADC ratio maps.  */
    MRIMap,
    /** A PACS Advanced Explorer secondary capture created via the mediCAD button  */
    HecTec,
    /** Any other secondary capture */
    Other;

    /**
     * This is a list of all image types that may be counted as secondary capture when they occur as
     * image type on an image at a secondary capture grabbed from the composer worklist.
     * <p>
     * The {@link ImageType#SCM} is the important image type which defines that this image is a
     * secondary capture. The other types are treated as purely technical fill-ups.
     */
    private static final Collection<String> MRI_MAP_IMAGE_TYPES = Arrays.asList(
        ImageType.ADC.dicom(), ImageType.EADC.dicom(), ImageType.SCM.dicom());

    /**
     * Classifies a dataset, checking Set-Live first. For AGFA data, reformatted takes precedence
     * over MRI map types. A manufacturer containing HECTEC or a series description containing
     * mediCAD yields HecTec. All other datasets yield Other.
     */
    public static SecondaryCaptureType valueOf(Attributes dataset) {
      if (SetLiveUtil.isSetLiveSecondaryCapture(dataset)) {
        return SetLive;
      } else {
        String manufacturer = dataset.getString(Tag.Manufacturer);
        // containsIgnoreCase returns false for a null manufacturer, so datasets without the tag
        // fall through.
        if (StringUtils.containsIgnoreCase(manufacturer, "AGFA")) {
          String[] imageTypes = dataset.getStrings(Tag.ImageType);
          if (ArrayUtils.contains(imageTypes,ImageType.REFORMATTED.dicom())) {
            return SecondaryCaptureType.Reformation;
          } else if (ArrayUtils.isNotEmpty(imageTypes) && !CollectionUtils
              .intersection(Arrays.asList(imageTypes), MRI_MAP_IMAGE_TYPES).isEmpty()) {
            return MRIMap;
          }
        } 
        if (StringUtils.containsIgnoreCase(manufacturer, "HECTEC")) {
          return HecTec;
        }
        String seriesDescription = dataset.getString(Tag.SeriesDescription);
        if (StringUtils.containsIgnoreCase(seriesDescription, "mediCAD") ) {
          return HecTec;
        }
        return SecondaryCaptureType.Other;
      }
    }
  }
}
