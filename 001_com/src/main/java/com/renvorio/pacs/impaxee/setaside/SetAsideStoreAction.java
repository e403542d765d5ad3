/*
 * Action that stores the current set-aside state through SetAsideManager and shows a wait cursor
 * while it runs. On success it enables the registered load action directly.
 */
package com.renvorio.pacs.impaxee.setaside;

import com.renvorio.pacs.base.swing.util.CursorUtil;
import com.renvorio.pacs.impaxee.Messages;
import com.renvorio.pacs.impaxee.actions.KeyShortcut;
import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionRegistry;
import com.renvorio.pacs.impaxee.actions.impl.AbstractPAction;
import com.renvorio.pacs.listtext.setaside.SetAsideManager;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.jvision.main.JVision2;

import java.awt.Component;
import java.awt.event.KeyEvent;

public class SetAsideStoreAction extends AbstractPAction {

	public static final String ID = "SET_ASIDE_STORE";
	
	private static final ALogger log=ALogger.getLogger(SetAsideStoreAction.class);

	public SetAsideStoreAction() {
		super("set-aside-store.svg");
	}

	@Override
	public String getCaption() {
		return Messages.getString("CustomActions.setAsideStore.Text");
	}
	
	@Override
	public KeyShortcut getDefaultShortcut() {
		// Ctrl+Alt+S.
		return new KeyShortcut(KeyEvent.VK_S, KeyEvent.CTRL_MASK | KeyEvent.ALT_MASK);
	}
	
	@Override
	public String getGroupName() {
		return PAction.GENERAL_GROUP;
	}

	@Override
	public String getID() {
		return ID;
	}
	
	@Override
	public boolean isAvailable(){
		return SetAsideManager.getInstance().enabled();
	}
	
	@Override
	public String getToolTipText() {
		return Messages.getString("CustomActions.setAsideStore.ToolTip");
	}

	@Override
	public boolean perform(Component uiComponent) {
		notifyActionPerformed();
		try{
			CursorUtil.setWaitCursor(JVision2.getMainFrame());
			// A new context is built on every store, unlike the load action, which keeps one.
			SetAsideManager.SetAsideContext ctx=SetAsideManager.SetAsideContext.createInstance(JVision2.getMainFrame());
			SetAsideManager.getInstance().store(ctx);
			
			//notify load action of a stored state
			PAction load=PActionRegistry.getAction(SetAsideLoadAction.ID);
			// Enables the load action at once without waiting for its stateStored callback; if no
			// load action is registered, this step is skipped.
			if(load!=null){
				load.setEnabled(true);
			}
			return true;
		}
		catch(Exception e){
			// Failures are logged and return false, and the load action's enabled state is left
			// unchanged.
			log.error(null, e);
			return false;
		}
		finally{
			// The wait cursor is reset only if it is still set, whether or not storing succeeded.
			if(CursorUtil.isWaitCursor(JVision2.getMainFrame())){
				CursorUtil.resetWaitCursor(JVision2.getMainFrame());
			}
		}
	}
}
