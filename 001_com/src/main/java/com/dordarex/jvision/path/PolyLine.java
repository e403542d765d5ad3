/*
 * Stores an ordered list of 3D points as three parallel float arrays that share one capacity
 * (bufferSize) and one count (validItems). add writes at index validItems; when the arrays are
 * full, grow first replaces all three with copies enlarged by the fixed step addValue. Only the
 * first getCount entries are meaningful, though the getters hand out the whole backing arrays.
 * Subclasses add more parallel arrays and extend grow so every array keeps the same capacity.
 */
package com.dordarex.jvision.path;

public class PolyLine {

    public float [] xPoint;

    public float [] yPoint;

    public float [] zPoint;

    /**
     * Capacity of each coordinate array; subclasses size their extra arrays from it.
     */
    int bufferSize;

    int validItems;

    /**
     * Slots added per grow, so growth is linear: the defaults of 5 and 5 give capacities 5, 10,
     * 15.
     */
    private int addValue;

    public PolyLine ()
    {
        this (5);
    }

    private PolyLine (int initialSize)
    {
        this (initialSize, 5);
    }

    public PolyLine (int initialSize, int initialAdd)
    {
        xPoint = new float [bufferSize = initialSize];
        yPoint = new float [bufferSize];
        zPoint = new float [bufferSize];
        validItems = 0;
        addValue = initialAdd;
    }

    /**
     * Gives the copy fresh arrays of the same capacity and copies only the valid entries, so later
     * changes to either object do not reach the other.
     */
    public PolyLine (PolyLine pl)
    {
        bufferSize = pl.bufferSize;
        validItems = pl.validItems;
        addValue = pl.addValue;
        xPoint = new float [bufferSize];
        yPoint = new float [bufferSize];
        zPoint = new float [bufferSize];
        for (int i = 0; i < validItems; i++)
        {
            xPoint [i] = pl.xPoint [i];
            yPoint [i] = pl.yPoint [i];
            zPoint [i] = pl.zPoint [i];
        }
    }

    /**
     * Drops the arrays but leaves count and capacity as they were, so the object must not be
     * filled or copied afterwards.
     */
    public void cleanUp ()
    {
        xPoint = null;

        yPoint = null;

        zPoint = null;
    }

    public void add (float x, float y, float z)
    {
        if (validItems == bufferSize)
        {
            grow ();
        }

        xPoint [validItems] = x;
        yPoint [validItems] = y;
        zPoint [validItems] = z;
        validItems++;
    }

    /**
     * Resets only the count; old values stay in the arrays until later adds overwrite them.
     */
    public void clear ()
    {
        validItems = 0;
    }

    /**
     * Reverses the point order in place by swapping mirror indices: with 5 points half is 2, so 0
     * swaps with 4, 1 with 3, and index 2 stays.
     */
    public void swappXYZ ()
    {
        int i;
        int i_p;
        int half = validItems / 2;
        float ftemp;

        for (i = 0; i < half; i++)
        {
            i_p = validItems - i - 1;
            ftemp = xPoint [i];
            xPoint [i] = xPoint [i_p];
            xPoint [i_p] = ftemp;

            ftemp = yPoint [i];
            yPoint [i] = yPoint [i_p];
            yPoint [i_p] = ftemp;

            ftemp = zPoint [i];
            zPoint [i] = zPoint [i_p];
            zPoint [i_p] = ftemp;
        }
    }

    /**
     * A reference taken before a grow keeps pointing at the old, smaller array.
     */
    public float [] getXPoints ()
    {
        return xPoint;
    }

    public float [] getYPoints ()
    {
        return yPoint;
    }

    public float [] getZPoints ()
    {
        return zPoint;
    }

    /**
     * Maps 0, 1 and 2 to the x, y and z arrays; any other index returns null.
     */
    public float [] getCoordinates (int dimension)
    {
        switch (dimension)
        {
        case 0:
            return xPoint;

        case 1:
            return yPoint;

        case 2:
            return zPoint;

        default:
            return null;
        }
    }

    public int getCount ()
    {
        return validItems;
    }

    /**
     * Counts above capacity are ignored without error.
     */
    public void setCount (int validItems)
    {
        if (validItems <= bufferSize)
        {
            this.validItems = validItems;
        }
    }

    /**
     * Subclasses call this first, then read the updated bufferSize to resize their own arrays.
     */
    protected void grow ()
    {
        int i;
        int newSize = bufferSize + addValue;
        float [] xTemp;
        float [] yTemp;
        float [] zTemp;

        xTemp = new float [newSize];
        yTemp = new float [newSize];
        zTemp = new float [newSize];

        for (i = 0; i < validItems; i++)
        {
            xTemp [i] = xPoint [i];
            yTemp [i] = yPoint [i];
            zTemp [i] = zPoint [i];
        }

        bufferSize = newSize;
        xPoint = xTemp;
        yPoint = yTemp;
        zPoint = zTemp;
    }

}
