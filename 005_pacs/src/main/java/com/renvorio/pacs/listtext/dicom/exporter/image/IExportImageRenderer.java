/*
 * Declares the processing element that renders one frame of an image object to a BufferedImage,
 * along with the property keys and quality levels used to configure it.
 */
package com.renvorio.pacs.listtext.dicom.exporter.image;

import com.renvorio.pacs.data.export.ImageObject;
import com.renvorio.pacs.data.shared.export.IProcessingElement;
import com.renvorio.pacs.data.shared.export.ProcessingException;

import java.awt.image.BufferedImage;

public interface IExportImageRenderer extends IProcessingElement {

    String PROCESSING_ELEMENT_NAME="RENDER";
    /**
     * Keys built from the element name read e.g. "RENDER_WIDTH"; QUALITY, SCALING_PERCENTAGE and
     * SELECTED_FRAMES_TO_EXPORT carry no prefix.
     */
    String WIDTH=PROCESSING_ELEMENT_NAME+"_WIDTH";
    String HEIGHT=PROCESSING_ELEMENT_NAME+"_HEIGHT";
    String MAX_WIDTH=PROCESSING_ELEMENT_NAME+"_MAX_WIDTH";
    String MAX_HEIGHT=PROCESSING_ELEMENT_NAME+"_MAX_HEIGHT";
    String QUALITY="QUALITY";
    String SCALING_PERCENTAGE="SCALING_PERCENTAGE";
    String SELECTED_FRAMES_TO_EXPORT = "selectedFramesToExport";
    String ONLY_WARN_ON_FAILURE=PROCESSING_ELEMENT_NAME+"_ONLY_WARN_ON_FAILURE";        
    
    public enum Quality {
        ORIGINAL, FULLLOSSY
    }

    public BufferedImage renderImage(ImageObject imageObject, int frameNumber)
            throws ProcessingException;
    
}
