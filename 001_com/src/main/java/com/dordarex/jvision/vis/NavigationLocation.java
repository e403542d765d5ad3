/*
 * Converts a flat frame index over consecutive rows of frames into a row index and a position
 * within that row.
 */
package com.dordarex.jvision.vis;

public class NavigationLocation {

    int position;

    int secondaryIndex = 0;

    public NavigationLocation(int position, Object[][] frames) {
        this.set4DNavigationLocation(position, frames);
    }

    private void set4DNavigationLocation(int pos, Object[][] frames) { 
        this.position = pos;
        
        if (frames == null)
            return;

        if (frames.length == 1 && pos > frames[0].length)
            return;

        // Example: with row lengths 3 and 4, pos 5 becomes row 1, position 2. An index past the
        // end is clamped to the last row and keeps the leftover count.
        int secIndex=0;

        // get the secondary index containing this frame position
        for (; secIndex < frames.length && frames[secIndex].length <= pos; pos -= frames[secIndex++].length)
            ;

        this.position = pos;
        if (secIndex >= frames.length)
            secIndex = frames.length - 1;
        this.secondaryIndex = secIndex;
    }
    
    public int getPosition() {
        return position;
    }

    public int getSecondaryIndex() {
        return secondaryIndex;
    }

}
