/*
 * Holds where a toolbar group sits in a container row: its row index, anchor, position and width.
 * It also keeps a preferred position and width, extra string attributes and change listeners, and
 * converts all of this to and from a layout-constraint XML element. create(Node) reads the four
 * known attributes, uses the static defaults for any that are missing, and stores every other
 * attribute in the map so that toXML writes it back. setRow and setAnchor mark the constraint
 * modified and notify listeners. Position and width setters only mark it modified, the preferred
 * setters only notify, and update copies the four current values without notifying anyone.
 */
package com.renvorio.pacs.impaxee.toolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class ToolbarContainerLayoutConstraint
{
    public static final String XML_ELEMENT_NAME = "layout-constraint";
    
    private static final String ROW_XML_ATTR_NAME = "row";
    private static final String ANCHOR_XML_ATTR_NAME = "anchor";
    private static final String POS_XML_ATTR_NAME = "pos";
    private static final String WIDTH_XML_ATTR_NAME = "width";
    
    /**
     * Enumeration to specify the horizontal alignment in a row.
     */
    public enum Anchor 
    {
        /**
         * Groups will be aligned at left border.
         */
        left,
        
        /**
         * Groups will be centered in row. 
         */
        center,
        
        /**
         * Groups will be aligned at right border.
         */
        right 
    }
    
    /**
     * Listener that get notified if constraint properties have been changed.
     * 
     * @see #addConstraintListener(IToolbarLayoutConstraintListener)
     * @see #removeConstraintListener(IToolbarLayoutConstraintListener) 
     */
    public interface IToolbarLayoutConstraintListener 
    {
        /**
         * Called whenever the preferred position property has been changed.
         * 
         * @param constraint The constraint that has been changed.
         */
        public void preferredPositionChanged(ToolbarContainerLayoutConstraint constraint);
        
        /**
         * Called whenever the preferred width property has been changed.
         * 
         * @param constraint The constraint that has been changed.
         */
        public void preferredWidthChanged(ToolbarContainerLayoutConstraint constraint);
        
        /**
         * Called whenever the anchor property has been changed.
         * 
         * @param constraint The constraint that has been changed.
         */
        public void anchorChanged(ToolbarContainerLayoutConstraint constraint);
        
        /**
         * Called whenever the row property has been changed.
         * 
         * @param constraint The constraint that has been changed.
         */
        public void rowChanged(ToolbarContainerLayoutConstraint constraint);
    }
    
    /**
     * Current placement. prefPos and prefWidth start out equal to pos and width and only diverge
     * through setPreferredPosition and setPreferredWidth.
     */
    private int row;
    private double pos;
    private Anchor anchor;
    private double width;
    private double prefPos;
    private double prefWidth;
    
    /**
     * Created lazily by putAttribute or copy and null until then, which is why getAttribute and
     * attrsToXML test for null first.
     */
    private Map<String,String> attrs;
    /**
     * Created on the first addConstraintListener call. The ArrayList keeps registration order, and
     * notifications are delivered in that order.
     */
    private Collection<IToolbarLayoutConstraintListener> listeners;
    
    /**
     * False after construction, so create and copy return unmodified instances. Raised only when a
     * row, position, anchor or width value actually changes through a setter or update.
     * Preferred-value setters leave it alone.
     */
    private boolean modified;

    /**
     * Private constructor. Use factory method {@link #create()},
     * {@link #create(int, double, double, Anchor)} or {@link #create(Node)}
     * instead.
     */
    private ToolbarContainerLayoutConstraint(int row, double pos, double width, Anchor align)
    {
        this.row = row;
        this.pos = pos;
        this.anchor = align;
        this.width = width;
        
        // A fresh constraint therefore reports getPosition() equal to getPreferredPosition(), and
        // the same for width.
        prefPos = pos;
        prefWidth = width;
        
        modified = false;
    }
    
    public static ToolbarContainerLayoutConstraint create()
    {
        // The defaults are row 0, position 0.0, width -1.0 and anchor left.
        return create(getDefaultRow(), getDefaultPosition(),
                getDefaultWidth(), getDefaultAnchor());
    }
    
    public static ToolbarContainerLayoutConstraint create(int row, double pos, double width, Anchor anchor)
    {
        return new ToolbarContainerLayoutConstraint(row, pos, width, anchor);
    }
    
    /**
     * Creates an instance of a {@link ToolbarContainerLayoutConstraint} of the XML code specified 
     * in the node. The caller its self must ensure that the node is a equal to 
     * {@link #XML_ELEMENT_NAME XML_ELEMENT_NAME}.
     * 
     * @param node
     *          XML node representing a ToolbarContainerLayoutConstraint constraint
     *          
     * @throws Exception Thrown in all parser error cases.
     */
    public static ToolbarContainerLayoutConstraint create(Node node) throws Exception
    {
        NamedNodeMap attrMap = node.getAttributes();
        
        // Each attribute is parsed on its own. A missing one falls back to its default, while a
        // malformed one makes create throw. Integer.valueOf and Double.valueOf throw
        // NumberFormatException, and Anchor.valueOf throws IllegalArgumentException unless the
        // text exactly matches left, center or right, so anchor="Left" fails.
        int row = containsNode(attrMap, ROW_XML_ATTR_NAME)
                ? Integer.valueOf(attrMap.getNamedItem(ROW_XML_ATTR_NAME).getNodeValue())
                : getDefaultRow();
        
        Anchor anchor = containsNode(attrMap, ANCHOR_XML_ATTR_NAME)
                ? Anchor.valueOf(attrMap.getNamedItem(ANCHOR_XML_ATTR_NAME).getNodeValue())
                : getDefaultAnchor();
        
        double pos = containsNode(attrMap, POS_XML_ATTR_NAME)
                ? Double.valueOf(attrMap.getNamedItem(POS_XML_ATTR_NAME).getNodeValue())
                : getDefaultPosition();
        
        double width = containsNode(attrMap, WIDTH_XML_ATTR_NAME)
                ? Double.valueOf(attrMap.getNamedItem(WIDTH_XML_ATTR_NAME).getNodeValue())
                : getDefaultWidth();
        
        ToolbarContainerLayoutConstraint instance = 
                new ToolbarContainerLayoutConstraint(row, pos, width, anchor);
        
        if (attrMap.getLength() > 0)
        {
            for (int i = 0; i < attrMap.getLength(); ++i)
            {
                Node attrNode = attrMap.item(i);
                String name = attrNode.getNodeName();
                
                // Any attribute outside the four known names is kept verbatim in the map, so it
                // survives a later toXML.
                if (!ROW_XML_ATTR_NAME.equals(name) &&
                    !POS_XML_ATTR_NAME.equals(name) &&
                    !WIDTH_XML_ATTR_NAME.equals(name) &&
                    !ANCHOR_XML_ATTR_NAME.equals(name))
                {
                    instance.putAttribute(name, attrNode.getNodeValue());
                }
            }
        }   
        
        return instance;
    }
    
    public ToolbarContainerLayoutConstraint copy()
    {
        // The copy is built from the preferred position and width, not the current ones. For
        // example, a constraint with pos 120 and prefPos 80 yields a copy whose pos and prefPos
        // are both 80. Listeners and the modified flag are not carried over.
        ToolbarContainerLayoutConstraint constraint = new ToolbarContainerLayoutConstraint(
                getRow(), getPreferredPosition(), getPreferredWidth(), getAnchor());
        
        // The map is duplicated so that putAttribute on the copy does not change the original's
        // attributes.
        if (attrs != null) constraint.attrs = new HashMap<String,String>(attrs);
        
        return constraint;
    }
    
    /**
     * Copies only the four current values. Preferred values, attributes and listeners stay as they
     * were, and no listener is called even when row or anchor change, unlike setRow and setAnchor.
     * The modified flag can only be raised here, not cleared.
     */
    public void update(ToolbarContainerLayoutConstraint constraint)
    {
        if (row != constraint.row)
        {            
            row = constraint.row;
            modified = true;
        }
        
        if (pos != constraint.pos)
        {
            pos = constraint.pos;
            modified = true;
        }
        
        if (anchor != constraint.anchor)
        {
            anchor = constraint.anchor;
            modified = true;
        }
        
        if (width != constraint.width)
        {      
            width = constraint.width;
            modified = true;
        }
    }
    
    public boolean modified()
    {
        return modified;
    }
    
    public int getRow()
    {
        return row;
    }
    
    public Anchor getAnchor()
    {
        return anchor;
    }

    public double getPosition()
    {
        return pos;
    }
    
    public double getPreferredPosition()
    {
        return prefPos;
    }
    
    public double getWidth()
    {
        return width;
    }
    
    public double getPreferredWidth()
    {
        return prefWidth;
    }
    
    /**
     * The listener call comes after the field and flag are updated, so listeners already see the
     * new row and modified() returning true.
     */
    public void setRow(int row)
    {
        if (this.row != row)
        {
            this.row = row;
            modified = true;
            fireRowChanged();
        }
    }
    
    public void setAnchor(Anchor align)
    {
        if (this.anchor != align)
        {
            this.anchor = align;
            modified = true;
            fireAnchorChanged();
        }
    }
    
    /**
     * Fires no listener event, so a change here shows only through getPosition and modified().
     */
    public void setPosition(double pos)
    {
        if (this.pos != pos)
        {
            this.pos = pos;
            modified = true;
        }
    }
    
    /**
     * Notifies listeners but leaves both the modified flag and the current position untouched.
     */
    public void setPreferredPosition(double pos)
    {
        if (this.prefPos != pos)
        {
            this.prefPos = pos;
            firePreferredPositionChanged();
        }
    }
    
    public void setWidth(double width)
    {
        if (this.width != width)
        {
            this.width = width;
            modified = true;
        }
    }
    
    public void setPreferredWidth(double width)
    {
        if (this.prefWidth != width)
        {
            this.prefWidth = width;
            firePreferredWidthChanged();
        }
    }
    
    /**
     * Returns null when no attribute was ever stored or the key is absent.
     */
    public String getAttribute(String key)
    {        
        if (this.attrs != null) return this.attrs.get(key);
        return null;
    }
    
    /**
     * Putting the same key again replaces the earlier value.
     */
    public void putAttribute(String key, String value)
    {        
        if (attrs == null) attrs = new HashMap<String,String>();
        attrs.put(key, value);
    }
    
    /**
     * Builds the element by plain concatenation. Known attribute values are written as they are,
     * while extra ones from the map are escaped for use in an attribute.
     */
    public String toXML()
    {
        StringBuilder sbuf = new StringBuilder();
        sbuf.append("<");
        sbuf.append(getXmlElementName());
        
        // Attributes
        String attrsXML = attrsToXML();
        // attrsToXML here always returns a string, and the null check allows an overriding version
        // to return null.
        if (attrsXML != null) sbuf.append(attrsXML);
        
        sbuf.append(">");
        
        // Elements
        String childrenXML = childrenToXML();
        // childrenToXML returns null in this class, so the base element is written with no content
        // between its start and end tags.
        if (childrenXML != null) sbuf.append(childrenXML);
        
        sbuf.append("</");
        sbuf.append(getXmlElementName());
        sbuf.append(">");
        
        return sbuf.toString();
    }
    
    /**
     * Adds a constraint listener. The listener is added once.
     */
    public void addConstraintListener(IToolbarLayoutConstraintListener l)
    {
        if (listeners == null) listeners = new ArrayList<IToolbarLayoutConstraintListener>();

        // contains uses equals, so registering the same listener twice leaves a single entry and
        // it is notified once per change.
        if (!listeners.contains(l)) listeners.add(l);
    }
    
    public void removeConstraintListener(IToolbarLayoutConstraintListener l)
    {
        if (listeners != null) listeners.remove(l);
    }
    
    public static int getDefaultRow()
    {
        return 0;
    }
    
    public static Anchor getDefaultAnchor()
    {
        return Anchor.left;
    }
    
    public static double getDefaultPosition()
    {
        return 0.0d;
    }
    
    /**
     * A negative default width. toXML writes the preferred width instead of the current width
     * whenever the preferred width is negative.
     */
    public static double getDefaultWidth()
    {
        return -1.0d;
    }
    
    protected String getXmlElementName()
    {
        return XML_ELEMENT_NAME;        
    }
    
    /**
     * The result starts with a space so it can follow the element name directly. For example, row
     * 1, pos 0.5, anchor center, width 200 and prefWidth 200 give ` row="1" pos="0.5"
     * anchor="center" width="200.0"`.
     */
    protected String attrsToXML()
    {
        StringBuilder sbuf = new StringBuilder();
        
        // Row
        sbuf.append(" ");
        sbuf.append(ROW_XML_ATTR_NAME);
        sbuf.append("=\"");
        sbuf.append(Integer.toString(row));
        sbuf.append("\"");
        
        // Pos
        sbuf.append(" ");
        sbuf.append(POS_XML_ATTR_NAME);
        sbuf.append("=\"");
        // Writes the current position, not the preferred one.
        sbuf.append(Double.toString(pos));
        sbuf.append("\"");
        
        // Anchor
        sbuf.append(" ");
        sbuf.append(ANCHOR_XML_ATTR_NAME);
        sbuf.append("=\"");
        sbuf.append(anchor.name());
        sbuf.append("\"");
        
        // Width
        sbuf.append(" ");
        sbuf.append(WIDTH_XML_ATTR_NAME);
        sbuf.append("=\"");
        // A negative preferred width is written in place of the current width. With prefWidth -1.0
        // and width 150 the output is width="-1.0", so reading it back gives -1.0 for both values.
        // With prefWidth 150 and width 180 it writes width="180.0".
        sbuf.append(prefWidth < 0 ? Double.toString(prefWidth) : Double.toString(width));
        sbuf.append("\"");
        
        // Extra attributes follow in HashMap iteration order, which need not match the order in
        // which they were read.
        if (attrs != null)
        {
            Iterator<Map.Entry<String,String>> it = attrs.entrySet().iterator();
            while (it.hasNext())
            {
                Map.Entry<String,String> me = it.next();
                sbuf.append(" ");
                sbuf.append(me.getKey());
                sbuf.append("=\"");
                sbuf.append(escapeAttrValue(me.getValue()));
                sbuf.append("\"");
            }
        }
        
        return sbuf.toString();
    }
    
    protected String childrenToXML()
    {
        return null;
    }
    
    /**
     * Each fire method calls the matching callback on every registered listener in order and does
     * nothing before the first listener is added.
     */
    private void firePreferredPositionChanged()
    {
        if (listeners != null)
        {
            for (IToolbarLayoutConstraintListener l : listeners)
            {
                l.preferredPositionChanged(this);
            }
        }
    }
    
    private void firePreferredWidthChanged()
    {
        if (listeners != null)
        {
            for (IToolbarLayoutConstraintListener l : listeners)
            {
                l.preferredWidthChanged(this);
            }
        }
    }
    
    private void fireAnchorChanged()
    {
        if (listeners != null)
        {
            for (IToolbarLayoutConstraintListener l : listeners)
            {
                l.anchorChanged(this);
            }
        }
    }
    
    private void fireRowChanged()
    {
        if (listeners != null)
        {
            for (IToolbarLayoutConstraintListener l : listeners)
            {
                l.rowChanged(this);
            }
        }
    }
    
    /**
     * getNamedItem returns null for an absent attribute, which selects the default in
     * create(Node).
     */
    private static boolean containsNode(NamedNodeMap map, String name)
    {
        return map.getNamedItem(name) != null;
    }
    
    private static String escapeAttrValue(String value)
    {
        // A null map value is returned as null, which StringBuilder.append writes as the text
        // null.
        if (value == null) return null;
        // The ampersand is replaced first so that the ampersands of entities produced by the later
        // replacements are not escaped again. For example, a<b&c becomes a&lt;b&amp;c.
        return value.replace("&", "&amp;").replace("<", "&lt;")
                .replace(">", "&gt;").replace("\"", "&quot;");
    }

}
