/*
 * Declares what a polyline source offers: filling or extending a PolyLine buffer, per-component
 * bounds by index, a length, a print copy and cleanup.
 */
package com.dordarex.jvision.path;

public interface PolyLineProvider {

    public abstract void getPolyLine (PolyLine buffer);

    public abstract void addPolyLine (PolyLine buffer);

    public abstract float getMaxComponent (int indx);

    public abstract float getMinComponent (int indx);

    public abstract float getTrueSpaceLength ();

    public abstract PolyLineProvider cloneForPrint ();

    public abstract void cleanUp ();

}
