/*
 * Extends PolyLine with two int arrays, uPoint and vPoint, kept parallel to the x, y and z arrays.
 * Both add overloads cast the float u and v to int, dropping any fraction, so 2.7 is stored as 2.
 * grow lets the superclass enlarge x, y, z and update bufferSize first, then resizes u and v to
 * that same capacity.
 */
package com.dordarex.jvision.path;

public class PolyLine5D extends PolyLine {

    /**
     * Field initialisers run after the superclass constructor, so bufferSize already holds the
     * initial capacity here.
     */
    public int [] uPoint = new int [bufferSize];

    public int [] vPoint = new int [bufferSize];

    public PolyLine5D ()
    {
        this (5);
    }

    public PolyLine5D (int initialSize)
    {
        this (initialSize, 5);
    }

    public PolyLine5D (int initialSize, int initialAdd)
    {
        super (initialSize, initialAdd);
    }

    /**
     * The initialisers already sized uPoint and vPoint from the capacity copied from pl, so only
     * the valid entries remain to copy.
     */
    public PolyLine5D (PolyLine5D pl)
    {
        super (pl);
        for (int i = 0; i < validItems; i++)
        {
            uPoint [i] = pl.uPoint [i];
            vPoint [i] = pl.vPoint [i];
        }
    }

    public void cleanUp ()
    {
        super.cleanUp ();
        uPoint = null;
        vPoint = null;
    }

    /**
     * Leaves vPoint at this index as it was.
     */
    public void add (float x, float y, float z, float u)
    {
        if (validItems == bufferSize)
        {
            grow ();
        }

        xPoint [validItems] = x;
        yPoint [validItems] = y;
        zPoint [validItems] = z;
        uPoint [validItems] = (int) u;
        validItems++;
    }

    public void add (float x, float y, float z, float u, float v)
    {
        if (validItems == bufferSize)
        {
            grow ();
        }

        xPoint [validItems] = x;
        yPoint [validItems] = y;
        zPoint [validItems] = z;
        uPoint [validItems] = (int) u;
        vPoint [validItems] = (int) v;
        validItems++;
    }

    public int [] getUPoints ()
    {
        return uPoint;
    }

    public int [] getVPoints ()
    {
        return vPoint;
    }

    protected void grow ()
    {
        super.grow ();
        int i;
        int newSize = bufferSize;
        int [] uTemp;
        int [] vTemp;

        uTemp = new int [newSize];
        vTemp = new int [newSize];

        for (i = 0; i < validItems; i++)
        {
            uTemp [i] = uPoint [i];
            vTemp [i] = vPoint [i];
        }

        uPoint = uTemp;
        vPoint = vTemp;
    }

}
