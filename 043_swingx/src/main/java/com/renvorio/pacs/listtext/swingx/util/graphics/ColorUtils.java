package com.renvorio.pacs.listtext.swingx.util.graphics;

import java.awt.Color;

import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;

/**
 * Convenience class to access and modify colors.
 */
public class ColorUtils {

	// Fixed colors
	/** @see #getBlack() */
	public static final String BLACK = "color.black";
	/** @see #getWhite() */
	public static final String WHITE = "color.white";

	/** @see #getWarningColor() */
	public static final String WARNING_COLOR = "color.warning";
	
	/**
	 * Key with no getter of its own; read it through getColor.
	 */
	public static final String OK_WITH_PROBLEMS = "color.okWithProblems";

	/** @see #getOKColor() */
	public static final String OK_COLOR = "color.ok";

	// Generic colors
	/** @see #getPrimary1() */
	public static final String PRIMARY_COLOR1 = "color.primary.1";

	/** @see #getPrimary2() */
	public static final String PRIMARY_COLOR2 = "color.primary.2";

	/** @see #getPrimary3() */
	public static final String PRIMARY_COLOR3 = "color.primary.3";

	/** @see #getPrimary4() */
	public static final String PRIMARY_COLOR4 = "color.primary.4";

	/** @see #getPrimary5() */
	public static final String PRIMARY_COLOR5 = "color.primary.5";

	/** @see #getPrimary6() */
	public static final String PRIMARY_COLOR6 = "color.primary.6";

	/** @see #getPrimary7() */
	public static final String PRIMARY_COLOR7 = "color.primary.7";
	/** @see #getPrimary8() */
	public static final String PRIMARY_COLOR8 = "color.primary.8";
	/**
	 * Prefix of the SECONDARY_COLOR keys below, for code that builds the key from a number.
	 */
	public static final String SECONDARY_COLOR_PREFIX = "color.secondary.";
	/** @see #getSecondary1() */
	public static final String SECONDARY_COLOR1 = "color.secondary.1";
	/** @see #getSecondary2() */
	public static final String SECONDARY_COLOR2 = "color.secondary.2";
	/** @see #getSecondary3() */
	public static final String SECONDARY_COLOR3 = "color.secondary.3";
	/** @see #getSecondary4() */
	public static final String SECONDARY_COLOR4 = "color.secondary.4";
	/** @see #getSecondary5() */
	public static final String SECONDARY_COLOR5 = "color.secondary.5";

	/** @see #getSecondary6() */
	public static final String SECONDARY_COLOR6 = "color.secondary.6";

	/** @see #getSecondary7() */
	public static final String SECONDARY_COLOR7 = "color.secondary.7";

	/** @see #getSecondary8() */
	public static final String SECONDARY_COLOR8 = "color.secondary.8";

	/** @see #getSelection1() */
	public static final String SELECTION_COLOR1 = "color.selection.1";

	/** @see #getSelection2() */
	public static final String SELECTION_COLOR2 = "color.selection.2";

	/** @see #getSelection3() */
	public static final String SELECTION_COLOR3 = "color.selection.3";

	/** @see #getSelection4() */
	public static final String SELECTION_COLOR4 = "color.selection.4";

	/** @see #getSelection5() */
	public static final String SELECTION_COLOR5 = "color.selection.5";

	/** @see #getConfirm1() */
	public static final String CONFIRM_COLOR1 = "color.confirm.1";

	/** @see #getConfirm2() */
	public static final String CONFIRM_COLOR2 = "color.confirm.2";

	/** @see #getConfirm3() */
	public static final String CONFIRM_COLOR3 = "color.confirm.3";

	/** @see #getConfirm4() */
	public static final String CONFIRM_COLOR4 = "color.confirm.4";

	/**
	 * The confirm keys 5 and 6 have no getter; CONFIRM_COLOR5 is read through PERMISSION_ALLOWED.
	 */
	public static final String CONFIRM_COLOR5 = "color.confirm.5";
	public static final String CONFIRM_COLOR6 = "color.confirm.6";
	
	/** @see #getWarning0() */
	public static final String WARNING_COLOR0 = "color.warning.0";

