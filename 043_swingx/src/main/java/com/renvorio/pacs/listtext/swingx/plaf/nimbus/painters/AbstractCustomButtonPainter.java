/*
 * Supplies button background painters for a Nimbus look and feel. Each static factory pairs one of
 * thirteen state codes with a fresh nine-square-scale paint context and passes the painter class
 * to NimbusUtilities.createLazyPainter, giving a CustomLazyPainter that can be stored as a UI
 * default. A concrete subclass receives the state code through its constructor and keeps it in the
 * protected state field, so one class can draw every button state by checking that value. All
 * thirteen factories use the same geometry, so only the state code differs between them.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import com.renvorio.pacs.listtext.swingx.plaf.nimbus.NimbusUtilities;

import java.awt.Dimension;
import java.awt.Insets;

public abstract class AbstractCustomButtonPainter extends AbstractCustomRegionPainter {
	/**
	 * State codes 1 to 13 are distinct within this class, so a subclass can switch on state. They
	 * overlap the toggle button painter's codes with other meanings (BACKGROUND_DISABLED is 7 here
	 * but 1 there), so a code only means something within the painter family it came from.
	 */
	public static final int BACKGROUND_DEFAULT = 1;
    public static final int BACKGROUND_DEFAULT_FOCUSED = 2;
    public static final int BACKGROUND_MOUSEOVER_DEFAULT = 3;
    public static final int BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED = 4;
    public static final int BACKGROUND_PRESSED_DEFAULT = 5;
    public static final int BACKGROUND_PRESSED_DEFAULT_FOCUSED = 6;
    public static final int BACKGROUND_DISABLED = 7;
    public static final int BACKGROUND_ENABLED = 8;
    public static final int BACKGROUND_FOCUSED = 9;
    public static final int BACKGROUND_MOUSEOVER = 10;
    public static final int BACKGROUND_MOUSEOVER_FOCUSED = 11;
    public static final int BACKGROUND_PRESSED = 12;
    public static final int BACKGROUND_PRESSED_FOCUSED = 13;
    
    /**
     * Set once by the constructor from the code the factory chose. This class never reads it, so
     * interpreting it is left to subclasses.
     */
    protected int state;
    
	/**
	 * Subclasses built by a lazy painter need a constructor with exactly this (int,
	 * CustomPaintContext) shape, because CustomLazyPainter looks up that signature by reflection.
	 */
	protected AbstractCustomButtonPainter(int state, CustomPaintContext ctx) {
		super(ctx);
		this.state = state;
	}
	
	/**
	 * Default button painter. The context keeps 7-pixel borders on every side of a 104 by 33
	 * design canvas fixed while the centre stretches, is not inverted, and has no horizontal scale
	 * limit and a vertical limit of 2.0. For example, a 66-pixel-tall button is the full vertical
	 * factor of 2.0 against the 33-pixel canvas. A new Insets and Dimension are made on every
	 * call, so no two painters share these objects.
	 */
	public static CustomLazyPainter createDefaultPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_DEFAULT, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createDefaultFocusedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_DEFAULT_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createMouseOverPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_MOUSEOVER, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	/**
	 * The names swap word order. createDefaultMouseOverPainter yields BACKGROUND_MOUSEOVER_DEFAULT
	 * (3), while createMouseOverPainter above yields BACKGROUND_MOUSEOVER (10).
	 */
	public static CustomLazyPainter createDefaultMouseOverPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_MOUSEOVER_DEFAULT, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createDefaultMouseOverFocusedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_MOUSEOVER_DEFAULT_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createDefaultPressedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_PRESSED_DEFAULT, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createDefaultPressedFocusedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_PRESSED_DEFAULT_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	/**
	 * Disabled state code 7. The painter class must extend this class, so a toggle button painter
	 * cannot be passed here even though both share the same base region painter.
	 */
	public static CustomLazyPainter createDisabledPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_DISABLED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createEnabledPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_ENABLED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createFocusedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createPressedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_PRESSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	public static CustomLazyPainter createPressedFocusedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_PRESSED_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
	
	/**
	 * The mouse-over focused code 11 gets the same 104 by 33 nine-square geometry, which leaves
	 * every constant declared above with exactly one factory.
	 */
	public static CustomLazyPainter createMouseOverFocusedPainter(Class<? extends AbstractCustomButtonPainter> painterClass) {
		return NimbusUtilities.createLazyPainter(painterClass, BACKGROUND_MOUSEOVER_FOCUSED, CustomPaintContext.createNineSquareScaleInstance(new Insets(7, 7, 7, 7), new Dimension(104, 33), false, Double.POSITIVE_INFINITY, 2.0));
	}
}
