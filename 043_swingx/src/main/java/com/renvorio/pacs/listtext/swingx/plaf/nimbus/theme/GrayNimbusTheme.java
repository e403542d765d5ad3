/*
 * Builds a monochrome Nimbus theme in which every color is a gray with hue 0 and saturation 0.
 * Each gray's brightness is multiplied by a factor read once from a JVM system property when the
 * class initializes, then clamped to 0..1. The grays feed named role colors and four SansSerif
 * fonts. Three override methods copy these into the look and feel's UIDefaults as alternating
 * key/value arrays: Nimbus base palette keys, application-specific color and font keys, and
 * per-component, per-state colors, painters, icons and sizes. All colors are fixed once static
 * initialization ends, so later changes to the property or to bscale leave them as they are.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.theme;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.plaf.agfa.AgfaIconFactory;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomCheckBoxMenuItemPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomMenuItemPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomMenuPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomNimbusIcon;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomPopupMenuPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomProgressBarPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomRadioButtonMenuItemPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomSeparatorPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomTabbedPaneTabPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomTitledLoweredBorder;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomToolTipPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomUnfocusedButtonPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomUnfocusedCheckBoxPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomUnfocusedRadioButtonPainter;
import com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters.CustomUnfocusedToggleButtonPainter;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;

import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * The boxing warnings come from the Object arrays below and from getBrightnessScale. Int literals
 * such as 10, 0 and (int)2 are autoboxed into the arrays, and the Float returned by Float.valueOf
 * is unboxed to the float return type.
 */
@SuppressWarnings("boxing")
public class GrayNimbusTheme extends AbstractNimbusTheme {

	/**
	 * This is a compile-time constant String, so the compiler inlines it at each use. Reading it
	 * therefore does not initialize the class, and it does not read the brightness property.
	 */
	public static final String ID = "AGFA_NIMBUS_THEME_GRAY";

	/**
	 * Returns the same constant for every instance, whatever brightness factor is in effect.
	 */
	@Override
	public String getID() {
		return ID;
	}

//	@formatter:off
	protected static float bscale = getBrightnessScale(); // brightness scaling factor applied to all gray levels


	/**
	 * Multiplies and then clamps the result to the range 0..1. For example, 0.9 with scale 1.2
	 * gives 1.08, which becomes 1. Any negative scale gives 0 for every input.
	 */
	protected static final float scaleBrightness(float value, float scale) { return Math.min(1f, Math.max(0f, value * scale)); }
	/**
	 * Uses the same multiply-and-clamp rule as scaleBrightness, applied to a saturation component.
	 */
	protected static final float scaleSaturation(float value, float scale) { return Math.min(1f, Math.max(0f, value * scale)); }
	/**
	 * Uses the same multiply-and-clamp rule, so a scaled hue is clamped at 1 rather than wrapped
	 * around the color circle.
	 */
	protected static final float scaleHue(float value, float scale) { return Math.min(1f, Math.max(0f, value * scale)); }

