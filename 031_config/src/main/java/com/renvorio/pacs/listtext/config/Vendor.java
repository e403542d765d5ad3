/*
 * Loads a classpath image once, when the class initializes, and hands the same instance to every
 * caller; any failure during loading leaves it null.
 */
package com.renvorio.pacs.listtext.config;

import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.net.URL;

public class Vendor
{
    /**
     * Null when loading failed, so callers must check before drawing it.
     */
    private static final Image vendorImage;

    static
    {
        vendorImage = getImage("/agfa.png");
    }

    public static Image getVendorImage()
    {
        return vendorImage;
    }

    /**
     * Catches every exception, including the NullPointerException from getContent when getResource
     * finds no such resource.
     */
    private static Image getImage(String path)
    {
        try
        {
            return loadImage(path);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static Image loadImage(String path)
            throws InterruptedException, IOException
    {
        Image image = null;
        try
        {
            URL url = Vendor.class.getResource(path);

            image = Toolkit.getDefaultToolkit().createImage(
                    (ImageProducer) url.getContent());

            // Block until the image is fully loaded
            MediaTracker mt = new MediaTracker(new Panel());
            // MediaTracker requires a Component, so a bare Panel serves as its owner.
            mt.addImage(image, 0);
            // Blocks until image zero finishes or errors.
            mt.waitForID(0);
        }
        catch (InterruptedException ie)
        {
            throw ie;
        }
        catch (IOException ioe)
        {
            throw ioe;
        }

        return image;
    }

}
