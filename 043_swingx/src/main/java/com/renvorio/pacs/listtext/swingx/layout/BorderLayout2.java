package com.renvorio.pacs.listtext.swingx.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * BorderLayout2 is a replacement of java.awt.BorderLayout that allows more than one component being added at the same position.
 * The components of a region are arranged similar to a FlowLayout with possibility of line breaking.<br> 
 * Components of the north and south region are vertically centered within their row, 
 * components of the east and west region are horizontally centered within their column.<br>
 * A component normally gets its preferred size. With the <i>fill</i> option (see constraints below) 
 * the remaining space of a row or column is equally distributed across the filling components of that region.<br>
 * <br>
 * Constants: (String)<br>
 * <ul>
 * <li>North, South, East, West, Center - the layout regions</li>
 * <li>NorthAndFill, SouthAndFill, EastAndFill, WestAndFill - equal to North, .. but with fill option</li>
 * </ul>
 *
 * <dl>
 * <dt><strong>Constraints:</strong>
 * <dd>The constraints specified by the component's add method <em>may</em> be specified as a String. 
 * This string is either the name of a layout region or the name and fill option separated by a dot character. 
 * The content of the String is trimmed before parsing. Without constraints a component is added to the center.</dd>
 * <dd>fill is optionally specified by {@code .fill} at the end of the name.</dd> 
 * </dl>
 * <dl>
 * <dt><strong>Layout:</strong>
 * <dd>For a component to be added a layout region must be specified. Examples:</dd><br>
 * <dd><blockquote><pre>
 * panelNorth.add(new JLabel(), BorderLayout2.North);
 * panelNorth.add(new JLabel(), "north");
 * panelNorth.add(new JButton("Button"), "north.fill");
 * panelNorth.add(new JSeparator(), "north.fill");
 * ...
 * 
 * panelSouth.add(new JLabel(), BorderLayout2.South);
 * panelSouth.add(new JLabel(), "south");
 * panelSouth.add(new JButton("Button"), "south.fill");
 * panelSouth.add(new JSeparator(), "south.fill");
 * ...
 * </pre></blockquote></dd>
 *
 * <p>NOTE: That the order of add(...) calls define the component order within its layout region.
 * (This is different to the BorderLayout which sticks to the board position.)
 *       
 */
public class BorderLayout2 implements LayoutManager {

	/** Position specifier: center **/
	public static final String Center = "center";
	/** Position specifier: top **/
	public static final String North = "north";
	/** Position specifier: bottom **/
	public static final String South = "south";
	/** Position specifier: left **/
	public static final String East = "east";
	/** Position specifier: right **/
	public static final String West = "west";
	/** Position specifier: top with equal filling **/
	public static final String NorthAndFill = North + ".fill";
	/** Position specifier: bottom with equal filling **/
	public static final String SouthAndFill = South + ".fill";
	/** Position specifier: left with equal filling **/
	public static final String EastAndFill = East + ".fill";
	/** Position specifier: right with equal filling **/
	public static final String WestAndFill = West + ".fill";
	
	// store the north, south, ..
	private List<Component> north; 
	private List<Component> south;
	private List<Component> east;
	private List<Component> west;
	private List<Component> filler;
	private Component center;

	/** layout gaps */
	private int hgap, vgap;

	
	/** 
     * Constructs a BorderLayout2 that leaves no gaps between
	 * components.
     */
    public BorderLayout2() {
    	this(0, 0);
    }

    /**
     * Constructs a BorderLayout2 with the specified gaps
     * between components.
     * The horizontal gap is specified by <code>hgap</code> and the vertical
     * gap is specified by <code>vgap</code>.
     *
     * @param hgap the horizontal gap.
     * @param vgap the vertical gap.
     */
    public BorderLayout2(int hgap, int vgap) {
        this.hgap = hgap;
        this.vgap = vgap;
    }

    /**
     * Creates a line break. NOTE: The BorderLayout2 of the target container must be used.
     * @return a line break
     */
    public static Component createLineBreak(){
    	return new LineBreak();
    }

    
    
