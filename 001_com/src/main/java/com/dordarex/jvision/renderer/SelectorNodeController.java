package com.dordarex.jvision.renderer;

import javax.swing.JPanel;

/**
 * Supplies UI controls for a SelectorNode and is told when a navigation request had no effect.
 */
public abstract class SelectorNodeController {

    public abstract JPanel getControls();

    @SuppressWarnings("unused")
    public abstract void cleanUp();

    /**
     * This method gets called if the operation on the control has no effect.
     */
    public abstract void operationNotPossible();

}
