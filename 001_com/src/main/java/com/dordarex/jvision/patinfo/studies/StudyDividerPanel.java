/*
 * Lays out a study table under a patient label, a series view with a loading indicator and a
 * hanging view, stacked vertically or side by side depending on the main frame's palette
 * orientation. A small painted button collapses or expands the upper study section. The initial
 * state comes from a configuration value, and is forced to expanded in horizontal orientation,
 * where no divider is shown. A click toggles the state, stores it in the configuration and sends
 * an event on a shared path. Every other instance listening there applies the same state without
 * storing or resending it, so all open panels stay in step.
 */
package com.dordarex.jvision.patinfo.studies;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.event.IEventListener;
import com.renvorio.pacs.event.IEventListenerProvider;
import com.renvorio.pacs.event.IListenerSynchronization;
import com.renvorio.pacs.event.ListenerSynchronizationFactory;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.listtext.swingx.borders.CustomLineBorder;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.Modes;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Encapsulates the studyPanel (at the top), the seriesPanel (in the center) and the hangingPanel
 * (at the bottom) with a divider below the studyPanel. The divider can be used to collapse/expand
 * the upper panel. It is also possible to display a patient-panel ("patLabel") in the upper panel
 * on top of the studies table.
 */
public class StudyDividerPanel extends JPanel {

  // IDs of events that will be sent to other listeners when the Divider is expanded or collapsed.
  private final static IEventEngine engine = EventEngineFactory.getInstance();
  /**
   * Shared destination path: each instance both registers its listener on it and sends its divider
   * events to it, so one instance's click reaches all the others.
   */
  private final static String STUDY_DIVIDER_EVENT_PATH = "StudyDividerPanel.EventPath";
  private final static String STUDYLIST_EXPANDED_EVENT = "STUDYLIST_EXPANDED";
  private final static String STUDYLIST_COLLAPSED_EVENT = "STUDYLIST_COLLAPSED";
  /**
   * Static initializers run in textual order, so engine must be declared above these lookups or it
   * would still be null here.
   */
  private final static int STUDYLIST_EXPANDED_EVENT_ID = engine.getEventID(STUDYLIST_EXPANDED_EVENT);
  private final static int STUDYLIST_COLLAPSED_EVENT_ID = engine.getEventID(STUDYLIST_COLLAPSED_EVENT);  
  /**
   * Scaled gap used for the outer margins and for the space in front of the hanging panel.
   */
  private final static int BORDER_DISTANCE = GUI.getScaledDiagnosticInt(4);
  private final static ALogger log = ALogger.getLogger(StudyDividerPanel.class);
  
  private StudyTablePanel studyPanel;
  private JComponent seriesPanel;
  private JComponent hangingPanel;
  private JComponent patLabel;

  private JPanel topPanel, centerPanel, bottomPanel, dividerPanel, groupPanel;
  private JComponent loadingIndicator;
  private DividerButton dividerButton;
  /**
   * Read by the painter to orient the glyph and by the tooltip lookup; written only through
   * setExpanded.
   */
  private boolean expanded;

  public StudyDividerPanel(JComponent patLabel, StudyTablePanel studyPanel,
      JComponent seriesPanel, JComponent loadingIndicator, JComponent hangingPanel) {
    super();
    this.studyPanel = studyPanel;
    this.seriesPanel = seriesPanel;
    this.hangingPanel = hangingPanel;
    this.patLabel = patLabel;
    this.loadingIndicator = loadingIndicator;
    
    // Persisted state from the last toggle in any instance.
    this.expanded = Config.impaxee.jvision.SEQPANEL.StudyListExpanded.get();
    
    // expand always if total series view in horizontal mode is active.
    if (JVision2.getMainFrame().getPaletteOrientation().isHorizontal()) {
      this.expanded = true; 
    }
    // Order matters: initComponents sets borders on the panels createComponents builds and calls
    // setExpanded, which touches topPanel and dividerPanel; installLayout then adds them.
    createComponents();
    initComponents();
    installLayout();
    
    // register listener -> updates the study list state if another divider panel expands or collapses
    IEventListenerProvider<IEventListener> studyVisibilityListener = EventEngineFactory.getInstance()
        .createListenerProvider(new StudyListExpansionListener());
    // Registered only after the UI exists, so an incoming event never meets null panels.
    engine.register(studyVisibilityListener, STUDY_DIVIDER_EVENT_PATH);
  }
  
  public JComponent getSeriesPanel() {
    return seriesPanel;
  }
  
