package com.dordarex.jvision.image;

import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.base.data.Orientation;

import javax.media.j3d.Transform3D;
import javax.vecmath.Point3d;
import javax.vecmath.Tuple3d;
import javax.vecmath.Tuple4d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector4d;

/**
 * Defines means to relate voxels contained in a <i>planar</i> volume element
 * between screen and world coordinates.
 * 
 */
public class PlanarContext {
    private final static double eps = 0.001;

    private Vector3d u, v;
    private Point3d p;
    private Vector3d normal;
    private double xc, yc;
    private final double gtx, gty, zscale;
    private final double[] voxelSize;

    /** from screen to voxel */
    private Transform3D s2v, v2s;

    /** helper variable */
    private Vector3d temp = new Vector3d();

    private Orientation orientation;
    
    private long modificationCount;

    /**
     * Creates a clone of specified <code>PlanarContext</code>
     * 
     * @param pc
     *            another <code>PlanarContext</code>
     */
    public PlanarContext(PlanarContext pc) {
        u = new Vector3d(pc.u);
        v = new Vector3d(pc.v);
        p = new Point3d(pc.p);
        normal = new Vector3d(pc.normal);
        xc = pc.xc;
        yc = pc.yc;
        gtx = pc.gtx;
        gty = pc.gty;
        zscale = pc.zscale;
        // The voxel size array is shared with the source context, not copied, so both contexts see
        // later changes to it.
        voxelSize = pc.voxelSize;
        
        // The copy constructor does not copy the orientation or modification count; orientation is
        // recomputed lazily from the copied normal.
        updateTransforms();
    }

    /**
     * Creates a new <code>PlanarContext</code>. Depending on the orientation
     * the transformation becomes non-isometric.
     * 
     * @param gtx
     *            Horizontal gantry-tilt ignored if 0.
     * @param gty
     *            Vertical gantry-tilt ignored if 0.
     * @param zscale
     *            scaling-factor applied to z-component.
     * @param voxelSize
     *            the voxel size
     */
    public PlanarContext(double gtx, double gty, double zscale, double[] voxelSize) {
        this.gtx = gtx;
        this.gty = gty;
        this.zscale = zscale;
        // The array is cloned here, so later changes by the caller do not affect this context.
        this.voxelSize = voxelSize.clone();

        u = new Vector3d();
        v = new Vector3d();
        p = new Point3d();
        normal = new Vector3d();
    }
    
    /**
     * @return the number the planar context was modified (e.g. via {@link #setTransform(Vector4d, Vector4d, Vector4d, double, double)})
     */
    public long getModificationCount() {
        return modificationCount;
    }

    /**
     * Calculates Transform3D from isometric voxel-space to screen-space
     * 
     * @return Transform3D
     */
    public Transform3D getIsoVoxelToScreenTransform() {
        // A copy is returned so callers cannot alter the cached transform; both transforms exist
        // only after the first setTransform or setP call.
        return new Transform3D(v2s);
    }

    /**
     * Calculates Transform3D from screen-space to isometric voxel-space
     * 
     * @return Transform3D
     */
    public Transform3D getScreenToIsoVoxelTransform() {
        return new Transform3D(s2v);
    }

    /**
     * Updates transform from screen- to isometric voxel-space Must be called
     * after each setTransform-operation. setTransform does this
     * automatically.
     */
    private void updateTransforms()
    {
        // The third axis is perpendicular to u and v and scaled to the length of u, so screen
        // depth uses the same units as screen x. If u and v are parallel, the normalize yields NaN
        // components.
        Vector3d w = new Vector3d(u);
        w.cross(u, v);
        w.normalize();
        w.scale(u.length());

        double[] mx = { u.x, v.x, w.x, 0d, u.y, v.y, w.y, 0d, u.z, v.z, w.z,
                0d, 0d, 0d, 0d, 1d };
        s2v = new Transform3D(mx);

        // Order matters: first shift screen coordinates by (-xc, -yc), then apply the axis matrix,
        // then translate by p. For example, the screen point (xc, yc) maps exactly to p.
        Transform3D trans = new Transform3D();
        trans.setTranslation(new Vector3d(-xc, -yc, 0d));
        s2v.mul(s2v, trans);
        trans.setTranslation(new Vector3d(p));
        s2v.mul(trans, s2v);
        v2s = new Transform3D(s2v);
        // The inverse fails if u and v are parallel or zero, because the axis matrix is singular.
        v2s.invert();
        
        modificationCount++;
    }

