/*
 * Builds a Swing look-and-feel delegate for a collapsible tab. It creates a header panel (title
 * label, editable title field, action components and a close button) and places it above the tab's
 * client component in a BorderLayout. installUI runs defaults, header creation, listener
 * registration, state copying and layout in that order, because the header is built from the
 * installed colors and icons, and it must exist before listeners or state can reach it. A property
 * listener on the tab mirrors title, icon, color, size and expansion changes onto the header. A
 * listener on the header turns left clicks into expand/collapse toggles and the close button's
 * event into tab.setClosed(true). Title editing swaps the label for a text field, writes each edit
 * back to the tab, and ends on Enter or a mouse press elsewhere in the same window.
 */
package com.renvorio.pacs.listtext.swingx.controls.plaf.basic;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.listtext.swingx.controls.plaf.TaskPaneTabUI;
import com.renvorio.pacs.listtext.swingx.controls.taskpane.TaskPaneTab;
import com.renvorio.pacs.listtext.swingx.icon.StandardIcon;
import com.renvorio.pacs.listtext.swingx.util.SwingUtilities2;
import com.renvorio.pacs.listtext.swingx.util.graphics.ColorUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.ComponentUI;

import org.apache.commons.lang3.StringUtils;

/**
 * One delegate instance serves one TaskPaneTab, because installUI stores the tab and its header in
 * instance fields.
 */
public class BasicTaskPaneTabUI extends TaskPaneTabUI {
    /**
     * Property name the header fires when its close button is pressed and HeaderListener listens
     * for; both sides must keep using this same constant.
     */
    private static final String CLOSE_BUTTON_PRESSED_EVENT = "CLOSE_BUTTON_PRESSED"; //$NON-NLS-1$

    /**
     * Set by installUI and cleared at the end of uninstallUI; every listener and header method
     * reads it, so they depend on installUI having run.
     */
    private TaskPaneTab tab = null;
    /**
     * Created once per installUI by createComponents; TabListener pushes all later tab changes
     * into it.
     */
    protected TaskPaneTabHeader header = null;
    /**
     * Current center component, kept so TabListener.setClientComponent can remove the old one
     * before adding its replacement.
     */
    private JComponent clientComponent = null;
    /**
     * Both listeners are created with the delegate so the exact same instances can be detached
     * again in uninstallListeners.
     */
    private TabListener tabListener = new TabListener();
    private HeaderListener headerListener = new HeaderListener();

    // Colors and Icons
    protected Icon expandIconArrow = null;
    protected Icon collapseIconArrow = null;
    protected Icon expandIconSquare = null;
    protected Icon collapseIconSquare = null;
    /**
     * Read by the TaskPaneTabHeader constructor for the close button, so it must be loaded before
     * createComponents runs.
     */
    protected Icon closeIcon = null;
    private Color titleForeground = null;
    /**
     * Not assigned by installDefaults; it only gets a value from a HEADER_TITLE_BACKGROUND_CHANGED
     * event, and while it is null the header's background setter ignores it.
     */
    protected Color titleBackground = null;
    protected Color primaryColor = null;
    protected Color titleForegroundExpanded = null;
    protected Color titleBackgroundExpanded = null;
    /**
     * With the defaults below, this equals primaryColor and titleBackgroundExpanded copies it, so
     * an expanded header is painted in the primary color.
     */
    protected Color primaryExpandedColor = null;

    /**
     * Both row panels are recreated on every initLayout and only receive children when the tab
     * uses a second line.
     */
    private JPanel firstRowPanel;
    private JPanel secondRowPanel;

    /**
     * Swing factory method; returning a new delegate per component keeps the per-tab fields from
     * being shared.
     */
    @SuppressWarnings("unused")
    public static ComponentUI createUI(JComponent c) {
        return new BasicTaskPaneTabUI();
    }

    // INSTALL AND UNINSTALL ///////////////////////////////////////////////

