/*
 * Exposes a layout's tiling as one combined horizontal-by-vertical string.
 */
package com.renvorio.pacs.impaxee.hanging.model;

public interface ITiledLayoutDefinition {
	
	public String getHorizontalXVertical();

	public void setHorizontalXVertical(String horizontalXVertical);
	
	
}