    /**
     * Returns z-scale.
     */
    public double getZScale() {
        return zscale;
    }

    /**
     * Returns a copy of vector p
     * 
     * @return Vector4d
     */
    public Vector4d getP() {
        return new Vector4d(p.x, p.y, p.z, 0d);
    }

    /**
     * Returns a copy of vector u
     * 
     * @return Vector4d
     */
    public Vector4d getU() {
        return new Vector4d(u.x, u.y, u.z, 0d);
    }

    /**
     * Returns a copy of vector v
     * 
     * @return Vector4d
     */
    public Vector4d getV() {
        return new Vector4d(v.x, v.y, v.z, 0d);
    }

    /**
     * Returns a copy of normal
     * 
     * @return Vector4d
     */
    public Vector4d getNormal() {
        return new Vector4d(normal.x, normal.y, normal.z, 0d);
    }

    /**
     * Returns the orientation.
     */
    public Orientation getOrientation() {
        // The orientation is cached and cleared only by setTransform; setP leaves the normal
        // unchanged, so the cache stays valid.
        if (orientation == null) {
            orientation = Orientation.getOrientation3D(normal);
        }
        return orientation;
    }

    /**
     * X-Origin in pixel
     */
    public double getXc() {
        return xc;
    }

    /**
     * Y-Origin in pixel
     */
    public double getYc() {
        return yc;
    }

    /**
     * Horizontal gantry-tilt
     */
    public double getGTX() {
        return gtx;
    }

    /**
     * Vertical gantry-tilt
     */
    public double getGTY() {
        return gty;
    }

    /**
     * Checks an other <code>PlanarContext</code> for equivalence.
     * 
     * @param pc
     * 
     * @return true if both context are equivalent e.g. built from same image
     *         series.
     */
    public boolean isEquivalent(PlanarContext pc) {
        if (pc == null) {
            return false;
        }
        // The contexts count as equivalent when the other context's axes lie in this plane and its
        // origin lies in the plane, even if pixel spacing or screen origin differ.
        return isCoplanar(pc.u) && isCoplanar(pc.v) && isInPlane(pc.p);
    }

    /**
     * Checks if vector is coplanar.
     * 
     * @param w
     * 
     * @return true if vector is coplanar, false otherwise
     */
    public boolean isCoplanar(Vector3d w) {
        // A vector counts as coplanar when its angle to the normal is within 0.001 radians of 90
        // degrees; this is independent of its length.
        return (Math.abs(normal.angle(w) - Math.PI / 2) < eps);
    }
    
    /**
     * Determines whether another {@link PlanarContext} describes the exactly the same geometry
     * 
     * @param otherContext the other context
     * 
     * @return true, if both PlanarContexts are the same.
     * 
     * {@link PlanarContext#isEquivalent(PlanarContext)}
     */
    public boolean isSame(final PlanarContext otherContext) {
        // Exact component equality is used for the vectors and DoubleEquals only for the screen
        // origin, so tiny rounding differences in u, v or p make the contexts differ.
        return otherContext != null &&
                u.equals(otherContext.u) && 
                v.equals(otherContext.v) && 
                p.equals(otherContext.p) && 
                DoubleEquals.equals(xc, otherContext.xc) &&
                DoubleEquals.equals(yc, otherContext.yc);
    }

    /**
     * Checks if point lies in the plane.
     * 
     * @param w
     * 
     * @return true if point lies in the plane, false otherwise
     */
    private boolean isInPlane(Point3d w) {
        temp.set(p);
        temp.sub(w);
        // The length check is required because the angle to a near-zero difference vector is
        // undefined.
        return (temp.length() < eps) || isCoplanar(temp);
    }

    /**
     * Sets vector p.
     * 
     * @param p
     *            new value for vector p
     */
    public void setP(Vector4d p) {
        this.p.x = p.x;
        this.p.y = p.y;
        this.p.z = p.z;
        // The normal and orientation are not touched, because only the origin moves.
        updateTransforms();
    }