	/** @see #getWarning1() */
	public static final String WARNING_COLOR1 = "color.warning.1";

	/** @see #getWarning2() */
	public static final String WARNING_COLOR2 = "color.warning.2";

	/** @see #getWarning3() */
	public static final String WARNING_COLOR3 = "color.warning.3";

	/** @see #getWarning4() */
	public static final String WARNING_COLOR4 = "color.warning.4";

	/** @see #getError1() */
	public static final String ERROR_COLOR1 = "color.error.1";

	/** @see #getError2() */
	public static final String ERROR_COLOR2 = "color.error.2";

	/** @see #getError3() */
	public static final String ERROR_COLOR3 = "color.error.3";

	/** @see #getError4() */
	public static final String ERROR_COLOR4 = "color.error.4";

	/** @see #getError5() */
	public static final String ERROR_COLOR5 = "color.error.5";

	/** @see #getError6() */
	public static final String ERROR_COLOR6 = "color.error.6";

	/** @see #getHighlight1() */
	public static final String HIGHLIGHT1 = "color.highlight.1";

	/** @see #getMouseOver1() */
	public static final String MOUSEOVER1 = "color.mouseover.1";

	/** @see #getTextFieldBorderColor() */
	public static final String TEXTFIELD_BORDER_COLOR = "TextField.border";

	// Permission cell colors
	public static final String PERMISSION_ALLOWED = ColorUtils.CONFIRM_COLOR5;
	/**
	 * Permission and priors entries are aliases of the palette keys above, so changing a palette
	 * entry recolors these cells too.
	 */
	public static final String PERMISSION_DENIED = ColorUtils.ERROR_COLOR3;  
	public static final String PERMISSION_UNSPECIFIED = ColorUtils.SECONDARY_COLOR5;

	/**
	 * Monochrome variants; allowed and denied differ only in their secondary shade, and
	 * unspecified matches the colored variant.
	 */
	public static final String PERMISSION_ALLOWED_MONO = ColorUtils.SECONDARY_COLOR8;
	public static final String PERMISSION_DENIED_MONO = ColorUtils.SECONDARY_COLOR3;  
	public static final String PERMISSION_UNSPECIFIED_MONO = ColorUtils.SECONDARY_COLOR5;

	// Priors background colors
	public static final String PRIORS_SELECTED_BACKGROUND = ColorUtils.SELECTION_COLOR1;
	public static final String PRIORS_ACTUAL_BACKGROUND = ColorUtils.SECONDARY_COLOR4;
	public static final String PRIORS_PRIOR_BACKGROUND = ColorUtils.PRIMARY_COLOR2;
	public static final String PRIORS_OLD_BACKGROUND = ColorUtils.SECONDARY_COLOR1;

	// Priors foreground colors
	public static final String PRIORS_SELECTED_FOREGROUND = ColorUtils.SECONDARY_COLOR8;
	public static final String PRIORS_ACTUAL_FOREGROUND = ColorUtils.SECONDARY_COLOR8;
	public static final String PRIORS_PRIOR_FOREGROUND = ColorUtils.SECONDARY_COLOR8;
	public static final String PRIORS_OLD_FOREGROUND = ColorUtils.SECONDARY_COLOR5;

	/**
	 * Return the color associated with the color key.
	 */
	public static Color getColor( String colorId )
	{
		// Returns null when the key has no entry in the current look and feel, and every getter
		// below passes that null on.
		return UIManager.getColor( colorId );
	}

	/**
	 * Convenience method to get the white color.
	 */
	public static Color getWhite()
	{
		return getColor( WHITE );
	}

	/**
	 * Convenience method to get the black color.
	 */
	public static Color getBlack()
	{
		return getColor( BLACK );
	}

	/**
	 * Convenience method to get the OK color.
	 */
	public static Color getOKColor()
	{
		return getColor( OK_COLOR );
	}

	/**
	 * Convenience method to get the warning color.
	 */
	public static Color getWarningColor()
	{
		return getColor( WARNING_COLOR );
	}

	/**
	 * Convenience method to get the primary-1 color.
	 */
	public static Color getPrimary1()
	{
		return getColor( PRIMARY_COLOR1 );
	}

