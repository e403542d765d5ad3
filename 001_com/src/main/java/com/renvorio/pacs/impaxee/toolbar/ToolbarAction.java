package com.renvorio.pacs.impaxee.toolbar;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionPersistenceRef;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.PDataProvider;
import com.renvorio.pacs.impaxee.actions.PDataScope;
import com.renvorio.pacs.impaxee.actions.impl.ActionNotFoundException;
import com.renvorio.pacs.impaxee.actions.impl.DummyPDataProvider;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.vis.VisScreen2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * The <code>ToolbarAction</code> class represents an action in a toolbar.
 */
public class ToolbarAction extends PActionPersistenceRef{
    /**
     * Toolbar action listener
     */
    public static interface ToolbarActionListener {

        /**
         * Invoked when the state of the action has been changed.
         * 
         * @param action The action that has been changed
         */
        void actionChanged(ToolbarAction action);
    }

    static final String XML_ELEMENT_NAME = "action-ref";

    // XML attribute names.
    private static final String COLUMN_XML_ATTR_NAME = "column";
    private static final String WIDTH_XML_ATTR_NAME = "width";
    private static final String REMOVABLE_XML_ATTR_NAME = "removable";
    private static final String CONCEALABLE_XML_ATTR_NAME = "concealable";
    // Beinhaltet Aktionsersetzungen.
    // In einer Vorgängerversion verwendete Aktionen, die durch eine andere Aktion ersetzt
    // wurden, werden automatisch durch ihre Nachfolgeaktion ersetzt.
    private static final Map<String, String> RENAMED_ACTIONS = new HashMap<>(3);
    static {
        RENAMED_ACTIONS.put("WINDOWLEVEL_GROUP", "WINDOWLEVEL_GROUP@"+PDataScope.CurrentDisplay.name());
    }

    // Name of the toolbar, which contains this action.
    private String toolbarName;

    // The column in the toolbar.
    private int column;

    // The width in the toolbar. The width is positive in pixel
    // or negative as a proportion of the toolbar container width.
    // The default width is -1.
    private double width;

    // True if it is permitted to remove this action.
    private boolean removable;

    // True if action might be concealed (but not removed). 
    private boolean concealable;

    // True if this action has been modified.
    private boolean modified;

    // Listeners
    private Collection<ToolbarActionListener> listeners;

    /**
     * Creates a toolbar action reference.
     * 
     * @param toolbarName The logical toolbar name
     * @param actionId The unique ID of the action
     * @param column The logical column
     * @param width The width of the column or the proportional width if negative
     * @param removable Whether the action may be removed
     * @param concealable Whether the action may be concealed
     */
    public ToolbarAction(String toolbarName, String actionId, int column, double width, boolean removable, boolean concealable) {
        // Each "SEPARATOR" gets a random suffix so that several separators in one toolbar have
        // distinct IDs. Without it, equals and hashCode would treat them as the same action, and
        // sets or maps would merge them.
        super(encodeActionId(actionId));
        this.toolbarName = toolbarName;
        this.column = column;
        this.width = width;
        this.removable = removable;
        this.concealable = concealable;
        this.modified = false;
    }

    /**
     * Creates a toolbar action reference.
     * 
     * @param toolbarName The logical toolbar name
     * @param actionId The unique ID of the action
     * @param column The logical column
     */
    public ToolbarAction(String toolbarName, String actionId, int column) {
        this(toolbarName, actionId, column, getDefaultWidth(), true, true);
    }

    /**
     * Creates a toolbar action from its XML representation.
     * 
     * @param toolbarName The logical toolbar name
     * @param node The XML action element
     * @return The toolbar action
     * @throws Exception if the element cannot be parsed
     */
    public static ToolbarAction create(String toolbarName, Node node) throws Exception {
        NamedNodeMap attrMap = node.getAttributes();
        // The "id" and "column" attributes are required. If either is missing, getNamedItem
        // returns null and this throws. A column that is not a number throws
        // NumberFormatException.
        String actionId = attrMap.getNamedItem("id").getNodeValue();
        // Action IDs saved under an older name are mapped to their successor before the object is
        // built. The new ID then reaches the registry and the XML written back.
        if (RENAMED_ACTIONS.containsKey(actionId)) {
            actionId = RENAMED_ACTIONS.get(actionId);
        }
        int column = Integer.valueOf(attrMap.getNamedItem(COLUMN_XML_ATTR_NAME).getNodeValue());
        // When "width" is absent the default of -1 is used. When "removable" or "concealable" is
        // absent the value is true. Boolean.valueOf treats any text other than "true", ignoring
        // case, as false.
        double width = containsNode(attrMap, WIDTH_XML_ATTR_NAME)
        ? Double.valueOf(attrMap.getNamedItem(WIDTH_XML_ATTR_NAME).getNodeValue())
                : getDefaultWidth();
                boolean removable = containsNode(attrMap, REMOVABLE_XML_ATTR_NAME)
                ? Boolean.valueOf(attrMap.getNamedItem(REMOVABLE_XML_ATTR_NAME).getNodeValue())
                        : true;
                        boolean concealable = containsNode(attrMap, CONCEALABLE_XML_ATTR_NAME)
                        ? Boolean.valueOf(attrMap.getNamedItem(CONCEALABLE_XML_ATTR_NAME).getNodeValue())
                                : true;
                        return new ToolbarAction(toolbarName, actionId, column, width, removable, concealable);
    }

