package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * <p>
 * Execution status of a media creation request.
 * <br>
 */
public enum ExecutionStatus implements DicomEnum {

	/**
	 * (Initial status after its creation)
	 */
	Pending("PENDING"),
	
	/**
	 * (Status returned by N-ACTION (Create Media): response after queuing the request)
	 */
	Idle("IDLE"),
	
	/**
	 * (Status returned by N-ACTION-Get-Status: request received; the request is being processed)
	 */
	Creating("CREATING"),

	/**
	 * (Status returned by N-ACTION-Get-Status: request processing finished successfully)
	 */
	Done("DONE"),

	/**
	 * Status returned by N-ACTION-Get-Status: request processing finished unsuccessfully. More detailed information is included in the Execution Status Info (2100, 0030) element
	 */
	Failure("FAILURE");
	
	private final String dicomId;
	
	private ExecutionStatus(String id) {
		this.dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Exact, case-sensitive match. Returns null for an unknown or null string, and callers have to
	 * handle that.
	 */
	public static ExecutionStatus get(String s) {
		for (ExecutionStatus d : ExecutionStatus.values()) {
			if (d.dicom().equals(s)) {
				return d;
			}
		}
		return null;
	}
	
}
