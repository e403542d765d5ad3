/*
 * Keeps a renderer overlay's origin o and size w, h in step with an OverlaySyncData object, so
 * overlays holding the same sync instance show the same rectangle. Painting pulls the shared
 * position in, dragging pushes the local values back, and releasing the mouse broadcasts the sync
 * object through the view. Each overlay listens on its view for updates about its own sync object,
 * then repaints or removes itself once the object is marked for deletion.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.event.TEvent;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewEventHandler;
import com.dordarex.jvision.renderer.Renderer;

public abstract class SyncableRendererOverlay extends RendererOverlay implements ViewEventHandler {
    
    private final OverlaySyncData sync;

    public SyncableRendererOverlay(String name, Renderer renderer, OverlaySyncData sync) {
        super(name, sync.position.x, sync.position.y, sync.position.width, sync.position.height, renderer);
        this.sync = sync;
    }

    @Override
    public final void paintShape(BufferedImageHolder bi) {
        updateSyncedPos();
        paintOverlay(bi);
    }

    protected void paintOverlay(BufferedImageHolder bi) {
        super.paintShape(bi);
    }

    private void updateSyncedPos() {
        // Unchanged values return early, so toScreen only runs after the shared rectangle was
        // moved or resized elsewhere.
        if(sync.position.x == o[0] && sync.position.y == o[1]
                && sync.position.width == w && sync.position.height == h) {
            return;
        }
        o[0] = sync.position.x;
        o[1] = sync.position.y;
        w = sync.position.width;
        h = sync.position.height;
        toScreen();
    }

    @Override
    public void handleDragged(int hind, double[] coords) {
        super.handleDragged(hind, coords);
        sync.position.x = o[0];
        sync.position.y = o[1];
        sync.position.width = w;
        sync.position.height = h;
    }

    @Override
    public void mouseReleased() {
        super.mouseReleased();
        if(owner != null) {
            getView().broadcastUpdate(sync);
        }
    }

    @Override
    public void presentationObjectAdded(View v) {
        super.presentationObjectAdded(v);
        v.addViewEventListener(this);
    }

    @Override
    public void presentationObjectRemoved(View v) {
        // The listener is removed first, so this overlay is no longer registered on v when its own
        // deletion update goes out.
        v.removeViewEventListener(this);
        super.presentationObjectRemoved(v);
        // The flag makes the mark and broadcast happen once per sync object, even when removals of
        // the other sharing overlays run this method again.
        if(!sync.isMarkedForDeletion()) {
            sync.markForDeletion();
            v.broadcastUpdate(sync);
        }
    }

    @Override
    public boolean handleTEvent(TEvent e, Object obj, int flags, View v) {
        if(e.id == TEvent.EVENTID_UPDATE && obj == sync) {
            if(sync.isMarkedForDeletion()) {
                log.trace("Removing syncable overlay: " + this);
                v.removeOverlay(this);
            }
            v.invalidate();
            v.repaint();
            return true;
        }
        return false;
    }
    
}
