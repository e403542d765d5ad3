/*
 * Builds a single factory, once at class load, holding the seven convolution filters. Each
 * registration pairs a kernel and its width and height from IntegerFilterOperator with three more
 * values: the name of a filter type constant, an icon resource path and a tool tip looked up from
 * the message bundle. Callers reach the registered operators only through the shared instance
 * returned by getInstance.
 */
package com.dordarex.jvision.renderer.filter;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.plugin.ComponentFactory;
import com.dordarex.jvision.toptoolbar.FilterActions;

public class ImageFilterOperatorFactory extends ComponentFactory {

    /**
     * Set in the static block below, before any caller can obtain it, and never replaced.
     */
    private static final ImageFilterOperatorFactory instance;

    //register filter implementations
    static {
        // The factory must exist before registerComponent is called on it, so it is created first.
        instance = new ImageFilterOperatorFactory();
        // The high variant uses the 5x5 high kernel, whose weights sum to 4, so each output is the
        // weighted sum divided by 4.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.ANGIO_SHARPEN_HIGH_WIDTH,
                                                              IntegerFilterOperator.ANGIO_SHARPEN_HIGH_HEIGHT,
                                                              IntegerFilterOperator.ANGIO_SHARPEN_HIGH,
                                                              FilterActions.FilterType.AngioSharpenHigh.name(),
                                                              "/icons/hotdisplayfilterangiosharpenhigh.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_ANG_SHARP_HIGH")));
        // The type named AngioSharpen is backed by the 5x5 medium kernel; this pairing is made
        // here, not by any naming rule.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.ANGIO_SHARPEN_MEDIUM_WIDTH,
                                                              IntegerFilterOperator.ANGIO_SHARPEN_MEDIUM_HEIGHT,
                                                              IntegerFilterOperator.ANGIO_SHARPEN_MEDIUM,
                                                              FilterActions.FilterType.AngioSharpen.name(),
                                                              "/icons/hotdisplayfilterangiosharpen.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_ANG_SHARP")));
        // The low variant uses a 3x3 kernel, centre 12 against eight -1 neighbours, which also
        // sums to 4.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.ANGIO_SHARPEN_LOW_WIDTH,
                                                              IntegerFilterOperator.ANGIO_SHARPEN_LOW_HEIGHT,
                                                              IntegerFilterOperator.ANGIO_SHARPEN_LOW,
                                                              FilterActions.FilterType.AngioSharpenLow.name(),
                                                              "/icons/hotdisplayfilterangiosharpenlow.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_ANG_SHARP_LOW")));
        // Sharpen's weights sum to 2, so a flat area of value 50 gives (500 - 400) / 2 = 50 and is
        // left unchanged.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.SHARPEN_WIDTH,
                                                              IntegerFilterOperator.SHARPEN_HEIGHT,
                                                              IntegerFilterOperator.SHARPEN,
                                                              FilterActions.FilterType.Sharpen.name(),
                                                              "/icons/hotdisplayfiltersharpen.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_SHARP")));
        // Smooth is a weighted average: its weights sum to 16, and the centre counts four times as
        // much as a corner.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.SMOOTH_WIDTH,
                                                              IntegerFilterOperator.SMOOTH_HEIGHT,
                                                              IntegerFilterOperator.SMOOTH,
                                                              FilterActions.FilterType.Smooth.name(),
                                                              "/icons/hotdisplayfiltersmooth.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_SMOOTH")));
        // Shadow's weights sum to 1, so its result is the raw weighted sum with no scaling.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.SHADOW_WIDTH,
                                                              IntegerFilterOperator.SHADOW_HEIGHT,
                                                              IntegerFilterOperator.SHADOW,
                                                              FilterActions.FilterType.Shadow.name(),
                                                              "/icons/hotdisplayfiltershadow.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_SHADOW")));
        // Edge's weights sum to 0, which calcKsum turns into 1; this is the only registered kernel
        // to which applyFilter adds the caller's offset.
        instance.registerComponent(new IntegerFilterOperator( IntegerFilterOperator.EDGE_WIDTH,
                                                              IntegerFilterOperator.EDGE_HEIGHT,
                                                              IntegerFilterOperator.EDGE,
                                                              FilterActions.FilterType.Edge.name(),
                                                              "/icons/hotdisplayfilteredge.gif",
                                                              Messages.getString("VISDISPLAY_TOOLTIP_HR_FILTER_EDGE")));
    }

    /**
     * Private, so the static instance is the only factory of this class.
     */
    private ImageFilterOperatorFactory() {
    }

    /**
     * Returns the factory typed as ComponentFactory, with all seven filters already registered.
     */
    public static ComponentFactory getInstance() {
        return instance;
    }
}
