/*
 * Lists the image zoom modes, each with a fixed English description that is not localized.
 */
package com.renvorio.pacs.impaxee.hanging.model.enums;

public enum ZoomMode {
	NORMAL("Normal"), PIXELIDENTITY("Pixel Identity"), TRUESIZE("True Size");
	
	private String description;
	
	private ZoomMode(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}
	
}
