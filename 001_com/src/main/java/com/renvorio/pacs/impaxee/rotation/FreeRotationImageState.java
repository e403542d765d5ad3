/*
 * Presents a rotated view of a wrapped ImageState. Screen points move between rotated and
 * unrotated space through a rotation about the view centre, while image-space mapping, spacing,
 * value mapping and window settings come from the wrapped state. setRotationAngle rebuilds both
 * rotation matrices and calls updated(), which forwards to the wrapped state. The vis origin, the
 * orientation vectors and the screen pixel sizes are cached, and updateIfNecessary recomputes them
 * whenever the wrapped update stamp differs from the one last seen.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.hap.pacs.data.valuemapping.IValueMapping;
import com.renvorio.pacs.math.Matrix2d;
import com.dordarex.jvision.image.IWindowSettings;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.info.AbstractImageState;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.info.IMutableImageState;
import com.dordarex.jvision.info.ImageState;

import java.util.List;

import javax.vecmath.Point2i;
import javax.vecmath.Vector2d;

/**
 * Provides an {@link IImageState} that shows the displayed image rotated by an angle around the center
 * of the view. For that, it delegates all values but the imageToScreen transform to
 * a ImageStatus that is always in unrotated state and does not know about rotated state.
 * 
 */
class FreeRotationImageState extends AbstractImageState implements IMutableImageState
{
	/**
	 * Holds the unrotated geometry; its update stamp decides when the local cache is refreshed.
	 */
	private final ImageState imageState;

	/**
	 * Current angle in radians. It starts at 0, so a relative angle applied first simply adds to
	 * 0.
	 */
	private double theta;
	/**
	 * The two matrices are refilled together in setRotationAngle, which keeps the second the
	 * inverse of the first.
	 */
	private final Matrix2d rotatedToUnrotatedTransform = new Matrix2d();
	private final Matrix2d unrotatedToRotatedTransform = new Matrix2d();
	/**
	 * Cached rotated column and row orientation vectors, each stored as {x, y}.
	 */
	private final double[] columnVector;
	private final double[] rowVector;
	private double screenPixelSizeX;
	private double screenPixelSizeY;

	/**
	 * Stamp of the wrapped state when the cache was last filled. It starts at -1, so the first
	 * getter normally recomputes.
	 */
	private long lastUpdated = -1;

	FreeRotationImageState( ImageState imageState, int viewWidth, int viewHeight )
	{
		this.imageState = imageState;
		this.columnVector = new double[2];
		this.rowVector = new double[2];
		// setViewSize calls updated(), which uses imageState, so imageState has to be assigned
		// before this call.
		this.setViewSize( viewWidth, viewHeight );
	}

	void setRotationAngle( FreeRotationAngle angle )
	{
		double targetRotationAngle;
		if ( angle.isRelative() )
		{
			// Relative angles add to the current theta. Example: 170° plus 30° gives 200°, which
			// the overload below wraps to -160°.
			targetRotationAngle = this.theta + angle.getRotationAngle();
		}
		else
		{
			targetRotationAngle = angle.getRotationAngle();
		}
		setRotationAngle( targetRotationAngle );
	}

	void setRotationAngle( double theta )
	{
		// Only angles above PI are brought down, by whole turns, so the stored angle is at most
		// PI. Example: 3.5π becomes 1.5π, then -0.5π.
		while ( theta > Math.PI )
		{
			theta -= 2.0 * Math.PI;
		}
		this.theta = theta;
		this.rotatedToUnrotatedTransform.set( Math.cos( theta ), Math.sin( theta ), -Math.sin( theta ), Math.cos( theta ) );
		this.unrotatedToRotatedTransform.set( this.rotatedToUnrotatedTransform );
		// Inverting a copy gives the opposite rotation.
		this.unrotatedToRotatedTransform.invert();
		this.updated();
	}

	double getRotationAngle()
	{
		return this.theta;
	}

	@Override
	public final void setViewSize( int width, int height )
	{
		// Only a real size change reaches super.setViewSize and updated(), so repeated equal sizes
		// do not invalidate the cache.
		if ( getViewWidth() != width || getViewHeight() != height )
		{
			super.setViewSize( width, height );
			this.updated();
		}
	}

	public Matrix2d getTransform()
	{
		// With no wrapped transform the internal rotation matrix itself is returned, not a copy.
		// Otherwise a new product of the rotation and the wrapped transform is built.
		Matrix2d transform = this.imageState.getTransform();
		if ( transform == null )
		{
			return this.unrotatedToRotatedTransform;
		}
		else
		{
			Matrix2d result = new Matrix2d();
			result.mul( this.unrotatedToRotatedTransform, transform );
			return result;
		}
	}

