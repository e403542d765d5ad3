/*
 * Shows a row of activity displays over a client component by placing a transparent panel in the
 * client's root-pane layered pane. Adding or removing displays updates the list, rebuilds the
 * panel's layout and size, installs the panel when the first display arrives and removes it when
 * the last one leaves, then notifies container listeners. While the panel is installed, a resize
 * listener on the client keeps the panel aligned with the client's bounds.
 */
package com.renvorio.pacs.base.swing.progress.impl;

import com.renvorio.pacs.base.swing.util.EventUtil;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.SwingUtilities;

class LayeredActivityDisplayContainer implements IActivityDisplayContainer {

    /**
     * Looked up once in the constructor. It is null when the client had no root pane at that time,
     * and then the panel is never installed or sized.
     */
    private JRootPane rootPane;
    private Component client;
    /**
     * This layer sits above JLayeredPane.DRAG_LAYER (400), so the displays paint over the other
     * standard layers.
     */
    private static final int PROGRESS_LAYER = 450;
    private List<ActivityDisplay>displays;
    private Collection<ActivityDisplayContainerListener>listener;

    /**
     * Transparent panel that holds the displays. Its parent is the layered pane exactly while it
     * is installed, which is what the install and uninstall checks test.
     */
    private JPanel displayLayer;
    private ResizeListener resizeListener;

    protected LayeredActivityDisplayContainer(Component client) {
        this.client = client;
        this.rootPane = SwingUtilities.getRootPane(client);
        this.displays = new ArrayList<ActivityDisplay>();
        this.resizeListener = new ResizeListener();
        this.listener = new ArrayList<ActivityDisplayContainerListener>();
        createComponents();
    }

    public int getActivityDisplayCount() {
        return this.displays.size();
    }

    public ActivityDisplay getActivityDisplay(int index)
        throws IllegalArgumentException {
        return this.displays.get(index);
    }

    public Iterable<ActivityDisplay> getActivityDisplays() {
        // Returns the live list, so changes made through it bypass layout updates and listener
        // events.
        return this.displays;
    }

    public Component getClient() {
        return this.client;
    }

    public JRootPane getRootPane() {
        return this.rootPane;
    }

    /**
     * An empty collection changes nothing and fires no events, while a display passed twice is
     * stored twice. Each display is bound to this container before the layout is rebuilt, and
     * listeners hear of each addition only after that rebuild.
     */
    public synchronized void addActivityDisplays(Collection<ActivityDisplay> displays) {
        assert (displays != null) : "param displays is null!";
        if (!displays.isEmpty()) {
            this.displays.addAll(displays);
            for (ActivityDisplay display : displays) {
                display.setActivityDisplayContainer(this);
            }

            updateContainer();
            for (ActivityDisplay display : displays) {
                fireActivityDisplayAdded(display);
            }
        }
    }

    public synchronized void removeActivityDisplays(
        Collection<ActivityDisplay> displays) {

        assert (displays != null) : "param displays is null!";
        // When the container holds nothing, the call returns without effect. Otherwise only
        // displays found here are unbound, removed and reported, and the layout is rebuilt even if
        // none matched.
        if (!this.displays.isEmpty()) {
            List<ActivityDisplay> removedDisplays = new ArrayList<ActivityDisplay>();
            for (ActivityDisplay display : displays) {
                if (this.displays.contains(display)) {
                    display.setActivityDisplayContainer(null);
                    removedDisplays.add(display);
                }
            }

            this.displays.removeAll(removedDisplays);

            updateContainer();
            for (ActivityDisplay display : removedDisplays) {
                fireActivityDisplayRemoved(display);
            }
        }
    }

    public void addActivityDisplayContainerListener(
        ActivityDisplayContainerListener l) {

        if (l != null && !this.listener.contains(l)) {
            this.listener.add(l);
        }
    }

    public void removeActivityDisplayContainerListener(
        ActivityDisplayContainerListener l) {
        if (l != null && this.listener.contains(l)) {
            this.listener.remove(l);
        }
    }