	/**
	 * This runs during static initialization, because the bscale initializer calls it before any
	 * color field is built. Every outcome yields a float: a missing property gives 1, a parsable
	 * value gives that value, and any exception is logged and gives 1.
	 */
	private final static float getBrightnessScale(){
	    String s = null;
	    try {
	      // This reads a -D argument from the JVM command line, for example -Dlaf.bscale=0.8. A
	      // security manager that denies property access throws here, and the catch below handles
	      // it.
	      s = System.getProperty("laf.bscale");
	      // A missing property is the normal case. It gives the neutral factor 1, which leaves
	      // every gray at its listed brightness.
	      if (s == null){
	        return (float) 1;
	      }else{
	        // Float.valueOf trims surrounding whitespace before parsing. Text that is not a
	        // number, such as "abc", throws NumberFormatException, which the catch handles.
	        return Float.valueOf(s);
	      }
	    }catch(Exception e){
	      // The exception is logged rather than rethrown. An exception escaping a static
	      // initializer would surface as ExceptionInInitializerError and leave the class unusable.
	      ALogger.getLogger(GrayNimbusTheme.class).error("Parsing java VM argument failed!", e);
	      // Falls back to the neutral factor, so a bad argument only costs the brightness
	      // adjustment.
	      return (float) 1;
	    }
	}
	/**
	 * These must stay textually after the bscale field, because Java rejects a forward reference
	 * to a static field in an initializer. With saturation 0, getHSBColor sets R, G and B each to
	 * (int)(b*255+0.5). For example, gray7 at 0.5 with factor 1 becomes 128,128,128. Black stays 0
	 * for any factor, since 0 times anything is 0.
	 */
	protected static final Color black	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.0f, bscale));
	/**
	 * The listed levels step by 0.05 from 0.1 to 0.3 (gray1 to gray5), then by 0.1 from 0.4 to 0.9
	 * (gray6 to gray11). The darker end therefore has finer steps.
	 */
	protected static final Color gray1	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.1f, bscale));
	protected static final Color gray2	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.15f, bscale));
	protected static final Color gray3	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.2f, bscale));
	protected static final Color gray4	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.25f, bscale));
	protected static final Color gray5	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.3f, bscale));
	/**
	 * gray6 (0.4) is the most reused level: it serves as the selection background, disabled text,
	 * menu hover background and table background.
	 */
	protected static final Color gray6	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.4f, bscale));
	protected static final Color gray7	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.5f, bscale));
	protected static final Color gray8	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.6f, bscale));
	protected static final Color gray9 	=		Color.getHSBColor(0f, 0f, scaleBrightness(0.7f, bscale));
	protected static final Color gray10 =		Color.getHSBColor(0f, 0f, scaleBrightness(0.8f, bscale));
	protected static final Color gray11 =		Color.getHSBColor(0f, 0f, scaleBrightness(0.9f, bscale));
	/**
	 * With a factor of 1 or more, white clamps to 255. Below 1 it darkens: for example, 0.8 gives
	 * (int)(204.5), which is 204. So getWhite may not return pure white.
	 */
	protected static final Color white	=		Color.getHSBColor(0f, 0f, scaleBrightness(1.0f, bscale));

	/**
	 * Wrapping in ColorUIResource marks these as look-and-feel values. Swing uses that marker to
	 * tell theme-supplied colors from ones an application set on a component, and only the former
	 * are replaced on a look-and-feel change.
	 */
	protected static final Color buttonForeground				= new ColorUIResource(gray11);
	protected static final Color buttonMouseOverForeground		= new ColorUIResource(white);
	protected static final Color textEnabledForeground 			= new ColorUIResource(gray1);
	protected static final Color textDisabledForeground 		= new ColorUIResource(gray6);
	protected static final Color textSelectionForeground		= new ColorUIResource(white);
	protected static final Color textSelectionBackground		= new ColorUIResource(gray6);
	/**
	 * Unlike the wrapped roles above, these four are plain references to the gray objects
	 * themselves, with no UIResource marker.
	 */
	protected static final Color menuBackground					= gray3;
	protected static final Color menuBorder						= gray7;
	/**
	 * Menu text uses the light gray10 (0.8) so it stays readable on the dark menuBackground, which
	 * is gray3 (0.2).
	 */
	protected static final Color menuEnabledTextForeground		= new ColorUIResource(gray10);
	protected static final Color menuDisabledTextForeground		= new ColorUIResource(gray6);
	protected static final Color menuMouseOverTextForeground 	= new ColorUIResource(white);
	protected static final Color menuMouseOverTextBackground 	= gray6;
	/**
	 * The status colors run from brightest to darkest: the ok state uses white, ok-with-problems
	 * uses the midpoint gray7, and the warning state uses the dark gray1.
	 */
	protected static final Color agfaOk 						= white;
	protected static final Color agfaOkWithProblems 			= gray7;
	protected static final Color agfaWarning 					= gray1;

	//Font definitions
	protected static final FontUIResource fontSmall
	= new FontUIResource("SansSerif", Font.PLAIN, 11);
	/**
	 * SansSerif is a Java logical font name that each platform maps to an installed face. The
	 * sizes are 11, 14, 16 and 18 points, and this 14-point font is also installed as Nimbus's
	 * defaultFont.
	 */
	protected static final FontUIResource fontDefault
	= new FontUIResource("SansSerif", Font.PLAIN, 14);
	/**
	 * The large size sits 2 points above the default.
	 */
	protected static final FontUIResource fontLarge
	= new FontUIResource("SansSerif", Font.PLAIN, 16);
	/**
	 * The largest size is 4 points above the default. Like the other three fonts, it is a shared
	 * static instance reused every time the defaults are installed.
	 */
	protected static final FontUIResource fontXLarge
	= new FontUIResource("SansSerif", Font.PLAIN, 18);

	/**
	 * Returns the scaled white, which is darker than 255 gray when the brightness factor is below
	 * 1.
	 */
	@Override
	public Color getWhite(){ return white; }

	/**
	 * Returns black, which stays RGB 0,0,0 for any brightness factor.
	 */
	@Override
	public Color getBlack(){ return black; }

	/**
	 * Returns gray3 (0.2 scaled), the same object installed under the "control" key in
	 * initBaseDefaults, so the two values stay consistent.
	 */
	@Override
	public Color getControl(){ return gray3; }


	/**
	 * Nimbus derives many component colors from a few primary keys such as nimbusBase,
	 * nimbusBlueGrey and control. Setting these to grays here shifts those derived shades toward
	 * gray as well. nimbusBase and nimbusBlueGrey share gray2 (0.15), and light backgrounds and
	 * focus use gray10 (0.8).
	 */
	@Override
	protected void initBaseDefaults(NimbusLookAndFeel laf) {
		// putDefaults reads this array as key, value pairs, so its length must stay even. An odd
		// length makes the last key read past the end of the array and throw an index exception.
		// The trailing comma after the last value adds no element.
		Object[] defaults = {

				"defaultFont", fontDefault,
				"control", gray3,

				//This defines several colors in several components -> base colors
				"nimbusBase", gray2, "nimbusBlueGrey",gray2,
				"nimbusLightBackground",gray10,
				"nimbusFocus", gray10,

				"nimbusSelectionBackground", textSelectionBackground,
				"nimbusSelectedText", textSelectionForeground,
				"text", buttonForeground,
		};
		// putDefaults stores all pairs in one batch and fires a single change event. A null value
		// removes its key instead of storing it.
		laf.getDefaults().putDefaults(defaults);
	}

	/**
	 * Installs keys that are not standard Nimbus keys, for lookup by name elsewhere: status
	 * colors, palette steps, permission, prior and worklist colors, plus a named font set. Colors
	 * and fonts go in two separate arrays but into the same UIDefaults table.
	 */
	@Override
	protected void initSystemDefaults(NimbusLookAndFeel laf) {

		// Both palette ramps rise in brightness with the step number: primary uses 0.2, 0.4, 0.6
		// and 0.8, and secondary uses 0.25, 0.4, 0.7 and 0.9, each times the factor. Step 2 is
		// gray6 in both ramps. Each ".mono" key holds the same gray as its counterpart without the
		// suffix, because this theme has no hue to remove. For priors, actual uses gray7 with
		// white text, prior uses gray4 with white text, and old uses black with gray10 text.
		Object[] uiDefs = {

				//agfa nimbus -> all colors
				"warningColor", agfaWarning,
				"workingColor", agfaOk,
				"okWithProblems", agfaOkWithProblems,


				//agfa
				"color.white"								, white,
				"color.black"								, black,

				//main corporate color
				"color.primary.1"	, gray3,
				"color.primary.2"	, gray6,
				"color.primary.3"	, gray8,
				"color.primary.4"	, gray10,

				//accent color
				"color.secondary.1"	, gray4,
				"color.secondary.2"	, gray6,
				"color.secondary.3"	, gray9,
				"color.secondary.4"	, gray11,


				//permission colors
				"color.permission.allowed"					, white,
				"color.permission.denied"					, black,
				"color.permission.unspecified"				, gray9,

				"color.permission.allowed.mono"				, white,
				"color.permission.denied.mono" 				, black,
				"color.permission.unspecified.mono" 		, gray9,


				//priorcolors and states
				"color.priors.selected.bg" 	, gray11,
				"color.priors.selected.fg"	, black,

				"color.priors.actual.bg"	, gray7,
				"color.priors.prior.bg" 	, gray4,
				"color.priors.old.bg"				, black,

				"color.priors.actual.fg"		, white,
				"color.priors.prior.fg" 	, white,
				"color.priors.old.fg"				, gray10,

				//Worklist
				"color.worklist.bg" 						, gray6,
				"color.worklist.item.bg"					, gray9,
				"color.worklist.item.selected.bg"			, gray2,
				"color.worklist.item.marked.bg" 		,	gray6,

				"color.worklist.item.selected.fg"			, gray11,				"color.worklist.item.marked.fg" 		,	gray11,
				"color.worklist.item.selected.bg.mono" 		, gray2,
				"color.worklist.item.marked.bg.mono" 	,	gray6,

				"color.worklist.item.selected.fg.mono" 		, gray11,
				"color.worklist.item.marked.fg.mono" 	,	gray11,

		};

		// These are the same FontUIResource objects as the static fields, so this default-size key
		// and Nimbus's defaultFont hold one shared instance.
		Object[] agfaFonts = {

				//agfa fonts
				"agfaFontSmall", fontSmall,
				"agfaFontDefault", fontDefault,
				"agfaFontLarge", fontLarge,
				"agfaFontXLarge", fontXLarge,
		};

		// The color and font arrays share no key, so the order of these two calls does not change
		// the result.
		laf.getDefaults().putDefaults(uiDefs);
		// If a font key here matched a key already in the table, the later put would replace the
		// earlier value.
		laf.getDefaults().putDefaults(agfaFonts);
	}

	/**
	 * Keys follow the Nimbus pattern "Component[State].property". States combine with "+" and
	 * nested regions use ":", as in "ComboBox:\"ComboBox.textField\"". Each painter factory and
	 * icon constructor runs once per call, so the values are built when the defaults are
	 * installed. Buttons, check boxes, radio buttons and toggle buttons get one painter entry per
	 * state combination they list.
	 */
	@Override
	protected void initComponentDefaults(NimbusLookAndFeel laf) {
		// The check box and radio icons are 18 by 18, and the menu check icons are 9 by 10. A
		// maximum thumb size of Integer.MAX_VALUE in both directions sets no practical cap on the
		// scroll bar thumb. With showGrid on and 1 by 1 intercell spacing, tables draw 1-pixel
		// gray3 lines between cells. Rows alternate between gray6 and gray4. Each Insets is top,
		// left, bottom, right, so text fields get 3, 8, 5, 8 pixels. Plain int values are
		// autoboxed into this array.
		Object[] uiDefs = {

				"Button[MouseOver].textForeground", buttonMouseOverForeground,

				//fix to remove focused and mouseover Painting (drawing)
				//implemented in CustomUnfocusedButtonPainter class
				//keys are copied from DefaultSettings_Button
				"Button[Enabled].backgroundPainter", CustomUnfocusedButtonPainter.createEnabledPainter(),
				"Button[Disabled].backgroundPainter", CustomUnfocusedButtonPainter.createDisabledPainter(),
				"Button[Pressed].backgroundPainter", CustomUnfocusedButtonPainter.createPressedPainter(),
				"Button[Default].backgroundPainter", CustomUnfocusedButtonPainter.createDefaultPainter(),
				"Button[MouseOver].backgroundPainter", CustomUnfocusedButtonPainter.createMouseOverPainter(),
				"Button[Focused].backgroundPainter", CustomUnfocusedButtonPainter.createFocusedPainter(),
				"Button[Focused+MouseOver].backgroundPainter", CustomUnfocusedButtonPainter.createMouseOverFocusedPainter(),
				"Button[Focused+Pressed].backgroundPainter", CustomUnfocusedButtonPainter.createPressedFocusedPainter(),
				"Button[Focused+Default].backgroundPainter", CustomUnfocusedButtonPainter.createDefaultFocusedPainter(),
				"Button[MouseOver+Default].backgroundPainter", CustomUnfocusedButtonPainter.createDefaultMouseOverPainter(),
				"Button[Pressed+Default].backgroundPainter", CustomUnfocusedButtonPainter.createDefaultPressedPainter(),
				"Button[Focused+MouseOver+Default].backgroundPainter", CustomUnfocusedButtonPainter.createDefaultMouseOverFocusedPainter(),
				"Button[Focused+Pressed+Default].backgroundPainter", CustomUnfocusedButtonPainter.createDefaultPressedFocusedPainter(),

				"CheckBox[MouseOver].textForeground", buttonMouseOverForeground,

				//CheckBox colors
				"CheckBox[Enabled].iconColor"				, gray11,

				"CheckBox[Enabled].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconEnabledPainter(),
				"CheckBox[Disabled].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconDisabledPainter(),
				"CheckBox[Focused].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconFocusedPainter(),
				"CheckBox[MouseOver].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconMouseOverPainter(),
				"CheckBox[Pressed].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconPressedPainter(),
				"CheckBox[Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconSelectedPainter(),
				"CheckBox[Focused+MouseOver].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconMouseOverFocusedPainter(),
				"CheckBox[Focused+Pressed].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconPressedFocusedPainter(),
				"CheckBox[Focused+Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconSelectedFocusedPainter(),
				"CheckBox[Pressed+Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconPressedSelectedPainter(),
				"CheckBox[MouseOver+Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconMouseOverSelectedPainter(),
				"CheckBox[Disabled+Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconDisabledSelectedPainter(),
				"CheckBox[Focused+Pressed+Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconPressedSelectedFocusedPainter(),
				"CheckBox[Focused+MouseOver+Selected].iconPainter", CustomUnfocusedCheckBoxPainter.createLazyIconMouseOverSelectedFocusedPainter(),

				"CheckBox.icon", new CustomNimbusIcon("CheckBox", "iconPainter", 18, 18),

				"CheckBoxMenuItem.checkIcon", new CustomNimbusIcon("CheckBoxMenuItem", "checkIconPainter", 9, 10),
				"CheckBoxMenuItem[Enabled].textForeground"			, menuEnabledTextForeground,
				"CheckBoxMenuItem[Disabled].textForeground"			, menuDisabledTextForeground,
				"CheckBoxMenuItem[MouseOver].textForeground" 		, menuMouseOverTextForeground,
				"CheckBoxMenuItem[MouseOver].background" 			, menuMouseOverTextBackground,

				//fix to remove Painting (drawing)
				//implemented in CustomCheckBoxMenuItemPainter class
				//keys are copied from DefaultSettings_CheckBoxMenuItem
				"CheckBoxMenuItem[MouseOver].backgroundPainter", CustomCheckBoxMenuItemPainter.createLazyMouseOverBackgroundPainter(),
				"CheckBoxMenuItem[MouseOver+Selected].backgroundPainter", CustomCheckBoxMenuItemPainter.createLazyMouseOverSelectedBackgroundPainter(),
				"CheckBoxMenuItem[Enabled+Selected].checkIconPainter", CustomCheckBoxMenuItemPainter.createLazyEnabledSelectedCheckIconPainter(),
				"CheckBoxMenuItem[Disabled+Selected].checkIconPainter", CustomCheckBoxMenuItemPainter.createLazyDisabledSelectedCheckIconPainter(),
				"CheckBoxMenuItem[MouseOver+Selected].checkIconPainter", CustomCheckBoxMenuItemPainter.createLazyMouseOverSelectedCheckIconPainter(),

				"ComboBox:\"ComboBox.arrowButton\".size", GUI.getScaledInt(19),
				"ComboBox:\"ComboBox.renderer\"[Disabled].textForeground"	, textDisabledForeground,
				"ComboBox:\"ComboBox.textField\".textForeground"			, textEnabledForeground,
				"ComboBox:\"ComboBox.textField\"[Selected].textForeground"			, textSelectionForeground,


				"FormattedTextField.textForeground"							, textEnabledForeground,


				"List.background", gray5,
				"List[Selected].textForeground", white,
				"List[Selected].textBackground", gray6,


				"Menu[Enabled].textForeground", menuEnabledTextForeground,
				"Menu[Disabled].textForeground", menuDisabledTextForeground,
				"Menu[Enabled+Selected].textForeground" 		, menuMouseOverTextForeground,
				"Menu[Enabled+Selected].background" 		, menuMouseOverTextBackground,
				"Menu[Enabled+Selected].backgroundPainter" 	, CustomMenuPainter.createLazyEnabledSelectedBackgroundPainter(),
				"Menu[Enabled].arrowIconPainter", CustomMenuPainter.createLazyEnabledArrowPainter(),
				"Menu[Disabled].arrowIconPainter", CustomMenuPainter.createLazyDisabledArrowPainter(),
				"Menu[Enabled+Selected].arrowIconPainter", CustomMenuPainter.createLazyEnabledSelectedArrowPainter(),
				"MenuItem[Enabled].textForeground", menuEnabledTextForeground,
				"MenuItem[Disabled].textForeground", menuDisabledTextForeground,
				"MenuItem[MouseOver].textForeground" 			, menuMouseOverTextForeground,
				"MenuItem[MouseOver].background" 		, menuMouseOverTextBackground,
				"MenuItem[MouseOver].backgroundPainter" 	, CustomMenuItemPainter.createLazyMouseOverPainter(),
				"OptionPane.buttonOrientation", 0,
				"PasswordField[Enabled].textForeground", textEnabledForeground,

				"PopupMenu.borderColor", menuBorder,
				"PopupMenu.background", menuBackground,
				"PopupMenu[Enabled].backgroundPainter", CustomPopupMenuPainter.createLazyEnabledPainter(),
				"PopupMenu[Disabled].backgroundPainter", CustomPopupMenuPainter.createLazyDisabledPainter(),

				"ProgressBar[Enabled].foregroundPainter"						, CustomProgressBarPainter.createEnabledForegroundPainter(),
				"ProgressBar[Enabled+Finished].foregroundPainter"				, CustomProgressBarPainter.createEnabledFinishedForegroundPainter(),
				"ProgressBar[Enabled+Indeterminate].foregroundPainter"			, CustomProgressBarPainter.createEnabledIndeterminateForegroundPainter(),
				"ProgressBar[Disabled].foregroundPainter"						, CustomProgressBarPainter.createDisabledForegroundPainter(),
				"ProgressBar[Disabled+Finished].foregroundPainter"				, CustomProgressBarPainter.createDisabledFinishedForegroundPainter(),
				"ProgressBar[Disabled+Indeterminate].foregroundPainter"			, CustomProgressBarPainter.createDisabledIndeterminateForegroundPainter(),

				//RadioButton colors
				"RadioButton.icon", new CustomNimbusIcon("RadioButton", "iconPainter", 18, 18),
				"RadioButton[MouseOver].textForeground", buttonMouseOverForeground,
				"RadioButton[Enabled].iconColor"				, white,

				"RadioButton[Enabled].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconEnabledPainter(),
				"RadioButton[Disabled].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconDisabledPainter(),
				"RadioButton[Focused].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconFocusedPainter(),
				"RadioButton[MouseOver].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconMouseOverPainter(),
				"RadioButton[Pressed].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconPressedPainter(),
				"RadioButton[Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconSelectedPainter(),
				"RadioButton[Focused+MouseOver].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconMouseOverFocusedPainter(),
				"RadioButton[Focused+Pressed].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconPressedFocusedPainter(),
				"RadioButton[Focused+Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconSelectedFocusedPainter(),
				"RadioButton[Pressed+Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconPressedSelectedPainter(),
				"RadioButton[MouseOver+Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconMouseOverSelectedPainter(),
				"RadioButton[Disabled+Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconDisabledSelectedPainter(),
				"RadioButton[Focused+Pressed+Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconPressedSelectedFocusedPainter(),
				"RadioButton[Focused+MouseOver+Selected].iconPainter", CustomUnfocusedRadioButtonPainter.createLazyIconMouseOverSelectedFocusedPainter(),



				"RadioButtonMenuItem.checkIcon", new CustomNimbusIcon("RadioButtonMenuItem", "checkIconPainter", 9, 10),
				"RadioButtonMenuItem[Enabled].textForeground"			, menuEnabledTextForeground,
				"RadioButtonMenuItem[Disabled].textForeground" 				, menuDisabledTextForeground,
				"RadioButtonMenuItem[MouseOver].textForeground" 				, menuMouseOverTextForeground,
				"RadioButtonMenuItem[MouseOver].background" 			, menuMouseOverTextBackground,
				"RadioButtonMenuItem[MouseOver].backgroundPainter" 		,CustomRadioButtonMenuItemPainter.createLazyMouseOverBackgroundPainter(),
				"RadioButtonMenuItem[MouseOver+Selected].backgroundPainter", CustomRadioButtonMenuItemPainter.createLazyMouseOverSelectedBackgroundPainter(),
				"RadioButtonMenuItem[Enabled+Selected].checkIconPainter", CustomRadioButtonMenuItemPainter.createLazyEnabledSelectedCheckIconPainter(),
				"RadioButtonMenuItem[Disabled+Selected].checkIconPainter", CustomRadioButtonMenuItemPainter.createLazyDisabledSelectedCheckIconPainter(),
				"RadioButtonMenuItem[MouseOver+Selected].checkIconPainter", CustomRadioButtonMenuItemPainter.createLazyMouseOverSelectedCheckIconPainter(),


				"ScrollBar.maximumThumbSize"	, new Dimension(Integer.MAX_VALUE,Integer.MAX_VALUE),
				"ScrollPane.background", gray5,

				"Separator[Enabled].background", gray5,
				"Separator[Enabled].backgroundPainter", CustomSeparatorPainter.createLazyEnabledPainter(),

				"Spinner[Enabled].textForeground" 							, textEnabledForeground,
				"Spinner[Disabled].textForeground" 							, textDisabledForeground,
				"Spinner:Panel:\"Spinner.formattedTextField\"[Enabled].textForeground"						, textEnabledForeground,
				"Spinner:Panel:\"Spinner.formattedTextField\"[Disabled].textForeground"						, textDisabledForeground,

				"TabbedPane.tabOverlap"	, new Integer(-4),
				"TabbedPane:TabbedPaneTab[Enabled].background"		, gray4,
				"TabbedPane:TabbedPaneTab[Selected].background"					, gray6,
				"TabbedPane:TabbedPaneTab[Selected].backgroundHighlight"			, gray7,
				"TabbedPane:TabbedPaneTab[Disabled].background"					, gray1,
				"TabbedPane:TabbedPaneTab[Selected].textForeground"	, buttonMouseOverForeground,
				"TabbedPane:TabbedPaneTab[MouseOver].textForeground"	, buttonMouseOverForeground,
				"TabbedPane:TabbedPaneTab[Enabled].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazyEnabledPainter(),
				"TabbedPane:TabbedPaneTab[Enabled+MouseOver].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazyEnabledMouseOverPainter(),
				"TabbedPane:TabbedPaneTab[Enabled+Pressed].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazyEnabledPressedPainter(),
				"TabbedPane:TabbedPaneTab[Disabled].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazyDisabledPainter(),
				"TabbedPane:TabbedPaneTab[Disabled+Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedDisabledPainter(),
				"TabbedPane:TabbedPaneTab[Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedPainter(),
				"TabbedPane:TabbedPaneTab[MouseOver+Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedMouseOverPainter(),
				"TabbedPane:TabbedPaneTab[Pressed+Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedPressedPainter(),
				"TabbedPane:TabbedPaneTab[Focused+Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedFocusedPainter(),
				"TabbedPane:TabbedPaneTab[Focused+MouseOver+Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedMouseOverFocusedPainter(),
				"TabbedPane:TabbedPaneTab[Focused+Pressed+Selected].backgroundPainter"	, CustomTabbedPaneTabPainter.createLazySelectedPressedFocusedPainter(),

				"Table.background", gray6,
				"Table[Enabled+Selected].textBackground", gray8,
				"Table[Enabled+Selected].textForeground", white,
				"Table.showGrid", Boolean.TRUE,
				"Table.gridColor", gray3,
				"Table.intercellSpacing", new Dimension(1, 1),
				"Table.alternateRowColor", gray4,
				"Table.ascendingSortIcon", new AgfaIconFactory.FilledTriangleUpIcon(10),
				"Table.descendingSortIcon", new AgfaIconFactory.FilledTriangleDownIcon(10),


				//table editor text color and margins
				"\"Table.editor\"[Enabled].textForeground"	,textEnabledForeground,
				"\"Table.editor\".contentMargins"		, new Insets(3, 8, 5, 8),

				"TextArea[Disabled].background"	, gray3,
				"TextArea.textForeground"			, textEnabledForeground,
				"TextArea[Selected].textForeground", textSelectionForeground,
				"TextField.textForeground"			, textEnabledForeground,
				"TextField[Selected].textForeground", textSelectionForeground,
				"TextField.contentMargins"	, new Insets(3, 8, 5, 8),

				"TitledBorder.color", gray3,
				"TitledBorder.titleColor", white,
				"TitledBorder.position", (int)2,
				"TitledBorder.border",  new BorderUIResource(new CustomTitledLoweredBorder()),


				"ToggleButton[MouseOver].textForeground", buttonMouseOverForeground,
				"ToggleButton[Selected].background" 			, gray7,
				"ToggleButton[Selected+Disabled].background"		, gray3,
				"ToggleButton[Selected+MouseOver].background" 		, gray8,
				"ToggleButton[Enabled].backgroundPainter", CustomUnfocusedToggleButtonPainter.createEnabledPainter(),
				"ToggleButton[Disabled].backgroundPainter", CustomUnfocusedToggleButtonPainter.createDisabledPainter(),
				"ToggleButton[Pressed].backgroundPainter", CustomUnfocusedToggleButtonPainter.createPressedPainter(),
				"ToggleButton[Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedPainter(),
				"ToggleButton[MouseOver].backgroundPainter", CustomUnfocusedToggleButtonPainter.createMouseOverPainter(),
				"ToggleButton[Focused].backgroundPainter", CustomUnfocusedToggleButtonPainter.createFocusedPainter(),
				"ToggleButton[Focused+MouseOver].backgroundPainter", CustomUnfocusedToggleButtonPainter.createMouseOverFocusedPainter(),
				"ToggleButton[Focused+Pressed].backgroundPainter", CustomUnfocusedToggleButtonPainter.createPressedFocusedPainter(),
				"ToggleButton[Focused+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedFocusedPainter(),
				"ToggleButton[Disabled+Selected].backgroundPainter",CustomUnfocusedToggleButtonPainter.createDisabledSelectedPainter(),
				"ToggleButton[MouseOver+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedMouseOverPainter(),
				"ToggleButton[Pressed+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedPressedPainter(),
				"ToggleButton[Focused+MouseOver+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedMouseOverFocusedPainter(),
				"ToggleButton[Focused+Pressed+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedPressedFocusedPainter(),

				//same as above but distinguish ToolBar/ToggleButtons
				"ToolBar:ToggleButton[MouseOver].textForeground", buttonMouseOverForeground,				
				"ToolBar:ToggleButton[Pressed].backgroundPainter", CustomUnfocusedToggleButtonPainter.createPressedPainter(),
				"ToolBar:ToggleButton[Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedPainter(),
				"ToolBar:ToggleButton[Focused+Pressed].backgroundPainter", CustomUnfocusedToggleButtonPainter.createPressedFocusedPainter(),
				"ToolBar:ToggleButton[Focused+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedFocusedPainter(),
				"ToolBar:ToggleButton[Disabled+Selected].backgroundPainter",CustomUnfocusedToggleButtonPainter.createDisabledSelectedPainter(),
				"ToolBar:ToggleButton[MouseOver+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedMouseOverPainter(),
				"ToolBar:ToggleButton[Pressed+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedPressedPainter(),
				"ToolBar:ToggleButton[Focused+MouseOver+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedMouseOverFocusedPainter(),
				"ToolBar:ToggleButton[Focused+Pressed+Selected].backgroundPainter", CustomUnfocusedToggleButtonPainter.createSelectedPressedFocusedPainter(),

				"ToolTip.textForeground", black,

				"ToolTip.background", gray11,
				"ToolTip.border", gray4,
				"ToolTip[Enabled].backgroundPainter", CustomToolTipPainter.createLazyEnabledPainter(),

				"Tree.background", gray5,
				"Tree.expandedIcon", new AgfaIconFactory.TreeExpandedIcon(12),
				"Tree.collapsedIcon", new AgfaIconFactory.TreeCollapsedIcon(12),
				// null values remove the node icons
				"Tree.openIcon" ,null,
				"Tree.closedIcon", null,
				"Tree.leafIcon", null,
				"Tree.rightChildIndent"	, 10,
				"Viewport.background", gray5


		};
		// The ToolBar:ToggleButton keys are distinct from the plain ToggleButton keys, so each set
		// changes only its own entries. The toolbar set lists nine background states. Its Enabled,
		// Disabled, MouseOver, Focused and Focused+MouseOver backgrounds are not set here and keep
		// whatever the table already holds. The null tree icon values remove those keys during
		// this put.
		laf.getDefaults().putDefaults(uiDefs);
	}
//	@formatter:on

}
