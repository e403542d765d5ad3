/*
 * Holds square icons painted in code rather than loaded from files, each sized by one number used
 * for width and height. While painting, each icon draws in black or white depending on whether
 * ColorUtils.isBright judges the background bright. The background comes from the target
 * component, or from the look-and-feel "control" color when there is no component or it has no
 * background. derive returns a new icon of the same kind at the requested size, which is how
 * StandardIcon produces copies at concrete heights.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.base.swing.icon.PDynamicIcon;
import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.UIManager;
import javax.swing.plaf.UIResource;

public class DynamicIconContainer {

	/**
	 * Only the nested icon classes are used, so the container itself is never instantiated.
	 */
	private DynamicIconContainer() {

	}

	/**
	 * Just a UIResource icon that knows its size.
	 */
	private static abstract class AbstractIcon implements PDynamicIcon, UIResource, Serializable {

		protected int size;

		public AbstractIcon( int size ) {
			this.size = size;
		}

		@Override
		public int getIconWidth() {
			return size;
		}

		@Override
		public int getIconHeight() {
			return size;
		}

		protected Color getWhite() {
			return UIManager.getColor( "color.white" );
		}

		protected Color getBlack() {
			return UIManager.getColor( "color.black" );
		}

		protected Color getControl() {
			return UIManager.getColor( "control" );
		}

		/**
		 * A null component or a null background falls back to the UIManager "control" color.
		 */
		protected Color getBackgroundColor( Component c ) {
			Color backgroundColor = c == null ? null : c.getBackground();
			if ( backgroundColor == null ) {
				backgroundColor = getControl();
			}
			return backgroundColor;
		}
	}

	static class WindowExpandedIcon extends AbstractIcon {
		private static final long serialVersionUID = 1L;

		public WindowExpandedIcon( int size ) {
			super( size );
		}

		@Override
		public PIcon derive( int defaultIconHeight ) {
			return new WindowExpandedIcon( defaultIconHeight );
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y ) {
			Color backgroundColor = getBackgroundColor( c );
			// At threshold 0.85 only quite bright backgrounds get black strokes; all others get
			// white.
			Color foregroundColor = ColorUtils.isBright( backgroundColor, 0.85 ) ? getBlack() : getWhite();
			g.setColor( foregroundColor );
			// With size 16 this outlines a box starting at (x+1, y+1) with width and height 14,
			// then fills a 2-pixel bar along its top edge starting at y+2.
			g.drawRect( x + 1, y + 1, size - 2, size - 2 );
			g.fillRect( x + 1, y + 2, size - 2, 2 );
		}
	}

	static class WindowCollapsedIcon extends AbstractIcon {
		private static final long serialVersionUID = 1L;

		public WindowCollapsedIcon( int size ) {
			super( size );
		}

		@Override
		public PIcon derive( int defaultIconHeight ) {
			return new WindowCollapsedIcon( defaultIconHeight );
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y ) {
			Color backgroundColor = getBackgroundColor( c );
			Color foregroundColor = ColorUtils.isBright( backgroundColor, 0.85 ) ? getBlack() : getWhite();
			g.setColor( foregroundColor );
			// With size 16 the bar starts at y+6, is 3 pixels tall and 14 wide, which is roughly
			// centred vertically.
			g.fillRect( x + 1, y + size / 2 - 2, size - 2, 3 );
		}
	}

	static class FilledTriangleDownIcon extends AbstractIcon {
		private static final long serialVersionUID = 1L;

		public FilledTriangleDownIcon( int size ) {
			super( size );
		}

		@Override
		public PIcon derive( int defaultIconHeight ) {
			return new FilledTriangleDownIcon( defaultIconHeight );
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y ) {
			Color backgroundColor = getBackgroundColor( c );
			Color foregroundColor = ColorUtils.isBright( backgroundColor, 0.6f ) ? getBlack() : getWhite();
			g.setColor( foregroundColor );
			// With size 12, cx = cy = 6 and d = 4, giving points (x+2, y+2), (x+6, y+10) and
			// (x+10, y+2): a triangle pointing down. Integer division makes the shape slightly
			// off-centre for odd sizes.
			int cx = size / 2;
			int cy = size / 2;
			int d = size / 3;
			g.fillPolygon( new int[] { x + cx - d, x + cx, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy - d },
					3 );
		}
	}

	static class FilledTriangleRightIcon extends AbstractIcon {
		private static final long serialVersionUID = 1L;

		public FilledTriangleRightIcon( int size ) {
			super( size );
		}

		@Override
		public PIcon derive( int defaultIconHeight ) {
			return new FilledTriangleRightIcon( defaultIconHeight );
		}

		@Override
		public void paintIcon( Component c, Graphics g, int x, int y ) {
			Color backgroundColor = getBackgroundColor( c );
			// This icon uses the AWT black and white constants rather than the UIManager colors
			// that the other icons use.
			Color foregroundColor = ColorUtils.isBright( backgroundColor, 0.6f ) ? java.awt.Color.black : java.awt.Color.white;
			g.setColor( foregroundColor );
			int cx = size / 2;
			int cy = size / 2;
			int d = size / 3;
			// With size 12 the points are (x+2, y+2), (x+2, y+10) and (x+10, y+6): a triangle
			// pointing right.
			g.fillPolygon( new int[] { x + cx - d, x + cx - d, x + cx + d }, new int[] { y + cy - d, y + cy + d, y + cy }, 3 );
		}
	}

}
