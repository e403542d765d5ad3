/*
 * Shows the flexible panel inside a non-modal JDialog owned by the window that holds
 * parentContainer. The constructor cannot build the dialog until that window exists, so
 * startWhenParentIsPresent keeps re-posting itself on the event queue until a window ancestor
 * appears or deinstall sets stopped. All reads and writes of the dialog field happen under
 * synchronized(this), and each public operation is a no-op or returns null/hidden while no dialog
 * exists. Window and focus listeners on the dialog forward close, hide and focus changes to the
 * VisualStateListener held by AbstractVisualizer.
 */
package com.dordarex.gui.util.panel.flexible;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.util.FocusUtil;
import com.dordarex.gui.workarounds.WindowLocationWorkaround;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

class DialogVisualizer extends AbstractVisualizer {

    /**
     * Main class logger instance.
     */
    private static final ALogger log = ALogger.getLogger(DialogVisualizer.class);

    /**
     * Never null: the constructor falls back to "Dialog" when no title is given.
     */
    private final String title;
    private Component parentContainer;
    /**
     * Set by deinstall and checked at the start of each deferred build attempt, so a retry still
     * waiting in the event queue ends instead of building a dialog after teardown.
     */
    private boolean stopped; 
    
    private class DialogWindowAdapter extends WindowAdapter {

        /**
         * Makes sure notifyWasClosed runs once even when both windowClosing and windowClosed
         * arrive; windowClosed only forwards to windowClosing if closing was not already seen.
         */
        private boolean wasClose;

        public void windowClosing(WindowEvent e) {
            wasClose = true;
            notifyWasClosed();
            ((Window) e.getComponent()).removeWindowListener(dialogWindowAdapter);
        }

        public void windowClosed(WindowEvent e) {
            if(!wasClose) {
                windowClosing(e);
            }
        }

    }

    private class DialogFocusAdapter extends FocusAdapter {

        public void focusGained(FocusEvent e) {
            notifyGainedFocus();
        }

        public void focusLost(FocusEvent e) {
            notifyLostFocus();
        }

    }

    private JDialog dialog;

    private WindowListener dialogWindowAdapter;
    private FocusListener dialogFocusAdapter;
    private WindowLocationWorkaround dialogLocationAdapter;
    /**
     * Passed straight to JDialog.setDefaultCloseOperation, so it must be one of the values that
     * method accepts.
     */
    private int dialogCloseBehaviour;

    protected DialogVisualizer(FlexiblePanel flexiblePanel, final Component parentContainer, final Rectangle dialogBounds, String title, final boolean doSetVisible, final int dialogCloseBehaviour) {
        super(flexiblePanel);
        this.parentContainer = parentContainer;
        if (title != null) {
			this.title = title;
		} else {
			this.title = "Dialog";
		}
        this.dialogCloseBehaviour = dialogCloseBehaviour;
        dialogWindowAdapter = new DialogWindowAdapter();
        dialogFocusAdapter = new DialogFocusAdapter();
        dialogLocationAdapter = new WindowLocationWorkaround();
        // The dialog may still be null when the constructor returns; until it is built, setHidden
        // only logs a warning and isHidden reports true.
        startWhenParentIsPresent(doSetVisible, dialogBounds);
    }
    
