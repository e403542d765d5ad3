/*
 * Paints button backgrounds for thirteen numbered states and ignores focus. Instances are built
 * with a state number, and both overridden methods switch on it. getExtendedCacheKeys derives the
 * state's colours from the component's "background" property. doPaint stores whatever array it is
 * handed in componentColors, then calls one of four background routines. Focused and unfocused
 * members of a state pair share both the colour array and the routine, so the look differs only
 * between the enabled, mouse-over, pressed and disabled groups.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * Declares no fields of its own; state, componentColors, getComponentColor and the colorN bases
 * used below are all inherited.
 */
public class CustomUnfocusedButtonPainter extends CustomButtonPainter {

	/**
	 * state is the number both overrides switch on; a value outside 1 to 13 gives a painter whose
	 * doPaint draws nothing.
	 */
	protected CustomUnfocusedButtonPainter(int state, CustomPaintContext ctx) {
		super(state, ctx);
	}
	
	/**
	 * Each factory passes this class to the same-named static method inherited from
	 * CustomButtonPainter rather than building a painter here, so which state number results is
	 * decided in that method.
	 */
	public static CustomLazyPainter createDefaultPainter() {
		return createDefaultPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createDefaultFocusedPainter() {
		return createDefaultFocusedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createMouseOverPainter() {
		return createMouseOverPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createDefaultMouseOverPainter() {
		return createDefaultMouseOverPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createDefaultMouseOverFocusedPainter() {
		return createDefaultMouseOverFocusedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createDefaultPressedPainter() {
		return createDefaultPressedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createDefaultPressedFocusedPainter() {
		return createDefaultPressedFocusedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createDisabledPainter() {
		return createDisabledPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createEnabledPainter() {
		return createEnabledPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createFocusedPainter() {
		return createFocusedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createPressedPainter() {
		return createPressedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createPressedFocusedPainter() {
		return createPressedFocusedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	public static CustomLazyPainter createMouseOverFocusedPainter() {
		return createMouseOverFocusedPainter(CustomUnfocusedButtonPainter.class);
	}
	
	// focused states are painted like their unfocused counterparts
	@Override
	protected void doPaint(Graphics2D g, JComponent c, int width, int height, Object[] extendedCacheKeys) {
		// Stored before the switch so the routine called below works from the array handed in for
		// this paint. If that array comes from getExtendedCacheKeys, state 7 arrives as null, and
		// the disabled routine runs with componentColors null.
		componentColors = extendedCacheKeys;
		// States 1, 2, 8 and 9 use the enabled routine; 3, 4, 10 and 11 use mouse-over; 5, 6, 12
		// and 13 use pressed; 7 uses disabled. Any other value matches no case, and nothing is
		// drawn.
		switch(state) {
			case 1: paintBackgroundEnabled(g); break;
			case 2: paintBackgroundEnabled(g); break;
			case 3: paintBackgroundMouseOver(g); break;
			case 4: paintBackgroundMouseOver(g); break;
			case 5: paintBackgroundPressed(g); break;
			case 6: paintBackgroundPressed(g); break;
			case 7: paintBackgroundDisabled(g); break;
			// States 8 to 13 repeat the pairing of 1 to 6; for example, 10 and 11 both map to
			// mouse-over just as 3 and 4 do.
			case 8: paintBackgroundEnabled(g); break;
			case 9: paintBackgroundEnabled(g); break;
			case 10: paintBackgroundMouseOver(g); break;
			case 11: paintBackgroundMouseOver(g); break;
			case 12: paintBackgroundPressed(g); break;
			case 13: paintBackgroundPressed(g); break;
		}
	}
	
	/**
	 * Builds a fresh colour array for the current state. Each entry calls getComponentColor with
	 * the component, its "background" property, a colorN base, two float offsets and an int.
	 * States in the same paint group get identical arrays; for example, states 1, 2, 8 and 9 all
	 * yield the five colours built on color35, color36, color30, color37 and color38.
	 */
	@Override
	protected Object[] getExtendedCacheKeys(JComponent c) {
		// Stays null for state 7 and for any state outside 1 to 13, so those states get no
		// extended keys.
		Object[] extendedCacheKeys = null;
		switch(state) {
			case 1:
				// Enabled group: five entries in a fixed order. doPaint passes the array on
				// unchanged through componentColors, so reordering or dropping an entry changes
				// what the enabled routine receives.
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color35, -0.10655806F, 0.24313724F, 0),
					getComponentColor(c, "background", color36, -0.09823123F, 0.2117647F, 0),
					getComponentColor(c, "background", color30, -0.07016757F, 0.12941176F, 0),
					getComponentColor(c, "background", color37, -0.0749532F, 0.24705881F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 2:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color35, -0.10655806F, 0.24313724F, 0),
					getComponentColor(c, "background", color36, -0.09823123F, 0.2117647F, 0),
					getComponentColor(c, "background", color30, -0.07016757F, 0.12941176F, 0),
					getComponentColor(c, "background", color37, -0.0749532F, 0.24705881F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 3:
				// Mouse-over group has only four entries; its last one reuses color38 with the
				// same offsets as the fifth enabled entry.
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color41, -0.10658931F, 0.25098038F, 0),
					getComponentColor(c, "background", color42, -0.098526314F, 0.2352941F, 0),
					getComponentColor(c, "background", color43, -0.07333623F, 0.20392156F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 4:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color41, -0.10658931F, 0.25098038F, 0),
					getComponentColor(c, "background", color42, -0.098526314F, 0.2352941F, 0),
					getComponentColor(c, "background", color43, -0.07333623F, 0.20392156F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 5:
				// Pressed group: five entries built on color47 through color51.
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color47, -0.05960039F, 0.10196078F, 0),
					getComponentColor(c, "background", color48, -0.04772438F, 0.06666666F, 0),
					getComponentColor(c, "background", color49, -0.0018306673F, -0.02352941F, 0),
					getComponentColor(c, "background", color50, -0.0212406F, 0.13333333F, 0),
					getComponentColor(c, "background", color51, -0.030845039F, 0.23921567F, 0)
				};
				break;
			case 6:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color47, -0.05960039F, 0.10196078F, 0),
					getComponentColor(c, "background", color48, -0.04772438F, 0.06666666F, 0),
					getComponentColor(c, "background", color49, -0.0018306673F, -0.02352941F, 0),
					getComponentColor(c, "background", color50, -0.0212406F, 0.13333333F, 0),
					getComponentColor(c, "background", color51, -0.030845039F, 0.23921567F, 0)
				};
				break;
			// States 8 to 13 duplicate the arrays of states 1 to 6, matching the routines doPaint
			// picks for them. An edit to one copy must be repeated in its twin states to keep them
			// painting and caching alike.
			case 8:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color35, -0.10655806F, 0.24313724F, 0),
					getComponentColor(c, "background", color36, -0.09823123F, 0.2117647F, 0),
					getComponentColor(c, "background", color30, -0.07016757F, 0.12941176F, 0),
					getComponentColor(c, "background", color37, -0.0749532F, 0.24705881F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 9:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color35, -0.10655806F, 0.24313724F, 0),
					getComponentColor(c, "background", color36, -0.09823123F, 0.2117647F, 0),
					getComponentColor(c, "background", color30, -0.07016757F, 0.12941176F, 0),
					getComponentColor(c, "background", color37, -0.0749532F, 0.24705881F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 10:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color41, -0.10658931F, 0.25098038F, 0),
					getComponentColor(c, "background", color42, -0.098526314F, 0.2352941F, 0),
					getComponentColor(c, "background", color43, -0.07333623F, 0.20392156F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 11:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color41, -0.10658931F, 0.25098038F, 0),
					getComponentColor(c, "background", color42, -0.098526314F, 0.2352941F, 0),
					getComponentColor(c, "background", color43, -0.07333623F, 0.20392156F, 0),
					getComponentColor(c, "background", color38, -0.110526316F, 0.25490195F, 0)
				};
				break;
			case 12:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color47, -0.05960039F, 0.10196078F, 0),
					getComponentColor(c, "background", color48, -0.04772438F, 0.06666666F, 0),
					getComponentColor(c, "background", color49, -0.0018306673F, -0.02352941F, 0),
					getComponentColor(c, "background", color50, -0.0212406F, 0.13333333F, 0),
					getComponentColor(c, "background", color51, -0.030845039F, 0.23921567F, 0)
				};
				break;
			case 13:
				extendedCacheKeys = new Object[] {
					getComponentColor(c, "background", color47, -0.05960039F, 0.10196078F, 0),
					getComponentColor(c, "background", color48, -0.04772438F, 0.06666666F, 0),
					getComponentColor(c, "background", color49, -0.0018306673F, -0.02352941F, 0),
					getComponentColor(c, "background", color50, -0.0212406F, 0.13333333F, 0),
					getComponentColor(c, "background", color51, -0.030845039F, 0.23921567F, 0)
				};
				break;
		}
		// Null for every state without a case, which includes 7, the disabled state.
		return extendedCacheKeys;
	}

}
