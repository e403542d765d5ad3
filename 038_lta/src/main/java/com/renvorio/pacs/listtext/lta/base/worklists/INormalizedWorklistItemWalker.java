/*
 * Cursor over a worklist's items: a pointer that can be set, reset or moved to the first or last
 * item, and reads of the current, next or previous item that may leave the pointer where it is.
 */
package com.renvorio.pacs.listtext.lta.base.worklists;

public interface INormalizedWorklistItemWalker {

	public int getItemPointer();
	
	public int getItemCount();
	
	public boolean hasPreviousItem();
	
	public boolean hasNextItem();
	
	public INormalizedWorklistItem getCurrentItem();

	public INormalizedWorklistItem getNextItem();
	
	public INormalizedWorklistItem getNextItem(boolean moveItemPointer);

	public INormalizedWorklistItem getPreviousItem();
	
	public INormalizedWorklistItem getPreviousItem(boolean moveItemPointer);

	public void setItemPointer(int value);
	
	public void setItemPointerToFirstItem();
	
	public void setItemPointerToLastItem();
	
	public void resetItemPointer();
}
