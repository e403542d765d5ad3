/*
 * Lays out the main window's VisScreen2 components as a monitor grid whose column count is pinned
 * to LayoutConfig and whose row count always comes from LayoutConfig. layoutContainer splits the
 * total width, side series palettes included, into equal monitor widths. It then walks the screens
 * in child order, with index i at column i % cols and row i / cols, subtracting palette widths,
 * per-screen toolbar thickness and top and bottom bar heights. The same index mapping drives
 * getRowOfScreen and getColumnOfScreen.
 */
package com.dordarex.jvision.vis.layout;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.toptoolbar.TopToolbarPane;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.util.panel.flexible.FlexiblePanel;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainToolBar2;
import com.dordarex.jvision.main.Modes;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.VisScreenToolBar2;

import java.awt.Container;

public class LytMainVariable extends LytMain {

  public LytMainVariable() {
    // Called from the constructor, so a subclass override runs before that subclass's own field
    // initialisers.
    init();
  }

  protected void init() {
    cols = LayoutConfig.getInstance().getScreenColumns();
    // Equal min and max pin the column count to the configured screen columns.
    maxCols = cols;
    minCols = cols;
    minRows = 1;
    maxRows = 99;
    rows = LayoutConfig.getInstance().getScreenRows();
  }

  @Override
  public boolean allowsOneMoreToolBar(Container parent) {
    if (parent == null)
      return false;
    if (!JVision2.getMainFrame().possiblyMoreThanOneToolbar()) {
      return getToolBarCount(parent) < 1;
    }
    // With several toolbars possible, a second one is allowed only when there is more than one
    // monitor column.
    int max = 1;
    if (cols > 1) {
      max = 2;
    }
    return getToolBarCount(parent) < max;
  }

  @Override
  public void setRows(int nRows) {
    int monitorRows = LayoutConfig.getInstance().getScreenRows();
    // The requested value is replaced by the configured screen rows, which are then clamped to
    // minRows..maxRows.
    nRows = monitorRows;
    if (nRows < minRows) {
      log.debug(this + ": cant set less than " + minRows + " rows! tried: " + nRows);
      nRows = minRows;
    }
    if (nRows > maxRows) {
      log.debug(this + ": cant set more than " + maxRows + " rows! tried: " + nRows);
      nRows = maxRows;
    }
    rows = nRows;
    recalcRealRows(null);
  }

  /**
   * Liefert die Zeile (beginnend bei 0) von <code>screen</code>
   * @param screen VisScreen2 der gesuchten Position
   * @return Zeile oder -1, falls nicht gefunden
   */
  public int getRowOfScreen(VisScreen2 screen) {
    VisScreen2[] psms = this.getScreens(screen.getParent());
    for (int i = 0; i < psms.length; i++) {
      if (psms[i] == screen)
        return i / cols;
    }
    return -1;
  }

  /**
   * Liefert die Spalte (beginnend bei 0) von <code>screen</code>
   * @param screen VisScreen2 der gesuchten Position
   * @return Spalte oder -1, falls nicht gefunden
   */
  public int getColumnOfScreen(VisScreen2 screen) {
    VisScreen2[] psms = this.getScreens(screen.getParent());
    for (int i = 0; i < psms.length; i++) {
      if (psms[i] == screen)
        return i % cols;
    }
    return -1;
  }

