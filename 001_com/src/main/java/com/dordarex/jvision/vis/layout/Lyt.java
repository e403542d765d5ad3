/*
 * Base for AWT layout managers that place visuals in a grid of cols by rows, with each count
 * clamped to per-subclass minimum and maximum bounds. setCols and setRows store the clamped
 * logical count and then call a recalc hook that sets realCols and realRows. Subclasses may widen
 * those real counts across monitors, and the slot total is built from them. Subclasses provide
 * layoutContainer; the add and remove callbacks are empty because layouts read the children from
 * the parent on each pass. A saved state of the generic type can be held alongside.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.LayoutManager;

public abstract class Lyt<T extends StateLyt> implements LayoutManager, IStateLyt {

  protected static ALogger log = ALogger.getLogger(Lyt.class);

  /**
   * Side codes, used by the stripe layouts as scroll bar alignment values; SCROLLBARTHICKNESS is
   * the pixel width reserved for a side scroll bar.
   */
  public static final int LEFT = 0;
  public static final int RIGHT = 1;
  public static final int TOP = 2;
  public static final int BOTTOM = 3;
  public static final int UNDEFINED = -1;
  public static final int SCROLLBARTHICKNESS = 18;

  protected int minCols = 1;
  protected int maxCols = 1;
  protected int minRows = 1;
  protected int maxRows = 1;
  /**
   * Logical counts as requested; realCols and realRows start equal to them and are what the slot
   * total uses.
   */
  protected int cols = 1;
  protected int rows = 1;
  protected int realCols = cols;
  protected int realRows = rows;

  private T savedState;

  public abstract MainLayoutType getMainLayoutType();

  @Override
  public int getCols() {
    return cols;
  }

  @Override
  public int getRows() {
    return rows;
  }

  public Dimension getDim() {
    return new Dimension(cols, rows);
  }

  /**
   * Clamps first to minCols, then to maxCols, logging each correction, e.g. 0 becomes 1 and 12
   * becomes 8 when the range is 1 to 8; the recalc runs with a null parent, so overrides must cope
   * with that.
   */
  public void setCols(int nCols) {
    if (nCols < minCols) {
      log.debug(this + ": cant set less than " + minCols + " cols! tried: " + nCols);
      nCols = minCols;
    }

    if (nCols > maxCols) {
      log.debug(this + ": cant set more than " + maxCols + " cols! tried: " + nCols);
      nCols = maxCols;
    }

    cols = nCols;
    recalcRealCols(null);
  }

  /**
   * Clamps like setCols but without logging.
   */
  public void setRows(int nRows) {
    if (nRows < minRows) {
      nRows = minRows;
    }

    if (nRows > maxRows) {
      nRows = maxRows;
    }

    this.rows = nRows;
    recalcRealRows(null);
  }

  public boolean isSupportedDimension(final int nCols, final int nRows) {
    return minCols <= nCols && nCols <= maxCols && minRows <= nRows && nRows <= maxRows;
  }

  /**
   * Base hook keeps the real count equal to the logical one; overrides may compute a larger count
   * from monitor widths.
   */
  protected void recalcRealCols(final Container parent) {
    realCols = cols;
  }

  protected void recalcRealRows(final Container parent) {
    realRows = rows;
  }

  @Override
  public void addLayoutComponent(final String name, final Component comp) {
  }

  @Override
  public void removeLayoutComponent(final Component comp) {
  }

  @Override
  public Dimension minimumLayoutSize(final Container parent) {
    return new Dimension(1, 1);
  }

  @Override
  public Dimension preferredLayoutSize(final Container parent) {
    // Preferred size is whatever size the parent already has, so this manager never asks the
    // parent to grow or shrink.
    return parent.getSize();
  }

  /**
   * Width per monitor column of the main frame (or of the parent when no main frame exists),
   * divided by 30 and clamped to the scaled 20 to 28 range; e.g. a 2400 wide frame over two
   * columns gives 1200 / 30 = 40, which is clamped down to the scaled 28.
   */
  protected int getVisDisplayToolbarThickness(final Container parent) {
    int width = 0;
    if (JVision2.getMainFrame() != null) {
      width = JVision2.getMainFrame().getBounds().width;
    } else {
      width = parent.getBounds().width;
    }

    int nMonitors = LayoutConfig.getInstance().getScreenColumns();

    int oneFrameWidth = width / nMonitors;
    int tbw = oneFrameWidth / 30;

    int minWidth = GUI.getScaledDiagnosticInt(20);
    int maxWidth = GUI.getScaledDiagnosticInt(28);

    if (tbw < minWidth) {
      return minWidth;
    }

    if (tbw > maxWidth) {
      return maxWidth;
    }

    return tbw;
  }

  /**
   * Stores the reference as given; clearSavedStateLyt resets it to null.
   */
  public void saveStateLyt(final T toSave) {
    savedState = toSave;
  }

  public T getSavedStateLyt() {
    return savedState;
  }

  public void clearSavedStateLyt() {
    savedState = null;
  }
}
