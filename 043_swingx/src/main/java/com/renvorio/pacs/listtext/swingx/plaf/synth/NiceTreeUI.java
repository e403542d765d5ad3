/*
 * Synth tree UI that takes its expand and collapse icons from an icon provider and shows rollover
 * variants while the pointer is over a row's expand control. paintExpandControl stores the path
 * being painted in a field, the superclass then asks getExpandedIcon or getCollapsedIcon for the
 * icon, and those getters consume the stored path to test the pointer position. The field is
 * cleared afterwards, so icon requests made outside painting get the plain icons.
 */
package com.renvorio.pacs.listtext.swingx.plaf.synth;

import com.renvorio.pacs.listtext.swingx.icon.ITreeIconProvider;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.PointerInfo;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.synth.SynthTreeUI;
import javax.swing.tree.TreePath;

public class NiceTreeUI extends SynthTreeUI {

    private Icon expandedIconRollover;
    private Icon collapsedIconRollover;
    private TreePath currentPath;

    public static ComponentUI createUI(JComponent x) {
        return new NiceTreeUI();
    }

    @Override
    protected void installDefaults() {
        super.installDefaults();

        // The LTA provider is applied by default; calling updateIcons later replaces all four
        // icons.
        updateIcons(ITreeIconProvider.LTA);
    }

    public void updateIcons(final ITreeIconProvider iconProvider) {
        collapsedIcon = iconProvider.getCollapsedIcon();
        collapsedIconRollover = iconProvider.getCollapsedRolloverIcon();
        expandedIcon = iconProvider.getExpandedIcon();
        expandedIconRollover = iconProvider.getExpandedRolloverIcon();
    }

    @Override
    public Icon getExpandedIcon() {
        // currentPath is read and cleared at once, so only the first icon request within one
        // paintExpandControl call can return the rollover icon.
        if (expandedIconRollover != null && currentPath != null) {
            TreePath path = currentPath;
            currentPath = null;
            if (isMouseOverExpandControl(path)) {
                return expandedIconRollover;
            }
        }
        return super.getExpandedIcon();
    }

    @Override
    public Icon getCollapsedIcon() {
        if (collapsedIconRollover != null && currentPath != null) {
            TreePath path = currentPath;
            currentPath = null;
            if (isMouseOverExpandControl(path)) {
                return collapsedIconRollover;
            }
        }
        return super.getCollapsedIcon();
    }

    @Override
    protected void paintExpandControl(Graphics g, Rectangle clipBounds,
            Insets insets, Rectangle bounds, TreePath path, int row,
            boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
        currentPath = path;
        super.paintExpandControl(g, clipBounds, insets, bounds, path, row,
                isExpanded, hasBeenExpanded, isLeaf);
        currentPath = null;
    }

    private boolean isMouseOverExpandControl(TreePath path) {
        // The position comes from the global pointer, in screen coordinates, and is converted into
        // tree coordinates before testing.
        PointerInfo pi = MouseInfo.getPointerInfo();
        if (pi != null) {
            Point mousePos = pi.getLocation();
            if (mousePos != null) {
                SwingUtilities.convertPointFromScreen(mousePos, tree);
                if (mousePos != null
                        && isLocationInExpandControl(path, mousePos.x,
                        mousePos.y)) {
                    // The extra vertical test against the path's bounds limits a match to the
                    // painted row's own height.
                    Rectangle bounds = tree.getPathBounds(path);
                    if (mousePos.y >= bounds.y
                            && mousePos.y < bounds.y + bounds.height) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
