package com.dordarex.jvision.renderer;

import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.image.WindowHandlerBase;
import com.dordarex.jvision.info.IMutableImageState;

public interface IWindowableRenderer extends IRenderer {

    /**
     * Necessary to set window for prescale on the raw data. Renderer must have only one source of raw data.
     */
    public IFrameObjectData getFrameObjectData();

    /**
     * Same state object that the window handler changes when windowing.
     */
    public IMutableImageState getImageState();

    public WindowHandlerBase getWindowHandler();
}
