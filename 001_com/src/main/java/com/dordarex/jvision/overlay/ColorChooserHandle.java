/*
 * Paints a small six-colour disc to the left of its point, but only while the parent text overlay
 * reports non-editable text, and tests whether a mouse press falls in a square around that point.
 * Disc size and hit square both come from one scaled constant.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.base.swing.util.GUI;

import java.awt.Color;
import java.awt.Graphics;

public class ColorChooserHandle extends PresentationHandle {
	
	private static final int COLOR_CHOOSER_SIZE = GUI.getScaledDiagnosticInt(11);
	
	private static final Color RED = new Color(237,28,36);
	private static final Color ORANGE = new Color(255,127,39);
	private static final Color YELLOW = new Color(255,223,0);
	private static final Color GREEN = new Color(33,177,44);
	private static final Color BLUE = new Color(53,70,225);
	private static final Color VIOLET = new Color(158,51,193);
	
	private TextOverlay parent;
	
	public ColorChooserHandle(TextOverlay parent, int x, int y) {
		super(x,y);
		this.parent = parent;
	}

	@Override
	public void paint(Graphics g) {
		if(parent.hasNonEditableText()) {
			Color tmpColor = g.getColor();
			int size = COLOR_CHOOSER_SIZE;
			int xPos = x-size;
			
			// The disc is filled violet first, then five 60-degree arcs from 0 to 300 degrees
			// cover everything except the last sixth, which stays violet; the caller's colour is
			// restored afterwards.
			g.setColor(VIOLET);
			g.fillOval(xPos, y, size, size);
			g.setColor(RED);
			g.fillArc(xPos, y, size, size, 0, 60);
			g.setColor(ORANGE);
			g.fillArc(xPos, y, size, size, 60, 60);
			g.setColor(YELLOW);
			g.fillArc(xPos, y, size, size, 120, 60);
			g.setColor(GREEN);
			g.fillArc(xPos, y, size, size, 180, 60);
			g.setColor(BLUE);
			g.fillArc(xPos, y, size, size, 240, 60);
			
			g.setColor(tmpColor);
		}
	}

	@Override
	public boolean mousePressed(int xm, int ym) {
		// The hit square reaches one size on each side of (x, y), so it is larger than the disc,
		// which covers x - size to x horizontally and y to y + size vertically. It applies even
		// when nothing is painted.
		return (x-COLOR_CHOOSER_SIZE <= xm && xm <= x+COLOR_CHOOSER_SIZE && y-COLOR_CHOOSER_SIZE <= ym && ym <= y+COLOR_CHOOSER_SIZE);
	}

}
