package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.listtext.lta.util.ImportUtils;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Tag;

/**
 * Enum holding types of supported reports.
 */
public enum ReportType {

	/**
	 * X-Ray radiation dose reports.
	 */
	DoseReport("1.2.840.10008.5.1.4.1.1.88.67"), //$NON-NLS-1$

	/**
	 * Orbis report. Orbis report documentation must be in SR <br>
	 * 0008,0070 containing "Agfa" <br>
	 * AND <b>not</b><br>
	 * - teaching file report<br>
	 * - mammo preprocessing report
	 */
	OrbisReport(new String[] { "1.2.840.10008.5.1.4.1.1.88.11", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.22", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.33" //$NON-NLS-1$
	}),

	/**
	 * Teaching file reports.
	 */
	TeachingFileReport(new String[] { "1.2.840.10008.5.1.4.1.1.88.11", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.22", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.33", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.40" //$NON-NLS-1$
	}),

	/**
	 * Mammo preprocessing reports.
	 */
	MammoPreprocessingReport(
			"1.2.840.10008.5.1.4.1.1.88.11"), //$NON-NLS-1$

	/**
	 * CDA reports.
	 */
	CDAReport("1.2.840.10008.5.1.4.1.1.104.2"), //$NON-NLS-1$

	/**
	 * Structured reports not made by QDOC.
	 */
	StructuredReport(new String[] { "1.2.840.10008.5.1.4.1.1.88.11", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.22", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.33", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.40" //$NON-NLS-1$
	}),

	/**
	 * Encapsulated PDF reports.
	 */
	PDFReport("1.2.840.10008.5.1.4.1.1.104.1"), //$NON-NLS-1$

	/**
	 * Structured reports made by QDOC (electronic film presentations).
	 */
	ElectronicFilmPresentation(new String[] { "1.2.840.10008.5.1.4.1.1.88.11", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.22", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.33", //$NON-NLS-1$
			"1.2.840.10008.5.1.4.1.1.88.40" //$NON-NLS-1$
	});

	/**
	 * Code for Mammo Preprocessing reports.
	 */
	private static final Code MAMMO_PREPROCESSING_CODE = new Code("LN", "18000-3", null); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	/**
	 * SOP classes of this report type.
	 */
	private String[] sopClasses;

	/**
	 * Constructs a report type.
	 * 
	 * @param sopClasses
	 */
	private ReportType(String[] sopClasses) {
		// supportsReport first requires the object's SOP class UID to be in this array.
		this.sopClasses = sopClasses;
	}

	/**
	 * Constructs a report type.
	 * 
	 * @param sopClass
	 */
	private ReportType(String sopClass) {
		this(new String[] { sopClass });
	}

	/**
	 * Returns the report type of the specified {@link IObjectInfo}.
	 * 
	 * @param info
	 * @return
	 */
	public static ReportType getReportType(IObjectInfo info, boolean lta) {
		if (info != null) {
			// Returns the first constant, in declaration order, that supports the info, so order
			// settles overlaps. A SOP class shared by several types is tried as OrbisReport before
			// TeachingFileReport, MammoPreprocessingReport and StructuredReport. Reordering the
			// constants changes classification.
			for (ReportType type : values()) {
				if (type.supportsReport(info, lta)) {
					return type;
				}
			}
			return null;
		}
		return null;
	}

	/**
	 * Returns the report type of the specified DICOM attributes (the report object merged with its
	 * series, study and patient attributes).
	 * 
	 * @param attrs
	 * @param lta
	 *            whether file imports are excluded
	 * @return the first type, in declaration order, that supports the attributes, or null
	 */
	public static ReportType getReportType(Attributes attrs, boolean lta) {
		if (attrs != null) {
			for (ReportType type : values()) {
				if (type.supportsReport(attrs.getString(Tag.SOPClassUID), attrs, lta)) {
					return type;
				}
			}
		}
		return null;
	}

	/**
	 * Checks whether the specified {@link IObjectInfo} is supported.
	 * 
	 * @param info
	 * @return <b>true</b> if the specified object info is supported,<br>
	 *         otherwise <b>false</b>.
	 */
	private boolean supportsReport(IObjectInfo info, boolean lta) {
		if (PDFReport.equals(this)) {
			return Arrays.asList(sopClasses).contains(info.getSOPClassUID()) && isPDFReport(info, lta);
		}
		return supportsReport(info.getSOPClassUID(), info.getAttributes(), lta);
	}