  public JComponent getHangingPanel() {
    return hangingPanel;
  }

  private void createComponents() {
    this.topPanel = new JPanel();
    this.centerPanel = new JPanel();
    this.bottomPanel = new JPanel();
    this.groupPanel = new JPanel();
    this.dividerPanel = new JPanel();
    this.dividerButton = new DividerButton();
  }

  private void initComponents() {
    this.dividerPanel.setBorder(null);
    // DividerButton overrides setBorder to do nothing, so this call has no effect.
    this.dividerButton.setBorder(null);
    
    // reset components borders to adjust margins
    resetBorderInComponentHierarchy(studyPanel);
    // Clears borders on each panel and all of its nested JComponents so the bevels added below are
    // the only visible frames.
    resetBorderInComponentHierarchy(seriesPanel);
    resetBorderInComponentHierarchy(hangingPanel);
    
    this.topPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    this.centerPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    
    Modes.PaletteOrientation orientation = JVision2.getMainFrame().getPaletteOrientation();
    // The extra gap goes on the left in horizontal orientation and on the top otherwise; for
    // example, if BORDER_DISTANCE were 4 in vertical mode, distX is 0 and distY is 4.
    int distX = (orientation.isHorizontal()) ? BORDER_DISTANCE : 0;
    int distY = (orientation.isHorizontal()) ? 0 : BORDER_DISTANCE;
    
    this.bottomPanel.setBorder(BorderFactory.createCompoundBorder(
        BorderFactory.createEmptyBorder(distY, distX, 0, 0), BorderFactory.createLoweredBevelBorder()));
    
    // Outer margin: full gap above and below, half the horizontal gap on the left, none on the
    // right.
    setBorder(BorderFactory.createEmptyBorder(BORDER_DISTANCE, distX / 2, BORDER_DISTANCE, 0));

    // adjust UI
    setExpanded(expanded, false, false);
  }

  private void installLayout() {
    
    // Layout of the top and center panel as well as the groupPanel is the same,
    // independent of the orientation.
    // The outer layout only depends on the orientation.
    
    this.topPanel.setLayout(new BorderLayout(0, 0));
    this.topPanel.add(patLabel, BorderLayout.NORTH);
    this.topPanel.add(studyPanel, BorderLayout.CENTER);

    Modes.PaletteOrientation orientation = JVision2.getMainFrame().getPaletteOrientation();
    
    this.centerPanel.setLayout(new BorderLayout(0, 0));
    this.centerPanel.add(seriesPanel, BorderLayout.CENTER);
    // The indicator sits on the side away from the hanging panel's neighbour: north when the
    // palette is SOUTH, south in every other orientation.
    this.centerPanel.add(loadingIndicator, 
        (orientation == Modes.PaletteOrientation.SOUTH) ? BorderLayout.NORTH : BorderLayout.SOUTH);
      
    // Fixed height gives the painted glyph a strip of 12 pixels; the width is stretched by the
    // surrounding BorderLayout.
    this.dividerPanel.setPreferredSize(new Dimension(10, 12));
    this.dividerPanel.setLayout(new BorderLayout(0, 0));

    this.dividerPanel.add(dividerButton, BorderLayout.CENTER);
    
    this.bottomPanel.setLayout(new BorderLayout(0, 0));
    this.bottomPanel.add(hangingPanel, BorderLayout.CENTER);
    
    this.groupPanel.setLayout(new BorderLayout(0, 0));
    this.groupPanel.add(topPanel, BorderLayout.CENTER);

    // Do not add the dividerPanel if we are in horizontal orientation mode of the
    // palette, because then the study list is always expanded. 
    if (!orientation.isHorizontal()) {
      this.groupPanel.add(dividerPanel, BorderLayout.SOUTH);
    }
    
    setLayout(new BorderLayout(0, 0));
    // Horizontal: study group left, series centre, hanging right. Otherwise: study group on top,
    // series centre, hanging at the bottom.
    add(groupPanel, orientation.isHorizontal() ? BorderLayout.WEST : BorderLayout.NORTH);
    add(centerPanel, BorderLayout.CENTER);
    add(bottomPanel, orientation.isHorizontal() ? BorderLayout.EAST : BorderLayout.SOUTH);
  }

