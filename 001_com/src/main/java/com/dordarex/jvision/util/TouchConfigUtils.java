package com.dordarex.jvision.util;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.jna.wintools.TouchUtils;

public class TouchConfigUtils {
    
    /**
     * Defines if the left mouse button can be used for slice navigation.
     * <p>
     * <em> <b>Note:</b> this is a workflow information and not related to events. Therefore, this method must not modify
     * the configuration setting!
     * </em>
     * 
     * @return 'true' if slice navigation with the left mouse button is enabled; 'false' otherwise
     */
    public static final boolean isSliceNavigationWithLeftMouseBtnEnabled() {
        // A touch-capable device always enables left-button slice navigation and ignores the
        // configured value.
        if (TouchUtils.supportsTouchInput()) {
            return true;
        } else {
            // Only reads the setting and never writes it, as the method contract requires.
            return Config.impaxee.jvision.DISPLAY.ScrollingIMPAX_ES.get();
        }
    }
    
    /**
     * Defines if scrollbars should be shown on the display.
     * <p>
     * <em> <b>Note:</b> this is a workflow information and not related to events. Therefore, this method must not modify
     * the configuration setting!
     * </em>
     * 
     * @return 'true' if scrollbars should be shown; 'false' otherwise
     */
    public static final boolean useScrollBars() {
        // A touch-capable device never shows scrollbars, whatever the configuration says.
        if (TouchUtils.supportsTouchInput()) {
            return false;
        } else {
            return Config.impaxee.jvision.DISPLAY.UseScrollBars.get();
        }
    }
    
}