	/**
	 * Checks whether an object of the specified SOP class with the specified attributes is
	 * supported; for PDF reports in <code>lta</code> mode the attributes must hold the series
	 * attributes.
	 */
	private boolean supportsReport(String sopClassUID, Attributes attrs, boolean lta) {
		// The SOP class test filters first. Each constant then applies only its own check; e.g.
		// the teaching file check never runs for a CDA SOP class.
		if (Arrays.asList(sopClasses)
				.contains(sopClassUID)) {

			if (DoseReport.equals(this) && isXRayRadiationDoseReport(attrs, lta)) {
				return true;
			}
			if (OrbisReport.equals(this) && isOrbisReport(attrs, lta)) {
				return true;
			}
			if (CDAReport.equals(this) && isCDAReport(attrs, lta)) {
				return true;
			}
			if (TeachingFileReport.equals(this)
					&& isTeachingFileReport(attrs)) {
				return true;
			}
			if (MammoPreprocessingReport.equals(this)
					&& isMammoPreprocessingReport(attrs)) {
				return true;
			}
			// Accepts any listed SR SOP class whose manufacturer is not QDOC. This makes it the
			// fallback for SR objects not claimed by earlier constants.
			if (StructuredReport.equals(this)
					&& !isQDocReport(attrs, lta)) {
				return true;
			}
			if (PDFReport.equals(this) && isPDFReport(attrs, lta)) {
				return true;
			}
			if (ElectronicFilmPresentation.equals(this)
					&& isQDocReport(attrs, lta)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Checks if the specified attributes are a QDoc report.
	 * 
	 * @param attrs
	 * @return <b>true</b> if the specified attributes are a QDoc report,<br>
	 *         otherwise <b>false</b>.
	 */
	private boolean isQDocReport(Attributes attrs, boolean lta) {
		// The manufacturer must equal the literal exactly, ignoring case. A missing manufacturer
		// is no match.
		if (attrs != null
				&& "QDOC".equalsIgnoreCase(attrs.getString( //$NON-NLS-1$
						Tag.Manufacturer))) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the specified attributes are a Orbis report.
	 * 
	 * @param attrs
	 * @return <b>true</b> if the specified attributes are a orbis report,<br>
	 *         otherwise <b>false</b>.
	 */
	private boolean isOrbisReport(Attributes attrs, boolean lta) {
		// Substring match ignoring case. Teaching file and mammo preprocessing reports are
		// excluded here so they reach their own types.
		if (attrs != null
				&& StringUtils.containsIgnoreCase(
						attrs.getString(Tag.Manufacturer), "AGFA")) { //$NON-NLS-1$
			if (!isTeachingFileReport(attrs)
					&& !isMammoPreprocessingReport(attrs)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Checks whether the specified {@link IObjectInfo} is a PDF report; file imports are excluded if
	 * <code>lta</code> is set.
	 * 
	 * @param info
	 * @return
	 */
	private boolean isPDFReport(IObjectInfo info, boolean lta) {
		if (info != null) {
			// Outside lta every object of the PDF SOP class matches. In lta mode, only objects
			// whose parent series is not a file import match, and none without a parent series.
			if(!lta) {
				return true;
			}
			else {
				final ISeriesInfo series = (ISeriesInfo) info.getTreeParent();
				if(series != null) {
					return !ImportUtils.isFileImport(series.getAttributes());
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the specified attributes are a PDF report; file imports are excluded if
	 * <code>lta</code> is set (the attributes carry the series' equipment attributes).
	 */
	private boolean isPDFReport(Attributes attrs, boolean lta) {
		if (attrs != null) {
			return !lta || !ImportUtils.isFileImport(attrs);
		}
		return false;
	}

	/**
	 * Checks whether the specified attributes are a teaching file report.
	 * 
	 * @param attrs
	 * @return <b>true</b> if the specified attributes are a teaching file report,<br>
	 *         otherwise <b>false</b>.
	 */
	private static boolean isTeachingFileReport(Attributes attrs) {

		// Matches only when the concept name code value equals the literal below.
		if (attrs.containsValue(
				Tag.ConceptNameCodeSequence)) {
			Code conceptNameCode = Code.create(attrs,
					Tag.ConceptNameCodeSequence);
			if (conceptNameCode != null) {
				return "TCE006".equals(conceptNameCode.getCodeValue()); //$NON-NLS-1$
			}
		}
		return false;
	}

	private static boolean isCDAReport(Attributes attrs, boolean lta) {
		return "1.2.840.10008.5.1.4.1.1.104.2".equals(attrs.getString(Tag.SOPClassUID)); //$NON-NLS-1$
	}

	/**
	 * Checks whether the specified attributes are an X-Ray radiation dose report.
	 * 
	 * @param attrs
	 * @return
	 */
	private static boolean isXRayRadiationDoseReport(Attributes attrs, boolean lta) {
		if (attrs.containsValue(Tag.ConceptNameCodeSequence)) {
			Code conceptNameCode = Code.create(attrs,
					Tag.ConceptNameCodeSequence);
			if (conceptNameCode != null) {
				// Besides the dose SOP class, a concept name code must be present.
				return "1.2.840.10008.5.1.4.1.1.88.67".equals(attrs.getString(Tag.SOPClassUID)); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Checks whether the specified attributes are a mammo preprocessing report.
	 * 
	 * @param attrs
	 * @return <b>true</b> if the specified attributes are a mammo preprocessing report,<br>
	 *         otherwise <b>false</b>.
	 */
	private static boolean isMammoPreprocessingReport(Attributes attrs) {

		if (attrs.containsValue(
				Tag.ConceptNameCodeSequence)) {
			return MAMMO_PREPROCESSING_CODE.equals(Code.create(attrs,
					Tag.ConceptNameCodeSequence));
		}
		return false;
	}
}