    @Override
    public void installUI(JComponent c) {
        // Any component other than a TaskPaneTab fails here with a ClassCastException.
        tab = (TaskPaneTab) c;
        // The order matters: createComponents reads the colors and closeIcon from installDefaults,
        // installListeners needs the header, initComponents fills the header, and installLayout
        // adds the header to the tab.
        installDefaults();
        createComponents();
        installListeners();
        initComponents();
        installLayout();
    }

    @Override
    public void uninstallUI(JComponent c) {
        // Layout and listeners are taken down before tab is cleared, since all three uninstall
        // steps dereference it.
        super.uninstallUI(c);
        uninstallLayout();
        uninstallListeners();
        uninstallDefaults();
        tab = null;
    }

    protected void installDefaults() {
        closeIcon = StandardIcon.CLOSE.getLTAIcon();
        // Icons
        expandIconArrow = StandardIcon.TASK_PANE_TAB_EXPANDED.getLTAIcon();
        collapseIconArrow = StandardIcon.TASK_PANE_TAB_COLLAPSED.getLTAIcon();
        expandIconSquare = StandardIcon.TASK_PANE_WINDOW_EXPANDED.getLTAIcon();
        collapseIconSquare = StandardIcon.TASK_PANE_WINDOW_COLLAPSED.getLTAIcon();

        // Colors
        titleForeground = ColorUtils.getWhite();
        primaryColor = ColorUtils.getPrimary2();
        titleForegroundExpanded = ColorUtils.getWhite();
        // The expanded colors are copied from primaryColor, so a later change to primaryColor
        // alone does not reach them.
        primaryExpandedColor = primaryColor;
        titleBackgroundExpanded = primaryExpandedColor;
    }

    public void uninstallDefaults() {
        titleBackground = null;
        titleForeground = null;
        titleBackgroundExpanded = null;
        titleForegroundExpanded = null;
        primaryColor = null;
        primaryExpandedColor = null;
        expandIconArrow = null;
        collapseIconArrow = null;
        expandIconSquare = null;
        collapseIconSquare = null;
    }

    /**
     * Expanded colors are used only when the tab is expanded and the expanded color is non-null;
     * for example, an expanded tab with defaults gets a white title on the primary color, while a
     * collapsed tab gets a white title and a null background, which the header's setter skips.
     */
    public void createComponents() {
        // Header
        header = new TaskPaneTabHeader(tab.isExpanded() && titleBackgroundExpanded != null ? titleBackgroundExpanded : titleBackground,
                tab.isExpanded() && titleForegroundExpanded != null ? titleForegroundExpanded : titleForeground);
    }

    public void installListeners() {
        tab.addPropertyChangeListener(tabListener);
        header.addMouseListener(headerListener);
        header.addPropertyChangeListener(headerListener);
    }

    public void uninstallListeners() {
        tab.removePropertyChangeListener(tabListener);
        header.removeMouseListener(headerListener);
        header.removePropertyChangeListener(headerListener);
    }

    /**
     * Copies the tab's current state into the freshly built header; later changes arrive through
     * TabListener instead.
     */
    protected void initComponents() {
        // Client Component
        clientComponent = tab.getClientComponent();

        // Header
        header.setTitle(tab.getTitle());
        header.setTitleIcon(getExpandCollapseIcon());

        header.setActionComponents(tab.getActionComponents());
        header.setCloseButtonVisible(tab.isCloseable());
        // A fixed height is applied only to single-line headers; for example, a header size of 30
        // pins the minimum, preferred and maximum heights to 30 and keeps their widths. Two-line
        // headers take their height from the layout.
        if (!tab.useSecondLine()) {
            int size = tab.getHeaderSize();
            header.setMinimumSize(new Dimension(header.getMinimumSize().width, size));
            header.setPreferredSize(new Dimension(header.getPreferredSize().width, size));
            header.setMaximumSize(new Dimension(header.getMaximumSize().width, size));
        }
    }

