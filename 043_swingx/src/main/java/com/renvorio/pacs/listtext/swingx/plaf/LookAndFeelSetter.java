package com.renvorio.pacs.listtext.swingx.plaf;

import com.renvorio.pacs.login.serviceTools.IServiceTool;

/**
 * Service tool that calls {@link LookAndFeelManager#initLookAndFeel()} when
 * started.
 * 
 */
public class LookAndFeelSetter implements IServiceTool {

	@Override
	public void start() {
		// Reads the theme from configuration and applies it, blocking until the event dispatch
		// thread has finished.
		LookAndFeelManager.getInstance().initLookAndFeel();
	}

	@Override
	public int getPriority() {
		return 1000;
	}
}
