/*
 * Holds a mini localizer's position and size as fractions, plus its creating renderer and parent
 * localizer, which LocalizerManager matches to reuse data.
 */
package com.dordarex.jvision.overlay.localizer;

import com.dordarex.jvision.overlay.Localizer;
import com.dordarex.jvision.overlay.OverlaySyncData;
import com.dordarex.jvision.renderer.Renderer;

public class MiniLocalizerSyncData extends OverlaySyncData {

    public Renderer renderer;		// creator
    public Localizer localizer;		// localizer parent

    MiniLocalizerSyncData(com.dordarex.jvision.renderer.Renderer r, com.dordarex.jvision.overlay.Localizer loc, double x, double y, double w, double h) {
        super(x, y, w, h);
        this.renderer = r;
        this.localizer = loc;
    }

    public MiniLocalizerSyncData(com.dordarex.jvision.renderer.Renderer r, com.dordarex.jvision.overlay.Localizer loc) {
        // The default placement equals LocalizerManager's first position: x 0.75, y 0.05, size 0.2
        // by 0.2.
        this(r, loc, 0.75, 0.05, 0.2, 0.2);
    }

    @Override
    public void markForDeletion() {
        super.markForDeletion();
        this.renderer = null;
    }
}
