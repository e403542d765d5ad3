/*
 * Lays out one display's toolbar from the shared runtime toolbar model, turning each action into a
 * UI component and keeping that component in actionMap. The constructor registers a model listener
 * and builds the toolbar. Model events then either rebuild the whole toolbar or add or remove a
 * single component. release unregisters the listener and releases every UI. When the toolbar is
 * set to hide or is not used, no items are built and the panel starts hidden. Showing it again
 * starts a timer that hides it once the mouse is off the toolbar and has been idle.
 */
package com.renvorio.pacs.impaxee.vistoolbar;

import com.renvorio.pacs.base.swing.util.GUI;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.SeparatorPAction;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIFactory;
import com.renvorio.pacs.impaxee.actions.ui.ActionUIScope;
import com.renvorio.pacs.impaxee.actions.ui.DropDownButton;
import com.renvorio.pacs.impaxee.actions.ui.IActionUI;
import com.renvorio.pacs.impaxee.config.Config;
import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.controls.DropDownBox;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.gui.controls.hotregion.HotRegion;
import com.dordarex.gui.controls.hotregion.HotRegionListener;
import com.dordarex.gui.util.event.DefaultMouseMoveListener;
import com.dordarex.jvision.vis.VisDisplay2;
import com.dordarex.jvision.vis.VisDisplayScrollBar;

import java.awt.Component;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.Timer;

public class VisDisplayToolBar extends JPanel implements HotRegionListener {

	private static final ALogger log = ALogger.getLogger(VisDisplayToolBar.class);

	/**
	 * Starts hidden when the toolbar is set to hide or is not used; in both cases buildToolbar
	 * adds no items.
	 */
	private boolean hidden = VisDisplayToolBar.isToolbarMouseKnockingConfigured();
	private Timer hideTimeout;
	private DefaultMouseMoveListener hideMouseIndicator;

	private static int ITEM_GAP;

	static {
		VisDisplayScrollBar.getConfiguredAlignment();
		ITEM_GAP = GUI.getScaledDiagnosticInt(4);
	}

	private VisDisplayToolbarModel model;
	private VisDisplay2 display;
	/**
	 * Keyed by VisDisplayToolbarAction, whose equality uses only the action id, so actionRemoved
	 * finds the UI for any action object with the same id.
	 */
	private Map<VisDisplayToolbarAction, IActionUI> actionMap;
	private final VisDisplayToolbarModelListener modelListener = new VisDisplayToolbarModelListener();

	public VisDisplayToolBar(VisDisplay2 parent) {
		// The layout is set through the super constructor; setLayout below accepts only this
		// layout type, which is what lets getLayout cast without checking.
		super(new VisDisplayToolbarLayout(VisDisplayToolbarLayout.Orientation.Vertical, ITEM_GAP));

		this.display = parent;
		actionMap = new HashMap<VisDisplayToolbarAction, IActionUI>();
		// The model is a shared runtime instance, so this listener receives every model change
		// until release is called when the display is cleaned up.
		model = VisDisplayToolbarModel.getRuntimeInstance();
		model.addModelListener(modelListener);
		buildToolbar();
	}

	/**
	 * Called when the display is cleaned up: the shared model and the actions no longer hold this
	 * toolbar.
	 */
	public void release() {
		model.removeModelListener(modelListener);
		releaseToolbar();
	}

	public VisDisplay2 getVisDisplay() {
		return display;
	}

	@Override
	public VisDisplayToolbarLayout getLayout() {
		return (VisDisplayToolbarLayout) super.getLayout();
	}

	@Override
	public final void setLayout(LayoutManager layout) {
		if( !(layout instanceof VisDisplayToolbarLayout) )
			throw new UnsupportedOperationException("Custom layout is not supported!");
		super.setLayout(layout);
	}

	public boolean isHidden() {
		return hidden;
	}

	public static VisDisplayToolbarLayout.Orientation getConfiguredOrientation() {
		// alignments 0 and 1 are the vertical (side) positions
		return (
				VisDisplayToolBar.getConfiguredAlignment() == 1 ||
				VisDisplayToolBar.getConfiguredAlignment() == 0
			) ?
				VisDisplayToolbarLayout.Orientation.Vertical :
				VisDisplayToolbarLayout.Orientation.Horizontal;
	}

	/**
	 * The value feeds getConfiguredOrientation and prepareComponent, which maps 0 to right, 1 to
	 * left, 2 to bottom and 3 to top for drop-downs.
	 */
	public static int getConfiguredAlignment() {
		return VisDisplayScrollBar.getConfiguredAlignment(
				true,
				Config.impaxee.jvision.DISPLAY.ToolBarAlign.get()
			);
	}