	/**
	 * Convenience method to get the primary-2 color.
	 */
	public static Color getPrimary2()
	{
		return getColor( PRIMARY_COLOR2 );
	}

	/**
	 * Convenience method to get the primary-3 color.
	 */
	public static Color getPrimary3()
	{
		return getColor( PRIMARY_COLOR3 );
	}

	/**
	 * Convenience method to get the primary-4 color.
	 */
	public static Color getPrimary4()
	{
		return getColor( PRIMARY_COLOR4 );
	}

	/**
	 * Convenience method to get the primary-5 color.
	 */
	public static Color getPrimary5()
	{
		return getColor( PRIMARY_COLOR5 );
	}

	/**
	 * Convenience method to get the primary-6 color.
	 */
	public static Color getPrimary6()
	{
		return getColor( PRIMARY_COLOR6 );
	}

	/**
	 * Convenience method to get the primary-7 color.
	 */
	public static Color getPrimary7()
	{
		return getColor( PRIMARY_COLOR7 );
	}
	
	/**
	 * Convenience method to get the primary-8 color.
	 */
	public static Color getPrimary8()
	{
		return getColor( PRIMARY_COLOR8 );
	}

	/**
	 * Convenience method to get the secondary-1 color.
	 */
	public static Color getSecondary1()
	{
		return getColor( SECONDARY_COLOR1 );
	}

	/**
	 * Convenience method to get the secondary-2 color.
	 */
	public static Color getSecondary2()
	{
		return getColor( SECONDARY_COLOR2 );
	}

	/**
	 * Convenience method to get the secondary-3 color.
	 */
	public static Color getSecondary3()
	{
		return getColor( SECONDARY_COLOR3 );
	}

	/**
	 * Convenience method to get the secondary-4 color.
	 */
	public static Color getSecondary4()
	{
		return getColor( SECONDARY_COLOR4 );
	}

	/**
	 * Convenience method to get the secondary-5 color.
	 */
	public static Color getSecondary5()
	{
		return getColor( SECONDARY_COLOR5 );
	}

	/**
	 * Convenience method to get the secondary-6 color.
	 */
	public static Color getSecondary6()
	{
		return getColor( SECONDARY_COLOR6 );
	}
	
	/**
	 * Convenience method to get the secondary-7 color.
	 */
	public static Color getSecondary7()
	{
		return getColor( SECONDARY_COLOR7 );
	}
	
	/**
	 * Convenience method to get the secondary-8 color.
	 */
	public static Color getSecondary8()
	{
		return getColor( SECONDARY_COLOR8 );
	}

	/**
	 * Convenience method to get the selection-1 color.
	 */
	public static Color getSelection1()
	{
		return getColor( SELECTION_COLOR1 );
	}

	/**
	 * Convenience method to get the selection-2 color.
	 */
	public static Color getSelection2()
	{
		return getColor( SELECTION_COLOR2 );
	}

	/**
	 * Convenience method to get the selection-3 color.
	 */
	public static Color getSelection3()
	{
		return getColor( SELECTION_COLOR3 );
	}

	/**
	 * Convenience method to get the selection-4 color.
	 */
	public static Color getSelection4()
	{
		return getColor( SELECTION_COLOR4 );
	}

	/**
	 * Convenience method to get the selection-5 color.
	 */
	public static Color getSelection5()
	{
		return getColor( SELECTION_COLOR5 );
	}

	/**
	 * Convenience method to get the confirm-1 color.
	 */
	public static Color getConfirm1()
	{
		return getColor( CONFIRM_COLOR1 );
	}

	/**
	 * Convenience method to get the confirm-2 color.
	 */
	public static Color getConfirm2()
	{
		return getColor( CONFIRM_COLOR2 );
	}

	/**
	 * Convenience method to get the confirm-3 color.
	 */
	public static Color getConfirm3()
	{
		return getColor( CONFIRM_COLOR3 );
	}

	/**
	 * Convenience method to get the confirm-4 color.
	 */
	public static Color getConfirm4()
	{
		return getColor( CONFIRM_COLOR4 );
	}
	
	/**
	 * Convenience method to get the warning-0 color.
	 */
	public static Color getWarning0()
	{
		return getColor( WARNING_COLOR0 );
	}
	
