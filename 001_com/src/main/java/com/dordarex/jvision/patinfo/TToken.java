/*
 * An AWT component that draws a token by handing painting to its TokenData. The constructor
 * registers the given listener with that data. Preferred and minimum sizes are a fixed 64 by 64,
 * while getSize reports the token's own width and height.
 */
package com.dordarex.jvision.patinfo;

import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

/**
 ***************************************************************************
 ** display a token
 */
public class TToken extends Component
{
	/**
	 * One static Dimension instance is returned by both size getters.
	 */
	private static Dimension dim = new Dimension(64, 64);
	private TokenData tokenData;

	public TToken(TokenData tokenData, TokenListener listener)
	{
		this.tokenData = tokenData;
		tokenData.addTokenListener(listener);
	}

    public TokenData getTokenData()
    {
        return tokenData;
    }

    public Dimension getPreferredSize()
	{
		return dim;
	}

	public Dimension getMinimumSize()
	{
		return dim;
	}

	public Dimension getSize()
	{
		// Taken from the token data, not from the component's bounds.
		return new Dimension(tokenData.getWidth(), tokenData.getHeight());
	}

	private void paintImage(Graphics g, int x, int y, int w, int h,TokenListener listener)
	{
		tokenData.paintToken(g, x, y, w, h, listener);
	}

	public void paint(Graphics g)
	{
		Dimension prefSize = getPreferredSize();
		try
		{
			// Always paints at the 64 by 64 preferred size with no listener; any exception is
			// swallowed, leaving the area unpainted.
			paintImage(g, 0, 0, prefSize.width, prefSize.height,null);
		}
		catch (Exception e)
		{
		}
	}
}