    /**
     * A custom title icon from the tab always wins; otherwise type 0 picks the arrow pair, type 1
     * the square pair, and any other type gives no icon. The expanded state is read from the tab,
     * not from a parameter.
     */
    private Icon getExpandCollapseIcon() {
        Icon titleIcon = tab.getTitleIcon();
        if (titleIcon != null) {
            return titleIcon;
        }
        // 0: arrow icons, 1: square icons
        switch (tab.getExpandCollapseIconType()) {
            case 0 : {
                return tab.isExpanded() ? expandIconArrow : collapseIconArrow;
            }
            case 1 : {
                return tab.isExpanded() ? expandIconSquare : collapseIconSquare;
            }
        }
        return null;
    }

    /**
     * The header goes to NORTH and the client component fills CENTER; the one-pixel empty bottom
     * border leaves a gap under each tab.
     */
    protected void installLayout() {
        tab.setLayout(new BorderLayout());
        tab.setBorder(BorderFactory.createEmptyBorder(0, 0, 1, 0));
        tab.add(header, BorderLayout.NORTH);
        if (clientComponent != null) {
            tab.add(clientComponent, BorderLayout.CENTER);
        }
    }

    /**
     * Removes both header and client component; listeners are detached separately by
     * uninstallListeners.
     */
    public void uninstallLayout() {
        tab.removeAll();
    }

    // LISTENER ///////////////////////////////////////////////////////////

    private class TabListener implements PropertyChangeListener {
        /**
         * The standard Component "name" property, so renaming the tab also renames the header and,
         * through setName, its label.
         */
        private static final String NAME = "name"; //$NON-NLS-1$

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            String name = e.getPropertyName();
            if (NAME.equals(name)) {
                header.setName((String) e.getNewValue());
            } else if ("TITLE_CHANGED".equals(name)) { //$NON-NLS-1$
                header.setTitle((String) e.getNewValue());
            } else if ("TITLE_ICON_CHANGED".equals(name)) { //$NON-NLS-1$
                header.setTitleIcon((Icon) e.getNewValue());
            } else if ("CLIENT_COMPONENT_CHANGED".equals(name)) { //$NON-NLS-1$
                setClientComponent((JComponent) e.getNewValue());
            } else if ("ACTION_COMPONENTS_CHANGED".equals(name)) { //$NON-NLS-1$
                header.setActionComponents((List<JComponent>) e.getNewValue());
            } else if ("TAB_EXPANSION_FLAG_CHANGED".equals(name)) { //$NON-NLS-1$
                setTabExpanded((Boolean) e.getNewValue());
            } else if ("TITLE_EDITABLE_CHANGED".equals(name) || "TITLE_EDITING_CHANGED".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$
                // Recomputes from the tab instead of the event value, so editing is shown only
                // while the title is both editable and being edited, whichever of the two flags
                // changed.
                header.setTitleEditing(tab.isTitleEditable() && tab.isTitleEditing());
            } else if ("HEADER_SIZE_CHANGED".equals(name)) { //$NON-NLS-1$
                // Two-line headers are not given a fixed height, so size changes are ignored for
                // them.
                if (!tab.useSecondLine()) {
                    setHeaderSize((Integer) e.getNewValue());
                }
            } else if ("HEADER_TITLE_FOREGROUND_CHANGED".equals(name)) { //$NON-NLS-1$
                setTitleForeground((Color) e.getNewValue());
            } else if ("HEADER_TITLE_BACKGROUND_CHANGED".equals(name)) { //$NON-NLS-1$
                setTitleBackground((Color) e.getNewValue());
            } else if ("HEADER_EXPANDED_TITLE_FOREGROUND_CHANGED".equals(name)) { //$NON-NLS-1$
                setTitleForegroundExpanded((Color) e.getNewValue());
            } else if ("HEADER_EXPANDED_TITLE_BACKGROUND_CHANGED".equals(name)) { //$NON-NLS-1$
                setTitleBackgroundExpanded((Color) e.getNewValue());
            } else if ("EXPAND_COLLAPSE_ICON_TYPE_CHANGED".equals(name)) { //$NON-NLS-1$
                header.setTitleIcon(getExpandCollapseIcon());
            } else if ("HIGHLIGHT_TAB".equals(name)) { //$NON-NLS-1$
                header.highlight((Boolean) e.getNewValue());
            }

        }