	/**
	 * Convenience method to get the warning-1 color.
	 */
	public static Color getWarning1()
	{
		return getColor( WARNING_COLOR1 );
	}

	/**
	 * Convenience method to get the warning-2 color.
	 */
	public static Color getWarning2()
	{
		return getColor( WARNING_COLOR2 );
	}

	/**
	 * Convenience method to get the warning-3 color.
	 */
	public static Color getWarning3()
	{
		return getColor( WARNING_COLOR3 );
	}

	/**
	 * Convenience method to get the warning-4 color.
	 */
	public static Color getWarning4()
	{
		return getColor( WARNING_COLOR4 );
	}

	/**
	 * Convenience method to get the error-1 color.
	 */
	public static Color getError1()
	{
		return getColor( ERROR_COLOR1 );
	}

	/**
	 * Convenience method to get the error-2 color.
	 */
	public static Color getError2()
	{
		return getColor( ERROR_COLOR2 );
	}

	/**
	 * Convenience method to get the error-3 color.
	 */
	public static Color getError3()
	{
		return getColor( ERROR_COLOR3 );
	}

	/**
	 * Convenience method to get the error-4 color.
	 */
	public static Color getError4()
	{
		return getColor( ERROR_COLOR4 );
	}
	
	/**
	 * Convenience method to get the error-5 color.
	 */
	public static Color getError5()
	{
		return getColor( ERROR_COLOR5 );
	}
	
	/**
	 * Convenience method to get the error-6 color.
	 */
	public static Color getError6()
	{
		return getColor( ERROR_COLOR6 );
	}
	
	/**
	 * Convenience method to get the highlight-1 color.
	 */
	public static Color getHighlight1()
	{
		return getColor( HIGHLIGHT1 );
	}

	/**
	 * Convenience method to get the mouseover-1 color.
	 */
	public static Color getMouseOver1()
	{
		return getColor( MOUSEOVER1 );
	}

	/**
	 * Convenience method to get the text field border color.
	 * @return the border color of text fields 
	 */
	public static Color getTextFieldBorderColor() {
		return getColor( TEXTFIELD_BORDER_COLOR );
	}
	
	/**
	 * @return <code>true</code> iff the given color can be called "bright".
	 */
	public static boolean isBright( Color c )
	{
		// 0.5 is used for both the brightness and the saturation test below.
		return isBright( c, 0.5 );
	}

	/**
	 * @return <code>true</code> iff the given color is brighter than the given threshold.
	 */
	public static boolean isBright( Color c, double threshold )
	{
		float hsb[] = Color.RGBtoHSB( c.getRed(), c.getGreen(), c.getBlue(), null );
		// Dark colors are never bright, whatever their saturation.
		if( hsb[2] < threshold )
		{
			return false;
		}
		// Bright colors with little saturation (near grey or white) count as bright.
		if( hsb[1] < threshold )
		{
			return true;
		}

		// Saturated colors with every channel below 150 still look dark and are rejected; for
		// example (140, 20, 20) has brightness about 0.55 but fails here.
		if( (c.getRed() < 150) && (c.getGreen() < 150) && (c.getBlue() < 150) )
		{
			return false;
		}

		return true;
	}

	/**
	 * @return <code>true</code> iff the given color c1 is brighter than the
	 * given color c2.
	 */
	public static boolean isBrighter( Color c1, Color c2 )
	{
		float hsb1[] = Color.RGBtoHSB( c1.getRed(), c1.getGreen(), c1.getBlue(), null );
		float hsb2[] = Color.RGBtoHSB( c2.getRed(), c2.getGreen(), c2.getBlue(), null );

		// Compares only the HSB brightness, which is the largest channel, so hue and saturation
		// are ignored.
		return hsb1[2] > hsb2[2];
	}

	/**
	 * @return the given color but darker. <code>factor</code> gives the
	 * factor. The factor should be greater than 0 and lower than 1. If it is 1,
	 * the color isn't changed. If it is 0, the color is black.
	 */
	public static Color darker( Color c, float factor )
	{
		if( c == null )
		{
			return null;
		}
		// Clamped to 0..255 so a factor above 1 or below 0 cannot make the Color constructor
		// throw.
		return new Color( Math.max((int) Math.min( c.getRed() * factor, 255 ), 0),
						  Math.max((int) Math.min( c.getGreen() * factor, 255 ), 0),
						  Math.max((int) Math.min( c.getBlue() * factor, 255 ), 0) );
	}

