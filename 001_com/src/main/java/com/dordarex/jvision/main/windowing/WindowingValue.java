package com.dordarex.jvision.main.windowing;

import com.renvorio.pacs.impaxee.Messages;

/**
 * Object that contains one windowing value.
 */
public final class WindowingValue  {

	
	private String name;

	private int center;

	private int width;

	private boolean nameSpecifiedByUser;

	public WindowingValue(String userSuppliedName, int c, int w) {
		// The name is looked up as a translation key and falls back to the supplied text.
		name = Messages.getPossibleTranslatedString("Windowing.Item."+userSuppliedName, userSuppliedName);
		center = c;
		width = w;
		// True for any non-null, non-empty name.
		nameSpecifiedByUser = name == null ? false : name.length() == 0 ? false : true;
	}
	
	public WindowingValue(WindowingValue other) {
		setTo(other);
		nameSpecifiedByUser = other.nameSpecifiedByUser;
	}
	
	/**
	 * Copies name, center and width but not nameSpecifiedByUser, so the target keeps its own flag.
	 */
	public void setTo(WindowingValue other) {
		name = other.name;
		center = other.center;
		width = other.width;
	}
	
	public String getName() {
		return name;
	}
	
	public int getCenter() {
		return center;
	}
	
	public int getWidth() {
		return width;
	}
	
	public void setName(String name) {		
		this.name = name;		
	}
	
	public void setCenter(int center) {
		this.center= center;		
	}
	
	public void setWidth(int width) {
		this.width = width;
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof WindowingValue))
			return false;
		
		WindowingValue other = (WindowingValue) obj;
		// A null name throws here, and the same happens in hashCode.
		if (other.getCenter() == this.getCenter() && 
			other.getWidth() == this.getWidth() &&
			other.getName().equals(this.getName()))
			return true;
		else
			return false;
	}
	
	public int hashCode() {
		// Width and center are XORed into the name hash, so equal values always hash equally;
		// swapping width and center gives the same hash.
		int hash = name.hashCode();
		hash ^= width;
		hash ^= center;
		return hash;
	}
	
	public String toString() {
		return name;
	}

	/**
	 * Returns true if the name for this windowing value was actually provided by the user, false otherwise.
	 */
	public boolean isNameSpecifiedByUser() {
		return nameSpecifiedByUser;
	}

	/**
	 * Set whether the name for this windowing value was actually provided by the user, or was programmatically generated.
	 */
	public void setNameSpecifiedByUser(boolean nameSpecifiedByUser) {
		this.nameSpecifiedByUser = nameSpecifiedByUser;
	}	
}
