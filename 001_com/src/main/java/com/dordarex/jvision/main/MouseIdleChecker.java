/*
 * On a machine with one physical core, reports whether the mouse is in use. A mouse press
 * broadcasts busy (99) at once; idle (0) follows one second after the last release or click, or
 * ten seconds after a press with no later release or click. The singleton registers itself as a
 * global AWT mouse listener and drives a low-priority thread running OwnIdleTimer, and listeners
 * hear only changes of state. On other machines no listener or thread is started, so nothing is
 * broadcast.
 */
package com.dordarex.jvision.main;

import com.renvorio.pacs.base.util.ProcessorUtilities;
import com.renvorio.pacs.logging.ALogger;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * If only one physical core is present, this class starts a timer to check whether the mouse was used recently.
 * Registered listeners will be informed about the result of this test.
 */
public final class MouseIdleChecker implements AWTEventListener {
	private static final ALogger log = ALogger.getLogger(MouseIdleChecker.class);
	
	private static final int GUI_IDLE = 0;
	private static final int GUI_BUSY = 99;
	
	
	private static OwnIdleTimer mouseIdleTimer;
	
    /*
     * Idle delay after the last mouse release or click
     */
    private static final long mouseIdleTime = 1000;
    
    private long mousePressedTimeout = 10*1000;

	private List<GuiUsageListener> guiUsageListeners;

	private static MouseIdleChecker instance;

	/**
	 * Written on the event dispatch thread and by the timer thread, hence volatile.
	 */
	private volatile int degreeOfUsage;

	private volatile int lastBroadcastedValue = GUI_IDLE; //the GUI is assumed to be inactive at program start
	
	class OwnIdleTimer implements Runnable {
    	private long timer = mousePressedTimeout;
    	private boolean timerSet = false;
    	private boolean timerRunning = false;
    	
		/**
		 * Each pass waits timer ms or until woken; a wake-up from a start only arms the timer, and
		 * the next full wait without another start fires idleTimeout. Example: a release calls
		 * startTimer, the thread wakes with timerSet true, sets timerRunning, waits 1000 ms, then
		 * broadcasts idle and falls back to the 10 s wait.
		 */
		public void run() {
			while(true) {
				try {
					synchronized (this) {
						wait(timer);
					}
				}
				catch (Exception e) { }
				synchronized(this) {
					if (timerRunning) {
						instance.idleTimeout();
					}
					// Without a new start the timer is disarmed and returns to the long wait, so
					// idleTimeout fires once per start.
					if (!timerSet) {
						timer = mousePressedTimeout;
						timerRunning = false;
					} else {
						timerRunning = true;
					}
					timerSet = false;
				}
			}
		}
		
		public synchronized void startTimer() {
			timerSet = true;
			timerRunning = false;
			timer = mouseIdleTime;
			notifyAll();
		}
		
		public synchronized void startLongTimer() { //used for the mouse_pressed events
			timerSet = true;
			timerRunning = false;
			timer = mousePressedTimeout;
			notifyAll();
		}
		
		/**
		 * Disarms without arming, so the woken thread broadcasts nothing and returns to the long
		 * wait.
		 */
		public synchronized void stopTimer() {
			timerRunning = false;
			notifyAll();
		}	
    }
	
	private MouseIdleChecker() {
		instance = this;
		guiUsageListeners = new CopyOnWriteArrayList<GuiUsageListener>();
		// The static timer check keeps a second construction from starting another listener and
		// thread.
		if (mouseIdleTimer == null && ProcessorUtilities.hasOnePhysicalCore()) {
			log.warn("Only one physical core detected. Starting MouseIdleChecker.");
			Toolkit.getDefaultToolkit().addAWTEventListener(this,AWTEvent.MOUSE_EVENT_MASK);
			mouseIdleTimer = new OwnIdleTimer();
	        Thread thread = new Thread(mouseIdleTimer);
	        thread.setName("MouseIdleTimer");
	        thread.setPriority(Thread.MIN_PRIORITY);
	        thread.start();
		}
	}
	
	public void eventDispatched(AWTEvent event) {
		if(event.getID() == MouseEvent.MOUSE_PRESSED) {
			mouseIdleTimer.startLongTimer();
			degreeOfUsage = GUI_BUSY;
			informListeners();
		} else if (event.getID() == MouseEvent.MOUSE_RELEASED || event.getID() == MouseEvent.MOUSE_CLICKED) {
			mouseIdleTimer.startTimer();
		}
	}
	
	public void idleTimeout() {
		degreeOfUsage = GUI_IDLE;
		informListeners();
	}
	
	private void informListeners() {
		// Unchanged states are not sent again, so repeated presses produce one busy broadcast.
		if (lastBroadcastedValue != degreeOfUsage) {
			for (GuiUsageListener l : guiUsageListeners) {
				l.guiUsageChanged(degreeOfUsage);
			}
			lastBroadcastedValue = degreeOfUsage;
		}
	}
	
	public void registerGuiUsageListener(GuiUsageListener l) {
		guiUsageListeners.add(l);
	}
	public void unregisterGuiUsageListener(GuiUsageListener l) {
		guiUsageListeners.remove(l);
	}

	public static MouseIdleChecker getInstance() {
		if (instance == null) {
			instance = new MouseIdleChecker();
		}
		return instance;
	}
	
}
