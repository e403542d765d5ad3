/*
 * Lays out a study's display-set labels inside a titled border that shows the study digest, as a
 * row or a column depending on the main frame's palette orientation. Labels are kept in a set
 * sorted by each display set's position in the split-and-sort runtime, and each label is inserted
 * as a child at its sorted index so child order matches set order. The opened and highlighted
 * flags control which labels are visible, the border and title colors, and what the border paints.
 * A single left click does not toggle the group directly; it sends a study opened or closed event
 * to the study table controller. After label visibility changes, updateLayout must run to
 * reposition the children, as open and close do.
 */
package com.dordarex.jvision.patinfo;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.event.ActionInfo;
import com.renvorio.pacs.event.EventEngineFactory;
import com.renvorio.pacs.event.IEvent;
import com.renvorio.pacs.event.IEventEngine;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.hanging.IHanging;
import com.renvorio.pacs.impaxee.hanging.IStudyContainer;
import com.renvorio.pacs.impaxee.hanging.IStudyDataGroup;
import com.renvorio.pacs.impaxee.splitsort.model.ISplitAndSortRuntime;
import com.renvorio.pacs.listtext.swingx.borders.CustomLineBorder;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.MainFrame2;
import com.dordarex.jvision.patinfo.studies.StudyTableController;
import com.dordarex.jvision.patinfo.studies.StudyTextHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.LinearGradientPaint;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

/**
 * Panel that shows all the {@link DisplaySetLabel} that belong to the same
 * {@link IStudyDataGroup}
 */
public class DisplaySetLabelGroup extends JPanel {

    private static final ALogger LOGGER = ALogger.getLogger(DisplaySetLabelGroup.class);

    /** mouse listener that opens or closes the study when clicked. */
    private class ExpandListener extends MouseAdapter {

        @Override
        public void mouseClicked(MouseEvent mE) {
            // Only a single left click reacts; the current opened flag picks the event (closed
            // when open, opened when closed), and the flag itself is left unchanged here.
            if (SwingUtilities.isLeftMouseButton(mE) && mE.getClickCount() == 1) {
                DisplaySetLabelGroup.this.setHighlighted(false);
                final IEventEngine engine = EventEngineFactory.getInstance();

                IEvent event;
                if (DisplaySetLabelGroup.this.opened) {
                    event = engine.createEvent(StudyTableController.STUDY_CLOSED_EVENT_ID, null, this, null, ActionInfo.SINGLE);
                }
                else {
                    event = engine.createEvent(StudyTableController.STUDY_OPENED_EVENT_ID, null, this, null, ActionInfo.SINGLE);
                }

                // createEvent can return null, in which case nothing is sent; otherwise the
                // payload carries the group identifier and the sequence panel.
                if (event != null) {
                    event.setPayload(new StudyTableController.StudyVisibilityEventPayload(studyDataGroup.getIdentifier(), false, dispPanel));
                    event.setDestination(null, "StudyTableController.EventPath");

                    engine.sendEvent(event);
                }
            }
        }

        @Override
        public void mouseEntered(MouseEvent mE) {
            // On hover, both the title and the line are drawn with the title color brightened by
            // 0.7; mouseExited restores the colors that match the highlighted flag.
            final Color c = getTitleColor();
            DisplaySetLabelGroup.this.border.setTitleColor(ColorUtils.brighter(c, 0.7f));
            DisplaySetLabelGroup.this.lineBorder.setLineColor(ColorUtils.brighter(c, 0.7f));
            DisplaySetLabelGroup.this.repaint();
        }

        @Override
        public void mouseExited(MouseEvent mE) {
            setHighlightedInt(DisplaySetLabelGroup.this.highlighted);
            DisplaySetLabelGroup.this.repaint();
        }
    }

    private class GroupLineBorder extends CustomLineBorder {

        public GroupLineBorder(Color c, int thickness, boolean top, boolean right, boolean bottom, boolean left) {
            // Takes its sides as top, right, bottom, left and passes them to the superclass as
            // left, top, right, bottom.
            super(c, thickness, left, top, right, bottom);
        }

        @Override
        public Insets getBorderInsets(Component c) {
            Insets insets = super.getBorderInsets(c);
            // In a horizontal palette with the group closed, 4 scaled pixels are added on the
            // right to leave room for the arrow that paintBorder draws there.
            if (isSeriesPaletteHorientationHorizontal() && !opened) {
                insets.right += GUI.getScaledDiagnosticInt(4);
            }
            return insets;
        }

