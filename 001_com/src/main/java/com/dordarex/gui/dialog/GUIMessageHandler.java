/*
 * Singleton message handler built on the shared component factory; it keeps one static parent
 * window for dialogs and passes timed popups to MessagePopupHandler, which shows them one at a
 * time.
 */
package com.dordarex.gui.dialog;

import com.renvorio.pacs.impaxee.gui.ComponentFactory;
import com.renvorio.pacs.listtext.swingx.util.message.AbstractGUIMessageHandler;

import java.awt.Window;

public class GUIMessageHandler extends AbstractGUIMessageHandler {
	
	private static final GUIMessageHandler instance = new GUIMessageHandler();
	private static Window parentWindow;

	public static GUIMessageHandler getInstance() {
		return instance;
	}

	public static synchronized Window getParentWindow() {
		return parentWindow;
	}

	/**
	 * A null argument is ignored, so the parent window can be replaced once set but never cleared.
	 */
	public static synchronized void setParentWindow(Window windowParent) {
		if(windowParent != null) {
			parentWindow = windowParent;
		}
	}

	private GUIMessageHandler() {
		super(ComponentFactory.instance);
	}

	protected Window getParent() {
		return getParentWindow();
	}

	@Override
	public void showMessagePopup(String message, Integer timeout) {
		MessagePopupHandler.getInstance().showMessagePopup(message, timeout);
	}

}
