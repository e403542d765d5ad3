/*
 * Acts as a null-object frame of reference. Every query answers with an empty string, false, null
 * or an empty list, and every mutating call does nothing, so callers can hold this object instead
 * of null.
 */
package com.renvorio.pacs.impaxee.frameofreference;

import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.ImgView2;
import com.dordarex.jvision.vis.VisDisplayData;

import java.util.Collections;

class EmptyFrameOfReference implements IFrameOfReference {

    /**
     * One shared instance, kept unique by the private constructor.
     */
    private static final IFrameOfReference INSTANCE = new EmptyFrameOfReference();

    static IFrameOfReference getInstance() {
        return INSTANCE;
    }
    
    private EmptyFrameOfReference() {
    }

    @Override
    public String getFrameOfReferenceUID() {
        return "";
    }

    @Override
    public void clearDisplay(VisDisplayData displayData) {
    }

    @Override
    public String getPatientKey() {
        return "";
    }

    @Override
    public void clear() {
    }

    @Override
    public void searchMRLocalizer(IImageInformation info) {
    }

    @Override
    public boolean isActiveLocalizer(String key) {
        return false;
    }

    @Override
    public void registerMRView(ImgView2 view, String key) {
    }

    @Override
    public IWorldToWorldTransform getWorldToWorldTransform(String otherFrameOfReferenceUID) {
        // No transforms are ever stored, so lookups for any other frame return null and listeners
        // passed in are never called.
        return null;
    }

    @Override
    public void addWorldToWorldTransformListener(String otherFrameOfReferenceUID, IWorldToWorldTransformListener listener) {
    }

    @Override
    public void removeWorldToWorldTransformListener(String otherFrameOfReferenceUID, IWorldToWorldTransformListener listener) {
    }

    @Override
    public Iterable<String> getFrameOfReferenceUIDsWithWorldToWorldTransform() {
        // An empty iterable tells callers that no other frame can be reached from here.
        return Collections.emptyList();
    }
}
