/*
 * Private-tag entry fixed to the study load order tag: a value of "0" is turned into null before
 * formatting, and the color comes from Mapping.getMappingColor(ec) instead of the tag's own color.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.listtext.lta.base.tagdictionary.PrivateTagDictionary;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;

class PriorTagEntry extends OwnPrivateTagEntry {

	PriorTagEntry(String prefix, String postfix, WordgroupType wordgroupType, boolean newLine, Font font,
            Color color, String maxlength, LevelOfDetail levelOfDetail) {
		super(PrivateTagDictionary.studyLoadOrderTag, prefix, postfix, wordgroupType, newLine, font,color,maxlength, levelOfDetail);
	}
	
	protected String formatResult(String content) {
		// Only the exact string "0" is suppressed; any other value, including null, passes through
		// unchanged.
		if("0".equals(content)){
			return null;
		}else{
			return content;
		}
	}
	
	@Override
	protected Color getColor(IEvaluationContext ec) {
		return Mapping.getMappingColor(ec);
	}
}
