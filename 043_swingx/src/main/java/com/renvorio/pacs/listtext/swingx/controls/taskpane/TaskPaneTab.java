/*
 * Holds the state of a collapsible panel: a title row with an optional icon and action components,
 * plus a client component. Each setter that changes a value fires a named property change, except
 * the border size and mouse hover setters. These events carry the change to the UI delegate for
 * this tab. The constructors all lead to the six-argument one, which fills in the fields and calls
 * initUI last. Action components are copied into an internal vector and renamed from the tab name
 * each time the list or the name changes.
 */
package com.renvorio.pacs.listtext.swingx.controls.taskpane;

import com.renvorio.pacs.listtext.swingx.controls.AbstractComponent;
import com.renvorio.pacs.listtext.swingx.controls.plaf.TaskPaneTabUI;
import com.renvorio.pacs.tools.CompareUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
 * Expandable, optionally closeable panel with a title header, a client component
 * and a list of action components shown in the header.
 */
@SuppressWarnings("serial")
public class TaskPaneTab extends AbstractComponent {

    private String title = null;
    private Icon titleIcon = null;
    private JComponent clientComponent = null;
    /**
     * Created in the main constructor and never replaced, so listeners and getActionComponents
     * callers keep seeing the same vector.
     */
    private Vector<JComponent> actionComponents = null;
    private boolean expanded = false;
    private boolean closeable = false;
    private boolean closed = false;
    private boolean mouseHover = true;
    private boolean titleEditing = false;
    private boolean titleEditable = false;
    private boolean useSecondLine;

    // UI params
    private int expandCollapseIconType = EXPAND_COLLAPSE_ICON_SQUARE;
    /**
     * Public and mutable, but each constructor copies it into headerSize, so changing it only
     * affects tabs created afterwards.
     */
    public static int defaultHeaderSize = 24;
    private int headerSize;
    private int headerBorderSize = 0;
    private int headerPaintType = 0;
    private Color titleForeground = null;
    private Color titleBackground = null;
    private Color primHeaderColor = null;
    private Color secHeaderColor = null;
    private Color titleForegroundExpanded = null;
    private Color titleBackgroundExpanded = null;

    // Toggle icon types
    public static final int EXPAND_COLLAPSE_ICON_ARROW = 0;
    public static final int EXPAND_COLLAPSE_ICON_SQUARE = 1;

    // Property names
    public static final String EXPAND_COLLAPSE_ICON_TYPE_CHANGED = "EXPAND_COLLAPSE_ICON_TYPE_CHANGED";
    public static final String SECONDARY_HEADER_COLOR_CHANGED = "SECONDARY_HEADER_COLOR_CHANGED";
    public static final String PRIMARY_HEADER_COLOR_CHANGED = "PRIMARY_HEADER_COLOR_CHANGED";
    public static final String HEADER_TITLE_BACKGROUND_CHANGED = "HEADER_TITLE_BACKGROUND_CHANGED";
    public static final String HEADER_TITLE_FOREGROUND_CHANGED = "HEADER_TITLE_FOREGROUND_CHANGED";
    public static final String HEADER_EXPANDED_TITLE_BACKGROUND_CHANGED = "HEADER_EXPANDED_TITLE_BACKGROUND_CHANGED";
    public static final String HEADER_EXPANDED_TITLE_FOREGROUND_CHANGED = "HEADER_EXPANDED_TITLE_FOREGROUND_CHANGED";
    public static final String HEADER_SIZE_CHANGED = "HEADER_SIZE_CHANGED";
    public static final String TAB_CLOSURE_FLAG_CHANGED = "TAB_CLOSURE_FLAG_CHANGED";
    public static final String TAB_EXPANSION_FLAG_CHANGED = "TAB_EXPANSION_FLAG_CHANGED";

    /**
     * Names for the start and end of expanding and collapsing, kept apart from the flag-change
     * names above.
     */
    public static final String TAB_EXPANDING_STARTED = "TAB_EXPANDING_STARTED";
    public static final String TAB_EXPANDING_FINISHED = "TAB_EXPANDING_FINISHED";
    public static final String TAB_COLLAPSING_STARTED = "TAB_COLLAPSING_STARTED";
    public static final String TAB_COLLAPSING_FINISHED = "TAB_COLLAPSING_FINISHED";

    public static final String ACTION_COMPONENTS_CHANGED = "ACTION_COMPONENTS_CHANGED";
    public static final String CLIENT_COMPONENT_CHANGED = "CLIENT_COMPONENT_CHANGED";

