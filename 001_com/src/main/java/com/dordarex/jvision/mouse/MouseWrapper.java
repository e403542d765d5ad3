/*
 * Wraps the mouse pointer around a component while dragging. startWrap caches the component's
 * rectangle in screen coordinates. doWrap is then called on each drag step and moves the pointer
 * to the opposite edge once it reaches a border. It also shifts the caller's last drag point by
 * the same amount, so the next drag delta stays small. doWrap relies on bounds cached by an
 * earlier startWrap call.
 */
package com.dordarex.jvision.mouse;

import com.dordarex.jvision.main.JVision2;

import java.awt.AWTException;
import java.awt.Component;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;

import javax.swing.JFrame;

/**
 * Moves the mouse pointer to the opposite edge of the component when it
 * reaches one of its borders.
 */
public class MouseWrapper {
  
  /**
   * Shared by all instances; stays null if creating the Robot throws AWTException.
   */
  private static Robot robot;
  
  static {
    try {
      robot = new Robot();
    } catch (AWTException e) {
      e.printStackTrace();
    }
  }
  
  private Component comp = null;
  private int lowerBorder = 0;
  private int x, y, w, h;
  
  public MouseWrapper(Component comp) {
    this.comp = comp;
    if (JVision2.showTitleBar()) {
      // Keeps two pixels at the bottom out of the wrap area when the title bar is shown;
      // setComponent resets this to zero.
      lowerBorder = 2;
    }
  }
  
  public synchronized void setComponent(Component comp) {
    this.lowerBorder = 0;
    this.comp = comp;
  }
  
  public synchronized void startWrap() {
    if (comp == null)
      return;
    Rectangle r = comp.getBounds();
    Point start = null;
    if (!(comp instanceof JFrame)) {
      start = comp.getLocationOnScreen();
    } else {
      // A frame's bounds are already screen coordinates, so no conversion is needed.
      start = r.getLocation();
    }
    x = start.x;
    y = start.y;
    w = r.width;
    h = r.height - lowerBorder;
  }
  
  public synchronized boolean doWrap(Point lastDragPt) {
    if (comp == null)
      return false;
    boolean changed = false;
    Point p = MouseInfo.getPointerInfo().getLocation();
    // Only the first matching edge is handled per call, in this order. Example: with x=100 and
    // w=500, a pointer at 600 moves to 100 and lastDragPt.x drops by 500.
    if (p.x >= x + w) {
      lastDragPt.x -= w;
      p.x -= w;
      changed = true;
    } else if (p.x <= x) {
      lastDragPt.x += w;
      p.x += w;
      changed = true;
    } else if (p.y <= y) {
      lastDragPt.y += h;
      p.y += h;
      changed = true;
    } else if (p.y >= y + h) {
      lastDragPt.y -= h;
      p.y -= h;
      changed = true;
    }
    if (changed) {
      robot.mouseMove(p.x, p.y);
      return true;
    }
    return false;
  }
}