	public static boolean isToolbarMouseKnockingConfigured() {
		// True when hiding is on or the toolbar is not used; either way the toolbar shows no
		// items.
		return Config.impaxee.jvision.DISPLAY.HideToolbar.get() || !Config.impaxee.jvision.DISPLAY.UseToolbar.get();
	}

	public void setHidden(boolean hidden) {
		if( !Config.impaxee.jvision.DISPLAY.UseToolbar.get() ) return; // cannot hide toolbar if not set up

		// Only a real change relays out the parent, because hiding changes the space the toolbar
		// takes there.
		if( hidden != this.hidden ) {
			this.hidden = hidden;

			JComponent parent = (JComponent)getParent();
			if( parent != null ) {
				parent.revalidate();
				parent.repaint();
			}

			// Only showing starts the auto-hide timer; hiding needs no timer, since the timer's
			// own callback is what calls setHidden(true).
			if( !hidden ) {
				startHideTimeout();
			}
		}
	}

	// Functionality
	private void buildToolbar() {
		// Releasing first means a rebuild from modelChanged disposes the old UIs and removes their
		// components before new ones are added.
		releaseToolbar();

		getLayout().setOrientation(getConfiguredOrientation());
		setBorder(ComponentFactory.instance.createEmptyBorder(2));

		// Returning after the release and border setup leaves the panel empty but correctly
		// oriented.
		if( VisDisplayToolBar.isToolbarMouseKnockingConfigured() )
			return; // no build of toolbar items needed

		// Create static actions
		Map<VisDisplayToolbarAction, PAction> configuredActionMap = model.getActions(display);
		// Each entry has its own try, so one action whose UI fails is logged and skipped without
		// stopping the rest; a null UI is skipped silently.
		for( Map.Entry<VisDisplayToolbarAction, PAction> me : configuredActionMap.entrySet() ) {
			try {		
				IActionUI actionUI = ActionUIFactory.createUI(me.getValue(), ActionUIScope.DisplayToolbar);
				if( actionUI != null ) {			
					actionMap.put(me.getKey(), actionUI);
					Component c = actionUI.getComponent();
					prepareComponent(c);
					add(c);
				}
			} catch( Exception e ) {
				log.warn("Creating action-ui for action '" + me.getKey().getActionId() + "' failed! Skipped...", e);
			}
		}

		// add dynamic actions
		boolean dynamicSeparatorAdded = false;

		Map<VisDisplayToolbarAction, PAction> dynamicActionMap = model.getDynamicActions(display);
		for( Map.Entry<VisDisplayToolbarAction, PAction> me : dynamicActionMap.entrySet() ) {
			try {		
				IActionUI actionUI = ActionUIFactory.createUI(me.getValue(), ActionUIScope.DisplayToolbar);
				if( actionUI != null ) {
					// The separator is added only before the first dynamic action whose UI is
					// created, so there is no separator when no dynamic component appears.
					if( !dynamicSeparatorAdded ) {
						add(ActionUIFactory.createUI(new SeparatorPAction()).getComponent());
						dynamicSeparatorAdded = true;
					}
					
					actionMap.put(me.getKey(), actionUI);
					Component c = actionUI.getComponent();
					prepareComponent(c);
					add(c);
				}
			} catch( Exception e ) {
				log.warn("Creating action-ui for action '" + me.getKey().getActionId() + "' failed! Skipped...");
			}
		}
	}

	/**
	 * Clearing the map along with the children keeps the map and the panel's components in step
	 * for the next build.
	 */
	private void releaseToolbar() {
		for( IActionUI actionUI : actionMap.values() ) {
			actionUI.release();
		}
		actionMap.clear();
		removeAll();
	}

	private void actionAdded(VisDisplayToolbarAction action) {
		try {
			// The model resolves the action for this display; if it resolves to null, nothing is
			// added. The new component is appended after the existing children.
			PAction resAction = model.resolveAction(action, display);
			if( resAction != null ) {
				IActionUI actionUI = ActionUIFactory.createUI(resAction, ActionUIScope.DisplayToolbar);
				if( actionUI != null ) {
					actionMap.put(action, actionUI);
					Component c = actionUI.getComponent();
					prepareComponent(c);
					add(c);
					revalidate();
					repaint();
				}
			}
		} catch( Exception e ) {
			log.warn("Creating action-ui for action '" + action.getActionId() + "' failed! Skipped...");
		}
	}

