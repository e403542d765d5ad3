/*
 * Routes thumbnail requests from one intake queue to three ThumbnailLoader workers that it starts
 * when run begins, and relays their loaded icons to registered listeners. Callers add or remove
 * frames here; the run loop hands each frame to the loader with the fewest waiting requests unless
 * some loader already holds it. After five seconds without a new request the loop ends and cancels
 * every loader, so the thread finishes; isTimedOut lets callers see that.
 */
package com.renvorio.pacs.listtext.lta.thumbnail;

import com.renvorio.pacs.logging.ALogger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.Icon;

public class ThumbnailLoaderDispatcher extends Thread {

  private static final ALogger log = ALogger.getLogger(ThumbnailLoaderDispatcher.class);

  private static final int LOADER_COUNT = 3;
  private static final long DEFAULT_TIMEOUT = 5000;

  private final BlockingQueue<ThumbnailFrame> queue = new LinkedBlockingQueue<ThumbnailFrame>();
  private List<ThumbnailLoader> loaders = new ArrayList<ThumbnailLoader>(LOADER_COUNT);
  private List<IThumbnailLoadingListener> listener = new ArrayList<IThumbnailLoadingListener>();

  /**
   * Set once the intake poll times out and never reset, so the run loop finishes at most once.
   */
  private boolean timedOut = false;

  public ThumbnailLoaderDispatcher() {
    super("Thumbnail Loader Dispatcher");
  }

  @Override
  public void run() {
    // start loaders
    createAndStartLoaders(LOADER_COUNT);

    // run thread
    while (!timedOut) {
      try {
        // An empty poll after DEFAULT_TIMEOUT milliseconds is the only way out of the loop.
        ThumbnailFrame loadingFrame = queue.poll(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS);

        if (loadingFrame != null) {
          ThumbnailLoader loader = null;
          boolean alreadyQueued = false;
          // Keeps the first loader with the smallest backlog, so with backlogs 2, 0 and 0 the
          // second loader is chosen; if any loader already queues or loads the frame, the search
          // stops and the frame is dropped.
          for (final ThumbnailLoader tmp : loaders) {
            if (tmp.isQueuedOrLoading(loadingFrame)) {
              alreadyQueued = true;
              break;
            }
            if (loader == null || tmp.getNumberOfQueuedRequests() < loader.getNumberOfQueuedRequests()) {
              loader = tmp;
            }
          }
          if (loader != null && !alreadyQueued) {
            loader.addToLoadingQueue(loadingFrame);
          }
        } else {
          timedOut = true;
        }
      } catch (InterruptedException iE) {
        log.warn("Loading thumbnail failed!", iE);
      }
    }
    // cancel loaders
    cancelLoaders();
  }

  public boolean isTimedOut() {
    return timedOut;
  }

  public void clearLoadingQueue() {
    if (log.isDebugEnabled()) {
      log.debug("Thumbnail loading queue cleared");
    }
    queue.clear();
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
   * Rejects null and frames already waiting in the intake queue; frames already passed on to a
   * loader are filtered later in run.
   */
  public synchronized boolean addToLoadingQueue(ThumbnailFrame frame) {
    try {
      if (frame == null || isQueued(frame)) {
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
   * Only reaches frames not yet handed to a loader; loader queues are not touched.
   */
  public synchronized boolean removeFromLoadingQueue(ThumbnailFrame frame) {
    if (queue.contains(frame)) {
      return queue.remove(frame);
    }
    return false;
  }

  public void addLoadingListener(IThumbnailLoadingListener l) {
    synchronized (listener) {
      // Ignores null and listeners already registered, so each listener is notified once per icon.
      if (l != null && !listener.contains(l)) {
        listener.add(l);
      }
    }
  }

  public void removeLoadingListener(IThumbnailLoadingListener l) {
    synchronized (listener) {
      if (l != null && listener.contains(l)) {
        listener.remove(l);
      }
    }
  }

  private boolean isQueued(ThumbnailFrame frame) {
    return queue.contains(frame);
  }

  /**
   * Each loader is given this dispatcher and calls back into fireThumbnailLoaded when an icon is
   * ready.
   */
  private void createAndStartLoaders(int loaderCount) {
    for (int i = 0; i < loaderCount; i++) {
      ThumbnailLoader loader = new ThumbnailLoader(this);
      loader.start();
      loaders.add(loader);
    }
  }

  private void cancelLoaders() {
    for (ThumbnailLoader loader : loaders) {
      loader.cancel();
    }
    loaders.clear();
  }

  /**
   * Invoked from loader threads; listeners run on the calling loader thread, and while the lock is
   * held add and remove calls wait until all listeners have been notified.
   */
  void fireThumbnailLoaded(ThumbnailFrame frame, Icon icon) {
    synchronized (listener) {
      for (IThumbnailLoadingListener l : listener) {
        l.thumbnailLoaded(frame, icon);
      }
    }
  }
}
