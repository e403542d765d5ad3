/*
 * Shows a message dialog centered; how is left to implementations.
 */
package com.renvorio.pacs.listtext.swingx.controls;

public interface IMessageDialogVisualizer {
	void showCentered(MessageDialog msgDialog);
}
