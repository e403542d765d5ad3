/*
 * Draws a small localizer image with its localizer line, framed in gray, and shows it even on
 * small views; when removed from a view it deregisters itself from LocalizerManager for that
 * view's display.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.overlay.localizer.MiniLocalizerSyncData;

import java.awt.Color;

public class MiniLocalizerOverlay extends SyncableRendererOverlay {

    private static final String MINI_LOCALIZER_NAME = "Mini Localizer";

    private LocalizerLineOverlay line;

    protected MiniLocalizerSyncData sync;

    public MiniLocalizerOverlay(MiniLocalizerSyncData sync,
            LocalizerLineOverlay line) {
        super(MINI_LOCALIZER_NAME, sync.renderer, sync);
        this.line = line;
        this.sync = sync;
    }

    @Override
    public boolean isShowOnSmallViews() {
        return true;
    }

    @Override
    protected void paintOverlay(BufferedImageHolder bi) {
        // Origin and size are read before super.paintOverlay; the graphics are then translated to
        // that origin and clipped to it, so the line paints in the overlay's own coordinates
        // without spilling out.
        int x = p0x;
        int y = p0y;
        int w = getDisplayedWidth();
        int h = getDisplayedHeight();

        super.paintOverlay(bi);

        bi.graphics.translate(x, y);
        bi.graphics.setClip(0, 0, w, h);

        line.paint(bi, renderer.getImageState());

        // Translation and clip are undone before the frame is drawn, and the color is left at
        // OverlayConfig.mappingColor.
        bi.graphics.translate(-x, -y);
        bi.graphics.setClip(0, 0, bi.width, bi.height);
        bi.graphics.setColor(Color.gray);

        bi.graphics.drawRect(x, y, w, h);

        bi.graphics.setColor(OverlayConfig.mappingColor);
    }

    @Override
    public void presentationObjectRemoved(View v) {
        super.presentationObjectRemoved(v);
        LocalizerManager.removeMiniLocalizerFrom(v.getDisplay(), this);
    }

    public MiniLocalizerSyncData getSync() {
        return sync;
    }
}