  @Override
  public void layoutContainer(Container parent) {
    if (parent == null)
      return;

    int containerWidth = parent.getBounds().width;
    int containerHeight = parent.getBounds().height;

    Modes.PaletteOrientation orientation = JVision2.getMainFrame().getPaletteOrientation();
    int allMonitorsWidth = containerWidth;
    // The container width excludes vertical side palettes, so their widths are added back before
    // dividing; e.g. container 3600, palettes 120 + 120, cols 2 gives monitorWidth 1920.
    if (!orientation.isHorizontal()) {
      allMonitorsWidth += JVision2.getMainFrame().getLeftSeriesPaletteWidth() + JVision2.getMainFrame().getRightSeriesPaletteWidth();
    }
    int monitorWidth = allMonitorsWidth / cols;

    // Stays 0 in this method, so the main toolbars get zero width and the subtractions using it
    // change nothing.
    int commanderWidth = 0;
    VisScreen2[] visScreens = getScreens(parent);

    if (visScreens.length == 0)
      return; // nichts zu layouten!

    int titlebarHeight = 0;
    int bottombarHeight = 0;

    TopToolbarPane topToolbar = JVision2.getMainFrame().getTopToolbar();
    if (topToolbar != null && topToolbar.getBehaviour() == FlexiblePanel.DOCKED) {
      titlebarHeight += topToolbar.getHeight();
    }

    if (orientation.isHorizontal()) {
      int seriesPaletteHeight = JVision2.getMainFrame().getSeriesPaletteHeight();
      if (orientation == Modes.PaletteOrientation.NORTH) {
        titlebarHeight += seriesPaletteHeight;
      } else {
        bottombarHeight += seriesPaletteHeight;
      }
    }

    int visScreenToolbarWidth = getVisDisplayToolbarThickness(parent);

    MainToolBar2 mainToolbarLeft = visScreens[0].getMainToolBar();
    MainToolBar2 mainToolbarRight = getLastMonitorColumnMainToolBar(parent, visScreens);

    int visScreenHeight = containerHeight;

    // With rows 1 the screen takes the full container height; otherwise, e.g. height 2000,
    // titlebar 60, bottombar 40, rows 2: the first row is (2000 + 100) / 2 - 60 = 990.
    if (rows > 1) {
      // Die gesamte Höhe, inkl. Top-Barkomponenten durch die Anzahl der Zeilen teilen
      visScreenHeight = (containerHeight + titlebarHeight + bottombarHeight) / rows - titlebarHeight;
    }

    int currentX = 0;
    int currentY = 0;

    for (int i = 0; i < visScreens.length; i++) {
      int currentMonitorColumn = i % cols;
      int currentMonitorRow = i / cols;

      boolean isLeftmostMonitorColumn = currentMonitorColumn == 0;
      boolean isRightmostMonitorColumn = currentMonitorColumn + 1 == cols;

      // Neue Monitorzeile: Y weiterschieben und Höhe für diese Zeile neu berechnen
      if (i > 0 && isLeftmostMonitorColumn) {
        // Later rows get the unreduced share and the last row loses bottombarHeight; continuing
        // the example, row 1 starts at y 990 with height 1050 - 40 = 1010, ending at 2000.
        currentY += visScreenHeight;
        visScreenHeight = (containerHeight + titlebarHeight + bottombarHeight) / rows;
        if (currentMonitorRow == rows - 1) { // Korrektur der Höhe
          visScreenHeight -= bottombarHeight;
        }
      }

      int visScreenWidth = monitorWidth;

      // Wer als erster Monitor kommt, configuriert links
      if (isLeftmostMonitorColumn) {
        currentX = 0;

        // The left main toolbar is sized only for the first screen, and only in default toolbar
        // mode when it is active.
        if (currentMonitorRow == 0 && JVision2.getMainFrame().getToolBarMode() == Modes.TOOLBAR_DEFAULT
            && mainToolbarLeft.isActive()) {
          mainToolbarLeft.setBounds(0, 0, commanderWidth, containerHeight);
        }

        currentX += commanderWidth;
        visScreenWidth -= commanderWidth;

        // Vertical palettes sit at the outer edges, so only the leftmost and rightmost columns
        // give up their width.
        if (!orientation.isHorizontal()) {
          visScreenWidth -= JVision2.getMainFrame().getLeftSeriesPaletteWidth();
        }
      }

      if (isRightmostMonitorColumn
          && (mainToolbarRight != null || JVision2.getMainFrame().getRightSeriesPaletteWidth() > 0)) {
        visScreenWidth -= commanderWidth;
        visScreenWidth -= JVision2.getMainFrame().getRightSeriesPaletteWidth();
      }

      boolean visScreenToolbarDone = false;
      // In the first column the per-screen toolbar is placed left of the screen, in the other
      // columns to its right; both paths take its thickness from the screen width.
      if (useVisScreenToolBar() && isLeftmostMonitorColumn) {
        VisScreenToolBar2 tb = visScreens[i].getToolBar();
        tb.setBounds(currentX, currentY, visScreenToolbarWidth, visScreenHeight);

        currentX += visScreenToolbarWidth;
        visScreenToolbarDone = true;
      } else {
        visScreens[i].getToolBar().setVisible(useVisScreenToolBar());
      }

      visScreenWidth -= useVisScreenToolBar() ? visScreenToolbarWidth : 0;

      visScreens[i].setBounds(currentX, currentY, visScreenWidth, visScreenHeight);
      currentX += visScreenWidth;

      if (useVisScreenToolBar() && !visScreenToolbarDone) {
        VisScreenToolBar2 tb = visScreens[i].getToolBar();
        tb.setBounds(currentX, currentY, visScreenToolbarWidth, visScreenHeight);
        tb.setVisible(useVisScreenToolBar());

        currentX += visScreenToolbarWidth;
      } else {
        visScreens[i].getToolBar().setVisible(useVisScreenToolBar());
      }

      // Rechte MainToolBar einmalig hinter der letzten Spalte platzieren

      if (mainToolbarRight != null && isRightmostMonitorColumn && cols > 1) {
        // Cleared once placed, so the right main toolbar is positioned only beside the first row's
        // rightmost screen.
        mainToolbarRight.setBounds(currentX, 0, commanderWidth, containerHeight);
        currentX += commanderWidth;
        mainToolbarRight = null;
      }
    }
  }

