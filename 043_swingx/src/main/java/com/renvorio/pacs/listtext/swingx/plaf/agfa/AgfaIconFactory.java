/*
 * Builds the icons this look and feel draws and registers them in the UIManager defaults under
 * string keys. Most are painted in code at a requested edge length, while a few are loaded from
 * bundled images and scaled. initIcons is the entry point and must run before any component looks
 * these keys up. The painted icons share AbstractIcon, which reports a square size and reads theme
 * colours from UIManager. Most of them pick black or white by whether the host component's
 * background counts as bright, so the glyph contrasts with whatever it sits on.
 */
package com.renvorio.pacs.listtext.swingx.plaf.agfa;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.listtext.swingx.util.graphics.IconLoader;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.UIManager;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalIconFactory;

/**
 * Creates Icons for Agfa Look and Feels.
 */
public class AgfaIconFactory extends MetalIconFactory {

	private static final long serialVersionUID = 3112995517141043729L;
	/**
	 * Public edge length in pixels; initIcons does not read it and takes its size only from its
	 * parameter.
	 */
	public static final int BASIC_SIZE = 12;
	/**
	 * Classpath folder for the bundled images; each file name is appended directly, so the
	 * trailing slash is required.
	 */
	private static String iconPath = "/com/renvorio/pacs/listtext/swingx/plaf/basic/icons/";

	/**
	 * Each call overwrites the defaults for these keys, so calling it again with another size
	 * rescales every registered icon. Components that already fetched an icon keep the old
	 * instance.
	 */
	public static void initIcons(int size) {
		UIManager.put("Tree.expandedIcon", new TreeExpandedIcon(size));
		UIManager.put("Tree.collapsedIcon", new TreeCollapsedIcon(size));
		UIManager.put("window.expanded", new WindowExpandedIcon(size));
		UIManager.put("window.collapsed", new WindowCollapsedIcon(size));
		UIManager.put("cancel.lta", getCancelIcon(size));

		UIManager.put("Common.triangleupIcon", new TriangleUpIcon(size));
		UIManager.put("Common.triangledownIcon", new TriangleDownIcon(size));
		UIManager.put("Common.triangleleftIcon", new TriangleLeftIcon(size));
		UIManager.put("Common.trianglerightIcon", new TriangleRightIcon(size));

		UIManager.put("triangle.up.filled", new FilledTriangleUpIcon(size));
		UIManager.put("triangle.down.filled", new FilledTriangleDownIcon(size));
		UIManager.put("triangle.up.halffilled", new HalfFilledTriangleUpIcon(size));
		UIManager.put("triangle.down.halffilled", new HalfFilledTriangleDownIcon(size));
		UIManager.put("triangle.left.filled", new FilledTriangleLeftIcon(size));
		UIManager.put("triangle.right.filled", new FilledTriangleRightIcon(size));

		// The circle is kept 4 pixels smaller than the other glyphs: size 12 gives an 8 by 8
		// circle.
		UIManager.put("circle.filled", new FilledCircleIcon(size - 4));

		UIManager.put("stop.enabled", new RedSquareIcon(size));
		UIManager.put("stop.disabled", new GraySquareIcon(size));

		UIManager.put("calendar", IconLoader.loadScaledIcon(iconPath + "calendar.gif", size, size));
		// The loading animation is ten times the base size, so 12 gives 120 by 120 pixels.
		UIManager.put("image.loading", IconLoader.loadScaledIcon(iconPath + "loading.gif", size * 10, size * 10));

		// The four sync icons ignore size and use a fixed base of 22 passed through
		// GUI.getScaledInt.
		UIManager.put("sync",
				IconLoader.loadScaledIcon(iconPath + "in_sync.png", GUI.getScaledInt(22), GUI.getScaledInt(22)));
		UIManager.put("desync",
				IconLoader.loadScaledIcon(iconPath + "de_sync.png", GUI.getScaledInt(22), GUI.getScaledInt(22)));
		UIManager.put("synctext",
				IconLoader.loadScaledIcon(iconPath + "sync_text.png", GUI.getScaledInt(22), GUI.getScaledInt(22)));
		UIManager.put("syncimg",
				IconLoader.loadScaledIcon(iconPath + "sync_img.png", GUI.getScaledInt(22), GUI.getScaledInt(22)));
	}

