/*
 * Adds to the polyline source contract minimum, maximum and length values reported at the tree
 * level.
 */
package com.dordarex.jvision.path;

public interface PolyTreeProvider
    extends PolyLineProvider {

    public abstract float getMaxTreeComponent (int indx);

    public abstract float getMinTreeComponent (int indx);

    public abstract float getMaxTreeTrueSpaceLength ();

}
