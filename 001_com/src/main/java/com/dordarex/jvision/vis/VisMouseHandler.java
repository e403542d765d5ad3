/*
 * Turns raw AWT mouse input on one image viewport into routed actions: presses, drags, releases
 * and clicks go to hot regions, ROIs, the view's mouse handler or the localizer, or to configured
 * shortcut actions when no child claims the click. mousePressed sorts the components under the
 * pointer by priority into a VisMouseEventInfo, stores it in the static currentLeftClick and
 * starts a static DragInfo. Later drag, move, release and click events are forwarded through those
 * two until the release with no button still held ends the drag. Both are static, so one gesture
 * at a time is tracked across all viewports. Hover movement is spread to children by comparing
 * component lists, and wheel events go first to the view and then to a modifier-keyed handler.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.swing.util.ModifierKeys;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.dordarex.config.LayoutConfig;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.workarounds.multimonitor.MultiMonitorComponent;
import com.dordarex.jvision.actioncontext.ActionContextManager;
import com.dordarex.jvision.image.IViewMouseHandler;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.image.ViewMouseHandler;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.main.VisInfoManager;
import com.dordarex.jvision.mouse.MouseWrapper;
import com.dordarex.jvision.vis.dnd.VisDisplayDropTargetListener;
import com.dordarex.jvision.vis.dnd.VisDragGestureRecognizer;
import com.dordarex.jvision.vis.event.mouse.ContextMenuAction;
import com.dordarex.jvision.vis.event.mouse.MouseUtils;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sits on top of the viewport as a transparent component and registers itself as its own mouse,
 * motion and wheel listener, so it sees every event before any child does.
 */
