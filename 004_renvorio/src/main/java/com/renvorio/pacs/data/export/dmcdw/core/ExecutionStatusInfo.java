package com.renvorio.pacs.data.export.dmcdw.core;

import com.renvorio.pacs.data.shared.dicom.DicomEnum;

/**
 * Detail codes reported with the execution status. The polling loop only puts them into its
 * message text.
 */
public enum ExecutionStatusInfo implements DicomEnum {

	/**
	 * Any of the N-ACTION requests returns this status.
	 */
	Normal("NORMAL"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	OperatorCheck("CHECK_MCD_OP"),
	
	/**
	 * Returned by N-ACTION-Get Status.
	 */
	VendorServiceCheck("CHECK_MCD_SRV"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	DicomDirBuildingFailed("DIR_PROC_ERR"),
	
	/**
	 * Returned by N-ACTION-Create Media.
	 */
	DuplicatedInstances("DUPL_REF_INST"),
	
	/**
	 * Returned by N-ACTION-Create Media.
	 */
	InstanceApplicationProfileConflict("INST_AP_CONFLICT"),
	
	/**
	 * Returned by N-ACTION-Get Status.
	 */
	InstanceExceedsMediaSize("INST_OVERSIZED"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	InsufficientMemory("INSUFFIC_MEMORY"),

	/**
	 * Returned by N-ACTION-Create Media, N-ACTION-Get Status and N-ACTION-Cancel Media Creation.
	 */
	MediaCreationDeviceBusy("MCD_BUSY"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	MediaCreationDeviceFailure("MCD_FAILURE"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	InstancesMissing("NO_INSTANCE"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	InstancesOrApplicationProfileNotSupported("NOT_SUPPORTED"),
	
	/**
	 * Returned by N-ACTION-Get Status.
	 */
	OutOfSupplies("OUT_OF_SUPPLIES"),
	
	/**
	 * Returned by N-ACTION-Get Status.
	 */
	ProcessingFailure("PROC_FAILURE"),

	/**
	 * Returned by N-ACTION-Get Status and N-ACTION-Cancel Media Creation.
	 */
	StillInQueue("QUEUED"),

	/**
	 * Returned by N-ACTION-Get Status.
	 */
	FileSetExceedsMediaSize("SET_OVERSIZED"),
	
	/**
	 * Returned by N-ACTION-Get Status.
	 */
	UknownProblem("UNKNOWN");
	
	private final String dicomId;
	
	private ExecutionStatusInfo(String id) {
		this.dicomId = id;
	}

	@Override
	public String dicom() {
		return dicomId;
	}
	
	/**
	 * Exact, case-sensitive match. Returns null when the element is absent or unrecognised, and
	 * the caller then leaves its message unchanged.
	 */
	public static ExecutionStatusInfo get(String s) {
		for (ExecutionStatusInfo d : ExecutionStatusInfo.values()) {
			if (d.dicom().equals(s)) {
				return d;
			}
		}
		return null;
	}
	
}
