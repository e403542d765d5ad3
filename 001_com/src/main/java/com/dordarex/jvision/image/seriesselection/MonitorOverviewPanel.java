/*
 * Builds a row of monitor thumbnails, one per screen of the main frame, each drawing that screen's
 * display grid (merged cells included) above a small stand labelled with a letter. Each grid cell
 * is a NumberPanel that is numbered across all screens. Hovering a cell highlights the matching
 * series thumbnails in the registered StudyPanels, and dropping a display set on a cell loads it
 * into that display. Turning the mouse wheel over a monitor cycles its layout through a fixed list
 * and then rebuilds the whole row through initMonitorThumbnails, which resets the shared running
 * counter displayNumber and refills numberPanels. Wheel listeners are kept per screen in a map, so
 * their cycling position outlives each rebuild.
 */
package com.dordarex.jvision.image.seriesselection;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.model.enums.MainLayoutType;
import com.renvorio.pacs.impaxee.hanging.model.enums.VariableLayout;
import com.renvorio.pacs.impaxee.utils.GuiUtil;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.ActivationMode;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisScreen2;
import com.dordarex.jvision.vis.layout.IStateLytScreen;
import com.dordarex.jvision.vis.layout.LytScreen;
import com.dordarex.jvision.vis.layout.StateLytScreen;

import info.clearthought.layout.TableLayout;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.TransferHandler;

public class MonitorOverviewPanel extends JPanel
{
  /**
   * The two highlight shades and the occupied shade each depend on whether a color monitor is in
   * use. HIGHLIGHT_COLOR marks a highlighted cell, and the brighter shade is shown while a drag
   * hovers over a cell.
   */
  static final Color HIGHLIGHT_COLOR = GuiUtil.isOnColorMonitor() ? new Color(70, 118, 170) : new Color(120, 120, 120);
  static final Color BRIGHT_HIGHLIGHT_COLOR = GuiUtil.isOnColorMonitor() ? new Color(104, 151, 201) : new Color(145, 145, 145);
  /**
   * Colour of the diagonal stripes drawn on cells whose display already holds data.
   */
  private static final Color OCCUPIED_COLOR = GuiUtil.isOnColorMonitor() ? new Color(89, 94, 103) : new Color(90, 90, 90);

  private static final ALogger LOGGER = ALogger.getLogger(MonitorOverviewPanel.class);

  /**
   * Thumbnail size of one monitor's grid, scaled for the current UI scale.
   */
  private final int PANEL_WIDTH = ComponentFactory.instance.scaleInt(120);

  private final int PANEL_HEIGHT = ComponentFactory.instance.scaleInt(80);

  /**
   * The order here is the wheel cycling order, and a listener's rotation value is an index into
   * this array.
   */
  private static final VariableLayout[] LAYOUTS = { VariableLayout.LAYOUT_1x1,
      VariableLayout.LAYOUT_2x2,
      VariableLayout.LAYOUT_1x2,
      VariableLayout.LAYOUT_2x1 };

  /**
   * One wheel listener per screen, reused across rebuilds so that each screen's accumulated
   * rotation is kept.
   */
  private Map<VisScreen2, MonitorPanelMouseWheelListener> listeners = new HashMap<>();

  /**
   * Running number of the next cell across all screens. It is reset to 1 on each rebuild and read
   * by the NumberPanel constructor.
   */
  private int displayNumber = 1;

  private List<StudyPanel> studyPanels = new ArrayList<>();

  private Color defaultPanelColor;

  /**
   * Cells keyed by their global number, as used by highlightDisplayPanel.
   */
  private Map<Integer, NumberPanel> numberPanels = new HashMap<>();

  public MonitorOverviewPanel()
  {
    // Captures the plain background before any cell is built, so that un-highlighting can restore
    // it.
    defaultPanelColor = getBackground();
    initMonitorThumbnails();
  }

  /**
   * Maps a 0-based screen index to a letter by char arithmetic, for example 0 gives "A" and 2
   * gives "C".
   */
  static String getMonitorLetter(int i)
  {
    return String.valueOf((char) (('A') + i));
  }

  void addStudyPanel(StudyPanel studyPanel)
  {
    studyPanels.add(studyPanel);
  }

