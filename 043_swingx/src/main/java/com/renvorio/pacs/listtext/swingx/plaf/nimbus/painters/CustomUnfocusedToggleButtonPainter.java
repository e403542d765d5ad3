/*
 * Provides toggle button painters whose focused states look identical to their unfocused ones.
 * Each public static factory passes this class object to the inherited helper of the same name and
 * returns its lazy painter. At paint time doPaint first stores the component colors in the
 * inherited field, then switches on the state number and calls one inherited background method.
 * Most focused and unfocused states share a single method.
 */
package com.renvorio.pacs.listtext.swingx.plaf.nimbus.painters;

import java.awt.Graphics2D;

import javax.swing.JComponent;

public class CustomUnfocusedToggleButtonPainter extends CustomToggleButtonPainter
{
	/**
	 * Creates a new CustomUnfocusedToggleButtonPainter instance.
	 */
	protected CustomUnfocusedToggleButtonPainter( int state, CustomPaintContext ctx )
	{
		// Protected, unlike the public constructor of the rect painter, so only subclasses and
		// code in this package can create one directly.
		super( state, ctx );
	}

	public static CustomLazyPainter createSelectedPainter()
	{
		// Overload resolution picks the inherited helper that takes a Class argument, not this
		// method, so there is no recursion.
		return createSelectedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createSelectedFocusedPainter()
	{
		return createSelectedFocusedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createSelectedMouseOverPainter()
	{
		return createSelectedMouseOverPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createSelectedMouseOverFocusedPainter()
	{
		return createSelectedMouseOverFocusedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createSelectedPressedPainter()
	{
		return createSelectedPressedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createSelectedPressedFocusedPainter()
	{
		return createSelectedPressedFocusedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createDisabledPainter()
	{
		return createDisabledPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createEnabledPainter()
	{
		return createEnabledPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createMouseOverPainter()
	{
		return createMouseOverPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createFocusedPainter()
	{
		return createFocusedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createPressedPainter()
	{
		return createPressedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createPressedFocusedPainter()
	{
		return createPressedFocusedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createMouseOverFocusedPainter()
	{
		return createMouseOverFocusedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	public static CustomLazyPainter createDisabledSelectedPainter()
	{
		return createDisabledSelectedPainter( CustomUnfocusedToggleButtonPainter.class );
	}

	@Override
	protected void doPaint( Graphics2D g, JComponent c, int width, int height, Object[] componentColors )
	{
		// Assigned on every call before the switch, so the field holds the current call's colors
		// when the background methods run.
		this.componentColors = componentColors;

		// focused states are painted like their unfocused counterparts
		switch( state )
		{
			// States 1 and 14 are the only ones without a partner: disabled and disabled-selected.
			case 1:
			{
				paintBackgroundDisabled( g );
			}
				break;
			// States 2 and 3 share one background; the pairs 4/5, 6/7, 8/9, 10/11 and 12/13
			// likewise map to one method each.
			case 2:
			case 3:
			{
				paintBackgroundEnabled( g );
			}
				break;
			case 4:
			case 5:
			{
				paintBackgroundMouseOver( g );
			}
				break;
			case 6:
			case 7:
			{
				paintBackgroundPressed( g );
			}
				break;
			case 8:
			case 9:
			{
				paintBackgroundSelected( g );
			}
				break;
			case 10:
			case 11:
			{
				paintBackgroundPressedAndSelected( g );
			}
				break;
			case 12:
			case 13:
			{
				paintBackgroundMouseOverAndSelected( g );
			}
				break;
			case 14:
			{
				paintBackgroundDisabledAndSelected( g );
			}
				break;
			// Any other state, such as 0 or a number above 14, paints nothing.
			default:
				break;
		}

	}
}
