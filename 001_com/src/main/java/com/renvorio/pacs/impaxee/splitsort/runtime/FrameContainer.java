/*
 * Holds a series' frames as one or more runs (rows of frames) and iterates over them run by run.
 * The array constructor tries 4D detection when 4D support is configured: the check decides the
 * split type, and the split then uses it. If a split gives a single run, or one run per frame, the
 * frames are kept as one run. The split type, kept in a field, also decides whether primary
 * navigation is in space.
 */
package com.renvorio.pacs.impaxee.splitsort.runtime;

import com.renvorio.pacs.data.shared.primitives.IntHashSet;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IFrameContainer;
import com.dordarex.base.data.IFrameObjectData;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class FrameContainer implements IFrameContainer {
    private static final Set<String> enhancedSOPClasses = new HashSet<>(Arrays.asList("1.2.840.10008.5.1.4.1.1.2.1", // Enhanced CT
	    "1.2.840.10008.5.1.4.1.1.4.1", // Enhanced MR
	    "1.2.840.10008.5.1.4.1.1.130" // Enhanced PET
	    ));

    /**
     * Both flags are read once, when the class loads. D4Support, by contrast, is read each time
     * the array constructor runs.
     */
    private static boolean handleEnhanced4DSeries = Config.impaxee.jvision.SORTSPLIT.handleEnhanced4DSeries.get();
    private static boolean handleNormal4DSeries = Config.impaxee.jvision.SORTSPLIT.handleNormal4DSeries.get();

    private IFrameObjectData[][] frames;
    /**
     * Set as a side effect of checkOn4D and read by splitOn4D, so the check must run first. Null
     * means no split.
     */
    private Utils4D.SplitBy type = null;

    public FrameContainer(IFrameObjectData[] input) {
    	if ((Config.impaxee.jvision.SEQPANEL.D4Support.get()) && (checkOn4D(input))) {
    	    frames = splitOn4D(input);
    	    // For example, 30 frames split into 30 runs of one, or into 1 run of 30, count as not
    	    // 4D. Resetting type makes isPrimaryNavigationInSpace return true.
    	    if ((frames.length == input.length) || (frames.length == 1)) {
            frames = new IFrameObjectData[][] { input };
            type = null;
    	    }
    	} else {
    	    frames = new IFrameObjectData[][] { input };
    	}
    }
    
    private IFrameObjectData[][] splitOn4D(IFrameObjectData[] input) {
    	if (type == Utils4D.SplitBy.TEMPORAL_INDEX) {
    	    return Utils4D.splitSortSeriesByTemporalIndex(input);
    	}

    	if (type == Utils4D.SplitBy.IN_SERIES_BY_SPACE) {
    	    return Utils4D.splitSeriesInSpace(input);
    	}

    	if (type == Utils4D.SplitBy.IN_SERIES_BY_TIME) {
    	    return Utils4D.splitSeriesInTime(input);
    	}

    	// Any other type, including null, leaves the input as a single run.
    	return new IFrameObjectData[][] { input };
        }

    private boolean checkOn4D(IFrameObjectData[] input) {
	// Only the first frame's SOP class decides which detection path is used.
	if ((input.length > 0) && enhancedSOPClasses.contains(input[0].getSOPClassUID()) && handleEnhanced4DSeries) {

	    IntHashSet positions = new IntHashSet();
	    for (IFrameObjectData frame : input) {
		// Detection stops at the second distinct temporal position. With positions 1, 1, 2 it
		// returns true at the third frame; if all positions are equal it ends up returning false.
		positions.add(frame.getImageInformation().getTemporalPosition());
		// series is 4D if at least two different temporal
		// indices are found
		if (positions.size() > 1) {
		    type = Utils4D.SplitBy.TEMPORAL_INDEX;
		    return true;
		}
	    }
	} else {

	    // Only series with more than 20 frames go to the fast detector, and its result becomes the
	    // split type.
	    if ((input.length > 20) && handleNormal4DSeries) {
		type = Utils4D.fast4DSplitDetector(input);
		return (type != null);
	    } else {
		return false;
	    }
	}
	return false;
    }

    /**
     * No 4D detection happens here; the frames form one run in the collection's iteration order,
     * and type stays null.
     */
    public FrameContainer(Collection<IFrameObjectData> frames) {
	this.frames = new IFrameObjectData[1][];
	this.frames[0] = frames.toArray(new IFrameObjectData[frames.size()]);
    }

    public FrameContainer(List<IFrameObjectData[]> runs, Utils4D.SplitBy splitBy) {
	// Runs are used exactly as given; splitBy may be null, which counts as navigation in space.
	type = splitBy;

	frames = new IFrameObjectData[runs.size()][];
	int i = 0;
	for (IFrameObjectData[] run : runs) {
	    frames[i] = run;
	    i++;
	}
    }

    @Override
    public IFrameObjectData[][] getFrames() {
	return frames;
    }

    @Override
    public boolean isPrimaryNavigationInSpace() {
	// True for every type except IN_SERIES_BY_TIME, including null.
	return type != Utils4D.SplitBy.IN_SERIES_BY_TIME;
    }

    @Override
    public Iterator<IFrameObjectData> iterator() {
	return new MyIterator();
    }

    /**
     * Walks the runs in row-major order: x is the frame within a run and y is the run index.
     * Calling next when hasNext is false throws ArrayIndexOutOfBoundsException.
     */
    private class MyIterator implements Iterator<IFrameObjectData> {
	private int x = 0;
	private int y = 0;

	@Override
	public boolean hasNext() {
	    return ((frames.length > y) && (frames[y].length > x));
	}

	@Override
	public IFrameObjectData next() {
	    IFrameObjectData result = frames[y][x];
	    x++;
	    // After a run's last frame, moves to the next run. With run lengths 2 and 3 the order is
	    // (0,0), (1,0), (0,1), (1,1), (2,1).
	    if (x >= frames[y].length) {
		x = 0;
		y++;
	    }
	    return result;
	}

    };

}
