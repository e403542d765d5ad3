package com.renvorio.pacs.listtext.swingx.impl;

import com.renvorio.pacs.base.swing.icon.PIcon;
import com.renvorio.pacs.base.swing.icon.PIconFactory;
import com.renvorio.pacs.logging.ALogger;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Arrays;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.SwingConstants;

/**
 * {@link BackgroundFader} renders background image with custom alpha in
 * specified location.
 * <p>
 * To setup painting background a host component (i.e. parent) has to delegate
 * painting to this class with {@link #paintBackground(Graphics)} method.
 * Fading-in and out may be done by {@link #setAlpha(float)}.
 * <p>
 * Optionally additional control components could be passed for fading, i.e.
 * their foreground color is set with current alpha.
 * <p>
 * To adjust background image appearance use
 * {@link #setBackgroundImageHeight(int)} for size and
 * {@link #setBackgroundImageLocation(int, int, int, int)} for position.
 */
public class BackgroundFader {

	private static final ALogger LOGGER = ALogger.getLogger(BackgroundFader.class);

	/**
	 * Pixel height passed to the fixed-size icon factory when the source image is loaded once for
	 * the class.
	 */
	private static final int ORIGNAL_BACKGROUND_IMAGE_HEIGHT = 224;
	/**
	 * Stays null if loading fails, in which case every scale returns null and nothing is painted.
	 */
	private static final PIcon BACKGROUND_IMAGE = loadBackgroundImage();

	private static final int DEFAULT_BACKGROUND_IMAGE_HEIGHT = 100;

	private final Component parent;

	private final Component[] additionalFadingComponents;

	private ImageIcon backgroundImage;

	private float alpha;

	private int xCoordinate = 0;
	private int yCoordinate = 0;

	public BackgroundFader(Component parent, Component... additionalFadingComponents) {
		this.parent = parent;
		// Null entries and a null array are dropped so the fade loop below can call methods on
		// each entry without checks.
		this.additionalFadingComponents = filterNullValue(additionalFadingComponents);

		// Applies the initial alpha of 0, so the extra components start with a fully transparent
		// foreground.
		updateAdditionalFadingComponents();
	}

	private static Component[] filterNullValue(Component... components) {
		if (components == null) {
			return new Component[0];
		}
		
		return Arrays.stream(components).filter(Objects::nonNull).toArray(Component[]::new);
	}

	public void paintBackground(Graphics g) {
		if (alpha > 0) {
			ImageIcon image = getBackgroundImage();
			if (image != null && g instanceof Graphics2D) {
				paintBackground((Graphics2D) g, image);
			}
		}
	}

	private void paintBackground(Graphics2D g, ImageIcon image) {
		Composite oldComposite = g.getComposite();
		try {
			// SRC_OVER with the current alpha blends the image over what is already painted; alpha
			// is kept within 0..1 by setAlpha.
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			g.drawImage(image.getImage(), xCoordinate, yCoordinate, null);
		} catch (RuntimeException e) {
			LOGGER.debug("Painting background failed", e);
		} finally {
			// The caller's composite is restored even after a failure, so later painting on the
			// same Graphics is not left faded.
			g.setComposite(oldComposite);
		}
	}

	/**
	 * Scales lazily to the default height on first use; a failed scale returns null and is retried
	 * on the next call.
	 */
	private ImageIcon getBackgroundImage() {
		if (backgroundImage == null) {
			backgroundImage = scaleBackgroundImage(DEFAULT_BACKGROUND_IMAGE_HEIGHT);
		}
		return backgroundImage;
	}

	private ImageIcon scaleBackgroundImage(int height) {
		try {
			if (BACKGROUND_IMAGE == null) {
				return null;
			}
			return BACKGROUND_IMAGE.scaleToHeight(height);
		} catch (RuntimeException e) {
			LOGGER.debug("Scaling background image failed", e);
			return null;
		}
	}

	private static PIcon loadBackgroundImage() {
		try {
			return PIconFactory.createFixedSizeIconFactory(false, new int[] { ORIGNAL_BACKGROUND_IMAGE_HEIGHT })
					.loadIcon(BackgroundFader.class, "background.png");
		} catch (RuntimeException e) {
			LOGGER.debug("Loading background image failed", e);
			return null;
		}
	}

	/**
	 * @return Alpha with values from <code>0</code> to <code>1</code>
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * @param alpha Alpha with any value, but will be clipped to
	 *            <code>0..1</code>
	 */
	public void setAlpha(float alpha) {
		// Example: -0.5 becomes 0 and 1.7 becomes 1.
		this.alpha = Math.min(Math.max(0, alpha), 1);
		updateAdditionalFadingComponents();
		parent.repaint();
	}

	private void updateAdditionalFadingComponents() {
		for (Component comp : additionalFadingComponents) {
			// Only the alpha channel is replaced and RGB is kept, so repeated calls do not drift
			// the color.
			comp.setForeground(derive(comp.getForeground()));
			comp.repaint();
		}
	}

	private Color derive(Color color) {
		// Example: alpha 0.5 gives (int) 127.5 = 127.
		return new Color(color.getRed(), color.getGreen(), color.getBlue(), (int) (alpha * 255));
	}

	public void setBackgroundImageHeight(int height) {
		// Does not move the image; call setBackgroundImageLocation afterwards so alignment uses
		// the new size.
		backgroundImage = scaleBackgroundImage(height);
	}

	public void setBackgroundImageLocation(int x, int y, int horizontalAlignment, int verticalAlignment) {
		// Alignment uses the current scaled size; with no image the previous coordinates are kept.
		Icon image = getBackgroundImage();
		if (image != null) {
			xCoordinate = getXCoordinate(x, horizontalAlignment, image);
			yCoordinate = getYCoordinate(y, verticalAlignment, image);
		}
	}

	private int getXCoordinate(int x, int horizontalAlignment, Icon image) {
		switch (horizontalAlignment) {
		case SwingConstants.LEFT:
			return x;

		case SwingConstants.RIGHT:
			return x - image.getIconWidth();

		default:
			// Any value other than LEFT or RIGHT centers: x 200 with width 100 gives 150.
			return x - (image.getIconWidth() / 2);
		}
	}

	private int getYCoordinate(int y, int verticalAlignment, Icon image) {
		switch (verticalAlignment) {
		case SwingConstants.TOP:
			return y;

		case SwingConstants.BOTTOM:
			return y - image.getIconHeight();

		default:
			// Any value other than TOP or BOTTOM centers on y, using integer division.
			return y - (image.getIconHeight() / 2);
		}
	}

}
