/*
 * Provides the single LTA message handler, built on the shared LTAComponentFactory. Popup messages
 * go to the provider from CycleListProviderFactory, and dialogs are parented to the LTA main
 * window.
 */
package com.renvorio.pacs.listtext.lta.base;

import com.renvorio.pacs.listtext.cycling.CycleListProviderFactory;
import com.renvorio.pacs.listtext.swingx.util.message.AbstractGUIMessageHandler;

import java.awt.Window;

public class LTAGUIMessageHandler extends AbstractGUIMessageHandler {
	private static final LTAGUIMessageHandler instance = new LTAGUIMessageHandler();
	
	public static LTAGUIMessageHandler getInstance() {
		return instance;
	}
	
	private LTAGUIMessageHandler() {
		super(LTAComponentFactory.instance);
	}
	
	public void showMessagePopup(String message, Integer timeout) {
		CycleListProviderFactory.getInstance().getCycleListProvider().showMessagePopup(message, timeout);
	}

	protected Window getParent() {
		return LTAUtil.getMainWindow();
	}
}
