package com.dordarex.gui.util.panel.flexible;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.event.DefaultMouseMoveListener;
import com.dordarex.gui.util.event.MouseKnocking;
import com.dordarex.gui.util.event.RecursivelyInstallableMouseListenerMixin;
import com.dordarex.gui.util.panel.flexible.behaviourcontrol.MouseOverButtonsBehaviourControl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Partial implementation of a {@link Visualizer}, providing for a JPopupMenu and
 * a JFrame/JDialog.<br>
 * Sub classes must implement the remaining <code>Visualizer</code> methods.
 * 
 */
abstract class AbstractPopupVisualizer extends AbstractVisualizer {

    /**
     * Time in milliseconds the mouse must have been idle outside the panel before the hide timer hides the popup.
     */
    private static final int MOUSE_IDLE_TIME = 1200;

    /**
     * Interval in milliseconds of the hide timer.
     */
    private static final int TIMER_INTERVAL = 500;

    /**
     * Minimal time in milliseconds after the last toggle event before the popup may be hidden again.
     */
	private static final int MINIMAL_MOUSEMOVE_INTERVAL = 500;

	private static final ALogger log = ALogger.getLogger(AbstractPopupVisualizer.class);
    
    private Container parentContainer;
    private Container popupWindow;
    
    /** Component with registered MouseListener */
    private Component mouseSensor;
    /** RecursivelyInstallableMouseListenerMixin installed on the mouse sensor. */
    private RecursivelyInstallableMouseListenerMixin mouseListener;
    /** MouseListener to detect the mouse leaving the panel */
    private DefaultMouseMoveListener mouseExitedPanelDetector;
    /** MouseListener to detect mouse moves on the parent window outside of the panel. */
	private DefaultMouseMoveListener outsideMoveListener;
	/** Last sampled mouse point, relative to the parent window. */
	private Point currentMousePointRelativeToParentWindow;
    
    private boolean hidden = true;
    private Timer hideTimeout;
    
    /**
     * Hold the time, when the last toggle event was processed, so double
     * events can be avoided.
     */
    private long lastToggleEvent;

    /**
     * Hides and disposes the popup when the parent window is iconified or closing, so it never
     * stays on screen without its owner; the field is set to null so the next show builds a fresh
     * window.
     */
    private WindowListener frameListener = new WindowAdapter() {

        public void windowIconified(WindowEvent e) {
            // Iconifying is handled exactly like closing: the popup is disposed, not merely
            // hidden.
            windowClosing(e);
        }

        public void windowClosing(WindowEvent e) {
            if(popupWindow != null) {
                setHidden(true);
                if(popupWindow instanceof Window) {
                    // Exceptions from dispose are swallowed so that popupWindow is still cleared
                    // below.
                    try {
                        ((Window) popupWindow).dispose();
                    }catch(Exception ex) {
                    }
                }
                popupWindow = null;
            }
        }

    };


    /**
     * Build new mouse listener when initializing this Popup/Dialog visualizer.
     * 
     * @param mouseSensor or <code>null</code>
     * @return {@link RecursivelyInstallableMouseListenerMixin} MouseListener
     */
	protected abstract RecursivelyInstallableMouseListenerMixin newMouseListener(Component mouseSensor);

    /**
     * Installs the {@link RecursivelyInstallableMouseListenerMixin} on the <code>mouseSensor</code>.
     * 
     * @param mouseSensor to listen for mouse over events.
     */
	protected AbstractPopupVisualizer(Container flexiblePanel, Container parentContainer, Component mouseSensor) {
		//note, that a newMouseListener() implementation is called here with a partially initialized object.
        super(flexiblePanel);
        if (parentContainer == null) {
            throw new IllegalArgumentException("Parent container (where to visualize panel) is null");
        }
        this.parentContainer = parentContainer;
        this.mouseSensor = mouseSensor;
        installMouseListener(mouseSensor);
    }

