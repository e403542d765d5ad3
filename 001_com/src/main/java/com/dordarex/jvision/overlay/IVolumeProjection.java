package com.dordarex.jvision.overlay;

/**
 * Projection from a volume overlay to screen overlay
 */
public interface IVolumeProjection {

	/**
	 * Projects point p in 3D overlay to screen and stores the results in p2D
	 */
	public void volumeToScreen( double x, double y, double z, double[] p2D );

	/**
	 * Checks whether point p in 3D overlay is in the projection plane
	 */
	public boolean isInPlane( double x, double y, double z );
}
