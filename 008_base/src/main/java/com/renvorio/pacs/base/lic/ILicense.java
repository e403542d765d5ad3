package com.renvorio.pacs.base.lic;

import com.renvorio.pacs.base.util.Product;

import java.io.Serializable;

/**
 * License contains several parameters
 * <br><br>
 * There is a product ID: "PASTA", "IMPAXEE_CLINICAL" or "IMPAXEE20" ({@link ILicense#MAIN_PRODUCT_LICENSE_ID})
 * <br><br>
 * and multiple module IDs, for example:
 *
 * <blockquote>
 * <pre>
 * DCMCDW_BURN
 * IMPAXEE_MAMMO
 * IMPAX_PET_CT_VIEWING
 * IMAGE_EXPORT
 * IMAGE_EXPORT_DD
 * DICOM_EXPORT
 * POWERPOINT_EXPORT
 * DICOM_SEND
 * DICOM_PRINT
 * TEACHING_FILES
 * VIDEO_PLAY
 * SCANNER
 * WL_IMP
 * IMPORT
 * LOCAL_BURN
 * NODES
 * MULTI_MONITOR
 * </pre>
 * </blockquote>
 */
public interface ILicense extends Serializable {

	/**
	 * Module and feature IDs as they appear in server licenses. Constant names and their values
	 * may differ, e.g. MWL maps to "WL_IMP".
	 */
	public final static String DCMCDW_BURN = "DCMCDW_BURN";
	public final static String IMAGE_EXPORT = "IMAGE_EXPORT";
	public final static String IMAGE_EXPORT_DRAG_DROP = "IMAGE_EXPORT_DD";
	public final static String DICOM_EXPORT = "DICOM_EXPORT";
	public final static String DICOM_SEND = "DICOM_SEND";
	public final static String LOCAL_BURN = "LOCAL_BURN";
	public final static String POWERPOINT_EXPORT = "POWERPOINT_EXPORT";
	public final static String DICOM_PRINT = "DICOM_PRINT";
	public final static String TEACHING_FILE = "TEACHING_FILES";
	public final static String SCANNER = "SCANNER";
	public final static String MWL = "WL_IMP";
	public final static String IMPORT = "IMPORT";
	public final static String PASTA_BASE_LICENSE = "PASTA";
	public final static String MULTI_PATIENT_DISPLAY = "MULTI_PATIENT_DISPLAY";

	public final static String MULTI_MONITOR = "MULTI_MONITOR";

	public final static String WORKLIST = "WORKLIST";

	public final static String SAVE_SC = "SAVE_SC";
	public final static String SAVE_PR = "SAVE_PR";
	public final static String SAVE_KO = "SAVE_KO";
	public final static String LINK_ARCHIVE = "LINK_ARCHIVE";

	/**
	 * Chosen once, when the interface is initialized, from the product flags: PASTA, then the
	 * reduced "IMPAXEE_CLINICAL", otherwise "IMPAXEE20".
	 */
	public final static String MAIN_PRODUCT_LICENSE_ID = Product.isPasta() ? PASTA_BASE_LICENSE
			: Product.isReducedVersion() ? "IMPAXEE_CLINICAL" : "IMPAXEE20";


	public final static String NODES = "NODES";
	public final static String TELERADIOLOGY = "TELERADIOLOGY";
	public final static String AUTO_REG = "AUTOREG";
	public final static String AUTO_MAMMO_PREPROCESSING = "AUTOMAMMO";
	public final static String UPS_REPORTING = "UPS_REPORTING";
	public final static String XDSI = "XDSI";

	// TomTec licenses
	public final static String TOMTEC = "TOMTEC";

	public final static String TOMTEC_MEASUREMENTS_ECHO = "TOMTEC_ECHO";

	public final static String TOMTEC_MEASUREMENTS_VASCULAR = "TOMTEC_VASCULAR";

	public final static String TOMTEC_IMAGECOM_3D = "TOMTEC_3D";

	public final static String TOMTEC_IMAGECOM_DSA = "TOMTEC_DSA";

	public final static String TOMTEC_ECHOCOM = "TOMTEC_ECHOCOM";

