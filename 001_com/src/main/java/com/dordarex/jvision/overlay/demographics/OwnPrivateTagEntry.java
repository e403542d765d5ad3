/*
 * Entry for a private tag read from the evaluation context's data: getValue resolves the tag as a
 * string, passes it through formatResult, which is the identity here and overridden by subclasses,
 * and then through formatString.
 */
package com.dordarex.jvision.overlay.demographics;

import com.renvorio.pacs.logging.ALogger;
import com.dordarex.config.mappingfonts.model.enums.LevelOfDetail;
import com.dordarex.config.mappingfonts.model.enums.WordgroupType;
import com.dordarex.util.expressions.IEvaluationContext;

import java.awt.Color;
import java.awt.Font;

class OwnPrivateTagEntry extends AbstractTagEntry {

	private static final ALogger log = ALogger.getLogger(OwnPrivateTagEntry.class);

	OwnPrivateTagEntry(int tag, String prefix, String postfix, WordgroupType wordgroupType, boolean newLine,
            Font font, Color color, String maxlength, LevelOfDetail levelOfDetail) {
		super(tag,prefix,0 ,postfix,wordgroupType,newLine, font, color,null,maxlength,levelOfDetail,null);
	}

	/**
	 * free method to apply a formatting to the result of the evaluation/expression
	 * @param content
	 * @return formatted result
	 */
	protected String formatResult(String content) {
		return content;
	}

	@Override
	protected String getValue(IEvaluationContext ec) {
		// A hidden level of detail yields null before any data is read.
		if(!levelOfDetailVisible()){
			return null;
		}

		String content = null;
		if(ec.getData() != null){
			try {
				content = formatString(formatResult(ec.getData().resolveString(tag)));
			} catch (Exception e) {
				log.error("Mapping: Could not resolve tag '" + getTagAsString() + "'",e);
				content = null;
			}
			// Once data exists, a missing value becomes "" instead of null; null is returned only
			// when the level of detail hides the entry or the context has no data.
			if(content != null){
				return content;
			}else{
				return "";
			}
		} else {
			return null;
		}
	}
}
