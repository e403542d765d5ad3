package com.renvorio.pacs.listtext.swingx.plaf.synth;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.plaf.metal.MetalCheckBoxIcon;

/**
 * Check box icon of the nice themes: the tick of an enabled check box is drawn in the check box's foreground, the
 * theme's text colour, instead of the Metal theme's dark control colour.
 *
 */
public class NiceCheckBoxIcon extends MetalCheckBoxIcon {

	@Override
	protected void drawCheck(final Component c, final Graphics g, final int x, final int y) {
		// A disabled check box keeps the colour already set on the graphics.
		if (c.isEnabled()) {
			g.setColor(c.getForeground());
		}
		super.drawCheck(c, g, x, y);
	}

}
