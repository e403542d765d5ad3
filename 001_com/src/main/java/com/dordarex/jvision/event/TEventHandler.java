package com.dordarex.jvision.event;

/**
 * Objects that listen for TEvents to perform some action, must implement this method.
 */
public interface TEventHandler{
 /**
  * @param te         The TEvent describing the action to perform
  * @param src        Something which uniquely identifies the target of the event, e.g. a VisDisplay.
  * @param flags      See constants in the TEventDispatch class.
  */
 void handleTEvent(TEvent te, Object src, int flags);
}
