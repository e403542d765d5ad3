package com.renvorio.pacs.impaxee.splitsort.model;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.tools.CompareUtils;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.util.stream.IntStream;
import java.util.stream.Stream;

public interface IDisplaySetContainer {

    /**
     * Provides the size of the container
     * 
     * @return the size of the container
     */
    public int getDisplaySetCount();

    /**
     * Returns one of the display sets of this container
     * 
     * @param position
     *            The position of the display set in the container count: {@link #getDisplaySetCount()}
     * @return the display set at the given position
	 * @throws IndexOutOfBoundsException <b>possibly</b> if the given <code>position</code> 
	 * is invalid (not within the range of valid indices)
     */
    public abstract IDisplaySet getDisplaySetAt(int position);

    /**
     * Calls {@link #streamRelatedDisplaySets(IDisplaySet)} and
     * returns either the first related display found or <code>null</code> if there is none.
     * @param displaySet the display set for which the related display is searched
     * @return the first display set found that relates to the given <code>displaySet</code>
     */
    public default IDisplaySet getRelatedDisplaySet(IDisplaySet displaySet) {
        // findAny does not promise the first match in order; any related display set may be
        // returned, and null is returned when none is related.
        return streamRelatedDisplaySets(displaySet)
        	.findAny()
        	.orElse(null);
    }
    
    /**
     * Creates a stream of all related display sets of the given <code>displaySet</code>.
     * @param displaySet the display set for which the related display is searched
     * @return stream of all display sets that relate to the given <code>displaySet</code>
     */
    public default Stream<IDisplaySet> streamRelatedDisplaySets(IDisplaySet displaySet) {
        // The candidates include displaySet itself if it is in this container, because every set
        // relates to itself.
        return IntStream.range(0, getDisplaySetCount())
        	.mapToObj(this::getDisplaySetAt)
        	.filter(candidate -> relatesEachOther(displaySet, candidate));
    }
    
    /**
     * Checks if the given display sets share the same frame of reference and
     * if either contains the first and last frames of the other.
     * @return <code>true</code> if both display sets relate each other
     */
    private static boolean relatesEachOther(IDisplaySet dset1, IDisplaySet dset2) {
		// Cheap check on the frame of reference UID first, before the frame-by-frame scans below.
		if (!CompareUtils.equals(dset1.getFrameOfReferenceUID(), dset2.getFrameOfReferenceUID())) {
			// they aren't even in the same frame of reference
			return false;
		} else {
			ISortedCollection<IFrameObjectData> objects1 = new FrameObjectDataCollection(dset1);
			ISortedCollection<IFrameObjectData> objects2 = new FrameObjectDataCollection(dset2);
			
        	// Tested both ways, so the smaller set can be contained in the larger one whichever
        	// argument it is.
        	return isRelated(objects1, objects2) || isRelated(objects2, objects1);
        }
	}
    
    /**
     * Checks if first and last elements of <code>collection1</code> are included in <code>collection2</code>
     * @return <code>true</code> if the given collections relate each other
     */
    private static <T> boolean isRelated(
    		ISortedCollection<T> collection1, 
    		ISortedCollection<T> collection2) {
        // Only the end frames are checked, not every frame. A one-frame set only needs its first
        // frame to be found.
        return collection2.contains(collection1.first()) && 
        		(collection1.size()==1 || collection2.contains(collection1.last()));
    }
    
	public interface ISortedCollection<T> {
	    int size();
	    boolean contains(T element);
	    T first();
	    T last();
	}
	
    /**
     * first() and last() assume at least one run and one frame in each run; an empty frame array
     * throws. contains is a linear scan over all frames.
     */
    public class FrameObjectDataCollection implements ISortedCollection<IFrameObjectData> {
    	private final IDisplaySet displaySet;
    	FrameObjectDataCollection(IDisplaySet displaySet) {
			this.displaySet = displaySet;
		}
    	@Override
    	public int size() {
    		return displaySet.getTotalFrameCount();
    	}
    	@Override
    	public boolean contains(IFrameObjectData element) {
    		for (IFrameObjectData frame : new TwoDArrayIterator<>(displaySet.getFrames())) {
    			if (frame.equals(element)) {
    				return true;
    			}
    		}
    		return false;
    	}
    	@Override
    	public IFrameObjectData first() {
    		return displaySet.getFrames()[0][0];
    	}
    	@Override
    	public IFrameObjectData last() {
    		IFrameObjectData[][] allRuns = displaySet.getFrames();
    		IFrameObjectData[] lastRun = allRuns[allRuns.length-1];
    		return lastRun[lastRun.length-1];
    	}
    }
    
    
    
}
