/*
 * Defines the DICOM print status codes as int constants, grouped by film session and film box
 * operation (create, update, print), so an int status can be matched against them, such as the one
 * DicomPrintClient.getStatus reports after each call. Codes repeat across groups with matching
 * names, so 0xB604 means an image was demagnified for both session and box printing.
 */
package com.renvorio.pacs.listtext.print.dicompm.dicom;

/**
 * DICOM Print Status Codes
 */
public class DicomPrintStatus {

	/**
	 * Success is 0x0000 in every group, so any success constant matches a zero status.
	 */
	public static final int CreateFilmSession_Success										= 0x0000;
	public static final int CreateFilmSession_Warning_MemoryAllocationNotSupported			= 0xB600;
	
	/**
	 * Update film session repeats the create group value for value.
	 */
	public static final int UpdateFilmSession_Success										= 0x0000;
	public static final int UpdateFilmSession_Warning_MemoryAllocationNotSupported			= 0xB600;
	
	public static final int PrintFilmSession_Success										= 0x0000;
	public static final int PrintFilmSession_Warning_FilmSessionPrintingNotSupported		= 0xB601;
	public static final int PrintFilmSession_Warning_EmptyFilmBoxes							= 0xB602;
	public static final int PrintFilmSession_Warning_ImageLargerThanImageBox_Demagnified	= 0xB604;
	public static final int PrintFilmSession_Warning_ImageLargerThanImageBox_Cropped		= 0xB609;
	public static final int PrintFilmSession_Warning_CombinedPrintImageLargerThanImageBox_Demagnified = 0xC60A;
	public static final int PrintFilmSession_Failure_NoFilmBoxes								= 0xC600;
	public static final int PrintFilmSession_Failure_PrintJobCannotBeCreated					= 0xC601;
	public static final int PrintFilmSession_Failure_ImageLargerThanImageBox					= 0xC603;
	public static final int PrintFilmSession_Failure_CombinedPrintImageLargerThanImageBox		= 0xC613;
		
	/**
	 * Film box create and update share all three values, 0xB605 and 0xC616 included, so one check
	 * covers both calls.
	 */
	public static final int CreateFilmBox_Success											= 0x0000;
	public static final int CreateFilmBox_Warning_MinOrMaxDensityOutOfRange					= 0xB605;
	public static final int CreateFilmBox_Failure_ExistingFilmBoxNotYetPrinted				= 0xC616;
	
	public static final int UpdateFilmBox_Success											= 0x0000;
	public static final int UpdateFilmBox_Warning_MinOrMaxDensityOutOfRange					= 0xB605;
	public static final int UpdateFilmBox_Failure_ExistingFilmBoxNotYetPrinted				= 0xC616;

	/**
	 * Film box print reuses the session print codes except 0xB603 for an empty box; the
	 * session-only codes 0xB601, 0xB602 and 0xC600 have no box counterpart.
	 */
	public static final int PrintFilmBox_Success											= 0x0000;
	public static final int PrintFilmBox_Warning_EmptyFilmBox								= 0xB603;
	public static final int PrintFilmBox_Warning_ImageLargerThanImageBox_Demagnified		= 0xB604;
	public static final int PrintFilmBox_Warning_ImageLargerThanImageBox_Cropped			= 0xB609;
	public static final int PrintFilmBox_Warning_CombinedPrintImageLargerThanImageBox_Demagnified = 0xC60A;
	public static final int PrintFilmBox_Failure_PrintJobCannotBeCreated						= 0xC601;
	public static final int PrintFilmBox_Failure_ImageLargerThanImageBox						= 0xC603;
	public static final int PrintFilmBox_Failure_CombinedPrintImageLargerThanImageBox			= 0xC613;

}