    /**
     * Build the absolute screen bounds for the popup.
     * The bounds must be valid, i.e. of positive width, height, for the popup to be shown.
     * @return Rectangle sensible for the size of the <code>flexiblePanel</code>
     */
    protected abstract Rectangle calculateAbsolutePopupBounds();

    /**
     * Allows to check what size the popup showed actually, after setting it {@link #setHidden(boolean)}.
     * @return size and position on screen or <code>null</code>. 
     * @see #calculateAbsolutePopupBounds() 
     */
    abstract Rectangle calculateActualAbsolutePopupBounds();

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        setHidden(hidden, true);
    }
    
    /**
     * Delegate to {@link #setHidden(boolean)}, preventing toggle events in a small interval.
     * @param hidden <code>true</code> to hide the Popup/dialog window
     * @param checkMinimalInterval <code>true</code> to prevent hiding within {@link #MINIMAL_MOUSEMOVE_INTERVAL} ms after the last toggle event.
     */
    private void setHidden(boolean hidden, boolean checkMinimalInterval) {        
        // Repeated calls with the current state return at once, before the thread assertion and
        // the timestamp update.
        if (hidden == this.hidden) {
        	return;
        }
        
        // Must be called from event thread
        assert EventQueue.isDispatchThread() : "Must call setHidden(" + hidden + ") from event thread!";
        
        //refuse to hide the popup if a combo is open, or to show it if the parent window has no focus.
        if (hidden) {
        	// Hiding is refused while any combo box inside the panel has its list open, because
        	// that list lies outside the panel and moving into it would otherwise close the popup.
        	if (!checkForOpenCombos()) {
        		return;
        	}
        	// A hide arriving within 500 ms of the last show or hide is dropped, so a double event
        	// cannot show and immediately hide again; deinstallMouseListener skips this check so
        	// it can always hide.
        	if (checkMinimalInterval && System.currentTimeMillis() - lastToggleEvent < MINIMAL_MOUSEMOVE_INTERVAL) {
        		return;
        	}
        }
        else if (!hasParentFocus()) {
        	// The popup is only shown while the parent window, or a component in it, holds focus.
        	return;
        }
        
        //now show or hide the popup window
		lastToggleEvent = System.currentTimeMillis();
        if (hidden) {
            this.hidden = true;
            if (popupWindow != null) {
                popupWindow.setVisible(false);
                notifyWasHidden();
            }
        }
        else {
            // Validated first so the panel's layout is current before calculateAbsolutePopupBounds
            // sizes the popup.
            flexiblePanel.validate();
            if (popupWindow == null) {
                buildPopupWindow();
            }
            // The hidden flag and the hide listeners change only when the popup was actually
            // shown; with empty bounds or no components the state stays hidden.
            if (showPopupWindow()) {
                this.hidden = false;
                installHideListeners();
            }
        }
    }

    public void deinstall() {
    	deinstallMouseListener(mouseSensor);
        frameListener.windowClosing(null);
        Window parentWindow = getParentWindow();
		if (parentWindow != null) {
        	parentWindow.removeWindowListener(frameListener);
        }
        deinstallHideListeners();
        super.deinstall();
    }
    
    private boolean hasParentFocus() {
    	Window parentWindow = getParentWindow();
    	// Fails with a NullPointerException below if the parent container is no longer in a
    	// window.
    	assert parentWindow != null : "A FlexiblePanel seems to having not been closed after its parent/sensor was removed from Component hierarchy! (Parent Window not found.)";
    	if (parentWindow.getFocusOwner() != null) {
    		return true;
    	}
    	else {
    		// Falls back to the active window when no component of the parent window owns focus.
    		Window focusWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
    		return focusWindow == parentWindow; 
    	}
    }
    
    private void buildPopupWindow() {
        // Removed before adding, so repeated builds never register frameListener twice.
        getParentWindow().removeWindowListener(frameListener);
        popupWindow = newPopupWindow(getParentWindow());
        getParentWindow().addWindowListener(frameListener);
        fillPopupWindow();
    }

    private Container newPopupWindow(Window parent) {
        // PopupWindow has separate constructors for Dialog and Frame owners; any other Window type
        // fails the Frame cast.
        return parent instanceof Dialog
                ? new PopupWindow((Dialog) parent)
                : new PopupWindow((Frame) parent);
    }

    private void fillPopupWindow() {
        Container c;
        if (popupWindow instanceof JFrame) {
            c = ((JFrame) popupWindow).getContentPane();
        } else if (popupWindow instanceof JDialog) {
            c = ((JDialog) popupWindow).getContentPane();
        } else {
            c = popupWindow;
        }
        // The panel is added only to an empty container, so rebuilding after a dispose does not
        // add it twice.
        if(c.getComponentCount() <= 0) {
            c.add(flexiblePanel);
            popupWindow.validate();
		}
    }

    /**
     * @return <code>false</code> if the popup was not shown as it was found to
     *         have no components inside or an empty size.
     */
    boolean showPopupWindow() {
        Rectangle absoluteBounds = calculateAbsolutePopupBounds();
        // Skipped when the bounds have zero or negative size or the window holds no components;
        // showing such a window would leave an empty or invisible popup.
        if (absoluteBounds.width > 0 && absoluteBounds.height > 0 && popupWindow.getComponentCount() > 0) {
            if (popupWindow instanceof JPopupMenu) {
                JPopupMenu popupMenu = (JPopupMenu) popupWindow;
                // Heavyweight is forced so the menu can extend past the parent window's edges.
                popupMenu.setLightWeightPopupEnabled(false);
                popupMenu.setPreferredSize(new Dimension(absoluteBounds.width, absoluteBounds.height));
                // JPopupMenu.show takes coordinates relative to the invoker, so the parent
                // window's screen location is subtracted: bounds at 300,200 with the window at
                // 100,50 give 200,150.
                popupMenu.show(
                    getParentWindow(),
                    (absoluteBounds.x - getParentWindow().getX()),
                    (absoluteBounds.y - getParentWindow().getY()));
            } else {
                ((Window) popupWindow).pack();
                // Bounds are set after pack so the calculated size overrides the packed size.
                popupWindow.setBounds(absoluteBounds);
                popupWindow.setVisible(true);
            }
            return true;
        } else {
            log.warn("Popup seems to have no components (" + popupWindow.getComponentCount() + ") or returns invisible dimension: " + absoluteBounds);
            return false;
        }
    }

    private Window getParentWindow() {
        return SwingUtilities.getWindowAncestor(getParentContainer());
    }

    protected Container getParentContainer() {
        return parentContainer;
    }

    /**
     * @return location of the parent window.
     */
    protected Point getAbsoluteParentWindowLocation() {
    	return getParentWindow().getLocation();
    }

    /**
     * @see #setCurrentMousePoint(Component, Point)
     */
    protected void setCurrentMousePoint(MouseEvent e) {
    	setCurrentMousePoint(e.getComponent(), e.getPoint());
    }

    /**
     * Uses current component and point-on-component
     * of the mouse to calculate the point that refers to the parent window.
	 * @param eventSource usually {@link MouseEvent#getComponent()}
     */
    protected void setCurrentMousePoint(Component eventSource, Point p) {
    	// Converted into parent-window coordinates so the point stays valid whichever sub
    	// component produced the event.
    	currentMousePointRelativeToParentWindow = SwingUtilities.convertPoint(eventSource, p, getParentWindow());
    }

    /**
     * Get mouse point relative to parent window of Component.
     * <p>
     * Use {@link #calculateAbsolutePopupBounds()} or {@link #getAbsoluteParentWindowLocation()} to get the absolute point-on-screen.
     * 
     * @return mouse position relative to Parent Window of the <code>flexiblePanel</code>, or <code>null</code> if not yet sampled.
     */
    protected Point getCurrentMousePointRelativeToParentWindow() {
    	return currentMousePointRelativeToParentWindow;
	}
    
    private boolean checkForOpenCombos() {
    	return checkForOpenCombos(flexiblePanel);
    }
    
    /**
     * Checks, whether any combo in the <code>FlexiblePanel</code> is open.
     * @param c root component
     * @return <code>true</code> if no combo was found, <code>false</code> otherwise.
     */
    private boolean checkForOpenCombos(Component c) {
    	// Depth-first search: the first open combo found anywhere in the tree ends the search with
    	// false.
    	if (c instanceof JComboBox && ((JComboBox) c).isPopupVisible()) {
    		return false;
    	}
    	
    	if (c instanceof Container) {
    		Component[] children = ((Container) c).getComponents();
    		for (int i=0; i < children.length; i++) {
    			if (! checkForOpenCombos(children[i])) {
    				return false;
    			}
    		}
    	}
    	return true;
    }

    private void installMouseListener(Component mouseSensor) {
		// On the first call (from the constructor) a new listener is created; later calls move the
		// existing one off the previous sensor before installing it on the new one.
		if (mouseListener == null) {
			mouseListener = newMouseListener(mouseSensor);
		}
		else {
			mouseListener.deinstallFrom(this.mouseSensor);
		}
        this.mouseSensor = mouseSensor;
		// The panel's class is passed so the listener can tell the panel's own components apart.
		mouseListener.installOn(this.mouseSensor, flexiblePanel.getClass());
    }

	/**
	 * Deinstalls the {@link #newMouseListener(Component)} from the sensor and hides the popup.
	 * @param mouseSensor
	 */
    private void deinstallMouseListener(Component mouseSensor) {
        if(mouseListener != null) {
        	mouseListener.deinstallFrom(mouseSensor);
        }
        // Bypasses the 500 ms toggle guard so deinstall always tries to hide; open combos can
        // still prevent it.
        setHidden(true, false);
    }

    private void installHideListeners() {
        // Clears any previous set first, so showing twice never leaves duplicate listeners or two
        // timers.
        deinstallHideListeners();
        
        mouseExitedPanelDetector = newHidePopupOnMouseExitedPanelListener();
        // A subclass may return null; a plain listener is still needed because the hide timer
        // reads its mouse-over state and move time.
        if (mouseExitedPanelDetector == null) {
            mouseExitedPanelDetector = new DefaultMouseMoveListener();
        }
		mouseExitedPanelDetector.installOn(flexiblePanel);

        outsideMoveListener = newHidePopupOnMouseOutsideListener();
		// Listens on the whole parent window; any non-drag move there that is not excluded hides
		// the popup.
		outsideMoveListener.installOn(getParentWindow());
        
    	hideTimeout = newHideTimeout(mouseExitedPanelDetector, outsideMoveListener);
        if (hideTimeout != null) {
        	hideTimeout.start();
        }
    }

    private void deinstallHideListeners() {
        if (hideTimeout != null) {
        	hideTimeout.stop();
        	hideTimeout = null;
        }
        if (mouseExitedPanelDetector != null) {
        	mouseExitedPanelDetector.deinstallFrom(flexiblePanel);
        }
        if (outsideMoveListener != null) {
        	outsideMoveListener.deinstallFrom(getParentWindow());
        }
        mouseExitedPanelDetector = null;
        outsideMoveListener = null;
    }
    
    /**
     * Detects whether a drag action with the left mouse button is in progress.
     * @param e mouse event to check
     * @return <code>true</code> if the left mouse button is not pressed.
     */
	private boolean checkDragState(MouseEvent e) {
    	//need to ensure, that we're not in the middle of a drag operation (which might include short moves of the mouse out of the window)
    	return (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != MouseEvent.BUTTON1_DOWN_MASK; 
    }
    
    /**
     * Default implementation being returned in {@link #newHidePopupOnMouseExitedPanelListener()}.
     */
    private class HidePopupOnMouseExitedPanelListener extends DefaultMouseMoveListener {
    	@Override
		protected void exited(MouseEvent e) {
    		// Hides only when MouseKnocking reports the side through which the mouse left the
    		// panel; an exit with no side does not count.
    		if (! isHidden() && checkDragState(e) && new MouseKnocking(flexiblePanel, e).getSide() != null) {
    			setHidden(true);
        	}
        }
	};
    
    /**
     * Allows for any different implementation of the mouse exit / show-hide Popup handling.
     * @return mouse exit listener, defaults to {@link #HidePopupOnMouseExitedPanelListener}.
     */
    protected DefaultMouseMoveListener newHidePopupOnMouseExitedPanelListener() {
    	return new HidePopupOnMouseExitedPanelListener();
    }
    
    private class HidePopupOnMouseOutsideListener extends DefaultMouseMoveListener {
    	private HidePopupOnMouseOutsideListener() {
			// Moves over popup menus and the buttons panel are ignored, so using them does not
			// hide the popup.
			excludeSubComponentFromListening(JPopupMenu.class);
			excludeSubComponentFromListening(MouseOverButtonsBehaviourControl.Panel.class);
		}
		@Override
        public void mouseMoved(MouseEvent e) {
			if (! isHidden() && checkDragState(e)) {
                setHidden(true);
            }
            // Passed to the super class so the move time is still recorded.
            super.mouseMoved(e);
        }
    }
    
    /**
     * Allows for a different implementation of the listener hiding the popup on mouse moves outside of it.
     * @return mouse listener, outside checking defaults to {@link HidePopupOnMouseOutsideListener}.
     */
    protected DefaultMouseMoveListener newHidePopupOnMouseOutsideListener() {
    	return new HidePopupOnMouseOutsideListener();
    }

    /**
     * Allows to customize the timer which hides the popup when the mouse is outside of the panel and idle.
     * <p>
     * The default implementation is a {@link javax.swing.Timer} constructed that is started when the popup is shown.
     * 
     * @param mouseExitedPanelDetector contains the time of the last move event. 
     * @param outsideMoveListener deinstalled together with <code>mouseExitedPanelDetector</code> once the popup was hidden.
     * @return Timer <code>null</code> to avoid such detection.
     * @see {@link #installHideListeners()}, {@link #calculateAbsolutePopupBounds()}
     */
    protected Timer newHideTimeout(final DefaultMouseMoveListener mouseExitedPanelDetector,
            final DefaultMouseMoveListener outsideMoveListener) {

		return new Timer(TIMER_INTERVAL, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Fires every 500 ms; hides once the mouse has been outside the panel with no move
                // for more than 1200 ms, so hiding happens about 1.2 to 1.7 s after the last move.
                if (! mouseExitedPanelDetector.isMouseOver() && e.getWhen() - mouseExitedPanelDetector.getLastMoveTime() > MOUSE_IDLE_TIME) {
                	
                	/*
                	 * mouse is outside of the panel and idle: try to hide the popup, and only stop
                	 * the timer and the listeners if hiding succeeded.
                	 */
                	boolean success = true;
                    if (! isHidden()) {
                        setHidden(true);
                        // setHidden may refuse (for example with an open combo); the timer then
                        // keeps running and tries again on its next tick.
                        success = isHidden();
                    }

                    if (success) {
                    	// Stops the field's timer, the one most recently started by
                    	// installHideListeners.
                    	hideTimeout.stop();
                		mouseExitedPanelDetector.deinstallFrom(flexiblePanel);
                        outsideMoveListener.deinstallFrom(getParentWindow());
                    }
                }
            }
		});
    }
    
	
}
