package com.dordarex.jvision.main;

import java.awt.event.KeyEvent;

/**
 * Interface which helps to consume the key events before it perform any default processing. As
 * well as returns true to call <code>KeyEvent.consume()</code>. This may be required to receive
 * a key action directly without focus activation/transfer overhead.
 */
public interface IKeyEventHandler 
{ 
  /**
   * Handles key events and return true to consume it before JVision performs default processing of 
   * the currently selected tool bar panel. 
   * <p>
   * The current keycode, modifiers and keychar can be retrieved from the key event.
   * <p>
   * The key event should not be consumed by the implementation.
   * 
   * @see KeyEvent#consume()
   * 
   * @param keyEvent the key event to handle
   * @return true to cancel the JVision default processing
   */
  public boolean handleKeyEvent(KeyEvent keyEvent);
}
