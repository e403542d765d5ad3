package com.dordarex.jvision.renderer;

import com.dordarex.base.data.IImageInformationProvider;
import com.dordarex.jvision.info.IImageStateProvider;
import com.dordarex.jvision.overlay.Overlay;
import com.dordarex.util.expressions.IEvaluablePrivateData;

import java.util.List;

/**
 * Low level interface for a renderer node. This interface should never be used
 * directly. Instead use always the Renderer Base Class instead. You *ONLY* need
 * to implement this if you create 4 channels/channels/views radically different
 * from the base renderer implementation.
 *
 */
public interface IRenderer extends IImageInformationProvider, IImageStateProvider, IEvaluablePrivateData {
    /**
     * Overlays are drawn on top of this renderer's content.
     */
    public List<Overlay> getOverlays();

    /**
     * Set nodeID for the renderer.
     */
    public void setNodeID(int nid);

    /**
     * Set geometry of the renderer
     */
    public void setGeometry(int x, int y, int w, int h);

    /**
     * Invalidate the renderer, such that the content will be recomputed on the
     * next paint.
     */
    public void invalidate();

}
