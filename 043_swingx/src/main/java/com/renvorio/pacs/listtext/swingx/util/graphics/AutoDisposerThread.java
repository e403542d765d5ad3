/*
 * Thread that sleeps for the given number of seconds, then disposes the given window and drops its
 * reference.
 */
package com.renvorio.pacs.listtext.swingx.util.graphics;

import java.awt.Window;

public class AutoDisposerThread extends Thread {

	private Window dialog = null;

	private long sec;

	public AutoDisposerThread(Window window, int sec) {
		this.dialog = window;
		this.sec = sec;
	}

	@Override
	public void run() {
		try {
			// The sec field is a long, so the product is a long: 3 seconds gives 3000 ms.
			Thread.sleep(sec * 1000);
		} catch (InterruptedException e) {
			// dispose anyway
		}
		dialog.dispose();
		dialog = null;
	}

};