  /**
   * Takes the global cell number. Highlighting hides the stripe pattern and fills the cell with
   * HIGHLIGHT_COLOR, un-highlighting restores both, and an unknown number is ignored.
   */
  void highlightDisplayPanel(int displayNumberToFind, boolean highlight)
  {
    if ((numberPanels == null) || numberPanels.isEmpty())
    {
      return;
    }
    NumberPanel numberPanel = numberPanels.get(displayNumberToFind);
    if (numberPanel != null)
    {
      numberPanel.setPaintPattern(!highlight);
      numberPanel.setBackground(highlight ? HIGHLIGHT_COLOR : defaultPanelColor);
    }
  }

  private void initMonitorThumbnails()
  {
    // Clears the previous thumbnails and restarts the numbering so that a rebuild numbers cells
    // from 1 again.
    removeAll();
    displayNumber = 1;
    TableLayout tableLayout = new TableLayout();
    // A single row at preferred height; one column per screen is inserted in the loop below, with
    // 15 px between them.
    tableLayout.insertRow(0, -2);
    tableLayout.setHGap(15);
    setLayout(tableLayout);

    // Falls back to 8 px if scaling yields zero or less.
    int insets = ComponentFactory.instance.scaleInt(8);
    setBorder(BorderFactory.createEmptyBorder(insets > 0 ? insets : 8, 0, 0, 0));

    List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
    LOGGER.debug("Number of monitor thumbnails to create: " + screens.size());
    for (int i = 0; i < screens.size(); i++)
    {
      tableLayout.insertColumn(i, -2);

      VisScreen2 screen = screens.get(i);
      LytScreen lytScreen = screen.getLyt();
      int rows = lytScreen.getRows();
      int cols = lytScreen.getCols();
      Map<Point, Dimension> mergedCells = lytScreen.getMergedCells();

      JPanel monitorPanel = createMonitorPanel(rows, cols, mergedCells, i, screen);
      // The constraint "i,0" places the monitor in column i of the single row.
      add(monitorPanel, i + ",0");
    }

    // Needed because components are replaced after the panel may already be shown.
    revalidate();
  }

  private JPanel createMonitorPanel(int rows, int cols, Map<Point, Dimension> mergedCells, int screenNumber, VisScreen2 screen)
  {
    JPanel monitorPanel = ComponentFactory.instance.createPanel();

    JPanel displaysPanel = new DisplaysPanel(rows, cols, mergedCells, screenNumber, screen);
    // The stand is given the grid's preferred width so that it can centre itself under it.
    MonitorStandPanel monitorStandPanel = new MonitorStandPanel(screenNumber, displaysPanel.getPreferredSize().getWidth());
    // Height is the grid height plus the stand height plus a scaled 15 px. For example, at scale 1
    // with a 12 pt font this gives 80 + 12 + 15 = 107.
    Dimension monitorPanelDimension = new Dimension(PANEL_WIDTH, (int) (displaysPanel.getPreferredSize().getHeight() + monitorStandPanel.getPreferredSize().getHeight() + ComponentFactory.instance.scaleInt(15)));
    monitorPanel.setPreferredSize(monitorPanelDimension);

    // One column and two rows: the display grid on top and the stand below it.
    TableLayout layout = new TableLayout(new double[] { TableLayout.PREFERRED }, new double[] { TableLayout.PREFERRED, TableLayout.PREFERRED });
    layout.setVGap(ComponentFactory.instance.scaleInt(4));
    monitorPanel.setLayout(layout);
    monitorPanel.add(displaysPanel, "0,0");
    monitorPanel.add(monitorStandPanel, "0,1");

    LOGGER.debug("Created monitor panel (w: " + monitorPanelDimension.getWidth() + ", h: " + monitorPanelDimension.getHeight() + ", visible: " + monitorPanel.isVisible() + ")");

    return monitorPanel;
  }

  /**
   * Invalidates and repaints every registered StudyPanel so that they reflect changed display
   * contents or highlighting.
   */
  private void repaintStudyPanels()
  {
    for (JComponent studyPanel : studyPanels)
    {
      studyPanel.invalidate();
      studyPanel.repaint();
    }
  }

  /**
   * Draws one screen's display grid, with one NumberPanel per display, and carries the wheel
   * listener for that screen.
   */
  private class DisplaysPanel extends JPanel
  {
    private VisScreen2 screen;