	// new Tomtec licenses
	public final static String TOMTEC_2D_STRAIN_ANALYSIS = "TOMTEC_2D_STRAIN_ANALYSIS";
	public final static String TOMTEC_2D_AUTO_LV = "TOMTEC_AUTO_LV";
	public final static String TOMTEC_2D_AUTO_IMT = "TOMTEC_AUTO_IMT";
	public final static String TOMTEC_4D_CARDIAC = "TOMTEC_4D_CARDIAC";
	public final static String TOMTEC_4D_MITRAL_VALVE = "TOMTEC_4D_MITRAL_VALVE";
	public final static String TOMTEC_4D_LEFT_VENTRICLE_ANALYSIS = "TOMTEC_4D_LEFT_VENTRICLE_ANALYSIS";
	public final static String TOMTEC_4D_LEFT_VENTRICLE_FUNCTION = "TOMTEC_4D_LEFT_VENTRICLE_FUNCTION";
	public final static String TOMTEC_4D_RIGHT_VENTRICLE_FUNCTION = "TOMTEC_4D_RIGHT_VENTRICLE_FUNCTION";
	public final static String TOMTEC_4D_SONO_SCAN = "TOMTEC_4D_SONO_SCAN";
	public final static String TOMTEC_MEASUREMENTS_CATH_QCA = "TOMTEC_MEASUREMENTS_CATH_QCA";
	public final static String TOMTEC_MEASUREMENTS_CATH_QVA = "TOMTEC_MEASUREMENTS_CATH_QVA";
	public final static String TOMTEC_AUTO_STRAIN = "TOMTEC_AUTO_STRAIN";
	public final static String TOMTEC_AUTO_LA = "TOMTEC_AUTO_LA";
	public final static String TOMTEC_QANGIO_QFU = "TOMTEC_QANGIO_QFU";
	public final static String TOMTEC_QANGIO_QFU_BFC = "TOMTEC_QANGIO_QFU_BFC";
	public final static String TOMTEC_QANGIO_QFX = "TOMTEC_QANGIO_QFX";
	public final static String TOMTEC_QANGIO_QFX_BFC = "TOMTEC_QANGIO_QFX_BFC";
	public final static String TOMTEC_QANGIO_QVC = "TOMTEC_QANGIO_QVC";
	public final static String TOMTEC_QANGIO_QVR = "TOMTEC_QANGIO_QVR";
	public final static String TOMTEC_QANGIO_XAQRB = "TOMTEC_QANGIO_XAQRB";
	public final static String TOMTEC_QANGIO_XAQVRBFC = "TOMTEC_QANGIO_XAQVRBFC";
	public final static String TOMTEC_QANGIO_XAQRBBFC = "TOMTEC_QANGIO_XAQRBBFC";
	// end new tomtec licenses

	public final static String ORTHOGON = "ORTHOGON";

	public final static String ADD_SUB = "ADD_SUB";

	public final static String ANIM2D = "ANIM";

	public final static String ANIM2D_CARDIO = "ANIMCARDIO";

	public final static String DENT = "DENT";

	public static final String EMPR = "EMPR";

	public static final String HECTEC = "HECTEC";

	public static final String HVR = "HVR";

	public static final String MAMMO2 = "IMPAXEE_MAMMO";

	public static final String MIP = "MIP";

	public static final String NUK = "NUK";

	public static final String PERFUSION = "PERFUSION";

	public static final String SPINELABELING = "SPINELABELING";

	public static final String SSD = "SSD";

	public static final String VIDEO_PLAY = "VIDEO_PLAY";

	public static final String QANGIO = "QANGIO";

	public static final String THIN_SLICE_ARCHIVE = "THIN_SLICE";

	public static final String CLINICAL_TRIALS = "CLINICAL_TRIALS";

	public static final String TWAIN_SCANNER = "TWAIN_SCANNER";

	/**
	 * The value carries a "2" suffix that the constant name lacks; the server must send exactly
	 * this string.
	 */
	public static final String LOSSY_PREFETCH = "LOSSY_PREFETCH2";

	public static final String CLONE_VIEW = "CLONE_VIEW";

	/**
	 * The value is "RT", not the constant's name.
	 */
	public static final String RADIOTHERAPHY = "RT";

	/**
	 * This and the next few volume-viewing values use product names that differ from the constant
	 * names.
	 */
	public static final String VESSEL_TRACKER = "IMPAX_VESSEL_VIEWING";

	public static final String VOLUME_VIEWING_EXTENDED = "IMPAX_VOLUMEVIEWING_3D";

	public static final String ENDOSCOPIE = "IMPAX_VIRTUAL_COLONOSCOPY";

	/**
	 * Volume Viewing Extended license should be enabled as well
	 */
	public static final String B_FUSION = "IMPAX_VOLUMEVIEWING_PLUS";
	/**
	 * Volume Viewing Extended license should be enabled as well
	 */
	public static final String A_FUSION = "IMPAX_PET_CT_VIEWING";
	/**
	 * dummy license name for requesting whether A_FUSION or B_FUSION is active
	 */
	public static final String FUSION = "FUSION";

	public static final String STL_EXPORT = "IMPAXEE_STL";

	/**
	 * Smart Hanging is available if there is no active Viewing license
	 */
	public static final String SMART_HANGING = "SMART_HANGING";

	/**
	 * Get the customer who this license was issued for
	 *
	 * @return The customer data
	 */
	public ILicenseCustomer getLicenseCustomer();

	/**
	 * General info: the license ID and its limitations.
	 */
	public ILicenseInfo getLicenseInfo();

	/**
	 * @param name
	 * @return the value of the parameter with the given name or <code>null</code> if it doesn't exist
	 */
	public String getParameter(String name);

	/**
	 * @param name
	 * @return the value of the parameter with the given name or <code>null</code> if it doesn't exist or can't parse a
	 *         integer from the value
	 */
	public Integer getNumericParameter(String name);

	/**
	 * @return the value of the 'nodes' parameter or 1 if the parameter doesn't exist
	 */
	public Integer getNodeCount();

	/**
	 * The product ID of the license.
	 */
	public String getID();

	/**
	 * @return Unique ID of this license from the server
	 */
	public String getTicket();

	/**
	 * Check if the given license is for real (check the signature)
	 */
	public boolean checkLicense();

}
