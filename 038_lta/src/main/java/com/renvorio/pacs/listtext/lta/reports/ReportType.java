package com.renvorio.pacs.listtext.lta.reports;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.listtext.lta.util.ImportUtils;

import java.util.Arrays;

import org.apache.commons.lang3.StringUtils;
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
	PDFReport("1.2.840.10008.5.1.4.1.1.104.1"); //$NON-NLS-1$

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
	 * Checks whether the specified {@link IObjectInfo} is supported.
	 * 
	 * @param info
	 * @return <b>true</b> if the specified object info is supported,<br>
	 *         otherwise <b>false</b>.
	 */
	private boolean supportsReport(IObjectInfo info, boolean lta) {
		// The SOP class test filters first. Each constant then applies only its own check; e.g.
		// the teaching file check never runs for a CDA SOP class.
		if (Arrays.asList(sopClasses)
				.contains(info.getSOPClassUID())) {

			if (DoseReport.equals(this) && isXRayRadiationDoseReport(info, lta)) {
				return true;
			}
			if (OrbisReport.equals(this) && isOrbisReport(info, lta)) {
				return true;
			}
			if (CDAReport.equals(this) && isCDAReport(info, lta)) {
				return true;
			}
			if (TeachingFileReport.equals(this)
					&& isTeachingFileReport(info)) {
				return true;
			}
			if (MammoPreprocessingReport.equals(this)
					&& isMammoPreprocessingReport(info)) {
				return true;
			}
			// Accepts any listed SR SOP class whose manufacturer is not QDOC. This makes it the
			// fallback for SR objects not claimed by earlier constants.
			if (StructuredReport.equals(this)
					&& !isQDocReport(info, lta)) {
				return true;
			}
			if (PDFReport.equals(this) && isPDFReport(info, lta)) {
				return true;
			}

		}

		return false;
	}

	/**
	 * Checks if the specified {@link IObjectInfo} is a QDoc report.
	 * 
	 * @param info
	 * @return <b>true</b> if the specified object info is a QDoc report,<br>
	 *         otherwise <b>false</b>.
	 */
	private boolean isQDocReport(IObjectInfo info, boolean lta) {
		// The manufacturer must equal the literal exactly, ignoring case. A missing manufacturer
		// is no match.
		if (info != null
				&& "QDOC".equalsIgnoreCase(info.getAttributes().getString( //$NON-NLS-1$
						Tag.Manufacturer))) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the specified {@link IObjectInfo} is a Orbis report.
	 * 
	 * @param info
	 * @return <b>true</b> if the specified object info is a orbis report,<br>
	 *         otherwise <b>false</b>.
	 */
	private boolean isOrbisReport(IObjectInfo info, boolean lta) {
		// Substring match ignoring case. Teaching file and mammo preprocessing reports are
		// excluded here so they reach their own types.
		if (info != null
				&& StringUtils.containsIgnoreCase(
						info.getAttributes().getString(Tag.Manufacturer), "AGFA")) { //$NON-NLS-1$
			if (!isTeachingFileReport(info)
					&& !isMammoPreprocessingReport(info)) {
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
	 * Checks whether the specified {@link IObjectInfo} is a teaching file report.
	 * 
	 * @param info
	 * @return <b>true</b> if the specified object info is a teaching file report,<br>
	 *         otherwise <b>false</b>.
	 */
	private static boolean isTeachingFileReport(IObjectInfo info) {

		// Matches only when the concept name code value equals the literal below.
		if (info.getAttributes().containsValue(
				Tag.ConceptNameCodeSequence)) {
			Code conceptNameCode = Code.create(info.getAttributes(),
					Tag.ConceptNameCodeSequence);
			if (conceptNameCode != null) {
				return "TCE006".equals(conceptNameCode.getCodeValue()); //$NON-NLS-1$
			}
		}
		return false;
	}

	private static boolean isCDAReport(IObjectInfo info, boolean lta) {
		return "1.2.840.10008.5.1.4.1.1.104.2".equals(info.getSOPClassUID()); //$NON-NLS-1$
	}

	/**
	 * Checks whether the specified {@link IObjectInfo} is an X-Ray radiation dose report.
	 * 
	 * @param info
	 * @return
	 */
	private static boolean isXRayRadiationDoseReport(IObjectInfo info, boolean lta) {
		if (info.getAttributes().containsValue(Tag.ConceptNameCodeSequence)) {
			Code conceptNameCode = Code.create(info.getAttributes(),
					Tag.ConceptNameCodeSequence);
			if (conceptNameCode != null) {
				// Besides the dose SOP class, a concept name code must be present.
				return "1.2.840.10008.5.1.4.1.1.88.67".equals(info.getSOPClassUID()); //$NON-NLS-1$
			}
		}
		return false;
	}

	/**
	 * Checks whether the specified {@link IObjectInfo} is a mammo preprocessing report.
	 * 
	 * @param info
	 * @return <b>true</b> if the specified object info is a mammo preprocessing report,<br>
	 *         otherwise <b>false</b>.
	 */
	private static boolean isMammoPreprocessingReport(IObjectInfo info) {

		if (info.getAttributes().containsValue(
				Tag.ConceptNameCodeSequence)) {
			return MAMMO_PREPROCESSING_CODE.equals(Code.create(info.getAttributes(),
					Tag.ConceptNameCodeSequence));
		}
		return false;
	}
}