        /**
         * Removing the old component first keeps BorderLayout.CENTER to a single child; a null
         * argument just clears it. revalidate then lays the tab out again.
         */
        private void setClientComponent(JComponent c) {
            if (clientComponent != null) {
                tab.remove(clientComponent);
            }
            clientComponent = c;
            if (clientComponent != null) {
                tab.add(clientComponent, BorderLayout.CENTER);
            }
            tab.revalidate();
        }

        /**
         * Compares with the header's current laid-out height; if it already equals size, nothing
         * is reset and no revalidate happens.
         */
        private void setHeaderSize(int size) {
            if (header.getHeight() != size) {
                header.setMinimumSize(new Dimension(header.getMinimumSize().width, size));
                header.setPreferredSize(new Dimension(header.getPreferredSize().width, size));
                header.setMaximumSize(new Dimension(header.getMaximumSize().width, size));
                tab.revalidate();
            }
        }

        private void setTabExpanded(boolean expanded) {
            header.setExpanded(expanded);
        }

        /**
         * Stored even while expanded so a later collapse restores this color; null or equal colors
         * are ignored.
         */
        private void setTitleForeground(Color c) {
            if (c != null && !c.equals(titleForeground)) {
                titleForeground = c;
                header.setTitleForeground(c);
            }
        }

        private void setTitleBackground(Color c) {
            if (c != null && !c.equals(titleBackground)) {
                titleBackground = c;
                header.setTitleBackground(c);
            }
        }

        /**
         * Stored for the next expansion and applied to the header right away only if the tab is
         * already expanded.
         */
        private void setTitleForegroundExpanded(Color c) {
            if (c != null && !c.equals(titleForegroundExpanded)) {
                titleForegroundExpanded = c;
                if (tab.isExpanded()) {
                    header.setTitleForeground(c);
                }
            }
        }

