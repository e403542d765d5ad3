/*
 * Maps each request priority to the DICOM code string written for it, and maps such a code back to
 * its constant.
 */
package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum RequestPriority implements DicomEnum {

	High("HIGH"), Medium("MED"), Low("LOW");

	private RequestPriority(final String dicomId) {
		this.dicomId = dicomId;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	private final String dicomId;

	/**
	 * Matching is exact and case-sensitive, and an unknown or null code yields null instead of
	 * throwing.
	 */
	public static RequestPriority get(final String dicomId) {
		for (final RequestPriority disposition : RequestPriority.values()) {
			if (disposition.dicom().equals(dicomId)) {
				return disposition;
			}
		}
		return null;
	}
}