  /**
   * notify sends the state to other instances and updateConfig persists it; only a user click sets
   * both, while startup and received events pass false so nothing is stored twice or echoed back.
   */
  private void setExpanded(final boolean expanded, boolean notify, boolean updateConfig) {
    this.expanded = expanded;
    if (expanded) {
      dividerPanel.setBorder(null);
      topPanel.setVisible(true);
    } else {
      // When collapsed, a CustomLineBorder marks the divider strip, since the study section above
      // it is hidden.
      dividerPanel.setBorder(new CustomLineBorder(false, true, false, false));
      topPanel.setVisible(false);
    }
    // The glyph is drawn flipped according to expanded, so it must be redrawn after each change.
    dividerButton.repaint();
    
    if (updateConfig) {
      Config.impaxee.jvision.SEQPANEL.StudyListExpanded.set(this.expanded);
    }
    
    if (notify) {
      fireDividerEvent(expanded ? STUDYLIST_EXPANDED_EVENT_ID : STUDYLIST_COLLAPSED_EVENT_ID);
    }
  }
  
  private void fireDividerEvent(int eventID) {
    // The panel itself is the event source, which lets the receiving listener skip events it sent.
    final IEvent event = engine.createEvent(eventID, null, this, null, ActionInfo.SINGLE);
    event.setDestination(null, STUDY_DIVIDER_EVENT_PATH);
    engine.sendEvent(event);
  }

  /**
   * Recursive walk that sets the border of the given container and of every descendant JComponent
   * to null.
   */
  private static void resetBorderInComponentHierarchy(Container container) {
    if (container instanceof JComponent) {
      ((JComponent) container).setBorder(null);
    }      
    // A component may be both a JComponent and a Container; each check runs independently so its
    // border is cleared and its children are visited.
    for (Component c : container.getComponents()) {
      if (c instanceof JComponent) {
        ((JComponent) c).setBorder(null);
      }      
      if (c instanceof Container) {
        resetBorderInComponentHierarchy((Container) c);
      }
    }    
  }
  
  /**
   * Mirrors state changes announced by other StudyDividerPanel instances on the shared path.
   */
  private class StudyListExpansionListener implements IEventListener {

    private IListenerSynchronization sync = ListenerSynchronizationFactory.getInstance();
    
    @Override
    public boolean handleEvent(IEvent event) {
      Object source = event.getSource();
      // Events from this same instance are ignored, as are sources of any other type.
      if ((source instanceof StudyDividerPanel) && (source != StudyDividerPanel.this)) {
        
        // normal studylist states react on both commands
        if ((event.getEventID() == STUDYLIST_EXPANDED_EVENT_ID) ||
            (event.getEventID() == STUDYLIST_COLLAPSED_EVENT_ID)) {
          
          // Applied with notify and updateConfig false, so receiving instances neither write the
          // configuration nor send a further event.
          boolean shouldExpand = (event.getEventID() == STUDYLIST_EXPANDED_EVENT_ID);
          try {
          	StudyDividerPanel.this.setExpanded(shouldExpand, false, false);
          } catch (Exception e) {
            log.error("Expanding/Collapsing study-list failed!", e);
          }
        }
      }    
      // Returns true for every event, handled or not.
      return true;
    }

    @Override
    public IListenerSynchronization getSync() {
      return sync;
    }
  }
  
  // The JButton displayed between studylist and seriesPanel. Can be used to expand or
  // collapse the study patientlist (patlabel) and studylist.
  private class DividerButton extends JButton {
    
    // 0: background, 1: controlInfo, 2: controlHighlight, 3: controlDkShadow
    int[][] buffer = {
      {0, 0, 0, 2, 2, 0, 0, 0, 0},
      {0, 0, 2, 1, 1, 1, 0, 0, 0},
      {0, 2, 1, 1, 1, 1, 1, 0, 0},
      {2, 1, 1, 1, 1, 1, 1, 1, 0},
      {0, 3, 3, 3, 3, 3, 3, 3, 3}};

    /**
     * Field initializers run before the constructor body, so these colors are loaded from
     * UIManager when the button is built.
     */
    Color controlInfo = getControlInfo();
    Color controlHighlight = getControlHighlight();
    Color controlDkShadow = getControlDkShadow();

