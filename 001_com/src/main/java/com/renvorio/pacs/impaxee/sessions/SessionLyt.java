/*
 * Records the main layout mode, its grid size, each screen's layout state and each display's
 * dimension, either captured from the main frame or read from a stream, and writes them back in
 * the same field order. convert walks the screens in order and gives each screen the next run of
 * displays by its required display count, so displayDim and the SessionDisplay list passed in
 * share one running display index. Merged screen layouts are not held by the stream format; they
 * travel through getSpecialScreenLayouts and come back through the snapshot information passed to
 * read.
 */
package com.renvorio.pacs.impaxee.sessions;

import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.xml.DisplayLayout;
import com.renvorio.pacs.impaxee.hanging.model.xml.Layout;
import com.renvorio.pacs.impaxee.hanging.model.xml.ScreenLayout;
import com.renvorio.pacs.impaxee.hanging.runtime.DisplayLayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.LayoutRuntime;
import com.renvorio.pacs.impaxee.hanging.runtime.ScreenLayoutRuntime;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.StateLytScreen;

import java.awt.Dimension;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Contains the layout parameters of a new JVision mode.
 */
public final class SessionLyt {

  /**
   * The layout.
   */
  private MainLayoutType lyt;

  /**
   * The main layout columns.
   */
  private int lytCols;

  /**
   * The main layout rows.
   */
  private int lytRows;

  /**
   * The number of VisScreens.
   */
  private int nVisScreens;

  /**
   * The number of VisDisplays.
   */
  private int nVisDisplays;

  /**
   * Per-screen layout states, one per VisScreen in capture order; after capture or read the size
   * equals nVisScreens.
   */
  private List<IStateLytScreen> screenLayouts = new Vector<>();
  /**
   * Per-display dimensions in display order, looked up by convert with the same index as the
   * SessionDisplay list; after capture or read the size equals nVisDisplays.
   */
  private List<Dimension> displayDim = new Vector<>();

  /**
   * Constructs a new, uninitialized <CODE>SessionLyt</CODE>.
   */
  public SessionLyt() {
  }

  /**
   * Constructs a new <CODE>SessionLyt</CODE> from an <CODE>InputStream</CODE>.
   */
  public SessionLyt(DataInputStream in, SessionSnapshotInformation additionalSnapshotInfo) throws IOException {
    this();
    read(in, additionalSnapshotInfo);
  }

  /**
   * Constructs a new <CODE>SessionLyt</CODE> from the new JVision mode.
   */
  public SessionLyt(MainFrame2 mf) {
    this();
    capture(mf);
  }

  /**
   * Convert to the new {@link LayoutRuntime}.
   */
  public LayoutRuntime convert(List<SessionDisplay> disps) {
    // Runtime objects start without a backing XML model and are filled field by field below.
    LayoutRuntime layoutRuntime = new LayoutRuntime((Layout) null);

    int displayOffset = 0;

    layoutRuntime.setType(lyt);

    for (IStateLytScreen screenLayout : screenLayouts) {
      ScreenLayoutRuntime screenLayoutRuntime = new ScreenLayoutRuntime((ScreenLayout) null);

      screenLayoutRuntime.setHorizontalXVertical(StateLytScreen.getType(screenLayout));

      // The required display count tells how many consecutive displays this screen owns; e.g. with
      // counts 2 and 4, screen 0 takes displays 0 and 1 and screen 1 takes displays 2 to 5.
      int displayCount = StateLytScreen.getRequiredDisplayCount(screenLayout);

      for (int i = 0; i < displayCount; i++) {
        DisplayLayoutRuntime displayLayoutRuntime = new DisplayLayoutRuntime((DisplayLayout) null);
        int displayIndex = displayOffset + i;

        // Both lists need an entry for every index reached here, so they must hold at least the
        // sum of all required display counts.
        Dimension aktDispDim = displayDim.get(displayIndex);
        // Written as width, "x", height; e.g. a dimension of width 2 and height 1 gives "2x1".
        displayLayoutRuntime.setHorizontalXVertical(aktDispDim.width + "x" + aktDispDim.height);

        SessionDisplay sessionDisplay = disps.get(displayIndex);

        String pluginName = sessionDisplay.getPluginName();
        displayLayoutRuntime.setPluginName(pluginName);

        // The navigation position is one-based: secondary index 0 becomes position 1.
        displayLayoutRuntime.getDisplayState().setNavigationPosition4D(sessionDisplay.getSecondaryIndex() + 1);

        screenLayoutRuntime.addDisplayLayout(displayLayoutRuntime);
      }

      displayOffset += displayCount;
      layoutRuntime.addScreenLayoutRuntime(screenLayoutRuntime);
    }
    return layoutRuntime;
  }

