/*
 * Wraps a URL as an icon source and turns the image at that URL into a BufferedImage, either at
 * once on the calling thread or later on one shared background thread. Synchronous reads block on
 * a shared MediaTracker until the image is loaded, then copy it into a 3-byte BGR image.
 * Asynchronous reads queue a request with the static loader and return null; the loader thread
 * then loads the image the same way and passes it to every listener of that request. Queued
 * requests with the same key are merged, so their listeners are notified once.
 */
package com.renvorio.pacs.data.shared.icon.impl;

import com.renvorio.pacs.data.shared.icon.IIconInfo;
import com.renvorio.pacs.data.shared.icon.IIconProviderListener;
import com.renvorio.pacs.data.shared.icon.IconException;
import com.renvorio.pacs.logging.ALogger;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * To retrieve Icons from URL
 * 
 *
 */
public class URLIconInfo extends AbstractIconInfo {

	/* vars for URL Icon, that is not available yet */
	private static final MediaTracker tracker = new MediaTracker(new Component() {
                });
    private static final ImageIconLoader iconLoader = new ImageIconLoader();
    private static final ALogger log = ALogger.getLogger( URLIconInfo.class );
    
    private URL url = null;
    
    static {
    	// Starts the loader's endless loop on a thread named IconLoader once, when the class is
    	// first initialized; every instance shares this one thread and queue.
    	new Thread (iconLoader, "IconLoader").start();
    }

	/**
	 * A null url makes isDefaultIcon report true whatever the flag says.
	 */
	public URLIconInfo (URL url, boolean isDefaultIcon) {
		this.url = url;
		this.isDefaultIcon = isDefaultIcon;
	}
	
	/**
	 * Makes media Tracker wait, until Image is loaded
	 * 
	 * @return the loaded image
	 * @throws IconException
	 */
    private BufferedImage toBufferedImage() throws IconException {

        BufferedImage bimage = null;
        // createImage alone does not finish the load; waitForID below starts loading and blocks
        // until it completes or fails.
        Image image2get = Toolkit.getDefaultToolkit().createImage(url);
        try {
            // The image's hash code serves as the tracker ID, so the same ID is used to wait here
            // and to remove in finally.
            tracker.addImage(image2get, image2get.hashCode());
            // If loading fails, width and height stay -1, so the BufferedImage constructor throws
            // and the catch turns that into an IconException.
            tracker.waitForID(image2get.hashCode());

            // Create a buffered image
            bimage = new BufferedImage(image2get.getWidth(null),
                    image2get.getHeight(null), BufferedImage.TYPE_3BYTE_BGR);

            // Draw the image on to the buffered image
            Graphics bg = bimage.getGraphics();
            bg.drawImage(image2get, 0, 0, null);

        } catch (Exception e) {
            throw new IconException("Cannot load Icon", e);
        } finally {
            // Removing and flushing in finally keeps the shared tracker from piling up images and
            // frees the source pixels even when the copy fails; the returned BufferedImage is a
            // separate copy.
            tracker.removeImage(image2get, image2get.hashCode());
            image2get.flush();
        }

        return bimage;
    }
	
	
	/**
	 * @see AbstractIconInfo
	 */
	@Override
    protected BufferedImage getImageInt() throws IconException {
		// Blocks the caller until the URL has been read and copied.
		return toBufferedImage();
	}
	
	/**
	 * @see AbstractIconInfo
	 */
	@Override
    protected BufferedImage getImageAsyncInt(IIconProviderListener listener) throws IconException {
	    try {
            // This Image is never drawn, because the loader calls toBufferedImage again; together
            // with this info it only forms the key by which duplicate requests are merged.
            Image image2get = Toolkit.getDefaultToolkit().createImage(url);
            /* add load request to loader thread */
            iconLoader.add(image2get, listener, this);
        } catch (Exception e) {
            throw new IconException("Cannot load Icon", e);
        }

        // Null tells the caller the image arrives later through listener.iconAvailable; if that
        // load fails, the failure is only logged and the listener is not called.
        return null;
	}
	
	
	/**
	 * Nothing to release for URL Icon Info
	 */
    public void release() {
		// do nothing
	}
	
	@Override
	public boolean isDefaultIcon() {
		return (isDefaultIcon == true) || (url == null);
	}
	
	

    /**
     * Single consumer: add may be called from any thread, while run drains the queue on the
     * IconLoader thread; queueMap holds the newest pending entry per key so add can find and
     * supersede it.
     */
    static class ImageIconLoader implements Runnable {
        
        private BlockingQueue<IconToListenersBunch> queue;
        private Map<IconToListenersBunch, IconToListenersBunch> queueMap;