        private void setTitleBackgroundExpanded(Color c) {
            if (c != null && !c.equals(titleBackgroundExpanded)) {
                titleBackgroundExpanded = c;
                if (tab.isExpanded()) {
                    header.setTitleBackground(c);
                }
            }
        }

    }

    private class HeaderListener extends MouseAdapter implements PropertyChangeListener {
        @Override
        public void mouseClicked(MouseEvent e) {
            // Only left clicks toggle expansion, and an editable title disables click-to-toggle
            // altogether.
            if (SwingUtilities.isLeftMouseButton(e)) {
                if (!tab.isTitleEditable()) {
                    tab.setExpanded(!tab.isExpanded());
                }
            }
        }

        @Override
        public void propertyChange(PropertyChangeEvent e) {
            // Translates the header's close-button event into closing the tab.
            if (CLOSE_BUTTON_PRESSED_EVENT.equals(e.getPropertyName()))
                tab.setClosed(true);
        }
    }

    // INNER CLASSES ////////////////////////////////////////////////////

    protected class TaskPaneTabHeader extends JPanel {
        /**
         * Holds the action components in a single BoxLayout row when the tab does not use a second
         * line.
         */
        private JPanel headerPanel = null;
        private JLabel titleLabel = null;
        private JTextField titleTextField = null;
        /**
         * Header-owned copy of the tab's action components; the close button is always appended as
         * the last element.
         */
        private Vector<JComponent> actionComponents = null;
        private JButton closeBtn = null;
        /**
         * Registered for both click and motion events to drive the hover cursor and highlight.
         */
        private HeaderMouseListener headerMouseListener = null;

        /**
         * Reads tab and closeIcon from the enclosing delegate, so it is only valid after tab is
         * set and installDefaults has run. The close button starts hidden until
         * setCloseButtonVisible shows it.
         */
        public TaskPaneTabHeader(Color titleBackground, Color titleForeground) {
            headerPanel = SwingUtilities2.createPanel(false, null);
            // Title Label
            titleLabel = new HeaderLabel();
            titleLabel.addMouseListener(new EditTitleListener());
            titleTextField = new JTextField();
            titleLabel.setVisible(!tab.isTitleEditing());
            titleTextField.setVisible(tab.isTitleEditing());
            // Header Mouse Listener
            headerMouseListener = new HeaderMouseListener();
            addMouseListener(headerMouseListener);
            addMouseMotionListener(headerMouseListener);

            actionComponents = new Vector<>();
            // Button Close
            closeBtn = SwingUtilities2.createButton(closeIcon);
            closeBtn.setVisible(false);
            closeBtn.setPreferredSize(new Dimension(20, 20));
            closeBtn.setAlignmentY(0.5f);
            closeBtn.setName(tab.getName() != null ? tab.getName() + ".Button" : "Button");
            actionComponents.addElement(closeBtn);
            // Old value false and new value true always differ, so every press fires the event
            // that HeaderListener maps to tab.setClosed(true).
            closeBtn.addActionListener(e -> firePropertyChange(CLOSE_BUTTON_PRESSED_EVENT, false, true));

            initLayout();
            setName(tab.getName());
            setTitleBackground(titleBackground);
            setTitleForeground(titleForeground);
            setOpaque(true);

        }

        public Font getTitleFont() {
            return titleLabel.getFont();
        }

        @Override
        public void setName(String name) {
            super.setName(name);
            // A blank or null name falls back to the bare suffix, so the label always gets a name.
            titleLabel.setName(StringUtils.isNotBlank(name) ? name + ".HeaderLabel" : "HeaderLabel"); //$NON-NLS-1$
        }

        /**
         * A null title becomes an empty string. The label gets three trailing spaces as a gap
         * before the action components, and setTitleEditing trims them off again.
         */
        public void setTitle(String title) {
            String t = title != null ? title : ""; //$NON-NLS-1$
            titleLabel.setText(t + "   "); //$NON-NLS-1$
            // Skipping an unchanged text avoids a loop: setting the field fires document events,
            // which call tab.setTitle, which fires TITLE_CHANGED back into this method.
            if (!t.equals(titleTextField.getText())) {
                titleTextField.setText(t);
            }
            titleLabel.revalidate();
            titleLabel.repaint();
        }

        public void setTitleIcon(Icon icon) {
            // Compares by identity, so the label is only touched when a different Icon object
            // arrives.
            if (titleLabel.getIcon() != icon) {
                titleLabel.setIcon(icon);
                titleLabel.repaint();
            }
        }

        public void setCloseButtonVisible(boolean visible) {
            closeBtn.setVisible(visible);
            revalidate();
        }

        /**
         * The label and field get the same font, so they match when one is swapped for the other.
         */
        public void setTitleFont(Font font) {
            if (font != null && titleLabel.getFont() != font) {
                titleLabel.setFont(font);
                titleTextField.setFont(font);
                repaint();
            }
        }

        public void setTitleForeground(Color c) {
            // Identity comparison: an equal but distinct Color instance is still applied again.
            if (c != null && titleLabel.getForeground() != c) {
                titleLabel.setForeground(c);
                titleTextField.setForeground(c);
                setTitleTextField(c);
            }
        }

        public void setTitleBackground(Color c) {
            if (c != null && titleLabel.getBackground() != c) {
                titleLabel.setBackground(c);
                titleTextField.setBackground(c);
                setTitleTextField(c);
            }
        }

        private void setTitleTextField(Color color) {
            // Swaps the field's colors for selection, so selected text is drawn in the background
            // color on a highlight of the foreground color.
            titleTextField.setSelectedTextColor(titleTextField.getBackground());
            titleTextField.setSelectionColor(titleTextField.getForeground());
            repaint();
        }

        /**
         * On entry, the trimmed label text (without the three-space gap) is copied into the field,
         * and its minimum width is set to its preferred width so GridBagLayout cannot squeeze it
         * narrower than the text.
         */
        public void setTitleEditing(boolean editing) {
            if (editing) {
                titleTextField.setText(titleLabel.getText().trim());
                titleTextField.setMinimumSize(titleTextField.getPreferredSize());
                titleLabel.setVisible(false);
                titleTextField.setVisible(true);
            } else {
                titleTextField.setVisible(false);
                titleLabel.setVisible(true);
            }
            revalidate();
            repaint();
        }

        /**
         * The icon is derived from tab.isExpanded() rather than from the argument; the colors
         * follow the same expanded-or-fallback rule as createComponents.
         */
        public void setExpanded(boolean expanded) {
            setTitleIcon(getExpandCollapseIcon());
            setTitleBackground(expanded && titleBackgroundExpanded != null ? titleBackgroundExpanded : titleBackground);
            setTitleForeground(expanded && titleForegroundExpanded != null ? titleForegroundExpanded : titleForeground);
            highlight(expanded);
        }

        /**
         * Replaces the list contents and puts the close button back last, renaming it in case the
         * tab's name changed, then rebuilds the whole header layout.
         */
        public void setActionComponents(List<JComponent> actionComponents) {
            this.actionComponents.removeAllElements();
            if (actionComponents != null) {
                this.actionComponents.addAll(actionComponents);
            }
            closeBtn.setName(tab.getName() != null ? tab.getName() + ".Button" : "Button");
            this.actionComponents.addElement(closeBtn);
            initLayout();
            revalidate();
            repaint();
        }

        /**
         * Only revalidates and repaints; no visual highlight is applied.
         */
        private void highlight(boolean highlight) {
            // no highlight implemented
            revalidate();
            repaint();
        }

        /**
         * Uses one BoxLayout row when the tab has no second line or the list holds only the close
         * button. Otherwise each JButton-JLabel-JButton triple moves to the second row and
         * everything else stays in the first. For [A button, L label, B button, close], A, L and B
         * go to the second row and close stays in the first. The contains checks stop a component
         * from being added twice.
         */
        private void setHeaderLayout() {
            if (!tab.useSecondLine() || actionComponents.size() <= 1) {
                headerPanel.setLayout(new BoxLayout(headerPanel, BoxLayout.X_AXIS));
                for (JComponent c : actionComponents) {
                    c.setAlignmentY(0.5f);
                    // An unbounded maximum height lets BoxLayout stretch each component to the
                    // header's height, and the 0.5 alignment centers it vertically.
                    Dimension d = c.getMaximumSize();
                    c.setMaximumSize(new Dimension(d.width, Integer.MAX_VALUE));

                    headerPanel.add(c);
                }
            } else {
                // The sizes passed here are only initial capacities and do not limit how many
                // components each row holds.
                List<JComponent> firstRowComponents = new ArrayList<>(Math.max(actionComponents.size() - 3, 0));
                List<JComponent> secondRowComponents = new ArrayList<>(3);
                for (int i = 0; i < actionComponents.size(); i++) {
                    // a button-label-button sequence goes to the second row
                    if (actionComponents.get(i) instanceof JButton && i + 2 < actionComponents.size()) {
                        JComponent nextComponent = actionComponents.get(i + 1);
                        JComponent afterNextComponent = actionComponents.get(i + 2);
                        if (nextComponent instanceof JLabel && afterNextComponent instanceof JButton && !secondRowComponents.contains(actionComponents.get(i))) {
                            secondRowComponents.add(actionComponents.get(i));
                            secondRowComponents.add(actionComponents.get(i + 1));
                            secondRowComponents.add(actionComponents.get(i + 2));
                            i += 2;
                            continue;
                        }
                    }
                    if (!firstRowComponents.contains(actionComponents.get(i))) {
                        firstRowComponents.add(actionComponents.get(i));
                    }
                }

                // Each first-row component gets its own column in row 0, anchored to the line end.
                firstRowPanel.setLayout(new GridBagLayout());
                GridBagConstraints gbc = new GridBagConstraints();
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.LINE_END;

                for (int i = 0; i < firstRowComponents.size(); i++) {
                    gbc.gridx = i;
                    firstRowPanel.add(firstRowComponents.get(i), gbc);
                }

                // Second-row components are added in list order, left to right.
                secondRowPanel.setLayout(new GridBagLayout());
                gbc.gridy = 0;
                gbc.anchor = GridBagConstraints.LINE_START;

                for (int i = 0; i < secondRowComponents.size(); i++) {
                    gbc.gridx = i;
                    secondRowPanel.add(secondRowComponents.get(i));
                }
            }

        }

        /**
         * Rebuilds the header from scratch on every call, with fresh row panels. Column 0 holds
         * the title label, column 1 the text field (only one of the two is visible at a time), and
         * column 2 the actions, whose weightx of 1 gives them the spare width. With a second line,
         * the second row spans all three columns in grid row 1. For example, a border size of 2
         * gives the label top and bottom insets of 2, and the single-line action panel insets of
         * 2, 4, 2, 4.
         */
        protected void initLayout() {
            removeAll();
            headerPanel.removeAll();
            firstRowPanel = SwingUtilities2.createPanel(false, null);
            secondRowPanel = SwingUtilities2.createPanel(false, null);

            setHeaderLayout();

            int borderSize = tab.getHeaderBorderSize();

            GridBagLayout gbl = new GridBagLayout();
            setLayout(gbl);
            gbl.setConstraints(titleLabel,
                    new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(borderSize, 0, borderSize, 0), 0,
                            0));
            gbl.setConstraints(titleTextField,
                    new GridBagConstraints(1, 0, 1, 1, 0, 1, GridBagConstraints.CENTER, GridBagConstraints.VERTICAL, new Insets(0, 0, 0, 0), 0, 0));

            if (tab.useSecondLine()) {

                gbl.setConstraints(firstRowPanel,
                        new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.LINE_END, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
                gbl.setConstraints(secondRowPanel,
                        new GridBagConstraints(0, 1, 3, 1, 1, 1, GridBagConstraints.LINE_START, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));

                add(titleLabel);
                add(titleTextField);
                add(firstRowPanel);
                add(secondRowPanel);
            } else {
                gbl.setConstraints(headerPanel,
                        new GridBagConstraints(2, 0, 1, 1, 1, 1, GridBagConstraints.CENTER, GridBagConstraints.BOTH,
                                new Insets(borderSize, 2 * borderSize, borderSize, 2 * borderSize), 0, 0));
                add(titleLabel);
                add(titleTextField);
                add(headerPanel);
            }

            setBorder(BorderFactory.createEmptyBorder());
        }

        /**
         * One instance per header, attached to the title label. It registers itself on the field,
         * its document and the global AWT mouse stream only when editing starts, and unregisters
         * after a press outside the field.
         */
        private class EditTitleListener extends MouseAdapter implements AWTEventListener, DocumentListener, ActionListener {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e)) {
                    // Editing starts only on a left double-click, and only when the title is
                    // editable and not already being edited.
                    if (e.getClickCount() == 2) {
                        if (tab.isTitleEditable() && !tab.isTitleEditing()) {
                            tab.setTitleEditing(true);
                            titleTextField.requestFocusInWindow();
                            titleTextField.select(0, titleTextField.getDocument().getLength());
                            titleTextField.addActionListener(this);
                            titleTextField.getDocument().addDocumentListener(this);
                            // The global listener sees mouse events from every component, so a
                            // press anywhere can end the edit.
                            Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);
                        }
                    }
                }
            }

            @Override
            public void eventDispatched(AWTEvent event) {
                // A press on the field itself keeps editing, and so does a press in a different
                // window; only a press elsewhere in the field's own window ends it.
                if (event instanceof MouseEvent) {
                    MouseEvent mE = (MouseEvent) event;
                    if (mE.getID() == MouseEvent.MOUSE_PRESSED) {
                        // If the mouse was pressed outside the titleTextField, stop editing
                        if (mE.getComponent() != titleTextField) {
                            // get Window of MouseEvent
                            Window w1 = (mE.getComponent() instanceof Window) ? ((Window) mE.getComponent()) : SwingUtilities.windowForComponent(mE.getComponent());
                            // get Window of Textfield
                            Window w2 = SwingUtilities.windowForComponent(titleTextField);
                            // If Windows match, then stop editing
                            if (w1 == w2) {
                                tab.setTitleEditing(false);
                                titleTextField.getDocument().removeDocumentListener(this);
                                titleTextField.removeActionListener(this);
                                // The global listener is removed on a later turn of the event
                                // queue instead of during its own dispatch.
                                SwingUtilities.invokeLater(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toolkit.getDefaultToolkit().removeAWTEventListener(EditTitleListener.this);
                                    }
                                });
                            }
                        }
                    }
                }
            }

            /**
             * Inserted text also grows the field's minimum width to its new preferred width, so
             * the text stays fully visible.
             */
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateTitle(titleTextField.getText());
                titleTextField.setMinimumSize(titleTextField.getPreferredSize());
                revalidate();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                updateTitle(titleTextField.getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                updateTitle(titleTextField.getText());
            }

            /**
             * Enter ends editing through the tab, whose TITLE_EDITING_CHANGED event makes
             * TabListener swap the label back in.
             */
            @Override
            public void actionPerformed(ActionEvent aE) {
                tab.setTitleEditing(false);
            }

            /**
             * Writes to the tab only when the text differs; a null current title always gets
             * replaced.
             */
            private void updateTitle(String title) {
                String oldTitle = tab.getTitle();
                if (oldTitle == null || !oldTitle.equals(title)) {
                    tab.setTitle(title);
                }
            }
        }

        private class HeaderMouseListener extends MouseAdapter {

            /**
             * On an editable title, entering the header changes neither cursor nor highlight; the
             * hand cursor needs mouse hover enabled as well.
             */
            @Override
            public void mouseEntered(MouseEvent mE) {
                if (!tab.isTitleEditable()) {
                    if (tab.isMouseHoverEnabled()) {
                        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                    }
                    highlight(true);
                }
            }

            @Override
            public void mouseExited(MouseEvent mE) {
                if (tab.isMouseHoverEnabled()) {
                    setCursor(Cursor.getDefaultCursor());
                }
                highlight(false);
            }

            @Override
            public void mouseMoved(MouseEvent mE) {
                if (tab.isMouseHoverEnabled()) {
                    setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                }
            }
        }

        /**
         * Passes its mouse events on to the header, so clicks and hovers over the title still
         * reach the header's listeners; the event coordinates stay relative to the label.
         */
        private class HeaderLabel extends JLabel {
            /**
             * Backs getFont, is seeded from the font installed during construction, and follows
             * every later setFont.
             */
            private Font f = null;

            public HeaderLabel() {
                setHorizontalAlignment(SwingConstants.LEFT);
                setIconTextGap(GUI.getScaledInt(5));
                f = super.getFont();
            }

            @Override
            protected void processMouseEvent(MouseEvent mE) {
                super.processMouseEvent(mE);
                TaskPaneTabHeader.this.processMouseEvent(mE);
            }

            @Override
            protected void processMouseMotionEvent(MouseEvent mE) {
                super.processMouseMotionEvent(mE);
                TaskPaneTabHeader.this.processMouseMotionEvent(mE);
            }

            @Override
            public Font getFont() {
                return f;
            }

            @Override
            public void setFont(Font f) {
                this.f = f;
                super.setFont(f);
            }

        }

    }
}
