/*
 * Paints a scale ruler, labelled with its total length and unit, into a buffered image. The
 * vertical ruler sits by the right edge, or is mirrored to the left when positionL is set, and the
 * horizontal ruler sits at the top. Two static flags read from configuration decide which rulers
 * are drawn. A listener registered in the static block rereads them on change, so every instance
 * shares them. Each paint refreshes the unit from the image state and picks the largest interval
 * whose on-screen length fits in half of maxRulerLength. It then draws as many ticks as fit in
 * maxRulerLength, centred, with an optional black outline.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.config.IConfigurationChangeListener;
import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.tools.DoubleEquals;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.fithandler.SpacingDef;
import com.dordarex.jvision.info.IImageState;
import com.dordarex.jvision.overlay.demographics.Mapping;

import java.awt.Color;
import java.awt.Font;
import java.text.DecimalFormat;

public class RulerMapping extends Overlay {

	/**
	 * Entries are in descending order, so the first one that fits is the largest that fits; the
	 * last entry, 0.001, is used when none does.
	 */
	protected static final double[] availableIntervalLengths = { 1000, 500, 200, 100, 50, 20, 10, 5, 2, 1, 0.5, 0.2, 0.1, 0.05, 0.02, 0.01, 0.005, 0.002, 0.001 };

	/**
	 * Length in screen pixels, since each interval is divided by the screen pixel size before
	 * being compared with it.
	 */
	private int maxRulerLength = 100;

	/**
	 * Unit of the distance between the marks
	 */
	private SpacingDef.Unit unit = null;

	/**
	 * When set, x coordinates are mirrored through getX, the margin grows from 10 to 15 and labels
	 * are left-aligned.
	 */
	private boolean positionL = false;

	private static final DecimalFormat numberFormat = new DecimalFormat("0.###");

	private static final int TICK_LENGTH = 10;

	/**
	 * Static, so one configuration change affects every ruler; only the listener writes these
	 * flags.
	 */
	private static boolean hideVerticalRuler = false;
	private static boolean hideHorizontalRuler = true;
	/**
	 * Static initialisers run in textual order, so this listener exists, and has already read the
	 * configuration, before the static block registers it.
	 */
	private static IConfigurationChangeListener rulerListener = new RulerConfigListener();

	private static class RulerConfigListener implements IConfigurationChangeListener {

		public RulerConfigListener() {
			readConfiguration();
		}

		public void readConfiguration() {
			hideVerticalRuler = Config.impaxee.jvision.DISPLAY.HideRuler.get();
			hideHorizontalRuler = Config.impaxee.jvision.DISPLAY.HideHorizontalRuler.get();
		}

		@Override
		public void configurationChanged(String absolutePath) {
			readConfiguration();
		}
	}

	static {
		Config.impaxee.jvision.DISPLAY.HideRuler.registerChangeListener(rulerListener);
		Config.impaxee.jvision.DISPLAY.HideHorizontalRuler.registerChangeListener(rulerListener);
	}

	public boolean isPositionL() {
		return positionL;
	}

	public void setPositionL(final boolean positionL) {
		this.positionL = positionL;
	}

	public RulerMapping(final View v) {
		owner = v;
	}

	public RulerMapping() {

	}

	public void setMaxRulerLength(final int l) {
		maxRulerLength = l;
	}

	public int getMaxRulerLength() {
		return maxRulerLength;
	}

	/**
	 * Mirrors about the overlay width; for width 500, x 490 becomes 10.
	 */
	private int getX(final int x) {
		if (positionL) {
			return width - x;
		} else {
			return x;
		}
	}

	@Override
	public IImageState getImageState() {
		if (owner != null) {
			return owner.getImageState();
		} else {
			return null;
		}
	}

	@Override
	public void paint(final BufferedImageHolder bi) {
		// The previous colour is restored at the end. The ruler colour comes from the view's
		// evaluation context if there is one, otherwise from OverlayConfig.
		final Color oldColor = bi.graphics.getColor();
		Color color = null;
		if (getView() != null) {
			color = Mapping.getMappingColor(getView().getEvaluationContext());
		}
		if (color == null) {
			color = OverlayConfig.mappingColor;
		}
		// The flags are read at paint time, so a configuration change shows on the next repaint.
		if (!hideVerticalRuler) {
			paintVertical(bi, color);
		}
		if (!hideHorizontalRuler) {
			paintHorizontal(bi, color);
		}
		if (color != null) {
			bi.graphics.setColor(oldColor);
		}
	}

	public boolean isHideVerticalRuler() {
		return hideVerticalRuler;
	}

	/**
	 * Vertical counterpart of paintHorizontal. It uses the screen pixel size in Y and centres the
	 * ruler on half the height, near the right or mirrored left edge.
	 */
	private void paintVertical(final BufferedImageHolder bi, final Color color) {
		if (!visible) {
			return;
		}
		final IImageState imageState = getImageState();
		if (imageState != null) {
			setUnit(imageState.getCurrentSpacingDef().getSizeUnit());
		}

		// No ruler is drawn when the image has region spacing and the unit is pixels.
		if (hasImageRegionSpacing() && SpacingDef.Unit.pix == unit) {
			return;
		}

		bi.graphics.setFont(getCurrentFont());

		if (height > getMinSize() && imageState != null && imageState.getScreenPixelSizeY() > 0.0d) { // Image is bigger
																										// than the small
																										// overlay preview
																										// size
			int x = width - getVerticalRulerMargin();
			// Shifting right by one halves the height, giving the vertical midpoint of the ruler.
			int y = height >> 1;

			int ticki;
			// maxRulerLength / 2 is integer division. With pixel size 0.5 and length 100 the limit
			// is 50: 50 / 0.5 = 100 is too long, 20 / 0.5 = 40 fits, so the 20 interval is chosen.
			for (ticki = 0; ticki < availableIntervalLengths.length - 1; ticki++) {
				if (availableIntervalLengths[ticki] / imageState.getScreenPixelSizeY() <= maxRulerLength / 2) {
					break;
				}
			}
			if (ticki > availableIntervalLengths.length - 1) {
				ticki = availableIntervalLengths.length - 1;
			}

			double tickLength = availableIntervalLengths[ticki] / imageState.getScreenPixelSizeY(); // Tick length

			// Keeps the tick count below finite, since dividing by a zero length would give
			// infinity.
			if (tickLength == 0) {
				tickLength = 0.1;
			}

			// For the example, (int)(100 / 40) = 2 ticks. The loops draw count + 1 marks, one at
			// each end, and the ruler spans 80 pixels.
			final int nbOfTicksDisplayed = (int) (maxRulerLength / tickLength);
			double pos = 0;

			// Moves the start back by half the ruler's span so the ruler is centred on the
			// midpoint.
			y -= (int) (nbOfTicksDisplayed * tickLength / 2);

			// Black lines one pixel either side are drawn first, so the coloured line painted
			// afterwards sits on a dark outline.
			if (isUseOutlineFont()) {
				bi.graphics.setColor(Color.black);
				bi.graphics.drawLine(getX(x - 1), y, getX(x - 1), y + (int) (nbOfTicksDisplayed * tickLength + 0.5));
				bi.graphics.drawLine(getX(x + 1), y, getX(x + 1), y + (int) (nbOfTicksDisplayed * tickLength + 0.5));
				for (int i = 0; i <= nbOfTicksDisplayed; i++) {
					final int yPosRounded = y + (int) (pos + 0.5);
					bi.graphics.drawLine(getX(x - TICK_LENGTH), yPosRounded - 1, getX(x), yPosRounded - 1);
					bi.graphics.drawLine(getX(x - TICK_LENGTH), yPosRounded + 1, getX(x), yPosRounded + 1);
					pos += tickLength;
				}
			}

			pos = 0;

			// Line
			bi.graphics.setColor(color);

			// Adding 0.5 before the int cast rounds each end to the nearest pixel.
			bi.graphics.drawLine(getX(x), y, getX(x), y + (int) (nbOfTicksDisplayed * tickLength + 0.5));

			for (int i = 0; i <= nbOfTicksDisplayed; i++) {
				final int yPosRounded = y + (int) (pos + 0.5);
				bi.graphics.drawLine(getX(x - TICK_LENGTH), yPosRounded, getX(x), yPosRounded);

				pos += tickLength;
			}

			// Steps back from one past the last tick to the ruler's far end, where the label goes.
			pos -= tickLength;

			String d = "";
			String comment = null;
			if (unit != null) {
				d = unit.mainPart();
				comment = unit.commentPart();
			}

			// The label is count times interval. A whole value prints as an integer, for example 2
			// × 20 gives "40". Otherwise up to three decimals are shown, for example 3 × 0.05
			// gives "0.15". The unit's main part follows the number.
			if (DoubleEquals.equals((nbOfTicksDisplayed * availableIntervalLengths[ticki]),
					Math.floor(nbOfTicksDisplayed * availableIntervalLengths[ticki]))) {
				d = ((int) (nbOfTicksDisplayed * availableIntervalLengths[ticki])) + d;
			} else {
				d = numberFormat.format(nbOfTicksDisplayed * availableIntervalLengths[ticki]) + d;
			}

			// When mirrored, text starts at the ruler's mirrored x. Otherwise it is right-aligned
			// to end at x. The unit comment goes on a second line below.
			if (positionL) {

				drawString(d, color, bi, width - x, y + (int) pos + getFontHeight());
				if (comment != null && comment.length() > 0) {
					drawString(comment, color, bi, width - x, y + (int) pos + 2 * getFontHeight());
				}
			} else {

				drawString(d, color, bi, x - getStringWidth(d), y + (int) pos + getFontHeight());
				if (comment != null && comment.length() > 0) {
					drawString(comment, color, bi, x - getStringWidth(comment), y + (int) pos + 2 * getFontHeight());
				}
			}
		}
	}

	/**
	 * Same interval choice as the vertical ruler, using the screen pixel size in X. It is centred
	 * on half the width with no mirroring, and the unit comment is appended to the label on one
	 * line.
	 */
	public void paintHorizontal(final BufferedImageHolder bi, final Color color) {
		if (!visible) {
			return;
		}
		final IImageState imageState = getImageState();
		if (imageState != null) {
			setUnit(imageState.getCurrentSpacingDef().getSizeUnit());
		}

		if (hasImageRegionSpacing() && SpacingDef.Unit.pix == unit) {
			return;
		}

		final Font currentFont = getCurrentFont();

		bi.graphics.setFont(currentFont);

		if (width > getMinSize() && imageState != null && imageState.getScreenPixelSizeX() > 0.0d) { // Image is bigger
																										// than the small
																										// overlay preview
																										// size
			int x = width / 2;
			// The ruler line is placed one font height plus 5 pixels down, and its ticks hang
			// downward from it.
			int y = getFontHeight() + 5;

			int ticki;
			for (ticki = 0; ticki < availableIntervalLengths.length - 1; ticki++) {
				if (availableIntervalLengths[ticki] / imageState.getScreenPixelSizeX() <= maxRulerLength / 2) {
					break;
				}
			}
			if (ticki > availableIntervalLengths.length - 1) {
				ticki = availableIntervalLengths.length - 1;
			}

			double tickLength = availableIntervalLengths[ticki] / imageState.getScreenPixelSizeX(); // Tick length

			if (tickLength == 0) {
				tickLength = 0.1;
			}

			final int nbOfTicksDisplayed = (int) (maxRulerLength / tickLength);
			double pos = 0;

			x -= (int) (nbOfTicksDisplayed * tickLength / 2);

			if (isUseOutlineFont()) {
				bi.graphics.setColor(Color.black);
				bi.graphics.drawLine(x, y - 1, x + (int) (nbOfTicksDisplayed * tickLength + 0.5), y - 1);
				bi.graphics.drawLine(x, y + 1, x + (int) (nbOfTicksDisplayed * tickLength + 0.5), y + 1);
				for (int i = 0; i <= nbOfTicksDisplayed; i++) {
					final int xPosRounded = x + (int) (pos + 0.5);
					bi.graphics.drawLine(xPosRounded - 1, y, xPosRounded - 1, y + TICK_LENGTH);
					bi.graphics.drawLine(xPosRounded + 1, y, xPosRounded + 1, y + TICK_LENGTH);
					pos += tickLength;
				}
			}

			pos = 0;

			// Line
			bi.graphics.setColor(color);

			bi.graphics.drawLine(x, y, x + (int) (nbOfTicksDisplayed * tickLength + 0.5), y);

			for (int i = 0; i <= nbOfTicksDisplayed; i++) {
				final int xPosRounded = x + (int) (pos + 0.5);
				bi.graphics.drawLine(xPosRounded, y, xPosRounded, y + TICK_LENGTH);

				pos += tickLength;
			}

			pos -= tickLength;

			String d = "";
			String comment = null;
			if (unit != null) {
				d = unit.mainPart();
				comment = unit.commentPart();
			}

			if (DoubleEquals.equals((nbOfTicksDisplayed * availableIntervalLengths[ticki]),
					Math.floor(nbOfTicksDisplayed * availableIntervalLengths[ticki]))) {
				d = ((int) (nbOfTicksDisplayed * availableIntervalLengths[ticki])) + d;
			} else {
				d = numberFormat.format(nbOfTicksDisplayed * availableIntervalLengths[ticki]) + d;
			}
			if (comment != null && comment.length() > 0) {
				d = d + " " + comment;
			}

			// The label starts 8 pixels past the ruler's end, just below the ticks.
			drawString(d, color, bi, (int) (x + pos + 8), y + TICK_LENGTH + getCurrentFontMetrics().getDescent());
		}
	}

	public SpacingDef.Unit getUnit() {
		return unit;
	}

	public void setUnit(final SpacingDef.Unit unit) {
		this.unit = unit;
	}

	/**
	 * The mirrored left-hand ruler sits 15 pixels from its edge, the right-hand one 10.
	 */
	private int getVerticalRulerMargin() {
		return positionL ? 15 : 10;
	}

	/**
	 * Null or empty text measures zero without consulting the font metrics.
	 */
	private int getStringWidth(final String text) {
		if (text == null || text.isEmpty()) {
			return 0;
		}
		return getCurrentFontMetrics().stringWidth(text);
	}

	/**
	 * Each link is checked for null before hasImageRegionSpacing is asked, so a ruler without an
	 * owner or image information reports false.
	 */
	private boolean hasImageRegionSpacing() {
		return owner != null //
				&& owner.getImageInformation() != null //
				&& owner.getImageInformation().hasImageRegionSpacing();
	}
}