    /**
     * Tells whether this action has been modified.
     * 
     * @return {@code true} if modified, otherwise {@code false}
     */
    public boolean isModified() {
        return modified;
    }

    /**
     * Tells whether the action is removable.
     * 
     * @return <code>true</code> if removable, otherwise <code>false</code>
     */
    public boolean isRemovable() {
        return removable;
    }

    /**
     * Tells whether the action is concealable.
     * 
     * @return <code>true</code> if concealable, otherwise <code>false</code>
     */
    public boolean isConcealable() {
        return concealable;
    }

    /**
     * Returns the toolbar name, which contains this action.
     * 
     * @return The toolbar name
     */
    public String getToolbarName() {
        return toolbarName;
    }

    /**
     * Sets new toolbar name. If new name has been assigned and state has been changed, 
     * the modified state is set to <code>true</code>.
     * 
     * @param toolbarName The new toolbar name
     */
    public void setToolbarName(String toolbarName) {
        // The current toolbar name must not be null, or this throws NullPointerException.
        if (!this.toolbarName.equals(toolbarName)) {
            this.toolbarName = toolbarName;
            modified = true;
            fireActionChanged();
        }
    }

    public PAction resolveAction(Integer monitorNumber) throws ActionNotFoundException {
        // When no monitor number is given, or no screen is found, a dummy screen provider is used
        // so the registry lookup still gets a data provider. A monitor number outside the screen
        // list fails in get.
        VisScreen2 screen = monitorNumber != null ? JVision2.getMainFrame().getAllScreens().get(monitorNumber) : null;
        // The registry is looked up by the undecorated ID, so every separator resolves to the same
        // action.
        return PActionRegistry.getAction(decodeActionId(getActionId()), (screen == null) ? new DummyPDataProvider(PDataProvider.ProviderType.Screen) : screen);
    }
    /**
     * Gets the column in the toolbar.
     * 
     * @return The column
     */
    public int getColumn() {
        return column;
    }

    /**
     * Sets the column in the toolbar.
     * 
     * @param column The column
     */
    public void setColumn(int column) {
        if (this.column != column) {
            this.column = column;
            this.modified = true;
            fireActionChanged();
        }
    }

    /**
     * Gets the width of the column or the proportional width if negative
     * 
     * @return The width
     */
    public double getWidth() {
        return width;
    }

