package com.renvorio.pacs.impaxee.splitsort;

public enum SplitAndSortChangeType {
	
	// data added to runtime to display
	DATA_LOAD,
	
	// display sets removed manually (regardless of other display sets)
	MANUAL_REMOVAL,
	
	// some frames/displaysets are invalidated
	INVALIDATION,
	
	// change is caused by turning expand already exploded KEs(or implicit KEs), none of the other display sets are changed
	KEY_IMAGE_EXPANSION_TOGGLE,

	// special case only for manually applying some arbitrary changes initiated by user/developer
	MANUAL_SPLIT_AND_SORT_CHANGE
	
}