        public ImageIconLoader() {
            this.queue = new LinkedBlockingQueue<IconToListenersBunch>();
            this.queueMap = new ConcurrentHashMap<IconToListenersBunch, IconToListenersBunch>();
        }

        /**
         * Loads images sequential and informs the listeners
         * where the information from. If the same image is requested twice,
         * it's loaded only once.
         */
        public void run() {
            // Runs forever; an interrupt is logged and the loop goes on to take the next item.
            while (true) {
                try {
                    IconToListenersBunch item = this.queue.take();
                    if (item != null) {
                        queueMap.remove(item);
                    }

                    // A superseded entry is skipped, because the newer entry that replaced it
                    // carries its listeners.
                    if (item != null && !(item.isOutDated())) {
                        this.processItem(item);
                    }

                } catch (InterruptedException e) {
                    log.warn("Interrupted", e);
                }
            }
        }

        /**
         * Does the URLIconInfo stuff.
         * 
         * @param item to be processed.
         */
        private void processItem(IconToListenersBunch item) {
            BufferedImage bi = null;
            try {
                // Images load here on the loader thread, one at a time in queue order.
                bi = item.ii.toBufferedImage();
                this.informListeners(item.getListeners(), item
                        .getIconInformation(), bi);
            } catch (IconException e) {
                log.warn("Error loading icons", e);
            }
        }

        /**
         * Informs the listeners about loaded image.
         * 
         * @param iconInformation
         * @param bi
         */
        private void informListeners(List<IIconProviderListener> listeners,
                IIconInfo iconInformation, BufferedImage bi) {
            // Notification of Listener
            for (IIconProviderListener listener : listeners) {
                // The constructor accepts a null listener, so nulls are skipped; the first
                // argument passed is always null.
                if (listener != null) {
                    listener.iconAvailable(null, iconInformation, bi);
                }
            }
        }

        /**
         * Adds loadRequest to queue.
         * @param image to be loaded
         * @param listener to be notified when load process is done
         * @param ii some logical info of the icon to load
         */
        public void add(Image image, IIconProviderListener listener,
                URLIconInfo ii) {
            
            IconToListenersBunch item = new IconToListenersBunch(image,
                    listener, ii);
            // Lookup uses equals, so it finds an entry only for the same URLIconInfo object and
            // the same Image object.
            IconToListenersBunch storedItem = queueMap.get(item);

            // Example: request A with listener L1 is pending and request B with L2 arrives for the
            // same key; B takes L1 and L2, A is marked outdated and dropped when dequeued, so L1
            // and L2 are each notified once, by B.
            if (storedItem != null) {
                for(IIconProviderListener ipl : storedItem.getListeners()){
                    item.addListener(ipl);
                }
                storedItem.setOutDated(true);
            }

            // The queue is unbounded, so offer succeeds, and the map then points to the new entry
            // in place of the old one.
            if (queue.offer(item)) {
                queueMap.put(item, item);
            }
        }

        /**
         * One pending load request: the image key, the info to load and every listener waiting for
         * it.
         */
        static class IconToListenersBunch {
            private Image image;
            private List<IIconProviderListener> listeners;
            private URLIconInfo ii;
            private boolean outDated;

            public IconToListenersBunch(Image image,
                    IIconProviderListener listener, URLIconInfo ii) {
                this.outDated = false;
                this.image = image;
                // Copy-on-write lets add append listeners while the loader thread iterates over
                // them.
                listeners = new CopyOnWriteArrayList<IIconProviderListener>();
                listeners.add(listener);
                this.ii = ii;
            }

            public Image getImage() {
                return image;
            }

            public void setImage(Image image) {
                this.image = image;
            }

            public List<IIconProviderListener> getListeners() {
                return listeners;
            }

            public void addListener(IIconProviderListener listener) {
                // Keeps each listener once, compared by equals.
                if (!listeners.contains(listener)) {
                listeners.add(listener);
                }
            }

            public IIconInfo getIconInformation() {
                return ii;
            }

            public void setIi(URLIconInfo ii) {
                this.ii = ii;
            }

            /**
             * Compares by identity, not by URL, so two infos for the same URL are separate keys.
             */
            @Override
            public boolean equals(Object obj) {
                if (obj != null && obj instanceof IconToListenersBunch) {
                    IconToListenersBunch item = (IconToListenersBunch) obj;
                    return (ii == item.getIconInformation())
                            && (image == item.getImage());
                }
                return false;
            }

            @Override
            public int hashCode() {
                // Consistent with equals, because equal entries share the same two objects; both
                // must be non-null.
                return ii.hashCode()+image.hashCode();
            }

            public boolean isOutDated() {
                return this.outDated;
            }

            public void setOutDated(boolean outDated) {
                this.outDated = outDated;
            }
        }
    }
}
