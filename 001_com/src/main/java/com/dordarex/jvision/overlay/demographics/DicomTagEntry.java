package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;

import org.dcm4che3.data.Tag;
import org.dcm4che3.util.TagUtils;

class DicomTagEntry extends AbstractTagEntry {
	private static final ALogger log = ALogger.getLogger(DicomTagEntry.class);

	/**
	 * Mapping: DICOM specific field (used for standard and private tags)
	 * 
	 * @param tag
	 *            tag identifier
	 * @param prefix
	 *            string to prefix the resolved tag value
	 * @param postfix
	 *            string to postfix the resolved tag value
	 * @param type
	 *            resolve type hint
	 * @param append
	 *            append content flag (if needed)
	 * @param font
	 *            font to be used
	 * @param color
	 *            color to be used
	 */
	DicomTagEntry(int tag, String prefix, int offset, String postfix, WordgroupType type, boolean append, Font font, Color color,
			String formatPattern, String maxlength, LevelOfDetail levelOfDetail, ISubstituteEvaluation substituteEvaluation) {
		super(tag, prefix, offset, postfix, type, append, font, color, formatPattern, maxlength, levelOfDetail, substituteEvaluation);

		// Private tags not known to the dictionary must be asked for explicitly from the reader.
		// They are forced to resolve only the first value.
		if (TagUtils.isPrivateGroup(tag) && !PrivateTagDictionary.isPrivateTag(tag)) {
			InputStreamDicomDataReader.addRequiredPrivateTag(tag);
			if (properties == null) {
				properties = new ExtendedEntryProperties();
			} else {
				// unknown private tags are always resolved with offset 0
				properties.setOffset(0);
			}
		}
	}

	protected String formatResult(String content) {
		return content; // no additional formatting by default
	}

	@Override
	protected String getValue(final IEvaluationContext ec) {
		// the patient name is shown regardless of the level of detail
		if (tag != Tag.PatientName && !levelOfDetailVisible()) {
			return null;
		}

		// in anonymous mode the following tags must not be shown
		if (Mapping.isAnonymousMode()) {
			switch (tag) {
			case Tag.AccessionNumber:
			case Tag.PatientName:
			case Tag.PatientID:
			case Tag.OtherPatientIDs:
				return null;
			}
		}

		String content = null;
		if (ec.getData() != null) {
			try {
				// If several values of tag then only return offset
				int offset = properties == null ? -1 : properties.getOffset();
				// An offset of 0 or more shows the single value at that position. -1 shows all
				// values joined with a backslash.
				if (offset > -1) { // Tag with several values
					content = formatString(formatResult(getSubstitution().getString(ec, null, tag, offset, type,
							properties == null ? null : properties.getDecimalFormat())));
				} else {
					content = formatStrings(getSubstitution().getStrings(ec, null, tag, type,
							properties == null ? null : properties.getDecimalFormat()));
				}
			} catch (Exception e) {
				log.error("Mapping: Could not resolve tag '" + getTagAsString() + "'", e); // $NON-NLS-1$
				content = null;
			}

			// Once data is present, a failed or missing value shows as "". Without data the result
			// is null.
			if (content != null) {
				return content;
			} else {
				return EMPTY_STRING;
			}
		}

		return null;
	}
}
