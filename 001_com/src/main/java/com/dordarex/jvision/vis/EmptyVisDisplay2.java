/*
 * Placeholder shown in a screen while the real display is detached. It reports no data and no vis
 * entries, and paints a plain background with a centered message and the detach action's icon.
 * Because hasData returns false, DetachDisplay.perform only reattaches when the placeholder is the
 * current display and does not detach it.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Collections;
import java.util.List;

import javax.swing.ImageIcon;

class EmptyVisDisplay2 extends VisDisplay2
{

    private ImageIcon icon;

    EmptyVisDisplay2 (final VisScreen2 parent)
    {
        super (parent);
        // The icon comes from the registered detach action, so the placeholder shows the same
        // symbol as that action.
        icon = (ImageIcon) PActionRegistry.getAction (DetachDisplay.ID).getIcon (false);
        setIsDetached (true);

    }

    @Override
    public List<VisData> getVis ()
    {
        return Collections.emptyList ();
    }

    @Override
    public VisData getVis (final int i)
    {
        return null;
    }

    @Override
    public int getVisCount ()
    {
        return 0;
    }

    @Override
    public List<VisData> getVisDatas ()
    {
        return Collections.emptyList ();
    }

    @Override
    public boolean hasData ()
    {
        return false;
    }

    @Override
    public void paint (final Graphics g)
    {
        super.paint (g);
        final Dimension d = getSize ();
        final Font oldFont = g.getFont ();
        final Color oldColor = g.getColor ();

        // Fills the whole area white or black according to the global Vis2.whiteBackground flag,
        // covering what super.paint drew.
        if (Vis2.whiteBackground)
        {
            g.setColor (Color.white);
        }
        else
        {
            g.setColor (Color.black);
        }

        g.fillRect (0, 0, d.width, d.height);
        // The text is then drawn in the color that was set before the fill.
        g.setColor (oldColor);

        // The first pass lowers this to 36, and each later pass takes 2 off until the text fits
        // within 85% of the width. At width 400 the limit is 340 pixels.
        int size = 38;

        final String t = Messages.getString ("EmptyVisDisplay2.DetachedScreen"); //$NON-NLS-1$

        // shrink the font until the text fits into 85% of the width
        while (true)
        {
            size = size - 2;
            final Font newFont = new Font ("SansSerif", Font.BOLD, size); //$NON-NLS-1$
            g.setFont (newFont);
            final int textWidth = g.getFontMetrics ().stringWidth (t);
            if (d.width * 0.85 >= textWidth)
            {
                break;
            }
        }

        final int textWidth = g.getFontMetrics ().stringWidth (t);

        // The text is centered horizontally at baseline 150 and the icon at top 200; both offsets
        // are fixed from the top whatever the height.
        g.drawString (t, (d.width - textWidth) / 2, 150);
        g.drawImage (icon.getImage (), (d.width - icon.getIconWidth ()) / 2, 200, null);

        g.setFont (oldFont);
    }

}
