/*
 * Read side of a presentation state for one frame: image size, series, referenced image, the three
 * LUTs, color indexing, spatial transformation, displayed area and graphic annotations.
 * AbstractPresentationState implements it and returns null from the optional modules when their
 * capture state is absent.
 */
package com.renvorio.pacs.impaxee.presentationstate;

import com.renvorio.pacs.listtext.dicomobject.general.ReferencedImage;
import com.renvorio.pacs.listtext.dicomobject.module.ps.DisplayedArea;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicAnnotation;
import com.renvorio.pacs.listtext.dicomobject.module.ps.GraphicLayer;
import com.renvorio.pacs.listtext.dicomobject.module.ps.IVOILUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.ModalityLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.PresentationLUT;
import com.renvorio.pacs.listtext.dicomobject.module.ps.SpatialTransformationModule;

import java.util.List;

public interface IPresentationState {

    int getRows();

    int getColumns();

    String getSeriesInstanceUID();

    ReferencedImage createReferencedImage();

    ModalityLUT getModalityLUT();

    IVOILUT getVOILUT(boolean isTemporary);

    PresentationLUT getPresentationLUT();

    boolean isIndexedColor();

    SpatialTransformationModule createSpatialTransformationModule();

    DisplayedArea createDisplayedArea();

    /**
     * The layer list is both input and output: implementations may append layers that the returned
     * annotations refer to.
     */
    List<GraphicAnnotation> getGraphicAnnotations(List<GraphicLayer> graphicLayers, PresentationStateType type);
}