	private void actionRemoved(VisDisplayToolbarAction action) {
		// An action with no entry in the map leaves the panel unchanged.
		IActionUI actionUI = actionMap.remove(action);

		if( actionUI != null ) {
			remove(actionUI.getComponent());

			actionUI.release();

			revalidate();
			repaint();
		}

	}

	/**
	 * Does the same as releaseToolbar, then revalidates and repaints, since this runs on a model
	 * event rather than inside a rebuild.
	 */
	private void allActionsRemoved() {
		for( IActionUI actionUI : actionMap.values() ) {
			actionUI.release();
		}
		actionMap.clear();
		removeAll();
		revalidate();
		repaint();
	}

	/**
	 * Only DropDownBox and DropDownButton get an orientation. For example, with alignment 2 a
	 * drop-down opens toward bottom. Alignments other than 0 to 3 leave the component unchanged.
	 */
	private void prepareComponent(Component c) {
		if( c instanceof DropDownBox ) {
			if( getConfiguredAlignment() == 2 ) {
				((DropDownBox)c).setOrientation(DropDownBox.Orientation.bottom);
			} else if( getConfiguredAlignment() == 3 ) {
				((DropDownBox)c).setOrientation(DropDownBox.Orientation.top);
			} else if( getConfiguredAlignment() == 0 ) {
				((DropDownBox)c).setOrientation(DropDownBox.Orientation.right);
			} else if( getConfiguredAlignment() == 1 ) {
				((DropDownBox)c).setOrientation(DropDownBox.Orientation.left);
			}
		} else if( c instanceof DropDownButton ) {
			if( getConfiguredAlignment() == 2 ) {
				((DropDownButton)c).setOrientation(DropDownButton.Orientation.bottom);
			} else if( getConfiguredAlignment() == 3 ) {
				((DropDownButton)c).setOrientation(DropDownButton.Orientation.top);
			} else if( getConfiguredAlignment() == 0 ) {
				((DropDownButton)c).setOrientation(DropDownButton.Orientation.right);
			} else if( getConfiguredAlignment() == 1 ) {
				((DropDownButton)c).setOrientation(DropDownButton.Orientation.left);
			}
		}
	}

	// Hide toolbar and show
	private void startHideTimeout() {    
		// The timer ticks every 500 ms and hides the toolbar once the last move is more than 1200
		// ms before the tick. For example, with the last move at t=0 and the mouse off the
		// toolbar, the ticks at 500 and 1000 do nothing and the tick at 1500 hides it.
		final int MOUSE_IDLE_TIME = 1200;
		final int TIMER_INTERVAL = 500;

		// A repeated call stops the previous timer and detaches its listener, so only one timer
		// and one mouse listener are active at a time.
		if( hideTimeout != null ) {
			hideTimeout.stop();
			hideMouseIndicator.deinstallFrom(this);
		}

		hideMouseIndicator = new DefaultMouseMoveListener();
		hideTimeout = new Timer(TIMER_INTERVAL, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// hide once the mouse is off the toolbar and has been idle long enough
				if( !hideMouseIndicator.isMouseOver() 
						&& (e.getWhen() - hideMouseIndicator.getLastMoveTime()) > MOUSE_IDLE_TIME) {
					// The timer is stopped and the listener detached before hiding, so the timer
					// does not keep firing while the toolbar is hidden.
					hideTimeout.stop();
					hideMouseIndicator.deinstallFrom(VisDisplayToolBar.this);

					if (!isHidden())  {
						setHidden(true);
					}
				}
			}
		});

		// Installed on the toolbar itself, so isMouseOver and the last move time describe the
		// pointer over this panel.
		hideMouseIndicator.installOn(this);
		hideTimeout.start();  
	}

	// Content
	private class VisDisplayToolbarModelListener implements VisDisplayToolbarModel.IVisDisplayToolbarModelListener {

		/**
		 * A general model change rebuilds every component from the model, because the change is
		 * not limited to one action.
		 */
		public void modelChanged() {
			buildToolbar();
			revalidate();
			repaint();
		}

		public void actionAdded(VisDisplayToolbarAction action) {
			VisDisplayToolBar.this.actionAdded(action);
		}

		public void actionRemoved(VisDisplayToolbarAction action) {
			VisDisplayToolBar.this.actionRemoved(action);
		}

		public void allActionsRemoved() {  
			VisDisplayToolBar.this.allActionsRemoved();
		}
	}

	// HotRegionListener
	public void hotRegionReleased(HotRegion hr, MouseEvent e) {
	}

	public void hotRegionPressed(HotRegion hr, MouseEvent e) {
	}

	public void hotRegionDragged(HotRegion hr, MouseEvent e, int dxAbs, int dyAbs, int dxRel, int dyRel) {
	}
}