  protected MainToolBar2 getLastMonitorColumnMainToolBar(Container parent, VisScreen2[] screens) {
    // A right-side main toolbar is used only with several screens and a frame that may hold more
    // than one toolbar; an inactive one counts as absent.
    if (JVision2.getMainFrame().possiblyMoreThanOneToolbar() && screens.length > 1) {
      MainToolBar2 mtb = screens[screens.length - 1].getMainToolBar();
      return mtb.isActive() ? mtb : null;
    }
    return null;
  }

  /**
   * Estimates a docked series-panel width per monitor: content pane size, or the configured image
   * area when a dimension is not positive, divided by screen columns and rows. A configured width
   * below 0.3 is a fraction of monitor height (horizontal) or width (vertical) plus 20; e.g. 0.1
   * with height 1000 gives 120. The result is then raised to a scaled minimum and truncated to
   * int.
   */
  public static int getCommanderWidth(Modes.PaletteOrientation orientation) {
    int w = JVision2.getMainFrame().getContentPane().getWidth();
    LayoutConfig layoutConfig = LayoutConfig.getInstance();
    if (w <= 0) {
      w = layoutConfig.getImageAreaWidth();
    }
    w /= layoutConfig.getScreenColumns();
    int h = JVision2.getMainFrame().getContentPane().getHeight();
    if (h <= 0) {
      h = layoutConfig.getImageAreaHeight();
    }
    h /= layoutConfig.getScreenRows();

    // 20 (px) werden für das Icon berücksichtigt.
    final int s = GUI.getScaledDiagnosticInt((int) Config.impaxee.jvision.SEQPANEL.TokenSize.get());
    double dockedWidth = Config.impaxee.workstation.MONITORS.SeriesPanelDockedWidth.get();
    if (dockedWidth < 0.3) {
      if (orientation.isHorizontal()) {
        dockedWidth = 20 + h * dockedWidth;
      } else {
        dockedWidth = 20 + w * dockedWidth;
      }
    }
    dockedWidth = Math.max(dockedWidth, orientation.isHorizontal() ? GUI.getScaledDiagnosticInt(115) + s
        : GUI.getScaledDiagnosticInt(210));
    return (int) dockedWidth;
  }

  /**
   * Default is no per-screen toolbars; LytMainFilm returns true instead.
   */
  public boolean useVisScreenToolBar() {
    return false;
  }

    @Override
    public MainLayoutType getMainLayoutType() {
        return MainLayoutType.variable;
    }
}
