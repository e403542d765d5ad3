/*
 * Base for entries that display a single tag. A negative tag means none is set, so getTag returns
 * null and getTagAsString returns "Unspecified". The tag numberOfRuns4D is always re-evaluated on
 * refresh; every other tag follows the refresh rules of AbstractMappingEntry.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.Tag;
import com.renvorio.pacs.listtext.lta.base.tagdictionary.TagDictionary;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;

import org.dcm4che3.util.TagUtils;

abstract class AbstractTagEntry extends AbstractMappingEntry {
	protected int tag;

	AbstractTagEntry(final int tag, final String prefix, final int offset, final String postfix, final WordgroupType type,
			final boolean append, final Font font, final Color color, final String formatPattern, final String maxlength,
			final LevelOfDetail levelOfDetail, final ISubstituteEvaluation substituteEvaluation) {
		super(prefix, offset, postfix, type, append, font, color, formatPattern, maxlength, levelOfDetail, substituteEvaluation);
		this.tag = tag;
	}

	@Override
	public MappingLineEntry refreshContent(final IEvaluationContext ec, final MappingLineEntry toEvaluate, boolean fullRefreshContent) {
		// needsRefresh is combined with OR, so numberOfRuns4D is recomputed even when its content
		// is already present and no full refresh was requested.
		return super.refreshContent(ec, toEvaluate, fullRefreshContent || needsRefresh());
	}

	@Override
	public boolean isValid() {
		return true;
	}

	@Override
	public Integer getTag() {
		if (tag < 0) {
			return null;
		} else {
			return tag;
		}
	}

	@Override
	public String getTagAsString() {
		if (tag < 0) {
			return "Unspecified"; //$NON-NLS-1$
		} else {
			return TagUtils.toString(tag);
		}
	}

	@SuppressWarnings("nls")
	@Override
	public String toString() {
		// Uses the dictionary name when the tag is known; otherwise it uses the TagUtils form,
		// such as "(0010,0010)".
		StringBuilder desc = new StringBuilder(getClass().getName()).append('[');
		Tag data = TagDictionary.getInstance().getTag(tag);
		if (data == null) {
			desc.append(getTagAsString());
		} else {
			desc.append(data.getName());
		}
		return desc.append(']').toString();
	}

	private boolean needsRefresh() {
		// Compares with the int value of the private dictionary entry's number.
		return (tag == PrivateTagDictionary.numberOfRuns4D.getNumber().intValue());
	}

}
