/*
 * Hands out one LabelTransferHandler, created when the class loads and shared by every caller.
 */
package com.renvorio.pacs.listtext.swingx.util;

import javax.swing.TransferHandler;

public class LabelTransferHandlerFactory {
	
	private static LabelTransferHandler handlerInstance = new LabelTransferHandler();
	
	public static TransferHandler getInstance(){
		return handlerInstance;
	}
	

}
