/*
 * Describes kinds of referring objects (key object selection documents, presentation states,
 * structured reports) by a modality, a SOP class type, an optional document title code and an
 * optional title modifier code, and tests DICOM data against them. Constants given only codes take
 * the KO modality and the KeyObject SOP class type. The IDataInfo match walks a hierarchy
 * downward: studies are filtered by ModalitiesInStudy, series by Modality, and objects by SOP
 * class and the code value of ConceptNameCodeSequence. The Attributes match checks one dataset
 * directly and, unlike the hierarchy walk, also compares title modifiers read from the
 * ContentSequence.
 */
package com.renvorio.pacs.listtext.lta.util.referencedobject;

import com.renvorio.pacs.data.shared.code.Code;
import com.renvorio.pacs.data.shared.code.CodeDictionary;
import com.renvorio.pacs.data.shared.dicom.UIDType;
import com.renvorio.pacs.data.shared.dicom.UIDUtilities;
import com.renvorio.pacs.data.shared.lw.DataInfoUtilities;
import com.renvorio.pacs.data.shared.lw.IDataInfo;
import com.renvorio.pacs.data.shared.lw.IObjectInfo;
import com.renvorio.pacs.data.shared.lw.IPatientInfo;
import com.renvorio.pacs.data.shared.lw.ISeriesInfo;
import com.renvorio.pacs.data.shared.lw.IStudyInfo;
import com.renvorio.pacs.listtext.lta.util.Modality;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.dcm4che3.data.Attributes;
import org.dcm4che3.data.Sequence;
import org.dcm4che3.data.Tag;

