package com.dordarex.jvision.overlay;

import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicObject;

import java.util.List;

/**
 * Implemented by overlays that are saved as DICOM graphic objects.
 */
public interface IGraphicObjectContainer {
    /**
     * Stores the presentation object as DICOM graphic objects.
     * 
     * @return the stored graphic objects
     */
    List<GraphicObject> storeROI();
}
