package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.module.ps.TextObject;

/**
 * A container for text object annotations.
 */
public interface ITextObjectContainer {
    /**
     * Stores the presentation object as a DICOM text object.
     * 
     * @return TextObject created from the stored values.
     */
    public TextObject storeROI();
}
