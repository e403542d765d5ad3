/*
 * Background thread that keeps stepping through frames while a navigation drag lasts: it sends one
 * relative move event at once, waits an initial delay, then repeatedly sends the current direction
 * at a paced frame rate. The event object is built once and reused, with its value reset to the
 * direction before each send. The loop stops when no navigation drag is active or another display
 * owns navigation drawing, and then the parent is told through navigDragStopped.
 */
package com.dordarex.jvision.vis;

import com.renvorio.pacs.base.swing.util.EventUtil;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.vis.event.IVisNavigationEventHandler;
import com.dordarex.jvision.vis.event.VisNavigationEvent;

class NavigThread extends Thread {
    private static final ALogger log = ALogger.getLogger(NavigThread.class);

    private final VisDisplay2 parent;

    private final IVisNavigationEventHandler handler;

    private final VisNavigationEvent event;

    private int direction = 0;

    private long millisPerFrame;

    private long frameStart;

    private long frameTime;

    private long delay;

    private boolean isActive;

    /**
     * Initial delay to call
     * {@link IVisNavigationEventHandler#handleNavigationEvent(VisNavigationEvent)}
     * after mouse drag navigation
     */
    private long initialDelayMillis = 500L;

    NavigThread(VisDisplay2 parent) {
        this.parent = parent;
        this.handler = parent.getVisNavigationEventHandler();
        this.event = VisNavigationEvent.createRelativeMoveEvent(0);
        setFPS(30);
    }

    /**
     * A rate of 0 stops movement by zeroing the direction and keeps the previous frame period;
     * otherwise, for example, 30 fps gives (long)(1000/30f) = 33 ms.
     */
    public void setFPS(int fps) {
        if (fps == 0) {
            this.direction = 0;
        } else {
            this.millisPerFrame = (long) (1000f / (float) (fps));
        }
    }

    public void setDirection(int dir) {
        this.direction = dir;
    }
    
    boolean isActive() {
        return isActive;
    }

    @Override
    public void run() {
        long startTimeMillis = System.currentTimeMillis();

        EventUtil.invokeSynchronous(this::showNextFrame);

        // During the first 500 ms the loop only polls every 100 ms (initialDelayMillis / 5), so a
        // short drag produces just the first frame.
        while (VisDisplay2.isAnyNavigDragActive() && parent == VisDisplay2.getNavigDrawOwner()) {
            if (System.currentTimeMillis() - startTimeMillis > initialDelayMillis) {
                isActive = true;

                try {
                    EventUtil.invokeSynchronous(this::doDrag);
                } catch (Exception e) {
                    log.error("NavigThread", e);
                }
            } else {
                try {
                    sleep(initialDelayMillis / 5L);
                } catch (Exception e) {
                    log.error("NavigThread", e);
                }
            }
        }

        isActive = false;

        parent.navigDragStopped();
    }

    private void doDrag() {
        try {
            if (direction != 0) {
                frameStart = System.currentTimeMillis();

                showNextFrame();

                // Rechecked after drawing so that a drag released during the frame leads to no
                // further sleep.
                if (!VisDisplay2.isAnyNavigDragActive() || parent != VisDisplay2.getNavigDrawOwner()) {
                    return;
                }

                frameTime = (System.currentTimeMillis() - frameStart);
                // Example at 33 ms per frame: a 20 ms frame leaves 13 ms, which is slept; a 25 ms
                // frame leaves 8 ms, not above 10, so the next frame follows at once.
                delay = millisPerFrame - frameTime;
            } else {
                delay = 50;
            }

            if (!VisDisplay2.isAnyNavigDragActive() || parent != VisDisplay2.getNavigDrawOwner()) {
                return;
            }

            if (delay > 10) {
                try {
                    sleep(delay);
                } catch (Exception e) {
                    log.error("NavigThread", e);
                }
            }
        } catch (OutOfMemoryError e) {
            // deliberately ignored
        } catch (Throwable t) {
            log.error("NavigThread", t);
        }
    }

    private void showNextFrame() {
        event.setValue(direction);
        handler.handleNavigationEvent(event);
    }

}
