/*
 * Wraps a Wordgroup configuration object as an editable element of a DemographicsLine, giving
 * access to its text formatting properties and its font. Reads pass straight through to the
 * wordgroup. Each setter writes through only when the value really differs, then calls
 * informListenersContentChanged, so listeners hear of real changes only. The group registers
 * itself as a font listener on its parent line and remerges its fonts when that line reports a
 * font change. The four font checks report which font attributes the wordgroup leaves to its
 * parent.
 */
package com.renvorio.pacs.impaxee.demographics.model;

import com.renvorio.pacs.impaxee.Messages;
import com.dordarex.config.mappingfonts.model.Font;
import com.dordarex.config.mappingfonts.model.SubstituteEvaluation;
import com.dordarex.config.mappingfonts.model.Wordgroup;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupRenderedAs;

public class DemographicsWordGroup extends AbstractDemographicsElement
		implements IDemographicsFontListener {

	/**
	 * Placeholder that toString returns when the wordgroup renders as null or empty text: the
	 * localized word wrapped in dashes.
	 */
	private static final String EMPTY_NAME = "- " + Messages.getString("DemographicsWordGroup.Empty") + " -"; //$NON-NLS-1$ //$NON-NLS-2$
	private final Wordgroup wordgroup;
	/**
	 * Not final because setParent can move this group to another line; it is also the only sender
	 * whose font changes are acted on.
	 */
	private DemographicsLine parent;

	public DemographicsWordGroup(Wordgroup wordgroup, DemographicsLine parent) {
		// The superclass receives the wordgroup's own font, which may be null, alongside the
		// parent's already merged font and its quad flag.
		super(wordgroup.getFont(), parent.getMergedFont(), parent.isQuadMapping());
		this.wordgroup = wordgroup;
		// The parent field is still null at this point, so setParent only registers and removes no
		// earlier listener.
		setParent(parent);
	}

	public Wordgroup getWordgroup() {
		return wordgroup;
	}

	public DemographicsLine getParent() {
		return parent;
	}

	@Override
	public void fontChanged(Object sender) {
		// Font events from any other sender are ignored, so only the current parent triggers a
		// remerge.
		if (sender == parent) {
			remergeFonts();
		}
	}

	public String getDecimalFormat() {
		return wordgroup.getDecimalFormat();
	}

	public LevelOfDetail getLevelOfDetail() {
		return wordgroup.getLevelOfDetail();
	}

	public String getMaxlength() {
		return wordgroup.getMaxlength();
	}

	public String getPostfix() {
		return wordgroup.getPostfix();
	}

	public String getPrefix() {
		return wordgroup.getPrefix();
	}

	public WordgroupRenderedAs getRenderedAs() {
		return wordgroup.getRenderedAs();
	}

	public String getSubstitute() {
		return wordgroup.getSubstitute();
	}

	public SubstituteEvaluation getSubstituteEvaluation() {
		return wordgroup.getSubstituteEvaluation();
	}

	public void setDecimalFormat(String newDecimalFormat) {
		String oldDecimalFormat = wordgroup.getDecimalFormat();
		// Fires on null to value and on any change, including value to null; an equal value causes
		// neither a write nor an event.
		if ((oldDecimalFormat == null && newDecimalFormat != null)
				|| (oldDecimalFormat != null && !oldDecimalFormat.equals(newDecimalFormat))) {
			wordgroup.setDecimalFormat(newDecimalFormat);
			informListenersContentChanged();
		}
	}

	public void setLevelOfDetail(LevelOfDetail newLevelOfDetail) {
		LevelOfDetail oldLevelOfDetail = wordgroup.getLevelOfDetail();
		if ((oldLevelOfDetail == null && newLevelOfDetail != null)
				|| (oldLevelOfDetail != null && oldLevelOfDetail != newLevelOfDetail)) {
			wordgroup.setLevelOfDetail(newLevelOfDetail);
			informListenersContentChanged();
		}
	}

	public void setMaxlength(String newMaxlength) {
		String oldMaxlength = wordgroup.getMaxlength();
		// Compared without regard to case: changing "abc" to "ABC" leaves the stored value
		// untouched and fires nothing.
		if ((oldMaxlength == null && newMaxlength != null)
				|| (oldMaxlength != null && !oldMaxlength.equalsIgnoreCase(newMaxlength))) {
			wordgroup.setMaxlength(newMaxlength);
			informListenersContentChanged();
		}
	}

	public void setPostfix(String newPostfix) {
		String oldPostfix = wordgroup.getPostfix();
		if ((oldPostfix == null && newPostfix != null)
				|| (oldPostfix != null && !oldPostfix.equals(newPostfix))) {
			wordgroup.setPostfix(newPostfix);
			informListenersContentChanged();
		}
	}

	public void setPrefix(String newPrefix) {
		String oldPrefix = wordgroup.getPrefix();
		if ((oldPrefix == null && newPrefix != null)
				|| (oldPrefix != null && !oldPrefix.equals(newPrefix))) {
			wordgroup.setPrefix(newPrefix);
			informListenersContentChanged();
		}
	}

	public void setRenderedAs(WordgroupRenderedAs newRenderedAs) {
		WordgroupRenderedAs oldRenderedAs = wordgroup.getRenderedAs();
		if ((oldRenderedAs == null && newRenderedAs != null)
				|| (oldRenderedAs != null && (newRenderedAs == null || oldRenderedAs.getType() != newRenderedAs.getType()))) {
			wordgroup.setRenderedAs(newRenderedAs);
			informListenersContentChanged();
		}
	}

	public void setSubstitute(String newSubstitute) {
		String oldSubstitute = wordgroup.getSubstitute();
		if ((oldSubstitute == null && newSubstitute != null)
				|| (oldSubstitute != null && !oldSubstitute.equals(newSubstitute))) {
			wordgroup.setSubstitute(newSubstitute);
			informListenersContentChanged();
		}
	}

	public void setSubstituteEvaluation(SubstituteEvaluation substituteEvaluation) {
		SubstituteEvaluation oldSubstituteEvaluation = wordgroup.getSubstituteEvaluation();
		if ((oldSubstituteEvaluation == null && substituteEvaluation != null)
				|| (oldSubstituteEvaluation != null && !oldSubstituteEvaluation.equals(substituteEvaluation))) {
			wordgroup.setSubstituteEvaluation(substituteEvaluation);
			informListenersContentChanged();
		}
	}

	@Override
	public String toString() {
		String result = wordgroup.toString();
		if (result == null || result.isEmpty()) {
			return EMPTY_NAME;
		} else {
			return wordgroup.toString();
		}
	}

	public boolean isFontStyleInherited() {
		// Inherited when the wordgroup has no font of its own or leaves this attribute null; size,
		// color and name below follow the same pattern.
		return wordgroup.getFont() == null || wordgroup.getFont().getStyle() == null;
	}

	public boolean isFontSizeInherited() {
		return wordgroup.getFont() == null || wordgroup.getFont().getSize() == null;
	}

	public boolean isFontColorInherited() {
		return wordgroup.getFont() == null || wordgroup.getFont().getColor() == null;
	}

	public boolean isFontNameInherited() {
		return wordgroup.getFont() == null || wordgroup.getFont().getName() == null;

	}

	@Override
	protected Font createLevelFont() {
		// Always installs a fresh empty Font on the wordgroup, replacing any existing one, and
		// returns that stored instance so later edits land in the wordgroup.
		wordgroup.setFont(new Font());
		return wordgroup.getFont();
	}

	public void setParent(DemographicsLine parent) {
		// Unregister from the previous line first, otherwise the old line keeps this group as a
		// listener.
		if (this.parent != null) {
			this.parent.removeMappingFontListener(this);
		}
		this.parent = parent;
		this.parent.registerMappingFontListener(this);
	}
}