    public DisplaysPanel(final int rows,
        final int cols,
        final Map<Point, Dimension> mergedCells,
        int screenNumber,
        VisScreen2 screen)
    {
      this.screen = screen;
      setPreferredSize(new Dimension(PANEL_WIDTH, PANEL_HEIGHT));
      setBorder(BorderFactory.createLineBorder(Color.white, ComponentFactory.instance.scaleInt(2)));
      TableLayout layout = new TableLayout();
      // Rows and columns use a size of -1 so that the grid is split evenly across the thumbnail.
      for (int i = 0; i < rows; i++)
      {
        layout.insertRow(i, -1);
      }
      for (int i = 0; i < cols; i++)
      {
        layout.insertColumn(i, -1);
      }
      setLayout(layout);

      // Expands each merged area into all of its covered cells. A key is the top-left cell (x =
      // column, y = row) and the value gives width × height, so key (1,0) with size 2×2 covers
      // (1,0), (1,1), (2,0) and (2,1).
      List<Point> allMergedCells = new ArrayList<>();
      if ((mergedCells != null) && (!mergedCells.isEmpty()))
      {
        for (Map.Entry<Point, Dimension> entry : mergedCells.entrySet())
        {
          Point startCell = entry.getKey();
          Dimension dimension = entry.getValue();
          for (int i = 0; i < dimension.getWidth(); i++)
          {
            for (int j = 0; j < dimension.getHeight(); j++)
            {
              allMergedCells.add(new Point((int) (startCell.getX() + i), (int) (startCell.getY() + j)));
            }
          }
        }
      }
      // Cells are numbered in row-major order, and covered cells of a merged area are skipped. The
      // number minus 1 is used as the index into screen.getVisDisplays(), so this order must match
      // the order of the screen's displays.
      int displayNumberOnScreen = 1;
      // Number labels are shown only for grids smaller than 6×6, where the cells are large enough.
      boolean showNumber = (rows < 6) && (cols < 6);
      for (int i = 0; i < rows; i++)
      {
        for (int j = 0; j < cols; j++)
        {
          Point cell = new Point(j, i);
          if (allMergedCells.contains(cell))
          {
            // only the top-left cell of a merged area gets a panel spanning the whole area
            if ((mergedCells != null) && (mergedCells.containsKey(cell)))
            {
              // Builds a span constraint "col1,row1,col2,row2". For example, anchor (1,0) with
              // size 2×2 gives "1,0,2,1".
              String layoutString = j + "," + i + "," + (j + (int) (mergedCells.get(cell).getWidth() - 1)) + ","
                  + (i + (int) (mergedCells.get(cell).getHeight() - 1));
              displayNumberOnScreen = createNumberPanel(displayNumberOnScreen, screenNumber, showNumber, this, layoutString, screen.getVisDisplays().get(
                  displayNumberOnScreen - 1).hasData());
            }
          }
          else
          {
            String layoutString = j + "," + i;
            displayNumberOnScreen = createNumberPanel(displayNumberOnScreen, screenNumber, showNumber, this, layoutString, screen.getVisDisplays().get(
                displayNumberOnScreen - 1).hasData());
          }
        }
      }

      // On the first build the map has fewer entries than there are screens, so each screen gets a
      // listener. Its starting rotation is the index of the current layout in LAYOUTS, or 0 if
      // none matches. Once the map is full, the stored listener is reused together with its
      // rotation.
      if (listeners.size() < JVision2.getMainFrame().getScreens().size())
      {
        // Snapshot of the screen's current layout and mode, which rotation position 0 restores for
        // non-variable layouts.
        IStateLytScreen lytScreen = new StateLytScreen(screen.getLyt());
        MainLayoutType lytMode = screen.getLytMode();

        boolean isVariableLayoutType = false;
        int rotation = 0;
        for (int i = 0; i < LAYOUTS.length; i++)
        {
          if (StateLytScreen.isEquivalent(lytScreen, LAYOUTS[i]))
          {
            isVariableLayoutType = true;
            rotation = i;
            break;
          }
        }

        MonitorPanelMouseWheelListener mouseWheelListener = new MonitorPanelMouseWheelListener(this, lytScreen, lytMode, isVariableLayoutType, rotation);
        listeners.put(screen, mouseWheelListener);
      }

      addMouseWheelListener(listeners.get(screen));
    }

