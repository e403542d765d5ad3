package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

/**
 * Shutter object whose paint modes all go through one two-argument paintShape, so subclasses
 * implement the drawing once.
 */
public abstract class SyncableShutterPresentationObject extends SyncablePresentationObject
        implements IShutterObject {

    public SyncableShutterPresentationObject(String id) {
        super(id);
    }

    /** paint the presentation object, solid or as outline depending on {@link #isSolid()}.
     * @param bi image to shutter
     */
    @Override
    protected void paintShape(BufferedImageHolder bi) {
        // The default paint follows isSolid(); the outline and solid variants below ignore it.
        paintShape(bi, isSolid());
    }

    @Override
    public void paintOutlineShape(BufferedImageHolder bi) {
        paintShape(bi, false);
    }

    @Override
    public void paintSolidShape(BufferedImageHolder bi) {
        paintShape(bi, true);
    }
    
    protected abstract void paintShape(BufferedImageHolder bi, boolean solid);
}