    @Override
    public void addLayoutComponent(String name, Component comp) {
        if (name == null) {
        	addComponent(comp, Center, false);
        
        } else {
        	// Only one dot is expected; a name with two or more dots splits into three or more
        	// parts and the component is silently not registered in any region. The "fill" suffix
        	// is ignored for line breaks, so a break never enters the filler list.
        	String[] parts = name.trim().split("\\.");
        	if (parts.length == 2) {
        		addComponent(comp, parts[0].trim(), !isLineBreak(comp) && "fill".equals(parts[1].trim()));
        	
        	} else if (parts.length == 1) {
        		// A name that matches no region constant (comparison is case sensitive after
        		// trimming) falls through addComponent without being stored anywhere.
        		addComponent(comp, parts[0].trim(), false);
        	}
        }
    }
    
    @Override
    public void removeLayoutComponent(Component comp) {
    	removeComponent(comp);
    }
    
    @Override
    public Dimension minimumLayoutSize(Container parent) {

    	// north
    	Dimension north = new Dimension(0,0);
    	if (this.north != null) {
	    	for(int i=0; i<this.north.size(); i++) {
    			Component c = this.north.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				// The trailing gap is skipped only for the last list entry, not the last
    				// visible one, so a hidden or line break component at the end still leaves its
    				// predecessor's gap counted. Line breaks are ignored here, so the minimum
    				// assumes one unbroken row.
    				north.width += c.getMinimumSize().width + (i < this.north.size()-1 ? hgap : 0);
    				north.height = Math.max(north.height, c.getMinimumSize().height);
    			}
	    	}
    	}

