/*
 * Keeps a process-wide list of info dialogs so one can check whether any is showing and bring the
 * visible ones forward. Dialogs add themselves on creation and are never removed, so the list only
 * grows.
 */
package com.renvorio.pacs.listtext.lta.base.dicominfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Registering, managing and showing different DicomInfoDialogs.
 * 
 *
 */
public class DicomInfoDialogManager {
	
	private List<AbstractDicomInfoDialog> dicomInfoDialogs;
	
	/**
	 * Holder class defers creating the single instance until getInstance is first called.
	 */
	private static class LazyHolder {
		private static final DicomInfoDialogManager instance = new DicomInfoDialogManager();
	}
	private DicomInfoDialogManager() {
		dicomInfoDialogs = new ArrayList<>(3);
	}
	
	public static DicomInfoDialogManager getInstance() {
		return LazyHolder.instance;
	}
	
	public void registerDicomInfoDialog(AbstractDicomInfoDialog dialog) {
		dicomInfoDialogs.add(dialog);
	}
	
	
	public boolean isDialogVisible() {
		if(dicomInfoDialogs != null) {
			for(AbstractDicomInfoDialog dialog : dicomInfoDialogs) {
				if(dialog.isVisible()) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Every visible registered dialog is raised, not only the first found.
	 */
	public void visibleToFront() {
		if(dicomInfoDialogs != null) {
			for(AbstractDicomInfoDialog dialog : dicomInfoDialogs) {
				if(dialog.isVisible()) {
					dialog.toFront();
				}
			}
		}
	}
}
