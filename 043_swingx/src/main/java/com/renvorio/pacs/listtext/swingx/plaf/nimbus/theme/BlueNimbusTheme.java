package com.renvorio.pacs.listtext.swingx.plaf.nimbus.theme;

import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * Simple Nimbus L&F theme based on {@link GrayNimbusTheme} that adds blue and orange accent colors.
 */
public class BlueNimbusTheme extends GrayNimbusTheme {

	/**
	 * Returned by getID to identify this theme.
	 */
	public static final String ID = "AGFA_NIMBUS_THEME_BLUE"; //$NON-NLS-1$

	@Override
	public String getID() {
		return ID;
	}

	// *** Blue Color *** ***
	protected static final float sscale = getSaturationScale();
	/**
	 * These scales must stay declared above the colour constants. Static fields initialise in
	 * textual order, so colours declared earlier would read a scale of 0.
	 */
	protected static final float hscale = getHueScale();
	/**
	 * Blue ramp: same hue and scaling, with brightness rising from 0.28 to 0.92. blue6 to blue8
	 * also lower saturation toward 0.10.
	 */
	protected static final Color blue1 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.60f, sscale), scaleBrightness(0.28f, bscale));
	protected static final Color blue2 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.60f, sscale), scaleBrightness(0.41f, bscale));
	protected static final Color blue3 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.60f, sscale), scaleBrightness(0.54f, bscale));
	protected static final Color blue4 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.60f, sscale), scaleBrightness(0.60f, bscale));
	protected static final Color blue5 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.60f, sscale), scaleBrightness(0.67f, bscale));
	protected static final Color blue6 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.40f, sscale), scaleBrightness(0.80f, bscale));
	protected static final Color blue7 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.20f, sscale), scaleBrightness(0.92f, bscale));
	protected static final Color blue8 = Color.getHSBColor(scaleHue(0.589f, hscale), scaleSaturation(0.10f, sscale), scaleBrightness(0.92f, bscale));
	
 	// *** Orange Color *** ***
	protected static final Color orange1 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.45f, sscale), scaleBrightness(0.80f, bscale));
	/**
	 * Orange ramp at hue 0.100. orange1 is less saturated; orange2 to orange5 fade saturation from
	 * 0.90 to 0.30 at brightness 0.85.
	 */
	protected static final Color orange2 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.90f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange3 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.70f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange4 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.55f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange5 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.30f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange6 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.15f, sscale), scaleBrightness(0.90f, bscale));

	/**
	 * Fixed RGB values, so the hue and saturation scales never change these two.
	 */
	protected static final Color red = new Color(0xA9, 0x2E, 0x22);
	protected static final Color green = new Color(0x6C, 0x94, 0x5A);

	@Override
	protected void initBaseDefaults(NimbusLookAndFeel laf) {
		// Calling super first applies the gray base defaults, and this array then overrides keys
		// it shares with them.
		super.initBaseDefaults(laf);
		
		// Keys and values alternate: even indexes are keys and odd indexes are values. An odd
		// count would pair the wrong items.
		Object[] objects = new Object[] {
				"nimbusBase", gray3, //$NON-NLS-1$
				"nimbusBlueGrey", gray3, //$NON-NLS-1$
				"nimbusLightBackground", gray10, //$NON-NLS-1$

				"nimbusFocus", orange2 //$NON-NLS-1$

		};
		laf.getDefaults().putDefaults(objects);

	}

	@Override
	protected void initSystemDefaults(NimbusLookAndFeel laf) {
		// The gray system defaults are applied first, so the same keys below replace them.
		super.initSystemDefaults(laf);
		
		Object[] objects = new Object[] {

				"warningColor", red, //$NON-NLS-1$
				"workingColor", green, //$NON-NLS-1$
				"okWithProblems", orange3, //$NON-NLS-1$

				"color.secondary.1", blue1, //$NON-NLS-1$
				"color.secondary.2", blue3, //$NON-NLS-1$
				"color.secondary.3", blue5, //$NON-NLS-1$
				"color.secondary.4", blue7, //$NON-NLS-1$

				"color.worklist.bg", gray4, //$NON-NLS-1$
				"color.worklist.item.bg", gray10, //$NON-NLS-1$
				"color.worklist.item.selected.bg", orange5, //$NON-NLS-1$
				"color.worklist.item.marked.bg", gray4, //$NON-NLS-1$

				"color.worklist.item.selected.fg", black, //$NON-NLS-1$
				"color.worklist.item.marked.fg", gray10, //$NON-NLS-1$

				"color.priors.selected.bg", orange1, //$NON-NLS-1$
				"color.priors.selected.fg", white, //$NON-NLS-1$
				"color.priors.actual.bg", gray7, //$NON-NLS-1$
				"color.priors.prior.bg", gray4, //$NON-NLS-1$
				"color.priors.old.bg", black, //$NON-NLS-1$
				"color.priors.actual.fg", white, //$NON-NLS-1$
				"color.priors.prior.fg", white, //$NON-NLS-1$
				"color.priors.old.fg", gray10, //$NON-NLS-1$

				"color.permission.allowed", green, //$NON-NLS-1$
				"color.permission.denied", red, //$NON-NLS-1$
				"color.permission.unspecified", gray11, //$NON-NLS-1$
		};
		// The trailing comma in the initializer is legal Java and adds no element.
		laf.getDefaults().putDefaults(objects);
	}

	@Override
	protected void initComponentDefaults(NimbusLookAndFeel laf) {
		// Table selection and tooltip colours are set after the gray component defaults, so these
		// win.
		super.initComponentDefaults(laf);
		
		Object[] objects = new Object[] {
				"Table[Enabled+Selected].textBackground", orange5, //$NON-NLS-1$
				"Table[Enabled+Selected].textForeground", black, //$NON-NLS-1$

				"ToolTip.textForeground", black, //$NON-NLS-1$
				"ToolTip.background", orange6, //$NON-NLS-1$
				"ToolTip.border", orange1, //$NON-NLS-1$
		};
		laf.getDefaults().putDefaults(objects);
		
	}

	// *** System UI ***
	/**
	 * Hue scale for all colors in this skin, read from the system property {@code laf.hscale}; 1 if unset or invalid.
	 * <p>
	 * This is only evaluated during load and not in real time!
	 */
	private static final float getHueScale() {
		// Any parse failure falls back to 1, so the colours keep their unscaled hue.
		try {
			String value = System.getProperty("laf.hscale"); //$NON-NLS-1$
			// An unset property means no scaling.
			if (value == null)
				return 1.0f;
			else
				return Float.valueOf(value);
		} catch (Exception e) {
			// The failure is logged and startup goes on with the neutral scale.
			ALogger.getLogger(GrayNimbusTheme.class).error("Parsing java VM argument failed!", e); //$NON-NLS-1$
			return 1.0f;
		}
	}

	/**
	 * Saturation scale for all colors in this skin, read from the system property {@code laf.sscale}; 1 if unset or
	 * invalid.
	 * <p>
	 * This is only evaluated during load and not in real time!
	 */
	private static final float getSaturationScale() {
		// This is read once, during class initialisation. Changing laf.sscale later has no effect
		// on colours already built.
		try {
			String value = System.getProperty("laf.sscale"); //$NON-NLS-1$
			if (value == null)
				return 1.0f;
			else
				return Float.valueOf(value);
		} catch (Exception e) {
			ALogger.getLogger(GrayNimbusTheme.class).error("Parsing java VM argument failed!", e); //$NON-NLS-1$
			return 1.0f;
		}
	}

}
