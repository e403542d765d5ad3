/*
 * Modes for fast display set replacement, each tied to the click count that triggers it; OFF
 * carries -1, so isEnabled is false for it, and captions are looked up by constant name.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.impaxee.Messages;

public enum FastDisplaySetReplaceMode {
    OFF(-1),
    SINGLE_CLICK(1),
    DOUBLE_CLICK(2);

    private final int clickCount;

    private FastDisplaySetReplaceMode(int clickCount) {
        this.clickCount = clickCount;
    }

    public boolean isEnabled() {
        return clickCount > 0;
    }

    public int getClickCount() {
        return clickCount;
    }

    @Override
    public String toString() {
        return Messages
            .getString("FastDisplaySetReplaceMode.Caption." + name()); //$NON-NLS-1$
    }
}