	@Override
	public void updated()
	{
		this.imageState.updated();
	}

	private void updateIfNecessary()
	{
		if ( this.lastUpdated != this.imageState.getUpdateStamp() )
		{
			// Fills visOrig, which the superclass vis origin getters read, with the image point
			// under the rotated screen origin.
			double[] origin = { 0, 0 };
			this.screenToImage( origin, this.visOrig, null );

			this.rotateImageOrientationVector( this.imageState.getColumVectorX(), this.imageState.getColumVectorY(),
					this.columnVector );
			this.rotateImageOrientationVector( this.imageState.getRowVectorX(), this.imageState.getRowVectorY(), this.rowVector );

			// The screen-to-image transform is combined with the rotation so that a one-pixel step
			// along rotated screen x, then y, is mapped into image pixels. Scaling by the data
			// pixel size and taking the length then gives the size of one screen pixel. Example:
			// with an identity screen-to-image transform, data pixels of 0.2 by 0.4 and a 90°
			// angle, the x step lands on the image y axis, so screenPixelSizeX is 0.4.
			Matrix2d transform = new Matrix2d( this.imageState.getScreenToImageTransform() );
			transform.mul( this.rotatedToUnrotatedTransform );
			Vector2d unitVector = new Vector2d( 1, 0 );
			transform.transform( unitVector );

			unitVector.x *= this.getDataPixelSizeX();
			unitVector.y *= this.getDataPixelSizeY();
			this.screenPixelSizeX = unitVector.length();

			unitVector.x = 0;
			unitVector.y = 1;
			transform.transform( unitVector );
			unitVector.x *= this.getDataPixelSizeX();
			unitVector.y *= this.getDataPixelSizeY();
			this.screenPixelSizeY = unitVector.length();

			// The stamp is recorded only after every cached value has been refreshed.
			this.lastUpdated = this.imageState.getUpdateStamp();
		}
	}

	private void rotateImageOrientationVector( double unrotatedOrientationVectorX, double unrotatedOrientationVectorY,
			double[] rotatedOrientationVector )
	{
		// Transforming the origin too and subtracting it yields a direction, not a position.
		double[] origin = { 0, 0 };
		double[] orientationVector = { unrotatedOrientationVectorX, unrotatedOrientationVectorY };
		this.rotatedToUnrotatedTransform.transform( origin );
		this.rotatedToUnrotatedTransform.transform( orientationVector );
		rotatedOrientationVector[0] = orientationVector[0] - origin[0];
		rotatedOrientationVector[1] = orientationVector[1] - origin[1];

	}

	private void unrotatedToRotated( double[] source, double[] destination )
	{
		transform( source, destination, this.imageState, this, this.unrotatedToRotatedTransform );
	}

	Point2i rotatedToUnrotated( int x, int y )
	{
		double[] result = new double[2];
		this.rotatedToUnrotated( new double[] { x, y }, result );
		// Rounds to the nearest pixel; for example 10.5 becomes 11 and -10.5 becomes -10.
		return new Point2i( (int) Math.round( result[0] ), (int) Math.round( result[1] ) );
	}

	private void rotatedToUnrotated( double[] source, double[] destination )
	{
		transform( source, destination, this, this.imageState, this.rotatedToUnrotatedTransform );
	}

	/**
	 * Rotates about the centre: the point is shifted so that the source view's centre is the
	 * origin, transformed, then shifted to the destination view's centre. Example: in a 400x300
	 * view at 180°, (300,150) is offset to (100,0), turned to (-100,0), and lands at (100,150).
	 */
	private void transform( double[] sourceCoords, double[] destinationCoords, IImageState sourceImageState, IImageState destinationImageState, Matrix2d transform )
	{
		// We use IImageState here as most methods do not actually require ImageState
		destinationCoords[0] = sourceCoords[0] - sourceImageState.getViewWidth() / 2.0;
		destinationCoords[1] = sourceCoords[1] - sourceImageState.getViewHeight() / 2.0;
		transform.transform( destinationCoords );
		destinationCoords[0] += destinationImageState.getViewWidth() / 2.0;
		destinationCoords[1] += destinationImageState.getViewHeight() / 2.0;
	}

