/*
 * Lays out toolbars in rows (at most two once a drag is dropped) and lets the user move a toolbar
 * by dragging its drag area or narrow it by dragging its resize area. Each Toolbar keeps its row,
 * position, anchor and preferred width in its model's layout constraint; addImpl supplies a
 * constraint when one is missing, and the layout reads these constraints. Two mouse adapters
 * registered on this container track hover state in mouseMoved, then run press, drag and release
 * through start, handle and finish methods. Those methods call back into the private move and
 * resize helpers, which rewrite constraints and revalidate. A model listener revalidates and
 * repaints whenever a toolbar's constraint changes, and updateSize derives the preferred height
 * from the highest row in use.
 */
package com.renvorio.pacs.impaxee.toolbar;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.impl.PActionIconFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The toolbar container occupies an horizontal space and places the installed
 * toolbars within it. Basic functionalities like drag and drop repositioning
 * and resizing of toolbars are managed by this class and its helper classes:
 * {@link ToolbarDragHandler} and {@link ToolbarResizeHandler}.
 * 
 */
@SuppressWarnings("serial")
public class ToolbarContainer extends JPanel
{

    /**
     * Width in pixels of the bar painted where a dragged toolbar would land.
     */
    private static final int DROP_INDICATOR_WIDTH = GUI.getScaledDiagnosticInt(4);
    /**
     * Height of one row, the large icon height plus scaled padding; used by the layout, by row
     * hit-tests and by the preferred-size calculation.
     */
    private static final int ROW_HEIGHT = PActionIconFactory.LARGE_ICON_HEIGHT + GUI.getScaledDiagnosticInt(10);
    /**
     * Horizontal gap between toolbars in a row; it is also added to each snap candidate when
     * finding drop positions.
     */
    private static final int HORZ_ROW_GAP = GUI.getScaledDiagnosticInt(12);
    /**
     * Vertical gap between rows, so one row step is ROW_HEIGHT + VERT_ROW_GAP.
     */
    private static final int VERT_ROW_GAP = GUI.getScaledDiagnosticInt(2);
    
    /**
     * Limits dropped toolbars to row indices 0 and 1: moveToolbarToRow clamps the target row, and
     * dragToolbar only grows the container while fewer rows than this are in use.
     */
    private static final int MAX_NUMBER_OF_ROWS = 2;

	private ToolbarDragHandler dragHandler;
    private ToolbarResizeHandler resizeHandler;
	private ToolbarModelHandler toolbarModelHandler;

	/**
	 * Editing flag that setEditing also forwards to the toolbars.
	 */
	private boolean editing = false;
    
    public ToolbarContainer ()
	{
		super();
		
		// The model listener is created before anything can be added, because addImpl attaches it
		// to every toolbar added.
		toolbarModelHandler = new ToolbarModelHandler();
		
        dragHandler = new ToolbarDragHandler();
        resizeHandler = new ToolbarResizeHandler();
        // Both handlers listen to the same container events and keep separate state, so a press
        // starts a drag or a resize depending on which hover flag mouseMoved set.
        dragHandler.register(this);
        resizeHandler.register(this);
        
        // With this layout installed, addImpl replaces caller constraints with row/position
        // constraints; with any other layout they pass through unchanged.
        setLayout(new ToolbarContainerLayout(ROW_HEIGHT, HORZ_ROW_GAP, VERT_ROW_GAP));
        setBorder(BorderFactory.createEtchedBorder());
    }
    
    /**
     * Counts rows as the highest row index plus one, so an empty container still reports one row
     * and unused lower rows are included.
     */
    public int getNumberOfRows ()
    {
        return getLastRow() + 1;
    }
    
    public List<Toolbar> getToolbars ()
    {
        List<Toolbar> toolbars = new ArrayList<>();
        for (Component c : getComponents())
        {
            if (c instanceof Toolbar)
            {
                toolbars.add((Toolbar)c);
            }
        }
        // Sorts left to right by current x; ties return 1 rather than 0. Callers rely on this
        // order, e.g. findNearestDropBounds takes the last toolbar of a row as the rightmost one.
        Collections.sort(toolbars, new Comparator<Toolbar>() {
            public int compare(Toolbar toolbar1, Toolbar toolbar2) {
                int x1 = toolbar1.getLocation().x;
                int x2 = toolbar2.getLocation().x;
                int cvalue = Integer.compare(x1, x2);
                return (cvalue != 0) ? cvalue : 1;
            }
        });
        return toolbars;
    }
    
