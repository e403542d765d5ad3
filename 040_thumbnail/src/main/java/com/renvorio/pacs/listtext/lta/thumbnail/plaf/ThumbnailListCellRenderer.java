/*
 * Renders each thumbnail cell at the fixed thumbnail bounds from ThumbnailLoader, marking
 * selection with a colored border.
 */
package com.renvorio.pacs.listtext.lta.thumbnail.plaf;

import com.renvorio.pacs.listtext.lta.thumbnail.ThumbnailLoader;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ThumbnailListCellRenderer extends DefaultListCellRenderer {

  /**
   * Every cell reports the same preferred size, so the wrapping list lays cells out on a uniform
   * grid whatever icon it holds.
   */
  private final Dimension preferredSize = new Dimension(ThumbnailLoader.MAX_ICON_WIDTH, ThumbnailLoader.MAX_ICON_HEIGHT); 
  private Color selectionBackground = ColorUtils.getSelection3();
  
  public ThumbnailListCellRenderer() {
    super();
  }

  @Override
  public Dimension getPreferredSize() {
    return preferredSize;
  }
  
  @Override
  public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
    super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    if (isSelected) {
      this.setOpaque(false);
      this.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, selectionBackground));
    } else {
      // Unselected cells get a border of the same 2-pixel width in the background color, so the
      // icon does not shift when the selection changes.
      this.setBorder(BorderFactory.createMatteBorder(2, 2, 2, 2, this.getBackground()));
    }
    return this;
  }

}
