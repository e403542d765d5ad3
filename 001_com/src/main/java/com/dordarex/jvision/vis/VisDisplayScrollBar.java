/*
 * A JScrollBar for a VisDisplay2 that moves the display's scroll bar one step per wheel event and
 * keeps its own visibility flag instead of the Swing one. Once shown, it hides after enough
 * decreaseHidingCounter calls or after a timer sees the mouse away and idle. Static helpers turn
 * the configured alignment string into a code (0 left, 1 right, 2 top, 3 bottom, -1 disabled) and
 * move it when it matches the toolbar's side. Loading the class runs that check once, so a
 * clashing setting can be rewritten in the configuration at that point.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.vistoolbar.VisDisplayToolBar;
import com.dordarex.gui.util.event.DefaultMouseMoveListener;
import com.dordarex.jvision.overlay.localizer.LocalizerManager;
import com.dordarex.jvision.util.TouchConfigUtils;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.Timer;

public class VisDisplayScrollBar extends JScrollBar implements MouseWheelListener {

    private VisDisplay2 display;

    /**
     * Read from configuration per instance; isVisible and paint use this flag, and setVisible
     * never passes it on to Component.
     */
    private boolean isVisible = !isHideScrollbar();

    /**
     * A freshly shown bar hides on the second call to decreaseHidingCounter.
     */
    private static final int HIDING_COUNTER_MAX = 2;

    /**
     * Null until the first setVisible(true), and reset to HIDING_COUNTER_MAX on every show; a bar
     * visible from construction ignores decreaseHidingCounter until then.
     */
    private AtomicInteger hideCounter;

    /**
     * Replaced each time the bar is shown, after the previous timer is stopped.
     */
    private Timer hideTimeout;

    public static final String Left = "LEFT";
    public static final String Right = "RIGHT";
    public static final String Top = "TOP";
    public static final String Bottom = "BOTTOM";

    static {
        // Runs the overlap check at class load so a clashing stored alignment is rewritten before
        // any instance exists.
        getConfiguredAlignment();
    }


    public VisDisplayScrollBar(VisDisplay2 parent) {
        super();
        display = parent;
        addMouseWheelListener(this);
        Component[] comps = getComponents();
        for (int i = 0; i < comps.length; i++) {
            // Pressing an arrow button marks the value as adjusting.
            if (comps[i] instanceof JButton) {
                JButton b = (JButton) comps[i];
                b.addMouseListener(new MouseAdapter() {
                    @Override
                    public void mousePressed(MouseEvent e) {
                        setValueIsAdjusting(true);
                    }
                });
            }
        }
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Pressing on the bar switches localizers to fast repainting; the release turns it
                // off again.
                LocalizerManager.setFastRepaintInProgress(true);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                LocalizerManager.setFastRepaintInProgress(false);
            }
        });
    }

    public VisDisplay2 getVisDisplay() {
        return display;
    }

    public void paintNow() {
        // Paints at once instead of queueing a repaint; getGraphics is null while the component is
        // not displayable, and the created context is disposed afterwards.
        if (!isVisible()) return;
        Graphics g = getGraphics();
        if (g == null) return;
        paint(g);
        g.dispose();
    }

    public void paint(Graphics g) {
        // A bar flagged hidden paints nothing even while Swing still treats it as showing.
        if (!isVisible()) return;
        super.paint(g);
    }

    public void mouseWheelMoved(MouseWheelEvent e) {
        if (display == null) return;
        // Only the sign counts: scrolling 3 units still moves the display's scroll bar by one, and
        // setValue keeps the value within the bar's range.
        int units = e.getUnitsToScroll();
        if (units > 0) {
            JScrollBar s = display.getScrollBar();
            s.setValue(s.getValue() + 1);
        } else if (units < 0) {
            JScrollBar s = display.getScrollBar();
            s.setValue(s.getValue() - 1);
        }
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void decreaseHidingCounter() {
        // Ticks only while visible and after a show: from 2, the second call reaches 0 and hides
        // the bar.
        if (isVisible && hideCounter != null) {
            if (hideCounter.decrementAndGet() == 0) {
                setVisible(false);
            }
        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Only a real change does work; layout and painting are refreshed through the display
        // instead of the Swing visibility.
        if (visible != isVisible) {
            isVisible = visible;
            if (visible) {
                // The counter is reset before the idle timer starts.
                hideCounter = new AtomicInteger(HIDING_COUNTER_MAX);
            }
            if (display != null) {
                display.revalidate();
                display.repaint();
            }
            if (visible) {
                startHideTimeout();
            }
        }
    }

    private void startHideTimeout() {
        final int MOUSE_IDLE_TIME = 1200;
        final int TIMER_INTERVAL = 500;
        // Stopping the old timer keeps a single timer ticking.
        if (hideTimeout != null) {
            hideTimeout.stop();
        }
        final DefaultMouseMoveListener mouseListener = new DefaultMouseMoveListener();

        hideTimeout = new Timer(TIMER_INTERVAL, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Every 500 ms the bar hides once the mouse is outside it and its last move lies
                // over 1200 ms before the tick, e.g. moved at t and checked at t+1500; the timer
                // and listener go before setVisible(false), which starts no new timer.
                if (!mouseListener.isMouseOver() && e.getWhen() - mouseListener.getLastMoveTime() > MOUSE_IDLE_TIME) {
                    hideTimeout.stop();
                    mouseListener.deinstallFrom(VisDisplayScrollBar.this);
                    setVisible(false);
                }
            }
        });

        mouseListener.installOn(this);
        hideTimeout.start();
    }

    /**
     * Gets the configured position of the scrollbar.<p>
     * It checks if the configured scrollbar would overlap with the configured toolbar.
     * If this is the case, it will adapt the configured scrollbar configuration to prevent the overlapping.
     * The new scrollbar setting will be stored automatically.
     *
     * @return the current configured position of the scroll bar. If the scrollbar is disabled by configuration -1 will be returned.
     */
    public static int getConfiguredAlignment() {
        // -1 when touch settings turn scroll bars off, otherwise the parsed string; the result is
        // moved off the toolbar's side and any change is stored.
        int alignment = getConfiguredAlignment(TouchConfigUtils.useScrollBars(), Config.impaxee.jvision.DISPLAY.ScrollBarAlign.get());
        alignment = adjustScrollBarAlignment(alignment, VisDisplayToolBar.getConfiguredAlignment(), true);
        return alignment;
    }

    /**
     * Gets the configured position of the scroll bar without checking possible overlapping with the toolbar.
     *
     * @return the position of the scroll bar or -1 if it is not enabled.
     */
    public static int getConfiguredAlignment(boolean useItConstant, String align) {
        int scrollbarAlignment = -1;
        // Case is ignored, so "left" gives 0; null or an unknown string leaves -1.
        if (useItConstant && align != null) {
            if (align.equalsIgnoreCase(Left)) {
                scrollbarAlignment = 0;
            } else if (align.equalsIgnoreCase(Top)) {
                scrollbarAlignment = 2;
            } else if (align.equalsIgnoreCase(Right)) {
                scrollbarAlignment = 1;
            } else if (align.equalsIgnoreCase(Bottom)) {
                scrollbarAlignment = 3;
            }
        }

        return scrollbarAlignment;
    }

    /**
     * Adjusts the scrollbar alignment to the toolbar alignment to prevent any overlapping.
     *
     * @return the scroll bar alignment.
     */
    public static int adjustScrollBarAlignment(int scrollbarAlignment, int toolbarAlignment) {
        return adjustScrollBarAlignment(scrollbarAlignment, toolbarAlignment, false);
    }

    private static int adjustScrollBarAlignment(int scrollbarAlignment, int toolbarAlignment, boolean doStore) {
        if (toolbarAlignment == scrollbarAlignment) {
            // A clash moves the bar to the right (1), or to the bottom (3) when the toolbar is on
            // the right; two -1 values also count as a clash and give 1.
            scrollbarAlignment = toolbarAlignment == 1 ? 3 : 1;
            if (doStore) {
                setConfiguredAlignment(scrollbarAlignment);
            }
        }
        return scrollbarAlignment;
    }

    private static void setConfiguredAlignment(int alignment) {
        // 0, 1 and 2 map to LEFT, RIGHT and TOP; any other value maps to BOTTOM.
        Config.impaxee.jvision.DISPLAY.ScrollBarAlign.set(alignment == 0 ? Left : alignment == 1 ? Right : alignment == 2 ? Top : Bottom);
    }

    public static boolean isHideScrollbar() {
        // Read from configuration on every call, with no caching here.
        return Config.impaxee.jvision.DISPLAY.HideScrollbar.get();
    }

}
