/*
 * Callback told which image modifications, spatial transformation or inversion, a presentation
 * state applied.
 */
package com.renvorio.pacs.impaxee.presentationstate;

public interface IPresStateApplicationFinishedListener {
    public enum ImageModificationFlag {
        SPATIAL_TRANSFORMATION, IMAGE_INVERSION
    }

    void notifyPresStateApplied(ImageModificationFlag... applied);
}
