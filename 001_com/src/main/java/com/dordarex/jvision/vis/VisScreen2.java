/*
 * Hosts a grid of VisDisplay2 image displays as a Swing container and arranges them with a
 * LytScreen layout manager picked from the main layout type. Each shown display adds three
 * children in a fixed order: toolbar, scroll bar, then the display itself. Index arithmetic in the
 * insert, detach and attach code relies on that triplet order. setLytMode installs the layout,
 * decides which existing displays stay shown, creates new ones if the layout needs more, and
 * adjusts display-set load counts. As a PDataProvider it lazily creates and caches one action per
 * id.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.OnlyOneStudyChooser;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.renvorio.pacs.impaxee.hanging.runtime.ScreenLayoutRuntime;
import com.renvorio.pacs.impaxee.plugin.IDisplayPlugin;
import com.renvorio.pacs.listtext.swingx.util.ContextSensitiveHelpUtilities;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorComponent;
import com.dordarex.jvision.main.ISeriesPalette;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainToolBar2;
import com.dordarex.jvision.plugin.DefaultDisplayPlugin;
import com.dordarex.jvision.seriespalette.SeriesPalette;
import com.dordarex.jvision.toptoolbar.LayoutChangeAction;
import com.dordarex.jvision.toptoolbar.MainLayoutActionProvider;
import com.dordarex.jvision.toptoolbar.StripeColumnsActionProvider;
import com.dordarex.jvision.toptoolbar.VariableLayoutActionProvider;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.LytDisplay;
import com.dordarex.jvision.vis.layout.LytScreen;
import com.dordarex.jvision.vis.layout.LytScreenFilm;
import com.dordarex.jvision.vis.layout.LytScreenStripe;
import com.dordarex.jvision.vis.layout.LytScreenVariable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.UIManager;

public class VisScreen2 extends MultiMonitorComponent implements PDataProvider {
  /**
   * UIManager returns null when the key is undefined; the selected/unselected pair is used only by
   * paintBorder.
   */
  public static final Color COLOR_NOSELECT = UIManager.getColor("color.secondary.5");

  public static final Color COLOR_SELECT = UIManager.getColor("color.primary.1");

  /**
   * Shared across all screens and incremented per construction, giving each screen its own number
   * for its component name.
   */
  private static int IDCounter = 0;

  private int ID = IDCounter++;

  /**
   * Set by detachDisplay and cleared by atachDisplay; while true, isLayoutChangeAllowed reports
   * false.
   */
  private boolean hasDetachedDisplay = false;

  private final static ALogger log = ALogger.getLogger(VisScreen2.class);

  private MainToolBar2 mainToolBar;
  private VisScreenToolBar2 toolBar;

  /**
   * Filled on demand by getAction, so hasAction only knows ids that were already requested.
   */
  private Map<String, PAction> actions = new Hashtable<String, PAction>();

  private boolean isActive = true;

  private boolean isSelected = true;

  /**
   * Stays null until the first setLytMode call.
   */
  private MainLayoutType lytMode = null;

  /**
   * Null until the first setLytMode, which installs it as this container's layout manager;
   * addDisplay dereferences it, so a layout must be set first.
   */
  private LytScreen lyt = null;

  /**
   * Displays currently placed in the container, in layout order; every entry also appears in
   * allDisplays.
   */
  private List<VisDisplay2> displays = (new Vector<VisDisplay2>());

  /**
   * Every display this screen owns, including ones kept hidden and inactive because the current
   * layout has no room for them, so a later layout can reuse them.
   */
  private List<VisDisplay2> allDisplays = (new Vector<VisDisplay2>());

  private final OnlyOneStudyChooser onlyOneStudyChooser;

  /**
   * False until setLayoutChangeAllowed is called.
   */
  private boolean isLayoutChangeAllowed;

  /** Constructor */
  public VisScreen2() {
    super();

    setOpaque(false);
    // No layout manager yet; setLytMode installs the LytScreen later.
    setLayout(null);

    mainToolBar = new MainToolBar2();
    toolBar = new VisScreenToolBar2(this);

    this.onlyOneStudyChooser = new OnlyOneStudyChooser(this);

    setName("VisScreen:" + ID);

    ContextSensitiveHelpUtilities.setFallbackHelpTopicId(this, ContextSensitiveHelpUtilities.HelpTopic.IMAGEAREA);
  }

  /**
   * Walks allDisplays, so hidden displays are reset as well as shown ones.
   */
  public void clear() {
    for (VisDisplay2 vd: getAllDisplays()) {
      vd.clearByUser();
      vd.resetType();
      vd.resetFilter();
    }
  }

  public boolean isActive() {
    return isActive;
  }

  public void setActive(boolean b) {
    isActive = b;
  }

  public boolean isSelected() {
    return isSelected;
  }

  public void recreateMainToolbar() {
    // Anyone still holding the previous toolbar keeps the old instance.
    mainToolBar = new MainToolBar2();
  }

  public MainToolBar2 getMainToolBar() {
    return mainToolBar;
  }

  public VisScreenToolBar2 getToolBar() {
    return toolBar;
  }

  public List<VisDisplay2> getDisplays() {
    return displays;
  }

  public List<VisDisplay2> getAllDisplays() {
    return allDisplays;
  }

  public void addDisplay() {
    VisDisplay2 vd = new VisDisplay2(this);
    addDisplay(vd);
  }

  /**
   * The display is always recorded in allDisplays; it joins the container only if the current
   * layout still has room, otherwise it is deactivated and hidden but kept for reuse.
   */
  public void addDisplay(VisDisplay2 vd) {
    if (!allDisplays.contains(vd)) {
      this.allDisplays.add(vd);
    }

    if (lyt.allowsOneMoreDisplay(this)) {
      if (!displays.contains(vd)) {
        this.displays.add(vd);
      }
      add(vd.getToolBar());
      add(vd.getScrollBar());
      add(vd);

      vd.setActive(true);
      vd.setVisible(true);
      vd.setEnabled(true);

    }
    else {
      vd.setActive(false);
      vd.setVisible(false);
      vd.setEnabled(false);
    }
  }

  /**
   * index refers to displays; the returned position in allDisplays lets insertDisplayAt put the
   * display back at both positions.
   */
  public int removeDisplayAt(int index) {
    VisDisplay2 vd = displays.get(index);
    int indexInAll = allDisplays.indexOf(vd);
    allDisplays.remove(vd);
    displays.remove(vd);
    remove(vd.getToolBar());
    remove(vd.getScrollBar());
    remove(vd);
    // cleanUp runs only after all three components have left the container.
    vd.cleanUp();
    return indexInAll;
  }

  /**
   * vd stays in displays and allDisplays; only its components leave the container, replaced by a
   * placeholder at the same position. vd must currently be in displays, since its index there
   * drives the insertion.
   */
  public EmptyVisDisplay2 detachDisplay(VisDisplay2 vd) {
    remove(vd.getToolBar());
    remove(vd.getScrollBar());
    remove(vd);
    int index = displays.indexOf(vd);
    EmptyVisDisplay2 evd2 = new EmptyVisDisplay2(this);

    // Insert the placeholder's three components at the position of the removed display,
    // so the following toolbars/scrollbars/displays keep their component indices.
    add(evd2.getToolBar(), 3 * index);
    // Example: for the third display (index 2) the placeholder takes component slots 6, 7 and 8.
    add(evd2.getScrollBar(), 3 * index + 1);
    add(evd2, 3 * index + 2);

    evd2.setActive(true);
    evd2.setVisible(true);
    evd2.setEnabled(true);
    vd.setIsDetached(true);

    this.hasDetachedDisplay = true;
    // Detaching changes isLayoutChangeAllowed, so the layout actions must re-evaluate their
    // enabled state.
    notifyLayoutEnablingChanged();

    this.revalidate();
    return evd2;
  }

  /**
   * Reverses detachDisplay: the placeholder is removed first so vd's triplet lands back at 3 *
   * index, its unchanged position in displays.
   */
  public void atachDisplay(VisDisplay2 vd, EmptyVisDisplay2 placeHolder) {
    remove(placeHolder.getToolBar());
    remove(placeHolder.getScrollBar());
    remove(placeHolder);
    placeHolder.cleanUp();
    // see also detachDisplay
    int index = displays.indexOf(vd);

    add(vd.getToolBar(), 3 * index);
    add(vd.getScrollBar(), 3 * index + 1);
    add(vd, 3 * index + 2);

    vd.setIsDetached(false);

    this.hasDetachedDisplay = false;
    notifyLayoutEnablingChanged();

    this.revalidate();
  }

  /**
   * Refreshes the enabled state of both variable-layout and main-layout actions after the detached
   * state changes.
   */
  private void notifyLayoutEnablingChanged() {
    notifyVariableLayoutEnablingChanged();
    MainLayoutActionProvider.fireEnabledChanged();
  }

  private void notifyVariableLayoutEnablingChanged() {
    for (VariableLayout el: VariableLayout.values()) {
      // getAction creates any missing action, so this loop also fills the action cache for every
      // variable layout type.
      getAction(VariableLayoutActionProvider.getActionIDForType(el)).fireEnabledChanged();
    }
    getAction("VARIABLE_LAYOUT_GROUP").fireEnabledChanged();
    getAction("VARIABLE_LAYOUT_CHOOSER").fireEnabledChanged();
  }

  public boolean hasDetachedDisplay() {
    return hasDetachedDisplay;
  }

  /**
   * Insert helper method
   *
   * @param vd
   * @param index
   * @param indexInAll
   */
  public void insertDisplayAt(VisDisplay2 vd, int index, int indexInAll) {
    vd.setScreen(this); //set the reference to this screen in the current display
    allDisplays.add(indexInAll, vd);
    displays.add(index, vd);
    if (index * 3 >= getComponentCount()) {
      add(vd.getToolBar());
      add(vd.getScrollBar());
      add(vd);
    } else {
      add(vd.getToolBar(), index * 3);
      add(vd.getScrollBar(), index * 3 + 1);
      add(vd, index * 3 + 2);
    }

  }

  /**
   * Check, if there are image data within this screen.
   *
   * @return True, if there are image data within this screen.
   */
  public boolean hasData() {
    // Only displays currently placed in the container are checked; hidden ones in allDisplays are
    // ignored.
    for (VisDisplay2 vd: getDisplays()) {
      if (vd.hasData()) {
        return true;
      }
    }
    return false;
  }

  public OnlyOneStudyChooser getOnlyOneStudyChooser() {
    return onlyOneStudyChooser;
  }

  @Override
  public void paint(java.awt.Graphics g) {
    // Nothing is painted until the main frame reports it is initialized.
    if (!JVision2.getMainFrame().isInitialized()) {
      return;
    }

    super.paint(g);
  }

  @Override
  public void paintBorder(java.awt.Graphics g) {
    int w = getBounds().width;
    int h = getBounds().height;

    g.setColor(isSelected ? COLOR_SELECT : COLOR_NOSELECT);
    // drawRect's outline spans width + 1 pixels, so w - 1 and h - 1 keep the one-pixel frame
    // inside the bounds.
    g.drawRect(0, 0, w - 1, h - 1);
  }

  public LytScreen getLyt() {
    return lyt;
  }

  public MainLayoutType getLytMode() {
    return lytMode;
  }

  public void setLytMode(MainLayoutType lytMode, int nCols, int nRows, boolean bRepaint) {
    // Public callers always switch with the FORCED type.
    setLytMode(lytMode, nCols, nRows, bRepaint, VisDisplay2.LytModeSwitchType.FORCED);
  }

  void setLytMode(MainLayoutType lytMode, int nCols, int nRows, boolean bRepaint, VisDisplay2.LytModeSwitchType type) {
    setLytMode(lytMode, nCols, nRows, null, bRepaint, type);
  }

  public void setLytMode(MainLayoutType lytMode, IStateLytScreen screenLayout, boolean bRepaint) {
    setLytMode(lytMode, screenLayout, bRepaint, VisDisplay2.LytModeSwitchType.FORCED);
  }

  void setLytMode(MainLayoutType lytMode, IStateLytScreen screenLayout, boolean bRepaint, VisDisplay2.LytModeSwitchType type) {
    // Cols, rows and merged cells are taken from the saved screen state.
    setLytMode(lytMode, screenLayout.getCols(), screenLayout.getRows(), screenLayout.getMergedCells(), bRepaint, type);
  }

  /**
   * Set layout with optional merged cells (mergedCells may be null).
   *
   * @param lytMode
   * @param nCols
   * @param nRows
   * @param mergedCells
   * @param bRepaint
   * @param type
   */
  private void setLytMode(MainLayoutType lytMode, int nCols, int nRows, Map<Point, Dimension> mergedCells, boolean bRepaint, VisDisplay2.LytModeSwitchType type) {
    if (log.isDebugEnabled()) {
      StringBuilder msg = new StringBuilder();
      msg.append("Setting screen columns=");
      msg.append(nCols);
      msg.append(", rows=");
      msg.append(nRows);
      if (mergedCells != null) {
        msg.append(" with mergedCells=");
        msg.append(mergedCells);
      }
      msg.append(" in ");
      msg.append(hashCode());
      log.debug(msg.toString());
    }

    // Remembered so the first layout set skips the repaint at the end.
    boolean firstInit = lyt == null;

    // Same Lyt -> nothing to do
    if (!firstInit && (lytMode == this.lytMode) && (lytMode != MainLayoutType.film) && lyt.isEquivalent(nCols, nRows, mergedCells)) {
      return;
    }

    // Pruefen, ob nur die Anzahl displays veraendert wurden
    if (lytMode != null) {
      this.lytMode = lytMode;
    } else {
      lytMode = this.lytMode;
      nRows = -1;
      nCols = -1;
    }

    switch (this.lytMode) {
    case variable:
      // An existing LytScreen of the right class is reused so its settings survive; only a mode
      // change creates a new one.
      if ((lyt == null) || !(lyt instanceof LytScreenVariable)) {
        lyt = new LytScreenVariable();
      }
      if (nRows != -1) {
        lyt.setRows(nRows);
      }
      if (nCols != -1) {
        lyt.setCols(nCols);
      }
      lyt.setMergedCells(mergedCells);
      break;

    case stripe:
      if ((lyt == null) || !(lyt instanceof LytScreenStripe)) {
        lyt = new LytScreenStripe();
      }
      if (nRows != -1) {
        lyt.setRows(nRows);
      } else {
        lyt.setRows(lyt.getRows());
      }
      break;

    case film:
      if ((lyt == null) || !(lyt instanceof LytScreenFilm)) {
        lyt = new LytScreenFilm();
      }
      break;

    default:
      // Any other mode falls back to variable, and the local lytMode is updated too so the
      // display-layout step below sees variable.
      this.lytMode = lytMode = MainLayoutType.variable;
      if ((lyt == null) || !(lyt instanceof LytScreenVariable)) {
        lyt = new LytScreenVariable();
      }
      break;
    }
    setLayout(lyt);

    // Create according displays
    VisDisplay2[] dsps = new VisDisplay2[allDisplays.size()];
    for (int i = 0; i < dsps.length; i++) {
      dsps[i] = allDisplays.get(i);
      dsps[i].setActive(true);
    }

    int actualColumns = nCols;
    int actualRows = nRows;

    // Stripe mode with no column count takes it from the first display's layout, or 8 when no
    // display exists yet; a missing row count comes from the screen layout.
    if (lytMode == MainLayoutType.stripe) {
      if (nCols == -1) {
        if (dsps.length <= 0) {
          actualColumns = 8;
        } else {
          actualColumns = dsps[0].getLyt().getCols();
        }
      }
      if (nRows == -1) {
        actualRows = lyt.getRows();
      }
    }

    // Takes every display triplet out of the container; the chosen displays are re-added through
    // addDisplay below.
    Component[] comps = getComponents();
    for (int i = 0; i < comps.length; i++) {
      if (comps[i] instanceof VisDisplay2) {
        VisDisplay2 vd = (VisDisplay2)comps[i];
        remove(vd.getToolBar());
        remove(vd.getScrollBar());
        remove(vd);
      }
    }

    // Display sets visible before the change, compared afterwards to adjust load counts.
    Set<IDisplaySet> oldDss = new HashSet<IDisplaySet>();
    for (VisDisplay2 vd: displays) {
      if (vd.getData().getDisplaySet() != null) {
        oldDss.add(vd.getData().getDisplaySet());
      }
    }

    displays.clear();

    // Computed after displays was cleared and the components removed, as the number of displays
    // the new layout still lacks.
    int nRequired = lyt.getMissingDisplayCount(this);
    // Wenn das Screenlayout kleiner wird und irgendein Display, das weggeht, Daten hat => alles hinten deaktivieren
    boolean kickOut = false;
    // kickOut is set when a display holding data would fall outside the first nRequired positions.
    // Example: four displays, the new layout needs two, and display 3 has data, so kickOut is
    // true.
    for (int i = 0; i < dsps.length; i++) {
      if (allDisplays.get(i).hasData() && (i >= nRequired)) {
        kickOut = true;
        break;
      }
    }

    // Display-Lyt geaendert -> pruefen, welche aktiv bleiben, welche nicht
    int nAct = 0;
    for (int i = 0; i < dsps.length; i++) {
      if (dsps[i].isActive()) {
        nAct++;
      }
    }
    int firstActInd = -1;
    int lastModInd = -1;

    // Wenn ein Display, das weggeht, nach vorne verschoben werden muss, dann nicht darauf Ruecksicht nehmen
    VisData lastModVis = VisData.getLastModified();
    VisDisplay2 lastModDisp = null;
    if ((lastModVis != null) && (lastModVis.getParent() != null)) {
      lastModDisp = lastModVis.getParent().getVisDisplay();
    }

    // Empty displays are deactivated so displays with data move forward into the available slots;
    // the position of the display holding the last modified data is recorded on the way.
    if (kickOut) {
      // Gehen jetzt Displays verloren, auf denen Daten liegen?
      for (int i = 0; i < dsps.length; i++) {
        if (dsps[i] == lastModDisp) {
          lastModInd = i;
        }
        if (dsps[i].isActive() && !dsps[i].hasData()) {
          dsps[i].setActive(false);
          nAct--;
        }
      }
    }
    // Pruefen, welche Displays jetzt existieren (und ob weitere Displays benoetigt werden)
    for (int i = 0; i < dsps.length; i++) {
      if (dsps[i].isActive()) {
        firstActInd = i;
        break;
      }
    }
    // Zu viele Displays -> Ueberfluessige rausschmeissen
    if ((nAct > nRequired) && (lastModDisp != null) && ((lastModInd - firstActInd) >= nRequired)) {
      int diff = lastModInd - firstActInd - nRequired + 1;
      for (int i = firstActInd; i < (firstActInd + diff); i++) {
        dsps[i].setActive(false);
        nAct--;
      }
    }

    // Jetzt alle aktiven in den Container, passende Anzahl
    for (int i = 0; i < dsps.length; i++) {
      if (nRequired <= 0) { // Ueberfluessige raus
        dsps[i].setActive(false);
      } else if (dsps[i].isActive()) {
        addDisplay(dsps[i]);
        nRequired--;
      }
    }

    // Nun versuchen, noch passende Anzahl von nicht-aktiven drin zu haben
    nRequired = lyt.getMissingDisplayCount(this);
    for (int i = 0; (i < dsps.length) && (nRequired > 0); i++) {
      if (!dsps[i].isActive()) {
        addDisplay(dsps[i]);
        nRequired--;
      }
    }

    // Falls immer noch nicht alles passiert, neue Displays schaffen
    nRequired = lyt.getMissingDisplayCount(this);
    while (nRequired > 0) {
      addDisplay();
      nRequired--;
    }

    // In variable mode the screen passes no grid, so each display keeps its own, unless a display
    // plugin supplies a preferred grid below.
    if (lytMode == MainLayoutType.variable) {
      actualRows = -1;
      actualColumns = -1;
    }

    // Jetzt ein passendes Display-Lyt fuer jedes Display setzen
    for (int i = 0; i < allDisplays.size(); i++) {
      VisDisplay2 vd = allDisplays.get(i);
      if (vd.isActive()) {
        LytDisplay lytDisplay = null; // Das Displaylyt kommt von ausserhalb, der Screen muss sich nur darum kuemmern, wenn keines existiert
        // For a non-default plugin, the plugin's special layout wins; otherwise the display's
        // current layout is kept. Only when neither exists is a new layout made, and the plugin's
        // preferred grid then supplies the column and row counts.
        if ((lytMode == MainLayoutType.variable) && !(vd.getData().getDisplayPlugin() instanceof DefaultDisplayPlugin)) {
          // Display mit Spezial-DisplayPlugin: dessen Spezial-Lyt, sonst das bisherige oder ein neues Lyt
          IDisplayPlugin displayPlugin = vd.getData().getDisplayPlugin();
          lytDisplay = displayPlugin.getSpecialLayout();
          Dimension preferredVisLayout = null;
          if (lytDisplay == null) {
            if (vd.getLyt() != null) {
              lytDisplay = vd.getLyt();
            } else {
              lytDisplay = lytMode.getNewLytDisplay();

              preferredVisLayout = displayPlugin.getPreferredVisLayout();
            }
          }

          if (preferredVisLayout != null) {
            actualColumns = preferredVisLayout.width;
            actualRows = preferredVisLayout.height;
          }
        } else {
          // Das Displaylyt kommt von ausserhalb
          if ((vd.getLyt() != null) && (vd.getLyt().getMainLayoutType() == lytMode)) {
            lytDisplay = vd.getLyt();
          } else {
            // Display noch kein Lyt oder noch ein altes
            lytDisplay = lytMode.getNewLytDisplay();
          }
        }
        vd.setLytMode(lytDisplay, actualColumns, actualRows, bRepaint, type);
      }
    }

    // Zum Schluss die Hanging-Regeln evtl ausfuehren
    if (lytMode != MainLayoutType.variable) {
      toolBar.updateHRs();

      JVision2.getMainFrame().updateLytHRs();
    }

    LayoutChangeAction.notifyScreenLayoutChanged(lytMode);

    // Load counts change only for sets whose visibility changed. Sets newly shown are incremented;
    // sets still shown are removed from oldDss. Whatever remains in oldDss is no longer shown and
    // is decremented.
    for (VisDisplay2 vd: displays) {
      if (vd.getData().getDisplaySet() != null) {
        if (oldDss.contains(vd.getData().getDisplaySet())) {
          oldDss.remove(vd.getData().getDisplaySet());
        } else {
          vd.getData().getDisplaySet().incrementLoadCount();
        }
      }
    }

    for (IDisplaySet ds: oldDss) {
      ds.decrementLoadCount();
    }

    // Repaints only on request and never on the first layout set.
    if (bRepaint && !firstInit) {
      repaintSeriesPalettes();
      revalidate();
      repaint();
    }
  }

  private void repaintSeriesPalettes() {
    // Both series palettes are refreshed; the cast assumes each non-null palette is a
    // SeriesPalette.
    repaintSeriesPalette(JVision2.getMainFrame().getSeriesPalette(true));
    repaintSeriesPalette(JVision2.getMainFrame().getSeriesPalette(false));
  }

  private void repaintSeriesPalette(ISeriesPalette seriesPalette) {
    if (seriesPalette != null) {
      ((SeriesPalette) seriesPalette).repaint();
    }
  }

  /**
   * Appends to the caller's list; stripe mode offers column-count actions for 1 to 8 columns,
   * other modes add nothing.
   */
  public void getLytHRs(List<String> names) {
    switch (lytMode) {
    case stripe:
      for (int i = 1; i <= 8; i++) {
        names.add(StripeColumnsActionProvider.getActionIDForColumnCount(i));
      }
      break;
    default:
      break;
    }
  }

  public void getHRs(List<String> names) {
    names.add("CLEAR_DISPLAY");

    names.add("PRINT");
  }

  /**
   * In stripe mode the first shown display's column count marks which column action is active, so
   * at least one display must be shown.
   */
  public void getActiveHRs(List<String> names) {
    switch (lytMode) {
    case stripe:
      LytDisplay l = displays.get(0).getLyt();
      names.add(StripeColumnsActionProvider.getActionIDForColumnCount(l.getCols()));
      break;
    default:
      break;
    }
  }

  /**
   * Records the screen layout orientation plus each shown display's layout, in display order.
   */
  public ScreenLayoutRuntime captureScreenLayout() {
    ScreenLayoutRuntime screenlayoutRuntime = new ScreenLayoutRuntime();
    screenlayoutRuntime.setHorizontalXVertical(lyt.getType());
    for (VisDisplay2 vd: getDisplays()) {
      screenlayoutRuntime.addDisplayLayout(vd.captureDisplayLayout());
    }
    return screenlayoutRuntime;
  }

  /**
   * Flattens the vis data of every display currently shown.
   */
  @Override
  public List<VisData> getVisDatas() {
    List<VisData> result = new ArrayList<VisData>();
    for (VisDisplay2 vd: getVisDisplays()) {
      result.addAll(vd.getVis());
    }
    return result;
  }

  @Override
  public List<VisDisplay2> getVisDisplays() {
    return getDisplays();
  }

  @Override
  public VisScreen2 getVisScreen() {
    return this;
  }

  /**
   * The first lookup avoids locking when the action is cached. The second lookup under the lock
   * makes concurrent callers share the same action instead of each creating one.
   */
  @Override
  public PAction getAction(String id) {
    PAction action = actions.get(id);
    if (action != null) {
      return action;
    }
    synchronized (this) {
      action = actions.get(id);
      if (action != null) {
        return action;
      }

      action = PActionRegistry.createDataAction(id, this);
      actions.put(id, action);

      return action;
    }
  }

  @Override
  public ProviderType getType() {
    return ProviderType.Screen;
  }

  /**
   * Reports only cached actions; an id the registry could create but nobody requested yet returns
   * false.
   */
  @Override
  public boolean hasAction(String id) {
    return actions.containsKey(id);
  }

  /**
   * Returns if the attached layout manager allows changing the screen layout by exclusion of single displays
   * (aka variable layout).
   *
   * @return true if layout change is allowed.
   */
  public boolean isLayoutChangeAllowed() {
    // Any detached display blocks layout changes, whatever the layout manager allows.
    return isLayoutChangeAllowed && !this.hasDetachedDisplay;
  }

  /**
   * Set if the attached layout manager allows changing the screen layout by exclusion of single displays
   * (aka variable layout).
   *
   * @param isLayoutChangeAllowed
   */
  void setLayoutChangeAllowed(boolean isLayoutChangeAllowed) {
    this.isLayoutChangeAllowed = isLayoutChangeAllowed;
    // Variable-layout actions depend on this flag, so their enabled state is refreshed at once.
    notifyVariableLayoutEnablingChanged();
  }
}
