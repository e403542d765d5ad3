package com.dordarex.jvision.overlay;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Holds a fixed list of allowed values and an index into it. The index starts at 0, so the first
 * entry is shown until set, and an empty list fails on read.
 */
public class EditTextOverlayDataContent<T> extends EditTextOverlayContent {
	private final T[] possibleValues; 
	private int currentIndex;
	
	public EditTextOverlayDataContent(T[] list) {
		this("", list, "");
	}
	
	public EditTextOverlayDataContent(String prefixText, T[] list, String suffixText) {
		super(prefixText, suffixText);
		possibleValues = list;
	}

	/**
	 *	sets the current value (if valid)
	 *	(only the given values are valid) 
	 * @param s
	 * @return success (for invalid parameter nothing changes)
	 */
	public boolean setCurrentValue(T s){
		// indexOf compares with equals, finds the first match, and returns -1 when nothing
		// matches. A null s can match a null entry.
		int index = ArrayUtils.indexOf(possibleValues, s);
		boolean isFound = (index >= 0);
		if(isFound){
			currentIndex = index;	
		}
		return isFound;
		
	}
	public T getCurrentValue(){
		// The index is only ever set to a found position, so it stays inside the array.
		return possibleValues[currentIndex];
	}

	@Override
	String getCurrentStringValue() {
		return getCurrentValue().toString();
	}
}
