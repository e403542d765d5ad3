/*
 * Converts listed video MIME types into video endoscopic DICOM instances without decoding frames.
 * dicomize stamps name and date and applies fixed video defaults. A MIME-specific metadata
 * extractor, if one exists, then writes into the same dataset, and everything is wrapped in a
 * VideoImportedObject that supplies the file as pixel data fragments. The defaults come before
 * extraction, so an extractor writing the same tags replaces them.
 */
package com.renvorio.pacs.data.dicomize.impl;

import com.renvorio.pacs.data.dicomize.FileImportException;
import com.renvorio.pacs.data.dicomize.IFileMetadataExtractor;
import com.renvorio.pacs.data.dicomize.IFileTypeImporter;
import com.renvorio.pacs.data.dicomize.IImportObject;
import com.renvorio.pacs.data.dicomize.IImportedObject;
import com.renvorio.pacs.data.dicomize.MetadataExtractorException;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;
import org.dcm4che3.data.UID;
import org.dcm4che3.data.VR;
import org.dcm4che3.image.PhotometricInterpretation;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoImporter implements IFileTypeImporter {
  
  private static final Logger LOG = LoggerFactory.getLogger(VideoImporter.class );
    
  public static final String TYPE = "VIDEO";

  /**
   * Input is lower-cased before lookup, so entries must stay lower case. A null type becomes null
   * and is not matched.
   */
  private final Set<String> mimeTypes = Collections.unmodifiableSet(new HashSet<String>( 
      Arrays.asList( "video/avi",
                     "video/quicktime",
                     "video/mpeg",
                     "video/dvd",
                     "video/mp4",
                     "video/mp2t"                     
      )));
  
  // MPEG2 Main Profile @ Main Level
  private static final String transferSyntaxUID = "1.2.840.10008.1.2.4.100";

  @Override
  public boolean canHandleMimeType( String contentType ) {
    return mimeTypes.contains(StringUtils.lowerCase(contentType,Locale.ENGLISH));
  }
    
  /**
   * The defaults describe a single-frame 720x576 8-bit YBR_PARTIAL_422 stream and are not read
   * from the file. A 40 ms frame time matches the cine rate, since 1000 / 40 = 25 frames per
   * second.
   */
  protected void setDefaultVideoAttributes(Attributes dataset) {
    dataset.setInt(Tag.NumberOfFrames, VR.IS, 1);
    dataset.setDouble(Tag.FrameTime, VR.DS, 40);
    dataset.setInt(Tag.CineRate, VR.IS, 25);
    
    
    // Frame Increment Pointer names Frame Time as the tag giving the step between frames.
    dataset.setInt(Tag.FrameIncrementPointer, VR.AT, Tag.FrameTime);
    dataset.setString(Tag.TransferSyntaxUID, VR.UI, transferSyntaxUID);
    dataset.setInt(Tag.SamplesPerPixel, VR.US, 3);
    dataset.setString(Tag.PhotometricInterpretation, VR.CS, PhotometricInterpretation.YBR_PARTIAL_422.name());
    dataset.setInt(Tag.BitsAllocated, VR.US, 8);
    dataset.setInt(Tag.BitsStored, VR.US, 8);
    dataset.setInt(Tag.HighBit, VR.US, 7);
    dataset.setInt(Tag.PixelRepresentation, VR.US, 0);
    dataset.setInt(Tag.Rows, VR.US, 576);
    dataset.setInt(Tag.Columns, VR.US, 720);
    dataset.setInt(Tag.PlanarConfiguration, VR.US, 0);

  }
  
  @Override
  public IImportedObject dicomize( Attributes baseAttributes, IImportObject file, Properties properties) throws FileImportException {          
    
    baseAttributes.setString(Tag.ContentLabel, VR.CS, file.getName());              
    // Only a DA content date is set here, whereas the PDF path sets date-time pairs.
    baseAttributes.setDate(Tag.ContentDate, VR.DA, new Date[] {file.getDate()});
    setDefaultVideoAttributes(baseAttributes);  
    
    getFileMetaData(file, baseAttributes);
    return new VideoImportedObject(baseAttributes, file);
  }
  
  /**
   * A type with no extractor skips this step. Extraction errors are logged and not rethrown, so
   * the import continues with whatever the dataset holds.
   */
  protected void getFileMetaData(IImportObject file, Attributes dataset) {
    IFileMetadataExtractor extractor = AbstractImageImporter.getMetadataExtractor(file.getMimeType());
    if (extractor != null) {
      try {
        extractor.getFileMetaData(file, dataset);
      } catch (MetadataExtractorException e) {
        LOG.warn("Error extracting Metadata from file", e);
      }
    }   
  }
  
  @Override
  public String getModality() {
    return "ES";
  }

  @Override
  public String getSOPClassUID() {
    // This value is only reported. dicomize does not write a SOP class into the dataset itself.
    return UID.VideoEndoscopicImageStorage;
  }

  @Override
  public String getTransferSyntaxUID() {
    return transferSyntaxUID;
  }
    
  @Override
  public String getName() {
    return TYPE;
  }
  
}
