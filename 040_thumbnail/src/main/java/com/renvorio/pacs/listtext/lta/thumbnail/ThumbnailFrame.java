package com.renvorio.pacs.listtext.lta.thumbnail;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.util.referencedobject.IObjectReference;

import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Storage container for images or image frames.
 * 
 * @see AbstractThumbnails
 */
public class ThumbnailFrame implements IObjectReference {

    /** The {@link IObjectInfo} in this thumbnail view model context */
    private IObjectInfo object;
    
    /** The frame number of this object. It will be <code>null</code> if the object is no multiframe image. */
    private Integer frameNumber;

    /**
     * Creates a container for a {@link IObjectInfo} object or an object's frame.
     * 
     * @param object
     *            the {@link IObjectInfo} object in this thumbnail view model context
     * @param frameNumber
     *            the frame number of this object or <code>null</code> if the object is no multiframe image
     */
    public ThumbnailFrame(IObjectInfo object, Integer frameNumber) {
        super();
        
        this.object = object;
        this.frameNumber = frameNumber;
    }
    
    /**
     * Get the object's reference.
     * 
     * @return the object
     */
    public IObjectInfo getObject() {
        return this.object;
    }
    
    /**
     * Get the frame's number of this object.
     * 
     * @return the frameNumber of this object or <code>null</code> if this object has no multiframes
     */
    public Integer getFrameNumber() {
        return this.frameNumber;
    }
    
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // The text is the SOP Instance UID, with the frame number appended after '_' when one is
        // set. For example, frame 2 gives "uid_2".
        sb.append(this.object.getSOPInstanceUID());
        
        if (this.frameNumber != null) {
            sb.append('_');
            sb.append(this.frameNumber);
        }
        
        return sb.toString();
    }
    
    @Override
    public int hashCode() {
        // The hash depends only on the UID and frame, while equals compares object identity. Equal
        // frames still hash the same.
        return toString().hashCode();
    }
    
    /**
     * Get the frame selection of the given {@link ThumbnailFrame}s
     * 
     * @param frames
     *            the frames to collect; frames without a frame number are skipped
     * @return a map mapping a SOP instance UID to a {@link BitSet} representing a selection of
     *         frames of that object.
     */
    public static Map<String, BitSet> getFrameSelection(List<ThumbnailFrame> frames) {
        Map<String, BitSet> result = new HashMap<>();

        for (ThumbnailFrame el : frames) {
            if (el.getFrameNumber() != null) {
                BitSet selected = result.get(el.getObject().getSOPInstanceUID());

                if (selected == null) {
                    selected = new BitSet();
                    result.put(el.getObject().getSOPInstanceUID(), selected);
                }

                // A negative frame number makes BitSet throw IndexOutOfBoundsException.
                selected.set(el.getFrameNumber());
            }
        }

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ThumbnailFrame) {
            ThumbnailFrame other = (ThumbnailFrame) o;
            // Objects are compared by reference, so frames of equal but separate object instances
            // are not equal.
            return this.object == other.getObject() && Objects.equals(this.frameNumber, other.getFrameNumber());
        }
        
        return super.equals(o);
    }

}