    @Override
    public void paint(Graphics g)
    {
        // Children are painted first so the drag feedback is drawn over them.
        super.paint(g);
        
        // The caller's color is saved here and restored at the end so the overlays do not change
        // it.
        Color c = g.getColor();

        // Both getters return null outside a drag and while the drag is an in-row shift, so no
        // overlay is painted then.
        Rectangle dropBounds = dragHandler.getNearestDropBounds();
        Rectangle dragBounds = dragHandler.getDragBounds();
        if (dropBounds != null) {
            g.setColor(getDropIndicatorColor());
            // The indicator is inset 2 pixels at top and bottom of the row; with a row height of
            // 42 the bar is 38 pixels high starting at y + 2.
            g.fillRoundRect(dropBounds.x, dropBounds.y + 2, DROP_INDICATOR_WIDTH, dropBounds.height - 4, 2, 2);
        }
        if (dragBounds != null) {
            Graphics2D g2d;
                if(g instanceof Graphics2D) 
                {
                    g2d = (Graphics2D)g;
                } 
                else 
                {
                    g2d = (Graphics2D)g.create();
                }  
                // A 1 pixel stroke with 3 pixel dashes and gaps outlines where the dragged toolbar
                // currently follows the pointer.
                BasicStroke dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float [] {3.0f}, 0.0f);                    
                g2d.setColor(getDragOutlineColor());
                g2d.setStroke(dashed);
                g2d.drawRoundRect(dragBounds.x, dragBounds.y, dragBounds.width, dragBounds.height, 10, 10);
        }
    	