	/**
	 * Loads cancel_mono.gif scaled to size by size; initIcons uses it for "cancel.lta", and it is
	 * public so callers can get the same image at another size.
	 */
	public static Icon getCancelIcon(int size) {
		return IconLoader.loadScaledIcon(iconPath + "cancel_mono.gif", size, size);
	}

	/**
	 * Square icon base: width and height both equal size. Implementing UIResource marks the
	 * registered values as look-and-feel defaults, which Swing replaces when the look and feel
	 * changes.
	 */
	private static abstract class AbstractIcon implements Icon, UIResource, Serializable {
		protected int size;

		public AbstractIcon(int size) {
			super();
			this.size = size;
		}

		public int getIconWidth() {
			return size;
		}

		public int getIconHeight() {
			return size;
		}

		/**
		 * These colours are read from UIManager on every paint, so a theme change takes effect
		 * without rebuilding icons; UIManager.getColor returns null when a key is unset.
		 */
		protected Color getWhite() {
			return UIManager.getColor("color.white");
		}

		protected Color getBlack() {
			return UIManager.getColor("color.black");
		}

		protected Color getControl() {
			return UIManager.getColor("control");
		}
	}

	/**
	 * Icon -, color reverse black/white on bright background
	 */
	public static class TreeExpandedIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		/**
		 * Stores size minus 2, so with 12 both the reported size and the painted box are 10.
		 */
		public TreeExpandedIcon(int size) {
			super(size - 2);
		}

		/**
		 * Paints a background square, an outline and a horizontal minus stroke. With stored size
		 * 10 the box spans x to x+9 and the stroke runs at y+5 from x+2 to x+7. When the component
		 * has no background, the "control" colour is used instead.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			g.fillRect(x, y, size - 1, size - 1);
			// On a bright background the stroke is a lightened black, otherwise a darkened white,
			// which softens the contrast a little.
			Color color = ColorUtils.isBright(backgroundColor) ? getBlack().brighter() : getWhite().darker();
			g.setColor(color);
			g.drawRect(x, y, size - 1, size - 1);
			g.setColor(color);
			g.drawLine(x + 2, y + size / 2, x + (size - 3), y + size / 2);
		}
	}

	/**
	 * Icon +, color reverse black/white on bright background
	 */
	public static class TreeCollapsedIcon extends TreeExpandedIcon {

		private static final long serialVersionUID = 1L;

		/**
		 * Passes size through unchanged; the 2-pixel reduction happens once in the parent
		 * constructor, so both tree icons end up the same size.
		 */
		public TreeCollapsedIcon(int size) {
			super(size);
		}

		/**
		 * Reuses the minus drawing, then adds a vertical stroke in the colour the parent left set
		 * on the Graphics. With size 10 it runs at x+5 from y+2 to y+7 and crosses the minus to
		 * form a plus.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			super.paintIcon(c, g, x, y);
			g.drawLine(x + size / 2, y + 2, x + size / 2, y + (size - 3));
		}
	}

	/**
	 * Icon window frame with title bar, color reverse black/white on bright background
	 */
	public static class WindowExpandedIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public WindowExpandedIcon(int size) {
			super(size);
		}