    /**
     * Sets transformation parameters.
     * 
     * @param p
     * @param u
     * @param v
     * @param xc
     * @param yc
     */
    public void setTransform(Vector4d p, 
                             Vector4d u, 
                             Vector4d v, 
                             double xc, 
                             double yc) {
        this.p.x = p.x;
        this.p.y = p.y;
        this.p.z = p.z;

        this.u.x = u.x;
        this.u.y = u.y;
        this.u.z = u.z;

        this.v.x = v.x;
        this.v.y = v.y;
        this.v.z = v.z;

        this.xc = xc;
        this.yc = yc;

        // The normal is not normalized; its length is |u|·|v|·sin of the angle between them.
        normal.cross(this.u, this.v);

        orientation = null; 

        updateTransforms();
    }

    /**
     * Determines the pixel width on the screen.
     *
     * @return the pixel width on the screen in millimeter
     */
    public double getPixelSizeX() {
        return getLengthInMM(u);
    }

    /**
     * Determines the pixel height on the screen.
     *
     * @return the pixel height on the screen in millimeter
     */
    public double getPixelSizeY() {
        return getLengthInMM(v);
    }

    /**
     * Determines the pixel depth on the screen.
     *
     * @return the pixel depth on the screen in millimeter
     */
    public double getPixelSizeZ() {
        final Vector3d n = new Vector3d(normal);
        n.normalize();
        return getLengthInMM(n);
    }

    private double getLengthInMM(final Tuple3d vector) {
        // Only the z term is divided by zscale squared, converting iso-voxel z back to native
        // slices before applying voxelSize[2]. For example, with zscale 2, voxel size (0.5, 0.5,
        // 3) and vector (0, 0, 2), the result is 3 mm.
        return Math.sqrt((vector.x * voxelSize[0]) *
                         (vector.x * voxelSize[0]) +
                         (vector.y * voxelSize[1]) *
                         (vector.y * voxelSize[1]) +
                         (vector.z * voxelSize[2]) *
                         (vector.z * voxelSize[2]) / zscale / zscale);
    }

    /**
     * Converts Screen to DICOM-volume in iso-pixel sizes
     * 
     * @param x
     * @param y
     * @param ret
     *            a ret
     */
    public void screenToIsoVolume(final double x, 
                                  final double y, 
                                  final double[] ret) {
        screenToVolume(x, y, ret);
        // The z value is rescaled to iso units before the gantry-tilt shear, so x and y are offset
        // by gtx or gty per iso z unit.
        ret[2] *= zscale;
        ret[0] += gtx * ret[2];
        ret[1] += gty * ret[2];
    }

    /**
     * Converts Screen to DICOM-volume in iso-pixel sizes
     * 
     * @param x
     * @param y
     * 
     * @return double[3]
     */
    public double[] screenToIsoVolume(double x, double y) {
        double[] ret = new double[3];
        // Unlike the overload that fills ret, this version applies neither the z division nor the
        // gantry-tilt shear; it is the raw s2v result.
        Vector4d tmp = new Vector4d(x, y, 0d, 1d);
        s2v.transform(tmp);
        ret[0] = tmp.x;
        ret[1] = tmp.y;
        ret[2] = tmp.z;
        return ret;
    }

    /**
     * Converts Screen to Data-Volume (native dicom-values without zscale)
     * 
     * @param x
     * @param y
     * 
     * @return double[3]
     */
    public double[] screenToVolume(double x, double y) {
        double[] r = new double[3];
        screenToVolume(x, y, r);
        return r;
    }

    /**
     * Converts Screen to Data-Volume (native dicom-values without zscale)
     * 
     * @param x
     * @param y
     * @param ret
     *            a ret
     */
    public void screenToVolume(double x, double y, double[] ret) {
        Vector4d tmp = new Vector4d(x, y, 0d, 1d);
        s2v.transform(tmp);
        ret[0] = tmp.x;
        ret[1] = tmp.y;
        ret[2] = tmp.z / zscale;
    }

    /**
     * Converts iso-pixel DICOM-coordinates to Screen-coordinates
     * 
     * @param x
     * @param y
     * @param z
     * @param ret
     *            a ret
     */
    public void volumeIsoToScreen(double x, double y, double z, double[] ret) {
        Vector4d tmp = new Vector4d(x, y, z, 1d);
        v2s.transform(tmp);
        ret[0] = tmp.x;
        // The screen depth in tmp.z is dropped; ret needs at least two elements.
        ret[1] = tmp.y;
    }

