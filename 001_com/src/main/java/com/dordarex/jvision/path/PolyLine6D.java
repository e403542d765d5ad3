/*
 * Extends PolyLine with three float arrays u, v and w that stay parallel to x, y and z and keep
 * their float values unconverted. The only constructor allocates the extra arrays from the
 * capacity the superclass has just set. grow enlarges the base arrays first, then copies the valid
 * u, v and w entries into arrays of the new bufferSize.
 */
package com.dordarex.jvision.path;

public class PolyLine6D
    extends PolyLine
{

    private float [] uPoint;

    private float [] vPoint;

    private float [] wPoint;

    public PolyLine6D (int initialSize, int initialAdd)
    {
        super (initialSize, initialAdd);
        uPoint = new float [bufferSize];
        vPoint = new float [bufferSize];
        wPoint = new float [bufferSize];
    }

    @Override
    public void cleanUp ()
    {
        super.cleanUp ();
        uPoint = null;
        vPoint = null;
        wPoint = null;
    }

    /**
     * One capacity check covers all six arrays, because grow resizes every one of them together.
     */
    public void add (float x, float y, float z, float u, float v, float w)
    {
        if (validItems == bufferSize)
        {
            grow ();
        }

        xPoint [validItems] = x;
        yPoint [validItems] = y;
        zPoint [validItems] = z;
        uPoint [validItems] = u;
        vPoint [validItems] = v;
        wPoint [validItems] = w;
        validItems++;
    }

    /**
     * Entries past getCount in these live arrays are unused slots.
     */
    public float [] getUPoints ()
    {
        return uPoint;
    }

    public float [] getVPoints ()
    {
        return vPoint;
    }

    public float [] getWPoints ()
    {
        return wPoint;
    }

    @Override
    protected void grow ()
    {
        super.grow ();
        int i;
        int newSize = bufferSize;
        float [] uTemp;
        float [] vTemp;
        float [] wTemp;

        uTemp = new float [newSize];
        vTemp = new float [newSize];
        wTemp = new float [newSize];

        for (i = 0; i < validItems; i++)
        {
            uTemp [i] = uPoint [i];
            vTemp [i] = vPoint [i];
            wTemp [i] = wPoint [i];
        }

        uPoint = uTemp;
        vPoint = vTemp;
        wPoint = wTemp;
    }

}
