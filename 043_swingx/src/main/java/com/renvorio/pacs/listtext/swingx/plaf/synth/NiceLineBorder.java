/*
 * Paints a border as up to four filled strips, one per side, and draws a side only when its color
 * is non-null and its thickness is above zero, so sides left at zero or null stay open.
 * NiceBorderColor holds the four side colors and NiceBorderThickness the four side widths. The
 * thickness object also serves as the border insets, so the space reserved around the component
 * matches the painted widths.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.Border;

/**
 * A Border that is "open" to all sides other than where the border thickness differs from 0.
 *
 */
public class NiceLineBorder implements Border {

	public static class NiceBorderColor {
		private Color top;
		private Color left;
		private Color bottom;
		private Color right;

		public NiceBorderColor(Color color) {
			this(color, color, color, color);
		}

		public NiceBorderColor(Color top, Color left, Color bottom, Color right) {
			this.top = top;
			this.left = left;
			this.bottom = bottom;
			this.right = right;
		}

		public Color getTop() {
			return top;
		}

		public Color getLeft() {
			return left;
		}

		public Color getBottom() {
			return bottom;
		}

		public Color getRight() {
			return right;
		}

		/**
		 * Returns the first non-null side color in the order top, left, bottom, right, or null
		 * when all four are null; e.g. colors (null, red, blue, null) yield red.
		 */
		public Color getColor() {
			if (top != null)
				return top;
			if (left != null)
				return left;
			if (bottom != null)
				return bottom;
			if (right != null)
				return right;
			return null;
		}

		/**
		 * Replaces each side color with one of the same RGB but the given alpha; a value outside 0
		 * to 255 returns early and leaves the colors as they were, so the Color constructor never
		 * sees it.
		 */
		public void applyAlpha(int alpha) {
			if (alpha < 0 || alpha > 255)
				return;

			top = new Color(top.getRed(), top.getGreen(), top.getBlue(), alpha);
			left = new Color(left.getRed(), left.getGreen(), left.getBlue(), alpha);
			bottom = new Color(bottom.getRed(), bottom.getGreen(), bottom.getBlue(), alpha);
			right = new Color(right.getRed(), right.getGreen(), right.getBlue(), alpha);
		}
	}

	/**
	 * Uses the public top, left, bottom and right fields of Insets, so the same object can be
	 * returned directly from getBorderInsets.
	 */
	public static class NiceBorderThickness extends Insets {
		public NiceBorderThickness(int thickness) {
			this(thickness, thickness, thickness, thickness);
		}

		public NiceBorderThickness(int top, int left, int bottom, int right) {
			super(top, left, bottom, right);
		}

		public int getTop() {
			return top;
		}

		public int getLeft() {
			return left;
		}

		public int getBottom() {
			return bottom;
		}

		public int getRight() {
			return right;
		}
	}

	private final NiceBorderColor borderColor;
	private final NiceBorderThickness borderThickness;

	public NiceLineBorder(NiceBorderColor color, NiceBorderThickness thickness) {
		this.borderColor = color;
		this.borderThickness = thickness;
	}

	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// The graphics color is saved here and restored at the end, so the caller's later drawing
		// is not tinted by the last side color.
		Color oldColor = g.getColor();
		int thickness;
		Color color;

		// Sides are painted top, left, right, bottom; where strips overlap at the corners the
		// later side wins, so the bottom color covers both bottom corners.
		thickness = borderThickness.getTop();
		color = borderColor.getTop();
		if (color != null && thickness > 0) {
			g.setColor(color);
			g.fillRect(x, y, width, thickness);
		}
		thickness = borderThickness.getLeft();
		color = borderColor.getLeft();
		if (color != null && thickness > 0) {
			g.setColor(color);
			g.fillRect(x, y, thickness, height);
		}
		// The right strip starts thickness pixels before the right edge; with x 0, width 100 and
		// thickness 2 it covers columns 98 and 99.
		thickness = borderThickness.getRight();
		color = borderColor.getRight();
		if (color != null && thickness > 0) {
			g.setColor(color);
			g.fillRect(x + width - thickness, y, thickness, height);
		}
		thickness = borderThickness.getBottom();
		color = borderColor.getBottom();
		if (color != null && thickness > 0) {
			g.setColor(color);
			g.fillRect(x, y + height - thickness, width, thickness);
		}

		g.setColor(oldColor);
	}

	@Override
	public Insets getBorderInsets(Component c) {
		return borderThickness;
	}

	@Override
	public boolean isBorderOpaque() {
		return true;
	}
}