    /**
     * Sets the width or the proportional of the colum/width if negative
     * @param width The width
     */
    public void setWidth(double width) {
        // Exact double comparison; any difference marks the action modified and notifies
        // listeners.
        if (this.width != width) {
            this.width = width;
            this.modified = true;
            fireActionChanged();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    public boolean equals(Object o) {
        if (o instanceof ToolbarAction) {
            ToolbarAction other = (ToolbarAction) o;
            // Identity is the encoded action ID plus the toolbar name. Column, width and flags are
            // left out, so moving or resizing an action does not change its equality or hash.
            return getActionId().equals(other.getActionId()) && getToolbarName().equals(other.getToolbarName());
        }
        return super.equals(o);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Object#hashCode()
     */
    public int hashCode() {
        // This uses the same two fields as equals so the two stay consistent. The toolbar name is
        // mutable, so changing it while the object is stored in a hash-based collection leaves it
        // under a stale hash.
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(getActionId());
        hash.append(getToolbarName());
        return hash.toHashCode();
    }

    /**
     * Creates a new toolbar action, which is a copy of this action.
     * The listeners are not copied!
     * 
     * @return The toolbar action
     */
    public ToolbarAction copy() {
        // The stored ID is passed in again here, so a separator's suffix runs through
        // encodeActionId a second time. A suffixed ID does not equal "SEPARATOR", so it is kept
        // unchanged and the copy stays equal to the original.
        return new ToolbarAction(getToolbarName(), getActionId(), getColumn(), getWidth(), isRemovable(), isConcealable());
    }

    /**
     * Updates the values of this toolbar action by taking over
     * the attribute values of the other action.
     * 
     * @param action The toolbar action that is to be updated.
     */
    public void update(ToolbarAction action) {
        // Only toolbar name, column and width are taken over; the removable and concealable flags
        // stay as they are. The modified flag is never reset here, so a listener may be notified
        // even when this call changed nothing, if an earlier change already set the flag.
        if (!toolbarName.equals(action.toolbarName)) {
            toolbarName = action.toolbarName;
            modified = true;
        }
        if (column != action.column) {
            column = action.column;
            modified = true;
        }
        if (width != action.width) {
            width = action.width;
            modified = true;
        }

        if (modified) {
            fireActionChanged();
        }
    }

    /**
     * Adds a listener.
     * 
     * @param l The listener to be added.
     */
    public void addActionListener(ToolbarActionListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        // Duplicate registrations are ignored, so each listener is notified once per change. The
        // list is created only when the first listener is added.
        if (!listeners.contains(l)) {
            listeners.add(l);
        }
    }

    /**
     * Removes the listener.
     * 
     * @param l The listener to be removed.
     */
    public void removeActionListener(ToolbarActionListener l) {
        if (listeners != null) {
            listeners.remove(l);
        }
    }

    /**
     * Returns the XML representation of the object.
     * 
     * @param elementName Ignored; the element name is given by {@link #getXmlElementName()}
     * @return The XML representation as string
     */
    public String toXML(String elementName) {
        StringBuilder sbuf = new StringBuilder();
        // Subclasses can change the element name, attributes and child content through the
        // protected hooks. The elementName parameter is never read.
        sbuf.append("<").append(getXmlElementName());
        String attrsXML = attrsToXML();
        if (attrsXML != null) {
            sbuf.append(attrsXML);
        }
        sbuf.append(">");
        String childrenXML = childrenToXML();
        if (childrenXML != null) {
            sbuf.append(childrenXML);
        }
        sbuf.append("</").append(getXmlElementName()).append(">");
        return sbuf.toString();
    }

    /**
     * Returns the layout constraints.
     * 
     * @return The toolbar layout constraints
     */
    public ToolbarLayoutConstraint toLayoutConstraint() {
        // Only widths above 1.0 are treated as pixels and scaled through
        // GUI.getScaledDiagnosticInt, after truncation to int; for example 40.7 becomes 40 before
        // scaling. Widths of 1.0 or less, including the default -1, are passed on unchanged as
        // proportions.
        return new ToolbarLayoutConstraint(
                column,
                width > 1.0 ? GUI.getScaledDiagnosticInt((int)width) : width,
                        concealable);
    }

    protected String getXmlElementName() {
        return XML_ELEMENT_NAME;
    }

    protected String childrenToXML() {
        return null;
    }

    protected String attrsToXML() {
        StringBuilder sbuf = new StringBuilder(60);
        // Values are appended without XML escaping, so IDs containing quotes or angle brackets
        // produce malformed XML.
        sbuf.append(" ").append("id").append("=\"").append(decodeActionId(getActionId())).append("\"");
        sbuf.append(" ").append(COLUMN_XML_ATTR_NAME).append("=\"").append(Integer.toString(column)).append("\"");
        // Double.toString writes whole widths with a fraction, for example -1.0 or 40.0. create
        // reads these back through Double.valueOf.
        sbuf.append(" ").append(WIDTH_XML_ATTR_NAME).append("=\"").append(Double.toString(width)).append("\"");
        sbuf.append(" ").append(REMOVABLE_XML_ATTR_NAME).append("=\"").append(Boolean.toString(removable)).append("\"");
        sbuf.append(" ").append(CONCEALABLE_XML_ATTR_NAME).append("=\"").append(Boolean.toString(concealable)).append("\"");
        return sbuf.toString();
    }

    private static double getDefaultWidth() {
        return -1.0;
    }

    private static String encodeActionId(String actionId) {
        return "SEPARATOR".equals(actionId)
                ? actionId + "-" + ThreadLocalRandom.current().nextInt()
                        : actionId;
    }

    private static String decodeActionId(String actionId) {
        // Any ID that starts with "SEPARATOR" maps back to the plain name, so the random suffix is
        // never written to XML or passed to the registry. This also applies to any other ID that
        // begins with that prefix.
        return actionId.startsWith("SEPARATOR")
                ? "SEPARATOR"
                        : actionId;
    }

    private static boolean containsNode(NamedNodeMap nodeMap, String name) {
        return nodeMap.getNamedItem(name) != null;
    }

    /**
     * Listeners are called on the calling thread in the order they were added. A listener that
     * adds or removes listeners during the callback causes ConcurrentModificationException.
     */
    private void fireActionChanged() {
        if (listeners != null) {
            for (ToolbarActionListener l : listeners) {
                l.actionChanged(this);
            }
        }
    }
}
