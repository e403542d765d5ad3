package com.renvorio.pacs.listtext.swingx.plaf.nimbus.theme;

import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;

import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * Simple Nimbus L&F theme based on {@link GrayNimbusTheme} that adds green and orange accent colors.
 */
public class GreenNimbusTheme extends GrayNimbusTheme {

	/**
	 * Returned by getID to identify this theme.
	 */
	public static final String ID = "AGFA_NIMBUS_THEME_BLUE"; //$NON-NLS-1$
	
	@Override
	public String getID() {
		return ID;
	}
	
	// *** Green Color *** ***
	protected static final float sscale = getSaturationScale();
	/**
	 * Must precede the colour constants: static initialisers run top-down, and a colour built
	 * earlier would see 0 here.
	 */
	protected static final float hscale = getHueScale();
	/**
	 * Green ramp at hue 0.444: brightness rises from 0.25 to 0.85 while saturation falls from 0.42
	 * to 0.11.
	 */
	protected static final Color green1 = Color.getHSBColor(scaleHue(0.444f, hscale), scaleSaturation(0.42f, sscale), scaleBrightness(0.25f, bscale));
	protected static final Color green2 = Color.getHSBColor(scaleHue(0.444f, hscale), scaleSaturation(0.41f, sscale), scaleBrightness(0.50f, bscale));
	protected static final Color green3 = Color.getHSBColor(scaleHue(0.444f, hscale), scaleSaturation(0.29f, sscale), scaleBrightness(0.70f, bscale));
	protected static final Color green4 = Color.getHSBColor(scaleHue(0.444f, hscale), scaleSaturation(0.11f, sscale), scaleBrightness(0.85f, bscale));

	// *** Orange Color *** ***
	protected static final Color orange1 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.45f, sscale), scaleBrightness(0.80f, bscale));
	/**
	 * Orange accents use the same values as the blue theme, so both themes share focus and
	 * selection colours.
	 */
	protected static final Color orange2 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.90f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange3 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.70f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange4 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.55f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange5 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.30f, sscale), scaleBrightness(0.85f, bscale));
	protected static final Color orange6 = Color.getHSBColor(scaleHue(0.100f, hscale), scaleSaturation(0.15f, sscale), scaleBrightness(0.90f, bscale));

	/**
	 * Plain RGB values, unaffected by the hue and saturation scales.
	 */
	protected static final Color red = new Color(0xA9, 0x2E, 0x22);
	protected static final Color green = new Color(0x6C, 0x94, 0x5A);

	@Override
	protected void initBaseDefaults(NimbusLookAndFeel laf) {
		// The gray base defaults go in first, and the entries below override them.
		super.initBaseDefaults(laf);
		
		// The array alternates key and value; keep the entries paired.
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
		// Super runs first so that these keys take precedence over the gray defaults.
		super.initSystemDefaults(laf);
		
		Object[] objects = new Object[] {

				"warningColor", red, //$NON-NLS-1$
				"workingColor", green, //$NON-NLS-1$
				"okWithProblems", orange3, //$NON-NLS-1$

				"color.secondary.1", green1, //$NON-NLS-1$
				"color.secondary.2", green2, //$NON-NLS-1$
				"color.secondary.3", green3, //$NON-NLS-1$
				"color.secondary.4", green4, //$NON-NLS-1$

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
		laf.getDefaults().putDefaults(objects);
	}

	@Override
	protected void initComponentDefaults(NimbusLookAndFeel laf) {
		// Component overrides are applied last in init, after base and system defaults.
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
		// If the property holds bad text, Float.valueOf throws, and the catch returns 1.
		try {
			String value = System.getProperty("laf.hscale"); //$NON-NLS-1$
			if (value == null)
				return 1.0f;
			else
				return Float.valueOf(value);
		} catch (Exception e) {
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
		// This is read once, when the class loads. A property set afterwards is ignored.
		try {
			String value = System.getProperty("laf.sscale"); //$NON-NLS-1$
			if (value == null)
				return 1.0f;
			else
				return Float.valueOf(value);
		} catch (Exception e) {
			// Logged, then the neutral scale of 1 is used, so theme loading does not fail.
			ALogger.getLogger(GrayNimbusTheme.class).error("Parsing java VM argument failed!", e); //$NON-NLS-1$
			return 1.0f;
		}
	}

}
