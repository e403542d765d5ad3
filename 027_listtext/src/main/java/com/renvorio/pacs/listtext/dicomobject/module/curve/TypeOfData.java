/*
 * Curve type codes paired with their DICOM Type of Data strings. get maps a string back by linear,
 * case-sensitive search, so "HIST" gives Histogram, and an unknown or null string gives null.
 */
package com.renvorio.pacs.listtext.dicomobject.module.curve;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

public enum TypeOfData implements DicomEnum {

	TimeActivityCurve("TAC"), Histogram("HIST"), TableOfValues("TABL"),
	PolyLine("POLY"), Pressure("PRESSURE"), PhysioData("PHYSIO"), Profile("PROF"),
	RegionOfInterest("ROI"), FilterKernel("FILT"),
	ECGData("ECG"), FlowData("FLOW"), RespirationTrace("RESP");

	private final String dicomId;

	TypeOfData(String id) {
		this.dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}

	public static TypeOfData get(String id) {
		for (TypeOfData s : TypeOfData.values()) {
			if (s.dicom().equals(id)) {
				return s;
			}
		}
		return null;
	}
}
