/*
 * Supplies application icons and image helpers for Swing. A fixed set of SVG icons is loaded once
 * into static fields through one shared factory when the class initialises, and each getter hands
 * a height to derive on the matching shared instance; a few keyed icons come from the UIManager
 * instead. Every scaling helper ends in prepareGraphicsForImageScaling, which creates a
 * transparent target image and a pre-scaled Graphics2D. The caller draws the source at 0,0,
 * disposes the graphics and wraps the image. Conversion, merge and darkening helpers paint icons
 * into BufferedImages and work on their pixels.
 */
package com.renvorio.pacs.listtext.swingx.icon;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.ImageUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

public abstract class IconUtil {
	/**
	 * Shared by every icon field below, so all of them are loaded through the same factory
	 * settings during class initialisation.
	 */
	private static final PIconFactory ICON_FACTORY = PIconFactory
			.createdFixedSizeIconFactory(false);

	private static final PIcon ADD_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/add.svg");

	private static final PIcon COPY_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/copy.svg");

	private static final PIcon EDIT_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/edit.svg");

	private static final PIcon ERROR_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/error.svg");

	private static final PIcon EXPORT_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/export.svg");

	private static final PIcon IMPORT_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/import.svg");

	private static final PIcon INFORMATION_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/info.svg");

	private static final PIcon MOVE_DOWN_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/move_down.svg");

	private static final PIcon MOVE_UP_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/move_up.svg");

	private static final PIcon NEARLINE_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/nearline.svg");

	private static final PIcon OFFLINE_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/offline.svg");

	private static final PIcon OPEN_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/open.svg");

	private static final PIcon PASTE_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/paste.svg");

	private static final PIcon QUESTION_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/question.svg");

	private static final PIcon SLOW_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/slow.svg");

	private static final PIcon TRASH_BIN_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/trashBin.svg");

	private static final PIcon WARNING_ICON = ICON_FACTORY.loadIcon(
			IconUtil.class, "/nice/icons/warning.svg");

	/**
	 * Base height for the open icon before the GUI scale factor is applied.
	 */
	private static final int OPEN_ICON_DEFAULT_HEIGHT = 19;

	/**
	 * Pairs a freshly created Graphics2D with the image it draws into, so a caller can paint, then
	 * dispose the graphics, and then use the image.
	 */
	private static class ImageGraphics {

		public final Graphics2D graphics;
		public final Image image;

		ImageGraphics(Graphics2D graphics, Image image) {
			this.graphics = graphics;
			this.image = image;
		}
	}

	/**
	 * Keys that name icons held in the UIManager defaults rather than icons loaded by this class.
	 */
	public enum IconInfo {
		WARNING_SMALL("icon.warning.small"), SYNC("icon.sync"), SYNC_TO_IA(
				"icon.syncToIA"), SYNC_FROM_IA("icon.syncFromIA");

		private final String key;

		private IconInfo(String id) {
			this.key = id;
		}

		/** the id of the icon in the UI delegate */
		public String getKey() {
			return key;
		}
	}

	/**
	 * method for retrieving an icon via its identifying key
	 */
	public static Icon getIcon(IconInfo icon) {
		// UIManager.getIcon yields null when the key has no value or the value is not an Icon, so
		// callers must handle a missing entry.
		return UIManager.getIcon(icon.getKey());
	}

	/**
	 * Each getter passes the requested height to derive on its shared instance and never replaces
	 * the static field.
	 */
	public static PIcon getAddIcon(int height) {
		return ADD_ICON.derive(height);
	}

	public static PIcon getCopyIcon(int height) {
		return COPY_ICON.derive(height);
	}

	public static PIcon getEditIcon(int height) {
		return EDIT_ICON.derive(height);
	}

	public static PIcon getErrorIcon(int height) {
		return ERROR_ICON.derive(height);
	}

	public static PIcon getExportIcon(int height) {
		return EXPORT_ICON.derive(height);
	}

