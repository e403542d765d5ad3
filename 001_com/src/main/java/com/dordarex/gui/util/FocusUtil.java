package com.dordarex.gui.util;

import java.awt.Frame;
import java.awt.Window;

/**
 * Adjust the <code>Window.setVisible(..)</code> calls so that the focused
 * <code>Frame</code> is and will be in front, after this call.
 */
public abstract class FocusUtil {

    public static void setVisibleButRetainWindowFocus(Window window, boolean visible) {
        Frame dlgOwner = null;
        Frame focusOwner = null;

        // Owner and focused frame are captured before showing, because showing the window can move
        // focus to it and findFocusedFrame would then miss the frame that held focus.
        if (visible) {
            dlgOwner = findOwnerFrame(window);
            focusOwner = findFocusedFrame();
        }

        window.setVisible(visible);

        // The frame that held focus wins over the owner frame; when hiding, both stay null and
        // nothing is raised.
        if (focusOwner != null) {
            focusOwner.toFront();
        } else if (dlgOwner != null) {
            dlgOwner.toFront();
        }
    }

    /**
     * This is like getFocusOwner plus getActiveWindow plus getParent, plus
     * getFrames in one.
     * 
     * @return The "active" frame.
     */
    private static Frame findFocusedFrame() {
        // Returns the first frame in Frame.getFrames() order that holds a focus owner, or null if
        // none does.
        for (Frame frame : Frame.getFrames()) {
            if (frame.getFocusOwner() != null) {
                return frame;
            }
        }
        return null;
    }

    /**
     * Walks the owner chain up to the first Frame; null if the chain ends without one, including
     * for a null window.
     */
    private static Frame findOwnerFrame(Window w) {
        if (w instanceof Frame) {
            return (Frame) w;
        }
        if (w != null) {
            return findOwnerFrame(w.getOwner());
        }
        return null;
    }

    private FocusUtil() {
    }
}
