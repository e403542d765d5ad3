/*
 * Draws the waiting screen: a black background, the plugin icon and caption as a title, a rule
 * under them, and then a status area that subclasses fill in paintStatus. Layout values are scaled
 * through GUI, and drawStringWrapped with getTextHeight let subclasses write status text that
 * wraps to a given width.
 */
package com.dordarex.jvision.image;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.cache.RGBBufferedImageHolder;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.dordarex.base.data.IFrameObjectData;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplayData;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;

import org.apache.commons.lang3.StringUtils;

public abstract class AbstractWaitingStatusView extends WaitForImagesView {
	private static final int APPLICATION_ICON_SIZE = GUI.getScaledDiagnosticInt(80);
	private static final int TITLE_FONT_SIZE = GUI.getScaledDiagnosticInt(20);
	private static final int OTHER_FONT_SIZE = GUI.getScaledDiagnosticInt(16);
	/**
	 * One fifth of the icon size, used as the margin on the left, the top and the right.
	 */
	private static final int START_POSITION = (int) (0.2 * APPLICATION_ICON_SIZE);

	private final PluginName pluginName;
	private final Image applicationIcon;

	public AbstractWaitingStatusView(IPlugin plugin, VisDisplayData vdd) {
		this(plugin, vdd.getDisplaySet().getObjects(), vdd.getDisplaySet());
	}

	public AbstractWaitingStatusView(IPlugin plugin, IFrameObjectData[] frames, IDisplaySet displaySet) {
		super(frames, displaySet);
		this.pluginName = plugin.getPluginName();
		this.applicationIcon = plugin.getIcon().scaleToHeight(APPLICATION_ICON_SIZE).getImage();
	}

	protected PluginName getPluginName() {
		return pluginName;
	}
	
	protected int getTextHeight(Graphics2D graphics) {
		return getTextHeight(graphics.getFontMetrics());
	}
	
	private int getTextHeight(FontMetrics fontMetrics) {
		return fontMetrics.getHeight() + GUI.getScaledInt(2);		
	}
	
	@Override
	protected void paintView(RGBBufferedImageHolder bi) {
		super.paintView(bi);

		int width = getBounds().width;
		int height = getBounds().height;

		Graphics2D g2d = bi.graphics;
		g2d.setColor(Color.BLACK);
		g2d.fillRect(0, 0, width, height);

		// Create icon and title
		g2d.drawImage(applicationIcon, START_POSITION, START_POSITION, APPLICATION_ICON_SIZE, APPLICATION_ICON_SIZE,
				null);
		// With an 80 pixel icon the title starts at 16 plus 96, so x is 112, and its baseline is
		// at 16 plus 63.2, which is cut to 79.
		int titleStartX = (int) (START_POSITION + 1.2 * APPLICATION_ICON_SIZE);
		int titleStartY = (int) (START_POSITION + 0.79 * APPLICATION_ICON_SIZE);
		Font oldFont = bi.graphics.getFont();

		Font newFont = oldFont.deriveFont(Font.BOLD, TITLE_FONT_SIZE);
		g2d.setColor(Color.WHITE);
		g2d.setFont(newFont);
		g2d.drawString(pluginName.getCaption(), titleStartX, titleStartY);

		// Create line
		int linePositionY = START_POSITION + APPLICATION_ICON_SIZE + GUI.getScaledDiagnosticInt(7);
		g2d.drawLine(START_POSITION, linePositionY, width - START_POSITION, linePositionY);

		// Status information
		int infoStartX = START_POSITION;
		Font infoFont = g2d.getFont().deriveFont(Font.BOLD, OTHER_FONT_SIZE);
		g2d.setFont(infoFont);

		int offset = GUI.getScaledInt(7);
		int infoStartY = linePositionY + offset;
		// Subclasses start their text just under the rule, in the bold status font set above.
		paintStatus(width, height, infoStartX, infoStartY, g2d);
		
		// reset graphics
		g2d.setFont(oldFont);
	}

	protected abstract void paintStatus(int width, int height, int startX, int startY, Graphics2D g);
	
	/**
	 * Draws words left to right and starts a new line before any word whose width plus a space
	 * would reach x plus maxWidth, then returns the baseline of the last line, or y unchanged when
	 * text is null.
	 */
	protected int drawStringWrapped(Graphics2D g, String text, int x, int y, int maxWidth) {
		String[] words = StringUtils.split(text, ' ');
		// StringUtils.split gives null only for null text, and for empty text it gives an empty
		// array, so y comes back unchanged in both cases.
		if (words == null) {
			return y;
		}
		FontMetrics fm = g.getFontMetrics();
		int currentX = x;
		int currentY = y;
		
		for (String word : words) {
			int wordWidth = fm.stringWidth(word + " ");
			if (currentX + wordWidth >= x + maxWidth) {
				currentY += getTextHeight(fm);
				currentX = x;
			}
			g.drawString(word, currentX, currentY);
			currentX += wordWidth;
		}
		
		return currentY;
	}
	
}
