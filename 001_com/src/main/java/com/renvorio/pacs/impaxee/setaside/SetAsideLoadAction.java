/*
 * Action that restores a stored set-aside state through SetAsideManager. It listens for store and
 * delete events to keep its enabled flag in step with whether a state is available for its
 * context, and it disables itself after a successful restore.
 */
package com.renvorio.pacs.impaxee.setaside;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.listtext.setaside.SetAsideManager;
import com.renvorio.pacs.listtext.setaside.SetAsideState;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class SetAsideLoadAction extends AbstractPAction implements SetAsideManager.ISetAsideListener {

	public static final String ID = "SET_ASIDE_LOAD";
	
	private static final ALogger LOG=ALogger.getLogger(SetAsideLoadAction.class);
	
	/**
	 * Created once from the main frame and reused for both the availability checks and the
	 * restore.
	 */
	private SetAsideManager.SetAsideContext ctx;
	
	public SetAsideLoadAction() {
		super("set-aside-load.svg");
		ctx= SetAsideManager.SetAsideContext.createInstance(JVision2.getMainFrame());
		// Starts disabled; the real value is set on the EDT once the manager reports ready.
		setEnabled(false);
		SetAsideManager.getInstance().addSetAsideListener(this, true);
		SetAsideManager.getInstance().invokeOnEDTWhenReady(new Runnable() {
			@Override
			public void run() {
				setEnabled(isStateAvailable());
			}
		});
	}

	@Override
	public String getID() {
		return ID;
	}

	@Override
	public String getCaption() {
		return Messages.getString("CustomActions.SetAsideLoad.Text");
	}

	@Override
	public String getToolTipText() {
		return Messages.getString("CustomActions.SetAsideLoad.ToolTip");
	}

	@Override
	public String getGroupName() {
		return PAction.GENERAL_GROUP;
	}

	@Override
	public KeyShortcut getDefaultShortcut() {
		// Plain W with no modifier.
		return new KeyShortcut(KeyEvent.VK_W);
	}

	@Override
	public boolean isAvailable() {
		return SetAsideManager.getInstance().enabled();
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		try{
			CursorUtil.setWaitCursor(JVision2.getMainFrame());
			SetAsideManager.getInstance().restore(ctx);
			// Stays disabled until a later store or delete notification checks availability again.
			setEnabled(false);
			return true;
		}
		catch(Exception e){
			// On failure the error is logged, false is returned and the action stays enabled.
			LOG.error(null, e);
			return false;
		}
		finally{
			// Resets the wait cursor only if it is still set, after success and failure alike.
			if(CursorUtil.isWaitCursor(JVision2.getMainFrame())){
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
			}
		}
	}

	@Override
	public void stateStored(SetAsideState state) {
		setEnabled(isStateAvailable());
	}

	@Override
	public void stateRestored(SetAsideState state) {
	}

	@Override
	public void stateDeleted(SetAsideState state) {
		setEnabled(isStateAvailable());
	}
	
	/**
	 * Lookup errors are logged and treated as no stored state, which disables the action.
	 */
	private boolean isStateAvailable(){
		try{
			return SetAsideManager.getInstance().available(ctx);
		}
		catch(Exception e){
			LOG.error(null, e);
			return false;
		}
	}
}
