/*
 * Scopes a data action can be limited to, each holding a localized caption and a flag telling
 * whether it works on visualization data.
 */
package com.renvorio.pacs.impaxee.actions;

import com.renvorio.pacs.impaxee.Messages;

public enum PDataScope {
	/**
	 * Constant names are the scope part of "dataId@Scope" IDs resolved by valueOf, so renaming one
	 * changes which IDs resolve.
	 */
	CurrentImage(Messages.getString("VisPopup.Image"), true),
	SelectedImages(Messages.getString("VisPopup.SelectedImages"), true),
	KeyImages(Messages.getString("VisPopup.KeyImages"), true),
	CurrentDisplay(Messages.getString("VisPopup.Serie"), true),
	/**
	 * Uses an empty caption instead of a message lookup.
	 */
	CurrentScreen("",true),
	AllDisplayed(Messages.getString("AllDisplayedImages"), true),
	CurrentStudy(Messages.getString("VisPopup.Study"), true),
	/**
	 * The two study-group scopes are the ones flagged false for visualization data.
	 */
	FullStudyGroup(Messages.getString("Export.FullStudyGroup"), false),
    FullStudy(Messages.getString("Export.FullStudy"), false),
	;
	
	private final String translatedName ;
	private final boolean isVisDataScope ;
	
	PDataScope(String translatedName, boolean isVisDataScope) {
		this.translatedName = translatedName ;
		this.isVisDataScope = isVisDataScope ;
	}
	
	public String getName() {
		return translatedName ;
	}
	
	public boolean isVisDataScope() {
		return isVisDataScope ;
	}


}
