package com.dordarex.jvision.overlay.curve;

import com.dordarex.jvision.path.PolyLine;

import java.util.List;

import javax.vecmath.Point3f;

/**
 * Cubic spline interpolation through the control points.
 * 
 * WARNING: Not all methods are thread-safe. Please synchronize on the object
 * whenever you use the methods and generate polylines for rendering.
 */
public class CubicSplineInterpolation
        extends
            AbstractCurve
{
    /**
     * Default constructor.
     */
    public CubicSplineInterpolation()
    {
        super();
    }

    /**
     * Constructor with existing list. 
     * The curve's list will be directly tied to the given point list.
     * WARNING: To change the points use only functions of this class 
     * ('setPoint()', 'addPoint()' etc.)!!! Manipulating the list by yourself
     * (and then trying to use the class' functions) will lead to an undefined 
     * condition!
     * 
     * @param controlPoints
     */
    public CubicSplineInterpolation(List<Point3f> controlPoints)
    {
        super(controlPoints);
    }

    /**
     * Copy constructor
     * 
     * @param cubicSplineInterpolation
     */
    public CubicSplineInterpolation(CubicSplineInterpolation cubicSplineInterpolation)
    {
        super(cubicSplineInterpolation);
    }

    @Override
    public CubicSplineInterpolation copy()
    {
        return new CubicSplineInterpolation(this);
    }

    /**
     * With n points an open curve yields n-1 segments and a closed one n, the extra segment
     * joining the last point back to the first; one point gives no segment and zero points add
     * nothing.
     */
    @Override
    public void interpolate(
            CurvePolyLine pointsResult,
            float samplingMetricsX,
            float samplingMetricsY,
            float samplingMetricsZ,
            float maxSampleDist)
    {

        // Temporary values for polynom approximation
        double[] wx = new double[4];
        double[] wy = new double[4];
        double[] wz = new double[4];

        int aIndex, bIndex, cIndex, dIndex;
        Point3f a, b, c = null, d;
        boolean closed;

        closed = isClosed();
        int pointCount = controlPoints.size();

        // Different parts to process
        int pi = closed ? pointCount : pointCount - 1;

        // Process parts
        for(int i=0; i<pi; i++)
        {
            if(closed)
            {
                // Adding pointCount keeps the neighbour index non-negative, since i-1 is -1 when i
                // is 0; e.g. n=4, i=0 gives indices 3,0,1,2.
                aIndex = ((i - 1) + pointCount) % pointCount;
                bIndex = i % pointCount;
                cIndex = (i + 1) % pointCount;
                dIndex = (i + 2) % pointCount;
            }
            else
            {
                // Open ends clamp to the first and last point, duplicating them as outer
                // neighbours; e.g. n=3, i=1 gives indices 0,1,2,2.
                aIndex = Math.max(i - 1, 0);
                bIndex = i;
                cIndex = Math.min(i + 1, pointCount - 1);
                dIndex = Math.min(i + 2, pointCount - 1);
            }

            a = controlPoints.get(aIndex);
            b = controlPoints.get(bIndex);
            c = controlPoints.get(cIndex);
            d = controlPoints.get(dIndex);
            // Add current point of the polygon
            pointsResult.addControlPoint(b.x, b.y, b.z);
            // Copy values
            wx[0] = b.x;
            // Coefficient b
            wx[1] = (-a.x + c.x) / 2.0d;
            // Coefficient c
            wx[2] = (2 * a.x - 5 * b.x + 4 * c.x - d.x) / 2.0d;
            // Coefficient d
            wx[3] = (-a.x + 3 * b.x - 3 * c.x + d.x) / 2.0d;
            // Copy values
            wy[0] = b.y;
            // Coefficient b
            wy[1] = (-a.y + c.y) / 2.0d;
            // Coefficient c
            wy[2] = (2 * a.y - 5 * b.y + 4 * c.y - d.y) / 2.0d;
            // Coefficient d
            wy[3] = (-a.y + 3 * b.y - 3 * c.y + d.y) / 2.0d;
            // Copy values
            wz[0] = b.z;
            // Coefficient b
            wz[1] = (-a.z + c.z) / 2.0d;
            // Coefficient c
            wz[2] = (2 * a.z - 5 * b.z + 4 * c.z - d.z) / 2.0d;
            // Coefficient d
            wz[3] = (-a.z + 3 * b.z - 3 * c.z + d.z) / 2.0d;

            // Metrics and the distance bound are squared here so the recursion compares squared
            // distances without square roots.
            refineShape(pointsResult,
                        wx,
                        wy,
                        wz,
                        b.x,
                        b.y,
                        b.z,
                        0,
                        c.x,
                        c.y,
                        c.z,
                        1,
                        samplingMetricsX * samplingMetricsX,
                        samplingMetricsY * samplingMetricsY,
                        samplingMetricsZ * samplingMetricsZ,
                        maxSampleDist * maxSampleDist);
        }

        // Each segment adds only its start point, so the end of the final segment is appended once
        // here; c stays null when no segment ran.
        if(c != null)
        {
            // Add the end point of the last segment
            pointsResult.addControlPoint(c.x, c.y, c.z);
        }
    }

    /**
     * Recursively subdivides the segment between the parameters vonT and bisT,
     * adding the midpoints to pts in order until the weighted squared distance
     * between neighbouring samples is within boundsSqrd.
     */
    protected void refineShape(
    		PolyLine pts,
            double[] wx,
            double[] wy,
            double[] wz,
            float vonX,
            float vonY,
            float vonZ,
            float vonT,
            float bisX,
            float bisY,
            float bisZ,
            float bisT,
            float samXSqrd,
            float samYSqrd,
            float samZSqrd,
            float boundsSqrd)
    {

        // Samples at the parameter midpoint, not the geometric midpoint, so sample spacing follows
        // the polynomial.
        float t = (bisT + vonT) * 0.5f;
        float midX = (float) (wx[0] + (wx[1] * t) + (wx[2] * t * t) + (wx[3] * t * t * t));
        float midY = (float) (wy[0] + (wy[1] * t) + (wy[2] * t * t) + (wy[3] * t * t * t));
        float midZ = (float) (wz[0] + (wz[1] * t) + (wz[2] * t * t) + (wz[3] * t * t * t));

        float distSqrd = ((vonX - midX)*(vonX - midX))*samXSqrd +
                         ((vonY - midY)*(vonY - midY))*samYSqrd +
                         ((vonZ - midZ)*(vonZ - midZ))*samZSqrd;
        // Left half is refined before the midpoint is added and the right half after, which keeps
        // samples in order along the curve.
        if (distSqrd > boundsSqrd)
        {
        	refineShape(pts, wx, wy, wz,
        			vonX, vonY, vonZ, vonT,
        			midX, midY, midZ, t,
        			samXSqrd, samYSqrd, samZSqrd,
        			boundsSqrd);
        }
        // The midpoint is always added, so every call adds at least one sample even when both
        // endpoints are already close.
        pts.add(midX, midY, midZ);
        distSqrd = ((bisX - midX)*(bisX - midX))*samXSqrd +
                   ((bisY - midY)*(bisY - midY))*samYSqrd +
                   ((bisZ - midZ)*(bisZ - midZ))*samZSqrd;
        if (distSqrd > boundsSqrd){
        	refineShape(pts, wx, wy, wz,
        			midX, midY, midZ, t,
        			bisX, bisY, bisZ, bisT,
        			samXSqrd, samYSqrd, samZSqrd,
        			boundsSqrd);
        } 
    }
}
