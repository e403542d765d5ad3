package com.renvorio.pacs.base.swing.icon;

import com.renvorio.pacs.base.swing.icon.impl.IconScalingUtils;
import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.base.util.ImageUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public abstract class IconUtil {

    /**
     * Scale this icon (which has been loaded at 100% scaling) to the current
     * scaling of the diagnostic monitor.
     */
    public static Icon scaleIconForDiagnosticMonitor(Icon icon, Component backgroundSource) {
        // PIcons are already sized while loading, so scaling them again would scale them twice.
        if (icon instanceof PIcon)
            return icon; // Already scaled while loading
        return IconScalingUtils.scaleIcon(icon, (float) GUI.getScaleDiagnosticFactor(), backgroundSource);
    }

    /**
     * Scale this icon (which has been loaded at 100% scaling) to the current
     * scaling of the current LTA.
     */
    public static Icon scaleIconForLTA(Icon icon, Component backgroundSource) {
        if (icon instanceof PIcon)
            return icon; // Already scaled while loading
        return IconScalingUtils.scaleIcon(icon, (float) GUI.getScaleFactor(), backgroundSource);
    }

    public static Image scaleImage(Image image, int targetWidth, int targetHeight) {
        return IconScalingUtils.scaleImage(image, targetWidth, targetHeight);
    }

    /**
     * Draws an icon into an image
     */
    private static Image toImage(Icon icon) {
        return toImage(icon, null);
    }

    public static Image toImage(Icon icon, Component component) {
        // ImageIcon images come back as they are, with no copy made.
        if (icon instanceof ImageIcon) {
            return ((ImageIcon) icon).getImage();
        }
        return toBufferedImageImpl(icon, component);
    }

    public static BufferedImage toBufferedImage(Icon icon) {
        if (icon instanceof ImageIcon) {
            Image image = ((ImageIcon) icon).getImage();
            // Only an ImageIcon that already holds a BufferedImage is returned without repainting;
            // any other icon is painted into a new ARGB image.
            if (image instanceof BufferedImage) {
                return (BufferedImage) image;
            }
        }
        return toBufferedImageImpl(icon, null);
    }

    private static BufferedImage toBufferedImageImpl(Icon icon, Component component) {
        int width = icon.getIconWidth();
        int height = icon.getIconHeight();
        // A zero or negative icon size makes the BufferedImage constructor throw.
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        Graphics g = image.getGraphics();
        icon.paintIcon(component, g, 0, 0);

        return image;
    }

    public static Icon mergeIconsSideBySide(Icon icon1, Icon icon2, int iconGap) {
        // don't create a new composite icon if some icon is null
        if (icon2 == null) {
            return icon1;
        } else if (icon1 == null) {
            return icon2;
        }

        // create a new BufferedImage to merge the two icons into
        BufferedImage img = new BufferedImage(icon1.getIconWidth() + icon2.getIconWidth() + iconGap,
                Math.max(icon1.getIconHeight(), icon2.getIconHeight()),
                BufferedImage.TYPE_INT_ARGB);

        // draw "icon1" into "img" (left) and "icon2" into "img" (right)
        Graphics g = img.getGraphics();

        // Both icons are centred vertically on the taller height, for example at offsets 0 and 4
        // when the heights are 24 and 16.
        g.drawImage(toImage(icon1), 0, img.getHeight() / 2 - icon1.getIconHeight() / 2, null);
        // The extra pixel moves icon2 one past its slot, so its last column lies outside the image
        // and is clipped.
        g.drawImage(toImage(icon2), icon1.getIconWidth() + iconGap + 1, img.getHeight() / 2 - icon2.getIconHeight() / 2, null);

        return new ImageIcon(img);
    }

    public static Icon emptyIcon(int width, int height) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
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
     * This method returns an ImageIcon variant of the source icon that is darked
     * by a specified factor. 
     * @param icon The source icon
     * @param darkenFactor The factor to darken the icon. A positive darkenFactor greater than 1 
     * increases the brightness of the icon. A darkenFactor between 0 and 1 decreases the brightness 
     * of the icon.
     * @return The darked ImageIcon or null if source icon == null
     */
    public static ImageIcon darkenIcon(ImageIcon icon, float darkenFactor) {
        if (icon == null)
            return null;

        BufferedImage src;
        BufferedImage dest;

        // A BufferedImage source is left untouched and the result goes to a new image of the same
        // type; a converted image is edited in place.
        if (icon.getImage() instanceof BufferedImage) {
            src = (BufferedImage) icon.getImage();
            dest = new BufferedImage(src.getWidth(), src.getHeight(), src.getType()); 
        }
        else {
            // prepare src image for darkening
            src = ImageUtils.toType(icon.getImage(), BufferedImage.TYPE_4BYTE_ABGR);
            dest = src;
        }

        darkenLightenImage(src, dest, darkenFactor);
        return new ImageIcon(dest);
    }

    /**
     * This method is just a helper method for the <code>darkenIcon(ImageIcon, float)</code>
     * method. It multiplies the colour samples of every pixel of the source by the factor and
     * writes the result into the destination image.
     */
    private static void darkenLightenImage(BufferedImage src, BufferedImage dest, float darkenFactor) {
        // The loop steps by the source's samples per pixel (three in an opaque RGB image, four
        // with alpha) and scales the colour samples of each pixel.
        int[] raster = src.getRaster().getPixels(0, 0, src.getWidth(), src.getHeight(), (int[]) null);   
        int bands = src.getRaster().getNumBands();
        int colours = Math.min(bands, src.getColorModel().getNumColorComponents());

        // Modify pixels
        for (int index = 0; index < raster.length; index += bands) {
            // darken RGB but not the alpha
            for (int b = index; b < index + colours; b++)
                raster[b] = Math.min(255, (int) (raster[b] * darkenFactor));
        }

        dest.getRaster().setPixels(0, 0, dest.getWidth(), dest.getHeight(), raster);
    }

    public static List<Image> loadApplicationIcons(Class<?> callingClass, String filename) {
        // Loaded once at 64 pixels and then scaled down to the 32 and 16 pixel variants.
        PIcon icon = PIconFactory.createFixedSizeIconFactory(false, 64).loadIcon(callingClass, filename);
        return Arrays.asList(icon.scaleToHeight(64).getImage(),
                             icon.scaleToHeight(32).getImage(),
                             icon.scaleToHeight(16).getImage());
    }
}