    /**
     * Adds a cell at the given constraint and advances both counters. The global displayNumber is
     * read by the NumberPanel constructor before it is incremented. Returns the next per-screen
     * number.
     */
    private int createNumberPanel(int displayNumberOnScreen,
        int screenNumber,
        boolean showNumber,
        JPanel monitorDisplaysPanel,
        String layoutString,
        boolean hasData)
    {
      NumberPanel displayPanel = new NumberPanel(displayNumberOnScreen, screenNumber, showNumber, hasData);
      numberPanels.put(displayPanel.getNumber(), displayPanel);
      monitorDisplaysPanel.add(displayPanel, layoutString);
      displayNumber++;
      displayNumberOnScreen++;
      return displayNumberOnScreen;
    }

    VisScreen2 getScreen()
    {
      return screen;
    }
  }

  /**
   * Moves a screen to the next or previous layout in LAYOUTS on each wheel notch and rebuilds the
   * thumbnails.
   */
  private class MonitorPanelMouseWheelListener implements MouseWheelListener
  {
    private DisplaysPanel monitorDisplaysPanel;
    private IStateLytScreen lytScreen;
    private MainLayoutType lytMode;
    private boolean isVariableLayoutType;
    private int rotation;

    public MonitorPanelMouseWheelListener(DisplaysPanel monitorDisplaysPanel,
        IStateLytScreen lytScreen,
        MainLayoutType lytMode,
        boolean isVariableLayoutType,
        int rotation)
    {
      this.monitorDisplaysPanel = monitorDisplaysPanel;
      this.lytScreen = lytScreen;
      this.lytMode = lytMode;
      this.isVariableLayoutType = isVariableLayoutType;
      this.rotation = rotation;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent mwe)
    {
      // Wheel rotation accumulates. Java's % keeps the sign, so negative totals are handled
      // separately below.
      rotation += mwe.getWheelRotation();
      VisScreen2 screen = monitorDisplaysPanel.getScreen();
      if (isVariableLayoutType)
      {
        // Cycle of 4 positions. For example, starting at 1 and scrolling -3 gives -2, -2 % 4 = -2,
        // and that selects LAYOUTS[4 - 2], the 1x2 layout.
        rotation %= LAYOUTS.length;
        if (rotation >= 0)
        {
          screen.setLytMode(MainLayoutType.variable, LAYOUTS[rotation], true);
        }
        else
        {
          screen.setLytMode(MainLayoutType.variable, LAYOUTS[LAYOUTS.length - Math.abs(rotation)], true);
        }
      }
      else
      {
        // position 0 restores the original, non-variable layout of the screen
        rotation %= LAYOUTS.length + 1;
        if (rotation > 0)
        {
          screen.setLytMode(MainLayoutType.variable, LAYOUTS[rotation - 1], true);
        }
        else if (rotation == 0)
        {
          screen.setLytMode(lytMode, lytScreen, true);
        }
        else
        {
          screen.setLytMode(MainLayoutType.variable, LAYOUTS[LAYOUTS.length - Math.abs(rotation)], true);
        }
      }

      // The layout change alters the cell count and display mapping, so the row is rebuilt and
      // stale series highlighting is cleared.
      initMonitorThumbnails();
      for (StudyPanel studyPanel : studyPanels)
      {
        studyPanel.removeSeriesThumbnailHighlighting();
      }
      repaintStudyPanels();
    }
  }

  /**
   * One display cell. It shows the stripe pattern when its display holds data, highlights on hover
   * and accepts dropped display sets.
   */
  @SuppressWarnings("serial")
  private class NumberPanel extends JPanel
  {
    private int number;
    private int displayNumberOnScreen;
    private int screenNumber;
    /**
     * Background saved on dragEnter and restored when the drag leaves or drops.
     */
    private Color originalColor;
    private boolean hasData;
    /**
     * When false, stripes are suppressed so that a highlight colour shows cleanly.
     */
    private boolean paintPattern = true;

