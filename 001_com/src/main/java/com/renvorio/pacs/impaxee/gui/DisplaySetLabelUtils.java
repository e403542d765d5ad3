/*
 * Builds the text label, mapping colour and thumbnail icon that represent a display set or series.
 * Labels join the non-empty rows of a sequence label mapping with a separator, optionally wrapped
 * in HTML. Icons are ImagePanel instances: each paints a frame's token into a square bitmap and
 * listens for token updates to redraw it. On top of the bitmap it can draw a frame count badge, a
 * last-modified border and a caption. Colours fall back to a configured default when the mapping
 * gives none.
 */
package com.renvorio.pacs.impaxee.gui;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.base.data.RawDataContainerTokenCreator;
import com.dordarex.base.data.RawDataContainerTokenData;
import com.dordarex.base.data.TokenData;
import com.dordarex.base.data.TokenListener;
import com.dordarex.base.data.TokenOwner;
import com.dordarex.jvision.main.DisplaySetEvaluable;
import com.dordarex.jvision.overlay.demographics.Mapping;
import com.dordarex.jvision.patinfo.DisplaySetLabel;
import com.dordarex.jvision.patinfo.SeqLabelMapping;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolTip;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class DisplaySetLabelUtils
{
	private static final ALogger LOGGER = ALogger.getLogger(DisplaySetLabelUtils.class);

	private DisplaySetLabelUtils()
	{
		super();
	}

	public static String getLabel(IDisplaySet ds)
	{
		// Wraps the display set so the label mapping can evaluate its attributes.
		return getLabel(new DisplaySetEvaluable(ds));
	}

	public static String getLabel(IEvaluationContext series)
	{
		StringBuilder label = new StringBuilder();
		// HTML wrapping lets Swing labels render the br separators as line breaks.
		label.append("<html>");
		appendLabel(label, series, "<br>");
		label.append("</html>");
		return label.toString();
	}

	/**
	 * Returns the seriesLabel for the passed series w/ the passed <code>separator</code> instead of a <code>br</code>.
	 *
	 * @param series
	 *            the series
	 * @param separator
	 *            the separator
	 * @return the seriesLabel
	 */
	public static String getLabel(IEvaluationContext series, String separator)
	{
		StringBuilder label = new StringBuilder();
		appendLabel(label, series, separator);
		return label.toString();
	}

	private static void appendLabel(StringBuilder label, IEvaluationContext series, String separator)
	{
		SeqLabelMapping slm = new SeqLabelMapping(series);
		slm.updateContent(true, true);
		// Empty rows are skipped, and the separator goes only between kept rows: rows A, empty, B
		// give A<br>B.
		boolean isFirstLine = true;
		for (String mappingRow : slm.getMappingRowsAsStrings())
		{
			if (StringUtils.isNotEmpty(mappingRow))
			{
				if (isFirstLine)
				{
					isFirstLine = false;
				}
				else
				{
					label.append(separator);
				}
				label.append(mappingRow);
			}
		}
	}

	public static Color getMappingColor(IEvaluationContext series)
	{
		Color color = Mapping.getMappingColor(series);
		if (color == null)
			color = getDefaultMappingColor();
		return color;
	}

	static Color getDefaultMappingColor()
	{
		// The config value is taken as a packed RGB int; Color(int) ignores the top byte, so the
		// default is always opaque.
		return new Color((int)Config.impaxee.jvision.MAPPING.MappingColor.get());
	}

	public enum DisplaySetIconFlag{LAST_MODIFIED, FRAME_COUNT_SHOWN};

	public static JComponent getIcon(IDisplaySet ds, DisplaySetIconFlag... flags)
	{
		return getIcon(ds, DisplaySetLabel.tokenSize, null, flags);
	}

	public static JComponent getIcon(IDisplaySet ds, int tokenSize, Supplier<String> description, DisplaySetIconFlag... flags)
	{
		IFrameObjectData[] frames = ds.getObjects();
		IFrameObjectData fod;
		// The token image comes from the first frame or the middle one; with five frames the
		// middle pick is index 2. The display set needs at least one frame here.
		if (Config.impaxee.jvision.SEQLABEL.UseFirstImagesForTokens.get())
		{
			fod = frames[0];
		}
		else
		{
			fod = frames[frames.length / 2];
		}
		return new ImagePanel(fod, ds.getTotalFrameCount(), ds.isDisplayedInImageArea(), Mapping.getMappingColor(new DisplaySetEvaluable(ds)), tokenSize, description, flags);
	}

	public static JComponent getIcon( TokenOwner token, Integer frameCount, DisplaySetIconFlag...flags)
	{
		// Token-based icons have no mapping colour, so the config default is used, and they never
		// draw the in-image-area inner border.
		return new ImagePanel(token, frameCount, false, null, DisplaySetLabel.tokenSize, null, flags);
	}

	private static class ImagePanel extends JPanel implements TokenListener
	{
		/**
		 * Backing bitmap, tokenSize pixels square, replaced on each token change and drawn as the
		 * whole panel content.
		 */
		BufferedImage image;

		private final boolean isLastModified;

		private final boolean isDisplayedInImageArea;

		private final Integer frameCount;

		private static final String FOUR_DIGITS = "0000";

		private static final int PADDING = GUI.getScaledDiagnosticInt(4);

		private final Color foregroundColor;

		private int tokenSize;

		private final Supplier<String> description;

		public ImagePanel( TokenOwner fod, Integer frameCount, boolean isDisplayedInImageArea, Color foreground, int tokenSize, Supplier<String> description, DisplaySetIconFlag... flags)
		{
			isLastModified = ArrayUtils.contains(flags, DisplaySetIconFlag.LAST_MODIFIED);
			// Without FRAME_COUNT_SHOWN the count is dropped, which suppresses the badge in
			// paintComponent.
			this.frameCount = ArrayUtils.contains(flags, DisplaySetIconFlag.FRAME_COUNT_SHOWN) ? frameCount : null;
			this.isDisplayedInImageArea = isDisplayedInImageArea;
			this.foregroundColor = foreground == null ? DisplaySetLabelUtils.getDefaultMappingColor() : foreground;
			this.tokenSize = tokenSize;
			this.description = description; 

			TokenData tk = fod.getTokenData();
			// The first paint passes no listener and just fills the bitmap from whatever token is
			// available now.
			createImage(tk);
			// A non-final token on a frame object is swapped for a raw data container token, which
			// is queued with the shared creator.
			if (!tk.isFinalToken() && fod instanceof IFrameObjectData)
			{
				((IFrameObjectData) fod).setRawDataContainerToken();
				tk = fod.getTokenData();
				if (tk instanceof RawDataContainerTokenData)
				{
					RawDataContainerTokenCreator.getInstance().addTokenData((RawDataContainerTokenData) tk);
				}
			}

			// The second paint passes this panel as the listener, so later token updates reach
			// tokenChanged, which rebuilds and repaints the bitmap.
			paintToken(tk, this);
		}

		@Override
		public void paintComponent(Graphics g1)
		{
			Graphics2D g = (Graphics2D) g1;
			g.drawImage(this.image, 0, 0, this);

			if (isLastModified)
			{
				DisplaySetLabel.paintLastModBorder(g, new Rectangle(image.getWidth(), image.getHeight()), 0);
			}

			Color originalColor = g.getColor();
			Font originalFont = g.getFont();
			g.setFont(originalFont.deriveFont((float) GUI.getScaledDiagnosticInt(12)));
			// Badge size comes from a four-digit string, so the box keeps one size for counts of
			// up to four digits.
			Rectangle2D maxBounds = g.getFontMetrics().getStringBounds(FOUR_DIGITS, g);
			int maxHeight = (int) maxBounds.getHeight() + PADDING;
			int maxWidth = (int) maxBounds.getWidth() + PADDING * 2;

			if (frameCount != null && frameCount > 0)
			{
				String numberOfFrames = frameCount.toString();
				Rectangle2D currentTextBounds = g.getFontMetrics().getStringBounds(numberOfFrames, g);

				int currentTextWidth = (int) currentTextBounds.getWidth();
				int currentTextHeight = (int) currentTextBounds.getHeight();

				int widthDelta = (maxWidth - currentTextWidth);
				// Keeps some margin when the text is about as wide as the box or wider, then makes
				// the delta even so halving centres the text: box 40 and text 21 give delta 20 and
				// a 10 pixel left offset.
				if (widthDelta < 2)
				{
					widthDelta = 4;
				}

				if (widthDelta % 2 != 0)
				{
					widthDelta++;
				}

				// painting the frame rect and background color
				g.setColor(new Color(0, 0, 0, 120));
				// Half-transparent black backdrop under the count so it stays readable over any
				// image.
				g.fillRect(2, 2, maxWidth, maxHeight);
				g.setColor(foregroundColor);
				g.drawRect(2, 2, maxWidth, maxHeight);

				if (isDisplayedInImageArea)
				{
					// Inner border marks a display set already shown in the image area.
					g.drawRect(4, 4, maxWidth - 4, maxHeight - 4);
				}

				// painting the string
				int paddingToCentre = widthDelta / 2;
				// The baseline sits at text height plus padding, minus descent and one scaled
				// pixel, below the top edge of the box.
				g.drawString(numberOfFrames, 2 + paddingToCentre, 2 + currentTextHeight + PADDING - g.getFontMetrics().getDescent()
						- GUI.getScaledDiagnosticInt( 1));
			}
			
			if( this.description != null )
			{
				// The supplier is read on each paint, so the caption follows later changes to the
				// description.
				String desc = description.get();
				if( desc != null )
				{
					maxBounds = g.getFontMetrics().getStringBounds(desc, g);
					maxHeight = (int) maxBounds.getHeight();
					maxWidth = (int) maxBounds.getWidth() + PADDING;
					
					g.setColor(new Color(0, 0, 0, 150));
					int y = image.getHeight()-3;
					g.fillRect(0, y-maxHeight+PADDING, maxWidth, y);
					g.setColor(foregroundColor);
					g.drawString(desc, 2, y);
				}
			}
			
			// Restores the font and colour so later painting with this Graphics is unaffected.
			g.setFont(originalFont);
			g.setColor(originalColor);
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#getPreferredSize()
		 */
		@Override
		public Dimension getPreferredSize()
		{
			// Preferred size is the bitmap size, which is tokenSize in both axes.
			return new Dimension(this.image.getWidth(), this.image.getHeight());

		}

		/* (non-Javadoc)
		 * @see com.dordarex.base.data.TokenListener#tokenChanged(com.dordarex.base.data.TokenData)
		 */
		@Override
		public void tokenChanged(TokenData td)
		{
			createImage(td);
			this.repaint();
		}

		private void createImage(TokenData tk)
		{
			this.image = new BufferedImage(tokenSize, tokenSize, BufferedImage.TYPE_INT_RGB);
			paintToken(tk, null);
		}


		/**
		 * @param tk
		 * @param listener
		 */
		private void paintToken(TokenData tk, TokenListener listener)
		{
			Graphics2D g = this.image.createGraphics();
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
			try
			{
			    // Exceptions from the token are logged and leave the bitmap partly or wholly
			    // unpainted instead of aborting icon creation.
			    tk.paintToken(g, 0, 0, image.getWidth(), image.getHeight(), listener);
			}
			catch (Exception e)
			{
				LOGGER.error("Paiting display set icon failed", e);
			}
			g.dispose();
		}

		/* (non-Javadoc)
		 * @see javax.swing.JComponent#createToolTip()
		 */
		@Override
		public JToolTip createToolTip()
		{
			JToolTip tip = super.createToolTip();
            // The tooltip font grows by the diagnostic scale factor, matching the scaled badge
            // text.
            tip.setFont(tip.getFont().deriveFont((float)(GUI.getScaleDiagnosticFactor() *tip.getFont().getSize())));
			return tip;
		};

	}

}
