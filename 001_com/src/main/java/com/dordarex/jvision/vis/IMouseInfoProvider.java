/*
 * Returns a text description for a point given by x and y.
 */
package com.dordarex.jvision.vis;

public interface IMouseInfoProvider
{
    public String getInfoAt (int x, int y);
}
