/*
 * Places a dialog of plugin controls as plugins start and displays change. A static top-left
 * corner is shared by all instances: it is set once from the first display, updated from the
 * dialog when the toolbox detaches, and read on each attach. Each attach method first decides the
 * intended visibility; attachToDisplay then moves, packs and shows or hides the dialog and marks
 * it attached. saveDialogState records the position and marks the dialog detached.
 */
package com.dordarex.jvision.toolbox;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.plugin.IPlugin;
import com.dordarex.gui.util.FocusUtil;
import com.dordarex.gui.util.event.PanelDragListener;
import com.dordarex.gui.util.panel.flexible.AbstractVisualizer;
import com.dordarex.gui.workarounds.WindowLocationWorkaround;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorPanel;
import com.dordarex.jvision.main.IToolBarTabPanel;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.plugin.PluginName;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.WindowConstants;

/**
 * Plugin Toolbox, which holds in a dialog various plugin controls (sliders, comboboxes and other).
 * PluginToolbox can be moved.
 */
public class PluginToolbox {

    /**
     * Top left corner coordinate stored.
     */
    private static Point topLeftCorner;

    /**
     * Intended visibility, kept apart from the dialog's real state, which isVisible() reports;
     * attachToDisplay applies it.
     */
    private boolean                   isVisible     = true;
    /**
     * Key of the display the dialog is attached to, or null when detached; saveDialogState stores
     * the position only while it is set.
     */
    private Integer                   currentDisplay;

    private final PAction             hideAction = PActionRegistry.getAction(HidePluginToolboxAction.ID);
    /**
     * Registered as a window listener of the dialog and given each new location in
     * setDialogLocation.
     */
    private final WindowLocationWorkaround dialogLocationAdapter = new WindowLocationWorkaround();

    /**
     * Content Panel
     */
    private final JPanel              contentPanel   = new MultiMonitorPanel(new BorderLayout());
    private final JDialog             dialog;

    /**
     * Creates the Toolbox Dialog
     * 
     * @param parent parent of the dialog
     */
    public PluginToolbox(Frame parent) {

        contentPanel.setBorder(ComponentFactory.instance.createEmptyBorder(3));
        
        dialog = buildDialog(parent, contentPanel, dialogLocationAdapter);

        PanelDragListener.activateFor(contentPanel);
    }

    private static JDialog buildDialog(Frame parent, Component content, WindowListener... listeners) {
        JDialog dlg = new PluginToolboxDialog(parent);

        // Closing the window does nothing; in this class the dialog is hidden only through
        // hideDialog or setDialogVisible.
        dlg.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        for (WindowListener listener : listeners) {
            dlg.addWindowListener(listener);
        }
        dlg.getContentPane().add(content);
        dlg.pack();
        dlg.setLocationRelativeTo(parent);

        return dlg;
    }

    public static Point getPosition() {
        // Returns a copy so callers cannot move the shared corner.
        return topLeftCorner == null ? null : new Point(topLeftCorner);
    }

    public Container getPluginContainer() {
        return contentPanel;
    }

    public void attachToDisplayOnPluginStart(VisDisplay2 display, IPlugin plugin) {
        assert display != null : "Can not start the dialog toolbox on null display. Something went wrong with display selection.";
        initToolboxPositionIfNecessary(display);
        // Shown when the plugin asks for the toolbox at start or needs it; a null plugin leaves it
        // hidden.
        isVisible = (plugin != null) && (plugin.showToolboxAtStart() || plugin.toolboxMandatory());

        attachToDisplay(display);
    }

    private static void initToolboxPositionIfNecessary(VisDisplay2 display) {
        // Set only once for all instances, from the first display a plugin starts on.
        if (topLeftCorner == null) {
            topLeftCorner = JVision2.getMainFrame().determineInitialPluginToolboxPosition(display);
        }
    }

    public void attachToDisplayOnPluginAutoStart(VisDisplay2 display, IPlugin plugin) {
        assert display != null : "Can not start the dialog toolbox on null display. Something went wrong with display selection.";
        initToolboxPositionIfNecessary(display);
        isVisible = (plugin != null) && plugin.toolboxMandatory();

        attachToDisplay(display);
    }

    public void attachToDisplayOnContextGained(VisDisplay2 display) {
        assert display != null : "Can not attach the dialog toolbox to null display. Something went wrong with display selection.";
        // Stores the position from the previous display and detaches first; the new display is
        // attached only if a plugin start has already set the shared corner.
        saveDialogState();
        if (topLeftCorner != null) {
            attachToDisplay(display);
        }
    }