  /**
   * Captures the state of the new JVision mode.
   */
  private void capture(MainFrame2 mf) {
    lyt = mf.getLytMode();

    lytCols = mf.getLyt().getCols();
    lytRows = mf.getLyt().getRows();

    // VisScreens
    List<VisScreen2> vss = mf.getScreens();
    nVisScreens = vss.size();
    // Clearing first makes a repeated capture replace the lists rather than append to them.
    screenLayouts.clear();
    for (VisScreen2 vs : vss) {
      screenLayouts.add(new StateLytScreen(vs.getLyt()));
    }

    // VisDisplays
    List<VisDisplay2> vds = mf.getDisplays();
    nVisDisplays = vds.size();
    displayDim.clear();
    for (VisDisplay2 vd : vds) {
      displayDim.add(vd.getLyt().getDim());
    }
  }

  /**
   * Returns the special screen layout for all screens.
   */
  String[] getSpecialScreenLayouts() {
    String[] result = new String[nVisScreens];
    for (int screenIndex = 0; screenIndex < nVisScreens; screenIndex++) {
      IStateLytScreen screenLayout = screenLayouts.get(screenIndex);
      // Merged screens report their type string; regular screens get an empty string, which
      // SessionSnapshotInformation.getSpecialScreenLayout returns as null, so read falls back to a
      // plain grid for them.
      if (screenLayout.getMergedCells() != null) {
        result[screenIndex] = StateLytScreen.getType(screenLayout);
      } else {
        result[screenIndex] = "";
      }
    }
    return result;
  }

  /**
   * Writes the current state to an <CODE>OutputStream</CODE>.
   */
  void write(DataOutput out) throws IOException {
    // The order here must stay in step with read: layout id, main grid cols and rows, screen
    // count, display count, then one pair per screen and one pair per display.
    out.writeInt(lyt.getIntID());

    out.writeInt(lytCols);
    out.writeInt(lytRows);

    out.writeInt(nVisScreens);
    out.writeInt(nVisDisplays);

    // VisScreens
    for (int i = 0; i < nVisScreens; i++) {
      IStateLytScreen screenLayout = screenLayouts.get(i);
      int cols;
      int rows;
      if (screenLayout.getMergedCells() == null) {
        // Regular layout
        cols = screenLayout.getCols();
        rows = screenLayout.getRows();
      } else {
        // Merged layout
        cols = StateLytScreen.getRequiredDisplayCount(screenLayout);
        rows = 1;
        while (cols % 2 == 0 && rows < cols) {
          cols /= 2;
          rows *= 2;
        }
      }
      out.writeInt(cols);
      out.writeInt(rows);
    }

    // VisDisplays
    for (int i = 0; i < nVisDisplays; i++) {
      // Width and height go into the same slots that read takes as cols and rows for the
      // Dimension.
      out.writeInt(displayDim.get(i).width);
      out.writeInt(displayDim.get(i).height);
    }
  }

  /**
   * Reads the state from an <CODE>InputStream</CODE>.
   */
  private void read(DataInputStream in, SessionSnapshotInformation additionalSnapshotInfo) throws IOException {
    lyt = MainLayoutType.getMainLayoutTypeForMode(in.readInt());

    lytCols = in.readInt();
    lytRows = in.readInt();

    nVisScreens = in.readInt();
    nVisDisplays = in.readInt();
    // Clearing keeps the lists in step with the counts just read.
    screenLayouts.clear();
    displayDim.clear();

    // VisScreens
    for (int i = 0; i < nVisScreens; i++) {
      int cols = in.readInt();
      int rows = in.readInt();

      IStateLytScreen screenLayout = null;
      // A non-empty special layout for this screen index takes precedence over the stored grid;
      // without snapshot information, or if parse gives null, the cols and rows read above rebuild
      // a regular layout.
      if (additionalSnapshotInfo != null) {
        String specialLayout = additionalSnapshotInfo.getSpecialScreenLayout(i);

        if (specialLayout != null) {
          // Merged layout
          screenLayout = StateLytScreen.parse(lyt, specialLayout, null);
        }
      }
      if (screenLayout == null) {
        // Regular layout
        screenLayout = new StateLytScreen(cols, rows);
      }
      screenLayouts.add(screenLayout);
    }

    // VisDisplays
    for (int i = 0; i < nVisDisplays; i++) {
      int cols = in.readInt();
      int rows = in.readInt();
      displayDim.add(new Dimension(cols, rows));
    }
  }

  @Override
  public boolean equals(Object obj) {
    if(!(obj instanceof SessionLyt)) {
      return false;
    }
    
    SessionLyt other = (SessionLyt) obj;

    if(lyt!=other.lyt) {
      return false;
    }
    
    if(lytCols!=other.lytCols) {
      return false;
    }
    
    if(lytRows!=other.lytRows) {
      return false;
    }
    
    if(nVisScreens!=other.nVisScreens) {
      return false;
    }
    
    if(nVisDisplays!=other.nVisDisplays) {
      return false;
    }
    
    // Lists are compared element by element in order, so the same screens in another order are
    // unequal.
    if(!screenLayouts.equals(other.screenLayouts)) {
      return false;
    }
    if(!displayDim.equals(other.displayDim)) {
      return false;
    }
    
    return true;
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this, new String[0]);
  }
}
