package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.tools.DoubleEquals;

import java.text.DecimalFormat;

/**
 * POJO that contains a free rotation angle in radians.
 * It may be interpreted as an absolute rotation angle or as relative to the
 * previous one.
 * 
 */
public class FreeRotationAngle
{
	/**
	 * Tolerance for comparing the angle against zero when there is actually no angle.
	 * Even though that value is nearly zero, it is specified in degrees, as it has a more
	 * substantial meaning.
	 */
	private static final double ANGLE_COMPARISON_TOLERANCE = Math.toRadians( 0.5 );

	/**
	 * Shows at most two fraction digits, so 0.5 radians prints as "28.65".
	 */
	private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat( "0.##" );

	private final double theta;
	private final boolean isRelative;

	private FreeRotationAngle( double theta, boolean isRelative )
	{
		this.theta = theta;
		this.isRelative = isRelative;
	}

	/**
	 * Creates a {@link FreeRotationAngle} based on the image state of
	 * the given {@link FreeRotationRenderer}.
	 * Returns null if the image state is free of rotation, i.e. the rotation angle is 0,
	 * or the angle is close to 0 as defined by {@link #ANGLE_COMPARISON_TOLERANCE}.
	 * The resulting angle is always an absolute one.
	 * 
	 * @param renderer
	 * @return instance, or <code>null</code> in case of zero rotation.
	 */
	public static FreeRotationAngle create( FreeRotationRenderer renderer )
	{
		// Precondition: renderer and its image state are non-null.
		double theta = renderer.getImageState().getRotationAngle();

		// Any angle within half a degree of zero counts as no rotation.
		if ( DoubleEquals.equals( theta, 0, ANGLE_COMPARISON_TOLERANCE ) )
		{
			return null;
		}
		return FreeRotationAngle.absolute( theta );
	}

	/**
	 * Creates absolute representation of a free rotation angle
	 * 
	 * @param theta
	 *        a free rotation angle in radians
	 * @return object's instance
	 */
	public static FreeRotationAngle absolute( double theta )
	{
		return new FreeRotationAngle( theta, false );
	}

	/**
	 * Creates relative representation of a free rotation angle
	 * 
	 * @param theta
	 *        a free rotation angle in radians
	 * @return object's instance
	 */
	public static FreeRotationAngle relative( double theta )
	{
		return new FreeRotationAngle( theta, true );
	}

	double getRotationAngle()
	{
		return this.theta;
	}

	boolean isRelative()
	{
		return this.isRelative;
	}

	@Override
	public String toString()
	{
		// For example relative(Math.toRadians(-5)) prints "Relative rotation by -5°".
		return new StringBuilder().append( this.isRelative ? "Relative" : "Absolute" )
				.append( " rotation by " )
				.append( DECIMAL_FORMAT.format( Math.toDegrees( theta ) ) )
				.append( '\u00b0' )
				.toString();
	}
}
