/*
 * Holds the thumbnail frames of one series for a JList and asks the shared ThumbnailCache for each
 * cell's icon. The constructor registers a listener with the cache; when a frame's icon arrives,
 * the matching row is reported as changed on the event dispatch thread so the list repaints it.
 * dispose must be called to unregister that listener and empty the model.
 */
package com.renvorio.pacs.listtext.lta.thumbnail.plaf;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.listtext.lta.thumbnail.IThumbnailLoadingListener;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailCache;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailFrame;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.Icon;
import javax.swing.SwingUtilities;

/**
 * Specific implementation of ListModel for thumbnails of a series */
public class ThumbnailListModel extends AbstractListModel<Icon> {
  
  private ISeriesInfo series;
  private List<ThumbnailFrame> frames;
  private IThumbnailLoadingListener cacheListener;
  private ThumbnailCache cache;
  
  public ThumbnailListModel(ISeriesInfo series, Collection<ThumbnailFrame> frames) {
    this.series = series;
    this.cache = ThumbnailCache.getInstance();
    this.cacheListener = new ThumbnailLoadingListener();
    this.cache.addLoadingListener(cacheListener);
    // The caller's collection is copied, so later changes to it do not alter the rows; null gives
    // an empty model.
    this.frames = new ArrayList<ThumbnailFrame>();
    if (frames != null) {
      this.frames.addAll(frames);
    }
  }

  public ISeriesInfo getSeries() {
    return series;
  }

  public IObjectInfo getObjectAt(int index) {
    ThumbnailFrame frame = getThumbnailFrameAt(index);
    return frame != null ? frame.getObject() : null;
  }

  /**
   * Out-of-range indices return null rather than throwing.
   */
  public ThumbnailFrame getThumbnailFrameAt(int index) {
    if (index >= 0 && index < frames.size()) {
      return frames.get(index);
    }
    return null;
  }
  
  public void dispose() {
    this.cache.removeLoadingListener(cacheListener);
    this.cache = null;
    this.cacheListener = null;
    this.frames.clear();
  }
    
  @Override
  public Icon getElementAt(int index) {
    return cache.getThumbnail(getThumbnailFrameAt(index));
  }

  @Override
  public int getSize() {
    return frames.size();
  }
  
  private class ThumbnailLoadingListener implements IThumbnailLoadingListener {
    public void thumbnailLoaded(final ThumbnailFrame frame, Icon icon) {
      // Loaded events may come from loader threads, so the row lookup and change notification are
      // moved onto the event dispatch thread.
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          if (frame != null) {
            // A frame not in this model gives -1 and causes no update.
            int index = frames.indexOf(frame);
            if (index >= 0 && index < frames.size()) {
              fireContentsChanged(this, index, index);
            }
          }
        }
      });
    }
  }
  
}
