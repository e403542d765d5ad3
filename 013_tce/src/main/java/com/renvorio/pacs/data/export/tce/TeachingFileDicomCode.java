/*
 * Holds the shared Code constants (each a coding scheme, a code value and a meaning) that name
 * teaching-file properties and some of their coded values, plus a factory for further codes in the
 * private scheme. TeachingFileProperty pairs each of its properties with one of these constants
 * and finds a property again by comparing codes with equals, so changing a scheme or value here
 * changes which property a code resolves to.
 */
package com.renvorio.pacs.data.export.tce;

import com.renvorio.pacs.data.shared.code.Code;

/**
 * Contains definitions of 
 * DICOM codes used to represent 
 * teaching file properties.
 */
public class TeachingFileDicomCode {

	/**
	 * Coding scheme shared by every constant marked P below and by createPrivateCode; changing it
	 * changes all of those codes together.
	 */
	private static final String PrivateDesignator = "AGFAIMPAXEE";
	
	/*
	 * Coding Schemes
	 *	IHERADTF - IHE "Teaching File and Clinical Trial Export (TCE)" profile
	 *	DCM
	 *  AGFA private designator AGFAIMPAXEE 
	 */
	
	public static final Code
		AdditionalTeachingFileInformation		= new Code("IHERADTF", "TCE006", "Additional Teaching File Information"),
		AuthorName						= new Code("IHERADTF", "TCE101", "Author"),
		Affiliation						= new Code("IHERADTF", "TCE102", "Affiliation"),
		Contact							= new Code("IHERADTF", "TCE103", "Contact"),
		Abstract						= new Code("IHERADTF", "TCE104", "Abstract"),
		Keyword							= new Code("IHERADTF", "TCE105", "Keywords"),
		History							= new Code("DCM", "121060", "History"),
		Finding							= new Code("DCM", "121071", "Finding"),
		Discussion						= new Code("IHERADTF", "TCE106", "Discussion"),
		DifferentialDiagnosis			= new Code("DCM", "111023", "Differential Diagnosis/Impression"),
		Diagnosis						= new Code("IHERADTF", "TCE107", "Diagnosis"),
		Anatomy							= new Code("DCM", "112005", "Radiographic Anatomy"),
		Pathology						= new Code("DCM", "111042", "Pathology"),
		OrganSystem						= new Code("IHERADTF", "TCE108", "Organ system"),
		AcquisitionModality				= new Code("DCM", "121139", "Modality"),
		Category						= new Code("IHERADTF", "TCE109", "Category"),
		Level							= new Code("IHERADTF", "TCE110", "Level"),
        DiagnosisConfirmed                = new Code("IHERADTF", "TCE111", "Diagnosis confirmed"),
		// P
		AccessRestriction				= new Code(PrivateDesignator, "TF004", "Access Restriction"),
		// P
		CreatedOn						= new Code(PrivateDesignator, "TF301", "Creation Date"),
		// P
		PatientAge						= new Code(PrivateDesignator, "TF101", "Patient Age"),
		// P
		PatientSex						= new Code(PrivateDesignator, "TF102", "Patient Sex"),
		// P
		PatientSpecies					= new Code(PrivateDesignator, "TF103", "Patient Species"),
		// P
		Purpose							= new Code(PrivateDesignator, "TF003", "Purpose"),
		// P
		BibliographicReference			= new Code(PrivateDesignator, "TF005", "Bibliographic Reference"),
		// P
		Title							= new Code(PrivateDesignator, "TF001", "Title");
	
	/**
	 * Codes in the TCE2xx range named after the three Level values; they are value codes, distinct
	 * from the Level property code TCE110 above.
	 */
	public static final Code	
		LevelPrimary					= new Code("IHERADTF", "TCE201", "Primary"),
		LevelIntermediate				= new Code("IHERADTF", "TCE202", "Intermediate"),
		LevelAdvanced					= new Code("IHERADTF", "TCE203", "Advanced");
	
	/**
	 * Values of the Category property in the TCE3xx range. The stored value string is what
	 * takes part in code equality.
	 */
	public static final Code
		CategoryMusculoskeletal			= new Code("IHERADTF", "TCE301", "Musculoskeletal"),
		CategoryPulmonary				= new Code("IHERADTF", "TCE302", "Pulmonary"),
		CategoryCardiovascular			= new Code("IHERADTF", "TCE303", "Cardiovascular"),
		CategoryGastrointestinal		= new Code("IHERADTF", "TCE304", "Gastroindestinal"),
		CategoryGenitourinary			= new Code("IHERADTF", "TCE305", "Genitourinary"),
		CategoryNeuro					= new Code("IHERADTF", "TCE306", "Neuro"),
		CategoryVascularAndInterventional= new Code("IHERADTF", "TCE307", "Vascular and Interventional"),
		CategoryNuclear					= new Code("IHERADTF", "TCE308", "Nuclear"),
		CategoryUltrasound				= new Code("IHERADTF", "TCE309", "Ultrasound"),
		CategoryPediatric				= new Code("IHERADTF", "TCE310", "Pediatric"),
		CategoryBreast					= new Code("IHERADTF", "TCE311", "Breast");
	
	
	/**
	 * Builds a code in the same private scheme as the P constants; passing a value already used
	 * above, such as "TF001", gives a code with the same scheme and value as Title.
	 */
	public static Code createPrivateCode(String value, String meaning) {
		return new Code(PrivateDesignator, value, meaning);
	}
	
}
