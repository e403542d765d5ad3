/*
 * Paints a line border on any subset of the four sides. The insets reserve the thickness only on
 * the sides that are drawn, so layout and painting agree.
 */
package com.renvorio.pacs.listtext.swingx.borders;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.LineBorder;

/**
 * Line border drawn only on the chosen sides. Without a color the line has the foreground color of
 * the component.
 */
@SuppressWarnings("serial")
public class CustomLineBorder extends LineBorder {

	protected boolean leftBorder;
	protected boolean topBorder;
	protected boolean rightBorder;
	protected boolean bottomBorder;

	/**
	 * One pixel line in the component's foreground color.
	 */
	public CustomLineBorder(boolean left, boolean top, boolean right, boolean bottom) {
		this(null, 1, left, top, right, bottom);
	}

	public CustomLineBorder(Color color, int thickness, boolean left, boolean top, boolean right, boolean bottom) {
		super(color, thickness);
		this.leftBorder = left;
		this.topBorder = top;
		this.rightBorder = right;
		this.bottomBorder = bottom;
	}

	/**
	 * Replaces the inherited line color; null makes the border follow the component's foreground
	 * color again at the next paint.
	 */
	public void setLineColor(Color lineColor) {
		this.lineColor = lineColor;
	}

	@Override
	public Insets getBorderInsets(Component c) {
		// A fresh Insets is built on each call, so callers may modify the result.
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	@Override
	public Insets getBorderInsets(Component c, Insets insets) {
		insets.left = leftBorder ? thickness : 0;
		insets.top = topBorder ? thickness : 0;
		insets.right = rightBorder ? thickness : 0;
		insets.bottom = bottomBorder ? thickness : 0;
		return insets;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Color oldColor = g.getColor();
		g.setColor(lineColor != null ? lineColor : c.getForeground());
		// The thickness is built from one-pixel lines stepping inward. With thickness 2 the left
		// side draws columns x and x+1, and the right side draws x+width-1 and x+width-2.
		for (int i = 0; i < thickness; i++) {
			if (leftBorder) {
				g.drawLine(x + i, y, x + i, y + height - 1);
			}
			if (topBorder) {
				g.drawLine(x, y + i, x + width - 1, y + i);
			}
			if (rightBorder) {
				g.drawLine(x + width - 1 - i, y, x + width - 1 - i, y + height - 1);
			}
			if (bottomBorder) {
				g.drawLine(x, y + height - 1 - i, x + width - 1, y + height - 1 - i);
			}
		}
		// Restores the caller's color so later painting on the same Graphics is unaffected.
		g.setColor(oldColor);
	}
}
