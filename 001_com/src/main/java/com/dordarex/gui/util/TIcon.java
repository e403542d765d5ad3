package com.dordarex.gui.util;

import com.renvorio.pacs.impaxee.utils.IconFactory;
import com.renvorio.pacs.listtext.swingx.icon.IconUtil;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Deferred load ImageIcon from relative resource path.
 * 
 */
public class TIcon extends ImageIcon {

    /** Logger **/
    private static final ALogger log = ALogger.getLogger(TIcon.class);

    /** Icon resource path **/
    public static final String ICON_PATH = "/icons/";

    /** Default Icon-File asset space **/
    private static final IconFactory iconFactory =
    	new IconFactory(new String[] { "/icons" });

    /** Is this a default icon **/
    private boolean defaultIconUsed = false;

    /** deferred icon load; may be null already if loaded or lookup failed **/
    private URL deferredURL;
    /**
     * A value of -1 for width and height means no scaling; both are used only once initIconScale
     * has set scale.
     */
    private int iconWidth = -1;
    private int iconHeight = -1;
    private boolean scale = false;

    /**
     * Create a TIcon from a resource path string
     * 
     * @param filename resource path name to image resource file
     */
    public TIcon(String filename) {
        initURL(filename);
    }

    /**
     * Create a TIcon from a resource path string, scaled to iconWidth x iconHeight when loaded
     * 
     * @param filename resource path name to image resource file
     */
    public TIcon(String filename, int iconWidth, int iconHeight) {
        initIconScale(iconWidth, iconHeight);
        initURL(filename);
    }

    /**
     * fName is ignored; the image is used as is and no deferred load takes place.
     */
    public TIcon(Image img, String fName) {
        super(img);
    }

    /**
     * Like TIcon(Image, String), with the image scaled to iconWidth x iconHeight.
     */
    public TIcon(Image img, String fName, int iconWidth, int iconHeight) {
        this(img, fName);
        initIconScale(iconWidth, iconHeight);
        ensureScaledIcon(img);
    }

    private void ensureScaledIcon(Image image) {
        if (scale) {
            image = IconUtil.scaleImage(image, iconWidth, iconHeight);
        }
        setImage(image);
    }

    private void initIconScale(int iconWidth, int iconHeight) {
        this.iconWidth = iconWidth;
        this.iconHeight = iconHeight;

        // Scaling is on when either dimension is positive, so the other one may still be -1 when
        // passed to scaleImage.
        scale = iconWidth > 0 || iconHeight > 0;
    }

    /**
     * Internal init to build a deferred icon URL
     * 
     * @param filename resource path name to image resource file
     */
    private void initURL(String filename) {
        deferredURL = iconFactory.getResource(filename, getClass());

        // If not found, make and set a default icon.
        if (deferredURL == null) {
            // A missing resource gets the placeholder right away; deferredURL stays null, so
            // doLoad never replaces it.
            makeDefaultIcon();
        }
    }

    /**
     * internal do first deferred load
     */
    private void doLoad() {
        if (deferredURL == null) {
            return;
        }

        try {
            try {
                Toolkit toolkit = Toolkit.getDefaultToolkit();
                // Toolkit.getImage may return a cached image shared by all loads of the same URL.
                Image img = toolkit.getImage(deferredURL);
                loadImage(img);
                ensureScaledIcon(img);

            } catch (Exception ex) {
                log.error("TIcon load error!", ex);
            }
        } catch (Exception ex) {
            log.error("TIcon invalid image " + deferredURL.toString(),
                            ex);
        }

        // Cleared even after a failed load, so loading is attempted only once and a failure leaves
        // whatever image was set before.
        deferredURL = null;
    }

    /**
     * Make a default icon that is never null.
     */
    private void makeDefaultIcon() {

        // The placeholder is always 32 by 32 pixels, whatever size was asked for.
        int w = 32;
        int h = 32;

        // draw a red crossed box to indicate lookup failed
        BufferedImage img =
                new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        if (g != null) {
            g.setColor(Color.white);
            g.fillRect(0, 0, w, h);
            g.setColor(Color.red);
            g.drawRect(0, 0, w - 1, h - 1);
            g.drawLine(0, 0, w - 1, h - 1);
            g.drawLine(0, h - 1, w - 1, 0);
            g.dispose(); // Done.
        }

        setImage(img);
        // flush happens after setImage, so the icon depends on the image still being able to
        // redraw.
        img.flush();

        defaultIconUsed = true;
    }

    /**
     * Is this a default icon?
     * 
     * @return true if icon file was not found or never available.
     */
    public boolean isDefaultIcon() {
        return defaultIconUsed;
    }

    @Override
    public int getIconHeight() {
        // Every accessor triggers the deferred load first, so callers always see the loaded image
        // and size.
        doLoad();
        return super.getIconHeight();
    }

    @Override
    public int getIconWidth() {
        doLoad();
        return super.getIconWidth();
    }

    @Override
    public Image getImage() {
        doLoad();
        return super.getImage();
    }

    @Override
    public int getImageLoadStatus() {
        doLoad();
        return super.getImageLoadStatus();
    }

    @Override
    public ImageObserver getImageObserver() {
        doLoad();
        return super.getImageObserver();
    }

    @Override
    public synchronized void paintIcon(Component c, Graphics g, int x, int y) {
        doLoad();
        super.paintIcon(c, g, x, y);
    }
}
