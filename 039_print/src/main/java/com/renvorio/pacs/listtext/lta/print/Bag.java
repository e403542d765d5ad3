/*
 * Holds one process-wide slot for handing a PrintManager from storeManager to the next getManager
 * call.
 */
package com.renvorio.pacs.listtext.lta.print;

public class Bag {
	private static Bag instance = new Bag();
	private PrintManager manager;

	private Bag() {
	}

	public static Bag getInstance() {
		return instance;
	}

	public void storeManager(PrintManager storeManager) {
		this.manager = storeManager;
	}

	public PrintManager getManager() {
		PrintManager currentManager = manager;
		// Clearing the slot means a stored manager is handed out only once; later calls get a
		// fresh PrintManager until another is stored.
		manager = null;
		if (currentManager == null) {
			currentManager = new PrintManager();
		}
		return currentManager;
	}

}
