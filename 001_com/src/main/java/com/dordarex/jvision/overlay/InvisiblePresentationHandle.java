package com.dordarex.jvision.overlay;

import java.awt.Graphics;

/**
 * This handle is invisible
 */
public class InvisiblePresentationHandle extends PresentationHandle {

    public InvisiblePresentationHandle(int x, int y) {
        super(x, y);
    }

    /**
     * Does nothing on purpose, so the handle can still be hit and dragged but is never drawn.
     */
    public void paint(Graphics g) {
        // This handle is invisible, so don't do anything here
    }
   
}
