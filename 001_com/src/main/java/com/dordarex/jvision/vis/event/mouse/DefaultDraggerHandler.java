/*
 * Handles left-button drags on a vis in the default mouse sub mode. A provider's pre-charge
 * handler, when the factory supplies one, takes the whole press, drag and release. Otherwise
 * startDragging records the start time and, when left-button slice navigation is on, the slice
 * position and display set. Each drag sorts the movement into gesture, maybe or no gesture; a
 * recognized gesture's action runs on release, and a plain drag scrolls slices in proportion to
 * the vertical distance.
 */
package com.dordarex.jvision.vis.event.mouse;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.config.Gestures;
import com.renvorio.pacs.impaxee.hanging.IDisplaySet;
import com.renvorio.pacs.impaxee.mousemodeinfo.IMouseModeInfo;
import com.renvorio.pacs.impaxee.mousemodeinfo.MouseSubModes;
import com.renvorio.pacs.impaxee.navigation.IDisplayNavigationHandler;
import com.renvorio.pacs.jna.wintools.TouchUtils;
import com.dordarex.jvision.image.View;
import com.dordarex.jvision.keypress.KeypressRegistry;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.util.TouchConfigUtils;
import com.dordarex.jvision.vis.DragHandler;
import com.dordarex.jvision.vis.DragInfo;
import com.dordarex.jvision.vis.Vis2;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisMouseHandler;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.event.MouseInputListener;

public class DefaultDraggerHandler extends DragHandler
{
    private enum IsGesture
    {
        Yes, No, Maybe
    }

    /**
     * Thresholds taken from the monitor size once, at class load.
     */
    private static final int NO_GESTURE_DISTANCE     = VisMouseHandler.getPercentageOfMonitorSize(0.05);
    private static final int SMALL_GESTURE_DISTANCE  = VisMouseHandler.getPercentageOfMonitorSize(0.10);

    /**
     * These tangents are 1 (45 degrees) and about 1.732 (60 degrees), measured as vertical over
     * horizontal drag.
     */
    private static final double  SMALL_GESTURE_ANGLE_TAN = Math.tan(Math.PI/4);
    private static final double  LARGE_GESTURE_ANGLE_TAN = Math.tan(Math.PI/3);
    /**
     * Milliseconds after startDragging during which a drag can still count as a gesture.
     */
    private static final long    GESTURE_MAX_TIME    = 1500;                            // NOPMD

    private static final boolean SCROLLING_IMPAX_ES      = TouchConfigUtils.isSliceNavigationWithLeftMouseBtnEnabled();

    /**
     * Slice positions per pixel of vertical drag, set in startDragging.
     */
    private double               sliceSkipPerDY;
    private int                  sliceStartIndex;
    private int                  sliceCount;

    /**
     * The display set seen at drag start, used to detect a display-set swap during scrolling.
     */
    private int                  displaySetID;

    private MouseInputListener activeMousePreChargeHandler;
    private Gestures             lastGesture   = null;

    private long                 dragStart;

    @Override
    public void drag(MouseEvent e, DragInfo info, VisMouseHandler handler)
    {
        // A pre-charge handler set up in startDragging gets every drag event, and nothing else
        // runs.
        if (activeMousePreChargeHandler != null)
        {
            activeMousePreChargeHandler.mouseDragged(e);
            return;
        }

        View view = handler.getVis().getView();
        if (view != null && view.getDisplayData() != null)
        {
            IMouseModeInfo modeInfo = view.getDisplayData().getDisplayPlugin().getMouseModeInfo();
            // Only the default sub mode allows gestures or scrolling. Measurement and other sub
            // modes get nothing here.
            if (modeInfo.getSubMode() != MouseSubModes.DEFAULT)
            {
                return;
            }
        }
        // Runs even when scrolling is off, because it records lastGesture for endDragging.
        IsGesture isGesture = isGesture(info);
        if (SCROLLING_IMPAX_ES && isGesture == IsGesture.No)
            performScrolling(info, handler);
    }

    private IsGesture isGesture(DragInfo info)
    {
        final boolean touchEnabled = TouchUtils.supportsTouchInput();

        // After 1.5 s, or without touch input when there is no horizontal movement or gestures are
        // off, the drag is not a gesture. The zero-width check also avoids dividing by zero below.
        if (System.currentTimeMillis() - dragStart > GESTURE_MAX_TIME || !touchEnabled && info.getDragAbsX() == 0
            || !touchEnabled && !KeypressRegistry.getInstance().useGestures())
        {
            lastGesture = null;
            return IsGesture.No;
        }
        else
        {
            int distance = info.getAbsoluteDistance();
            double tan = Math.abs(((double) info.getDragAbsY()) / info.getDragAbsX());

            IsGesture result = IsGesture.No;
            // Steeper than 45 degrees means no gesture, and a short drag stays Maybe. Otherwise
            // the result is Yes; dx 100 and dy 40 give tan 0.4, so a long enough drag is Yes.
            if (tan > SMALL_GESTURE_ANGLE_TAN)
                result = IsGesture.No;
            else if (distance < NO_GESTURE_DISTANCE)
                result = IsGesture.Maybe;
            else if (distance < SMALL_GESTURE_DISTANCE)
                result = IsGesture.Yes;
            else
                result = tan > LARGE_GESTURE_ANGLE_TAN ? IsGesture.No : IsGesture.Yes;

            if (result == IsGesture.Yes)
            {
                if (touchEnabled)
                {
                    // in touch mode, will only look for left and right
                    if (Math.abs(info.getDragAbsY()) < 50)
                    {
                        if (info.getDragAbsX() > 0)
                        {
                            lastGesture = Gestures.RIGHT;
                        }
                        else
                        {
                            lastGesture = Gestures.LEFT;
                        }
                    }
                }
                else
                {
                    if (info.getDragAbsX() > 0)
                    {
                        // Screen y grows downward, so dx 100 with dy 40 yields RIGHT_DOWN.
                        lastGesture = info.getDragAbsY() > 0 ? Gestures.RIGHT_DOWN : Gestures.RIGHT_UP;
                    }
                    else
                    {
                        lastGesture = info.getDragAbsY() > 0 ? Gestures.LEFT_DOWN : Gestures.LEFT_UP;
                    }
                }
            }
            else
            {
                lastGesture = null;
            }

            return result;
        }
    }