	public void screenToImage( double[] screenCoords, double[] imageCoords, Object context )
	{
		double[] unrotatedScreenCoords = new double[2];
		// The screen point is un-rotated about the view centre first and then mapped to image
		// space by the wrapped state. Both imageToScreen variants run the same steps in reverse
		// order.
		this.rotatedToUnrotated( screenCoords, unrotatedScreenCoords );
		this.imageState.screenToImage( unrotatedScreenCoords, imageCoords, context );
	}

	public void imageToScreen( double[] imageCoords, double[] screenCoords, Object context )
	{
		double[] unrotatedScreenCoords = new double[2];
		this.imageState.imageToScreen( imageCoords, unrotatedScreenCoords, context );
		unrotatedToRotated( unrotatedScreenCoords, screenCoords );
	}

	public void imageToScreen( float x, float y, double[] screenCoords, Object context )
	{
		double[] unrotatedScreenCoords = new double[2];
		this.imageState.imageToScreen( x, y, unrotatedScreenCoords, context );
		unrotatedToRotated( unrotatedScreenCoords, screenCoords );
	}

	@Override
	protected Matrix2d getImageToScreenTransform()
	{
		// Builds a copy of the rotation multiplied by the wrapped image-to-screen transform, so
		// the rotation is applied after the wrapped mapping.
		Matrix2d i2s = new Matrix2d( this.unrotatedToRotatedTransform );
		i2s.mul( this.imageState.getImageToScreenTransform() );
		return i2s;
	}

	public double getVisOriginX()
	{
		// Refreshes the cache before the superclass reads visOrig.
		this.updateIfNecessary();
		return super.getVisOriginX();
	}

	public double getVisOriginY()
	{
		this.updateIfNecessary();
		return super.getVisOriginY();
	}

	public double getColumVectorX()
	{
		this.updateIfNecessary();
		return this.columnVector[0];
	}

	public double getColumVectorY()
	{
		this.updateIfNecessary();
		return this.columnVector[1];
	}

	public double getRowVectorX()
	{
		this.updateIfNecessary();
		return this.rowVector[0];
	}

	public double getRowVectorY()
	{
		this.updateIfNecessary();
		return this.rowVector[1];
	}

	public void setToCommon( IMutableImageState c1, IMutableImageState c2 )
	{
		this.imageState.setToCommon( c1, c2 );
	}

	public SpacingDef getCurrentSpacingDef()
	{
		return this.imageState.getCurrentSpacingDef();
	}

	public void selectCurrentSpacingDef( SpacingDef sd )
	{
		this.imageState.selectCurrentSpacingDef( sd );
	}

	public IValueMapping getCurrentValueMapping()
	{
		return this.imageState.getCurrentValueMapping();
	}

	public void setCurrentValueMapping( IValueMapping currentValueMapping )
	{
		this.imageState.setCurrentValueMapping( currentValueMapping );
	}

	/**
	 * Screen pixel sizes come from the cache because rotation changes them when data pixels are
	 * not square. setScreenPixelSize, by contrast, goes straight to the wrapped state.
	 */
	public double getScreenPixelSizeX()
	{
		updateIfNecessary();
		return this.screenPixelSizeX;
	}

	public double getScreenPixelSizeY()
	{
		updateIfNecessary();
		return this.screenPixelSizeY;
	}

	public void setScreenPixelSize( double pixelSizeX, double pixelSizeY )
	{
		this.imageState.setScreenPixelSize( pixelSizeX, pixelSizeY );
	}

	public double getDataPixelSizeX()
	{
		return this.imageState.getDataPixelSizeX();
	}

	public double getDataPixelSizeY()
	{
		return this.imageState.getDataPixelSizeY();
	}

	public double getDataPixelSizeY( Object context )
	{
		return this.imageState.getDataPixelSizeY( context );
	}

	public double getDataPixelSizeX( Object context )
	{
		return this.imageState.getDataPixelSizeX( context );
	}

	public String getDimensionUnit()
	{
		return this.imageState.getDimensionUnit();
	}

	public SpacingDef.Unit getSizeUnit()
	{
		return this.imageState.getSizeUnit();
	}

	public List<SpacingDef> spacingDefs()
	{
		return this.imageState.spacingDefs();
	}

	public IWindowSettings getWindow()
	{
		return this.imageState.getWindow();
	}

	/**
	 * Returns the wrapped stamp, which is the same counter that decides when the local cache is
	 * refreshed.
	 */
	public long getUpdateStamp()
	{
		return this.imageState.getUpdateStamp();
	}
}
