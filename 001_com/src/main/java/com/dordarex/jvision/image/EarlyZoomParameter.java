package com.dordarex.jvision.image;

import com.dordarex.jvision.event.ZoomParameter;
import com.dordarex.jvision.renderer.IRDCRenderer;
import com.dordarex.jvision.vis.VisData;

/**
 * A customized {@link ZoomParameter} instance that applies its delegate using the view dimensions captured when it was created.
 */
class EarlyZoomParameter extends ZoomParameter {

    /**
     * The wrapped instance.
     */
    private final ZoomParameter delegate;

    /**
     * The viewport width of the view.
     */
    private final int viewWidth;

    /**
     * The viewport height of the view.
     */
    private final int viewHeight;

    /**
     * Creates an instance that wraps {@code delegate}.
     *
     * @param delegate
     *            The original instance.
     * @param view
     *            The view to grab the dimensions from.
     */
    EarlyZoomParameter(ZoomParameter delegate, IViewDimension view) {
        this.delegate = delegate;
        // The size is captured now, so later resizing of the view does not affect how the delegate
        // applies the zoom.
        viewWidth = view.getcwidth();
        viewHeight = view.getcheight();
    }

    int getViewWidth() {
        return viewWidth;
    }

    int getViewHeight() {
        return viewHeight;
    }

    @Override
    public ZoomParameterApplicationResult applyTo(IRDCRenderer renderer, final IVisView view) {
        // The delegate sees the stored size, but the live view is still used for the vis data.
        return delegate.applyTo(renderer, new IVisView() {
            @Override
            public int getcwidth() {
                return EarlyZoomParameter.this.getViewWidth();
            }

            @Override
            public int getcheight() {
                return EarlyZoomParameter.this.getViewHeight();
            }

            @Override
            public VisData getVis() {
                return view.getVis();
            }
        });
    }

    @Override
    public ZoomParameterApplicationResult applyTo(IViewportHandler handler, View view) {
        // Only the renderer path is supported; viewport handlers always throw here.
        throw new UnsupportedOperationException("Early events not supported for viewport handler");
    }

    @Override
    public String toString() {
        StringBuilder desc = new StringBuilder(getClass().getSimpleName());
        desc.append("[delegate=").append(delegate).append(']');
        return desc.toString();
    }
}