    @Override
    public void startDragging(MouseEvent e, VisMouseHandler handler)
    {
        // Asks the factory for a pre-charge handler on each press. When one exists, it gets the
        // press and the drag start time stays unchanged.
        activeMousePreChargeHandler = MousePreChargeHandlerFactory.getInstance().createMousePreChargeHandler(handler);
        if (activeMousePreChargeHandler != null)
        {
            activeMousePreChargeHandler.mousePressed(e);
            return;
        }
        dragStart = System.currentTimeMillis();

        if (SCROLLING_IMPAX_ES && hasData(handler))
        {
            Rectangle bounds = handler.getBounds();
            VisDisplay2 display = handler.getVis().getVisDisplay();

            IDisplayNavigationHandler navigationHandler = display.getNavigationHandler();
            sliceStartIndex = navigationHandler.getCurrentDragPosition();
            sliceCount = navigationHandler.getDragPositionCount();
            // Double division. With 200 positions over a 400 px tall vis, each pixel moves half a
            // slice.
            sliceSkipPerDY = sliceCount / bounds.getHeight();

            IDisplaySet displaySet = display.getData().getDisplaySet();
            if (displaySet != null)
                displaySetID = displaySet.getID();
        }
    }

    @Override
    public void endDragging(MouseEvent e, VisMouseHandler handler)
    {
        // The pre-charge handler gets the release and is dropped, so the next press asks the
        // factory again.
        if (activeMousePreChargeHandler != null)
        {
            activeMousePreChargeHandler.mouseReleased(e);
            activeMousePreChargeHandler = null;
        }
        else if (lastGesture != null)
        {
            PAction action = lastGesture.getAction();

            // The gesture's action runs only if it is enabled and available, and the gesture is
            // cleared either way.
            if (action != null && action.isEnabled() && action.isAvailable())
                action.perform(handler);

            lastGesture = null;
        }
    }

    private boolean performScrolling(DragInfo info, VisMouseHandler handler)
    {
        Vis2 vis = handler.getVis();
        // Returns false when there is no data, or when the vertical step exceeds half the main
        // window height.
        if (!hasData(handler) || JVision2.getMainFrame() != null && Math.abs(info.getDragRelY()) > JVision2.getMainFrame().getSize().height / 2)
            return false;

        // Exchanging a Display Set during scroll operation will adjust startIndex for correct scrolling.
        IDisplaySet currentDisplaySet = handler.getVis().getVisDisplay().getData().getDisplaySet();
        int currentDisplaySetID = currentDisplaySet != null ? currentDisplaySet.getID() : displaySetID;
        if (displaySetID != currentDisplaySetID)
        {
            int sliceStartIndexCorrection;
            // After a swap, dragging up adds the new set's position count and dragging down
            // subtracts the old count. With 100 old positions and start 50, a downward drag gives
            // start -50.
            if (info.getDragRelY() < 0)
                sliceStartIndexCorrection = handler.getVis().getVisDisplay().getNavigationHandler().getDragPositionCount();
            else
                sliceStartIndexCorrection = -sliceCount;
            sliceStartIndex += sliceStartIndexCorrection;

            displaySetID = currentDisplaySetID;
            // sliceCount has to be updated after the start index correction, otherwise the correction is wrong.
            sliceCount = handler.getVis().getVisDisplay().getNavigationHandler().getDragPositionCount();
        }

        // The target is the start plus the scaled total drag. Start 10, 0.5 per pixel and 60 px
        // down give 40.
        int target = (int) Math.round(info.getDragAbsY() * sliceSkipPerDY) + sliceStartIndex;
        int movement = vis.getVisDisplay().getNavigationHandler().convertToMouseWheelMovement(target);
        // The handler turns the absolute target into wheel steps, so the display only scrolls when
        // the vis is not already there.
        if (movement != 0)
        {
            vis.getVisDisplay().handleMouseWheelMovement(movement, true);
            return true;
        }
        return false;
    }

    private static boolean hasData(VisMouseHandler handler)
    {
        Vis2 visual = handler.getVis();
        // Both scrolling setup and scrolling need a vis with data and a display, so a missing one
        // skips scrolling.
        return visual != null && visual.hasData() && visual.getVisDisplay() != null;
    }
}
