/*
 * Supplies toggle button background painters for a Nimbus look and feel in the same way as the
 * plain button painter. Each static factory pairs one of fourteen state codes with a fresh
 * nine-square-scale context and hands the painter class to NimbusUtilities.createLazyPainter,
 * giving a CustomLazyPainter ready for UI defaults. Subclasses receive the state code through the
 * constructor and decide from the protected state field how to paint. Selected-state painters use
 * a smaller 72 by 24 design canvas and unselected ones use 104 by 33; every context keeps 7-pixel
 * fixed borders, is not inverted, and has no horizontal scale limit and a vertical limit of 2.0.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import com.renvorio.pacs.listtext.swingx.plaf.nimbus.NimbusUtilities;

import java.awt.Dimension;
import java.awt.Insets;

public abstract class AbstractCustomToggleButtonPainter extends
		AbstractCustomRegionPainter {
	/**
	 * Codes 1 to 14 are unique within this class but reuse the button painter's values with
	 * different meanings; for example, 8 is selected here and enabled there. A subclass must
	 * therefore switch on these constants, not the button ones.
	 */
	public static final int BACKGROUND_DISABLED = 1;
	public static final int BACKGROUND_ENABLED = 2;
	public static final int BACKGROUND_FOCUSED = 3;
	public static final int BACKGROUND_MOUSEOVER = 4;
	public static final int BACKGROUND_MOUSEOVER_FOCUSED = 5;
	public static final int BACKGROUND_PRESSED = 6;
	public static final int BACKGROUND_PRESSED_FOCUSED = 7;
	public static final int BACKGROUND_SELECTED = 8;
	public static final int BACKGROUND_SELECTED_FOCUSED = 9;
	public static final int BACKGROUND_PRESSED_SELECTED = 10;
	public static final int BACKGROUND_PRESSED_SELECTED_FOCUSED = 11;
	public static final int BACKGROUND_MOUSEOVER_SELECTED = 12;
	public static final int BACKGROUND_MOUSEOVER_SELECTED_FOCUSED = 13;
	public static final int BACKGROUND_DISABLED_SELECTED = 14;

	/**
	 * Written only by the constructor; nothing in this class reads it.
	 */
	protected int state;

	/**
	 * A subclass needs a constructor with the same (int, CustomPaintContext) parameters, since
	 * CustomLazyPainter looks up exactly that signature by reflection.
	 */
	protected AbstractCustomToggleButtonPainter(int state, CustomPaintContext ctx) {
		super(ctx);
		this.state = state;
	}

	/**
	 * Selected painters scale from a 72 by 24 canvas. With 7-pixel insets, the stretchable centre
	 * of that canvas is 58 by 10 pixels, and the vertical limit of 2.0 corresponds to 48 pixels of
	 * height.
	 */
	public static CustomLazyPainter createSelectedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_SELECTED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createSelectedFocusedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_SELECTED_FOCUSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}
	
	/**
	 * createSelectedMouseOverPainter maps to BACKGROUND_MOUSEOVER_SELECTED (12). The factory names
	 * put Selected first while the constants put it after the interaction word, so match them by
	 * code, not by word order.
	 */
	public static CustomLazyPainter createSelectedMouseOverPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_MOUSEOVER_SELECTED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createSelectedMouseOverFocusedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_MOUSEOVER_SELECTED_FOCUSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createSelectedPressedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_PRESSED_SELECTED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createSelectedPressedFocusedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_PRESSED_SELECTED_FOCUSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	/**
	 * Unselected painters switch to the larger 104 by 33 canvas, whose stretchable centre is 90 by
	 * 19 pixels and whose vertical limit of 2.0 is 66 pixels.
	 */
	public static CustomLazyPainter createDisabledPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_DISABLED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createEnabledPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_ENABLED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createMouseOverPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_MOUSEOVER, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	/**
	 * Focused code 3 uses the 104 by 33 unselected geometry. Like every factory, it builds a new
	 * context, so painters never share one.
	 */
	public static CustomLazyPainter createFocusedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_FOCUSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createPressedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_PRESSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createPressedFocusedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_PRESSED_FOCUSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	public static CustomLazyPainter createMouseOverFocusedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_MOUSEOVER_FOCUSED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(104, 33), false,
								Double.POSITIVE_INFINITY, 2.0));
	}

	/**
	 * Disabled-selected code 14 returns to the 72 by 24 canvas, so its geometry follows the
	 * selected family even though it is declared after the unselected factories. With it, each of
	 * the fourteen codes has exactly one factory.
	 */
	public static CustomLazyPainter createDisabledSelectedPainter(
			Class<? extends AbstractCustomToggleButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass,
				BACKGROUND_DISABLED_SELECTED, CustomPaintContext
						.createNineSquareScaleInstance(new Insets(7, 7, 7, 7),
								new Dimension(72, 24), false,
								Double.POSITIVE_INFINITY, 2.0));
	}
}
