package com.dordarex.gui.controls.hotregion;

import com.dordarex.jvision.overlay.OutlineFont;
import com.renvorio.hap.pacs.impaxee.awt.OutlineFontCache;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.impaxee.splitsort.I4DProperties;
import com.dordarex.jvision.overlay.OverlayFontConfig;
import com.dordarex.jvision.vis.Vis2;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FourDHotRegion extends HotRegion {

    private Vis2                   vis;
    /**
     * The alpha methods return 255 in every mouse state, so the region is never drawn translucent.
     */
    private static final float     NON_TRANSPARENT = 255;
    /**
     * Shared by all instances and created on the first paint. Its font and colour come from that
     * first call.
     */
    private static OutlineFont     outlineFont;
    /**
     * Its size comes from the image rectangle at the first paint only. Later, larger regions reuse
     * the same buffer.
     */
    private static RGBBufferedImageHolder bufferedImageHolder;


	public FourDHotRegion( Vis2 vis ) {
        this.vis = vis;
    }

    /**
     * Returns alpha value for the case, when the mouse is inside the hotregion,
     * but is not pressed at the moment
     */
	@Override
	protected float getAlphaIn() {
        return NON_TRANSPARENT;
    }

    /** Returns alpha value for the case, when the mouse is pressed inside the hotregion */
	@Override
	protected float getAlphaAction() {
        return NON_TRANSPARENT;
    }

    /** Returns alpha value for the case, when the hotregion is disabled */
	@Override
	protected float getAlphaDisabled() {
        return NON_TRANSPARENT;
    }

	@Override
	public void paint( Graphics g ) {
        super.paint( g );
        draw4DTemporalIndex( g );
    }

    @Override
	boolean is4DHotRegion() {
        return true;
    }

    private void draw4DTemporalIndex( Graphics g ) {

        final IDisplayPlugin displayPlugin = vis.getVisDisplay().getData().getDisplayPlugin();
        // Drawn only for the region named "4D_TEMPORAL" on 4D data, and only while hot regions are
        // shown inside the image.
        if( vis.is4D() && "4D_TEMPORAL".equals( getName() ) //$NON-NLS-1$
                && displayPlugin.getMouseModeInfo().areHotRegionsInside() ) {
			Rectangle rect = calculateImageRectangle();
        	final Rectangle r = new Rectangle();
        	// r starts at the bottom-right corner of the image rectangle, so moving it back by the
        	// text size anchors the label there.
        	r.x = rect.x + rect.width;
        	r.y = rect.y + rect.height;
        	r.width = rect.width;
        	r.height = rect.height;

            // Set the foreground color
            Color oldColor = g.getColor();
            g.setColor( Vis2.LIGHT_BLUE );

            // lazily create the shared outline font and its image buffer
			if( outlineFont == null ) {
				final Font oldFont = g.getFont();
				g.setFont( OverlayFontConfig.displayFont );
				outlineFont = new OutlineFontCache( 1, Vis2.LIGHT_BLUE ).getOutlineFont( g.getFont(),
						g.getFontMetrics() );
				final BufferedImage bufferedImage = new BufferedImage( r.width, r.height, BufferedImage.TYPE_INT_ARGB );
				bufferedImageHolder = new RGBBufferedImageHolder( bufferedImage );
				g.setFont( oldFont );
			}

			final FontMetrics fontMetrics = outlineFont.getFontMetrics();
            final I4DProperties props = displayPlugin.get4DProperties();
            // The secondary index is zero-based and is shown one-based, e.g. index 2 of 5 runs
            // reads "3/5".
            String text = Integer.toString( props.getSecondaryIndex() + 1 ) + "/"
                    + Integer.toString( props.getNumberOf4DRuns() ); //$NON-NLS-1$

            int w = fontMetrics.stringWidth( text );
            int h = fontMetrics.getHeight();

            // Move the text into the bottom right corner of the image
            r.x = r.x - w;
            r.y = r.y - h;

			// The buffer is shared, so it is cleared before drawing to remove the previous label.
			bufferedImageHolder.clear();
			outlineFont.drawBytes( text.toCharArray(), bufferedImageHolder, 0, h - 4 );
            // paint a black/blue rectangular background behind the text
            g.setColor( Color.BLACK );
            g.fillRect( r.x - 2, r.y - 3, w + 5, h + 2 );
            g.setColor( Vis2.LIGHT_BLUE );
            g.drawRect( r.x - 2, r.y - 3, w + 5, h + 2 );
            // Two nested outlines give a two-pixel blue frame around the black box.
            g.drawRect( r.x - 3, r.y - 4, w + 7, h + 4 );
			g.drawImage( bufferedImageHolder.image, r.x - 1, r.y, null );
            g.setColor( oldColor );
        }
    }
}