public class VisMouseHandler extends MultiMonitorComponent implements MouseListener,
        MouseMotionListener, MouseWheelListener {

    /**
     * Covers buttons 1 to 5; mouseReleased ends the drag only when none of these bits is still
     * set, so releasing one of two held buttons keeps the drag alive.
     */
    private static final int ANY_MOUSE_BUTTON_MASK = MouseEvent.BUTTON1_DOWN_MASK
            | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK
            | MouseEvent.getMaskForButton(4) | MouseEvent.getMaskForButton(5);

    /**
     * AUTO, ON or OFF, chosen by the measurement zoom setting read in isZoomByMouseWheelActive.
     */
    private static enum ZoomWheelMode { AUTO, ON, OFF };

    /**
     * Shared by all handlers; when false, press, drag, release and click events are dropped, while
     * moves, enter/exit and wheel events still run.
     */
    private static boolean globalNavigEnabled = true;
    /**
     * Read once at class load by upper-casing the config string; a value other than auto, on or
     * off makes Enum.valueOf throw and the class fails to initialize.
     */
    private static final ZoomWheelMode zoomWheelMoude = ZoomWheelMode.valueOf(Config.impaxee.jvision.MEASUREMENT.ZoomDuringMeasurement.get().toUpperCase(Locale.ENGLISH));
    /**
     * Routing decision of the last accepted press, kept until the next press replaces it; null
     * means clicks fall through to the configured shortcut actions.
     */
    private static VisMouseEventInfo currentLeftClick = null;
    /**
     * Drag state of the gesture in progress; created in mousePressed (or in mouseDragged when no
     * press was seen) and cleared once all buttons are up or an external drag starts.
     */
    private static DragInfo dragInfo = null;
    private static MouseConfiguration configuration = MouseConfiguration.getInstance();
    /**
     * Computes a pixel tolerance relative to the screen size.
     *
     * @param percentage from 0.00 to 1.00
     *
     * @return the percentage of monitor size depending upon the screen with and height
     */
    public static int getPercentageOfMonitorSize(double percentage) {
        return (int) (Math.max(LayoutConfig.getInstance().getScreenWidth() * percentage,
                LayoutConfig.getInstance().getScreenHeight()) * percentage);
    }

    /**
     * Evaluated once at class initialization, so later screen size changes do not alter it;
     * mouseReleased accepts a press-release distance up to this many pixels as a click.
     */
    public static final int POPUP_DRAG_TOLERANCE = getPercentageOfMonitorSize(0.007);
    /**
     * Max time in milliseconds between press and release for which a slight drag is still treated as a click.
     */
    private static final int MAX_TIME_FOR_DRAG_TOLERANCE = 400;

    /**
     * Set on every press while navigation is enabled and compared in mouseReleased against
     * getMaxTimeForDragTolerance.
     */
    private static long lastMouseButtonPressedTime;

    /**
     * Set after the mouse wrapper reports a pointer wrap so the single drag event caused by that
     * jump is skipped.
     */
    private static boolean ignoreNextDrag = false;

    /**
     * Global switch for every handler instance; see globalNavigEnabled for which events it blocks.
     */
    public static void setGlobalNavigEnabled(boolean b) {
        globalNavigEnabled = b;
    }

    private IMouseInfoProvider mouseInfoProvider;
    private Vis2 vis;
    private DragSource dndSource;
    private VisDragGestureRecognizer dndRecognizer;
    private DropTarget dndTarget;

    /**
     * Extended modifier mask of the last press; the click classifiers compare it against exact
     * combinations, so any extra modifier makes them reject the event.
     */
    private int exModifier;

    /**
     * Shared across all handlers; when true, densityVisInfo appends the image pixel coordinates to
     * the status text.
     */
    private static boolean isMousePositionWithinImageShown;

    public static boolean isMousePositionWithinImageShown() {
        return isMousePositionWithinImageShown;
    }

    public static void toggleMousePositionWithinImageShown() {
        isMousePositionWithinImageShown = !isMousePositionWithinImageShown;
    }

    /**
     * Last pointer position in this component's coordinates; handleMouseMoved diffs against it to
     * raise enter and exit events on children.
     */
    private Point lastMovementPt = new Point();
    private MouseWrapper mouseWrapper;


    /**
     * Drag and drop objects are created only when the display allows it, otherwise the dnd fields
     * stay null.
     */
    VisMouseHandler(Vis2 vis) {
        this.vis = vis;
        if (vis.getVisDisplay().isDragAndDropEnabled()) {
            dndSource = new DragSource();
            dndRecognizer = new VisDragGestureRecognizer(vis, dndSource, this,
                    DnDConstants.ACTION_COPY_OR_MOVE | DnDConstants.ACTION_LINK);
            dndTarget = new DropTarget(this, new VisDisplayDropTargetListener(vis.getVisDisplay()));
        }
        // The wrapper is tied to the main frame; the press and drag code asks it to move the
        // pointer back when it nears an edge, except for detached displays.
        mouseWrapper = new MouseWrapper(JVision2.getMainFrame());

        addMouseListener(this);
        addMouseMotionListener(this);
        addMouseWheelListener(this);

        // Cursor is taken from the current mouse mode of the owning display plugin at construction
        // time.
        setCursor(vis.getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo().getCursor(vis));
    }


    public Vis2 getVis() {
        return vis;
    }

    /**
     * Undoes the three listener registrations from the constructor; the drag and drop objects are
     * left as they are.
     */
    void destruct() {
        removeMouseListener(this);
        removeMouseMotionListener(this);
        removeMouseWheelListener(this);
    }

    /**
     * Collects the children that should receive a forwarded event at point p, listing the view's
     * mouse handler first when it contains p.
     */
    private List<Component> getComponentsAt(Point p) {
        List<Component> v = new ArrayList<>(4);

        if (vis.getView() != null && vis.getView().getMouseHandler() != null) {
            Component c = (Component) vis.getView().getMouseHandler();
            Rectangle r = c.getBounds();
            // p is in this component's coordinates, so adding the handler's origin tests p against
            // the handler's own extent, i.e. 0..width by 0..height.
            if (r.contains(p.x + r.x, p.y + r.y)) {
                v.add(c);
            }
        }

        // Only children implementing both listener interfaces qualify, because forwarded events
        // are cast to both.
        for (Component c : vis.getComponents()) {
            if ((c instanceof MouseListener) && (c instanceof MouseMotionListener)) {
                Rectangle r = c.getBounds();
                if (r.contains(p)) {
                    v.add(c);
                }
            }
        }

        return v;
    }

    /**
     * Ends any gesture in progress with a synthetic release so that a drag started elsewhere does
     * not leave a stale DragInfo behind.
     */
    public void externalDragStarted() {
        // if a drag is already started, give up now
        if (dragInfo != null) {
            dragInfo.release(MouseUtils.generateMouseRelease(this, 64));
            dragInfo = null;
        }
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        densityVisInfo(e);
        handleMouseEnterExit(e);
    }

    /**
     * Computes enter, move and exit events for children by comparing who is under the new point
     * with who was under the previous one.
     */
    private void handleMouseMoved(MouseEvent e) {
        List<Component> comps = getComponentsAt(e.getPoint());
        List<Component> compsLast = getComponentsAt(lastMovementPt);

        for (Component c : comps) {
            MouseListener l = (MouseListener) c;
            // Removing matches leaves compsLast holding only the components the pointer has left;
            // e.g. old [A,B], new [B,C] gives B a move, C an enter and A an exit.
            if (compsLast.remove(c)) {
                // this component is here and was here before
                MouseEvent ne = convertMouseEvent(e, c);
                ((MouseMotionListener) l).mouseMoved(ne);
            } else {
                // the mouse has just entered this component
                MouseEvent ne = convertMouseEvent(e, c, MouseEvent.MOUSE_ENTERED);
                l.mouseEntered(ne);
            }
        }

        for (Component c : compsLast) {
            // these components are no longer relevant
            MouseListener l = (MouseListener) c;
            MouseEvent ne = convertMouseEvent(e, c, MouseEvent.MOUSE_EXITED);
            l.mouseExited(ne);
        }

        // Updated last so the next move compares against this event's position.
        lastMovementPt = e.getPoint();
    }

    private void handleMouseEnterExit(MouseEvent e) {
        // An exit point may lie outside every child, so exits are sent to the children under the
        // last known position instead.
        List<Component> comps = getComponentsAt((e.getID() == MouseEvent.MOUSE_EXITED) ? lastMovementPt : e.getPoint());

        for (Component c : comps) {
            MouseListener l = (MouseListener) c;
            MouseEvent ne = convertMouseEvent(e, c);
            if (e.getID() == MouseEvent.MOUSE_ENTERED) {
                l.mouseEntered(ne);
            } else if (e.getID() == MouseEvent.MOUSE_EXITED) {
                l.mouseExited(ne);
            }
        }

        lastMovementPt = e.getPoint();
    }

    /**
     * Updates the status text for the point under the pointer: a registered info provider wins
     * over the view, and the view also broadcasts the point to its listeners.
     */
    private void densityVisInfo(MouseEvent e) {
        View v = vis.getView();
        
        if(v!=null){
            v.broadcastPointOfInterest(e.getX(), e.getY());
        }

        String text = null;

        if (mouseInfoProvider != null) {
            // The provider is not asked on exit; the empty text clears the status while the
            // pointer is outside.
            if (e.getID() == MouseEvent.MOUSE_EXITED) {
                text = "";
            } else {
                text = mouseInfoProvider.getInfoAt(e.getX(), e.getY());
            }
        } else if (v != null) {
            text = v.getInfoAt(e.getX(), e.getY());
        }
        
        // With coordinates shown and non-empty text T at image pixel (12, 34), the status becomes
        // "T [12,34]"; text stays unchanged when the point is outside the image.
        if(isMousePositionWithinImageShown && v!=null && text!=null && !text.isEmpty()){
            int[] pos = v.getImageCoordsAtScreenPosition(e.getX(), e.getY());
            if(pos!=null){
                StringBuilder extendedInfo = new StringBuilder();
                extendedInfo.append(text);
                extendedInfo.append(" [");
                extendedInfo.append(pos[0]);
                extendedInfo.append(',');
                extendedInfo.append(pos[1]);
                extendedInfo.append(']');
                text = extendedInfo.toString();
            }
        }

        // text may still be null here, when there is neither a provider nor a view.
        VisInfoManager.setVisInfoText(text);
    }

    public void setMouseInfoProvider(IMouseInfoProvider infoProvider) {
        this.mouseInfoProvider = infoProvider;
    }

    /**
     * Clears only when the caller is the provider in place, so one provider cannot remove
     * another's registration.
     */
    public void unsetMouseInfoProvider(IMouseInfoProvider infoProvider) {
        if (infoProvider == mouseInfoProvider) {
            this.mouseInfoProvider = null;
        }
    }

    public void resetMouseInfoProvider() {
        this.mouseInfoProvider = null;
    }

    @Override
    public void mouseExited(MouseEvent e) {
        densityVisInfo(e);
        handleMouseEnterExit(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // While any display runs a navigation drag, hover handling is suspended entirely,
        // including status text and child enter/exit.
        if (VisDisplay2.isAnyNavigDragActive()) {
            return;
        }

        if (vis.getVisDisplay() != null) {
            // do not call for detached display since getVisDisplay is NULL
            vis.getVisDisplay().getScrollBar().decreaseHidingCounter();
        }

        densityVisInfo(e);

        // A move after a plain left press that has not yet been released is still part of that
        // click, so it goes to the click's target.
        if (isPlainLeftClick(e)) {
            if (currentLeftClick != null && !currentLeftClick.released) {
                currentLeftClick.handleMouseEvent(e);
            }
        }

        handleMouseMoved(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The navigation switch is checked before ignoreNextDrag so a pending skip survives until
        // navigation is enabled again.
        if (!globalNavigEnabled) {
            return;
        }

        if (ignoreNextDrag) {
            ignoreNextDrag = false;
            return;
        }

        // Starts the gesture through the normal press path, which fills dragInfo and
        // currentLeftClick before the drag is applied.
        if (dragInfo == null) {
            // no press was seen for this drag, so simulate one
            mousePressed(convertMouseEvent(e, MouseEvent.MOUSE_PRESSED));
        }

        densityVisInfo(e);
        lastMovementPt = e.getPoint();


        if (dragInfo != null) {
            dragInfo.drag(e);
        }


        // A successful wrap jumps the pointer, so the next drag event is dropped to keep the jump
        // from being treated as movement.
        if (mouseWrapper != null && dragInfo != null) {
            if (!vis.getVisDisplay().isDetached()) {
                if (mouseWrapper.doWrap(dragInfo.getLastPoint())) {
                    ignoreNextDrag = true;
                }
            }
        }

        if (currentLeftClick != null && dragInfo != null) {
            // The event is passed through dragInfo.translatePoint before routing, so the target
            // sees the drag in DragInfo's coordinates.
            if (currentLeftClick.handleMouseEvent(dragInfo.translatePoint(e))) {
                return;
            }
        }


    }

    /**
     * True for a left press, release or single click without modifiers; for move and drag events
     * only the modifiers of the last press count.
     */
    private boolean isPlainLeftClick(MouseEvent e) {
        // the left button may or may not be reported as held down
        if (exModifier != 0 && exModifier != MouseEvent.BUTTON1_DOWN_MASK) {
            return false;
        }

        if (e.getID() == MouseEvent.MOUSE_CLICKED || e.getID() == MouseEvent.MOUSE_PRESSED
                || e.getID() == MouseEvent.MOUSE_RELEASED) {
            return e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1;
        }

        return true;
    }
    
    /**
     * Same rule as isPlainLeftClick, but the press must have had exactly Alt held, optionally with
     * the left button bit.
     */
    private boolean isAltLeftClick(MouseEvent e) {
        // the left button may or may not be reported as held down
        if (exModifier != MouseEvent.ALT_DOWN_MASK && exModifier != (MouseEvent.ALT_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK)) {
            return false;
        }

        if (e.getID() == MouseEvent.MOUSE_CLICKED || e.getID() == MouseEvent.MOUSE_PRESSED
                || e.getID() == MouseEvent.MOUSE_RELEASED) {
            return e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1;
        }

        return true;
    }
    

    /**
     * Same rule as isPlainLeftClick, but the press must have had exactly Shift held, optionally
     * with the left button bit.
     */
    private boolean isShiftLeftClick(MouseEvent e) {
        // the left button may or may not be reported as held down
        if (exModifier != MouseEvent.SHIFT_DOWN_MASK && exModifier != (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.BUTTON1_DOWN_MASK)) {
            return false;
        }

        if (e.getID() == MouseEvent.MOUSE_CLICKED || e.getID() == MouseEvent.MOUSE_PRESSED
                || e.getID() == MouseEvent.MOUSE_RELEASED) {
            return e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 1;
        }

        return true;
    }
    
    /**
     * Like isPlainLeftClick but requires a click count of two or more on press, release and click
     * events.
     */
    private boolean isPlainDoubleLeftClick(MouseEvent e) {
        // the left button may or may not be reported as held down
        if (exModifier != 0 && exModifier != MouseEvent.BUTTON1_DOWN_MASK) {
            return false;
        }

        if (e.getID() == MouseEvent.MOUSE_CLICKED || e.getID() == MouseEvent.MOUSE_PRESSED
                || e.getID() == MouseEvent.MOUSE_RELEASED) {
            return e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() >= 2;
        }

        return true;
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Stored before the navigation check so the click classifiers always see the modifiers of
        // the most recent press.
        exModifier = ModifierKeys.getExtendedModifier(e.getModifiersEx());

        if (!globalNavigEnabled) {
            return;
        }
        
        lastMouseButtonPressedTime = System.currentTimeMillis();

        boolean lastModifiedModified = false;
        boolean displayChanged = false;
        boolean localizerClick = false;

        List<Component> comps = getComponentsAt(e.getPoint());

        // The components are ranked once here; the result decides the target for the rest of the
        // gesture.
        VisMouseEventInfo click = analyzeEvent(e, comps);
        if (useDefaultGlobalClickHandler(e, click)) {
            currentLeftClick = click;
            // A press routed to the localizer is noted so it does not change which viewport is the
            // last modified one.
            localizerClick = (currentLeftClick.type == ClickType.LOCALIZER);
        } else {
            currentLeftClick = null;
        }

        // make this vis the last modified one, unless the click goes to the localizer
        if (vis.hasData() && (VisData.getLastModified() != vis.getData()) && !localizerClick) {
            VisDisplayData previousDisplay = null;
            if (VisData.getLastModified() != null) {
                previousDisplay = VisData.getLastModified().getParent();
            }
            // When no viewport was last modified before, previousDisplay is null and this counts
            // as a display change.
            displayChanged = previousDisplay != vis.getData().getParent();
            lastModifiedModified = true;
            
            vis.makeTheLastModified();
            
            ActionContextManager.singleton.contextChanged(vis.getVisDisplay().getData());
        }

        // Automatic synchronization only starts when focus moves to a viewport of a different
        // display and the auto-sync setting is on.
        if (displayChanged && Config.impaxee.jvision.SYNCHRONIZE.AutoSync.get()) {
            vis.getVisDisplay().getSynchronizationManager().startAutomaticSynchronization();
        }
        
        boolean needBorderRepaint = lastModifiedModified;

        // A fresh DragInfo replaces any earlier one, so each press starts its own gesture.
        dragInfo = new DragInfo(e, this);
        if (mouseWrapper != null) {
            if (!vis.getVisDisplay().isDetached()) {
                mouseWrapper.startWrap();
            }
        }

        if (currentLeftClick != null) {
            // When the chosen target consumes the press, dragInfo.press and the border repaint
            // below are skipped.
            if (currentLeftClick.handleMouseEvent(e)) {
                return;
            }
        }

        dragInfo.press(e);

        if (needBorderRepaint) {
            vis.repaintBorder();
        }
    }

    /**
     * Decides whether the ranked click is kept as currentLeftClick; when it returns false, clicks
     * fall through to the configured shortcut actions.
     */
    private boolean useDefaultGlobalClickHandler(MouseEvent e, VisMouseEventInfo click) {
        boolean plainLeftClick = isPlainLeftClick(e);
        boolean doubleLeftClick = isPlainDoubleLeftClick(e);
        boolean altLeftClick = isAltLeftClick(e);
        boolean shiftLeftClick = isShiftLeftClick(e);
        
        if (plainLeftClick) {
            // when the user clicks on the image, VIS selection should change (also if the HR does not allow clicks)
            return true;
        }
        
        // Alt plus left button goes to a hot region, whether or not the image inside it was hit
        // directly.
        if (altLeftClick && (click.type == ClickType.HR || click.type == ClickType.HR_DIRECT)) {
            return true;
        }
        
        // Double left clicks are kept for editable ROIs and for direct hits on a hot region's
        // image.
        if (doubleLeftClick && (click.type == ClickType.ROI || click.type == ClickType.HR_DIRECT)) {
            return true;
        }
        
        // Alt- or Shift-left on an editable ROI stays with the ROI.
        if ((altLeftClick || shiftLeftClick) && click.type == ClickType.ROI) {
            return true;
        }
        
        // Double clicks on the HR type are kept only for the regions named NAVIG_LEFT and
        // NAVIG_RIGHT; other double clicks go to shortcut actions.
        if (doubleLeftClick && click.type == ClickType.HR) {
            String name = ((HotRegion)click.target).getName();
            if (name.equals("NAVIG_LEFT") || name.equals("NAVIG_RIGHT")) {
                return true;
            }
        }
        
        return false;
    }

    // ordered by priority, a lower ordinal wins
    private enum ClickType {
        /**
         * OTHER is the default and never wins, so a VisMouseEventInfo still typed OTHER has no
         * target.
         */
        PRIORITY_ROI, HR_DIRECT, LOCALIZER, ROI, HR, GREEDY, OTHER
    };

    /**
     * Ranks every candidate under the press by ClickType and keeps the highest-priority one; the
     * localizer is asked last, after all children.
     */
    private VisMouseEventInfo analyzeEvent(MouseEvent e, List<Component> comps) {
        VisMouseEventInfo vmei = new VisMouseEventInfo();

        for (Component c : comps) {
            MouseEvent ne = convertMouseEvent(e, c);

            if (c instanceof HotRegion) {
                HotRegion hr = (HotRegion) c;
                vmei.addCompoment(ClickType.HR, c);
                if (hr.wasImageDirectlyPressed(ne)) {
                    vmei.addCompoment(ClickType.HR_DIRECT, c);
                }
            }

            if (c instanceof IViewMouseHandler) {
                IViewMouseHandler vmh = (IViewMouseHandler) c;
                if (vmh.editableRoiLocatedAt(ne.getX(), ne.getY())) {
                    vmei.addCompoment(ClickType.ROI, c);
                }
                // a PRIORITY ROI does not override an editable ROI
                if (vmei.type != ClickType.ROI && vmh.priorityRoiLocatedAt(ne.getX(), ne.getY())) {
                    vmei.addCompoment(ClickType.PRIORITY_ROI, c);
                }
                if (vmh.wantsEvent(ne)) {
                    vmei.addCompoment(ClickType.GREEDY, c);
                }
            }
        }

        if (vis.getView() != null && vis.getView().getMouseHandler().localizerWants(e)) {
            // LOCALIZER outranks ROI, HR, GREEDY and OTHER but not PRIORITY_ROI or HR_DIRECT.
            vmei.addCompoment(ClickType.LOCALIZER, (Component) vis.getView().getMouseHandler());
        }

        return vmei;
    }

    // mutable
    private static class VisMouseEventInfo {
        /**
         * Starts at OTHER, the lowest priority, so any real candidate replaces it.
         */
        private ClickType type = ClickType.OTHER;
        private Component target = null;
        /**
         * Previous winner pushed aside by a higher-priority candidate; used when a non-clickable
         * hot region passes its click on.
         */
        private Component secondaryTarget = null;
        /**
         * Set by the first release so later moves are no longer forwarded to the target.
         */
        private boolean released = false;

        /**
         * Only a strictly lower ordinal replaces the current entry, so among equal types the first
         * one added wins; e.g. HR for c then HR_DIRECT for c leaves type HR_DIRECT with target and
         * secondaryTarget both c.
         */
        private void addCompoment(ClickType ntype, Component component) {
            if (ntype.ordinal() < type.ordinal()) {
                secondaryTarget = target;
                target = component;
                type = ntype;
            }
        }

        /**
         * Re-dispatches e to c by event id after translating it into c's coordinates; c must
         * implement both listener interfaces.
         */
        private void sendEventToMouseHandler(MouseEvent e, Component c) {
            MouseListener l = (MouseListener) c;
            MouseMotionListener mml = (MouseMotionListener) c;
            MouseEvent ne = convertMouseEvent(e, c);

            if (e.getID() == MouseEvent.MOUSE_PRESSED) {
                l.mousePressed(ne);
            } else if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                l.mouseReleased(ne);
            } else if (e.getID() == MouseEvent.MOUSE_CLICKED) {
                l.mouseClicked(ne);
            } else if (e.getID() == MouseEvent.MOUSE_DRAGGED) {
                mml.mouseDragged(ne);
            } else if (e.getID() == MouseEvent.MOUSE_MOVED) {
                mml.mouseMoved(ne);
            } else {
                // Only the five press, release, click, drag and move ids can be forwarded.
                throw new UnsupportedOperationException();
            }
        }

        /**
         * Returns true when the event was delivered to the stored target, which tells the caller
         * to stop its own handling.
         */
        private boolean handleMouseEvent(MouseEvent e) {
            if (target == null) {
                return false;
            }

            // Marked before the move check below so every move after the release is refused.
            if (e.getID() == MouseEvent.MOUSE_RELEASED) {
                released = true;
            }

            if (e.getID() == MouseEvent.MOUSE_MOVED && released) {
                // no more mouse moves!
                return false;
            }

            switch (type) {
                case HR:
                    // HotRegions that are non-clickable should interact with vis, if vis can...
                    if ((e.getID() == MouseEvent.MOUSE_CLICKED) && !((HotRegion) target).isClickable() && secondaryTarget != null) {
                        // A click on a non-clickable hot region goes to the component it
                        // outranked, typically the view underneath.
                        sendEventToMouseHandler(e, secondaryTarget);
                        return true;
                    }
                // Other events on a hot region, and clicks on a clickable one, fall through here
                // and go to the hot region itself.
                case PRIORITY_ROI:
                case ROI:
                case GREEDY:
                case HR_DIRECT:
                    sendEventToMouseHandler(e, target);
                    return true;
                case LOCALIZER:
                    // The localizer receives the original, unconverted event.
                    IViewMouseHandler handler = (IViewMouseHandler) target;
                    handler.handleLocalizer(e);
                    return true;
                // Reached only for OTHER, which cannot have a target, so the caller keeps its own
                // handling.
                default:
                    return false;
            }
        }

        @Override
        public String toString() {
            return type + " at " + target;
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (!globalNavigEnabled) {
            return;
        }

        if (currentLeftClick != null && dragInfo != null) {
            // after a left click on a hotregion, a drag no longer exists
            if (currentLeftClick.handleMouseEvent(dragInfo.translatePoint(e))) {
                return;
            }
        }

        // AWT only delivers its own click when the pointer did not move between press and release,
        // so moves of 1 to POPUP_DRAG_TOLERANCE pixels within the time limit are turned into a
        // click here.
        if (dragInfo != null && System.currentTimeMillis() - lastMouseButtonPressedTime < getMaxTimeForDragTolerance()  && dragInfo.getAbsoluteDistance() <= POPUP_DRAG_TOLERANCE && dragInfo.getAbsoluteDistance() > 0  ) {
            //click with a slight drag that is still not so big to make it a drag
            mouseClicked(convertMouseEvent(e, MouseEvent.MOUSE_CLICKED));
        }

        // end the drag once no mouse button is held down anymore
        if (dragInfo != null && (e.getModifiersEx() & ANY_MOUSE_BUTTON_MASK) == 0) {
            // The release is passed to DragInfo before clearing it so the drag can finish its
            // work.
            dragInfo.release(e);
            dragInfo = null;
        }
    }

    /**
     * Time window in milliseconds for treating a slightly moved press and release as a click.
     */
    private int getMaxTimeForDragTolerance() {
        View view = vis.getView();
        // set default drag tolerance
        int maxTimeForDragTolerance = MAX_TIME_FOR_DRAG_TOLERANCE;
        if (view != null) {
            // without the traditional context menu, allow a bigger tolerance
            if (!ContextMenuAction.isTraditionalPopupMenuEnabled(view)) {
                // E.g. 400 ms becomes 1600 ms when the view does not use the traditional popup
                // menu.
                maxTimeForDragTolerance *= 4;
            }
        }
        return maxTimeForDragTolerance;
    }
    
    @Override
    public void mouseClicked(MouseEvent e) {
        if (!globalNavigEnabled) {
            return;
        }

        // Synthetic or buttonless clicks carry no button mask and are ignored.
        if (e.getButton() == MouseEvent.NOBUTTON) {
            return;
        }


        if (currentLeftClick != null) {
            // The click is delivered to the stored target even when it does not consume it, and
            // never reaches the shortcut actions.
            currentLeftClick.handleMouseEvent(e);
            return;
        }

        // Uses the modifiers recorded at press time and adds the clicked button's mask so each
        // button maps to its own shortcut.
        int modifiers = ModifierKeys.getExtendedModifier(exModifier);
        modifiers |= MouseEvent.getMaskForButton(e.getButton());

        // Odd click counts use 400 and even counts 402, so clicks 1, 2 and 3 give 400, 402 and
        // 400.
        KeyShortcut pressed = new KeyShortcut(e.getClickCount() % 2 == 1 ? 400 : 402, modifiers);
        configuration.handleAction(pressed, this);
    }

    /**
     * Order of checks: wheel zoom must be enabled on the display, then Space or Ctrl forces zoom,
     * then the mouse sub-mode decides.
     */
    public static boolean isZoomByMouseWheelActive(View view) {
        if (!view.getDisplay().isMouseWheelZoomEnabled()) {
            return false;
        }

        // Space or Ctrl forces wheel zoom in every mouse mode.
        if (ModifierKeys.isSpacePressed() || ModifierKeys.isCtrl()) {
            return true;
        }

        MouseSubModes currentMouseMode = view.getDisplayData().getDisplayPlugin().getMouseModeInfo().getSubMode();
        if (currentMouseMode == MouseSubModes.ZOOM_PAN) {
            return true;
        } else if (currentMouseMode.isMeasurement() && view.getVis() == VisData.getLastModified()) {
            // In AUTO, wheel zoom during measurement is allowed only when measurement switches
            // itself off after drawing, and only on the last modified viewport.
            if (zoomWheelMoude == ZoomWheelMode.AUTO && ViewMouseHandler.deactivateMeasurementAfterDrawing == true) {
                return true;
            }
            if (zoomWheelMoude == ZoomWheelMode.ON) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // Delegates to the static method so other code can route wheel events to a viewport
        // without its handler.
        VisMouseHandler.handleMouseWheelMoved(vis, e);
    }

    /**
     * Lets the view handle the wheel first and falls back to the configured wheel handler for the
     * current modifiers; zero rotation or an empty viewport does nothing.
     */
    public static void handleMouseWheelMoved(Vis2 vis, MouseWheelEvent e) {
        if (vis == null || (e.getWheelRotation() == 0) || !vis.hasData()) {
            return;
        }

        int modifiers = ModifierKeys.getExtendedModifier(e);

        if (vis.getView().wantsMouseWheelEvent(e)) {
            // A plain wheel turn over another viewport leaves focus where it is; with a modifier
            // held, the wheel target becomes the last modified viewport.
            if ((VisData.getLastModified() != vis.getData()) && modifiers != 0) {
                // make this vis the last modified one when a modifier key is held
                vis.makeTheLastModified();
            }

            if (vis.getView().handleMouseWheel(e)) {
                return;
            }
        }

        // Reached when the view did not want or did not consume the event; with no handler for
        // these modifiers the event is dropped.
        MouseWheelListener handler = configuration.getWheelHandler(modifiers);
        if (handler != null) {
            handler.mouseWheelMoved(e);
        }
    }

    /**
     * Keeps the event id and only translates the point into c's coordinates.
     */
    private static MouseEvent convertMouseEvent(MouseEvent e, Component c) {
        return convertMouseEvent(e, c, e.getID());
    }

    /**
     * A null component keeps the point unchanged, so this only swaps the event id.
     */
    private MouseEvent convertMouseEvent(MouseEvent e, int newID) {
        return convertMouseEvent(e, null, newID);
    }

    private static MouseEvent convertMouseEvent(MouseEvent e, Component c, int id) {
        MouseEvent ne = e;


        // The view's mouse handler and the null case keep the same coordinates; only the event id
        // changes.
        if (c instanceof IViewMouseHandler || c == null) {
            // just change the ID (dirty...)
            ne = new MouseEvent(e.getComponent(),
                    id,
                    e.getWhen(),
                    e.getModifiersEx(),
                    e.getX(),
                    e.getY(),
                    e.getClickCount(),
                    e.isPopupTrigger(),
                    e.getButton());
        } else {
            // Other children get points relative to their bounds origin; e.g. bounds at (10, 20)
            // turn (50, 60) into (40, 40), while the source component stays unchanged.
            ne = new MouseEvent(e.getComponent(),
                    id,
                    e.getWhen(),
                    e.getModifiersEx(),
                    e.getX()
                    - c.getBounds().x,
                    e.getY()
                    - c.getBounds().y,
                    e.getClickCount(),
                    e.isPopupTrigger(),
                    e.getButton());
        }
        return ne;
    }

    /**
     * 
     * @return the current MouseModeInfo
     */
    public IMouseModeInfo getMouseModeInfo() {
        // Returns null when there is no vis or its display plugin has no mouse mode info.
        if(vis == null || vis.getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo() == null) return null;
        return vis.getVisDisplay().getData().getDisplayPlugin().getMouseModeInfo();
    }
}
