/*
 * Builds the toolbar actions for the drawing and measuring sub-modes, their fill modes and an exit
 * action, and keeps them in step with one global mouse mode info. Static setSubMode and
 * handleEscape apply a change to the global instance and then to each open display's own instance.
 * getActions registers a listener on the global instance whose mouseModeChanged ends in
 * modeChanged, which refreshes the group action and every action in toBeNotifiedActions.
 * groupAction is assigned in getActions, so that call has to come before mode change notifications
 * reach modeChanged. Each getActions call adds one more such listener.
 */
package com.renvorio.pacs.impaxee.mousemodeinfo;

import com.renvorio.pacs.base.util.Product;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.impaxee.actions.impl.SelectablePAction;
import com.dordarex.jvision.main.JVision2;
import com.dordarex.jvision.overlay.PresentationObject;
import com.dordarex.jvision.vis.VisDisplay2;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MouseModeActionProvider implements PActionProvider {
	
	private static final IMouseModeInfo GLOBAL_MOUSE_MODE = MouseModeInfoGlobal.getInstance();
	
	public static final String NORMAL_MOUSE_MODE = MouseSubModes.DEFAULT.getActionID();
	
    /**
     * When Product.isCDViewer() is true, only the sub-modes in this list report themselves as
     * available.
     */
    private static final List<MouseSubModes> CD_VIEWER_ACTIONS = Arrays.asList(MouseSubModes.MEASURE_DISTANCE,
            MouseSubModes.MEASURE_ANGLE, MouseSubModes.DRAW_ARROW, MouseSubModes.DRAW_TEXT, MouseSubModes.DRAW_CIRCLE,
            MouseSubModes.DRAW_RECTANGLE, MouseSubModes.DRAW_POLYGON, MouseSubModes.DRAW_SPLINECURVE,
            MouseSubModes.DRAW_MAGNETIC_CONTOUR);
	
	/**
	 * Shared by all instances and never cleared; duplicates are not filtered, so an action added
	 * twice is notified twice.
	 */
	private static List<PAction> toBeNotifiedActions = new ArrayList<PAction>();
	private static PAction groupAction;
	
	public static void registerMouseModeAction(PAction action) {
		toBeNotifiedActions.add(action);
	}
	
	/**
	 * For example, DRAW_CIRCLE gives DRAW_CIRCLE.svg.
	 */
	private String getIconImpl(MouseSubModes mode) {
		return mode.name()+".svg"; //$NON-NLS-1$
	}
	
	private void modeChanged() {
		groupAction.forcedSelectionChanged();
		for (PAction el : toBeNotifiedActions) {
			el.fireSelectionChanged();
		}
	}

	/**
	 * The global instance is handled first; the identity test keeps it from being called a second
	 * time when a display plugin returns that same object. With no main frame, only the global
	 * instance is reached.
	 */
	public static void handleEscape() {
		GLOBAL_MOUSE_MODE.handleEscape();
		if(JVision2.getMainFrame()!=null){
			for(VisDisplay2 display : JVision2.getMainFrame().getDisplays()){
			    final IMouseModeInfo mouseModeInfo = display.getData().getDisplayPlugin().getMouseModeInfo();
			    if(GLOBAL_MOUSE_MODE != mouseModeInfo){
			    	mouseModeInfo.handleEscape();
			    }
		    }
		}
	}

	/**
	 * Same fan-out as handleEscape, setting the given mode on each instance.
	 */
	public static void setSubMode(MouseSubModes mode) {
		GLOBAL_MOUSE_MODE.setSubMode(mode);
		if(JVision2.getMainFrame()!=null){
			for(VisDisplay2 display : JVision2.getMainFrame().getDisplays()){
			    final IMouseModeInfo mouseModeInfo = display.getData().getDisplayPlugin().getMouseModeInfo();
			    if(GLOBAL_MOUSE_MODE != mouseModeInfo){
			    	mouseModeInfo.setSubMode(mode);
			    }
		    }
		}
	}
	
	private class MouseModeAction extends SelectablePAction {

		private MouseSubModes mode;

		public MouseModeAction(MouseSubModes mode) {
			super(getIconImpl(mode));
			this.mode = mode;
		}
		
		@Override
		public boolean isAvailable() {
			return !Product.isCDViewer() || CD_VIEWER_ACTIONS.contains(mode);
		}
		
		@Override
		protected boolean isEnabledImpl() {
			// Every sub-mode action is disabled while PresentationObject.isHideAllROIs() is true.
			return !PresentationObject.isHideAllROIs();
		}
		
		@Override
		public boolean isSelected() {
			// Selection follows the global instance only, not the per-display ones.
			return GLOBAL_MOUSE_MODE.getSubMode() == mode; 
		}
		
		@Override
		public String getCaption() {
			return Messages.getString("ACTION_MAIN_ROIS_"+mode.name()); //$NON-NLS-1$
		}

		@Override
		public KeyShortcut getDefaultShortcut() {
			// Ctrl+A is angle while Ctrl+Alt+A is arrow; modes not listed, such as DRAW_POLYGON,
			// get no default shortcut.
			switch (mode) {
			case MEASURE_DISTANCE: return new KeyShortcut(KeyEvent.VK_L);
			case DRAW_ARROW: return new KeyShortcut(KeyEvent.VK_A, InputEvent.CTRL_MASK|InputEvent.ALT_MASK);
			case DRAW_CIRCLE: return new KeyShortcut(KeyEvent.VK_C);
			case DRAW_RECTANGLE: return new KeyShortcut(KeyEvent.VK_R, InputEvent.CTRL_MASK);
			case DRAW_SPLINECURVE: return new KeyShortcut(KeyEvent.VK_F, InputEvent.CTRL_MASK);
			case DRAW_TEXT: return new KeyShortcut(KeyEvent.VK_T);
			case MEASURE_ANGLE: return new KeyShortcut(KeyEvent.VK_A, InputEvent.CTRL_MASK);
			default: return null;
			}
		}

		@Override
		public String getGroupName() {
			return MARKUPS_GROUP;
		}

		@Override
		public String getID() {
			return mode.getActionID();
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("ACTION_MAIN_ROIS_"+mode.name()+"_DESCRIPTION"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			// Clicking the active mode again leaves it. Another mode first ends the object still being
			// drawn in the current one, or the next click would be taken as that object's next point.
			if (isSelected()) {
				handleEscape();
			} else {
				handleEscape();
				setSubMode(mode);
			}
			return true;
		}

	}
	
	/**
	 * DRAW_CIRCLE is added even when the standard list lacks it. Example: a standard list of
	 * MEASURE_DISTANCE, DRAW_CIRCLE, DRAW_ARROW becomes DRAW_CIRCLE, MEASURE_DISTANCE, DRAW_ARROW.
	 */
	public static List<MouseSubModes> getUsableEnums() {
		List<MouseSubModes> enums = new ArrayList<>();
		// put the circle to first
		enums.add(MouseSubModes.DRAW_CIRCLE);
		for (MouseSubModes mode : MouseSubModes.getStandardDrawingSubModes()) {
			if (mode != MouseSubModes.DRAW_CIRCLE) {
				enums.add(mode);
			}
		}
		return enums;
	}

	@Override
	public List<PAction> getActions() {
		List<PAction> actions = new ArrayList<>();
		List<PAction> gactions = new ArrayList<>();
		for (MouseSubModes el : getUsableEnums()) {
			MouseModeAction action = new MouseModeAction(el);
			actions.add(action);
			// STRAIGHTEN_IMAGE keeps its own action but is left out of the toolbar group.
			if (el != MouseSubModes.STRAIGHTEN_IMAGE) {
				gactions.add(action);
			}
		}

		// add fill elements as actions but not as direct elements of the toolbar
		List<PAction> fillActions = new ArrayList<>();
		fillActions.addAll(new MouseModeFillActionProvider().getActions());
		PAction fillGroupAction = new MouseModeFillGroupAction(fillActions);

		// Only the sub-mode actions join the notify list; the fill actions and both group actions
		// are not in it.
		toBeNotifiedActions.addAll(actions);
		// add to toolbar group
		groupAction = new MouseModeGroupAction(gactions, fillGroupAction);
		
		// The returned order is: sub-mode actions, group action, fill actions, fill group action,
		// exit action.
		actions.add(groupAction);

		// and add to actions as well
		actions.addAll(fillActions);
		actions.add(fillGroupAction);

		// add listener to adjust group action
		GLOBAL_MOUSE_MODE.addMouseModeInfoListener(new MouseModeListener());
		
		actions.add(new ExitMouseModeAction());
		
		return actions;
	}

	/**
	 * Its ID equals the DEFAULT sub-mode's action ID and its group is INTERNAL; perform only
	 * escapes and does not call setSubMode.
	 */
	private static class ExitMouseModeAction extends AbstractPAction {

		@Override
		public String getCaption() {
			return Messages.getString("ACTION_MAIN_EDIT_NORMAL_MODE"); //$NON-NLS-1$ 
		}

		@Override
		public String getGroupName() {
			return "INTERNAL";
		}

		@Override
		public String getID() {
			return NORMAL_MOUSE_MODE;
		}

		@Override
		public String getToolTipText() {
			return Messages.getString("ACTION_MAIN_EDIT_NORMAL_MODE_DESCRIPTION"); //$NON-NLS-1$ 
		}

		@Override
		public boolean perform(Component uiComponent) {
			notifyActionPerformed();
			handleEscape();
			return true;
		}
		
	}
	
    /**
     * Hot-region changes are ignored; only sub-mode changes refresh the actions.
     */
    private class MouseModeListener implements IMouseModeInfoListener {

        @Override
        public void mouseModeChanged() {
        	MouseModeActionProvider.this.modeChanged();
        }

        @Override
        public void hotregionOutsideModeChanged(boolean inside) {
        }
    }

}