        g.setColor(c);
    }
    
    @Override
    public void remove(int index)
    {
    	// The listener is detached before removal so later constraint changes of the removed
    	// toolbar no longer revalidate this container.
    	Component c = getComponent(index);
    	if (c instanceof Toolbar)
    		((Toolbar)c).getModel().removeModelListener(toolbarModelHandler);
    	
    	super.remove(index);
    	
        // update the size of the toolbar container
        updateSize();
    }
    
    @Override
    public void removeAll()
    {
        super.removeAll();
        
        // update the size of the toolbar container
        updateSize();
    }
    
    public boolean isEditing()
	{
		return editing;
	}
	
	public void setEditing(boolean editing)
	{
		// Only toolbars present at this call receive the flag; addImpl does not pass it to
		// toolbars added later.
		this.editing = editing;
		
		for (Toolbar toolbar : getToolbars())
			toolbar.setEditing(editing);
	}
	
	/**
	 * Returns 0 when there are no toolbars, so the result is never negative.
	 */
	private int getLastRow ()
    {
        int lastRow = 0;
        for (Toolbar toolbar : getToolbars())
        {
            int row = toolbar.getModel().getLayoutConstraint().getRow();
            if (row > lastRow)
            {
                lastRow = row;
            }
        }
        return lastRow;
    }

    private int getRowAt (int y)
    {
        // Integer division maps y to a row by the row step; with top inset 2, ROW_HEIGHT 42 and
        // gap 2, y = 50 gives 48 / 44 = 1, and the gap below a row counts as part of that row.
        return (y - getInsets().top) / (ROW_HEIGHT + VERT_ROW_GAP);
    }

    private Rectangle getRowBounds (int row)
    {
        Insets insets = getInsets();
        Rectangle bounds = new Rectangle();
        bounds.x = insets.left;
        bounds.y = insets.top + row * (ROW_HEIGHT + VERT_ROW_GAP);
        // Width is the container width minus the right inset; findNearestDropBounds treats it as
        // the rightmost usable x.
        bounds.width = getWidth() - insets.right;
        bounds.height = ROW_HEIGHT;
        return bounds;
    }
    
    private List<Toolbar> getToolbarsInRow (int row)
    {
        // Keeps the left-to-right order of getToolbars, so the last element is the rightmost
        // toolbar of the row.
        List<Toolbar> toolbars = new ArrayList<>();
        for (Toolbar toolbar : getToolbars())
        {
            if (toolbar.getModel().getLayoutConstraint().getRow() == row)
            {
                toolbars.add(toolbar);
            }
        }
        return toolbars;
    }

    private ToolbarContainerLayoutConstraint checkToSetLayoutConstraint (Toolbar toolbar)
    {
    	// A toolbar without a constraint gets one at the end of the last row, and it is stored in
    	// the model so later reads find it.
    	ToolbarContainerLayoutConstraint layoutConstraint = toolbar.getModel().getLayoutConstraint();
        if (layoutConstraint == null)
        {
        	layoutConstraint = createBottomRightLayoutConstraint();
        	toolbar.getModel().setLayoutConstraint(layoutConstraint);
        }
        return layoutConstraint;
    }

    private ToolbarContainerLayoutConstraint createBottomRightLayoutConstraint ()
    {
        // Places a new component just right of the rightmost one in the last row; with positions
        // 0.0 and 0.5 there, the new position is 0.51, and on an empty row it is 0.01.
        int maxRow = getLastRow();
        double maxPos = 0.0;
        if (maxRow >= 0)
        {
            Collection<Toolbar> toolbarsInLastRow = getToolbarsInRow(maxRow);
            for (Toolbar t : toolbarsInLastRow)
            {
                double pos = t.getModel().getLayoutConstraint().getPosition();
                if (pos > maxPos)
                {
                    maxPos = pos;
                }
            }

        }
        return ToolbarContainerLayoutConstraint.create(maxRow, maxPos + 0.01, -1, ToolbarContainerLayoutConstraint.Anchor.left);
    }

    @Override
    protected final void addImpl(Component comp, Object constraints, int index)
    {
    	if ( getLayout() instanceof ToolbarContainerLayout )
    	{
	        // Under this layout the constraints argument is ignored; toolbars keep or get their
	        // stored constraint.
	        ToolbarContainerLayoutConstraint toUse = null;
	        
	        if (comp instanceof Toolbar)
	            toUse = checkToSetLayoutConstraint((Toolbar) comp);
	        else
	            toUse = createBottomRightLayoutConstraint();
	        
	        super.addImpl(comp, toUse, index);
    	}
    	else
    	{
    		super.addImpl(comp, constraints, index);
    	}
    	
    	// The listener is attached under any layout, matching the unconditional detach in
    	// remove(int).
    	if (comp instanceof Toolbar)
    		((Toolbar)comp).getModel().addModelListener(toolbarModelHandler);
    	
    	// A new toolbar can open a new row, so the preferred height is recomputed.
    	updateSize();
    }
    
    /**
     * Listens to each added toolbar model but only reacts to layout constraint changes; action
     * changes are ignored here.
     */
    private class ToolbarModelHandler implements ToolbarModel.IToolbarModelListener
    {

		@Override
		public void actionsChanged(ToolbarModel model, Collection<ToolbarAction> actions) {}

		@Override
		public void actionChanged(ToolbarAction action, ToolbarModel model) {}

		@Override
		public void actionAdded(ToolbarModel model, ToolbarAction action) {}

		@Override
		public void actionRemoved(ToolbarModel model, ToolbarAction action) {}

		@Override
		public void actionMoved(ToolbarModel model, ToolbarAction action, int index) {}

		@Override
		public void layoutConstraintChanged(ToolbarModel model)
		{
			// Revalidation makes the layout read the changed constraint; repaint refreshes the
			// result.
			revalidate();
	        repaint();
		}
    	
    }

    private Color getDropIndicatorColor ()
    {
        // The drop indicator uses a brighter shade of the outline color so the two are told apart.
        Color c = getDragOutlineColor();
        return c.brighter();
    }

    private Color getDragOutlineColor ()
    {
        // Falls back through two UIManager keys and finally to white, so the result is never null.
        Color c = UIManager.getColor("ToolBar.foreground");
        if (c == null)
        {
            c = UIManager.getColor("controlText");
        }
        if (c == null)
        {
            c = Color.WHITE;
        }
        return c;
    }

    /**
     * Height is insets + rows * ROW_HEIGHT + (rows - 1) * gap; for two rows, insets 2 + 2, height
     * 42 and gap 2 this gives 4 + 84 + 2 = 90. The width of 100 is a fixed value, so the real
     * width comes from the parent's layout.
     */
    private void updateSize ()
    {
        int nRows = getNumberOfRows();
        setPreferredSize(new Dimension(100, getInsets().top + getInsets().bottom + nRows * ROW_HEIGHT + (nRows - 1) * VERT_ROW_GAP));
    }
    
    /**
     * Compares against the current component width and writes the preferred width only when a
     * constraint exists, then relays out.
     */
    private void resizeToolbar (Toolbar toolbar, int newWidth)
    {
        int oldWidth = toolbar.getWidth();
        if (oldWidth != newWidth)
        {
            ToolbarContainerLayoutConstraint constraint = toolbar.getModel().getLayoutConstraint();
            if (constraint != null)
            {
                constraint.setPreferredWidth(newWidth);
                revalidate();
                repaint();
            }
        }
    }
    
    /**
     * Computes the drop target for a drag at (x, y): a zero-width rectangle at a snapped x in the
     * row under y, or the toolbar's own bounds when that row cannot take it or has no room after
     * its last toolbar. dragToolbar copies the result, and finishDraging later passes its x and y
     * to moveToolbarToRow.
     */
    private Rectangle findNearestDropBounds (Toolbar toolbar, int x, int y)
    {
        int xDrop = -1;
        
        int targetRow = getRowAt(y);
        int sourceRow = toolbar.getModel().getLayoutConstraint().getRow();
        // A foreign row is accepted only if the layout reports the toolbar fits; its own row is
        // always accepted.
        if (targetRow == sourceRow || ((ToolbarContainerLayout) getLayout()).fitsIntoRow(ToolbarContainer.this, toolbar, targetRow))
        {
            Rectangle rowBounds = getRowBounds(targetRow);
            
            Collection<Integer> xCandidates = new ArrayList<>();
            // Snap candidates are the row start 0 and the point just past each toolbar's right
            // edge plus the gap.
            xCandidates.add(0);
            List<Toolbar> toolbarsOnRow = getToolbarsInRow(targetRow);
            for (Toolbar tb : toolbarsOnRow)
            {
                xCandidates.add(tb.getLocation().x + tb.getWidth() + HORZ_ROW_GAP - 1);
            }
            // The first candidate within the tolerance wins, in left-to-right order; a toolbar at
            // x = 10 with width 100 and gap 12 gives candidate 121, so x = 140 snaps to 121 (19
            // away) while x = 160, matching no candidate, stays 160.
            int tolerance = GUI.getScaledDiagnosticInt(30);
            for (Integer candidate : xCandidates)
            {
                if (x >= candidate - tolerance && x <= candidate + tolerance)
                {
                    xDrop = candidate;
                    break;
                }
            }
            // No candidate matched, so the raw pointer x is used.
            if (xDrop < 0)
            {
                xDrop = x;
            }
            
            // make sure that the toolbar drag thumb can get dropped in the container
            int rightmostPossibleX = rowBounds.width - Toolbar.DRAG_THUMB_WIDTH;
            // For example, with a row width of 800 and a thumb 10 pixels wide, any drop x above
            // 790 becomes 790.
            xDrop = Math.min(xDrop, rightmostPossibleX);
            
            Toolbar lastToolbar = (!toolbarsOnRow.isEmpty() ? toolbarsOnRow.get(toolbarsOnRow.size() - 1) : null);
            if (lastToolbar != null)
            {
                int lastToolbarX = lastToolbar.getLocation().x;
                // If the drop lands at or after the last toolbar and that toolbar, plus the gap,
                // already ends beyond the limit, there is no room after it and the toolbar's
                // current bounds are returned, meaning no move.
                if (xDrop >= lastToolbarX && lastToolbarX + lastToolbar.getWidth() + HORZ_ROW_GAP - 1 > rightmostPossibleX)
                {
                    return toolbar.getBounds();
                }
            }
            
            // Zero width marks a position rather than an area; the height fills the row so paint
            // draws a full-height indicator.
            return new Rectangle(xDrop, rowBounds.y, 0, rowBounds.height);
        }
        
        return toolbar.getBounds();
    }
    
    /**
     * Commits a drop at (x, y) taken from the drop indicator: the layout computes new bounds for
     * the target row's toolbars with this toolbar inserted at x, and those bounds are written back
     * as constraint positions and widths.
     */
    private void moveToolbarToRow (Toolbar toolbar, int x, int y)
    {
    	ToolbarContainerLayoutConstraint layoutConstraint = toolbar.getModel().getLayoutConstraint();
    	
        int sourceRow = toolbar.getModel().getLayoutConstraint().getRow();
        // Row indices above 1 are clamped; a y in the third row step gives 2, which becomes 1.
        int targetRow = Math.min(MAX_NUMBER_OF_ROWS-1, getRowAt(y));
        
        Collection<Toolbar> toolbarsInRow = getToolbarsInRow(targetRow);
        // Snapshot of current bounds in the target row, handed to the layout as the starting
        // arrangement.
        Map<Toolbar, Rectangle> boundsMap = new HashMap<>();
        for (Toolbar tb : toolbarsInRow)
        {
            boundsMap.put(tb, tb.getBounds());
        }
        
        Map<? extends Component, Rectangle> updatedBoundsMap = null;
        if (sourceRow == targetRow)
        {
            // Both branches make the same layout call; when rows differ the toolbar's row is
            // changed only after it, so moveToRow still sees the old row.
            updatedBoundsMap = ((ToolbarContainerLayout) getLayout()).moveToRow(ToolbarContainer.this, toolbar, boundsMap, targetRow, x);
        }
        else
        {
            updatedBoundsMap = ((ToolbarContainerLayout) getLayout()).moveToRow(ToolbarContainer.this, toolbar, boundsMap, targetRow, x);
            layoutConstraint.setRow(targetRow);
        }
         
        // update layout constraints
        Insets insets = getInsets();
        // Each new bound becomes a position relative to the left inset, adjusted by anchor: left
        // stores the left edge, center the midpoint, right the right edge; x = 112, width 80,
        // inset 2 and center anchor give 110 + 40 = 150.
        for (Map.Entry<? extends Component, Rectangle> me : updatedBoundsMap.entrySet())
        {
        	ToolbarContainerLayoutConstraint constraint = ((Toolbar) me.getKey()).getModel().getLayoutConstraint();
            int newPos = me.getValue().x - insets.left;
            int newWidth = me.getValue().width;
            if (constraint.getPreferredPosition() != newPos)
            {
            	ToolbarContainerLayoutConstraint.Anchor anchor = constraint.getAnchor();
                if (ToolbarContainerLayoutConstraint.Anchor.center.equals(anchor))
                    newPos += newWidth / 2;
                else if (ToolbarContainerLayoutConstraint.Anchor.right.equals(anchor))
                    newPos += newWidth;

                constraint.setPreferredPosition(newPos);
            }

            // A width is stored only when it is below the toolbar's preferred width, so a toolbar
            // laid out at full width keeps its existing preferred-width setting.
            if (constraint.getWidth() != newWidth)
            {
                if (newWidth < me.getKey().getPreferredSize().width)
                    constraint.setPreferredWidth(newWidth);
            }
        }
        
        revalidate();
        repaint();
    }
    
    /**
     * Shifts a toolbar within its row by distance pixels and returns how far the layout actually
     * moved it; moveLeft or moveRight gets the bounds snapshot, and the new positions are read
     * back from that same map.
     */
    private int moveToolbarInRow (Toolbar toolbar, int distance, boolean toLeft)
    {
        Collection<Toolbar> toolbarsInRow = getToolbarsInRow(toolbar.getModel().getLayoutConstraint().getRow());
        Map<Toolbar, Rectangle> boundsMap = new HashMap<>();
        for (Toolbar tb : toolbarsInRow)
        {
            boundsMap.put(tb, tb.getBounds());
        }

        int movedDistance = toLeft? 
        		((ToolbarContainerLayout) getLayout()).moveLeft(ToolbarContainer.this, toolbar, boundsMap, distance, true) :
        		((ToolbarContainerLayout) getLayout()).moveRight(ToolbarContainer.this, toolbar, boundsMap, distance, true);
        // Zero means the move was blocked; constraints stay untouched and handleDraging then
        // leaves in-row mode.
        if (movedDistance > 0)
        {
            // update constraints
            Insets insets = getInsets();
            // Same anchor-based conversion of bounds into constraint values as in
            // moveToolbarToRow.
            for (Map.Entry<Toolbar, Rectangle> me : boundsMap.entrySet())
            {
            	ToolbarContainerLayoutConstraint constraint = me.getKey().getModel().getLayoutConstraint();
                int newPos = me.getValue().x - insets.left;
                int newWidth = me.getValue().width;
                if (constraint.getPreferredPosition() != newPos)
                {
                	ToolbarContainerLayoutConstraint.Anchor anchor = constraint.getAnchor();
                    if (ToolbarContainerLayoutConstraint.Anchor.center.equals(anchor))
                        newPos += newWidth / 2;
                    else if (ToolbarContainerLayoutConstraint.Anchor.right.equals(anchor))
                        newPos += newWidth;

                    constraint.setPreferredPosition(newPos);
                }

                if (constraint.getWidth() != newWidth)
                {
                    if (newWidth < me.getKey().getPreferredSize().width)
                        constraint.setPreferredWidth(newWidth);
                }
            }
            revalidate();
            repaint();
        }
        
        return movedDistance;
    }
    
    /**
     * A helper class which oversees drag & drop repositioning of toolbars
     * within the container via their drag areas.
     */
    private static class ToolbarDragHandler extends MouseAdapter
    {

        /**
         * canStartDraging is set while the pointer is over a relocatable toolbar's drag area;
         * isDraging runs from press or first drag until release or a real exit.
         */
        private boolean canStartDraging = false;
        private boolean isDraging = false;
        
        /**
         * nearestDropBounds is where the toolbar would land and supplies the x and y used by
         * finishDraging; dragBounds is the outline that follows the pointer.
         */
        private Rectangle nearestDropBounds;
        private Rectangle dragBounds;
        private int lastDragX;
        private int dragStartXOff;
        private int dragStartYOff;
        private int dragStartRow;
        /**
         * While true, paint feedback is hidden and pointer motion shifts the toolbar directly
         * through moveToolbarInRow.
         */
        private boolean dragInRow;
        
        private ToolbarContainer container;
        private Toolbar curToolbar;

        private Cursor dragCursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        
        
        /**
         * Re-registering first detaches the listeners from the previous container; passing null
         * leaves no listeners attached.
         */
        public void register (ToolbarContainer toolbarContainer)
        {
            if (container != null)
            {
                unregister();
            }
            container = toolbarContainer;
            if (container != null)
            {
                container.addMouseListener(this);
                container.addMouseMotionListener(this);
            }
        }
        
        public void unregister ()
        {
            if (container != null)
            {
                container.removeMouseListener(this);
                container.removeMouseMotionListener(this);
            }
        }
        
        public Rectangle getNearestDropBounds ()
        {
            return dragInRow ? null : nearestDropBounds;
        }
        
        public Rectangle getDragBounds ()
        {
            return dragInRow ? null : dragBounds;
        }
        
        
        @Override
        public void mouseExited(MouseEvent mE)
        {
            Component c = mE.getComponent();
            if (container == c)
            {
                // Exits onto a point still inside the container's inner rectangle are ignored;
                // only a real exit commits an active drag and clears hover state. Because the
                // rectangle starts at 1, points on x = 0 or y = 0 count as outside.
                Rectangle bounds = new Rectangle(1, 1, c.getWidth() - 1, c.getHeight() - 1);
                if (!bounds.contains(mE.getX(), mE.getY()))
                {
                    canStartDraging = false;
                    if (isDraging)
                    {
                        isDraging = false;
                        finishDraging(curToolbar, mE);
                    }
                    resetCursor();
                }
            }
        }
        
        @Override
        public void mouseReleased(MouseEvent mE)
        {
            // Releasing the button commits the drop at the current indicator.
            if (isDraging)
            {
                isDraging = false;
                finishDraging(curToolbar, mE);
            }
        }

        @Override
        public void mousePressed(MouseEvent mE)
        {
            // A press over a drag area starts the drag at once; mouseDragged also starts it if no
            // press was handled first.
            if (canStartDraging && !isDraging)
            {
                isDraging = true;
                startDraging(curToolbar, mE);
            }
        }
        
        @Override
        public void mouseDragged(MouseEvent mE)
        {
            if (canStartDraging || isDraging)
            {
                if (!isDraging)
                {
                    isDraging = true;

                    startDraging(curToolbar, mE);
                }
                else
                {
                    handleDraging(curToolbar, mE);
                }
            }
        }

        @Override
        public void mouseMoved(MouseEvent mE)
        {
            // Each toolbar's drag area is hit-tested in that toolbar's own coordinates, derived
            // from the screen point; the first match wins.
            for (Toolbar toolbar : container.getToolbars())
            {
                Point p = new Point(mE.getXOnScreen(), mE.getYOnScreen());
                SwingUtilities.convertPointFromScreen(p, toolbar);
                if (toolbar.getModel().isRelocatable() && toolbar.isInDragArea(p))
                {
                    canStartDraging = true;
                    curToolbar = toolbar;
                    setDragCursor();
                    return;
                }
            }
            // Hover state and cursor are reset only when previously set, so plain moves over empty
            // space do not keep resetting the cursor.
            if (canStartDraging || curToolbar != null)
            {
                canStartDraging = false;
                curToolbar = null;
                resetCursor();
            }
        }
        
        private void startDraging(Toolbar toolbar, MouseEvent mE)
        {
            Point p = new Point(mE.getXOnScreen(), mE.getYOnScreen());
            SwingUtilities.convertPointFromScreen(p, container);
            // Records the start row, the grab offset inside the toolbar and the last x; both
            // rectangles start at the toolbar's bounds, so the feedback begins on the toolbar
            // itself.
            dragStartRow = container.getRowAt(p.y);
            dragStartXOff = p.x - toolbar.getX();
            dragStartYOff = p.y - toolbar.getY();
            lastDragX = p.x;
            nearestDropBounds = new Rectangle(toolbar.getBounds());
            dragBounds = new Rectangle(toolbar.getBounds());
            
            container.repaint();
        }

        private void handleDraging (Toolbar toolbar, MouseEvent mE)
        {
            Point p = new Point(mE.getXOnScreen(), mE.getYOnScreen());
            SwingUtilities.convertPointFromScreen(p, container);
            
            // The pointer is converted to container coordinates before row lookup.
            int row = container.getRowAt(p.y);
            Rectangle rowBounds = container.getRowBounds(row);
            
            // inside the start row the toolbar is only shifted horizontally,
            // otherwise it is redocked
            if (dragInRow)
            {
                // In-row mode lasts only while the pointer stays inside the start row, and ends
                // for the rest of the drag once a shift is blocked.
                if (row == dragStartRow && rowBounds.contains(p.x, p.y))
                {
                    // determine the horizontal distance
                    int distance = Math.abs(p.x - lastDragX);
                    // The direction comes from the pointer delta; lastDragX 200 and p.x 185 give a
                    // 15 pixel move to the left.
                    if (distance > 0)
                    {
                    	dragInRow = container.moveToolbarInRow(toolbar, distance, (p.x < lastDragX)) > 0;
                    }
                }
                else
                {
                    dragInRow = false;
                }
            }
            
            // Outside in-row mode only the drop target is recomputed; nothing is moved until the
            // drag finishes.
            if (!dragInRow)
                dragToolbar(toolbar, p);

            lastDragX = p.x;
            // The outline keeps the grab offset; grabbed 20 pixels right of the toolbar's left
            // edge with the pointer at x = 300, the outline x is 280.
            dragBounds.x = p.x - dragStartXOff;
            dragBounds.y = p.y - dragStartYOff;
            container.revalidate();
            container.repaint();
        }
        
        /**
         * While fewer than two rows are in use, dragging within the bottom third of a row height
         * from the container's bottom edge adds one row step to the preferred height, opening room
         * for a second row; with ROW_HEIGHT 42 that zone is 14 pixels.
         */
        public void dragToolbar (Toolbar toolbar, Point p) {
        	
        	if(container.getNumberOfRows()< MAX_NUMBER_OF_ROWS) {
	        	int growingLimit = ROW_HEIGHT/3;
	            if (p.y >= (container.getHeight()-growingLimit) )
	            {
	            	container.setPreferredSize(new Dimension(100, container.getHeight()+ROW_HEIGHT+VERT_ROW_GAP));
	            }
        	}
            Rectangle bounds = container.findNearestDropBounds(toolbar, p.x, p.y);
            if(bounds != null) {
                // A copy is stored so the indicator does not follow later changes to the returned
                // rectangle.
                nearestDropBounds = new Rectangle(bounds.x,bounds.y,bounds.width,bounds.height);
            }
        }

        private void finishDraging(Toolbar toolbar, MouseEvent mE)
        {
            // In-row shifts have already been applied as they happened, so only a cross-row drag
            // is committed here.
            if (!dragInRow)
            {
                container.moveToolbarToRow(toolbar, nearestDropBounds.x, nearestDropBounds.y);
            }

            dragStartXOff = 0;
            dragStartYOff = 0;
            lastDragX = 0;
            nearestDropBounds = null;
            dragBounds = null;
            
            // Size is recomputed because the drop may have emptied a row or filled a new one.
            container.updateSize();
            container.revalidate();
            container.repaint();
        }
        
        private void resetCursor()
        {
            container.setCursor(Cursor.getDefaultCursor());
        }
        
        private void setDragCursor()
        {
            container.setCursor(dragCursor);
        }
    }
    
    /**
     * A helper class which oversees resizing of the toolbars by the user.
     */
    private static class ToolbarResizeHandler extends MouseAdapter
    {

        /**
         * canStartResizing is set while the pointer is over a resize area; isResizing runs from
         * press or first drag until release or exit.
         */
        private boolean canStartResizing = false;
        private boolean isResizing = false;
        
        /**
         * Start width and pointer x in toolbar coordinates; the new width is the start width plus
         * the pointer's horizontal delta.
         */
        private int resizeStartWidth;
        private int resizeStartX;
        
        private ToolbarContainer container;
        private Toolbar curToolbar;

        private Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        
        
        public void register (ToolbarContainer toolbarContainer)
        {
            if (container != null)
            {
                unregister();
            }
            container = toolbarContainer;
            if (container != null)
            {
                container.addMouseListener(this);
                container.addMouseMotionListener(this);
            }
        }
        
        public void unregister ()
        {
            if (container != null)
            {
                container.removeMouseListener(this);
                container.removeMouseMotionListener(this);
            }
        }
        
        
        @Override
        public void mouseExited(MouseEvent mE)
        {
            Component c = mE.getComponent();
            if (container == c)
            {
                Rectangle bounds = new Rectangle(1, 1, c.getWidth() - 1, c.getHeight() - 1);
                // Unlike the drag handler, an exit also ends resizing when the point is not over
                // any resize area, e.g. when the pointer enters a child toolbar.
                if (!bounds.contains(mE.getX(), mE.getY()) || findResizableToolbar(new Point(mE.getXOnScreen(), mE.getYOnScreen())) == null)
                {
                	canStartResizing = false;
                    if (isResizing)
                    {
                        isResizing = false;
                        finishResizing(curToolbar, mE);
                    }
                    resetCursor();
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent mE)
        {
        	if (isResizing)
            {
                isResizing = false;
                finishResizing(curToolbar, mE);
            }
        }

        @Override
        public void mousePressed(MouseEvent mE)
        {
        	if (canStartResizing && !isResizing)
            {
        		isResizing = true;
                startResizing(curToolbar, mE);
            }
        }
        
        @Override
        public void mouseDragged(MouseEvent mE)
        {
            if (canStartResizing || isResizing)
            {
                if (!isResizing)
                {
                    isResizing = true;
                    startResizing(curToolbar, mE);
                }
                else
                {
                    handleResizing(curToolbar, mE);
                }
            }
        }

        @Override
        public void mouseMoved(MouseEvent mE)
        {
            // The hover state follows the toolbar under the pointer whose resize area is hit;
            // leaving all areas clears it once.
            Toolbar toolbar = findResizableToolbar(new Point(mE.getXOnScreen(), mE.getYOnScreen()));
            if (toolbar != null)
            {
            	canStartResizing = true;
                curToolbar = toolbar;
                setResizeCursor();
            }
            else if (canStartResizing || curToolbar != null)
            {
            	canStartResizing = false;
                curToolbar = null;
                resetCursor();
            }
        }
        
        private Toolbar findResizableToolbar (Point p)
        {
            for (Toolbar toolbar : container.getToolbars())
            {
            	// A fresh copy per toolbar is needed because convertPointFromScreen overwrites the
            	// point it is given.
            	Point p2 = new Point(p.x,p.y);
                SwingUtilities.convertPointFromScreen(p2, toolbar);
				if (toolbar.getModel().isResizeable() && toolbar.isInResizeArea(p2))
                {
                    return toolbar;
                }
            }
            return null;
        }
        
        private void startResizing (Toolbar toolbar, MouseEvent mE)
        {
            Point p = new Point(mE.getXOnScreen(), mE.getYOnScreen());
            // Measured in toolbar coordinates, so later deltas are relative to the same toolbar.
            SwingUtilities.convertPointFromScreen(p, toolbar);
            resizeStartWidth = toolbar.getWidth();
            resizeStartX = (int) p.getX();
            
        }

        private void handleResizing (Toolbar toolbar, MouseEvent mE)
        {

            Point p = new Point(mE.getXOnScreen(), mE.getYOnScreen());
            SwingUtilities.convertPointFromScreen(p, toolbar);
            
            // calculate the new width from start and current point
            int distance = (int) (p.getX() - resizeStartX);
            // The width is clamped between minimum and preferred size; start 300, delta -50 gives
            // 250, and with a preferred width of 320 a delta of +40 gives 340, clamped to 320. A
            // toolbar can only be narrowed and widened back to its preferred width.
            int width = resizeStartWidth + distance;
            
            int minWidth = toolbar.getMinimumSize().width;
            int prefWidth = toolbar.getPreferredSize().width;
            if (width < minWidth)
            {
                width = minWidth;
            }
            if (width > prefWidth)
            {
                width = prefWidth;
            }
            
            // set the new width for the toolbar
            container.resizeToolbar(toolbar, width);
            
            // Relays out even when resizeToolbar found no change, so the displayed width follows
            // the stored constraint.
            container.revalidate();
        }
        
        private void finishResizing (Toolbar toolbar, MouseEvent mE)
        {
            // Only the start values are cleared; the last width stays in the toolbar's constraint.
            resizeStartWidth = 0;
            resizeStartX = 0;
        }
        
        private void resetCursor()
        {
            container.setCursor(Cursor.getDefaultCursor());
        }
        
        private void setResizeCursor()
        {
            container.setCursor(resizeCursor);
        }        
    }
}