	public static PIcon getImportIcon(int height) {
		return IMPORT_ICON.derive(height);
	}

	public static PIcon getInformationIcon(int height) {
		return INFORMATION_ICON.derive(height);
	}

	public static PIcon getMoveDownIcon(int height) {
		return MOVE_DOWN_ICON.derive(height);
	}

	public static PIcon getMoveUpIcon(int height) {
		return MOVE_UP_ICON.derive(height);
	}

	public static PIcon getNearlineIcon(int height) {
		return NEARLINE_ICON.derive(height);
	}

	public static PIcon getQuestionIcon(int height) {
		return QUESTION_ICON.derive(height);
	}

	public static PIcon getSlowIcon(int height) {
		return SLOW_ICON.derive(height);
	}

	public static PIcon getTrashBinIcon(int height) {
		return TRASH_BIN_ICON.derive(height);
	}

	public static PIcon getOfflineIcon(int height) {
		return OFFLINE_ICON.derive(height);
	}

	public static PIcon getOpenIcon() {
		// The product is truncated, not rounded: a scale factor of 1.5 gives 28.5, which becomes
		// 28.
		return OPEN_ICON.derive((int) (OPEN_ICON_DEFAULT_HEIGHT
				* GUI.getScaleFactor()));
	}

	public static PIcon getPasteIcon(int height) {
		return PASTE_ICON.derive(height);
	}

	public static PIcon getWarningIcon(int height) {
		return WARNING_ICON.derive(height);
	}

	public static ImageIcon scaleIcon(Icon icon, float factor,
			Component backgroundSource) {
		int oldWidth = icon.getIconWidth();
		int oldHeight = icon.getIconHeight();
		// Math.round on a float returns an int, so a 16x16 icon at factor 1.25 becomes 20x20, and
		// at factor 1.3 (20.8) it becomes 21x21.
		int newWidth = Math.round(oldWidth * factor);
		int newHeight = Math.round(oldHeight * factor);
		return scaleIcon(icon, newWidth, newHeight, backgroundSource);
	}

	public static ImageIcon scaleIcon(Icon icon, int newWidth, int newHeight,
			Component backgroundSource) {
		// ImageIcons are scaled from their backing image, and the background argument is not used
		// on this path.
		if (icon instanceof ImageIcon)
			return scaleImageIcon((ImageIcon) icon, newWidth, newHeight);

		int oldWidth = icon.getIconWidth();
		int oldHeight = icon.getIconHeight();
		// The background colour is only set on the graphics; the target image starts fully
		// transparent.
		ImageGraphics ig = prepareGraphicsForImageScaling(oldWidth, oldHeight,
				newWidth, newHeight,
				backgroundSource != null ? backgroundSource.getBackground()
						: null);
		// No component is passed, so the icon must be able to paint without one. Drawing at 0,0
		// through the pre-scaled graphics maps its pixels onto the new size.
		icon.paintIcon(null, ig.graphics, 0, 0);
		ig.graphics.dispose();
		return new ImageIcon(ig.image);
	}

	public static ImageIcon scaleImageIcon(ImageIcon imageIcon, float factor) {
		int w = imageIcon.getIconWidth();
		int h = imageIcon.getIconHeight();
		w = Math.round(w * factor);
		h = Math.round(h * factor);
		return scaleImageIcon(imageIcon, w, h);
	}

	public static ImageIcon scaleImageIcon(ImageIcon imageIcon, int width,
			int height) {
		// Passing non-positive values for one dimension keeps the aspect ratio (see
		// prepareGraphicsForImageScaling).
		Image image = imageIcon.getImage();
		image = scaleImage(image, width, height);
		return new ImageIcon(image);
	}

	public static ImageIcon scaleImageIconForDiagnosticMonitor(
			ImageIcon imageIcon) {
		return scaleImageIcon(imageIcon, (float) GUI.getScaleDiagnosticFactor());
	}

