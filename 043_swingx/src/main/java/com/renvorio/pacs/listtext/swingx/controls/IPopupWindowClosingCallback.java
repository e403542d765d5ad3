package com.renvorio.pacs.listtext.swingx.controls;

/**
 * Can be used to decide whether the given window is to be closed or not. Thus,
 * this can be used to create some own close notifier.
 * 
 */
public interface IPopupWindowClosingCallback {
	/**
	 * Called for the given window.
	 * 
	 * @return whether the given window should be closed or not.
	 */
	boolean closeWindow(PopupWindow popupFrame);

}
