/*
 * Runs a worker thread that takes thumbnail frames from its own blocking queue, resolves an image
 * for each and hands the resulting icon to the owning ThumbnailLoaderDispatcher, which notifies
 * its listeners. The dispatcher feeds frames in through addToLoadingQueue and balances work with
 * getNumberOfQueuedRequests and isQueuedOrLoading, which also checks loadingObject, the frame
 * currently being worked on. The loop stops once cancel has been called and the current poll
 * returns. Image lookup tries the object itself, then its source's icon provider, then the
 * provider's default icon, and createIcon fits the result to the configured thumbnail bounds.
 */
package com.renvorio.pacs.listtext.lta.thumbnail;

import com.renvorio.pacs.config.ConfigurationProviderFactory;
import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProvider;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ThumbnailLoader extends Thread {

  private static final ALogger log = ALogger.getLogger(ThumbnailLoader.class);
  /**
   * The factor read from configuration sets both bounds: a factor of 1.5 gives round(64 * 1.5) =
   * 96 pixels for width and height, and any factor above 1.0 switches createIcon into scale-up
   * mode.
   */
  private static final double THUMBNAIL_SCALING_FACTOR = ConfigurationProviderFactory.getConfig().getDouble("listtext.thumbnailScalingFactor");
  public static final int MAX_ICON_WIDTH = (int) Math.round(64 * THUMBNAIL_SCALING_FACTOR);
  public static final int MAX_ICON_HEIGHT = (int) Math.round(64 * THUMBNAIL_SCALING_FACTOR);
  private static final boolean IS_SCALING_UP = THUMBNAIL_SCALING_FACTOR > 1.0;

  private ThumbnailLoaderDispatcher dispatcher;
  private BlockingQueue<ThumbnailFrame> queue = new LinkedBlockingQueue<ThumbnailFrame>();

  /**
   * Set from the moment a frame is taken from the queue until its icon has been fired, so
   * isQueuedOrLoading also reports the frame during that time.
   */
  private ThumbnailFrame loadingObject = null;

  private boolean running;
  private boolean canceled;

  public ThumbnailLoader(ThumbnailLoaderDispatcher dispatcher) {
    super("Thumbnail Loader");
    this.dispatcher = dispatcher;
    running = false;
    canceled = false;
  }
  @Override
  public void run() {
    running = true;
    while (!canceled) {
      try {
        // The 500 ms timeout lets the loop recheck canceled about twice a second even when nothing
        // is queued.
        loadingObject = queue.poll(500, TimeUnit.MILLISECONDS);

        if (loadingObject != null) {
          BufferedImage image = loadIcon(loadingObject);
          // A frame whose image cannot be resolved produces no event, so listeners hear nothing
          // about it.
          if (image != null) {
            Icon icon = createIcon(image);
            fireThumbnailLoaded(loadingObject, icon);
          }
          loadingObject = null;
        }
      } catch (InterruptedException iE) {
        log.warn("Loading thumbnail failed!", iE);
      }
    }
    running = false;
  }

  public boolean isRunning() {
    return running;
  }

  public boolean isCanceled() {
    return canceled;
  }

  public void cancel() {
    canceled = true;
  }

  public void clearLoadingQueue() {
    if (log.isDebugEnabled()) {
      log.debug("Thumbnail loading queue cleared");
    }
    queue.clear();
  }

  public int getNumberOfQueuedRequests() {
    return queue.size();
  }

  public synchronized void removeFromLoadingQueue(Collection<ThumbnailFrame> frames) {
    for (ThumbnailFrame frame : frames) {
      removeFromLoadingQueue(frame);
    }
  }

  public synchronized void addToLoadingQueue(Collection<ThumbnailFrame> frames) {
    for (ThumbnailFrame frame : frames) {
      addToLoadingQueue(frame);
    }
  }

  /**
   * Rejects null and any frame that isQueuedOrLoading reports; returns true only when the frame
   * was put on the queue.
   */
  public synchronized boolean addToLoadingQueue(ThumbnailFrame frame) {
    try {
      if (frame == null || isQueuedOrLoading(frame)) {
        return false;
      } else {
        queue.put(frame);
      }
      return true;
    } catch (InterruptedException iE) {
      log.warn("Adding object into thumbnail loading queue failed!", iE);
      return false;
    }
  }

  /**
   * Removes only a frame that is still waiting; a frame already being loaded carries on and still
   * gets its event.
   */
  public synchronized boolean removeFromLoadingQueue(ThumbnailFrame frame) {
    if (queue.contains(frame)) {
      return queue.remove(frame);
    }
    return false;
  }

  /**
   * Expects a non-null frame, since equals is called on it; ThumbnailFrame equality decides what
   * counts as a duplicate.
   */
  public boolean isQueuedOrLoading(ThumbnailFrame frame) {
    return queue.contains(frame) || frame.equals(loadingObject);
  }

  /**
   * Returns null when info or its icon provider is null, when the provider has no default icon, or
   * when fetching it throws; otherwise the default image is fitted by createIcon.
   */
  public static Icon getDefaultThumbnail(IObjectInfo info) {
    if (info != null) {
      IIconProvider ip = info.getSource().getIconProvider();
      if (ip != null) {
        try {
          IIconInfo iconInfo = ip.getDefaultIcon(info);
          if (iconInfo == null) {
            log.warn("No default thumbnail icon for SOP class '"+info.getSOPClassUID()+"'");
          } else {
            return createIcon(iconInfo.getImage());
          }
        } catch (Exception e) {
          log.error("Getting default thumbnail icon failed!", e);
        }
      }
    }
    return null;
  }
  
  /**
   * Prefers the image carried by the object itself when it is an IIconInfo; a null image or
   * IconException falls through to the provider. A missing frame number requests frame 0, and a
   * null per-frame icon falls back to the provider's default icon.
   */
  private static BufferedImage loadIcon(ThumbnailFrame frame) {
    if (frame == null) return null;
    IIconInfo ii = null;
    IObjectInfo object = frame.getObject();
    if (object instanceof IIconInfo) {
      try {
        BufferedImage image = ((IIconInfo) object).getImage();
        if (image != null)
          return image;
      } catch (IconException e) {
        // fall back to the icon provider
      }
    }

    Integer frameNumber = frame.getFrameNumber();
    IIconProvider ip = object.getSource().getIconProvider();
    if (ip == null) {
      return null;
    }
    ii = ip.getIcon(object, frameNumber != null ? frameNumber.intValue() : 0);
    if (ii == null) {
      ii = ip.getDefaultIcon(object);
    }
    if (ii == null) {
      return null;
    }

    try {
      return ii.getImage();
    } catch (IconException e) {
      return null;
    }
  }
  
  /**
   * Returns the image unchanged when it already fits: in scale-up mode when either side equals its
   * bound, otherwise when both sides are within the bounds. Any other size is scaled so the side
   * relatively furthest from its bound lands on it while the other keeps the aspect ratio; any
   * exception, such as from a null image, yields the standard DICOM image icon.
   */
  private static Icon createIcon(BufferedImage image) {
    try {
      int width = image.getWidth();
      int height = image.getHeight();
      if (IS_SCALING_UP && (width == MAX_ICON_WIDTH || height == MAX_ICON_HEIGHT) || !IS_SCALING_UP && width <= MAX_ICON_WIDTH && height <= MAX_ICON_HEIGHT) {
        return new ImageIcon(image);
      }
      int scaledWidth = MAX_ICON_WIDTH;
      int scaledHeight = MAX_ICON_HEIGHT;
      if ((width > MAX_ICON_WIDTH && height > MAX_ICON_HEIGHT) || 
          (width < MAX_ICON_WIDTH && height < MAX_ICON_HEIGHT)) 
      {
        // both width and height bigger or both are smaller than max icon's width and height:
        float r = ((float) width / (float) MAX_ICON_WIDTH) / ((float) height / (float) MAX_ICON_HEIGHT);
        // With limit 64, a 200x100 image gives r = (200/64)/(100/64) = 2 >= 1, so width becomes 64 and height
        // 100*64/200 = 32.
        if (r >= 1.0f) {
          // The same rule enlarges small images in scale-up mode: with bound 96, a 32x16 image
          // gives r = 2, so it becomes 96 wide and 16*96/32 = 48 high.
          scaledHeight = (int) (height * ((float) MAX_ICON_WIDTH / (float) width));
        } else {
          // Here r < 1 means the height is relatively larger: with bound 64, a 100x200 image
          // becomes 100*64/200 = 32 wide and 64 high.
          scaledWidth = (int) (width * ((float) MAX_ICON_HEIGHT / (float) height));
        }
      } else if (width > MAX_ICON_WIDTH) {
        // Only the width exceeds its bound: with bound 64, a 128x32 image becomes 64 wide and
        // 32*64/128 = 16 high.
        scaledHeight = (int) (((float) height * MAX_ICON_WIDTH) / (float) width);
      } else {
        // Only the height exceeds its bound: with bound 64, a 40x160 image becomes 40*64/160 = 16
        // wide and 64 high.
        scaledWidth = (int) (((float) width * MAX_ICON_HEIGHT) / (float) height);
      }
      return new ImageIcon(image.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_FAST));
    } catch (Exception e) {
      return StandardIcon.DICOM_IMAGE.getLTAIcon();
    }
  }

  /**
   * Called on this loader's thread, so listeners reached through the dispatcher run off the event
   * dispatch thread.
   */
  private void fireThumbnailLoaded(ThumbnailFrame frame, Icon icon) {
    dispatcher.fireThumbnailLoaded(frame, icon);
  }

}
