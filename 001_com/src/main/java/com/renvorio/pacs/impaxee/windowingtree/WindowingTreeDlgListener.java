package com.renvorio.pacs.impaxee.windowingtree;

import com.dordarex.jvision.image.WindowValue;

/**
 * Listener, welcher über neue Windowing-Werte benachrichtigt wird.
 * 
 */
public interface WindowingTreeDlgListener {
	
	/**
	 * Wird bei neuen Windowing-Werten benachrichtigt.
	 * 
	 * @param change	Werte für Windowing
	 * @param eventFlag	Flag, auf welche Displays die Werte angewendet werden
	 * @param source	Auslöser der Änderung
	 */
	void onWindowingValueChange(WindowValue change, int eventFlag, Object source);
}