    public DividerButton() {
      super();

      this.setRequestFocusEnabled(false);
      this.setVerticalAlignment(SwingConstants.CENTER);
      this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
      this.setFocusPainted(false);
      this.setBorderPainted(false);

      this.setToolTipText(getToolTipTextInt());

      // Entering brightens the colors and leaving restores them; both trigger a repaint.
      this.addMouseListener(new MouseHighlightListener());
      // Repaints on every mouse move or drag over the button.
      this.addMouseMotionListener(new MouseMotionListener() {
        @Override
        public void mouseDragged(MouseEvent mE) {
          DividerButton.this.repaint();
        }

        @Override
        public void mouseMoved(MouseEvent mE) {
          DividerButton.this.repaint();
        }
      });

      this.addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent aE) {
          // Restores the unbrightened colors before the toggle repaints the glyph.
          DividerButton.this.resetHighlight();
          // A user click is the only path that both persists the new state and notifies other
          // panels.
          StudyDividerPanel.this.setExpanded(!StudyDividerPanel.this.expanded, true, true);
          // The tooltip text depends on expanded, so it is refreshed after the toggle.
          DividerButton.this.setToolTipText(getToolTipTextInt());
        }
      });
    }

    /**
     * Deliberately empty: every border assignment on this button is ignored.
     */
    @Override
    public void setBorder(Border b) {
    }

    @Override
    public void paint(Graphics g) {
      // Palette indexed by the values in buffer; index 0 is the button background.
      Color[] colors = new Color[] { getBackground(), controlInfo, controlHighlight, controlDkShadow };
      g.setColor(getBackground());
      if (isOpaque()) {
        g.fillRect(0, 0, getWidth(), getHeight());
      }
      // While pressed, cells with value 1 are drawn in the highlight color instead.
      if (getModel().isPressed()) {
        colors[1] = colors[2];
      }

      // Centres the table on the button. For example, width 20, height 12 and zero insets give cx
      // 10 and cy 6, so x = 10 - 9/2 = 6 and y = 6 - 5/2 = 4.
      int cx = getInsets().left + getWidth() / 2;
      int cy = getInsets().top + getHeight() / 2;
      int x = cx - buffer[0].length / 2;
      int y = cy - buffer.length / 2;

      // i walks columns 1 to 9 and j walks rows 1 to buffer.length - 1; cells with value 0 are
      // skipped, so only the glyph pixels are drawn, each as a one-pixel line.
      for (int i = 1; i <= buffer[0].length; i++) {
        for (int j = 1; j < buffer.length; j++) {
          if (buffer[j - 1][i - 1] != 0) {
            g.setColor(colors[buffer[j - 1][i - 1]]);
            if (StudyDividerPanel.this.expanded) {
              g.drawLine(x + i, y + j, x + i, y + j);
            } else {
              // Collapsed state mirrors the rows vertically: row offset j becomes buffer.length -
              // j, flipping the glyph.
              g.drawLine(x + i, y + buffer.length - j, x + i, y + buffer.length - j);
            }
          }
        }
      }
    }

    @Override
		public boolean isFocusTraversable() {
      return false;
    }

    /**
     * Chooses the localized tooltip key for the current state.
     */
    private String getToolTipTextInt() {
      return StudyDividerPanel.this.expanded ? Messages.getString("StudiesDivider.Expanded.ToolTipText")
          : Messages.getString("StudiesDivider.Collapsed.ToolTipText");
    }

    /**
     * Prefers the theme key and falls back to the standard infoText color when the theme does not
     * define it.
     */
    private Color getControlInfo() {
      Color c = UIManager.getColor("color.primary.4");
      if (c == null) {
        c = UIManager.getColor("infoText");
      }
      return c;
    }
    
    private Color getControlHighlight() {
      Color c = UIManager.getColor("color.primary.3");
      if (c == null) {
        c = UIManager.getColor("controlHighlight"); 
      }
      return c;
    }

    private Color getControlDkShadow() {
      Color c = Color.BLACK;
      if (c == null) {
        c = UIManager.getColor("controlDkShadow");
      }
      return c;
    }

    /**
     * Brightens the current colors by a factor of 0.7; resetHighlight reloads the base colors to
     * undo this.
     */
    private void setHighlight() {
      controlInfo = ColorUtils.brighter(controlInfo, 0.7f);
      controlHighlight = ColorUtils.brighter(controlHighlight, 0.7f);
      controlDkShadow = ColorUtils.brighter(controlDkShadow, 0.7f);
    }

    private void resetHighlight() {
      controlInfo = getControlInfo();
      controlHighlight = getControlHighlight();
      controlDkShadow = getControlDkShadow();
    }

    /**
     * Hover feedback for the divider glyph.
     */
    class MouseHighlightListener extends MouseAdapter {
      @Override
      public void mouseEntered(MouseEvent mE) {
        DividerButton.this.setHighlight();
        DividerButton.this.repaint();
      }

      @Override
      public void mouseExited(MouseEvent mE) {
        DividerButton.this.resetHighlight();
        DividerButton.this.repaint();
      }
    }
  }
}
