/*
 * Keeps a display's VisData objects in a grid where secondaryIndex picks the current row and the
 * inner index is the position within that row, plus a reverse map from each VisData to its Index
 * so getIndex needs no search. set builds the grid from a View grid and links every View back to
 * its VisData. append and remove work only while the grid has at most one row. Switching primary
 * navigation transposes the grid and swaps the display's navigation position with the current row.
 * stackLength caches the current row's length and is refreshed wherever a row's length or the row
 * choice changes.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.renvorio.pacs.impaxee.sync.ISynchronizableImageFrames;
import com.dordarex.base.data.IImageInformation;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.util.Index;
import com.dordarex.jvision.util.TwoDArrayIterator;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;

public class VisDataHolder implements Iterable<VisData>, I4DProperties, ISynchronizableImageFrames {

    /**
     * Supplies the display set for location queries and the VisDisplay2 whose navigation position
     * is swapped when navigation order changes.
     */
    private final VisDisplayData visDisplayData;

    /**
     * visDatas is primary indexed by runs
     * and secondary indexed by frames (i.e. position within runs)
     */
    private VisData[][] visDatas = null;

    /**
     * Cached length of visDatas[secondaryIndex]; get uses it as its upper bound.
     */
    private int stackLength;

    /**
     * Starts true; getIndex passes it to Index.getIndex, and a change through
     * setPrimaryNavigationInSpace transposes the grid.
     */
    private boolean isPrimaryNavigationInSpace = true;

    /**
     * Current row used by getVisData, get, getCurrentStack, replace and getRelativeSliceLocation.
     */
    private int secondaryIndex = 0;

    /**
     * Built by set and append, and kept in step by replace and remove; null until one of the first
     * two has run.
     */
    private Map<VisData,Index> visDataIndex = null;

    /**
     * visDatas stays null, so isEmpty is true, until set or append runs.
     */
    VisDataHolder(VisDisplayData visDisplayData) {
        super();
        this.visDisplayData = visDisplayData;
    }

    @Override
    public Iterator<VisData> iterator() {
        return new TwoDArrayIterator<VisData>(visDatas);
    }

    boolean isEmpty() {
        return visDatas == null;
    }

    @Override
    public IImageInformation getImagePlaneInformation(int index) {
        // The index is a position within the current row, not across all rows.
        return getVisData(index).getImageInformation();
    }

    private VisData getVisData(int index) {
        return visDatas[secondaryIndex][index];
    }

    @Override
    public double getRelativeSliceLocation(int index) {
        IDisplaySet displaySet = visDisplayData.getDisplaySet();
        // In a regular 4D set with primary navigation not in space, every position reports 0;
        // otherwise the display set is asked with the current row and the position.
        if (!isPrimaryNavigationInSpace && displaySet.isRegular4D()) {
            return 0;
        } else {
            return displaySet.getRelativeSliceLocation(secondaryIndex, index);
        }
    }

    @Override
    public boolean hasLocationInformation() {
        return visDisplayData.getDisplaySet().hasLocationInformation();
    }

    @Override
    public int getRunFrameCount() {
        // Reports only the current row's length, not the total over all rows.
        return getStackLength();
    }

    int getStackLength() {
        return stackLength;
    }

    @Override
    public void setSecondaryIndex(int secondaryIndex) {
        this.secondaryIndex = secondaryIndex;
        // An index outside the grid throws ArrayIndexOutOfBoundsException here, after the field
        // has already been assigned.
        stackLength = visDatas[secondaryIndex].length;
    }

    @Override
    public int getSecondaryIndex() {
        return secondaryIndex;
    }

    @Override
    public int getNumberOf4DRuns() {
        // After a transpose this is the former row length, e.g. 10 for a grid that was 3 rows of
        // 10.
        return visDatas.length;
    }

    /**
     * Replaces any earlier content and resets the row to 0; views needs at least one row, since
     * views[0] sizes the map, e.g. 3 rows of 10 give capacity 30.
     */
    void set(View[][] views, VisDisplayData vdd, Dimension imgSize,  boolean displayInPrimaryOrder) {
        visDataIndex = new HashMap<VisData, Index>(views[0].length * views.length);
        visDatas = new VisData[views.length][];
        secondaryIndex = 0;
        stackLength = views[secondaryIndex].length;
        for (int i = 0; i < views.length; ++i) {
            visDatas[i] = new VisData[views[i].length];
            for (int j = 0; j < views[i].length; ++j) {
                VisData vd = new VisData(vdd, views[i][j], imgSize);
                visDatas[i][j] = vd;
                // The two-argument Index is built from the position j and then the row i.
                visDataIndex.put(vd, new Index(j, i));
            }
        }
        // Views are linked in a second pass, after every VisData exists.
        for (int i = 0; i < views.length; ++i) {
            for (int j = 0; j < views[i].length; ++j) {
                views[i][j].setVis(visDatas[i][j]);
            }
        }
        // Only a regular 4D set under the default plugin may start with a different order;
        // setPrimaryNavigationInSpace returns early when the flag already matches, otherwise it
        // transposes the grid just built.
        if (vdd.getDisplaySet().isRegular4D() && vdd.getPlugin().isDefaultPlugin()) {
            setPrimaryNavigationInSpace(displayInPrimaryOrder);
        }
    }

    /**
     * Adds the lengths of all rows before the current one to navPos: rows of 5, 5, 5, current row
     * 2, navPos 3 give 5 + 5 + 3 = 13.
     */
    int getTotalNavigationPosition(int navPos) {
        int totalPosition = navPos;
        for(int i = 0; i < secondaryIndex; ++i) {
            totalPosition += visDatas[i].length;
        }
        return totalPosition;
    }

    VisData get(int index) {
        // Checked against the cached stackLength, so a bad index throws IndexOutOfBoundsException
        // rather than an array error.
        if (index >= 0 && index < stackLength) {
            return visDatas[secondaryIndex][index];
        }
        throw new IndexOutOfBoundsException();
    }

    List<VisData> getCurrentStack() {
        if (visDatas == null) {
            return Collections.emptyList();
        } else {
            // A copy, so callers can change the list without touching the grid; nothing set yet
            // gives an immutable empty list.
            return new ArrayList<VisData>(Arrays.asList(visDatas[secondaryIndex]));
        }
    }

    /**
     * Grows the single row at its end; a grid with more than one row is rejected.
     */
    void append(View[] views, VisDisplayData vdd, Dimension imgSize) {
        if (visDatas != null && visDatas.length > 1) {
            throw new UnsupportedOperationException();
        }
        // The first append creates one empty row, and the single-argument Index form is used for
        // all entries.
        if (visDatas == null) {
            visDataIndex = new HashMap<VisData, Index>(views.length);
            visDatas = new VisData[1][];
            visDatas[0] = new VisData[] {};
        }
        if (visDatas.length > 1) {
            throw new UnsupportedOperationException();
        }
        // New entries follow the existing ones: a row of 4 plus 3 views places them at 4, 5 and 6.
        int index = visDatas[0].length;
        visDatas[0] = Arrays.copyOf(visDatas[0], index + views.length);
        for (int i = 0; i < views.length; ++i) {
            VisData vd = new VisData(vdd, views[i], imgSize);
            visDatas[0][i+index] = vd;
            views[i].setVis(vd);
            visDataIndex.put(vd, new Index(index + i));
        }
        stackLength = visDatas[secondaryIndex].length;
    }

    int getIndex(VisData vd) {
        if (visDataIndex == null) {
            return -1;
        }
        Index index = visDataIndex.get(vd);
        if (index == null) {
            return -1;
        } else {
            return index.getIndex(isPrimaryNavigationInSpace);
        }
    }

    /**
     * Swaps one entry in the current row and moves its map entry; unlike remove, the old VisData
     * is not cleared.
     */
    void replace(int index, VisData vd) {
        VisData old = getVisData(index);
        visDatas[secondaryIndex][index] = vd;
        visDataIndex.remove(old);
        visDataIndex.put(vd, new Index(index, secondaryIndex));
    }

    /**
     * Matches the View by reference and returns null when none matches; only a single-row grid is
     * allowed.
     */
    VisData remove(View view) {
        if (visDatas.length > 1) {
            throw new UnsupportedOperationException();
        }
        for (int i = 0; i < visDatas[0].length; ++i) {
            if (visDatas[0][i].getView() == view) {
                return remove(i);
            }
        }
        return null;
    }

    private VisData remove(int index) {
        if (visDatas.length > 1) {
            throw new UnsupportedOperationException();
        }
        VisData vd = visDatas[0][index];
        // The removed VisData is cleared before it leaves the grid and is then returned to the
        // caller.
        vd.clear();
        // Later entries move down one place, and their stored Index values are renumbered
        // here.
        visDatas[0] = ArrayUtils.remove(visDatas[0], index);
        visDataIndex.remove(vd);
        // Only entries after the gap are renumbered: removing 1 from 4 entries gives the former 2
        // and 3 Index(1) and Index(2).
        for (int i = index; i < visDatas[0].length; ++i) {
            visDataIndex.put(visDatas[0][i], new Index(i));
        }
        stackLength = visDatas[secondaryIndex].length;
        return vd;
    }

    @Override
    public boolean isPrimaryNavigationInSpace() {
        return isPrimaryNavigationInSpace;
    }

    @Override
    public void setPrimaryNavigationInSpace(boolean isPrimaryNavigationInSpace) {
        // An unchanged flag returns at once, so a repeated call never transposes the grid twice.
        if (this.isPrimaryNavigationInSpace == isPrimaryNavigationInSpace) {
            return;
        }
        this.isPrimaryNavigationInSpace = isPrimaryNavigationInSpace;
        // After the transpose the display's old position becomes the row and the old row becomes
        // the position, e.g. row 2 at position 7 turns into row 7 at position 2.
        reorderVisData();
        VisDisplay2 visDisplay = visDisplayData.getVisDisplay();
        int navigationPosition = visDisplay.getNavigPos();
        int oldSecondaryIndex = getSecondaryIndex();
        setSecondaryIndex(navigationPosition);
        visDisplay.setNavigationPosition(oldSecondaryIndex, VisDisplay2.NavigationPositionOption.SKIP_SCROLL_BAR_UPDATE);
    }

    /**
     * Transposes using row 0's length for every row, so a shorter row throws
     * ArrayIndexOutOfBoundsException; 3 rows of 10 become 10 rows of 3.
     */
    private void reorderVisData() {
        int rows = visDatas.length;
        int columns = visDatas[0].length;
        VisData[][] reorderedVisData = new VisData[columns][rows];
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < columns; j++) {
                reorderedVisData[j][i] = visDatas[i][j];
            }
        }
        visDatas = reorderedVisData;
        // Row 0's length is set here; the caller then selects the real row through
        // setSecondaryIndex, which recomputes it.
        stackLength = reorderedVisData[0].length;
    }

    int navigateTo4DLocation(int pos) {
        // NavigationLocation derives a row and an in-row position from pos and the grid; the row
        // becomes current and the position is returned to the caller.
        NavigationLocation navigationLocation = new NavigationLocation(pos, visDatas);
        setSecondaryIndex(navigationLocation.getSecondaryIndex());
        return navigationLocation.getPosition();
    }

    @Override
    public boolean isUpdateOn4DNavigationRequired() {
        // Always true, whatever the grid holds.
        return true;
    }

    @Override
    public String toString() {
        // The row is shown 1-based, e.g. a name followed by [2 of 3][10] for row 1 of three rows
        // of 10.
        return new StringBuilder(getClass().getName())
            .append('[')
            .append(getSecondaryIndex() + 1)
            .append(" of ")
            .append(getNumberOf4DRuns())
            .append("][")
            .append(getStackLength())
            .append(']')
            .toString();
    }
}