    	// south
    	Dimension south = new Dimension(0,0);
    	if (this.south != null) {
	    	for(int i=0; i<this.south.size(); i++) {
    			Component c = this.south.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				south.width += c.getMinimumSize().width + (i < this.south.size()-1 ? hgap : 0);
    				south.height = Math.max(south.height, c.getMinimumSize().height);
    			}
	    	}
    	}

    	// east
    	Dimension east = new Dimension(0,0);
    	if (this.east != null) {
	    	for(int i=0; i<this.east.size(); i++) {
    			Component c = this.east.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				// East and west stack vertically, so width is the widest member and height is
    				// the summed heights plus gaps, the transpose of north and south.
    				east.width = Math.max(east.width, c.getMinimumSize().width);
    				east.height += c.getMinimumSize().height + (i < this.east.size()-1 ? vgap : 0);
    			}
	    	}
    	}

    	// west
    	Dimension west = new Dimension(0,0);
    	if (this.west != null) {
	    	for(int i=0; i<this.west.size(); i++) {
    			Component c = this.west.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				west.width = Math.max(west.width, c.getMinimumSize().width);
    				west.height += c.getMinimumSize().height + (i < this.west.size()-1 ? vgap : 0);
    			}
	    	}
    	}
    	
    	// center
    	Dimension center = new Dimension(0,0);
    	if (this.center != null) {
	  		if (this.center.isVisible() && !isLineBreak(this.center)) {
	  			center.width += this.center.getMinimumSize().width;
	  			center.height += this.center.getMinimumSize().height;
	  		}
    	}
    	
  		// One gap separates the center from each occupied neighbour; an empty north or south
  		// contributes no gap. Example: vgap 5 with north and south both present adds 10 to the
  		// center height.
  		center.height += north.height > 0 ? vgap : 0;
    	center.height += south.height > 0 ? vgap : 0;
    	center.width += east.width > 0 ? hgap : 0;
    	center.width += west.width > 0 ? hgap : 0; 
    	
    	// total
    	Insets insets = parent.getInsets();
    	Dimension size = new Dimension(0, 0);
    	size.width = Math.max(size.width, north.width);
    	size.width = Math.max(size.width, south.width);
    	// The container must fit whichever is widest: the north row, the south row, or the middle
    	// band of east, center and west side by side. Heights are taken analogously over the three
    	// columns.
    	size.width = Math.max(size.width, center.width + east.width + west.width);
    	size.height = Math.max(size.height, north.height + east.height + south.height);
    	size.height = Math.max(size.height, north.height + center.height + south.height);
    	size.height = Math.max(size.height, north.height + west.height + south.height);
    	size.width += insets.left + insets.right;
    	size.height += insets.top + insets.bottom;
    	
    	return size;
    }
    
    @Override
    public Dimension preferredLayoutSize(Container parent) {

    	// north
    	Dimension north = new Dimension(0,0);
    	if (this.north != null) {
	    	for(int i=0; i<this.north.size(); i++) {
    			Component c = this.north.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				// Same aggregation as minimumLayoutSize but with preferred sizes; keep both
    				// methods in step when changing either.
    				north.width += c.getPreferredSize().width + (i < this.north.size()-1 ? hgap : 0);
    				north.height = Math.max(north.height, c.getPreferredSize().height);
    			}
	    	}
    	}

    	// south
    	Dimension south = new Dimension(0,0);
    	if (this.south != null) {
	    	for(int i=0; i<this.south.size(); i++) {
    			Component c = this.south.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				south.width += c.getPreferredSize().width + (i < this.south.size()-1 ? hgap : 0);
    				south.height = Math.max(south.height, c.getPreferredSize().height);
    			}
	    	}
    	}

    	// east
    	Dimension east = new Dimension(0,0);
    	if (this.east != null) {
	    	for(int i=0; i<this.east.size(); i++) {
    			Component c = this.east.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				east.width = Math.max(east.width, c.getPreferredSize().width);
    				east.height += c.getPreferredSize().height + (i < this.east.size()-1 ? vgap : 0);
    			}
	    	}
    	}

    	// west
    	Dimension west = new Dimension(0,0);
    	if (this.west != null) {
	    	for(int i=0; i<this.west.size(); i++) {
    			Component c = this.west.get(i);
    			if (c.isVisible() && !isLineBreak(c)) {
    				west.width = Math.max(west.width, c.getPreferredSize().width);
    				west.height += c.getPreferredSize().height + (i < this.west.size()-1 ? vgap : 0);
    			}
	    	}
    	}
    	
    	// center
    	Dimension center = new Dimension(0,0);
    	if (this.center != null) {
	  		if (this.center.isVisible() && !isLineBreak(this.center)) {
	  			center.width += this.center.getPreferredSize().width;
	  			center.height += this.center.getPreferredSize().height;
	  		}
    	}
    	
  		center.height += north.height > 0 ? vgap : 0;
    	center.height += south.height > 0 ? vgap : 0;
    	center.width += east.width > 0 ? hgap : 0;
    	center.width += west.width > 0 ? hgap : 0; 
    	
    	// total
    	Insets insets = parent.getInsets();
    	Dimension size = new Dimension(0, 0);
    	size.width = Math.max(size.width, north.width);
    	size.width = Math.max(size.width, south.width);
    	size.width = Math.max(size.width, center.width + east.width + west.width);
    	size.height = Math.max(size.height, north.height + east.height + south.height);
    	size.height = Math.max(size.height, north.height + center.height + south.height);
    	size.height = Math.max(size.height, north.height + west.height + south.height);
    	size.width += insets.left + insets.right;
    	size.height += insets.top + insets.bottom;
    	
    	return size;
    }
    
    @Override
    public void layoutContainer(Container parent) {

    	Insets insets = parent.getInsets();
    	int left = insets.left;  
    	int top = insets.top;  
    	int right = parent.getWidth() - insets.right;
    	int bottom = parent.getHeight() - insets.bottom;  
    	int width = right - left;
    	
    	// north
    	Rectangle north = new Rectangle(left, top, 0, 0);
    	if (componentsAvailable(BorderLayout2.North)) {
    		// Unbounded height lets north wrap into as many rows as needed; the returned rectangle
    		// reports the space actually used.
    		north = layoutHorizontal(this.north, new Rectangle(left, top, width, Integer.MAX_VALUE)); 
    	}
    	// North and the regions below it start one vgap beneath the north bounds.
    	int stop = componentsAvailable(BorderLayout2.North) ? north.y + north.height + vgap : top;
    	
    	// south
    	Rectangle south = new Rectangle(left, stop, 0, 0);
    	if (componentsAvailable(BorderLayout2.South)) {
    		south = layoutHorizontal(this.south, new Rectangle(left, stop, width, Integer.MAX_VALUE));
    		// South is first laid out directly under north and then shifted down. yDiff moves it
    		// flush with the bottom edge; with a visible center the shift is at least the center's
    		// minimum height plus vgap, so south may be pushed past the bottom to keep room for
    		// the center.
    		int yDiff = bottom - south.height - south.y;
    		int yOffset = componentsAvailable(BorderLayout2.Center) ? Math.max(center.getMinimumSize().height + vgap, yDiff) : yDiff;
    		for(Component c : this.south) {
    			c.setLocation(c.getLocation().x, c.getLocation().y + yOffset);
    		}
    	}

    	// east
    	int etop = componentsAvailable(BorderLayout2.North) ? north.y + north.height + vgap : top;
    	Rectangle east = new Rectangle(left, etop, 0, 0);
    	if (componentsAvailable(BorderLayout2.East)) { 
    		int ebottom = componentsAvailable(BorderLayout2.South) ? bottom - south.height - vgap : bottom;			    	
	    	// East gets unbounded width so its components can wrap into further columns, and its
	    	// height is limited to the band between north and south.
	    	east = layoutVertical(this.east, new Rectangle(left, etop, Integer.MAX_VALUE, ebottom - etop));
    	}

    	// west
    	int wleft = componentsAvailable(BorderLayout2.East) ? east.x + east.width + hgap : left;
    	int wtop = componentsAvailable(BorderLayout2.North) ? north.y + north.height + vgap : top;
    	Rectangle west = new Rectangle(wleft, wtop, 0, 0); 
    	if (componentsAvailable(BorderLayout2.West)) { 
    		int wbottom = componentsAvailable(BorderLayout2.South) ? bottom - south.height - vgap : bottom;			    	
	    	west = layoutVertical(this.west, new Rectangle(wleft, wtop, Integer.MAX_VALUE, wbottom - wtop));
    		// West is laid out at wleft and then shifted right so its right edge meets the
    		// container edge, or further if the center's minimum width plus hgap demands it.
    		int xDiff = right - west.width - west.x;
    		int xOffset = componentsAvailable(BorderLayout2.Center) ? Math.max(center.getMinimumSize().width + hgap, xDiff) : xDiff;
    		for(Component c : this.west) {
    			c.setLocation(c.getLocation().x + xOffset, c.getLocation().y);
    		}
    	}
    	
    	// center
    	if (componentsAvailable(BorderLayout2.Center)) {
    		// The center takes whatever rectangle remains between the four regions, each separated
    		// by one gap; it may get a negative size when the surrounding regions overflow.
    		int cleft = componentsAvailable(BorderLayout2.East) ? east.x + east.width + hgap : left;
    		int ctop = componentsAvailable(BorderLayout2.North) ? north.y + north.height + vgap : top;
    		int cright = componentsAvailable(BorderLayout2.West) ? right - west.width - hgap : right;
    		int cbottom = componentsAvailable(BorderLayout2.South) ? bottom - south.height - vgap : bottom;
    		
    		center.setBounds(cleft, ctop, cright - cleft, cbottom - ctop);
    	}
    }

    /*
     * Returns the layout bounds.
     */
    private Rectangle layoutHorizontal(List<Component> list, Rectangle r) {
    	// Width and height in the result are measured relative to r.x and r.y, while rows are
    	// placed from r.y onward.
    	Rectangle layoutBounds = new Rectangle(r.x, r.y, 0, 0);  
    	if (list != null) {
        	int top = r.y;
        	int left = r.x;
        	int right = r.x + r.width;
        	int maxHeightInRow = 0;
        	int availWidth = right - left;
        	List<Component> row = new ArrayList<Component>();
        
        	for(int i=0; i<list.size(); i++) {
		    	Component c = list.get(i);
		    	if (c.isVisible()) {
		    		int prefHeight = c.getPreferredSize().height;
		    		int prefWidth = getComponentWidth(list, i, availWidth);
		    		
		    		c.setBounds(left, top, prefWidth, prefHeight);	
		    		// The gap is omitted only after the final list entry, so a hidden last entry
		    		// does not remove the gap of the visible one before it.
		    		left += prefWidth + (i < list.size()-1 ? hgap : 0);
		    		availWidth = right - left;
		    		maxHeightInRow = Math.max(maxHeightInRow, prefHeight);
		    		row.add(c);
		    		
		    		// next component can only be placed to right if there is enough space 
		    		// and the next component is not a line break element
		    		if (i == list.size()-1 || getComponentWidth(list, i+1, availWidth) > availWidth || isLineBreak(list.get(i+1))) {
		    			
		    			for(Component crow : row) {	// vertically align components in row
		    				// Integer halving centers each component on the tallest in its row; an
		    				// odd difference rounds toward the top.
		    				crow.setLocation(crow.getLocation().x, top + maxHeightInRow / 2 - crow.getBounds().height / 2);
		    			}
		    			
		    			layoutBounds.width = Math.max(layoutBounds.width, c.getBounds().x + c.getBounds().width - r.x);
		    			// Here top is absolute, so r.y is subtracted to keep the height relative.
		    			layoutBounds.height = Math.max(layoutBounds.height, top - r.y + maxHeightInRow + (i < list.size()-1 ? vgap : 0));
		    			
		    			// begin new row
		    			left = r.x;
		    			// Every new row begins one vgap below the tallest component of the
		    			// previous row.
		    			top += maxHeightInRow + vgap;
		    			availWidth = right - left;
		    			maxHeightInRow = 0;
		    			row.clear();
		    		}
		    	}
        	}
    	}
    	
    	return layoutBounds;
    }

    /*
     * Returns the layout bounds.
     */
    private Rectangle layoutVertical(List<Component> list, Rectangle r) {
    	int top = r.y;
    	int left = r.x;
    	int bottom = r.y + r.height;
    	Rectangle bounds = new Rectangle();;
    	bounds.x = left;
    	bounds.y = top;
    	
    	if (list != null) {
        	int maxWidthInCol = 0;
        	int availHeight = bottom - top;
        	List<Component> col = new ArrayList<Component>();
	        
        	for(int i=0; i<list.size(); i++) {
		    	Component c = list.get(i);
		    	if (c.isVisible()) {
		    		int prefWidth = c.getPreferredSize().width;
	    			int prefHeight = getComponentHeight(list, i, availHeight);
		    		
		    		c.setBounds(left, top, prefWidth, prefHeight);
		    		// Column counterpart of layoutHorizontal: components stack downward and a
		    		// column wraps to the right once the next one would exceed the available
		    		// height.
		    		top += prefHeight + (i < list.size()-1 ? vgap : 0);
		    		availHeight = bottom - top;
		    		maxWidthInCol = Math.max(maxWidthInCol, prefWidth);
		    		col.add(c);
		    		
		    		// next component can only be placed below if there is enough space
		    		// and the next component is not a line break element
		    		if (i == list.size()-1 || getComponentHeight(list, i+1, availHeight) > availHeight || isLineBreak(list.get(i + 1))) {
		    			
		    			for(Component ccol : col) { 	// align components in column
		    				ccol.setLocation(left + maxWidthInCol / 2 - ccol.getBounds().width / 2, ccol.getLocation().y);
		    			}
		    			
		    			bounds.height = Math.max(bounds.height, c.getBounds().y + c.getBounds().height - r.y);
		    			// Width is measured relative to r.x, like the height relative to r.y.
		    			bounds.width = Math.max(bounds.width, left - r.x + maxWidthInCol);
		    			
		    			// begin new col
		    			top = r.y;
		    			// Only left advances for the next column; availHeight is not reset and
		    			// keeps the value from the end of the previous column.
		    			left += maxWidthInCol + hgap;
		    			maxWidthInCol = 0;
		    			col.clear();
		    		}
		    	}
	        }
    	}
    	
    	return bounds;
    }
    
    /*
     * Returns the preferred width, including filling.
     */
    private int getComponentWidth(List<Component> list, int i, int availWidth) {
    	Component c = list.get(i);
    	
		if (!isFiller(c)) {
			return c.getPreferredSize().width;
		}
		
		int j = i+1;
		// A filler claims at least its minimum width and otherwise an equal share of the space
		// left after the following components of the same row. Followers count as fillers at
		// minimum width and others at preferred width, each with one hgap.
		int width = c.getMinimumSize().width;
		int followUpWidth = 0;
		int followUpFiller = 0;

		while (j < list.size()) {
	    	Component next = list.get(j);
	    	if (next.isVisible()) {
	    		if (isLineBreak(next)) {
	    			break;
	    		}
		    	
	    		int cwidth = isFiller(next) ? next.getMinimumSize().width : next.getPreferredSize().width;
	    		
	    		// Scanning stops at the first follower that would not fit, since that one starts a
	    		// new row and must not shrink this row's share.
	    		if (width + followUpWidth + cwidth + hgap > availWidth) {
	    			break;
	    		}
	    		
		    	followUpWidth += cwidth + hgap;
		    	if (isFiller(next)) {
		    		followUpFiller++;
		    	}
	    	}
	    	j++;
		}
		
		// Example: availWidth 300, one following filler of minimum 20 and one plain component of
		// 80 with hgap 5 give followUpWidth 110 and two fillers, so this filler gets (300-110)/2 =
		// 95.
		int fillWidth = (availWidth - followUpWidth) / (followUpFiller + 1);
		
		return Math.max(width, fillWidth);
    }

    /*
     * Returns the preferred height, including filling.
     */
    private int getComponentHeight(List<Component> list, int i, int availHeight) {
    	Component c = list.get(i);
    	
		if (!isFiller(c)) {
			return c.getPreferredSize().height;
		}
		
		int j = i+1;
		int height = c.getMinimumSize().height;
		int followUpHeight = 0;
		int followUpFiller = 0;
		
		while (j < list.size()) {
			Component next = list.get(j);
			
			if (next.isVisible()) {
				if (isLineBreak(next)) {
					break;
				}

				// Same share computation as getComponentWidth along the vertical axis with vgap.
				int cheight = isFiller(next) ? next.getMinimumSize().height : next.getPreferredSize().height; 
				
	    		if (height + followUpHeight + cheight + vgap > availHeight) {
	    			break;
	    		}
	    		
				followUpHeight += cheight + vgap;
				if (isFiller(next)) {
					followUpFiller++;
				}
			}
			j++;
		}

		int fillHeight =  (availHeight - followUpHeight) / (followUpFiller + 1);
		
		return Math.max(height, fillHeight);
    }

    private boolean componentsAvailable(String alignment) {
    	if (BorderLayout2.North.equals(alignment)) {
			return containsVisibleComponent(this.north);

    	} else if (BorderLayout2.South.equals(alignment)) {
			return containsVisibleComponent(this.south);

    	} else if (BorderLayout2.East.equals(alignment)) {
			return containsVisibleComponent(this.east);
			
    	} else if (BorderLayout2.West.equals(alignment)) {
			return containsVisibleComponent(this.west);
			
    	} else if (BorderLayout2.Center.equals(alignment)) {
    		// Center is treated as present when visible, even if it is a line break.
    		return this.center != null && this.center.isVisible();
    	}
    	
    	return false;
    }
    
    private boolean isFiller(Component c) {
    	return this.filler != null && this.filler.contains(c);
    }

    private boolean isLineBreak(Component c) {
    	return c instanceof LineBreak;
    }
    
    private boolean containsVisibleComponent(List<Component> list) {
    	if (list != null) {
	    	for(Component c : list) {
	    		// Line breaks never count as content, so a region holding only breaks or hidden
	    		// components takes no space and adds no gap.
	    		if (c.isVisible() && !isLineBreak(c)) {
	    			return true;
	    		}
	    	}
    	}
    	
    	return false;
    }
    
    private void addComponent(Component c, String alignment, boolean fill) {
    	if (BorderLayout2.Center.equals(alignment)) {
    		// Center holds a single component; a later center add replaces the earlier one, and
    		// removeComponent clears it when that component is removed.
    		this.center = c;
    		
    	} else {
        	if (BorderLayout2.North.equals(alignment)) {
        		this.north = addToList(this.north, c);
        	
        	} else if (BorderLayout2.South.equals(alignment)) {
        		this.south = addToList(this.south, c);
        	
        	} else if (BorderLayout2.East.equals(alignment)) {
        		this.east = addToList(this.east, c);
        	
        	} else if (BorderLayout2.West.equals(alignment)) {
        		this.west = addToList(this.west, c);
        	}
        	
        	if (fill) {
        		// Fill is recorded in a separate list shared by all regions, so the flag follows
        		// the component rather than the region.
        		this.filler = addToList(this.filler, c);
        	}
    	}
    }
    
    private void removeComponent(Component c) {
    	this.north = removeFromList(this.north, c);
    	this.south = removeFromList(this.south, c);
    	this.east = removeFromList(this.east, c);
    	this.west = removeFromList(this.west, c);
    	this.filler = removeFromList(this.filler, c);
    	if (this.center == c) this.center = null;
    }
    
    private List<Component> addToList(List<Component> list, Component c) {
    	if (list == null) {
    		list = new ArrayList<Component>();
    	}
    	
    	// Re-adding a component already in the list leaves its original position unchanged.
    	if (!list.contains(c)) {
    		list.add(c);
    	}
    	
    	return list;
    }
    
    private List<Component> removeFromList(List<Component> list, Component c) {
    	if (list != null) {
    		list.remove(c);
    		
    		if (list.isEmpty()) {
    			// Empty lists are reset to null so every region check can treat null as empty.
    			list = null;
    		}
    		
    	}
    	
    	return list;
    }
    
    @SuppressWarnings("serial")
	private static class LineBreak extends JComponent {
    }

}