	public static Icon scaleIconForDiagnosticMonitor(Icon icon) {
		// Icons of type PIcon are returned as they are, without applying the diagnostic factor.
		if (icon instanceof PIcon) {
			return icon;
		} else {
			return scaleIcon(icon, (float) GUI.getScaleDiagnosticFactor(), null);
		}
	}

	public static Icon scaleIconForLTA(Icon icon) {
		return scaleIcon(icon, (float) GUI.getScaleFactor(), null);
	}

	public static Image scaleImage(Image image, int width, int height) {
		// getWidth(null) and getHeight(null) return -1 while an image's size is not yet known, so
		// the image should already be loaded.
		ImageGraphics ig = prepareGraphicsForImageScaling(image.getWidth(null),
				image.getHeight(null), width, height, null);
		ig.graphics.drawImage(image, 0, 0, null);
		ig.graphics.dispose();
		return ig.image;
	}

	public static Image toImage(Icon icon) {
		return toImage(icon, null);
	}

	public static Image toImage(Icon icon, Component component) {
		if (icon instanceof ImageIcon) {
			// The icon's own image object is returned, not a new copy made here.
			return ((ImageIcon) icon).getImage();
		}
		return toBufferedImageImpl(icon, component);
	}

	public static BufferedImage toBufferedImage(Icon icon) {
		if (icon instanceof ImageIcon) {
			Image image = ((ImageIcon) icon).getImage();
			// Returning the backing BufferedImage means later changes to its pixels also show in
			// the icon.
			if (image instanceof BufferedImage) {
				return (BufferedImage) image;
			}
		}
		return toBufferedImageImpl(icon, null);
	}

