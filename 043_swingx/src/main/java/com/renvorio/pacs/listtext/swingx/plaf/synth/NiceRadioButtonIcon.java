package com.renvorio.pacs.listtext.swingx.plaf.synth;

import java.awt.Component;
import java.awt.Graphics;
import java.io.Serializable;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.metal.MetalIconFactory;

/**
 * Radio button icon of the nice themes: the Metal circle, with the dot of an enabled selected radio button drawn in the
 * radio button's foreground, the theme's text colour, instead of the Metal theme's dark control colour.
 *
 */
public class NiceRadioButtonIcon implements Icon, UIResource, Serializable {

	private final Icon circle = MetalIconFactory.getRadioButtonIcon();

	@Override
	public void paintIcon(final Component c, final Graphics g, final int x, final int y) {
		circle.paintIcon(c, g, x, y);
		// The cast fails for a component that is not an AbstractButton.
		if (c.isEnabled() && ((AbstractButton) c).isSelected()) {
			g.setColor(c.getForeground());
			// Two overlapping rectangles, 4 by 6 and 6 by 4, form a rounded dot from x+3 to x+9
			// and y+3 to y+9.
			g.fillRect(x + 4, y + 3, 4, 6);
			g.fillRect(x + 3, y + 4, 6, 4);
		}
	}

	@Override
	public int getIconWidth() {
		return circle.getIconWidth();
	}

	@Override
	public int getIconHeight() {
		return circle.getIconHeight();
	}

}
