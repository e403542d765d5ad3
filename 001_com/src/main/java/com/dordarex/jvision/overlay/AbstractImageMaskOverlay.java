/*
 * Paints a mask image over the view, mapped with the image-to-screen transform. The mask is built
 * on demand by createMaskImageImpl and held through a SoftReference, so the garbage collector may
 * drop it. It is rebuilt on the next paint, and clearMaskImage forces that rebuild. A paint
 * failure logs the error and deactivates the overlay.
 */
package com.dordarex.jvision.overlay;

import com.renvorio.pacs.impaxee.cache.BufferedImageHolder;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.lang.ref.SoftReference;

public abstract class AbstractImageMaskOverlay extends AbstractImageOverlay {
    protected SoftReference<BufferedImage> maskImage;

    public AbstractImageMaskOverlay(boolean isInitiallyActive) {
       super(isInitiallyActive);
    }

    @Override
    public void paint(BufferedImageHolder bi) {
       if (!isVisible())
          return;
          
       try {
           // A missing or collected reference triggers a rebuild.
           BufferedImage buf = maskImage == null ? null : maskImage.get();
           if (buf == null)
             buf = createMaskImage();

           if (buf != null) {
             Graphics2D g = bi.graphics;
             AffineTransform old = g.getTransform();
             try {
                // The mask is drawn at 0,0 in image coordinates, and the transform maps it to the
                // screen; the finally block restores the old transform.
                g.setTransform(getCurrentAffineTransform());

                Object renderingInterpolation = null;
                Object renderingAntialiasing = null;
                
                // Rendering hints are saved and restored only when a subclass turns antialiasing
                // on.
                if (renderImageAntialised()) {
                   renderingInterpolation = g.getRenderingHint(RenderingHints.KEY_INTERPOLATION);
                   renderingAntialiasing = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                   
                   g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
                   g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                }
                
                g.drawImage(buf, 0, 0, null);
                
                if (renderImageAntialised()) {
                   g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, renderingInterpolation);
                   g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, renderingAntialiasing);
                }
             } finally {
                g.setTransform(old);
             }
          }
       } catch (Exception e) {
          log.error("Showing mask overlay failed.", e);
          // Deactivating makes isVisible false, so later paints skip the failing mask.
          setActive(false);
       }
    }

    private BufferedImage createMaskImage() {
       BufferedImage image = createMaskImageImpl();
       // A null result is not cached, so the next paint tries again.
       if (image != null)
          maskImage = new SoftReference<BufferedImage>(image);
       return image;
    }

    protected boolean renderImageAntialised() {
       return false;
    }

    protected void clearMaskImage() {
       maskImage = null;
    }
    
    protected abstract BufferedImage createMaskImageImpl();
    
    protected AffineTransform getCurrentAffineTransform() {
      return getImageState().getImageToScreenAffineTransform(null);
    }
}
