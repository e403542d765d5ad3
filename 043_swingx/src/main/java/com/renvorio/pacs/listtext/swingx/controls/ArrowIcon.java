/*
 * Draws a solid triangle in a fixed color inside a width by height box, and the icon size is
 * exactly that box. The factory methods pick the direction; without explicit sizes they swap the
 * defaults, so horizontal arrows are tall and narrow.
 */
package com.renvorio.pacs.listtext.swingx.controls;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.Icon;

/**
 * Filled triangle pointing up, down, left or right, in one color. Without a size, up and down
 * arrows are 8 x 4 pixels, left and right arrows 4 x 8 pixels.
 */
public class ArrowIcon implements Icon {

	private static final int DEFAULT_LENGTH = 8;
	private static final int DEFAULT_DEPTH = 4;

	/**
	 * Instances come only from the factory methods, which fix the direction and size.
	 */
	private enum Direction {
		UP, DOWN, LEFT, RIGHT
	}

	private final Direction direction;
	private final Color color;
	private final int width;
	private final int height;

	private ArrowIcon(Direction direction, Color color, int width, int height) {
		this.direction = direction;
		this.color = color;
		this.width = width;
		this.height = height;
	}

	public static Icon getUpArrowIcon(Color color) {
		return getUpArrowIcon(color, DEFAULT_LENGTH, DEFAULT_DEPTH);
	}

	public static Icon getUpArrowIcon(Color color, int width, int height) {
		return new ArrowIcon(Direction.UP, color, width, height);
	}

	public static Icon getDownArrowIcon(Color color) {
		return getDownArrowIcon(color, DEFAULT_LENGTH, DEFAULT_DEPTH);
	}

	public static Icon getDownArrowIcon(Color color, int width, int height) {
		return new ArrowIcon(Direction.DOWN, color, width, height);
	}

	public static Icon getLeftArrowIcon(Color color) {
		// Width is the depth and height is the length, giving 4 x 8 for left and right arrows.
		return getLeftArrowIcon(color, DEFAULT_DEPTH, DEFAULT_LENGTH);
	}

	public static Icon getLeftArrowIcon(Color color, int width, int height) {
		return new ArrowIcon(Direction.LEFT, color, width, height);
	}

	public static Icon getRightArrowIcon(Color color) {
		return getRightArrowIcon(color, DEFAULT_DEPTH, DEFAULT_LENGTH);
	}

	public static Icon getRightArrowIcon(Color color, int width, int height) {
		return new ArrowIcon(Direction.RIGHT, color, width, height);
	}

	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		// Works on a copy so the antialiasing and color do not leak into the caller's Graphics.
		// The copy is released even if painting throws.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g2.setColor(color);
			int[] xs;
			int[] ys;
			switch (direction) {
			case UP:
				// The base runs along the bottom edge and the tip sits at the top center. With the
				// default 8 x 4 the points are (x, y+4), (x+4, y) and (x+8, y+4). Integer division
				// puts the tip of an odd width half a pixel left.
				xs = new int[] { x, x + width / 2, x + width };
				ys = new int[] { y + height, y, y + height };
				break;
			case DOWN:
				xs = new int[] { x, x + width / 2, x + width };
				ys = new int[] { y, y + height, y };
				break;
			case LEFT:
				xs = new int[] { x + width, x, x + width };
				ys = new int[] { y, y + height / 2, y + height };
				break;
			// RIGHT: the base lies on the left edge and the tip at the middle of the right edge.
			default:
				xs = new int[] { x, x + width, x };
				ys = new int[] { y, y + height / 2, y + height };
				break;
			}
			g2.fillPolygon(xs, ys, 3);
		} finally {
			g2.dispose();
		}
	}

	@Override
	public int getIconWidth() {
		return width;
	}

	@Override
	public int getIconHeight() {
		return height;
	}
}
