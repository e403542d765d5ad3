/*
 * Shows a series' thumbnail frames in a wrapping multi-select JList and drives thumbnail loading
 * from what is on screen. Each paint first compares the visible, loading-enabled frames with those
 * of the previous paint, cancels loading in the shared ThumbnailCache for frames that scrolled
 * away and requests loading for the visible ones. Icons come from ThumbnailListModel, which
 * refreshes cells as the cache delivers them.
 */
package com.renvorio.pacs.listtext.lta.thumbnail.plaf;

import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.listtext.lta.thumbnail.IThumbnailLoadingSelector;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailCache;
import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailFrame;
import com.renvorio.pacs.listtext.lta.util.referencedobject.ReferencedObjectUtilities;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * "Thumbnail list" for displaying all thumbnails of a particular series. */
public class ThumbnailList extends JList<Icon> {

  private final IThumbnailLoadingSelector selector;
  private List<ThumbnailFrame> lastVisibleFrames = new ArrayList<ThumbnailFrame>(0);
  private ThumbnailCache cache = ThumbnailCache.getInstance();
  
  public ThumbnailList(ThumbnailListModel model, IThumbnailLoadingSelector selector, ThumbnailTransferHandler dndHandler) {
    super(model);
    this.selector = selector;
    setCellRenderer(new ThumbnailListCellRenderer());
    setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    setLayoutOrientation(JList.HORIZONTAL_WRAP);
    // With HORIZONTAL_WRAP, a row count of zero lets Swing wrap cells to the available width
    // instead of a fixed number of rows.
    setVisibleRowCount(0);
    setSelectionBackground(ColorUtils.getSelection1());

    if (dndHandler != null) {
      setDragEnabled(true);
      setTransferHandler(dndHandler);
    }
  }
  
  /**
   * Unregisters the model from the cache; the list must be backed by a ThumbnailListModel, as the
   * cast requires.
   */
  public void dispose() {
    ((ThumbnailListModel)getModel()).dispose();
  }
  
  @Override
  public void paint(Graphics g) {
    // Runs before painting so loading follows scrolling and resizing without separate listeners.
    updateThumbnailModel();
    super.paint(g);
  }
  
  public List<IObjectInfo> getSelectedObjects() {
    return ReferencedObjectUtilities.extractReferencedObjects(getSelectedThumbnailFrames());
  }
  
  /**
   * Skips null entries and duplicate frames, keeping the ascending index order of the selection.
   */
  List<ThumbnailFrame> getSelectedThumbnailFrames() {
    List<ThumbnailFrame> selObjects = new ArrayList<ThumbnailFrame>();
    int[] selIndices = super.getSelectedIndices();
    if (selIndices != null) {
      ThumbnailListModel model = (ThumbnailListModel)getModel();
      for(int selIndex : selIndices) {
          ThumbnailFrame selObject = model.getThumbnailFrameAt(selIndex);
          if (selObject != null && !selObjects.contains(selObject)) {
            selObjects.add(selObject);
          }
      }
    }
    return selObjects;
  }
  
  private void updateThumbnailModel() {
    ThumbnailListModel model = (ThumbnailListModel)getModel();
    int firstVisibleIndex = getFirstVisibleIndex();
    int lastVisibleIndex = getLastVisibleIndex();
    List<ThumbnailFrame> visibleFrames = new ArrayList<ThumbnailFrame>();
    // With nothing visible both indices are -1, the single lookup returns null and no frame is
    // collected.
    for (int i = firstVisibleIndex; i <= lastVisibleIndex; i++) {
      ThumbnailFrame frame = model.getThumbnailFrameAt(i);
      if (frame != null && selector.isThumbnailLoadingEnabled(frame)) {
        visibleFrames.add(frame);
      }
    }
    // Frames visible last time but not now: if A and B were visible and now B and C are, only A is
    // canceled while B and C are requested.
    Collection<ThumbnailFrame> invisibleFrames = new ArrayList<ThumbnailFrame>(lastVisibleFrames);
    invisibleFrames.removeAll(visibleFrames);
    lastVisibleFrames = visibleFrames;
    if (!invisibleFrames.isEmpty())
      cache.cancelThumbnailLoading(invisibleFrames);
    if (!visibleFrames.isEmpty())
      cache.requestThumbnailLoading(visibleFrames);
  }
  
}