enum ReferringObjectTypeCode {
	SESSION(CodeDictionary.DordarexKeyObjectSelectionDocumentTitle.Session),
	/**
	 * A null title means matching relies on modality and SOP class alone: a PR series counts
	 * without looking at its objects, and a dataset counts once its SOP class UID is of the
	 * Presentation type.
	 */
	PRESENTATION_STATE(Modality.PR, UIDType.Presentation, null),
	/**
	 * The structured report title is compared by code value only, so the coding scheme and meaning
	 * given here take no part in matching.
	 */
	TEACHING_FILE_REPORT(Modality.SR, UIDType.StructuredReport, new Code("IHERADTF", "TCE006", "Additional Teaching File Information")),
	OF_INTEREST(CodeDictionary.KeyObjectSelectionDocumentTitle.OfInterest),
	FOR_CONFERENCE(CodeDictionary.KeyObjectSelectionDocumentTitle.ForConference),
	FOR_PRINTING(CodeDictionary.KeyObjectSelectionDocumentTitle.ForPrinting),
	FOR_PRINTING_DORDAREX(CodeDictionary.DordarexKeyObjectSelectionDocumentTitle.ForPrinting),
	FOR_PEER_REVIEW(CodeDictionary.KeyObjectSelectionDocumentTitle.ForPeerReview),
	FOR_SURGERY(CodeDictionary.KeyObjectSelectionDocumentTitle.ForSurgery),
	FOR_RESEARCH(CodeDictionary.KeyObjectSelectionDocumentTitle.ForResearch),
	FOR_TEACHING(CodeDictionary.KeyObjectSelectionDocumentTitle.ForTeaching),
	FOR_THERAPY(CodeDictionary.KeyObjectSelectionDocumentTitle.ForTherapy),
	FOR_REPORT_ATTACHMENT(CodeDictionary.KeyObjectSelectionDocumentTitle.ForReportAttachment),
	FOR_PATIENT(CodeDictionary.KeyObjectSelectionDocumentTitle.ForPatient),
	FOR_REFERRING_PROVIDER(CodeDictionary.KeyObjectSelectionDocumentTitle.ForReferringProvider),
	FOR_XDS(CodeDictionary.KeyObjectSelectionDocumentTitle.ForXDS),
	BEST_IN_SET(CodeDictionary.KeyObjectSelectionDocumentTitle.BestInSet),
	MANIFEST(CodeDictionary.KeyObjectSelectionDocumentTitle.Manifest),
	SIGNED_MANIFEST(CodeDictionary.KeyObjectSelectionDocumentTitle.SignedManifest),
	COMPLETE_STUDY_CONTENT(CodeDictionary.KeyObjectSelectionDocumentTitle.CompleteStudyContent),
	SIGNED_COMPLETE_STUDY_CONTENT(CodeDictionary.KeyObjectSelectionDocumentTitle.SignedCompleteStudyContent),
	COMPLETE_ACQUISITION_CONTENT(CodeDictionary.KeyObjectSelectionDocumentTitle.CompleteAcquisitionContent),
	SIGNED_COMPLETE_ACQUISITION_CONTENT(CodeDictionary.KeyObjectSelectionDocumentTitle.SignedCompleteAcquisitionContent),
	QUALITY_ISSUE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue),
	/**
	 * Variants sharing a title differ only in the modifier; since a dataset without any CODE
	 * content items passes the modifier check, such a dataset matches the plain title constant and
	 * every variant of it, and the hierarchy walk ignores modifiers altogether.
	 */
	QUALITY_ISSUE_DETECTOR_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.DetectorArtefacts),
	QUALITY_ISSUE_DOUBLE_EXPOSURE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.DoubleExposure),
	QUALITY_ISSUE_ELECTRICAL_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.ElectricalFailure),
	QUALITY_ISSUE_GRID_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.GridArtefacts),
	QUALITY_ISSUE_IMAGE_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.ImageArtefacts),
	QUALITY_ISSUE_INAPPROPRIATE_IMAGEPROCESSING(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.InappropriateImageProcessing),
	QUALITY_ISSUE_MECHANICAL_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.MechanicalFailure),
	QUALITY_ISSUE_MOTION_BLUR(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.MotionBlur),
	QUALITY_ISSUE_NO_IMAGE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.NoImage),
	QUALITY_ISSUE_OTHER_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.OtherArtefacts),
	QUALITY_ISSUE_OTHER_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.OtherFailure),
	QUALITY_ISSUE_OVEREXPOSED(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.OverExposed),
	QUALITY_ISSUE_UNDEREXPOSED(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.UnderExposed),
	QUALITY_ISSUE_POSITIONING(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.Positioning),
	QUALITY_ISSUE_SOFTWARE_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.SoftwareFailure),
	QUALITY_ISSUE_UNKNOWN_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.QualityIssue, CodeDictionary.RejectedForQualityReasons.UnknownFailure),
	REJECTED_FOR_QUALITY_REASONS(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons),
	REJECTED_FOR_QUALITY_REASONS_DETECTOR_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.DetectorArtefacts),
	REJECTED_FOR_QUALITY_REASONS_DOUBLE_EXPOSURE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.DoubleExposure),
	REJECTED_FOR_QUALITY_REASONS_ELECTRICAL_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.ElectricalFailure),
	REJECTED_FOR_QUALITY_REASONS_GRID_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.GridArtefacts),
	REJECTED_FOR_QUALITY_REASONS_IMAGE_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.ImageArtefacts),
	REJECTED_FOR_QUALITY_REASONS_INAPPROPRIATE_IMAGEPROCESSING(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.InappropriateImageProcessing),
	REJECTED_FOR_QUALITY_REASONS_MECHANICAL_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.MechanicalFailure),
	REJECTED_FOR_QUALITY_REASONS_MOTION_BLUR(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.MotionBlur),
	REJECTED_FOR_QUALITY_REASONS_NO_IMAGE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.NoImage),
	REJECTED_FOR_QUALITY_REASONS_OTHER_ARTEFACTS(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.OtherArtefacts),
	REJECTED_FOR_QUALITY_REASONS_OTHER_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.OtherFailure),
	REJECTED_FOR_QUALITY_REASONS_OVEREXPOSED(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.OverExposed),
	REJECTED_FOR_QUALITY_REASONS_UNDEREXPOSED(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.UnderExposed),
	REJECTED_FOR_QUALITY_REASONS_POSITIONING(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.Positioning),
	REJECTED_FOR_QUALITY_REASONS_SOFTWARE_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.SoftwareFailure),
	REJECTED_FOR_QUALITY_REASONS_UNKNOWN_FAILURE(CodeDictionary.KeyObjectSelectionDocumentTitle.RejectedForQualityReasons, CodeDictionary.RejectedForQualityReasons.UnknownFailure);
	
	/**
	 * Used only by the hierarchy walk, where it is compared with the study's ModalitiesInStudy
	 * values and the series Modality.
	 */
	private final Modality modality;
	/**
	 * SOP class type that an object's SOP class UID must satisfy through UIDUtilities.isType.
	 */
	private final UIDType uidType;
	
	/**
	 * PRESENTATION_STATE passes a null title; a null title turns matching into a SOP class and
	 * modality check with no code comparison.
	 */
	private Code title;
	/**
	 * Null when a constant has no modifier; then whatever modifiers a dataset carries are
	 * accepted.
	 */
	private Code titleModification;

	/**
	 * Title-only form used by the plain key object titles; it chains to the key object defaults
	 * with no modifier.
	 */
	private ReferringObjectTypeCode(Code title) {
		this(title, null);
	}

	/**
	 * Fixes modality KO and SOP class type KeyObject, so every constant declared with codes alone
	 * describes a key object selection document.
	 */
	private ReferringObjectTypeCode(Code title, Code titleModification) {
		this(Modality.KO, UIDType.KeyObject, title, titleModification);
	}
	
	private ReferringObjectTypeCode(Modality modality, UIDType uidType, Code title) {
		this(modality, uidType, title, null);
	}

	private ReferringObjectTypeCode(Modality modality, UIDType uidType, Code title, Code titleModification) {
		this.modality = modality;
		this.uidType = uidType;
		this.title = title;
		this.titleModification = titleModification;
	}
	
	public Code getTitle() {
		return title;
	}
	
	public Code getTitleModifier() {
		return titleModification;
	}
	
	/**
	 * @param data associated with this object.
	 * @return {@code true} if the data, or one of its child levels, matches the modality,
	 *         SOP class and title of this object
	 */
	public boolean match(IDataInfo data) {
		// Delegates with fast off, so studies are inspected down to their series and objects
		// rather than accepted on ModalitiesInStudy alone.
		return match(data, false);
	}
	
	/**
	 * @param object to be checked 
	 * @return {@code true} if the object matches the '{title,  titleModification}' description 
	 * 			of this object
	 *         In case of a reference towards a Presentation State only the SOP class is checked.
	 *         Otherwise title and titleModification are validated.
	 */
	public boolean match(Attributes object) {
		// Any exception thrown while reading the dataset ends in false through the catch below;
		// this includes the null title that getKeyObjectDocumentTitle returns when the code cannot
		// be created, because the getCodeValue call on it then throws.
		try {
			// without a title only the SOP class is checked
			if (title == null) {
				String classUID = object.getString(Tag.SOPClassUID);
				if (!UIDUtilities.isType(classUID, uidType)) {
					return false;
				}
				
				// PR
				return true;
			}
			
			// A KOS or one of its subclasses
			Code objectTitle = getKeyObjectDocumentTitle(object);
			// Empty when the ContentSequence is absent or has no CODE items; a null result from a
			// read error only matters when this type has a modifier, where isEmpty then throws and
			// the catch answers false.
			Collection<Code> objectTitleMod = getKeyObjectDocumentTitleModifiers(object);
			
			boolean matchTitle = title.getCodeValue().equals(objectTitle.getCodeValue());
			boolean matchTitleMod = true;
			// Example: QUALITY_ISSUE_MOTION_BLUR against a Quality Issue document whose content
			// holds Positioning and Motion Blur codes finds the Motion Blur value in the loop and
			// matches; with only a Positioning code it fails; with no CODE items the check is
			// skipped and the document matches.
			if (titleModification != null && !objectTitleMod.isEmpty()) {
				matchTitleMod = false;
				for (Code c : objectTitleMod) {
					if (titleModification.getCodeValue().equals(c.getCodeValue())) {
						matchTitleMod = true;
						break;
					}
				}
			}
			return matchTitle && matchTitleMod;
		} catch (Exception e) {
			// error while reading key object document title
			return false;
		}
	}

	@SuppressWarnings("rawtypes")
	private boolean match(IDataInfo data, boolean fast) {
		// Studies are those returned by getLevel for the given data; a study without
		// ModalitiesInStudy is skipped entirely, one lacking this type's modality is passed over,
		// and otherwise its series are searched until one matches.
		if (data instanceof IPatientInfo || data instanceof IStudyInfo) {
			List<IStudyInfo> studies = DataInfoUtilities.getLevel(data, IStudyInfo.class);
			for (IStudyInfo study : studies) {
				String[] modalities = study.getAttributes().getStrings(Tag.ModalitiesInStudy);
				if (modalities != null) {
					// the study has to contain the modality of this type
					if (ArrayUtils.contains(modalities, modality.dicom()) == false) {
						continue;
					}
					// In fast mode the modality hit alone decides, except that SESSION also
					// requires the study to list exactly one modality.
					if (fast) {
						if (SESSION.equals(this)) {
							return modalities.length == 1;
						}
						return true;
					}
					List<ISeriesInfo> series = DataInfoUtilities.getLevel(study,
							ISeriesInfo.class);
					for (ISeriesInfo s : series) {
						if (match(s, false)) {
							return true;
						}
					}
				}
			}
		} else if (data instanceof ISeriesInfo) {
			// A series of another modality, or with no Modality value, falls through to false.
			if (modality.dicom().equals(data.getAttributes().getString(Tag.Modality, null))) {
				// Without a title the modality match suffices; otherwise at least one object in
				// the series must match.
				if (title == null) {
					return true;
				}
				if (fast) {
					return true;
				}
				return containsMatchingObject(DataInfoUtilities.getLevel(data, IObjectInfo.class));
			}
		} else if (data instanceof IObjectInfo) {
			try {
				// Only the title code value is compared at object level; title modifiers are not
				// checked here.
				String classUID = ((IObjectInfo) data).getSOPClassUID();
				if (!UIDUtilities.isType(classUID, uidType)) {
					return false;
				}
				
				if (title == null) {
					return true;
				}
				
				Code objectTitle = Code.create(data.getAttributes(), Tag.ConceptNameCodeSequence);
				return title.getCodeValue().equals(objectTitle.getCodeValue());
			} catch (Exception e) {
				// error while reading key object document title
				return false;
			}
		}
		
		// Any other IDataInfo kind, and any level where nothing matched, ends here.
		return false;
	}
	
	/**
	 * Stops at the first matching object; an empty list yields false.
	 */
	private boolean containsMatchingObject(List<IObjectInfo> objects) {
		for (IObjectInfo object : objects) {
			if (match(object, false)) {
				return true;
			}
		}
		return false;
	}
	
	
	private static Code getKeyObjectDocumentTitle(Attributes object) {
		try {
			return Code.create(object, Tag.ConceptNameCodeSequence);
		} catch (Exception e) {
			// error while reading key object document title
			return null;
		}
	}
	
	/**
	 * Collects the ConceptCodeSequence code of each ContentSequence item whose ValueType is CODE,
	 * in sequence order; items of other value types are ignored.
	 */
	private static Collection<Code> getKeyObjectDocumentTitleModifiers(Attributes object) {
		try {
			List<Code> titleModifiers = new ArrayList<>();
			Sequence sequence = object.getSequence(Tag.ContentSequence);
			if (sequence != null) {
				for (int i = 0; i < sequence.size(); i++) {
					Attributes item = sequence.get(i);
					if ("CODE".equals(item.getString(Tag.ValueType))) {
						titleModifiers.add(Code.create(item, Tag.ConceptCodeSequence));
					}
				}
			}
			return titleModifiers;
		} catch (Exception e) {
			// error while reading key object document title modifiers
			return null;
		}
	}

}