    public static final String TITLE_CHANGED = "TITLE_CHANGED";
    public static final String TITLE_ICON_CHANGED = "TITLE_ICON_CHANGED";
    public static final String TITLE_EDITABLE_CHANGED = "TITLE_EDITABLE_CHANGED";
    public static final String TITLE_EDITING_CHANGED = "TITLE_EDITING_CHANGED";

    public static final String HIGHLIGHT_TAB = "HIGHLIGHT_TAB";


    /**
     * Convenience constructor that calls
     * <code>TaskPaneTab(title, null, false)</code>
     * @param title
     */
    public TaskPaneTab(String title) {
        this(title, null, false);
    }

    /**
     * Convenience constructor that calls
     * <code>TaskPaneTab(title, clientComponent, false)</code>
     * @param title
     * @param clientComponent
     */
    public TaskPaneTab(String title, JComponent clientComponent) {
        this(title, clientComponent, false);
    }

    /**
     * Convenience constructor that calls
     * <code>TaskPaneTab(title, clientComponent, null, closeable)</code>
     * @param title
     * @param clientComponent
     * @param closeable
     */
    public TaskPaneTab(String title, JComponent clientComponent, boolean closeable) {
        this(title, clientComponent, null, closeable);
    }

    public TaskPaneTab(String title, JComponent clientComponent, List<JComponent> actionComponents, boolean closeable) {
        // Gives every tab built through this path the component name "TaskPaneTab", which also
        // becomes the prefix of its action component names.
        this("TaskPaneTab", title, clientComponent, actionComponents, closeable);
    }

    public TaskPaneTab(String name, String title, JComponent clientComponent, List<JComponent> actionComponents, boolean closeable) {
        this(name, title, clientComponent, actionComponents, closeable, false);
    }

    /**
     * setName runs before actionComponents is assigned, which is why updateActionComponentNames
     * checks for null. A null title is stored as "" here, but a null clientComponent is kept as
     * null, unlike setClientComponent. initUI comes last so that it sees every field already set.
     */
    public TaskPaneTab(String name, String title, JComponent clientComponent, List<JComponent> actionComponents, boolean closeable, boolean useSecondLine) {
        setName(name);
        this.useSecondLine = useSecondLine;
        this.actionComponents = new Vector<JComponent>();
        this.title = (title == null) ? "" : title;
        this.clientComponent = clientComponent;
        this.closeable = closeable;
        this.headerSize = TaskPaneTab.defaultHeaderSize;
        this.setActionComponents(actionComponents);
        this.initUI();
    }


    @Override
    public Class<?> getComponentUIClass() {
        return TaskPaneTabUI.class;
    }

    @Override
    public String getUIClassID() {
        return "TaskPaneTabUI";
    }

    @Override
    public void registerUIClassPaths(Map<String, String> uiClassPaths) {
        // Maps the look-and-feel key "Basic" to the delegate class by its fully qualified name, so
        // the class is found by name rather than referenced directly. The map is filled in place.
        uiClassPaths.put("Basic", "com.renvorio.pacs.listtext.swingx.controls.plaf.basic.BasicTaskPaneTabUI");
    }


    // APPLICATION INTERFACE
    public String getTitle() {
        return this.title;
    }

    public Icon getTitleIcon() {
        return this.titleIcon;
    }

    public List<JComponent> getActionComponents() {
        // Returns the internal vector itself. Edits made through it skip the renaming and the
        // ACTION_COMPONENTS_CHANGED event that setActionComponents provides.
        return this.actionComponents;
    }

    public JComponent getClientComponent() {
        return this.clientComponent;
    }