        @Override
        public Insets getBorderInsets(Component c, Insets insets) {
            Insets i = super.getBorderInsets(c, insets);
            if (isSeriesPaletteHorientationHorizontal() && !opened) {
                i.right += GUI.getScaledDiagnosticInt(4);
            }
            return i;
        }

        @Override
        public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
            // Only the horizontal palette gets custom painting; the vertical palette uses the
            // plain line border.
            if (isSeriesPaletteHorientationHorizontal()) {
                final Color color = g.getColor();
                g.setColor(lineColor);
                for (int i = 0; i < thickness; ++i) {
                    if (leftBorder) {
                        // The left line starts 5 scaled pixels above y, so it reaches up beside
                        // the title.
                        int top = y - GUI.getScaledInt(5);
                        g.drawLine(x + i, top, x + i, top + height);
                    }
                    // The top gradient is drawn only for an opened group with more than one label;
                    // it fades from full color, to 75% alpha at mid-width, to transparent at 95%,
                    // and starts 10 scaled pixels in from x.
                    if (topBorder && opened && labels.size() > 1 && g instanceof Graphics2D) {
                        final Color c1 = lineColor;
                        final Color c2 = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), (int) (lineColor.getAlpha() * .75));
                        final Color c3 = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue(), 0);

                        final Graphics2D g2d = (Graphics2D) g;
                        g2d.setPaint(new LinearGradientPaint(x, y, x + width, y, new float[] { 0, .5f, .95f }, new Color[] { c1, c2, c3 }));
                        g2d.drawLine(x + GUI.getScaledDiagnosticInt(10), y + i, x + width, y + i);
                        g2d.setPaint(null);
                    }
                    // A closed group with more than one label gets a right-pointing triangle at
                    // the left edge of the right inset; with scale 4 it is 4 pixels wide and 8
                    // tall, centered 2 scaled pixels above half the top inset.
                    if (!opened && labels.size() > 1) {
                        int scale = GUI.getScaledDiagnosticInt(4);
                        int cy = getInsets().top / 2 - GUI.getScaledDiagnosticInt(2);
                        int cx = x + width - getInsets().right;
                        g.fillPolygon(new int[] { cx - scale / 2, cx + scale / 2, cx - scale / 2 }, new int[] { cy - scale, cy, cy + scale }, 3);
                    }
                    if (bottomBorder) {
                        g.drawLine(x, y + height - i, x + width, y + height - i);
                    }
                }
                // Restores the caller's color so the rest of the component paints unaffected.
                g.setColor(color);
            }
            else {
                super.paintBorder(c, g, x, y, width, height);
            }
        }

    }

    /**
     * Orders labels by the runtime's position of their display set, so the set's order and the
     * children's order follow split-and-sort order.
     */
    private class LabelComparator implements Comparator<DisplaySetLabel> {

        @Override
        public int compare(DisplaySetLabel label1, DisplaySetLabel label2) {
            final Integer index1 = sasRuntime.getDisplaySetPosition(label1.getDisplaySet());
            final Integer index2 = sasRuntime.getDisplaySetPosition(label2.getDisplaySet());

            return index1.compareTo(index2);
        }
    }

    /**
     * Read once from configuration when the class loads.
     */
    public static final boolean CLOSE_STUDY_BY_DEFAULT = Config.impaxee.jvision.SEQPANEL.CloseStudiesByDefault.get();

    private final ISplitAndSortRuntime sasRuntime;
    private final IStudyDataGroup studyDataGroup;
    private String studyDigest;
    private boolean opened;
    private boolean highlighted;
    /**
     * Sorted by the comparator; each label in the set is also a child component of this panel.
     */
    private TreeSet<DisplaySetLabel> labels;
    private CustomLineBorder lineBorder;
    private TitledBorder border;
    /**
     * Background captured at construction; it is restored when the highlight is removed and used
     * for the line and title while highlighted.
     */
    private Color bg;
    private LabelComparator comparator;
    private DisplaySetPanel dispPanel;
    /**
     * Captured once; updateLayout instead asks JVision2 for the main frame on every call.
     */
    private MainFrame2 mainFrame = JVision2.getMainFrame();

    public DisplaySetLabelGroup(DisplaySetScrollPane displaySetScrollPane, ISplitAndSortRuntime sasRuntime, IStudyDataGroup studyDataGroup) {
        // A null layout manager means the children are positioned only by updateLayoutVertical and
        // updateLayoutHorizontal.
        super(null);

        this.sasRuntime = sasRuntime;
        this.studyDataGroup = studyDataGroup;
        this.comparator = new LabelComparator();
        this.labels = new TreeSetLooseCoupled<DisplaySetLabel>(comparator);
        this.studyDigest = StudyTextHelper.getStudyDigest(studyDataGroup);
        this.bg = this.getBackground();
        this.dispPanel = displaySetScrollPane.getSequencePanel();
        this.highlighted = false;
        this.opened = isOpenByDefault(studyDataGroup.getIdentifier());
        // lineBorder must exist before the titled border wraps it and before setHighlightedInt
        // recolors it; the left side is drawn only with a horizontal palette.
        this.lineBorder = new GroupLineBorder(getTitleColor(), 2, true, false, false, isSeriesPaletteHorientationHorizontal());
        this.border = ComponentFactory.instance.createTitledBorder(lineBorder, studyDigest, TitledBorder.LEFT, TitledBorder.TOP, null, getTitleColor());

        this.setBorder(border);
        this.setFont(getFont().deriveFont(GUI.getScaledDiagnosticInt(getFont().getSize())));
        this.setHighlightedInt(highlighted);
        this.addMouseListener(new ExpandListener());
        this.setOpaque(false);
    }

    private boolean isSeriesPaletteHorientationHorizontal() {
        return mainFrame.getPaletteOrientation().isHorizontal();
    }

    /**
     * When studies are not closed by default, or there is no active hanging or study container,
     * the group opens; otherwise only the group at index 0 in the container opens, e.g. index 1
     * stays closed.
     */
    static boolean isOpenByDefault(String groupIdentifier) {
        if (!CLOSE_STUDY_BY_DEFAULT) {
            return true;
        }

        IHanging hanging = DataSelectionManager.getInstance().getActiveHanging();
        if (hanging == null) {
            return true;
        }

        IStudyContainer container = hanging.getStudyContainer();
        if (container == null) {
            return true;
        }

        return container.getIndexOfStudyGroupByIdentifier(groupIdentifier) == 0;
    }

    public boolean isOpen() {
        return opened;
    }

    IStudyDataGroup getStudyGroup() {
        return studyDataGroup;
    }

    /**
     * return the instance of {@link IDisplaySet} that is equivalent over
     * {@link IDisplaySet#getID()} and is known by the SAS Runtime, or the given
     * display set if it could not be found there.
     */
    IDisplaySet findDisplaySet(IDisplaySet displaySet) {
        IDisplaySet displaySetInSplitAndSort = sasRuntime.getDisplaySetByID(displaySet.getID());
        if (displaySetInSplitAndSort == null) {
            LOGGER.warn("Display set not found in Split and Sort runtime: {}", displaySet);
            return displaySet;
        }

        return displaySetInSplitAndSort;
    }

    public DisplaySetLabel findDisplaySetLabel(IDisplaySet displaySet) {
        for (DisplaySetLabel label : this.labels) {
            // Linear scan over the labels comparing display-set IDs with ==; returns null when no
            // label matches.
            if (label.getDisplaySet().getID() == displaySet.getID()) {
                return label;
            }
        }
        return null;
    }

    public int getNumberOfDisplaySetLabels() {
        return this.labels.size();
    }

    public List<DisplaySetLabel> getDisplaySetLabels() {
        // Returns a copy in sorted order, so changing the list does not touch the set.
        return new ArrayList<DisplaySetLabel>(this.labels);
    }

    public void addDisplaySetLabel(DisplaySetLabel dsl) {
        if (this.labels.add(dsl)) {
            // A new label is visible only while the group is open; the horizontal layout re-shows
            // the first label of a closed group.
            dsl.setVisible(opened);
            // headSet counts the labels that sort before dsl, giving its sorted index; e.g. with
            // positions 1 and 3 present, adding position 2 yields index 1.
            int index = this.labels.headSet(dsl).size();
            add(dsl, null, index);
        }
    }

    public void removeDisplaySetLabel(DisplaySetLabel dsl) {
        // Only a label that was in the set is cleaned up and removed; no relayout happens here, so
        // the caller must call updateLayout.
        if (this.labels.remove(dsl)) {
            dsl.cleanUp();
            remove(dsl);
        }
    }

    void updateLayout() {
        if (JVision2.getMainFrame().getPaletteOrientation().isHorizontal()) {
            updateLayoutHorizontal();
        }
        else {
            updateLayoutVertical();
        }

        Container parent = getParent();
        if (parent != null) {
            // The parent is invalidated and validated so that it picks up the new preferred size
            // set by the layout method.
            parent.invalidate();
            parent.validate();
        }
    }

    public void removeAllDisplaySetLabels() {
        // Each label is cleaned up before the set is cleared; removeAll then drops every child
        // component.
        for (DisplaySetLabel label : this.labels) {
            label.cleanUp();
        }
        this.labels.clear();
        this.removeAll();
    }

    /**
     * Does nothing when already open; otherwise every label is shown and the layout is redone.
     */
    public void open() {
        if (!opened) {
            opened = true;
            highlighted = false;
            for (DisplaySetLabel ds : this.labels) {
                ds.setVisible(true);
            }
            updateLayout();
        }
    }

    public void close() {
        if (opened) {
            opened = false;
            final Iterator<DisplaySetLabel> it = this.labels.iterator();
            //make sure to keep always one label visible - can't be empty
            if (isSeriesPaletteHorientationHorizontal() && it.hasNext()) {
                it.next();
            }
            while (it.hasNext()) {
                it.next().setVisible(false);
            }
            this.setHighlighted(false);
            updateLayout();
        }
    }

    public void jumpTo() {
        JViewport vp = findViewport();
        if (vp != null) {
            // Does nothing when no ancestor is a viewport; otherwise it scrolls so this panel's
            // location, taken relative to its parent, becomes the view origin.
            vp.setViewPosition(this.getLocation());
            vp.getParent().invalidate();
            vp.getParent().validate();
        }
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    public void setHighlighted(boolean highlighted) {
        // Acts only on a real change, which avoids recoloring and repainting when the value is the
        // same.
        if (this.highlighted != highlighted) {
            this.highlighted = highlighted;
            setHighlightedInt(highlighted);
            this.repaint();
        }
    }

    private void setHighlightedInt(boolean highlighted) {
        // Highlighting swaps the colors: the background takes the title color and the line and
        // title take the stored background.
        if (highlighted) {

            this.setBackground(getTitleColor());
            this.lineBorder.setLineColor(bg);
            this.border.setTitleColor(bg);
        }
        else {
            this.setBackground(bg);
            this.lineBorder.setLineColor(getTitleColor());
            this.border.setTitleColor(getTitleColor());
        }
    }

    private JViewport findViewport() {

        // Walks up the ancestors and returns the nearest viewport, or null when there is none.
        for (Container parent = getParent(); parent != null; parent = parent.getParent()) {
            if (parent instanceof JViewport) {
                return (JViewport) parent;
            }
        }
        return null;
    }

    /**
     * returns the color defined as the main color
     * 
     */
    private Color getTitleColor() {
        final Color c = UIManager.getColor("color.primary.3");
        // Falls back to the label foreground color when the theme does not define the primary
        // color.
        return c != null ? c : UIManager.getColor("Label.foreground");
    }

    private void updateLayoutVertical() {
        // Visible labels are stacked from the top inset at x 0, each row 3 pixels taller than its
        // label; e.g. with top inset 15 and heights 20 and 30, the rows start at 15 and 38 and
        // curY ends at 71.
        int curY = getInsets().top;
        int maxWidth = getParent() != null ? getParent().getWidth() : 0;
        final int borderWidth = border.getMinimumSize(this).width;
        // The width is at least the parent's width or the border's minimum width, grows to the
        // widest label, and gets 10 extra pixels.
        if (maxWidth < borderWidth) {
            maxWidth = borderWidth;
        }
        for (DisplaySetLabel seq : this.labels) {
            if (seq.isVisible()) {
                int rowWidth = seq.getImageWidth();
                int height = seq.getHeight() + 3;
                seq.setBounds(0, curY, rowWidth, height);
                if (rowWidth > maxWidth) {
                    maxWidth = rowWidth;
                }
                curY += height;
            }
        }
        this.setPreferredSize(new Dimension(maxWidth + 10, curY));
    }

    private void updateLayoutHorizontal() {

        int maxHeight = 0;
        final int top = getInsets().top;
        int curX = getInsets().left;
        final int spacing = GUI.getScaledDiagnosticInt(5);
        // A closed group always shows its first label in this orientation, even if the label was
        // hidden earlier.
        if (!opened && !this.labels.isEmpty()) {
            this.labels.first().setVisible(true);
        }
        for (DisplaySetLabel seq : this.labels) {
            if (seq.isVisible()) {
                final int height = seq.getHeight();
                if (height > maxHeight) {
                    maxHeight = height;
                }
                seq.setBounds(curX, top, seq.getImageWidth(), height);
                // After setBounds, the width equals the image width; e.g. with a left inset of 2,
                // widths of 50 and 60 and a spacing of 5, the labels sit at x 2 and 57 and curX
                // ends at 122, which includes the trailing spacing.
                curX += seq.getWidth() + spacing;
            }
        }
        // The height is the tallest visible label plus the top and bottom insets; with no visible
        // labels only the insets remain.
        this.setPreferredSize(new Dimension(curX + getInsets().right, maxHeight + getInsets().top + getInsets().bottom));
    }

}
