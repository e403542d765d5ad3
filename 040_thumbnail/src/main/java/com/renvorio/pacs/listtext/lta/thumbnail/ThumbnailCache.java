package com.renvorio.pacs.listtext.lta.thumbnail;

import com.renvorio.pacs.base.util.Product;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.Icon;

/**
 * The cache for thumbnails. If you don't know the current loading status of
 * a thumbnail but you need it, you can request to load it using {@link #requestThumbnailLoading(Collection)},
 * and wait for it to be loaded. You will receive an event about the loading completion on the
 * {@link ThumbnailCache}.
 * <p>
 * As the cache's contents are partly discarded when the cache is cleared, you might not get any results
 * when trying to access a thumbnail using {@link #getThumbnail(ThumbnailFrame)}. If you need a
 * thumbnail at any time you should register your interest on the frame using
 * {@link #requestThumbnailLoading(Collection)}.
 * 
 * 
 * @see ThumbnailFrame
 * @see ThumbnailLoaderDispatcher
 * @see ThumbnailLoader
 */
public class ThumbnailCache {

    private static ThumbnailCache instance = null;
    /**
     * The threshold for pruning the cache. It is only checked when clearCache is called, so the
     * cache can grow past it between calls.
     */
    private static final int CACHE_SIZE = Product.hasReducedResources() ? 100 : 1000;

    /**
     * Keyed by System.nanoTime at insert, so firstKey gives the oldest load. A frame loaded again
     * leaves its older timestamp entry behind.
     */
    private SortedMap<Long, ThumbnailFrame> timestampMap;
    private Map<ThumbnailFrame, Icon> thumbnailMap;

    private IThumbnailLoadingListener loadingListener;
    private List<IThumbnailLoadingListener> cacheListener;

    private ThumbnailLoaderDispatcher loader;

    /**
     * Main constructor of the {@link ThumbnailCache} object. It creates two caching instances, a
     * sorted map {@link #timestampMap} to keep track of the creation of the thumbnails, and an
     * unordered map {@link #thumbnailMap} to map the latter one to the thumbnails' icons.
     * 
     * @see ThumbnailFrame
     */
    private ThumbnailCache() {
        // also keep timestamps to later sort and dispose a certain fraction of thumbnails
        this.timestampMap = new TreeMap<>();
        this.thumbnailMap = new HashMap<>();

        this.loadingListener = new ThumbnailLoadingListener();
        this.cacheListener = new ArrayList<>();

        // thumbnail loader will be started on demand...
        this.loader = null;
    }

    /**
     * Get the instance of the {@link ThumbnailCache}. Only the first call will create a new
     * instance, each successive call will return the instance created.
     * 
     * @return the only instance of the {@link ThumbnailCache}
     */
    public static synchronized ThumbnailCache getInstance() {
        // Creation is lazy and guarded by the static lock, so only one instance is ever built.
        if (instance == null) {
            instance = new ThumbnailCache();
        }

        return instance;
    }

    /**
     * Clear the loading queue of an active {@link #loader} and, if the cache has grown beyond its
     * size, discard the oldest half of the cached thumbnails.
     */
    public synchronized void clearCache() {
        if (this.loader != null) {
            this.loader.clearLoadingQueue();
        }

        synchronized (this.thumbnailMap) {
            // Pruning removes CACHE_SIZE / 2 of the oldest entries. For example, 1200 icons with a
            // limit of 1000 leave 700.
            if (this.thumbnailMap.size() > CACHE_SIZE) {
                try {
                    for (int i = 0; i < CACHE_SIZE / 2; i++) {
                        // firstKey throws once the map is empty. The catch then clears both maps
                        // entirely.
                        Long timestamp = this.timestampMap.firstKey();
                        ThumbnailFrame frame = this.timestampMap.get(timestamp);

                        this.timestampMap.remove(timestamp);
                        // A stale timestamp may point to a frame that was loaded again later, so
                        // removing it can evict that newer icon early.
                        this.thumbnailMap.remove(frame);
                    }
                } catch (Exception e) {
                    this.timestampMap.clear();
                    this.thumbnailMap.clear();
                }
            }
        }
    }

    /**
     * Get the default thumbnail for the given object's modality.
     * 
     * @param frame
     *            the object of which the modality's thumbnail should be loaded
     * @return the default thumbnail for the object's modality, as an {@link Icon}
     */
    public Icon getDefaultThumbnail(ThumbnailFrame frame) {
        return ThumbnailLoader.getDefaultThumbnail(frame.getObject());
    }

    /**
     * Get the thumbnail or default thumbnail for the given frame. If a thumbnail is cached for
     * this frame, that one is returned, otherwise the modality specific default thumbnail is
     * returned. If you need a thumbnail at any time you should register your interest on
     * the frame using <code>requestThumbnailLoading</code>.
     * 
     * @param frame
     *            the frame for which a thumbnail is needed
     * 
     * @return the thumbnail frame or modality specific default thumbnail
     * 
     * @see #requestThumbnailLoading(Collection)
     */
    public synchronized Icon getThumbnail(ThumbnailFrame frame) {
        Icon icon = null;

        if (frame != null) {
            // use the cached thumbnail if there is one, otherwise the default one
            synchronized (this.thumbnailMap) {
                icon = this.thumbnailMap.get(frame);
            }

            if (icon == null) {
                icon = getDefaultThumbnail(frame);
            }
        }

        return icon;
    }

