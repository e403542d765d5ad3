/*
 * Blocks callers of waitForTermination on this object's monitor until some thread calls shutdown.
 */
package com.renvorio.pacs.login.impl;

public class ApplicationBlocker {
	private boolean terminated = false;
	
	
	public synchronized void shutdown() {
		terminated = true;
		notifyAll();
	}

	public synchronized void waitForTermination(){
		while (!terminated) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
	}
}