    private void startWhenParentIsPresent(final boolean doSetVisible, final Rectangle dialogBounds)
    {
    	if(stopped)
    		return;
    	// A null result means parentContainer is not yet part of a window hierarchy.
    	Window parent = SwingUtilities.getWindowAncestor(parentContainer);
    	if (parent == null)
    	{
   			Thread.yield();
    		// Each retry runs on a later turn of the event queue, so the check repeats until the
    		// container is added to a window or stopped is set.
    		SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					startWhenParentIsPresent(doSetVisible, dialogBounds);
				}
    		});
    		return;
    	}
    	buildDialog(parent, dialogBounds);
    	// With null bounds the dialog is built but stays hidden until a later setHidden(false).
    	if (doSetVisible && dialogBounds != null) {
    		setHidden(false);
    	}        	
    }

    public void setHidden(boolean hidden) {
        synchronized (this) {
            if (dialog != null) {
                boolean visible = !hidden;
                FocusUtil.setVisibleButRetainWindowFocus(dialog, visible);
                if (hidden) {
					// Only hiding is reported to the listener; showing sends no notification.
					notifyWasHidden();
                }
            } else {
            	//the dialog is not built yet, as the parent window of the parent container is not yet available
				log.warn("Doing nothing. setHidden(" + hidden + ") was called while waiting for Window parent to get non-null: " + parentContainer.getClass());
			}
        }

    }

    public boolean isHidden() {
        synchronized (this) {
            // True both when the dialog is not built yet and when it exists but is not showing.
            return !dialogIsVisible();
        }
    }

	/**
	 * Also hides, disposes and releases the dialog, as well as calling the super class (setting the internal listener to <code>null</code>).
	 * @see com.dordarex.gui.util.panel.flexible.Visualizer#deinstall()
	 */
	public void deinstall() {
		synchronized (this) {
			// Set before disposing so a pending startWhenParentIsPresent call sees it and does not
			// rebuild the dialog.
			stopped = true;
			if(dialog != null) {
				dialog.setVisible(false);
				try
				{
					dialog.dispose();
				}
				catch(Exception e){}
			}
			dialog = null;
			setVisualStateListener(null);
		}
		super.deinstall();
	}

    Rectangle getRealDialogBounds() {
        synchronized (this) {
            // Returns null unless the dialog exists and is showing.
            return dialogIsVisible() ? dialog.getBounds() : null;
        }
    }

    void setRealDialogBounds(Rectangle r, boolean locationOnly) {
        synchronized (this) {
            if (dialog != null) {
                if (locationOnly) {
                    dialog.setLocation(r.getLocation());
                    // With locationOnly the dialog is moved, then packed, so its size falls back
                    // to the preferred size instead of taking r's width and height.
                    dialog.pack();
                }
                else {
                    dialog.setBounds(r);
                }
                
                // The same location is also handed to the WindowLocationWorkaround registered as a
                // window listener on the dialog.
                dialogLocationAdapter.setLocation(r.getLocation());
                
                if (dialog.isShowing()) {
					log.debug("Setting dialog bounds after dialog was made visible: this might lead to an unpainted Dialog!"); 
                }
            }
        }
    }
    
    /**
     * Only refreshes the size of the dialog according to {@link #getPreferredPanelSize()}.
     */
    void refresh() {
        synchronized (this) {
            if (dialog != null) {
                Dimension d = getPreferredPanelSize();
                if (d != null) {
                    Insets panelInsets = dialog.getInsets();
                    Insets contentInsets = dialog.getContentPane().getInsets();
                    // Adds both inset layers to the panel's preferred size; e.g. preferred
                    // 200x100, dialog insets top 30 and 8 elsewhere, content insets 0 gives 216 by
                    // 138.
                    dialog.setSize( d.width + panelInsets.left + contentInsets.left + panelInsets.right + contentInsets.right, 
                    			 		  d.height + panelInsets.top + contentInsets.top + panelInsets.bottom + contentInsets.bottom);
                }
            }
        }
    }
    
    private JDialog newDialog(Window parent) {
        return 
	        parent instanceof Dialog 
	            ? new JDialog((Dialog)parent, title, false)
	            : new JDialog((Frame)parent, title, false);
    }

    private JDialog buildDialog(Window parent, final Rectangle dialogBounds) {
        synchronized(this) {
            // On a rebuild the listeners are detached from the previous dialog before the field is
            // replaced, so events from it stop reaching this visualizer.
            if (this.dialog != null) {
                dialog.removeWindowListener(dialogWindowAdapter);
                dialog.removeFocusListener(dialogFocusAdapter);
                dialog.removeWindowListener(dialogLocationAdapter);
            }
            dialog = newDialog(parent);
            dialog.setResizable(true);
            dialog.setDefaultCloseOperation(dialogCloseBehaviour);
            dialog.addWindowListener(dialogWindowAdapter);
            dialog.addFocusListener(dialogFocusAdapter);
            dialog.addWindowListener(dialogLocationAdapter);
        	dialog.getContentPane().add(flexiblePanel);
        	dialog.pack();
            
            if(dialogBounds != null) {
                // setRealDialogBounds takes the same monitor again, which Java allows because the
                // lock is reentrant.
                setRealDialogBounds(ensureDialogSize(dialogBounds), false);
            } else {
    			// Without explicit bounds the packed dialog is placed relative to parentContainer.
    			dialog.setLocationRelativeTo(parentContainer);
            }
            return this.dialog;
        }
    }
    
    public Dialog getRealDialog() {
    	// Null before the dialog is built and after deinstall.
    	return dialog;
    }
    
	/**
	 * Replaces a non-positive width or height of the <code>dialogBounds</code>
	 * by the preferred size of the dialog.
	 * 
	 * @return <code>dialogBounds</code>, updated if its width or height was
	 *         not positive.
	 */
	private Rectangle ensureDialogSize(Rectangle dialogBounds)
	{
		// Changes the given Rectangle in place; e.g. (10, 20, 0, 150) gets the dialog's preferred
		// width and keeps height 150.
		if (dialogBounds.width <= 0)
		{
			dialogBounds.width = dialog.getPreferredSize().width;
		}
		if (dialogBounds.height <= 0)
		{
			dialogBounds.height = dialog.getPreferredSize().height;
		}
		assert dialogBounds.width > 0 && dialogBounds.height > 0: ("Cannot calculate dialog bounds, the panel seems to have no preferred size: " + dialogBounds);
		return dialogBounds;
	}

	private boolean dialogIsVisible() {
        // isShowing is used, so a dialog marked visible whose owner is not on screen also counts
        // as hidden.
        return dialog == null ? false : dialog.isShowing();
    }

}