    public void saveDialogState() {
        if (currentDisplay != null) {
            final Point r = dialog.getLocation();
            // A location with y 0 is not stored, so the top edge forced for the video player never
            // becomes the shared position.
            if ((r != null) && (r.y != 0)) {
                topLeftCorner.x = r.x;
                topLeftCorner.y = r.y;
            }
        }
        currentDisplay = null;
    }

    public void setToolboxVisibleOnPosition(Point position) {
        // Does nothing until a plugin start has set the corner. The dialog is packed at the new
        // place, but shown only if the content holds a tabbed pane with a toolbar tab panel.
        if (topLeftCorner == null) {
            return;
        }

        topLeftCorner.x = position.x;
        topLeftCorner.y = position.y;
        setDialogLocation(new Point(topLeftCorner.x, topLeftCorner.y), true);

        for (Component child : getPluginContainer().getComponents()) {
            if (child instanceof JTabbedPane) {
                JTabbedPane tabPane = (JTabbedPane) child;
                for (Component tabChild : tabPane.getComponents()) {
                    if (tabChild instanceof IToolBarTabPanel) {
                        setDialogVisible(true);
                        break;
                    }
                }
            }
        }
    }

    private void attachToDisplay(VisDisplay2 display) {
        final Integer key = makeKey(display);
        final Dimension preferredPanelSize = AbstractVisualizer.getPreferredPanelSize(getPluginContainer());
        boolean hasSize = (preferredPanelSize != null);
        
        // The video player keeps x but is pinned to y 0; other plugins use the shared corner,
        // which is copied below before use.
        final Point topCorner = checkToolBoxPosition(topLeftCorner, display.getData().getPlugin());

        setDialogLocation(new Point(topCorner.x, topCorner.y), hasSize);

        // With content, the dialog shows when it is intended or mandatory. With no content and not
        // intended, it shows only if mandatory. With no content but intended, its visibility is
        // left as it is.
        if (hasSize || !isVisible) {
            setDialogVisible(isVisible || display.getData().getPlugin().toolboxMandatory());
        }

        currentDisplay = key;
    }
    
    private Point checkToolBoxPosition(Point topLeft, IPlugin plugin) {
        if (plugin.getPluginName() == PluginName.VIDEOPLAYER) {
            return new Point(topLeft.x, 0);
        } else {
            return topLeft;
        }
    }

    private Integer makeKey(VisDisplay2 display) {
        return Integer.valueOf(display.hashCode());
    }

    public boolean isVisible() {
        return dialog != null && dialog.isVisible();
    }

    /**
     * Either shows or hides the dialog, resizing it to its content before showing.
     *
     * @param isDialogVisible
     */
    public void setDialogVisible(boolean isDialogVisible) {
        if (isDialogVisible) {
            updateDialogSize();
        }

        FocusUtil.setVisibleButRetainWindowFocus(dialog, isDialogVisible);
    }

    /**
     * Packing happens only on request, which attachToDisplay makes only when the content has a
     * preferred size.
     */
    private void setDialogLocation(Point location, boolean  isPackRequested) {
        dialog.setLocation(location);
        if (isPackRequested) {
            dialog.pack();
        }
        
        dialogLocationAdapter.setLocation(location);
    }

    /**
     * Sizes the dialog to the content's preferred size plus the dialog and content pane insets on
     * every side, e.g. 200x100 with a 1-pixel content pane border and no dialog insets gives
     * 202x102; with no preferred size the size is unchanged.
     */
    private void updateDialogSize() {
        Dimension d = AbstractVisualizer.getPreferredPanelSize(getPluginContainer());
        if (d != null) {
            Insets dialogInsets = dialog.getInsets();
            Insets contentInsets = dialog.getContentPane().getInsets();
            dialog.setSize(d.width + dialogInsets.left + contentInsets.left + dialogInsets.right + contentInsets.right,
                           d.height + dialogInsets.top + contentInsets.top + dialogInsets.bottom + contentInsets.bottom);
        }
    }

    /**
     * Sets whether the plugin toolbox dialog can be hidden at all.
     * 
     * @param isHideable
     *            <code>true</code> means that the dialog can be hidden; <code>false</code> means that it can not be hidden.
     */
    public void setDialogHideable(boolean isHideable) {
        // Disables the shared hide action, which the dialog's minimize button follows through its
        // listener.
        hideAction.setEnabled(isHideable);
    }

    /**
     * Hides the dialog toolbox temporarily.
     */
    void hideDialog() {
        dialog.setVisible(false);
        // Clearing the flag keeps the toolbox hidden on later attaches unless the plugin requires
        // it.
        isVisible = false;
    }

    /**
     * Shows the dialog.
     */
    public void showDialog() {
        if (AbstractVisualizer.getPreferredPanelSize(getPluginContainer()) == null) {
            // nothing to show
            return;
        }
        isVisible = true;
        setDialogVisible(true);
    }
}
