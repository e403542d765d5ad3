package com.renvorio.pacs.listtext.swingx.plaf.synth;

import com.renvorio.pacs.listtext.swingx.controls.ArrowIcon;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.SwingConstants;
import javax.swing.plaf.synth.ColorType;
import javax.swing.plaf.synth.SynthContext;
import javax.swing.plaf.synth.SynthPainter;

/**
 * Arrow of Synth's own arrow buttons (spinners, combo boxes, scroll bars) in the nice themes, which draw them only
 * through a painter: a triangle in the button's foreground, the theme's text colour, centred on the button.
 *
 */
public class NiceArrowButtonPainter extends SynthPainter {

	@Override
	public void paintArrowButtonForeground(final SynthContext context, final Graphics g, final int x, final int y,
			final int w, final int h, final int direction) {
		final Color color = context.getStyle().getColor(context, ColorType.FOREGROUND);
		final Icon arrow;
		// EAST and any other direction get the right arrow.
		switch (direction) {
			case SwingConstants.NORTH:
				arrow = ArrowIcon.getUpArrowIcon(color);
				break;
			case SwingConstants.SOUTH:
				arrow = ArrowIcon.getDownArrowIcon(color);
				break;
			case SwingConstants.WEST:
				arrow = ArrowIcon.getLeftArrowIcon(color);
				break;
			default:
				arrow = ArrowIcon.getRightArrowIcon(color);
				break;
		}
		// This is centred with integer division: w 15 and an icon of width 7 give an offset of 4.
		arrow.paintIcon(context.getComponent(), g, x + (w - arrow.getIconWidth()) / 2,
				y + (h - arrow.getIconHeight()) / 2);
	}

}
