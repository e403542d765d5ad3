/*
 * Vertical, non-floatable tool bar whose added child is a DisplaySetPanel, created on first
 * request and stretched over the whole bar. Before its first layout, setHidden gives it a
 * preferred size from the palette orientation and the layout configuration. Painting is suppressed
 * while the bar is disabled or the main frame is not yet initialized.
 */
package com.dordarex.jvision.main;

import com.dordarex.config.LayoutConfig;
import com.dordarex.jvision.patinfo.DisplaySetPanel;
import com.dordarex.jvision.vis.layout.LytMainVariable;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;

public class MainToolBar2 extends JToolBar {

    private DisplaySetPanel seqPanel;

    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private boolean isActive = true;

    public MainToolBar2() {
        setOrientation(JToolBar.VERTICAL);
        setFloatable(false);
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(new Insets(3, 5, 3, 5)));

        JPanel panelWest = new JPanel();
        BoxLayout boxLayoutWest = new BoxLayout(panelWest, BoxLayout.Y_AXIS);
        panelWest.setLayout(boxLayoutWest);

        JPanel panelEast = new JPanel();
        BoxLayout boxLayoutEast = new BoxLayout(panelEast, BoxLayout.Y_AXIS);
        panelEast.setLayout(boxLayoutEast);
    }

    public void setHidden() {
        ensurePreferredSize();
    }

    private void ensurePreferredSize() {
        int width = getWidth();
        // Acts only while the bar has no width yet, that is before it has been laid out; once
        // sized it is left alone.
        if (width <= 0) {
            Modes.PaletteOrientation orientation = JVision2.getMainFrame().getPaletteOrientation();
            width = LytMainVariable.getCommanderWidth(orientation);
            int height = LayoutConfig.getInstance().getImageAreaHeight();
            // For SOUTH or NORTH the commander width becomes the preferred height and the
            // image-area width the preferred width; for SIDE it is commander width by image-area
            // height.
            setPreferredSize(orientation.isHorizontal() ? new Dimension(
                     LayoutConfig.getInstance().getImageAreaWidth(), width) : new Dimension(width, height));
            setSize(width, height);
        }
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    private boolean isNextLayoutDisabled;

    @Override
    public void doLayout() {
        if (isNextLayoutDisabled) {
            return;
        }
        super.doLayout();
        if (seqPanel != null) {
            int w = this.getSize().width;
            int h = this.getSize().height;
            int y = 0;
            // Runs after BorderLayout, placing the panel at the origin at full bar size so the
            // empty-border insets do not shrink it.
            seqPanel.setBounds(0, y, w, h);
        }
    }

    public DisplaySetPanel getSeqPanel() {
        if (seqPanel == null) {
            seqPanel = new DisplaySetPanel();
            add(seqPanel, BorderLayout.CENTER);
            // Lays out at once so the new panel gets its bounds without waiting for revalidation.
            doLayout();
        }
        return seqPanel;
    }

    @Override
    public void repaint() {
        // repaint and paint do nothing while disabled or before the main frame reports it is
        // initialized; update checks only the enabled state.
        if (!this.isEnabled()) {
            return;
        }
        if (!JVision2.getMainFrame().isInitialized()) {
            return;
        }
        super.repaint();
    }

    @Override
    public void update(Graphics g) {
        if (!this.isEnabled()) {
            return;
        }
        super.update(g);
    }

    @Override
    public void paint(Graphics g) {
        if (!this.isEnabled()) {
            return;
        }
        if (!JVision2.getMainFrame().isInitialized()) {
            return;
        }
        super.paint(g);
    }
}