	private static BufferedImage toBufferedImageImpl(Icon icon,
			Component component) {
		int width = icon.getIconWidth();
		int height = icon.getIconHeight();
		// The target uses the icon's reported size, so a zero or negative width or height makes
		// the BufferedImage constructor throw IllegalArgumentException.
		BufferedImage image = new BufferedImage(width, height,
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.getGraphics();
		icon.paintIcon(component, g, 0, 0);
		return image;
	}

	public static Icon mergeIconsSideBySide(Icon icon1, Icon icon2, int iconGap) {
		// A null on either side yields the other icon unchanged, and two nulls yield null.
		if (icon2 == null)
			return icon1;
		if (icon1 == null)
			return icon2;

		// Worked example: a 16x16 and a 24x10 icon with gap 4 give a 44x16 image.
		BufferedImage img = new BufferedImage(icon1.getIconWidth()
				+ icon2.getIconWidth() + iconGap, Math.max(
				icon1.getIconHeight(), icon2.getIconHeight()),
				BufferedImage.TYPE_INT_ARGB);

		Graphics g = img.getGraphics();
		// Each icon is centred vertically with integer division: in the example, icon1 lands at y
		// 8-8=0 and icon2 at x 20, y 8-5=3.
		g.drawImage(IconUtil.toImage(icon1), 0, img.getHeight() / 2
				- icon1.getIconHeight() / 2, null);
		g.drawImage(IconUtil.toImage(icon2),
				icon1.getIconWidth() + iconGap, img.getHeight() / 2
						- icon2.getIconHeight() / 2, null);

		return new ImageIcon(img);
	}

	public static Icon emptyIcon(final int width, final int height) {
		// Paints nothing but reports the given size, so it can reserve space in a layout.
		return new Icon() {

			@Override
			public void paintIcon(final Component c, final Graphics g,
					final int x, final int y) {
				// we do not paint anything
			}

			@Override
			public int getIconWidth() {
				return width;
			}

			@Override
			public int getIconHeight() {
				return height;
			}
		};
	}

	/**
	 * Prepares the graphics object for use with scaling of images.
	 * 
	 * Will compute the appropriate target width and height that has not been
	 * set.
	 * 
	 * @param oldWidth
	 *            the current width of the image
	 * @param oldHeight
	 *            the current height of the image
	 * @param newWidth
	 *            the target width of the image
	 * @param newHeight
	 *            the target height of the image
	 * @param background
	 *            the color to set on the graphics, can be null
	 */
	private static ImageGraphics prepareGraphicsForImageScaling(int oldWidth,
			int oldHeight, int newWidth, int newHeight, Color background) {
		// The assert only runs when assertions are enabled; otherwise two non-positive targets
		// reach the first branch, and the BufferedImage constructor rejects the non-positive
		// width.
		assert newWidth > 0 || newHeight > 0 : "Can not scale without target";
		double xScale, yScale;
		// A missing width is derived from the height ratio: old 40x20 with target height 10 gives
		// scale 0.5 and width round(40*0.5)=20.
		if (newWidth <= 0) {
			yScale = (double) newHeight / oldHeight;
			xScale = yScale;
			newWidth = (int) Math.round(oldWidth * xScale);
		} else if (newHeight <= 0) {
			xScale = (double) newWidth / oldWidth;
			yScale = xScale;
			newHeight = (int) Math.round(oldHeight * yScale);
		} else {
			// With both targets given, each axis scales on its own, so the aspect ratio can
			// change.
			xScale = (double) newWidth / oldWidth;
			yScale = (double) newHeight / oldHeight;
		}
		// Rounding in the derived dimension can make the target one pixel larger or smaller than
		// the scaled drawing.
		BufferedImage newImage = new BufferedImage(newWidth, newHeight,
				BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g = newImage.createGraphics();
		// The scale is set before any drawing, so callers draw at original coordinates and the
		// output fills the new size.
		g.scale(xScale, yScale);
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		g.setRenderingHint(RenderingHints.KEY_RENDERING,
				RenderingHints.VALUE_RENDER_QUALITY);
		g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING,
				RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		// Only the current colour is set here; nothing is filled with it.
		if (background != null) {
			g.setColor(background);
		}

		return new ImageGraphics(g, newImage);
	}

	public static ImageIcon darkenIcon(ImageIcon icon, float factor) {
		if (icon == null)
			return null;

		BufferedImage src, dest;
		// Here a new image of the same size and type is created, so the source image is read and
		// stays unchanged, and the sample layout matches for setPixels.
		if (icon.getImage() instanceof BufferedImage) {
			src = (BufferedImage) icon.getImage();
			dest = new BufferedImage(src.getWidth(), src.getHeight(),
					src.getType());
		} else {
			// On this branch the converted image is both read and written, so the result shares
			// its pixels with the returned icon.
			src = ImageUtils.toType(icon.getImage(),
					BufferedImage.TYPE_4BYTE_ABGR);
			dest = src;
		}

		// Factors below 1 darken and factors above 1 lighten; a factor of 0.5 turns a sample of
		// 200 into 100.
		darkenLightenImage(src, dest, factor);
		return new ImageIcon(dest);
	}

	private static void darkenLightenImage(BufferedImage src,
			BufferedImage dest, float factor) {
		int[] raster = src.getRaster().getPixels(0, 0, src.getWidth(),
				src.getHeight(), (int[]) null);
		// The step is the number of samples per pixel of the source (four in the 4-byte ABGR image
		// made by the non-buffered branch, three in an opaque RGB one). The colour samples of each
		// pixel are scaled and an alpha sample after them is left unchanged.
		int bands = src.getRaster().getNumBands();
		// Limiting to the colour components keeps the alpha sample of an ABGR pixel out of the
		// scaling loop.
		int colours = Math.min(bands, src.getColorModel().getNumColorComponents());
		for (int i = 0; i < raster.length; i += bands) {
			// A factor above 1 lightens the pixel. Results above 255 saturate at 255.
			for (int b = i; b < i + colours; b++)
				raster[b] = Math.min(255, (int) (raster[b] * factor));
		}
		// The whole sample array is written back to dest, so dest must have the same size and
		// sample layout as src.
		dest.getRaster().setPixels(0, 0, dest.getWidth(), dest.getHeight(),
				raster);
	}
}