    /**
     * Converts iso-pixel DICOM-coordinates to Screen-coordinates
     * 
     * @param x
     * @param y
     * @param z
     * 
     * @return double[2]
     */
    public double[] volumeIsoToScreen(double x, double y, double z) {
        double[] ret = new double[2];
        volumeIsoToScreen(x, y, z, ret);
        return ret;
    }

    /**
     * Converts iso-pixel DICOM-coordinates to Screen-coordinates
     * 
     * @param point
     * 
     * @return double[2]
     */
    public double[] volumeIsoToScreen(Tuple3d point) {
        return volumeIsoToScreen(point.x, point.y, point.z);
    }

    /**
     * Converts iso-pixel DICOM-coordinates to Screen-coordinates
     * 
     * @param point
     * 
     * @return double[2]
     */
    public double[] volumeIsoToScreen(Tuple4d point) {
        return volumeIsoToScreen(point.x, point.y, point.z);
    }

    /**
     * Converts DICOM-coordinates to Screen-coordinates (DICOM z-scale)
     * 
     * @param x
     * @param y
     * @param z
     * 
     * @return double[2]
     */
    public double[] volumeToScreen(double x, double y, double z) {
        double[] r = new double[2];
        volumeToScreen(x, y, z, r);
        return r;
    }

    /**
     * Converts DICOM-coordinates to Screen-coordinates (DICOM z-scale)
     * 
     * @param x
     * @param y
     * @param z
     * @param ret
     *            this array is filled with resulting coordinates, at least a
     *            double[2] is necessary.
     */
    public void volumeToScreen(double x, double y, double z, double[] ret) {
        // z is multiplied by zscale to enter iso space, but no gantry-tilt correction is undone
        // here.
        Vector4d tmp = new Vector4d(x, y, z * zscale, 1d);
        v2s.transform(tmp);
        ret[0] = tmp.x;
        ret[1] = tmp.y;
    }

    /**
     * Transforms an array of screen-points to volume.
     * 
     */
    public void screenToVolume(double[] xs, 
                               double[] ys, 
                               double[] xd, 
                               double[] yd, 
                               double[] zd) {
        final double[] d = new double[] { 0d, 0d, 0d };

        // The ys, xd, yd and zd arrays must be at least as long as xs.
        for (int i = 0; i < xs.length; i++) {
            screenToVolume(xs[i], ys[i], d);
            xd[i] = d[0];
            yd[i] = d[1];
            zd[i] = d[2];
        }
    }

    /**
     * Projects a given point onto plane.
     * 
     * @param pt
     *            point
     */
    public Point3d projectToPlane(Tuple3d pt) {
        Vector3d ppt = new Vector3d(pt);
        ppt.sub(p);
        Vector3d n = new Vector3d(normal);
        n.normalize();
        // The normal is normalized first so that l is the signed distance of pt from the plane
        // along the unit normal.
        double l = n.dot(ppt);

        n.scale(l);
        ppt.set(pt);
        ppt.sub(n);

        return new Point3d(ppt);
    }

    /**
     * Determines the distance between the specified point and the plane.
     * 
     * @param pt
     *            point in volume coordinates
     */
    public double distanceFromPlane(Tuple3d pt) {
        Point3d projp = projectToPlane(pt);
        projp.sub(pt);
        return new Vector3d(projp).length();
    }

    /**
     * The result is positive when the projection lies on the side the normal points to from pt,
     * which means pt lies behind the plane relative to the normal.
     */
    public double signedDistanceFromPlane(Tuple3d pt) {
        Point3d projp = projectToPlane(pt);
        projp.sub(pt);
        
        Vector3d dist = new Vector3d(projp);
        final double sign = dist.dot(normal);

        if (sign < 0) {
            return -dist.length();
        }

        return dist.length();
    }

    /**
     * Returns the voxel size (width, height, depth)
     * @return voxel size
     */
    public double[] getVoxelSize() {
        // The internal array is returned, not a copy, so callers can alter this context's voxel
        // size.
        return voxelSize;
    }
}