    private void createComponents() {
        this.displayLayer = new JPanel();
        this.displayLayer.setOpaque(false);
    }
    private void updateContainer() {
        try {
            // The panel is rebuilt and sized before the install decision, so a newly installed
            // panel already has its children and bounds. The revalidate and repaint calls then
            // show the change.
            EventUtil.invoke(new Runnable() {
                public void run() {
                    if (LayeredActivityDisplayContainer.this.rootPane != null) {
                        LayeredActivityDisplayContainer.this.updateProgressLayerLayout();
                        LayeredActivityDisplayContainer.this.updateProgressLayerSize();
                        if (LayeredActivityDisplayContainer.this.shouldInstallProgressLayer()) {
                            LayeredActivityDisplayContainer.this.installProgressLayer();
                        }
                        else if (LayeredActivityDisplayContainer.this.shouldUninstallProgressLayer()) {
                            LayeredActivityDisplayContainer.this.uninstallProgressLayer();
                        }
                        LayeredActivityDisplayContainer.this.rootPane.revalidate();
                        LayeredActivityDisplayContainer.this.rootPane.repaint();
                    }
                }
            });
        }
        catch (Exception e) {
        }

    }

    private void installProgressLayer() {
        JLayeredPane layeredPane = this.rootPane.getLayeredPane();
        // boxed so the value is taken as the layer, not as a child index
        layeredPane.add(this.displayLayer, Integer.valueOf(PROGRESS_LAYER));
        // The resize listener is attached exactly as long as the panel is installed.
        this.client.addComponentListener(this.resizeListener);
    }

    private void uninstallProgressLayer() {
        JLayeredPane layeredPane = this.rootPane.getLayeredPane();
        layeredPane.remove(this.displayLayer);
        this.client.removeComponentListener(this.resizeListener);
    }

    private boolean shouldInstallProgressLayer() {
        return this.rootPane != null &&
            this.displayLayer.getParent() != this.rootPane.getLayeredPane() &&
            !this.displays.isEmpty();
    }

    private boolean shouldUninstallProgressLayer() {
        return this.rootPane != null &&
            this.displayLayer.getParent() == this.rootPane.getLayeredPane() &&
            this.displays.isEmpty();
    }

    private void updateProgressLayerLayout() {
        // The layout is rebuilt from scratch each time. Every display gets its own column in row
        // 0, a weightx of 1.0 shares spare width equally, and fill NONE keeps each display at its
        // preferred size, centered in its cell. Three displays take columns 0, 1 and 2.
        this.displayLayer.removeAll();
        GridBagLayout gbl = new GridBagLayout();
        this.displayLayer.setLayout(gbl);

        int col = 0;
        for (ActivityDisplay disp : this.displays) {
            gbl.setConstraints(disp, new GridBagConstraints(col, // x
                0, // y
                1, // w
                1, // h
                1.0, // wx
                0.0, // wy
                GridBagConstraints.CENTER, // anchor
                GridBagConstraints.NONE, // fill
                new Insets(0, 0, 0, 0), 0, 0));
            this.displayLayer.add(disp);
            col++;
        }
    }

    private void updateProgressLayerSize() {
        if (this.rootPane != null) {
            // Places the panel at the client's origin in layered-pane coordinates and gives it the
            // client's size minus its insets. A 400x300 client with 5-pixel insets on every side
            // yields a 390x290 panel.
            Point loc = SwingUtilities.convertPoint(this.client, 0, 0,
                this.rootPane.getLayeredPane());
            this.displayLayer.setLocation(loc);

            Insets insets = this.client instanceof JComponent ? ((JComponent)this.client).getInsets() :
                new Insets(0, 0, 0, 0);

            int clientWidth = this.client.getWidth() - insets.left -
                insets.right;
            int clientHeight = this.client.getHeight() - insets.top -
                insets.bottom;
            this.displayLayer.setSize(clientWidth, clientHeight);
        }
    }

    private void fireActivityDisplayAdded(ActivityDisplay display) {
        for (ActivityDisplayContainerListener l : this.listener) {
            l.activityDisplayAdded(this, display);
        }
    }

    private void fireActivityDisplayRemoved(ActivityDisplay display) {
        // Notifies a copy of the listener list, so a listener may unregister itself while being
        // notified.
        ArrayList<ActivityDisplayContainerListener> toNotify = new ArrayList<ActivityDisplayContainerListener>(listener);
        for (ActivityDisplayContainerListener l : toNotify) {
            l.activityDisplayRemoved(this, display);
        }
    }

    /**
     * Only resizes of the client itself move and resize the panel.
     */
    private class ResizeListener extends ComponentAdapter {
        @Override
        public void componentResized(ComponentEvent cE) {
            Component source = cE.getComponent();
            if (LayeredActivityDisplayContainer.this.rootPane != null &&
                source == LayeredActivityDisplayContainer.this.client) {
                updateProgressLayerSize();

                LayeredActivityDisplayContainer.this.displayLayer.revalidate();
                LayeredActivityDisplayContainer.this.displayLayer.repaint();
            }

        }
    }
}
