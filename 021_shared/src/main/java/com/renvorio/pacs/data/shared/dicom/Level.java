/*
 * Hierarchy levels from patient down to object, each with a DICOM string, a numeric depth and a
 * localized name derived from the constant.
 */
package com.renvorio.pacs.data.shared.dicom;

import com.renvorio.pacs.data.shared.IPatientHierarchy;
import com.renvorio.pacs.data.shared.Messages;

public enum Level implements DicomEnum, IPatientHierarchy {

	Patient("PATIENT"), //$NON-NLS-1$
	Study("STUDY"), //$NON-NLS-1$
	Series("SERIES"), //$NON-NLS-1$
	Object("OBJECT"); //$NON-NLS-1$
	
	private final String dicomId;
	private final String infoName;
	private final String TO_STRING_KEY;
	
	/**
	 * Derives the message key, such as "Level.Series", and the info name, "SeriesInfo", from the
	 * constant name.
	 */
	private Level(String id) {
		this.TO_STRING_KEY = "Level." + this.name(); //$NON-NLS-1$
		dicomId = id;
		this.infoName = this.name() + "Info"; //$NON-NLS-1$
	}
	
	public String dicom() {
		return dicomId;
	}

	/**
	 * Depth is the ordinal, so declaration order defines it (Patient 0 through Object 3);
	 * reordering the constants changes every level and the result of get(int).
	 */
	@Override
	public int getLevel() {
		return ordinal();
	}

	public static Level get(String id) {
		for (Level s : Level.values()) {
			if (s.dicom().equals(id)) {
				return s;
			}
		}
		return null;
	}

	/**
	 * Returns null for any value outside 0 to 3.
	 */
	public static Level get(int level){
		for (Level s : Level.values()) {
			if (s.ordinal() == level){
				return s;
			}
		}
		return null;
	}

	public static Level get(IPatientHierarchy ph) {
		return get(ph.getLevel());
	}

	@Override
	public String toString() {
		return Messages.getString(TO_STRING_KEY);
	}
	
	public String getInfoName() {
		return infoName;
	}

}