		/**
		 * Draws a window outline with a solid 2-pixel title bar. It calls isBright with a
		 * threshold of 0.85 instead of the one-argument form the tree icons use.
		 */
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			Color foregroundColor = ColorUtils.isBright(backgroundColor, 0.85) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			// For size 12 the outline covers x+1 to x+11, and the title bar fills rows y+2 and y+3
			// across 10 pixels.
			g.drawRect(x + 1, y + 1, size - 2, size - 2);
			g.fillRect(x + 1, y + 2, size - 2, 2);
		}
	}

	/**
	 * Icon horizontal bar, color reverse black/white on bright background
	 */
	public static class WindowCollapsedIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public WindowCollapsedIcon(int size) {
			super(size);
		}

		/**
		 * Draws only a 3-pixel-high bar near the vertical middle: for size 12 it fills rows y+4 to
		 * y+6 from x+1, 10 pixels wide.
		 */
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			Color backgroundColor = c.getBackground();
			Color foregroundColor = ColorUtils.isBright(backgroundColor, 0.85) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			g.fillRect(x + 1, y + size / 2 - 2, size - 2, 3);
		}
	}

	/**
	 * Icon "Triangle pointing down", color reverse black/white on bright background
	 */
	public static class FilledTriangleDownIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public FilledTriangleDownIcon(int size) {
			super(size);
		}

		/**
		 * All triangles are centred at size/2 and reach size/3 from the centre. For size 12
		 * (centre 6, reach 4) this one fills (x+2,y+2), (x+6,y+10), (x+10,y+2). Because integer
		 * division is used, odd sizes sit half a pixel left and up of true centre.
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor, 0.6f) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.fillPolygon(new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy - d },
					3);
		}
	}

	/**
	 * Icon "Triangle pointing down" drawn with a double outline, color reverse black/white on bright background
	 */
	private static class HalfFilledTriangleDownIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public HalfFilledTriangleDownIcon(int size) {
			super(size);
		}

		/**
		 * Draws the down triangle outline twice, the second inset by one pixel, giving a
		 * two-pixel-thick outline instead of a fill. For size 12 the outer outline is (2,2),
		 * (6,10), (10,2) and the inner one is (3,3), (6,9), (9,3), relative to x and y.
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.drawPolygon(new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy - d },
					3);
			g.drawPolygon(new int[] { x + cx - d + 1, x + cx, x + cx + d - 1 },
					new int[] { y + cy - d + 1, y + cy + d - 1, y + cy - d + 1 }, 3);
		}
	}

	private static class FilledTriangleLeftIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public FilledTriangleLeftIcon(int size) {
			super(size);
		}

		/**
		 * Unlike the icons above, it uses the fixed Color.black and Color.white rather than the
		 * theme colours. For size 12 the tip is at (x+2,y+6) and the base is the vertical edge at
		 * x+10 from y+2 to y+10.
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = UIManager.getColor("control");
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor, 0.6f) ? Color.black : Color.white;
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.fillPolygon(new int[] { x + cx - d, x + cx + d, x + cx + d }, new int[] { y + cy, y + cy - d, y + cy + d },
					3);
		}
	}

	private static class FilledTriangleRightIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public FilledTriangleRightIcon(int size) {
			super(size);
		}

		/**
		 * Mirror of the left triangle: for size 12 the base is at x+2 from y+2 to y+10 and the tip
		 * is at (x+10,y+6).
		 */
		@Override
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = UIManager.getColor("control");
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor, 0.6f) ? Color.black : Color.white;
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.fillPolygon(new int[] { x + cx - d, x + cx - d, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy },
					3);
		}
	}

	/**
	 * Icon "Triangle pointing up", color reverse black/white on bright background
	 */
	public static class FilledTriangleUpIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public FilledTriangleUpIcon(int size) {
			super(size);
		}

		/**
		 * For size 12 the apex is at (x+6,y+2) and the base runs along y+10 from x+2 to x+10. The
		 * 0.6f threshold matches the other filled triangles.
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor, 0.6f) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.fillPolygon(new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy + d, y + cy - d, y + cy + d },
					3);
		}
	}

	/**
	 * Outline-only form of the left triangle with the same vertices; it uses the one-argument
	 * brightness check and fixed black or white.
	 */
	private static class TriangleLeftIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public TriangleLeftIcon(int size) {
			super(size);
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = UIManager.getColor("control");
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? Color.black : Color.white;
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.drawPolygon(new int[] { x + cx - d, x + cx + d, x + cx + d }, new int[] { y + cy, y + cy - d, y + cy + d },
					3);
		}
	}

	/**
	 * Outline-only form of the right triangle, with the same vertices as the filled version.
	 */
	private static class TriangleRightIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public TriangleRightIcon(int size) {
			super(size);
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = UIManager.getColor("control");
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? Color.black : Color.white;
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.drawPolygon(new int[] { x + cx - d, x + cx - d, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy },
					3);
		}
	}

	/**
	 * Icon "Triangle pointing down", color reverse black/white on bright background
	 */
	private static class TriangleDownIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public TriangleDownIcon(int size) {
			super(size);
		}

		/**
		 * Outline-only down triangle. It uses the theme black and white with the one-argument
		 * brightness check.
		 */
		public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.drawPolygon(new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy - d },
					3);
		}
	}

	/**
	 * Icon "Triangle pointing up", color reverse black/white on bright background
	 */
	private static class TriangleUpIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public TriangleUpIcon(int size) {
			super(size);
		}

		/**
		 * Outline-only up triangle with the same vertices as FilledTriangleUpIcon.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.drawPolygon(new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy + d, y + cy - d, y + cy + d },
					3);
		}
	}

	/**
	 * Icon "Triangle pointing up" drawn with a double outline, color reverse black/white on bright background
	 */
	private static class HalfFilledTriangleUpIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public HalfFilledTriangleUpIcon(int size) {
			super(size);
		}

		/**
		 * Same double-outline approach as the half-filled down icon. The inner apex moves down and
		 * the inner base moves up by one pixel: for size 12 it is (3,9), (6,3), (9,9).
		 */
		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			Color backgroundColor = c.getBackground();
			if (backgroundColor == null) {
				backgroundColor = getControl();
			}
			g.setColor(backgroundColor);
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			final int cx = size / 2;
			final int cy = size / 2;
			final int d = size / 3;
			g.drawPolygon(new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy + d, y + cy - d, y + cy + d },
					3);
			g.drawPolygon(new int[] { x + cx - d + 1, x + cx, x + cx + d - 1 },
					new int[] { y + cy + d - 1, y + cy - d + 1, y + cy + d - 1 }, 3);
		}
	}

	/**
	 * Icon Red 3D Square
	 */
	private static class RedSquareIcon extends SquareIcon {

		private static final long serialVersionUID = 1L;

		/**
		 * Fixed red square, registered under "stop.enabled".
		 */
		public RedSquareIcon(int size) {
			super(Color.RED, size);
		}
	}

	/**
	 * Icon Gray 3D Square
	 */
	private static class GraySquareIcon extends SquareIcon {

		private static final long serialVersionUID = 1L;

		/**
		 * Fixed grey square, registered under "stop.disabled".
		 */
		public GraySquareIcon(int size) {
			super(Color.GRAY, size);
		}
	}

	/**
	 * Icon 3D Square filled with a given color
	 */
	private static class SquareIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;
		/**
		 * Set once at construction; the square ignores the component's background and brightness.
		 */
		private Color fillColor;

		public SquareIcon(Color fillColor, int size) {
			super(size);
			this.fillColor = fillColor;
		}

		@Override
		public void paintIcon(Component c, Graphics g, int x, int y) {
			// The Graphics colour is saved and restored so the caller's later painting is not
			// tinted by the fill colour.
			Color oldColor = g.getColor();
			g.setColor(fillColor);
			// With raised set to true, fill3DRect shades the edges from the current colour to give
			// a raised look, and it covers the full size by size area.
			g.fill3DRect(x, y, size, size, true);
			g.setColor(oldColor);
		}
	}

	private static class FilledCircleIcon extends AbstractIcon {

		private static final long serialVersionUID = 1L;

		public FilledCircleIcon(int size) {
			super(size);
		}

		/**
		 * Fills a circle of the constructed diameter in black or white chosen by the background's
		 * brightness, then restores the Graphics colour it found.
		 */
		public void paintIcon(Component c, Graphics g, int x, int y) {
			final Color oldColor = g.getColor();
			final Color backgroundColor = c.getBackground();
			final Color foregroundColor = ColorUtils.isBright(backgroundColor) ? getBlack() : getWhite();
			g.setColor(foregroundColor);
			g.fillOval(x, y, size, size);
			g.setColor(oldColor);
		}
	}

}
