/*
 * Adapts a display set to IFetchableCollection by exposing its two-dimensional frame grid as a
 * flat iterable and passing its loadables through unchanged.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.util.Collection;

class DisplaySetFetchable implements IFetchableCollection {

    private final IDisplaySet displaySet;

    DisplaySetFetchable(IDisplaySet displaySet) {
        this.displaySet = displaySet;
    }

    @Override
    public Iterable<IFrameObjectData> getFrames() {
        // A fresh iterator is built on each call, so the frames can be walked more than once and
        // always come from the display set's current grid.
        return new TwoDArrayIterator<>(displaySet.getFrames());
    }

    @Override
    public Collection<? extends IFetchable> getLoadables() {
        return displaySet.getLoadable();
    }

}