	/**
	 * @return the given color but brighter. <code>factor</code> gives the
	 * factor. The factor should be greater than 0 and lower than 1.
	 */
	public static Color brighter( Color c, float factor )
	{
		if( c == null )
		{
			return null;
		}
		int r = c.getRed();
		int g = c.getGreen();
		int b = c.getBlue();
		// Floor raised onto nonzero channels so that dividing by factor moves them visibly; factor
		// 0.8 gives 1/0.2 = 5, so a channel of 2 is lifted to 5 and becomes 6. Factor 1 makes the
		// floor 255, which with the clamp below pushes every nonzero channel to 255.
		int i = ((factor == 1) ? 255 : (int) (1 / (1 - factor)));

		// Pure black cannot be scaled up by division, so it maps to a grey instead; factor 0.8
		// gives (int)(255 * 0.2) = 51.
		if( (r == 0) && (g == 0) && (b == 0) )
		{
			int greyValue = (int) (255 * (1 - factor));
			return new Color( greyValue, greyValue, greyValue );
		}
		// Zero channels stay zero so the hue of a saturated color is kept.
		if( (r > 0) && (r < i) )
		{
			r = i;
		}
		if( (g > 0) && (g < i) )
		{
			g = i;
		}
		if( (b > 0) && (b < i) )
		{
			b = i;
		}

		// Division by a factor below 1 enlarges each channel; the clamp keeps it within 0..255. A
		// factor of 0 makes the floor 1 and then divides by zero in float, giving Infinity, which
		// casts and clamps to 255.
		return new Color( Math.max( Math.min( (int) (r / factor), 255 ), 0 ),
						  Math.max( Math.min( (int) (g / factor), 255 ), 0 ),
						  Math.max( Math.min( (int) (b / factor), 255 ), 0 ) );
	}

	/**
	 * Merges two colors.
	 *
	 * @param factor 0.0f to 1.0f, defines the fraction of the
	 * second color in the resulting color.
	 * @return a mix of both colors.
	 */
	public static Color blend( Color c1, Color c2, float factor )
	{
		float f2 = factor;
		// f1 + f2 is always 1; a factor outside 0..1 gives components outside 0..1 and the float
		// Color constructor throws.
		float f1 = 1.0f - f2;

		float[] rgb1 = new float[ 3 ];
		float[] rgb2 = new float[ 3 ];

		// Components are read as floats in 0..1 in the color's own color space; alpha is dropped,
		// so the result is always opaque.
		c1.getColorComponents( rgb1 );
		c2.getColorComponents( rgb2 );

		return new Color( rgb1[ 0 ] * f1 + rgb2[ 0 ] * f2,
						  rgb1[ 1 ] * f1 + rgb2[ 1 ] * f2,
						  rgb1[ 2 ] * f1 + rgb2[ 2 ] * f2 );
	}

	/**
	 * Applies an alpha value to a given color. Be aware that the new
	 * alpha-affected color will be a different color instance.
	 * @param c Color
	 * @param alpha alpha 0 - 255
	 * @return a new color instance including the specified alpha channel value.
	 */
	public static Color applyAlpha( final Color c, int alpha )
	{
		// The alpha value must be in 0..255 or the Color constructor throws.
		return new Color( c.getRed(), c.getGreen(), c.getBlue(), alpha );
	}

	/**
	 * The Java Look and Feel provides ColorUIResources as colors in the UIManager.
	 * These might not be compatible with the java.awt API.
	 * <p/>
	 * This method makes sure that the resulting color is of the java.awt.Color class.
	 */
	public static Color ensureAWTColor( Color color )
	{
		if( color instanceof ColorUIResource )
		{
			// A plain Color copy with the same RGB and alpha, so the value is no longer marked as
			// a UI resource and keeps its value when the look and feel is reinstalled.
			return new Color( color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha() );
		}
		return color;
	}
}
