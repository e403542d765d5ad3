package com.dordarex.jvision.overlay;

import com.dordarex.jvision.info.IImageStateProvider;
import com.dordarex.jvision.renderer.Renderer;

/**
 * An overlay owner is a renderer which creates overlays or image annotations.
 */
public interface IOverlayOwner extends IImageStateProvider {
    /**
     * @return The renderer owning the overlays.
     */
    Renderer getRenderer();
}
