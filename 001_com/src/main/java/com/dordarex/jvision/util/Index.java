/*
 * Immutable pair of integer indices: a main one and a secondary one, which is zero when only one
 * is given. getIndex picks either slot by a flag, and toString prints them as "(main,secondary)".
 */
package com.dordarex.jvision.util;

public class Index
{

    private final int mainIndex;
    private final int secondaryIndex;

    public Index(final int index) {
        mainIndex = index;
        secondaryIndex = 0;
    }

    public Index(final int index, final int secondaryIndex) {
        this.mainIndex = index;
        this.secondaryIndex = secondaryIndex;
    }

    public int getIndex(final boolean main) {

        return main ? mainIndex : secondaryIndex;
    }

    @Override
    public String toString() {
        return "(" + Integer.toString(mainIndex) + "," + Integer.toString(secondaryIndex)
            + ")";
    }

}
