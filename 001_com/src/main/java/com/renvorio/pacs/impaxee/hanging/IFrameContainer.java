/*
 * Models frames as an array of runs, each an array of frame objects; the defaults derive the first
 * run, a sample object, a count and emptiness from getFrames.
 */
package com.renvorio.pacs.impaxee.hanging;

import com.dordarex.base.data.IFrameObjectData;

public interface IFrameContainer extends Iterable<IFrameObjectData> {

    IFrameObjectData[][] getFrames();

    default IFrameObjectData[] getFirstRun() {
        return getFrames()[0];
    }

    default IFrameObjectData getOneObject() {
        return getFirstRun()[0];
    }

    boolean isPrimaryNavigationInSpace();

    default int size() {
        return getTotalFrameCount(getFrames());
    }

    default boolean isNotEmpty() {
        IFrameObjectData[][] frames = getFrames();
        // Only the first run is checked, so an empty first run reads as empty even when later runs
        // hold frames.
        return frames.length > 0 && frames[0].length > 0;
    }

    static int getTotalFrameCount(IFrameObjectData[][] frames) {
        if (frames == null) {
            return 0;
        } else {
            int count = 0;
            for (IFrameObjectData[] run : frames) {
                // Runs of 3 and 2 frames give 5; null frames give 0.
                count += run.length;
            }
            return count;
        }
    }
}