    public NumberPanel(int displayNumberOnScreen,
        int screenNumber,
        boolean showNumber,
        boolean hasData)
    {
      this.displayNumberOnScreen = displayNumberOnScreen;
      this.screenNumber = screenNumber;
      this.hasData = hasData;
      setLayout(new GridBagLayout());
      setBorder(BorderFactory.createLineBorder(Color.lightGray));
      addMouseListener(new NumberPanelMouseHandler(this));
      setTransferHandler(new TargetTransferHandler());
      // Setting a TransferHandler installs a Swing drop target on the component. This listener is
      // added to that drop target only for the visual feedback during a drag.
      DropTarget originalDropTarget = getDropTarget();
      try
      {
        originalDropTarget.addDropTargetListener(new DropTargetAdapter()
        {
          @Override
          public void dragEnter(DropTargetDragEvent dtde)
          {
            originalColor = NumberPanel.this.getBackground();
          }

          @Override
          public void dragOver(DropTargetDragEvent dtde)
          {
            // Each dragOver hides the stripes and shows the bright highlight.
            paintPattern = false;
            NumberPanel.this.setBackground(BRIGHT_HIGHLIGHT_COLOR);
          }

          @Override
          public void dragExit(DropTargetEvent dte)
          {
            // Stripes come back only if the cell was not already highlighted on entry, because
            // highlighted cells show no pattern.
            if (originalColor != HIGHLIGHT_COLOR)
            {
              paintPattern = true;
            }
            NumberPanel.this.setBackground(originalColor);
          }

          @Override
          public void drop(DropTargetDropEvent dtde)
          {
            paintPattern = true;
            // Marks the cell occupied right away, so stripes show even before any rebuild.
            NumberPanel.this.hasData = true;
            NumberPanel.this.setBackground(originalColor);
          }
        });
      }
      catch (TooManyListenersException e)
      {
        LOGGER.error("Error on adding DropTargetListener", e);
      }
      if (showNumber)
      {
        // The label shows the global number, not the per-screen number. For example, with a 1x1
        // screen before a 2x2 screen, the second screen's cells read 2 to 5.
        JLabel numberLb = ComponentFactory.instance.createLabel(String.valueOf(displayNumber));
        add(numberLb);
      }
      // Must be read here, before createNumberPanel increments displayNumber.
      number = displayNumber;
    }

    void setPaintPattern(boolean paintPattern)
    {
      this.paintPattern = paintPattern;
    }

    @Override
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      Graphics2D g2d = (Graphics2D) g;

      if (hasData && paintPattern)
      {
        Color c = g.getColor();
        g2d.setColor(OCCUPIED_COLOR);

        // Draws 3 px diagonal lines from (0,i) to (i,0) every 8 px, up to twice the longer side so
        // that the stripes cover the whole cell. For example, a 40×30 cell gets lines at i = 0, 8,
        // …, 72, which is 10 lines.
        int iterations = getWidth() < getHeight() ? getHeight() * 2 : getWidth() * 2;
        for (int i = 0; i < iterations; i += 8)
        {
          g2d.setStroke(new BasicStroke(3));
          g2d.drawLine(0, i, i, 0);
        }

        g2d.setColor(c);
      }

    }

    public int getDisplayNumberOnScreen()
    {
      return displayNumberOnScreen;
    }

    public int getScreenNumber()
    {
      return screenNumber;
    }

