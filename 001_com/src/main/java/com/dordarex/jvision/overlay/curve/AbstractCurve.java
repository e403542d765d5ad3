/*
 * Keeps an ordered list of 3D control points, a closed flag and a set of listeners for an abstract
 * curve. Each mutator bumps a modification counter and then notifies listeners: addPoint and
 * setPoint send point-specific callbacks, while the others go through onModification. The copy
 * constructor deep-copies the points but reuses the same listener objects.
 */
package com.dordarex.jvision.overlay.curve;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.vecmath.Point3f;

public abstract class AbstractCurve
        implements
            ICurve
{

    /**
     * Package-private so subclasses such as CubicSplineInterpolation read the points directly;
     * getPoint and iterator return the stored Point3f objects themselves, so editing those
     * bypasses the counter and listeners.
     */
    final List<Point3f> controlPoints;

    private final List<ICurveListener> listeners;

    /**
     * Starts at zero, including in copies, and is never reset, not even by cleanUp.
     */
    private long modificationCount;

    private boolean isClosed;

    // ------------------------------------------------------------------------
    // Constructors
    // ------------------------------------------------------------------------

    public AbstractCurve()
    {

        this(new ArrayList<Point3f>());
    }

    public AbstractCurve(List<Point3f> controlPoints)
    {

        // The given list is kept as the backing storage, not copied.
        this.controlPoints = controlPoints;
        this.listeners = new ArrayList<ICurveListener>(2);
    }

    // ------------------------------------------------------------------------
    // Copy constructor
    // ------------------------------------------------------------------------

    /**
     * Copy constructor.
     * 
     * @param toCopy the curve to copy
     */
    public AbstractCurve(AbstractCurve toCopy)
    {

        // Copy points
        controlPoints = new ArrayList<Point3f>(toCopy.controlPoints.size());
        for(Point3f pt:toCopy.controlPoints)
        {
            // Each point is cloned so moving points in the copy leaves the source curve unchanged.
            controlPoints.add(new Point3f(pt));
        }

        // Copy listeners
        listeners = new ArrayList<ICurveListener>(toCopy.listeners);

        // Copy isClosed flag
        isClosed = toCopy.isClosed;
    }

    // ------------------------------------------------------------------------
    // ICurve
    // ------------------------------------------------------------------------

    @Override
    public long getModificationCount()
    {
        return modificationCount;
    }

    /**
     * The object has changed. Notify all listeners.
     */
    protected void onModification()
    {

        // Incremented before the callbacks, so a listener calling getModificationCount already
        // sees the new value.
        modificationCount++;

        for(ICurveListener listener:listeners)
        {
            listener.onCurveModification();
        }
    }

    @Override
    public boolean isEmpty()
    {
        return controlPoints.isEmpty();
    }

    @Override
    public void addPoint(float x, float y, float z)
    {

        Point3f pt = new Point3f(x, y, z);
        controlPoints.add(pt);

        // Listeners get onCurvePointAdd with the new point instead of the generic
        // onCurveModification.
        modificationCount++;

        for(ICurveListener listener:listeners)
        {
            listener.onCurvePointAdd(pt);
        }
    }

    @Override
    public void removePoint(int index)
    {

        // An invalid index throws here, before any count change or notification.
        controlPoints.remove(index);
        onModification();
    }

    @Override
    public void removeLastPoint()
    {

        // On an empty curve this is a no-op with no notification.
        if(!isEmpty())
        {
            removePoint(controlPoints.size() - 1);
        }
    }

    @Override
    public void setPoint(int index, float x, float y, float z)
    {

        // Changes the stored point in place, so any reference obtained earlier sees the new
        // coordinates.
        Point3f pt = getPoint(index);
        pt.x = x;
        pt.y = y;
        pt.z = z;

        modificationCount++;

        for(ICurveListener listener:listeners)
        {
            listener.onCurvePointSet(pt);
        }
    }

    @Override
    public void movePoints(float deltaX, float deltaY, float deltaZ)
    {

        for(Point3f pt:controlPoints)
        {
            pt.x += deltaX;
            pt.y += deltaY;
            pt.z += deltaZ;
        }

        // Exactly one notification for the whole move, even when there are no points.
        onModification();
    }

    @Override
    public Iterator<Point3f> iterator()
    {
        return controlPoints.iterator();
    }

    @Override
    public Point3f getPoint(int index)
    {
        return controlPoints.get(index);
    }

    @Override
    public int getCount()
    {
        return controlPoints.size();
    }

    @Override
    public void setClosed(boolean isClosed)
    {
        // Notifies even when the flag value does not change.
        this.isClosed = isClosed;
        onModification();
    }

    @Override
    public boolean isClosed()
    {
        return isClosed;
    }

    @Override
    public void addListener(ICurveListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void removeListener(ICurveListener listener)
    {
        listeners.remove(listener);
    }

    @Override
    public void cleanUp()
    {
        // Nothing is notified here and the counter is left as is.
        controlPoints.clear();
        listeners.clear();
    }

}
