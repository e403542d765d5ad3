package com.renvorio.pacs.base.swing.busylabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.Timer;

/**
 * A label with a busy indicator as its icon; while busy the indicator moves one frame every delay
 * of the look and feel addons.
 */
public class JXBusyLabel extends JLabel
{

  private static final long serialVersionUID = 1L;

  private BusyPainter busyPainter;

  private final Timer timer;

  /**
   * -1 means idle, and the painter then shows all points in the base color.
   */
  private int frame = -1;

  private boolean busy = false;

  /**
   * Creates the label with the painter size of the look and feel.
   */
  public JXBusyLabel()
  {
    this(null);
  }

  /**
   * @param dim
   *          the size of the busy indicator, null for the size of the look and feel
   */
  public JXBusyLabel(Dimension dim)
  {
    super();
    LookAndFeelAddons addons = LookAndFeelAddons.getAddon();
    busyPainter = addons.getBusyPainter(dim);
    timer = new Timer(addons.getDelay(), new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // Wraps at the point count of the current painter, also after setBusyPainter.
        frame = (frame + 1) % busyPainter.getPoints();
        repaint();
      }
    });
    setIcon(new BusyIcon());
  }

  /**
   * Starts or stops the animation.
   */
  public void setBusy(boolean busy)
  {
    boolean old = this.busy;
    this.busy = busy;
    if (busy)
    {
      // Calling this while already running keeps the current frame; only a fresh start resets it
      // to 0.
      if (!timer.isRunning())
      {
        frame = 0;
        timer.start();
      }
    }
    else
    {
      timer.stop();
      // Reset and repaint so the indicator shows as idle instead of frozen on its last frame.
      frame = -1;
      repaint();
    }
    // firePropertyChange notifies listeners only when the old and new values differ.
    firePropertyChange("busy", old, busy); //$NON-NLS-1$
  }

  public boolean isBusy()
  {
    return busy;
  }

  public BusyPainter getBusyPainter()
  {
    return busyPainter;
  }

  public void setBusyPainter(BusyPainter busyPainter)
  {
    this.busyPainter = busyPainter;
    revalidate();
    repaint();
  }

  /**
   * @return milliseconds between two frames
   */
  public int getDelay()
  {
    return timer.getDelay();
  }

  public void setDelay(int delay)
  {
    timer.setDelay(delay);
  }

  /**
   * Paints the current frame of the busy painter.
   */
  private class BusyIcon implements Icon
  {
    @Override
    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      // Works on a copy, so the translate does not affect the caller's Graphics.
      Graphics2D g2 = (Graphics2D) g.create();
      try
      {
        g2.translate(x, y);
        // Frames per second come from the delay, so 100 ms gives 10; Math.max keeps a delay of 0
        // from dividing by zero.
        busyPainter.paint(g2, JXBusyLabel.this, frame, 1000 / Math.max(1, timer.getDelay()));
      }
      finally
      {
        g2.dispose();
      }
    }

    @Override
    public int getIconWidth()
    {
      return busyPainter.getSize().width;
    }

    @Override
    public int getIconHeight()
    {
      return busyPainter.getSize().height;
    }
  }
}
