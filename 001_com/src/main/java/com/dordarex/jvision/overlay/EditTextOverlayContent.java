/*
 * Builds a display line by joining a fixed prefix, a value string that each subclass supplies, and
 * a fixed suffix; toString returns that line.
 */
package com.dordarex.jvision.overlay;

abstract class EditTextOverlayContent {
	private String prefixText;
	private String suffixText;
	
	public EditTextOverlayContent(String prefix, String suffix) {
		this.prefixText = prefix;
		this.suffixText = suffix;
	}
	
	public String getTextLine(){
		return prefixText + getCurrentStringValue() + suffixText;
	}
	
	abstract String getCurrentStringValue();
	
	@Override
	public String toString() {
		return getTextLine();
	}
}
