/*
 * Builds lazily created painters for rectangular buttons that draw the same whether or not they
 * have focus. Each static factory passes NimbusUtilities.createLazyPainter this class, a state
 * number and a nine-square scaled paint context built from identical arguments, so the painters
 * differ only in the state number. The overrides send each focused background variant to the
 * matching method without focus, so a focused button looks like an unfocused one in the same
 * default, mouse-over or pressed condition.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import com.renvorio.pacs.listtext.swingx.plaf.nimbus.NimbusUtilities;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Insets;

public class CustomUnfocusedRectButtonPainter extends CustomRectButtonPainter
{
	/**
	 * Creates a new CustomUnfocusedRectButtonPainter instance.
	 */
	public CustomUnfocusedRectButtonPainter( int state, CustomPaintContext ctx )
	{
		// The class adds no fields, so the state and context go to CustomRectButtonPainter
		// unchanged.
		super( state, ctx );
	}

	public static CustomLazyPainter createDefaultPainter()
	{
		// Every factory repeats this context: insets of 7 on each side and a 104 by 33 dimension,
		// with the same remaining arguments; only the state number, here 1, changes from one
		// factory to the next.
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 1,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createDefaultFocusedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 2,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createDefaultMouseOverPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 3,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createDefaultMouseOverFocusedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 4,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createDefaultPressedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 5,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createDefaultPressedFocusedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 6,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createDisabledPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 7,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createEnabledPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 8,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createFocusedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 9,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createPressedPainter()
	{
		// The three factories at the end use states 12 for pressed, 13 for pressed-focused and 11
		// for mouse-over-focused, so their order in the file does not follow their numbers.
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 12,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createPressedFocusedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 13,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	public static CustomLazyPainter createMouseOverFocusedPainter()
	{
		return NimbusUtilities.createLazyPainter( CustomUnfocusedRectButtonPainter.class, 11,
			CustomPaintContext.createNineSquareScaleInstance( new Insets( 7, 7, 7, 7 ), new Dimension( 104, 33 ),
				false, Double.POSITIVE_INFINITY, 2.0 ) );
	}

	@Override
	protected void paintBackgroundDefaultAndFocused(Graphics2D g)
	{
		// Focus is dropped here: a default button that also has focus paints exactly the plain
		// default background.
		paintBackgroundDefault( g );
	}

	@Override
	protected void paintBackgroundMouseOverAndDefaultAndFocused(Graphics2D g)
	{
		// Mouse-over plus default plus focus falls back to mouse-over plus default, so no focus
		// ring is drawn.
		paintBackgroundMouseOverAndDefault( g );
	}

	@Override
	protected void paintBackgroundPressedAndDefaultAndFocused(Graphics2D g)
	{
		// Pressed plus default plus focus falls back to pressed plus default.
		paintBackgroundPressedAndDefault( g );
	}

	@Override
	protected void paintBackgroundFocused(Graphics2D g)
	{
		// A focused button that is not default paints the default background, the same one
		// paintBackgroundDefaultAndFocused ends up in.
		paintBackgroundDefault( g );
	}

	@Override
	protected void paintBackgroundMouseOverAndFocused(Graphics2D g)
	{
		// Mouse-over with focus paints the plain mouse-over background.
		paintBackgroundMouseOver( g );
	}

	@Override
	protected void paintBackgroundPressedAndFocused(Graphics2D g)
	{
		// Pressed with focus paints the plain pressed background.
		paintBackgroundPressed( g );
	}

}