    public JComponent getTabComponent() {
        return this;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public void setTitle(String title) {
        // Compares the raw argument with the stored title, while the title stored and reported is
        // never null: null becomes "".
        if (!CompareUtils.equals(this.title, title)) {
            final String oldTitle = this.title;
            this.title = (title != null) ? title : "";
            this.firePropertyChange(TITLE_CHANGED, oldTitle, this.title);
        }
    }

    public void setTitleIcon(Icon titleIcon) {
        // Fires without a prior equality check.
        final Icon oldTitleIcon = this.titleIcon;
        this.titleIcon = titleIcon;
        this.firePropertyChange(TITLE_ICON_CHANGED, oldTitleIcon, this.titleIcon);
    }

    public void setClientComponent(JComponent clientComponent) {
        if (this.clientComponent != clientComponent) {
            final JComponent oldComponent = this.clientComponent;
            // A null argument is replaced by a new empty JPanel, so after this call
            // getClientComponent does not return null.
            this.clientComponent = (clientComponent == null) ? new JPanel() : clientComponent;
            this.firePropertyChange(CLIENT_COMPONENT_CHANGED, oldComponent, this.clientComponent);
        }
    }

    @Override
    public void setName(String name) {
        super.setName(name);
        // Renames the action components so their prefix follows the new name.
        this.updateActionComponentNames();
    }

    public void setActionComponents(List<JComponent> actionComponents) {
        // The caller's list is copied before the internal vector is cleared. This keeps the call
        // correct even when the argument is the vector returned by getActionComponents.
        final List<JComponent> newComponents = (actionComponents != null) ? new Vector<JComponent>(actionComponents) : null;
        this.actionComponents.removeAllElements();
        if (newComponents != null)
            this.actionComponents.addAll(newComponents);
        this.updateActionComponentNames();
        // The same vector is cleared and refilled in place, so no old contents remain to report,
        // and null is passed as the old value.
        this.firePropertyChange(ACTION_COMPONENTS_CHANGED, null, this.actionComponents);
    }

    // Names each action component after the tab name and its component type
    private void updateActionComponentNames() {
        if (this.actionComponents != null) {
            // With the name "Search", a JButton becomes "Search.Button". With a null name it
            // becomes just "Button".
            final String prefix = (this.getName() != null) ? this.getName() + "." : "";
            // Components of other types keep their names. Several components of the same type all
            // get the same name.
            this.actionComponents.forEach(c -> {
                if (c instanceof JLabel) {
                    c.setName(prefix + "Label");
                } else if (c instanceof JButton) {
                    c.setName(prefix + "Button");
                } else if (c instanceof JToggleButton) {
                    c.setName(prefix + "ToggleButton");
                } else if (c instanceof JTextField) {
                    c.setName(prefix + "TextField");
                } else if (c instanceof JComboBox) {
                    c.setName(prefix + "ComboBox");
                } else if (c instanceof JSeparator) {
                    c.setName(prefix + "Separator");
                }
            });
        }

    }

    public void setExpanded(boolean enable) {
        if (this.expanded != enable) {
            this.expanded = enable;
            // The event only fires on a real change, so the old value is always the negation of
            // the new one. For example, expanding a collapsed tab sends false then true.
            this.firePropertyChange(TAB_EXPANSION_FLAG_CHANGED, (!this.expanded), this.expanded);
        }
    }

    public boolean isCloseable() {
        return this.closeable;
    }

    public boolean isClosed() {
        return this.closed;
    }

    public void setClosed(boolean closed) {
        if (this.closed != closed) {
            this.closed = closed;
            // Same pattern as setExpanded: the old value is rebuilt as the negation of the new
            // closed flag.
            this.firePropertyChange(TAB_CLOSURE_FLAG_CHANGED, (!this.closed), this.closed);
        }
    }

    public boolean isMouseHoverEnabled() {
        return this.mouseHover;
    }

    public void setMouseHoverEnabled(boolean enable) {
        // Stores the flag without firing an event.
        this.mouseHover = enable;
    }

    public int getHeaderSize() {
        return this.headerSize;
    }

    public void setHeaderSize(int size) {
        if (this.headerSize != size) {
            final int oldSize = this.headerSize;
            this.headerSize = size;
            // Accepts any int, including zero or negative sizes. getMinimumSize uses this value as
            // its height.
            this.firePropertyChange(HEADER_SIZE_CHANGED, oldSize, this.headerSize);
        }
    }

    public int getHeaderBorderSize() {
        return this.headerBorderSize;
    }

    public void setHeaderBorderSize(int size) {
        // Negative sizes and unchanged sizes are ignored. No property event is fired here; the
        // component is revalidated and repainted instead.
        if ((size >= 0) && (this.headerBorderSize != size)) {
            this.headerBorderSize = size;
            this.revalidate();
            this.repaint();

        }
    }

    public int getHeaderPaintingType() {
        return this.headerPaintType;
    }

    public Color getTitleForeground() {
        return this.titleForeground;
    }

    public void setTitleForeground(Color c) {
        // Colors are compared by reference, so an equal but distinct Color instance still counts
        // as a change. The same applies to every color setter below.
        if (this.titleForeground != c) {
            final Color oldColor = this.titleForeground;
            this.titleForeground = c;
            this.firePropertyChange(HEADER_TITLE_FOREGROUND_CHANGED, oldColor, this.titleForeground);
        }
    }

    public Color getTitleBackgroundExpanded() {
        return this.titleBackgroundExpanded;
    }

    public void setTitleBackgroundExpanded(Color c) {
        if (this.titleBackgroundExpanded != c) {
            final Color oldColor = this.titleBackgroundExpanded;
            this.titleBackgroundExpanded = c;
            this.firePropertyChange(HEADER_EXPANDED_TITLE_BACKGROUND_CHANGED, oldColor, this.titleBackgroundExpanded);
        }
    }

    public Color getTitleForegroundExpanded() {
        return this.titleForegroundExpanded;
    }

    public void setTitleForegroundExpanded(Color c) {
        if (this.titleForegroundExpanded != c) {
            final Color oldColor = this.titleForegroundExpanded;
            this.titleForegroundExpanded = c;
            this.firePropertyChange(HEADER_EXPANDED_TITLE_FOREGROUND_CHANGED, oldColor, this.titleForegroundExpanded);
        }
    }

    public Color getTitleBackground() {
        return this.titleBackground;
    }

    public void setTitleBackground(Color c) {
        if (this.titleBackground != c) {
            final Color oldColor = this.titleBackground;
            this.titleBackground = c;
            this.firePropertyChange(HEADER_TITLE_BACKGROUND_CHANGED, oldColor, this.titleBackground);
        }
    }

    public void setPrimaryHeaderColor(Color c) {
        if (this.primHeaderColor != c) {
            final Color oldColor = this.primHeaderColor;
            this.primHeaderColor = c;
            this.firePropertyChange(PRIMARY_HEADER_COLOR_CHANGED, oldColor, this.primHeaderColor);
        }
    }

    public void setSecondaryHeaderColor(Color c) {
        if (this.secHeaderColor != c) {
            final Color oldColor = this.secHeaderColor;
            this.secHeaderColor = c;
            this.firePropertyChange(SECONDARY_HEADER_COLOR_CHANGED, oldColor, this.secHeaderColor);
        }
    }

    public int getExpandCollapseIconType() {
        return this.expandCollapseIconType;
    }

    public void setExpandCollapseIconType(int iconType) {
        int oldType;
        // Returning early on an unchanged type avoids a redundant event.
        if (this.expandCollapseIconType == iconType)
            return;
        // Only the two known types are accepted. Any other value falls out of the switch and
        // leaves the current type unchanged.
        switch (iconType) {
            case TaskPaneTab.EXPAND_COLLAPSE_ICON_ARROW:
            case TaskPaneTab.EXPAND_COLLAPSE_ICON_SQUARE:
                oldType = this.expandCollapseIconType;
                this.expandCollapseIconType = iconType;
                this.firePropertyChange(EXPAND_COLLAPSE_ICON_TYPE_CHANGED, oldType, iconType);
                break;
        }
    }

    @Override
    public Dimension getMinimumSize() {
        final Dimension dim = super.getMinimumSize();
        // Only the width of the inherited minimum is kept; the height is forced to the header
        // size. For example, an inherited minimum of 200x150 with headerSize 24 becomes 200x24.
        return new Dimension(dim.width, this.headerSize);
    }

    public void setHighlighted(boolean highlight) {
        // Keeps no state. Every call fires, with the opposite value as the old one, so listeners
        // always see a change, even for repeated calls with the same argument.
        this.firePropertyChange(HIGHLIGHT_TAB, (!highlight), highlight);
    }

    public boolean isTitleEditable() {
        return this.titleEditable;
    }

    public void setTitleEditable(boolean editable) {
        if (this.titleEditable != editable) {
            this.titleEditable = editable;
            // Changing editability also clears the editing flag, without firing
            // TITLE_EDITING_CHANGED for that reset.
            this.titleEditing = false;
            this.firePropertyChange(TITLE_EDITABLE_CHANGED, (!editable), editable);
        }
    }

    public boolean isTitleEditing() {
        return this.titleEditing;
    }

    public void setTitleEditing(boolean editing) {
        if (this.titleEditing != editing) {
            this.titleEditing = editing;
            // The old value is the negation of the new editing flag, since the event only fires
            // when the flag flips.
            this.firePropertyChange(TITLE_EDITING_CHANGED, (!this.titleEditing), this.titleEditing);
        }
    }

    public boolean useSecondLine() {
        // Set only by the six-argument constructor in the shown code.
        return useSecondLine;
    }
}