    /**
     * Add the thumbnails' {@link Collection frames} to the loading queue. Only the frames without
     * a thumbnail in the {@link #thumbnailMap thumbnail map} are queued.
     * 
     * @param frames
     *            the {@link ThumbnailFrame thumbnail frames} that need to be loaded
     *            
     * @see #thumbnailMap
     */
    public synchronized void requestThumbnailLoading(Collection<ThumbnailFrame> frames) {
        List<ThumbnailFrame> toLoad = new ArrayList<>();

        synchronized (this.thumbnailMap) {
            // Frames already cached are not queued again.
            for (ThumbnailFrame frame : frames) {
                Icon icon = this.thumbnailMap.get(frame);
                if (icon == null) {
                    toLoad.add(frame);
                }
            }
        }

        if (!toLoad.isEmpty()) {
            this.addToLoadingQueue(toLoad);
        }
    }

    /**
     * Remove the thumbnails' {@link Collection frames} from the loading queue.
     * 
     * @param frames
     *            the {@link ThumbnailFrame thumbnail frames} whose loading must be canceled
     */
    public synchronized void cancelThumbnailLoading(Collection<ThumbnailFrame> frames) {
        this.removeFromLoadingQueue(frames);
    }

    /**
     * Add a listener to this {@link ThumbnailCache}.
     * 
     * @param l
     *            the {@link IThumbnailLoadingListener} that needs to be added for event handling
     */
    public void addLoadingListener(IThumbnailLoadingListener l) {
        synchronized (this.cacheListener) {
            if (l != null && !this.cacheListener.contains(l)) {
                this.cacheListener.add(l);
            }
        }
    }

    /**
     * Remove a listener from this {@link ThumbnailCache}.
     * 
     * @param l
     *            the {@link IThumbnailLoadingListener} that needs to be removed from event handling
     */
    public void removeLoadingListener(IThumbnailLoadingListener l) {
        synchronized (this.cacheListener) {
            if (l != null && this.cacheListener.contains(l)) {
                this.cacheListener.remove(l);
            }
        }
    }

    /**
     * Add the frames to the {@link ThumbnailLoaderDispatcher}'s loading queue.
     * 
     * @param frames
     *            the {@link ThumbnailFrame}s which need to be added to the loading queue
     */
    private void addToLoadingQueue(Collection<ThumbnailFrame> frames) {
        // if the loader has timed out, drop it
        if (this.loader != null && this.loader.isTimedOut()) {
            this.loader = null;
        }

        // if there's no loader yet or the loader has timed out, create a new one
        if (this.loader == null) {
            this.loader = new ThumbnailLoaderDispatcher();
            this.loader.addLoadingListener(this.loadingListener);
            this.loader.start();
        }

        // add the thumbnails to the loader's queue
        this.loader.addToLoadingQueue(frames);
    }

    /**
     * Remove the frames from the {@link ThumbnailLoaderDispatcher}'s queue.
     * 
     * @param frames
     *            the {@link ThumbnailFrame}s which must be removed from the loading queue
     */
    private void removeFromLoadingQueue(Collection<ThumbnailFrame> frames) {
        if (this.loader != null) {
            this.loader.removeFromLoadingQueue(frames);
        }
    }

    /**
     * Provide the event handling for this {@link ThumbnailCache}, notifying the registered
     * {@link IThumbnailLoadingListener listeners} when a thumbnail has been loaded.
     * 
     * @param frame
     *            the {@link ThumbnailFrame} relative to the event
     * @param icon
     *            the up-to-date {@link Icon} of this <code>frame</code>
     */
    private void fireThumbnailLoaded(ThumbnailFrame frame, Icon icon) {
        synchronized (this.cacheListener) {
            for (IThumbnailLoadingListener l : this.cacheListener) {
                // Listeners are called while the list is locked. A listener that adds or removes
                // listeners from another thread will block until all are notified.
                l.thumbnailLoaded(frame, icon);
            }
        }
    }

    private class ThumbnailLoadingListener implements IThumbnailLoadingListener {

        public ThumbnailLoadingListener() {
            super();
        }

        @Override
        public void thumbnailLoaded(ThumbnailFrame frame, Icon icon) {
            synchronized (ThumbnailCache.this.thumbnailMap) {
                // A null frame or icon is not cached, but it is still passed on to the listeners.
                if (frame != null && icon != null) {
                    ThumbnailCache.this.timestampMap.put(System.nanoTime(), frame);
                    ThumbnailCache.this.thumbnailMap.put(frame, icon);
                }
            }

            fireThumbnailLoaded(frame, icon);
        }

    }

}
