package com.renvorio.pacs.impaxee.hanging;

/**
 * Hanging Protocol manipulation listeners are notified about changes to the Hanging Protocol manipulator's target hanging protocol.
 */
public interface IHangingProtocolManipulationListener {

    /**
     * This callback is called when the target Hanging Protocol is replaced with a new instance or its internal structure changes.
     */
    void hangingChanged();
}