    public int getNumber()
    {
      return number;
    }
  }

  /**
   * Forwards hover on a cell to every StudyPanel so that the series shown in that display is
   * highlighted.
   */
  private class NumberPanelMouseHandler extends MouseAdapter
  {
    private NumberPanel numberPanel;

    public NumberPanelMouseHandler(NumberPanel numberPanel)
    {
      this.numberPanel = numberPanel;
    }

    @Override
    public void mouseEntered(MouseEvent e)
    {
      highlight(true);
    }

    @Override
    public void mouseExited(MouseEvent e)
    {
      highlight(false);
    }

    private void highlight(boolean highlight)
    {
      int screenNumber = numberPanel.getScreenNumber();
      // Converts to a 0-based display index. Both lookups are bounds-checked against the current
      // screens and displays.
      int displayNumberOnScreen = numberPanel.getDisplayNumberOnScreen() - 1;
      List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
      if (screenNumber < screens.size())
      {
        VisScreen2 screen = screens.get(screenNumber);
        List<VisDisplay2> displays = screen.getDisplays();
        if (displays.size() > displayNumberOnScreen)
        {
          VisDisplay2 display = displays.get(displayNumberOnScreen);
          for (StudyPanel studyPanel : studyPanels)
          {
            // Highlights, in every study panel, the thumbnail of the display set shown in this
            // display.
            studyPanel.highlightSeriesThumbnail(display.getData().getDisplaySet(), highlight);
          }
        }
      }

    }

  }

  /**
   * Draws the monitor stand as a filled bar centred under the grid, with the screen's letter in
   * it.
   */
  private class MonitorStandPanel extends JPanel
  {
    private int counter;
    private int displaysPanelWidth;
    private int panelHeight;
    private final Color MONITOR_STAND_COLOR = GuiUtil.isOnColorMonitor() ? new Color(127, 134, 147) : new Color(160, 160, 160);

    public MonitorStandPanel(int counter, double displaysPanelWidth)
    {
      this.counter = counter;
      this.displaysPanelWidth = (int) displaysPanelWidth;
      Font font = ComponentFactory.instance.getScaledFont(getFont());
      Font boldFont = font.deriveFont(Font.BOLD);
      this.setFont(boldFont);
      // Panel height is the size of the scaled, non-bold font.
      int fontHeight = font.getSize();
      panelHeight = fontHeight;
      setPreferredSize(new Dimension(PANEL_WIDTH, panelHeight));
    }

    @Override
    public void paintComponent(Graphics g)
    {
      super.paintComponent(g);
      // The stand is about 1/2.6 of the grid width, for example 46 px for a 120 px grid. It is
      // widened to the letter width plus a scaled 10 px if the letter would not fit.
      int upperWidth = (int) (displaysPanelWidth / 2.6);
      int stringWidth = super.getGraphics().getFontMetrics().stringWidth(getMonitorLetter(counter));
      if (upperWidth < stringWidth)
      {
        upperWidth = stringWidth + ComponentFactory.instance.scaleInt(10);
      }
      int halfDisplaysPanelWidth = displaysPanelWidth / 2;
      // Start and end are centred on the middle of the grid width.
      int xStart = halfDisplaysPanelWidth - upperWidth / 2;
      int xEnd = halfDisplaysPanelWidth + upperWidth / 2;

      g.setColor(MONITOR_STAND_COLOR);
      g.fillRect(halfDisplaysPanelWidth - upperWidth / 2, 0, upperWidth, panelHeight);
      g.setColor(Color.black);
      int deltaX = xEnd - xStart;
      // The letter is centred inside the bar with its baseline a scaled 2 px above the bottom.
      g.drawString(getMonitorLetter(counter), xStart + deltaX / 2 - stringWidth / 2, panelHeight - ComponentFactory.instance.scaleInt(2));
    }

  }

  private class TargetTransferHandler extends TransferHandler
  {
    @Override
    public boolean canImport(TransferSupport support)
    {
      if (support.isDrop())
      {
        // Only drops carrying the study panel's display-set flavor are accepted.
        return support.isDataFlavorSupported(StudyPanel.DISPLAY_SET_DATA_FLAVOR);
      }
      return false;
    }

    @Override
    public boolean importData(TransferSupport support)
    {
      boolean accept = false;
      if (canImport(support))
      {
        try
        {
          Object value = support.getTransferable().getTransferData(StudyPanel.DISPLAY_SET_DATA_FLAVOR);
          Component component = support.getComponent();
          if ((value instanceof IDisplaySet) && (component instanceof NumberPanel))
          {
            NumberPanel numberPanel = (NumberPanel) component;
            int displayNumberOnScreen = numberPanel.getDisplayNumberOnScreen() - 1;
            int screenNumber = numberPanel.getScreenNumber();
            List<VisScreen2> screens = JVision2.getMainFrame().getScreens();
            if (screenNumber < screens.size())
            {
              VisScreen2 screen = screens.get(screenNumber);
              List<VisDisplay2> displays = screen.getDisplays();
              // Loads the dropped display set into the display at index number minus 1 on the
              // cell's screen, with manual activation, then repaints the study panels.
              displays.get(displayNumberOnScreen).initVisDisplay((IDisplaySet) value, null, true, ActivationMode.MANUAL);
              repaintStudyPanels();
            }
          }
        }
        catch (Exception ex)
        {
          // Any failure while reading or applying the transfer is logged here.
          LOGGER.error("Error on getting transfer data", ex);
        }
      }
      return accept;
    }

  }
}
