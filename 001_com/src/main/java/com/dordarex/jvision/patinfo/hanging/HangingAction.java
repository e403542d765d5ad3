/*
 * Lists hanging popup commands as enum constants, each overriding performAction to delegate to
 * HangingController or HangingUtil, passing the UI component where the callee takes one. Every
 * constant builds its own SwingAction when it is constructed.
 */
package com.dordarex.jvision.patinfo.hanging;

import com.renvorio.pacs.impaxee.hanging.HangingUtil;

import java.awt.Component;

import javax.swing.Action;

enum HangingAction implements ISwingPopupAction {
	NEW_HANGING         () { public void performAction(Component uiComponent) { HangingController.getInstance().saveAsNewHangingProtocol(); } },
	UPDATE              () { public void performAction(Component uiComponent) { HangingController.getInstance().editCurrentHanging();       } },
	/**
	 * This constant and the next differ only in the boolean passed to newSession, false here and
	 * true there.
	 */
	NEW_SESSION         () { public void performAction(Component uiComponent) { HangingUtil.newSession(uiComponent, false);                  } },
	NEW_SESSION_MULTI_SNAPSHOT  () { public void performAction(Component uiComponent) { HangingUtil.newSession(uiComponent, true);         } },
	/**
	 * SAVE passes true and SAVE_NO_WORKLIST passes false to saveHanging; nothing else separates
	 * them.
	 */
	SAVE                () { public void performAction(Component uiComponent) { HangingController.getInstance().saveHanging(true);          } },
	SAVE_NO_WORKLIST    () { public void performAction(Component uiComponent) { HangingController.getInstance().saveHanging(false);         } },
	HIDE                () { public void performAction(Component uiComponent) { HangingUtil.dismissCurrentHanging();                        } },
	DELETE              () { public void performAction(Component uiComponent) { HangingUtil.deleteCurrentHanging();                          } },
    DELETE_SESSION      () { public void performAction(Component uiComponent) { HangingUtil.deleteCurrentSession();                          } };

	/**
	 * The key joins "HangingActions." and the constant name, e.g. HangingActions.DELETE, so
	 * renaming a constant changes its key; one instance per constant is returned by every
	 * getSwingAction call.
	 */
	private final SwingAction action = new SwingAction(this, "HangingActions" + "." + this.name());
	
	public Action getSwingAction() { return this.action; }
}
