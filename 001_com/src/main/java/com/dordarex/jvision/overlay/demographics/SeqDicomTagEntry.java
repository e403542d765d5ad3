/*
 * Mapping entry that resolves its value through a path of DICOM tags: the first is the top-level
 * tag and the last is passed as the tag whose value is read. Construction registers a private
 * top-level tag with the data reader when the private tag dictionary does not know it. getValue
 * asks the substitution for one value at the configured offset or for all values, formats the
 * result, and maps failures to an empty string.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.data.hw.manager.InputStreamDicomDataReader;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;

import org.dcm4che3.util.TagUtils;

class SeqDicomTagEntry extends AbstractMappingEntry {
	private static final ALogger log = ALogger.getLogger(SeqDicomTagEntry.class);

	private int[] tagPath = null;

	SeqDicomTagEntry(int[] tagPath, String prefix, int offset, String postfix, WordgroupType type, boolean append, Font font, Color color, String formatPattern,
			String maxlength, LevelOfDetail levelOfDetail, ISubstituteEvaluation substituteEvaluation) {
		super(prefix, offset, postfix, type, append, font, color, formatPattern, maxlength, levelOfDetail, substituteEvaluation);
		this.tagPath = tagPath;
		int tag = tagPath[0];
		if (TagUtils.isPrivateGroup(tag) && !PrivateTagDictionary.isPrivateTag(tag))
			InputStreamDicomDataReader.addRequiredPrivateTag(tag);
	}

	@Override
	public boolean isValid() {
		return (tagPath != null);
	}

	@Override
	public Integer getTag() {
		return (tagPath == null ? null : tagPath[0]);
	}

	/**
	 * Appends each tag's string form followed by a backslash, then deletes the trailing separator.
	 */
	@Override
	public String getTagAsString() {
		if (tagPath == null)
			return "Unspecified";
		final StringBuilder builder = new StringBuilder();
		for (int i = 0; i < tagPath.length; i++) {
			builder.append(TagUtils.toString(tagPath[i])).append('\\');
		}
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

	/**
	 * Returns null only when the level of detail hides the entry; an invalid entry, an exception
	 * or an unresolved value all give an empty string. A negative offset, the default without
	 * properties, requests all values.
	 */
	@Override
	protected String getValue(IEvaluationContext ec) {
		if (!isValid())
			return "";
		if (!levelOfDetailVisible()) {
			return null;
		}

		String content = null;
		try {
			final int offset = properties == null ? -1 : properties.getOffset();
			if (offset > -1) {
				content = formatString(getSubstitution().getString(ec, tagPath, tagPath[tagPath.length - 1], offset, type,
						properties == null ? null : properties.getDecimalFormat()));
			}
			else {
				content = formatStrings(getSubstitution().getStrings(ec, tagPath, tagPath[tagPath.length - 1], type,
						properties == null ? null : properties.getDecimalFormat()));
			}
		}
		catch (Exception e) {
			log.error("Mapping: Could not resolve tag \'" + getTagAsString() + "\'", e);
			content = null;
		}
		if (content != null) {
			return content;
		}
		return "";
	}
}
