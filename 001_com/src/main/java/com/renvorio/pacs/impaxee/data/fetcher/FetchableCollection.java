/*
 * Mutable IFetchableCollection assembled from chosen frames of display sets. Each added frame goes
 * into an insertion-ordered set, and the owning display set's loadables go into a second set.
 * areFramesLoaded checks the collected frames, and the getters expose read-only views.
 */
package com.renvorio.pacs.impaxee.data.fetcher;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.dordarex.base.data.IFrameObjectData;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;

public class FetchableCollection implements IFetchableCollection {

    private final Set<IFrameObjectData> imageFrames;
    private final Set<IFetchable> fetchables;

    public FetchableCollection() {
        // LinkedHashSet keeps the order in which frames were added and drops repeats; the
        // loadables are kept without order.
        imageFrames = new LinkedHashSet<>();
        fetchables = new HashSet<>();
    }

    public FetchableCollection(int frameNumber, IDisplaySet... displaySets) {
        this();
        for (IDisplaySet displaySet : displaySets) {
            for (IFrameObjectData[] frames : displaySet.getFrames()) {
                // Takes the frame at index frameNumber from every row of each display set's grid;
                // with frameNumber 0 and a grid of three rows, three frames are added. Each row
                // needs more than frameNumber entries.
                addImageFrame(displaySet, frames[frameNumber]);
            }
        }
    }

    public final void addImageFrame(IDisplaySet originalDisplaySet, IFrameObjectData... frames) {
        CollectionUtils.addAll(imageFrames, frames);
        // The display set's loadables are added on every call, and the set discards the repeats.
        fetchables.addAll(originalDisplaySet.getLoadable());
    }

    public boolean areFramesLoaded() {
        // An empty collection counts as loaded.
        for (IFrameObjectData frame : imageFrames) {
            if (!frame.isFullyLoaded()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public Collection<IFrameObjectData> getFrames() {
        // These are views rather than copies, so frames added later still show through.
        return Collections.unmodifiableSet(imageFrames);
    }

    @Override
    public Collection<? extends IFetchable> getLoadables() {
        return Collections.unmodifiableSet(fetchables);
    }

}
